/*
 * Shows the loan tab as a WebView page. onCreateView reads the stored address and loads it,
 * falling back to the service's loan page when none is stored. loadPage remembers the address, so
 * a HomeTabUpdateEvent carrying the same address causes no reload. Back goes through
 * handleKeyDown, and the bus registration inherited from BaseFragment delivers tab updates only
 * while the view exists.
 */
package com.lormevio.funds;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lormevio.busevents.HomeTabUpdateEvent;
import com.lormevio.fundcd.R;
import com.lormevio.utils.PrefsUtils;
import com.lormevio.utils.StringUtils;
import com.lormevio.utils.UrlConfig;
import com.squareup.otto.Subscribe;

/**
 * 贷款: the loan tab shows the page stored as LOAN_PAGE_INFO_URL (the service's loan page until a
 * tab config has been stored). Back goes back in the page's history first.
 */
public class LoanWebFragment extends BaseFragment implements KeyEventHandler {
    private WebView webView;
    /**
     * Holds the last address passed to loadPage and is compared with incoming tab updates.
     */
    private String loadedUrl;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_loan_web, container, false);
        webView = (WebView) view.findViewById(R.id.loan_web_view);
        // JavaScript and DOM storage are turned on for the page. Setting a plain WebViewClient
        // makes link taps load inside this view instead of in an external browser.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        String url = PrefsUtils.getString("LOAN_PAGE_INFO_URL");
        loadPage(StringUtils.isEmpty(url) ? UrlConfig.getInstance().getDomain() + "h5/loan" : url);
        return view;
    }

    private void loadPage(String url) {
        loadedUrl = url;
        webView.loadUrl(url);
    }

    @Override
    public void onDestroyView() {
        // super runs first and unregisters from the bus. The WebView is then destroyed and set to
        // null, so handleKeyDown and the event handler see null and do nothing.
        super.onDestroyView();
        webView.destroy();
        webView = null;
    }

    @Override
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only while the page has history to return to. On the first page it
        // returns false and the activity handles the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /**
     * A tab config that arrives while home is up brings its loan page address.
     */
    @Subscribe
    public void onHomeTabUpdateEvent(HomeTabUpdateEvent event) {
        // Ignores updates with no address or the address already loaded, and any update that
        // arrives while there is no view.
        if (webView != null && !StringUtils.isEmpty(event.url) && !event.url.equals(loadedUrl)) {
            loadPage(event.url);
        }
    }
}
