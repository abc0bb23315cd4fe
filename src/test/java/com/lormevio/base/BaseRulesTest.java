/*
 * Checks shared infrastructure: CacheManager expiry on the shadow clock, HttpResultObserver's
 * routing of codes and exceptions, and RetrofitManager's domain lookup. It also covers the list
 * adapter's item operations, PrefsUtils reading what SplashActivity stored, and the StringUtils
 * span helpers. Network tests point SP_DOMAIN at a MockWebServer or FundServer before building a
 * service, and shut the server down in finally.
 */
package com.lormevio.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.stream.MalformedJsonException;
import com.lormevio.adapter.CitySearchAdapter;
import com.lormevio.apiservice.ApiService;
import com.lormevio.common.CacheManager;
import com.lormevio.data.CityListModel;
import com.lormevio.data.GjjDefaultUserData;
import com.lormevio.data.UpdateModel;
import com.lormevio.data.SupportCity;
import com.lormevio.fundcd.R;
import com.lormevio.funds.SplashActivity;
import com.lormevio.retrofit.RetrofitManager;
import com.lormevio.retrofit.model.HttpResults;
import com.lormevio.retrofit.rx.HttpResultObserver;
import com.lormevio.stub.FundServer;
import com.lormevio.utils.PrefsUtils;
import com.lormevio.utils.StringUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Method;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CancellationException;

import javax.net.ssl.SSLHandshakeException;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class BaseRulesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void cacheEntriesExpireAfterTheirSeconds() {
        CacheManager cache = CacheManager.getInstance();
        // Entries put with a number of seconds expire. The two-argument put sets no expiry, since
        // "kept" is still read after 60 s.
        cache.put("short", "[1]", 60);
        cache.put("kept", "{\"a\":1}");
        cache.put("text", "no json", 60);
        assertEquals(1, cache.getJSONArray("short").length());
        // Text that is not JSON gives null from getJSONObject instead of throwing.
        assertNull(cache.getJSONObject("text"));
        // At 59 s the entry is still returned; one more second reaches the 60 s given, and get
        // then returns null.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(59));
        assertEquals("[1]", cache.get("short"));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        assertNull(cache.get("short"));
        assertEquals(1, cache.getJSONObject("kept").optInt("a"));
    }

    /** Records what HttpResultObserver routes to onSuccess and onFailure. */
    private static class Recorder extends HttpResultObserver<String> {
        final List<String> calls = new ArrayList<>();

        @Override
        public void onSuccess(String results, String desc) {
            calls.add("ok " + results + " " + desc);
        }

        @Override
        public void onFailure(int errorCode, String errorMsg) {
            calls.add(errorCode + " " + errorMsg);
        }
    }

    /**
     * Every response carries the same body "r", so only the code and desc vary between cases.
     */
    private static HttpResults<String> results(int code, String desc) {
        HttpResults<String> r = new HttpResults<>();
        r.code = code;
        r.desc = desc;
        r.results = "r";
        return r;
    }

    @Test
    public void observerRoutesCodesAndNetworkErrors() {
        Recorder observer = new Recorder();
        // Code 1 goes to onSuccess with a null desc turned into an empty string, giving "ok r ".
        // Any other code goes to onFailure with that code and desc, and a null response reports
        // -1.
        observer.onNext(results(1, null));
        observer.onNext(results(2, "busy"));
        observer.onNext(null);
        // A CancellationException produces no call at all. Timeout, refused connection, unknown
        // host, malformed JSON and SSL handshake errors map to 1000, 1001, 1002, 1020 and 1003.
        // Any other exception gives -1 with its message, and null gives -1 with a fixed text.
        observer.onError(new CancellationException());
        observer.onError(new SocketTimeoutException());
        observer.onError(new ConnectException());
        observer.onError(new UnknownHostException());
        observer.onError(new MalformedJsonException("x"));
        observer.onError(new SSLHandshakeException("x"));
        observer.onError(new IllegalStateException("boom"));
        observer.onError(null);
        assertEquals(Arrays.asList("ok r ", "2 busy", "-1 empty results msg",
                "1000 网络连接超时，请检查您的网络状态，稍后重试", "1001 网络连接异常，请检查您的网络状态",
                "1002 无法访问该主机", "1020 数据解析错误", "1003 证书错误", "-1 boom", "-1 empty error msg"),
                observer.calls);
    }

    /**
     * Queues one city-list reply whose city name is the server's own port, points SP_DOMAIN at
     * that server and returns the name read back, so the result shows which server answered.
     */
    private static String cities(MockWebServer server) throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":1,\"results\":{\"list\":[{\"ccityname\":\"" + server.getPort() + "\"}]}}"));
        PrefsUtils.putString("SP_DOMAIN", server.url("/").toString());
        CityListModel model = RetrofitManager.getInstance().createService(ApiService.class).getCityList("").blockingFirst().results;
        return model.list.get(0).ccityname;
    }

    @Test
    public void retrofitFollowsTheDomainSettingElseTheFixedHost() throws Exception {
        MockWebServer first = new MockWebServer();
        MockWebServer second = new MockWebServer();
        try {
            PrefsUtils.putString("token", "t1");
            // The second call reaching the second server shows that the base address is reread
            // from SP_DOMAIN for each service created.
            assertEquals(String.valueOf(first.getPort()), cities(first));
            assertEquals(String.valueOf(second.getPort()), cities(second));
            RecordedRequest request = second.takeRequest();
            // The request path is joined under the domain, and the stored token goes out in the
            // token header.
            assertEquals("/city/list", request.getPath());
            assertEquals("t1", request.getHeader("token"));
        } finally {
            first.shutdown();
            second.shutdown();
        }
        // An empty setting falls back to the fixed host, which getBaseUrl returns without the
        // trailing slash.
        PrefsUtils.putString("SP_DOMAIN", "");
        Method baseUrl = RetrofitManager.class.getDeclaredMethod("getBaseUrl");
        baseUrl.setAccessible(true);
        assertEquals("https://api.example", baseUrl.invoke(null));
    }

    @Test
    public void listAdapterAppendsReplacesAndRemoves() {
        CitySearchAdapter adapter = new CitySearchAdapter(app, R.layout.list_simple_text_item);
        SupportCity.ListEntity a = new SupportCity.ListEntity("1", "成都", 1);
        SupportCity.ListEntity b = new SupportCity.ListEntity("2", "绵阳", 2);
        adapter.setItems(Arrays.asList(a));
        // updateItems(list, true) appends, and updateItems(null, false) leaves the items
        // unchanged, so the count is 2.
        adapter.updateItems(Arrays.asList(b), true);
        adapter.updateItems(null, false);
        assertEquals(2, adapter.getCount());
        TextView row = (TextView) adapter.getView(1, null, new FrameLayout(app)).findViewById(R.id.tv_simple_text_item);
        assertEquals("绵阳", row.getText().toString());
        // An index past the end gives null rather than throwing.
        assertNull(adapter.getItem(2));
        adapter.removeItem(a);
        assertEquals(b, adapter.getItem(0));
        // With false and a list, updateItems replaces the whole contents.
        adapter.updateItems(Arrays.asList(a), false);
        assertEquals(a, adapter.getItem(0));
        assertEquals(1, adapter.getCount());
        adapter.clearItems();
        assertEquals(0, adapter.getCount());
    }

    @Test
    public void prefsReadWhatSplashStoresInUserInfo() throws Exception {
        FundServer server = FundServer.start();
        try {
            PrefsUtils.putString("SP_DOMAIN", server.url());
            Robolectric.buildActivity(SplashActivity.class).setup();
            // Polls up to 200 times at 50 ms, about 10 s, until the splash's config answer has
            // stored the loan page address.
            for (int i = 0; i < 200 && PrefsUtils.getString("LOAN_PAGE_INFO_URL").isEmpty(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // The stored address is the server's domain plus the page path. The title is present,
            // so the "none" default is not used.
            assertEquals(server.url() + "h5/loan", PrefsUtils.getString("LOAN_PAGE_INFO_URL"));
            assertEquals("贷款", PrefsUtils.getString("LOAN_PAGE_INFO_TITLE", "none"));
            // getObject returns a single object here, while the same call on a stored JSON array
            // below yields a list in stored order.
            UpdateModel update = PrefsUtils.getObject("APP_UPDATE_INFO", UpdateModel.class);
            assertEquals("2.0.0", update.appversion);
        } finally {
            server.shutdown();
        }
        PrefsUtils.putString("ACCOUNT_INFO", "[{\"caccount\":\"9\"},{\"caccount\":\"8\"}]");
        List<GjjDefaultUserData.AccountInfoEntity> accounts =
                PrefsUtils.getObject("ACCOUNT_INFO", GjjDefaultUserData.AccountInfoEntity.class);
        assertEquals("8", accounts.get(1).caccount);
    }

    /**
     * Lists every ForegroundColorSpan as "start-end", separated by spaces, and is empty when there
     * is none.
     */
    private static String ranges(CharSequence text) {
        Spanned spanned = (Spanned) text;
        StringBuilder out = new StringBuilder();
        for (ForegroundColorSpan span : spanned.getSpans(0, spanned.length(), ForegroundColorSpan.class)) {
            out.append(spanned.getSpanStart(span)).append('-').append(spanned.getSpanEnd(span)).append(' ');
        }
        return out.toString().trim();
    }

    @Test
    public void textHelpersColourTheirRanges() {
        // Every occurrence is coloured (成都 at 0-2 and 3-5), and a null keyword colours nothing.
        // colorRange clips an end past the text, so 1 to 9 on "abc" gives 1-3.
        assertEquals("0-2 3-5", ranges(StringUtils.highlightKeyword(app, "成都市成都区", "成都", R.color.gjj_city_color, -1)));
        assertEquals("", ranges(StringUtils.highlightKeyword(app, "成都", null, R.color.gjj_city_color, -1)));
        assertEquals("1-3", ranges(StringUtils.colorRange(app, "abc", 1, 9, R.color.gjj_city_color, -1)));
    }
}
