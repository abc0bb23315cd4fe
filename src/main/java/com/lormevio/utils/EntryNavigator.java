/*
 * navigate is the one entry point. It checks the item and picks a branch by target. For native
 * pages it builds a single Intent and starts it at the end, so an unknown target or a failed login
 * starts nothing. The account list is read lazily from PrefsUtils into one shared instance on the
 * first query tap and reused after that. getImageUri, shared with ConvertUtils and ImageViews,
 * resolves image paths against the domain from UrlConfig.
 */
package com.lormevio.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentManager;

import com.lormevio.data.GjjDefaultUserData;
import com.lormevio.data.GjjHomeEntryItemData;
import com.lormevio.funds.AddAccountActivity;
import com.lormevio.funds.CityChooseActivity;
import com.lormevio.funds.GjjCityBranchActivity;
import com.lormevio.funds.GjjQueryActivity;
import com.lormevio.funds.WebActivity;

import java.util.List;

/**
 * Opens what an entry, banner or tile points at. An http(s) target opens WebActivity; any other
 * target names a native page: "query" (the fund or social-security query of the item's
 * businessType, after a login check), "branch" (nearby branches) or "city" (city choice).
 * cachedInstance holds the accounts stored under ACCOUNT_INFO; login, logout and account changes
 * set it to null so that the next tap reads them again.
 */
public class EntryNavigator {

    public static final String TARGET_QUERY = "query";
    public static final String TARGET_BRANCH = "branch";
    public static final String TARGET_CITY = "city";

    /**
     * Public and static so code outside this class can reset it to null; getInstance then rebuilds
     * it from preferences on the next query tap.
     */
    public static EntryNavigator cachedInstance;

    private final List<GjjDefaultUserData.AccountInfoEntity> accounts;

    private EntryNavigator(List<GjjDefaultUserData.AccountInfoEntity> accounts) {
        this.accounts = accounts;
    }

    private static EntryNavigator getInstance() {
        // getObject gives a List here when ACCOUNT_INFO holds a JSON array. With nothing stored it
        // gives null, which findAccount treats as no accounts.
        if (cachedInstance == null)
            cachedInstance = new EntryNavigator(PrefsUtils.<List<GjjDefaultUserData.AccountInfoEntity>>getObject(
                    "ACCOUNT_INFO", GjjDefaultUserData.AccountInfoEntity.class));
        return cachedInstance;
    }

    /** The first stored account of the business type, or null. */
    private GjjDefaultUserData.AccountInfoEntity findAccount(int businessType) {
        if (CollectionUtils.isEmpty(accounts))
            return null;
        for (GjjDefaultUserData.AccountInfoEntity account : accounts) {
            if (account != null && account.businessType == businessType)
                return account;
        }
        return null;
    }

    public static void navigate(Context context, FragmentManager fm, GjjHomeEntryItemData item) {
        if (item == null || StringUtils.isEmpty(item.getTarget()))
            return;
        String target = item.getTarget();
        Intent intent = null;
        if (target.startsWith("http://") || target.startsWith("https://")) {
            WebActivity.start(context, item.title, target);
        } else if (TARGET_QUERY.equals(target)) {
            if (!LoginChecker.checkLogin(fm))
                return;
            // An account of another business type does not count; the first stored one whose type
            // matches the item's is used.
            GjjDefaultUserData.AccountInfoEntity account = getInstance().findAccount(item.businessType);
            intent = account != null
                    ? GjjQueryActivity.createIntent(context, account.caccount, account.caddressCode, account.businessType)
                    : AddAccountActivity.newIntent(context, ConvertUtils.getCityCode(), item.businessType, -1);
        } else if (TARGET_BRANCH.equals(target)) {
            intent = new Intent(context, GjjCityBranchActivity.class);
        } else if (TARGET_CITY.equals(target)) {
            intent = new Intent(context, CityChooseActivity.class);
        }
        if (intent != null)
            context.startActivity(intent);
    }

    /**
     * An absolute address is used as it is; a relative one is a path on the fund service. Empty
     * gives null (the view keeps its placeholder).
     */
    public static Uri getImageUri(Context context, String img) {
        if (StringUtils.isEmpty(img))
            return null;
        if (img.contains("://"))
            return Uri.parse(img);
        // A leading slash is dropped so it is not doubled after the domain. With a domain ending
        // in a slash, "/img/a.png" and "img/a.png" both give the domain followed by img/a.png.
        return Uri.parse(UrlConfig.getInstance().getDomain() + (img.startsWith("/") ? img.substring(1) : img));
    }
}
