// Stand-in for the fund service the app talks to, which cannot be had here: an HTTP server on
// 127.0.0.1 (okhttp3 mockwebserver) that answers every address the app calls from the data in
// fund-data.json beside this file, computing what depends on the request (logins, each user's
// accounts and history, password and nickname changes, added and default accounts, branches by
// distance, orgs, news and posts by city). Its users are listed at the top of the data file.
package com.lormevio.stub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FundServer {

    private static final String[] ACCOUNT_FIELDS = {"caccount", "caddressCode", "businessType", "updateddays", "balList"};

    private final MockWebServer server = new MockWebServer();
    private final Map<String, JSONObject> sessions = new HashMap<>();
    private volatile JSONObject data;
    private volatile String url;

    /** Starts a server on a free port of 127.0.0.1 with a fresh copy of the data. */
    public static FundServer start() {
        Logger.getLogger(MockWebServer.class.getName()).setLevel(Level.WARNING);
        final FundServer fundServer = new FundServer();
        fundServer.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return fundServer.answer(request);
            }
        });
        try {
            fundServer.server.start(InetAddress.getByName("127.0.0.1"), 0);
            fundServer.url = "http://127.0.0.1:" + fundServer.server.getPort() + "/";
            String text = new String(read("fund-data.json"), "UTF-8");
            fundServer.data = new JSONObject(text.replace("{server}/", fundServer.url()));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
        return fundServer;
    }

    /** "http://127.0.0.1:PORT/", kept from the start: MockWebServer.getPort() waits on the lock that shutdown() holds. */
    public String url() {
        return url;
    }

    public void shutdown() {
        try {
            server.shutdown();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        } catch (NullPointerException e) {
            // mockwebserver 3.14.9 fails so when it cancels a push socket that is still open; the server is down all the same
        }
    }

    private synchronized MockResponse answer(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        String path = url.encodedPath().substring(1);
        HttpUrl form = HttpUrl.parse("http://form/?" + request.getBody().readUtf8());
        String token = request.getHeader("token");
        JSONObject user = sessions.get(token);
        try {
            if (path.startsWith("img/") || path.startsWith("splash/") || path.startsWith("download/")) return file(path);
            if (path.startsWith("h5/")) return page(path.substring(3), url.queryParameter("id"));
            if (path.equals("push")) return push(sessions.get(url.queryParameter("token")));
            if (path.startsWith("user/") && !path.equals("user/login") && user == null) return fail(401, "请先登录");
            switch (path) {
                case "city/list":
                    return ok(new JSONObject().put("list", filter(list("cities"), "ccityname", form.queryParameter("keyword"), false)));
                case "home/entry":
                    return ok(config("indexbanner", list("homeEntries")));
                case "home/banner":
                    return ok(config("advertiseindex", list("homeBanners")));
                case "home/loanCredit":
                    return ok(new JSONObject().put("config", new JSONObject()
                            .put("loanidnex", list("loans")).put("creditidnex", list("cards"))));
                case "home/hotNews":
                    return ok(new JSONObject().put("data", filter(list("news"), "ccitycode", form.queryParameter("ccitycode"), true)));
                case "serve/banner":
                    return ok(new JSONObject().put("banner", list("serveBanners")));
                case "serve/entry":
                    return ok(new JSONObject().put("quickentry", list("serveEntries")));
                case "serve/around":
                    return ok(new JSONObject().put("aroundservice", list("around")));
                case "serve/policyForum": {
                    String city = form.queryParameter("ccitycode");
                    return ok(new JSONObject().put("community", filter(list("posts"), "ccitycode", city, true))
                            .put("gonggao", filter(list("news"), "ccitycode", city, true)));
                }
                case "app/splash":
                    return ok(config("android", data.getJSONObject("splash")));
                case "app/config":
                    return appConfig(user == null ? null : token, form.queryParameter("tabVersion"));
                case "gjj/banner":
                    return ok(config("discoverlist", list("accountBanners")));
                case "gjj/branches":
                    return ok(new JSONObject().put("list", branches(form)));
                case "gjj/orgs":
                    return ok(orgs(form.queryParameter("ccitycode")));
                default:
                    return user(path, user, form);
            }
        } catch (JSONException e) {
            return fail(500, "服务器数据错误: " + e.getMessage());
        }
    }

    private MockResponse user(String path, JSONObject user, HttpUrl form) throws JSONException {
        String account = form.queryParameter("caccount");
        String addressCode = form.queryParameter("caddressCode");
        String type = form.queryParameter("businessType");
        JSONArray linked = user == null ? null : user.getJSONArray("accounts");
        switch (path) {
            case "user/login": {
                JSONObject found = find(list("users"), "mobile", form.queryParameter("mobile"));
                if (found == null || !found.getString("password").equals(form.queryParameter("password")))
                    return fail(500, "手机号或密码错误");
                String token = UUID.randomUUID().toString();
                sessions.put(token, found);
                return ok(userInfo(found, token));
            }
            case "user/info":
                return ok(userInfo(user, null));
            case "user/nickname":
                if (isEmpty(form.queryParameter("nickname"))) return fail(500, "昵称不能为空");
                user.put("nickname", form.queryParameter("nickname"));
                return ok(new JSONObject());
            case "user/initPwd":
                if (isEmpty(form.queryParameter("password"))) return fail(500, "密码不能为空");
                if (form.queryParameter("password").equals(user.getString("password"))) return fail(500, "新密码不能与原密码相同");
                user.put("password", form.queryParameter("password"));
                return ok(new JSONObject());
            case "user/accounts": {
                JSONArray result = new JSONArray();
                for (int i = 0; i < linked.length(); i++) {
                    if (isEmpty(account) || account.equals(linked.getString(i)))
                        result.put(new JSONObject(find(list("accounts"), "caccount", linked.getString(i)), ACCOUNT_FIELDS));
                }
                return ok(new JSONObject().put("accountList", result));
            }
            case "user/history": {
                int index = indexOf(linked, account, addressCode, type);
                if (index < 0) return fail(500, "未找到该账户");
                JSONObject found = find(list("accounts"), "caccount", account);
                return ok(new JSONObject().put("account", new JSONObject(found, ACCOUNT_FIELDS))
                        .put("list", found.getJSONArray("history")));
            }
            case "user/addAccount": {
                JSONObject found = find(list("accounts"), "caccount", account);
                if (found == null || !found.getString("caddressCode").equals(addressCode)
                        || !String.valueOf(found.getInt("businessType")).equals(type)
                        || !found.getString("password").equals(form.queryParameter("password")))
                    return fail(500, "账号或密码错误");
                if (indexOf(linked, account, addressCode, type) >= 0) return fail(500, "该账户已添加");
                linked.put(account);
                return ok(new JSONObject());
            }
            case "user/defaultAccount": {
                int index = indexOf(linked, account, addressCode, type);
                if (index < 0) return fail(500, "未找到该账户");
                List<Object> order = new ArrayList<>();
                order.add(linked.remove(index));
                for (int i = 0; i < linked.length(); i++) order.add(linked.get(i));
                user.put("accounts", new JSONArray(order));
                return ok(new JSONObject());
            }
            default:
                return new MockResponse().setResponseCode(404);
        }
    }

    /** Index in the user's linked accounts of the account with this number, org and business type, or -1. */
    private int indexOf(JSONArray linked, String account, String addressCode, String type) throws JSONException {
        for (int i = 0; i < linked.length(); i++) {
            JSONObject found = find(list("accounts"), "caccount", linked.getString(i));
            if (found.getString("caccount").equals(account) && found.getString("caddressCode").equals(addressCode)
                    && String.valueOf(found.getInt("businessType")).equals(type)) return i;
        }
        return -1;
    }

    private JSONObject userInfo(JSONObject user, String token) throws JSONException {
        return new JSONObject().put("token", token)
                .put("UGCCNICKID", user.getString("nickname")).put("CICON", user.getString("CICON"));
    }

    /** The update and the app's settings sit beside code; the loan tab's settings only when newer than tabVersion. */
    private MockResponse appConfig(String token, String tabVersion) throws JSONException {
        JSONObject config = new JSONObject(data.getJSONObject("config").toString());
        config.put("websocket", url().replaceFirst("^http", "ws") + "push" + (token == null ? "" : "?token=" + token));
        if (config.getJSONObject("tabConfig").getInt("version") <= toInt(tabVersion)) config.remove("tabConfig");
        return json(new JSONObject().put("code", 1).put("desc", "").put("app", data.getJSONObject("app")).put("config", config));
    }

    /** The city's branches, nearest to the sent position first, each with its distance. */
    private JSONArray branches(HttpUrl form) throws JSONException {
        double lng = toDouble(form.queryParameter("clongitude"));
        double lat = toDouble(form.queryParameter("clatitude"));
        final Map<JSONObject, Double> meters = new HashMap<>();
        List<JSONObject> sorted = new ArrayList<>();
        JSONArray all = filter(list("branches"), "ccitycode", form.queryParameter("ccitycode"), true);
        for (int i = 0; i < all.length(); i++) {
            JSONObject branch = all.getJSONObject(i);
            double m = distance(lat, lng, branch.getDouble("lat"), branch.getDouble("lng"));
            JSONObject entry = new JSONObject(branch, new String[]{"cname", "caddress", "ctel"})
                    .put("cdistance", m < 1000 ? Math.round(m) + "m" : String.format(Locale.US, "%.1fkm", m / 1000));
            meters.put(entry, m);
            sorted.add(entry);
        }
        Collections.sort(sorted, (a, b) -> Double.compare(meters.get(a), meters.get(b)));
        return new JSONArray(sorted);
    }

    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    /** Orgs grouped by the initial of their pinyin; nearby ones are those of the sent city, else the hot ones. */
    private JSONObject orgs(String city) throws JSONException {
        TreeMap<String, JSONArray> groups = new TreeMap<>();
        JSONArray nearby = new JSONArray();
        JSONArray orgs = list("orgs");
        for (int i = 0; i < orgs.length(); i++) {
            JSONObject org = orgs.getJSONObject(i);
            JSONObject entry = new JSONObject(org, new String[]{"ccitycode", "corgname"});
            String letter = org.getString("pinyin").substring(0, 1).toUpperCase(Locale.US);
            if (!groups.containsKey(letter)) groups.put(letter, new JSONArray());
            groups.get(letter).put(entry);
            if (isEmpty(city) ? org.optBoolean("hot") : org.getString("ccitycode").equals(city))
                nearby.put(entry);
        }
        JSONArray list = new JSONArray();
        for (Map.Entry<String, JSONArray> group : groups.entrySet())
            list.put(new JSONObject().put("sectiontitle", group.getKey()).put("sectionorgs", group.getValue()));
        return new JSONObject().put("nearbyOrgList", nearby).put("list", list);
    }

    /** One frame telling the token's user whether unread messages wait; nothing for a socket without a user. */
    private MockResponse push(final JSONObject user) {
        return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                if (user != null) {
                    int unread = user.optInt("unread") > 0 ? 1 : 0;
                    webSocket.send("{\"type\":" + unread + ",\"status\":" + unread + "}");
                }
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                webSocket.close(code, null);
            }
        });
    }

    private MockResponse page(String page, String id) throws JSONException {
        String title = data.getJSONObject("pages").optString(page, page);
        String text = title;
        if (id != null) {
            JSONObject post = find(list("posts"), "articleId", id);
            JSONObject loan = find(list("loans"), "uniqueId", "loan_" + id);
            text = page.startsWith("forum") && post != null ? post.getString("content")
                    : loan != null ? loan.getString("supplierName") : title + " " + id;
        }
        return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
                .setBody("<html><head><title>" + title + "</title></head><body><h3>" + title + "</h3><p>" + text + "</p></body></html>");
    }

    private MockResponse file(String path) {
        // An update download here is only a short line of text sent under the Android package
        // type, so the app receives no installable archive as it would from the fund service.
        if (path.startsWith("download/")) {
            String version = data.optJSONObject("app").optString("appversion");
            return new MockResponse().setHeader("Content-Type", "application/vnd.android.package-archive")
                    .setBody("fund app update " + version);
        }
        try {
            byte[] image = read(path.startsWith("splash/") ? "img/splash.png" : path);
            return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(image));
        } catch (IOException e) {
            return new MockResponse().setResponseCode(404);
        }
    }

    private static byte[] read(String name) throws IOException {
        InputStream in = FundServer.class.getResourceAsStream(name);
        if (in == null) throw new IOException("no " + name);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        in.close();
        return out.toByteArray();
    }

    private JSONArray list(String name) throws JSONException {
        return data.getJSONArray(name);
    }

    private static JSONObject config(String name, Object value) throws JSONException {
        return new JSONObject().put("config", new JSONObject().put(name, value));
    }

    private static JSONObject find(JSONArray items, String key, String value) throws JSONException {
        for (int i = 0; i < items.length(); i++)
            if (items.getJSONObject(i).optString(key).equals(value)) return items.getJSONObject(i);
        return null;
    }

    /** Items whose key equals the value (exact) or holds it; an empty value keeps them all. */
    private static JSONArray filter(JSONArray items, String key, String value, boolean exact) throws JSONException {
        if (isEmpty(value)) return items;
        JSONArray result = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            String field = items.getJSONObject(i).optString(key);
            if (exact ? field.equals(value) : field.contains(value)) result.put(items.getJSONObject(i));
        }
        return result;
    }

    private static MockResponse ok(Object results) throws JSONException {
        return json(new JSONObject().put("code", 1).put("desc", "成功").put("results", results));
    }

    private static MockResponse fail(int code, String desc) {
        try {
            return json(new JSONObject().put("code", code).put("desc", desc));
        } catch (JSONException e) {
            return new MockResponse().setResponseCode(500);
        }
    }

    private static MockResponse json(JSONObject body) {
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(body.toString());
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static double toDouble(String s) {
        try {
            return Double.parseDouble(s.replace(",", ""));
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
