package com.lormevio.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ShapeDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lormevio.common.CacheManager;
import com.lormevio.fundcd.R;
import com.lormevio.utils.PrefsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** The rules the home tab rests on. */
@RunWith(RobolectricTestRunner.class)
public class HomeRulesTest extends HomeTestBase {

    @Test
    public void cachedAccountsGiveOneCardPerBalanceWithItsRules() {
        CacheManager.getInstance().put("ACCOUNT_INFO", "[{'caccount':'A','businessType':1,'updateddays':11,'balList':["
                + "{'cbalance':'12345.6','type':1},{'cbalance':'-3','type':2},{'cbalance':'0','type':9}]},"
                + "{'caccount':'B','updateddays':10},{'caccount':'C','updateddays':10,'balList':[{'cbalance':'1'}]}]");
        PrefsUtils.putBoolean("LOCAL_USER_DEFAULT_EYE_CONTROL_KEY_A_1_2", true);
        launch();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // the count-up
        ViewPager pager = view(R.id.pager_balance);
        ViewGroup dots = view(R.id.indicator_panel);
        assertEquals(4, dots.getChildCount()); // B has no balances
        Map<String, View> cards = new HashMap<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View card = pager.getChildAt(i);
            cards.put(((TextView) card.findViewById(R.id.tv_balance_title)).getText() + "/"
                    + ((TextView) card.findViewById(R.id.tv_balance_amount)).getText(), card);
        }
        assertEquals("[公积金余额(元)/0.00, 公积金余额(元)/1.00, 养老保险余额(元)/12,345.60, 医疗保险余额(元)/-]",
                new java.util.TreeSet<>(cards.keySet()).toString());
        // past 10 days a card says so; at 10 it does not
        TextView notice = cards.get("养老保险余额(元)/12,345.60").findViewById(R.id.tv_notice);
        assertEquals("数据已11天未更新，请刷新", notice.getText());
        assertEquals(View.GONE, cards.get("公积金余额(元)/1.00").findViewById(R.id.tv_notice).getVisibility());
        // a card's stored mask shows; the eye unmasks it and stores that
        View masked = cards.get("医疗保险余额(元)/-");
        TextView amount = masked.findViewById(R.id.tv_balance_amount);
        assertEquals("* * * * * *", amount.getTransformationMethod().getTransformation("-", amount).toString());
        masked.findViewById(R.id.iv_balance_amount).performClick();
        assertFalse(PrefsUtils.getBoolean("LOCAL_USER_DEFAULT_EYE_CONTROL_KEY_A_1_2"));
        assertEquals("-", amount.getTransformationMethod().getTransformation("-", amount).toString());
        // the dark dot follows the page
        pager.setCurrentItem(2);
        int active = ContextCompat.getColor(activity, R.color.blue_333841);
        for (int i = 0; i < 4; i++)
            assertEquals(i == 2, ((ShapeDrawable) dots.getChildAt(i).getBackground()).getPaint().getColor() == active);
    }

    @Test
    @Config(shadows = HomeTestBase.CityGeocoder.class)
    public void locatedCityMatchesIgnoringCaseAndIsOfferedOnlyWhenItDiffers() throws Exception {
        CacheManager.getInstance().put("CITY_CODE_LIST", "[null,{'ccitycode':'310100','ccityname':'Shanghai'}]", 600);
        locateIn("SHANGHAI", "shanghai");
        for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; )
            ShadowLooper.idleMainLooper();
        assertNull(ShadowDialog.getLatestDialog());
        controller.pause().stop().destroy();
        locateIn("Beijing", "shanghai");
        await(() -> ShadowDialog.getLatestDialog() != null);
    }
}
