/*
 * Hosts one web page in a WebView under a toolbar. start and newIntent put the address, title and
 * share flag into the intent. onCreate builds the toolbar and web view, lets a subclass adjust the
 * view through setupWebView, then loads getPageUrl. Subclasses override getPageUrl and
 * getPageTitle to supply fixed values instead of the extras. The share flag decides, when the menu
 * is made, whether a share item appears; tapping it opens one ShareDialog that is created lazily.
 */
package com.lormevio.funds;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lormevio.fundcd.R;
import com.lormevio.ui.ShareDialog;

/**
 * Shows one web page (WEBPAGE_URL) under a toolbar titled WEBPAGE_TITLE; WEBPAGE_IS_SHARE adds a
 * share action. Subclasses are the app's other web pages, each with its own address.
 */
public class WebActivity extends BaseActivity {

    /**
     * Id of the share item; onOptionsItemSelected matches on it.
     */
    private static final int MENU_SHARE = Menu.FIRST;

    protected WebView webView;
    private ShareDialog shareDialog;

    public static void start(Context context, String title, String url) {
        start(context, title, url, false);
    }

    public static void start(Context context, String title, String url, boolean share) {
        context.startActivity(newIntent(context, WebActivity.class, title, url, share));
    }

    /**
     * Takes the page class so subclasses start with the same extras; these keys must match the
     * ones read in getPageUrl, getPageTitle and onCreateOptionsMenu.
     */
    protected static Intent newIntent(Context context, Class<? extends WebActivity> page, String title, String url, boolean share) {
        Intent intent = new Intent(context, page);
        intent.putExtra("WEBPAGE_URL", url);
        intent.putExtra("WEBPAGE_TITLE", title);
        intent.putExtra("WEBPAGE_IS_SHARE", share);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getPageTitle());
        setSupportActionBar(toolbar);
        webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // With a plain WebViewClient set, links load inside this web view instead of being handed
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        // Runs after the shared settings and before the first load, so a subclass's changes apply
        // to the first page.
        setupWebView(webView);
        webView.loadUrl(getPageUrl());
    }

    /** Hook for pages that need more of the web view. */
    protected void setupWebView(WebView webView) {
    }

    protected String getPageUrl() {
        return getIntent().getStringExtra("WEBPAGE_URL");
    }

    protected String getPageTitle() {
        return getIntent().getStringExtra("WEBPAGE_TITLE");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A missing extra reads as false, so pages opened through start(context, title, url) get
        // no share item.
        if (getIntent().getBooleanExtra("WEBPAGE_IS_SHARE", false))
            menu.add(Menu.NONE, MENU_SHARE, Menu.NONE, R.string.web_share).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_SHARE) {
            // Made on the first tap and kept, so later taps reuse one dialog; the isShowing check
            // stops a second show while it is open.
            if (shareDialog == null)
                shareDialog = new ShareDialog(this);
            if (!shareDialog.isShowing())
                shareDialog.showShare(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first.
        if (webView != null && webView.canGoBack())
            webView.goBack();
        else
            super.onBackPressed();
    }
}
