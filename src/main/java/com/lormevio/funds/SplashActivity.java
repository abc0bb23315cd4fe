/*
 * Shows a full-screen splash for 1.5 seconds, then registers push, opens IntroActivity and
 * finishes, while refreshing remote config in the background. The image comes from a cached
 * splash.jpg when that file exists and the stored SPLASH_VERSION is non-zero, otherwise from the
 * bundled drawable. fetchSplashConfig uses a cached "SPLASH" JSON or fetches and caches it for a
 * day, and applySplashConfig compares versions and may download a density-specific image for the
 * next launch. When LormevioFund asks for it, fetchUpdateInfo stores update, service and loan-tab
 * settings and posts a HomeTabUpdateEvent.
 */
package com.lormevio.funds;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import com.lormevio.busevents.HomeTabUpdateEvent;
import com.lormevio.common.CacheManager;
import com.lormevio.common.EventBusHolder;
import com.lormevio.data.RequestMsg;
import com.lormevio.data.UpdateModel;
import com.lormevio.fundcd.R;
import com.lormevio.nets.HttpClient;
import com.lormevio.nets.JsonCallback;
import com.lormevio.push.PushManager;
import com.lormevio.service.CyPushService;
import com.lormevio.ui.ShareDialog;
import com.lormevio.utils.ConvertUtils;
import com.lormevio.utils.DensityUtils;
import com.lormevio.utils.FileUtils;
import com.lormevio.utils.JsonUtils;
import com.lormevio.utils.PrefsUtils;
import com.lormevio.utils.StringUtils;
import com.lormevio.utils.UrlConfig;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.facebook.drawee.view.SimpleDraweeView;
import com.youyu.yystat.StatAgent;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

public class SplashActivity extends BaseActivity {

    /**
     * Fixed location of the downloaded splash image in the app cache dir; set by initSplashState
     * before anything reads it.
     */
    private String splashPath;

    /**
     * Version of the image on disk as recorded in prefs; 0 means no downloaded image should be
     * shown.
     */
    private int splashVersion;

    /**
     * Created on the main thread, so the delayed navigation runs on the UI thread; onDestroy
     * removes its pending callbacks.
     */
    private Handler uiHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        StatAgent.init(this);
        if (AppConfig.DEBUG) {
            ShareDialog.preload(this);
        }

        // Must run before the image check below, which reads both splashPath and splashVersion.
        initSplashState();

        SimpleDraweeView splashIv = (SimpleDraweeView) findViewById(R.id.splash_image);
        // Both conditions are needed: a file left on disk after the version was reset to 0 is
        // ignored in favour of the bundled drawable.
        if (FileUtils.exists(splashPath) && splashVersion != 0) {
            File splashFile = FileUtils.getFile(splashPath);
            splashIv.setImageURI(Uri.fromFile(splashFile));
        } else {
            splashIv.setBackgroundResource(R.drawable.splash_screen);
        }

        // If the activity is destroyed first, for example by a back press, onDestroy removes this
        // task, so push is not registered and IntroActivity is not opened.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initPush();
                openActivity(IntroActivity.class);
                finish();
            }
        }, 1500);

        // Started after navigation is scheduled, so network work never delays leaving the splash;
        // its callbacks may arrive after this activity has finished.
        loadConfig();
    }

    private void initSplashState() {
        splashVersion = PrefsUtils.getInt("SPLASH_VERSION", 0);
        splashPath = getCacheDir().getPath() + "/splash.jpg";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        uiHandler.removeCallbacksAndMessages(null);
    }

    private void loadConfig() {
        fetchSplashConfig();
        if (LormevioFund.needCheckUpdate()) {
            fetchUpdateInfo();
        }
    }

    private void fetchSplashConfig() {
        // A cached copy skips the network entirely; otherwise the result is applied first and then
        // cached for 86400 seconds, which is one day.
        JSONObject jo = CacheManager.getInstance().getJSONObject("SPLASH");
        if (null != jo) {
            applySplashConfig(jo);
        } else {
            final String url = UrlConfig.getInstance().getSplashConfigUrl();
            HttpClient.post(this, url, null, new JsonCallback() {
                @Override
                public void onSuccess(RequestMsg response) {
                    // The config is read from results.config.android in the response.
                    JSONObject splashConfig = JsonUtils.getJsonObject(response.getResult(), "results", "config", "android");
                    applySplashConfig(splashConfig);
                    CacheManager.getInstance().put("SPLASH", splashConfig, 86400);
                }
            });
        }
    }

    private void applySplashConfig(JSONObject splashConfig) {
        // With stored version 2: new version 0 stores 0, so the next launch uses the bundled
        // drawable; new version 3 downloads the image and stores 3; new version 2 or 1 changes
        // nothing.
        int newVersion = JsonUtils.getInt(splashConfig, "version");
        if (newVersion == 0 && splashVersion != 0) {
            PrefsUtils.putInt("SPLASH_VERSION", newVersion);
        } else if (newVersion > splashVersion) {
            downloadSplash(pickSplashUrl(splashConfig));
            PrefsUtils.putInt("SPLASH_VERSION", newVersion);
        }
    }

    /**
     * Density checks run from mdpi upward, and any density not matched, lower or higher, falls
     * through to the xxhdpi URL; a null config yields an empty URL.
     */
    private String pickSplashUrl(JSONObject splashConfig) {
        String url;
        if (splashConfig == null) {
            url = "";
        } else if (DensityUtils.isMdpi()) {
            url = JsonUtils.getString(splashConfig, "mdpi");
        } else if (DensityUtils.isHdpi()) {
            url = JsonUtils.getString(splashConfig, "hdpi");
        } else if (DensityUtils.isXhdpi()) {
            url = JsonUtils.getString(splashConfig, "xhdpi");
        } else {
            url = JsonUtils.getString(splashConfig, "xxhdpi");
        }
        return url;

    }

    private void downloadSplash(String url) {
        // An empty URL starts no request, so a missing density key or null config downloads
        // nothing.
        if (!StringUtils.isEmpty(url)) {
            Request request = new Request.Builder().url(url).build();
            // Runs asynchronously on OkHttp's threads; a failed download is ignored, and a
            // received body overwrites splashPath, taking effect only on a later launch.
            HttpClient.getClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request failedRequest, IOException e) {

                }

                @Override
                public void onResponse(Response response) throws IOException {
                    ResponseBody body = response.body();
                    if (body != null) {
                        FileUtils.writeBytes(FileUtils.getFile(splashPath), body.bytes(), true);
                    }
                }
            });
        }
    }

    /**
     * 获取贷款和tab更新信息
     */
    private void fetchUpdateInfo() {
        String url = UrlConfig.getInstance().getAppConfigUrl();
        FormEncodingBuilder params = new FormEncodingBuilder();
        // Sends the skin, channel and the stored loan-tab version, which defaults to "1" when no
        // tab config has been saved yet.
        params.add("skin", String.valueOf(LormevioFund.getSkin()));
        params.add("channel", ConvertUtils.getChannelInfo().getUmengChannel());
        params.add("tabVersion", PrefsUtils
                .getPreferences("UserInfo")
                .getString("LOAN_PAGE_INFO_VERSION", "1"));
        HttpClient.post(this, url, params, new JsonCallback() {
            @Override
            public void onSuccess(RequestMsg response) {
                // Only response code 1 is processed; any other code leaves every stored value
                // unchanged.
                if (response.code == 1) {
                    JSONObject app = JsonUtils.getJsonObject(response.result, "app");
                    UpdateModel model = JsonUtils.fromJson(app, UpdateModel.class);
                    PrefsUtils.putObject("APP_UPDATE_INFO", model);

                    JSONObject config = JsonUtils.getJsonObject(response.result, "config");
                    String mqgid = JsonUtils.getString(config, "mqgid");
                    PrefsUtils.putString("mqgid", mqgid);

                    // websocket
                    String imUrl = JsonUtils.getString(config, "websocket");
                    // Starts the push service with the websocket URL taken from the same config.
                    CyPushService.start(SplashActivity.this, imUrl);

                    // msgcontrol
                    PrefsUtils.putString("ONLINE_SERVICE_TYPE", String.valueOf(JsonUtils.getInt(config, "msgcontrol", 1)));

                    JSONObject loanPage = JsonUtils.getJsonObject(config, "tabConfig");
                    HomeTabUpdateEvent updateEvent = JsonUtils.fromJson(loanPage, HomeTabUpdateEvent.class);
                    // The event is null when tabConfig is missing or unparsable, and then nothing
                    // is saved or posted. Its version is saved so the next request sends it back
                    // as tabVersion, and state is set to 1 before the event is posted.
                    if (updateEvent != null) {
                        updateEvent.state = 1;
                        PrefsUtils
                                .getPreferences("UserInfo")
                                .edit()
                                .putString("LOAN_PAGE_INFO_VERSION", String.valueOf(updateEvent.version))
                                .putString("LOAN_PAGE_INFO_URL", updateEvent.url)
                                .putString("LOAN_PAGE_INFO_TITLE", updateEvent.title)
                                .putString("LOAN_PAGE_INFO_ICON_SEL", updateEvent.selectedIcon)
                                .putString("LOAN_PAGE_INFO_ICON_UNSEL", updateEvent.unselectedIcon)
                                .apply();
                        EventBusHolder.getInstance().post(updateEvent);
                    }
                }
            }
        });
    }

    private void initPush() {
        // Runs only from the delayed task, just before IntroActivity opens; it sets the app id and
        // key, applies the debug flag, enables push and registers, in that order.
        PushManager.getInstance(this).setAppInfo("YOUR_PUSH_APP_ID", "YOUR_PUSH_APP_KEY");
        PushManager.getInstance(this).setDebugMode(AppConfig.DEBUG);
        PushManager.getInstance(this).setPushEnabled(true);
        PushManager.getInstance(this).register();
    }
}
