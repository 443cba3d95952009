/*
 * Client for the order server. Each public method builds a GET URL and fetches it, and most parse
 * the JSON reply. url() builds it from the order_server resource, a path and query pairs, and
 * getGenerateOrder starts from OrgConfigPath.pathGenerate instead. getCfgInfo has to succeed
 * first, because it stores that address; with pathGenerate null, getGenerateOrder hands null to
 * StringBuilder and throws. Network errors, non-200 statuses and unparseable bodies all collapse
 * to null, or to 0 for the notify status, so callers cannot tell them apart.
 */
package main.opalyer.Splash;

import com.orange.org_player_new_alone86886gg.R;
import com.orange.player.MyApplication;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import main.opalyer.Root.OrgLog.OLog;
import main.opalyer.rbrs.utils.OrgConfigPath;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 与订单服务器通信（地址见字符串资源 order_server）。失败时返回 null，通知失败时返回非 1。
 */
public class SplashModel {

    // 取配置，并记下生成订单的地址
    public String getCfgInfo() {
        JSONObject json = json(url("cfg"));
        // Assigned on every call, so a failed request or a reply without "generate" also clears
        // any earlier address.
        OrgConfigPath.pathGenerate = json == null ? null : json.optString("generate", null);
        // Returns the reply re-serialized, or null whenever no generate address came back, even if
        // the reply parsed.
        return OrgConfigPath.pathGenerate == null ? null : json.toString();
    }

    public String getCode(String uid, String app) {
        JSONObject json = json(url("code", "uid", uid, "app", app));
        return json == null ? null : json.optString("code", null);
    }

    // 返回 {token, ts}
    public String[] getUserATs(String app) {
        JSONObject json = json(url("token", "app", app));
        // optString without a fallback gives "" for a missing key, so a reply lacking token or ts
        // yields empty strings, not null.
        return json == null ? null : new String[]{json.optString("token"), json.optString("ts")};
    }

    // 返回 {order, price, name}
    public String[] getGenerateOrder(String code, String token, String app, String ts, String goods) {
        JSONObject json = json(query(OrgConfigPath.pathGenerate, "code", code, "token", token, "app", app, "ts", ts, "goods", goods));
        // Missing order, price or name likewise come back as "".
        return json == null ? null : new String[]{json.optString("order"), json.optString("price"), json.optString("name")};
    }

    // 通知服务器支付完成，服务器接受时返回 1
    public int SendServerNotry(String code, String token, String app, String ts, String uid, String order, String orderMer, int money, String sku) {
        // money is sent as decimal text, e.g. 1000 becomes money=1000.
        JSONObject json = json(url("notify", "code", code, "token", token, "app", app, "ts", ts, "uid", uid,
                "order", order, "orderMer", orderMer, "money", "" + money, "sku", sku));
        // A failed request counts as 0, and optInt gives 0 when status is missing, so anything but
        // 1 means not accepted.
        return json == null ? 0 : json.optInt("status");
    }

    // 查询该用户的订单
    public String quertOrder(String uid, String app) {
        // The raw body is returned unparsed, or null on failure.
        String body = get(url("orders", "uid", uid, "app", app));
        OLog.d("DSDS", "orders:" + body);
        return body;
    }

    private static String url(String path, String... params) {
        // Needs MyApplication.AppContext set. The path is appended with no separator, so any slash
        // must already end the resource value.
        return query(MyApplication.AppContext.getString(R.string.order_server) + path, params);
    }

    private static String query(String url, String... params) {
        StringBuilder sb = new StringBuilder(url);
        try {
            // params are name/value pairs: the first gets ? and the rest get &, e.g. ("uid","a
            // b","app","x") gives ?uid=a+b&app=x. Null values are sent empty and names are not
            // encoded. An odd count throws ArrayIndexOutOfBoundsException.
            for (int i = 0; i < params.length; i += 2) {
                sb.append(i == 0 ? '?' : '&').append(params[i]).append('=')
                        .append(URLEncoder.encode(params[i + 1] == null ? "" : params[i + 1], "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported, so this is not expected.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    private static JSONObject json(String url) {
        try {
            String body = get(url);
            // A non-JSON body such as an HTML error page gives null, just like a network failure.
            return body == null ? null : new JSONObject(body);
        } catch (JSONException e) {
            return null;
        }
    }

    private static String get(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Up to 5 s to connect and 10 s to read before the IOException branch returns null.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            // Any status but 200, including other 2xx codes, counts as failure.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                OLog.d("DSDS", url + " -> " + connection.getResponseCode());
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                // Reads the whole body into memory as UTF-8.
                return new String(in.readAllBytes(), "UTF-8");
            }
        } catch (IOException e) {
            OLog.d("DSDS", url + " -> " + e);
            return null;
        } finally {
            if (connection != null) {
                // Runs on every path, including the early return for a bad status.
                connection.disconnect();
            }
        }
    }
}
