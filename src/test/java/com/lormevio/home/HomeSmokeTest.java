package com.lormevio.home;

import static org.junit.Assert.assertNotNull;

import android.widget.TextView;

import com.lormevio.fundcd.R;
import com.lormevio.funds.FundHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HomeSmokeTest {
    @Test
    public void starts() {
        FundHomeActivity a = Robolectric.buildActivity(FundHomeActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        TextView city = a.findViewById(R.id.tv_home_city);
        assertNotNull(city);
    }
}
