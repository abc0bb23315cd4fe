package com.lormevio.shell;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.lormevio.busevents.MessageDeliverEvent;
import com.lormevio.busevents.MessageEvent;
import com.lormevio.common.EventBusHolder;
import com.lormevio.data.UpdateModel;
import com.lormevio.fundcd.R;
import com.lormevio.funds.FundHomeActivity;
import com.lormevio.funds.SplashActivity;
import com.lormevio.service.AppUpdateService;
import com.lormevio.service.CyPushService;
import com.lormevio.utils.PrefsUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushUpdateTest extends ShellTestBase {

    /** The socket's message shows the badge and the mine tab dot; the account exit closes the service. */
    @Test
    public void pushMessagesReachHomeUntilTheAccountExits() throws Exception {
        final List<Object> events = new ArrayList<>();
        Object listener = new Object() {
            @com.squareup.otto.Subscribe
            public void on(MessageEvent event) {
                events.add(event);
            }
        };
        EventBusHolder.getInstance().register(listener);
        final FundHomeActivity home = startHome();
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        ServiceController<CyPushService> push = Robolectric.buildService(CyPushService.class, start).create().startCommand(0, 1);
        waitFor(() -> home.findViewById(R.id.gjj_message_dot).getVisibility() == View.VISIBLE && !events.isEmpty());
        assertEquals(1, ((MessageEvent) events.get(0)).getStatus());
        EventBusHolder.getInstance().unregister(listener);

        home.findViewById(R.id.gjj_mine_layout).performClick();
        EventBusHolder.getInstance().post(new MessageDeliverEvent(1));
        assertEquals(View.GONE, home.findViewById(R.id.gjj_message_dot).getVisibility());

        Intent exit = new Intent(CyPushService.ACTION_ACCOUNT_EXIT).setPackage(home.getPackageName());
        home.sendBroadcast(exit);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(shadowOf(push.get()).isStoppedBySelf());
    }

    /** Only a version newer than the app's is offered; accepting downloads it. */
    @Test
    public void acceptedUpdateIsDownloaded() throws Exception {
        UpdateModel update = new UpdateModel();
        update.appversion = appVersion();
        update.url = server.url() + "download/fund.apk";
        PrefsUtils.putObject("APP_UPDATE_INFO", update);
        Robolectric.buildActivity(FundHomeActivity.class, new Intent()).setup();
        assertNull(ShadowDialog.getLatestDialog());

        update.appversion = appVersion() + ".1";
        PrefsUtils.putObject("APP_UPDATE_INFO", update);
        Robolectric.buildActivity(FundHomeActivity.class, new Intent()).setup();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(AppUpdateService.class.getName(), download.getComponent().getClassName());
        assertEquals("ACTION_DOWNLOAD_FILE", download.getAction());

        Robolectric.buildService(AppUpdateService.class, download).create().startCommand(0, 1);
        waitFor(() -> PrefsUtils.getBoolean("APK_DOWNLOAD_SUCCESS", false));
        assertEquals(update.appversion, PrefsUtils.getString("APK_DOWNLOAD_VERSION"));
        File apk = new File(AppUpdateService.downloadDir, "fund_update.apk");
        assertTrue(apk.length() > 0);
    }

    private static String appVersion() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
    }
}
