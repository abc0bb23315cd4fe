/*
 * Shows a partner page through WebActivity, with geolocation turned on in the WebView settings.
 * Every position request from the page is answered yes for the current session.
 */
package com.lormevio.funds;

import android.content.Context;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * A loan partner's page that may ask for the device position; the app grants it.
 */
public class LoanLocationWebActivity extends WebActivity {

    public static void start(Context context, String title, String url) {
        context.startActivity(newIntent(context, LoanLocationWebActivity.class, title, url, false));
    }

    @Override
    protected void setupWebView(WebView webView) {
        // The page gets a position only when both hold: geolocation is enabled in the settings,
        // and the chrome client answers the prompt.
        webView.getSettings().setGeolocationEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Allows any origin that asks. Passing false for retain means the grant is not
                // remembered beyond this WebView session.
                callback.invoke(origin, true, false);
            }
        });
    }
}
