package com.lormevio.shell;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lormevio.common.CacheManager;
import com.lormevio.data.UpdateModel;
import com.lormevio.fundcd.R;
import com.lormevio.funds.FundHomeActivity;
import com.lormevio.funds.IntroActivity;
import com.lormevio.funds.SplashActivity;
import com.lormevio.service.CyPushService;
import com.lormevio.utils.FileUtils;
import com.lormevio.utils.PrefsUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends ShellTestBase {

    @Test
    public void launchStoresTheConfigStartsPushAndOpensHome() throws Exception {
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        final File image = new File(splash.getCacheDir(), "splash.jpg");
        waitFor(() -> !PrefsUtils.getString("LOAN_PAGE_INFO_URL").isEmpty() && image.length() > 0);
        assertTrue(PrefsUtils.getInt("SPLASH_VERSION", 0) > 0);
        assertNotNull(((UpdateModel) PrefsUtils.getObject("APP_UPDATE_INFO", UpdateModel.class)).appversion);
        assertFalse(PrefsUtils.getString("mqgid").isEmpty());
        assertFalse(PrefsUtils.getString("ONLINE_SERVICE_TYPE").isEmpty());
        Intent push = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(CyPushService.class.getName(), push.getComponent().getClassName());

        assertNull(shadowOf(splash).getNextStartedActivity());
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        Intent intro = shadowOf(splash).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), intro.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        IntroActivity introActivity = Robolectric.buildActivity(IntroActivity.class, intro).setup().get();
        Intent homeIntent = shadowOf(introActivity).getNextStartedActivity();
        assertEquals(FundHomeActivity.class.getName(), homeIntent.getComponent().getClassName());
        assertTrue(introActivity.isFinishing());
        FundHomeActivity home = Robolectric.buildActivity(FundHomeActivity.class, homeIntent).setup().get();
        assertEquals(PrefsUtils.getString("LOAN_PAGE_INFO_TITLE"),
                ((TextView) home.findViewById(R.id.gjj_loan_text)).getText().toString());
    }

    /** Stored version 3 and a cached config: 0 turns the image off, 2 changes nothing, 4 downloads. */
    @Test
    public void splashVersionRules() throws Exception {
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "splash.jpg");
        FileUtils.writeBytes(image, "old".getBytes(), true);

        PrefsUtils.putInt("SPLASH_VERSION", 3);
        View view = launchWithSplashConfig(2);
        assertEquals(3, PrefsUtils.getInt("SPLASH_VERSION", 0));
        assertNull("the cached image shows", view.getBackground());

        launchWithSplashConfig(4);
        assertEquals(4, PrefsUtils.getInt("SPLASH_VERSION", 0));
        waitFor(() -> image.length() > 3);

        launchWithSplashConfig(0);
        assertEquals(0, PrefsUtils.getInt("SPLASH_VERSION", 0));
        assertTrue(image.exists());
        view = launchWithSplashConfig(0);
        assertEquals(R.drawable.splash_screen, shadowOf(view.getBackground()).getCreatedFromResId());
    }

    private View launchWithSplashConfig(int version) throws Exception {
        JSONObject config = new JSONObject().put("version", version);
        for (String density : new String[]{"mdpi", "hdpi", "xhdpi", "xxhdpi"}) {
            config.put(density, server.url() + "splash/" + density + ".jpg");
        }
        CacheManager.getInstance().put("SPLASH", config, 86400);
        return Robolectric.buildActivity(SplashActivity.class).setup().get().findViewById(R.id.splash_image);
    }
}
