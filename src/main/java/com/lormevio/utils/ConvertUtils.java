/*
 * Static helpers that read the user's stored city code and name through PrefsUtils, convert dp to
 * pixels, reformat date text and build image addresses through EntryNavigator. Others show the
 * soft keyboard for a view and read the channel meta-data from the manifest.
 */
package com.lormevio.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.lormevio.funds.LormevioFund;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Conversions between stored values, units, dates and addresses.
 */
public class ConvertUtils {

    public static String getCityCode() {
        return PrefsUtils.getString("PARAMS_USER_CITYCODE");
    }

    public static String getCityName() {
        return PrefsUtils.getString("PARAMS_USER_CITY");
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel. For example, 10 dp at density
        // 1.5 is 15, plus 0.5 is 15.5, which casts to 15; 3 dp at 1.5 is 4.5, plus 0.5 is 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Rewrites a date from one pattern to another; text that does not parse is returned as is. */
    public static String convertDate(String fromPattern, String toPattern, String date) {
        if (StringUtils.isEmpty(date)) {
            return "";
        }
        try {
            // Both formats use Locale.CHINA, so text fields such as month names are parsed and
            // printed in that locale. Parsing is lenient by default, so some out-of-range fields
            // roll over instead of failing.
            return new SimpleDateFormat(toPattern, Locale.CHINA)
                    .format(new SimpleDateFormat(fromPattern, Locale.CHINA).parse(date));
        } catch (ParseException e) {
            return date;
        }
    }

    /** A path from the fund service becomes an address under its domain; full addresses stay. */
    public static String getImageUrl(String path) {
        // String.valueOf turns a null Uri, which an empty path gives, into the text "null" rather
        // than an empty string.
        return String.valueOf(EntryNavigator.getImageUri(LormevioFund.getInstance(), path));
    }

    public static void showSoftInput(Context context, View view) {
        // Focus is requested first because showSoftInput acts on the view that has focus.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static ChannelInfo getChannelInfo() {
        return new ChannelInfo();
    }

    /** The distribution channel, from the manifest's UMENG_CHANNEL meta-data. */
    public static class ChannelInfo {
        public String getUmengChannel() {
            Context context = LormevioFund.getInstance();
            try {
                ApplicationInfo info = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (info.metaData != null && info.metaData.get("UMENG_CHANNEL") != null) {
                    return String.valueOf(info.metaData.get("UMENG_CHANNEL"));
                }
            } catch (PackageManager.NameNotFoundException ignored) {
            }
            return "";
        }
    }
}
