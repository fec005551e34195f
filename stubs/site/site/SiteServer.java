/*
 * Stand-in for the shop site's server (http://www.shop.example/), which can't be had here.
 * A small working replacement of every endpoint the app calls, on the JDK's HttpServer, with its
 * data (cities, home content, keywords, members, orders) read from site-data.json beside it and
 * kept in memory. The app reaches it as its HTTP proxy (http.proxyHost / http.proxyPort).
 * Run on its own: mvn -q test-compile exec:java -Dexec.mainClass=site.SiteServer -Dexec.classpathScope=test
 */
package site;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SiteServer {

    public static final String HOST = "www.shop.example";
    private static final String SESSION = "PHPSESSID";
    private static final String TOKEN = "BAOCMS_TOKEN";
    private static final String SIGN_KEY = "stand-in-sign-key";

    /**
     * Registrations, password changes, logins and payments change only this in-memory copy; the
     * data file is never written, so each new server starts again from site-data.json.
     */
    private final JsonObject data;
    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    /** session id -> user_id of the member logged in there ("" for a visitor) */
    private final Map<String, String> sessions = new HashMap<>();
    /** token -> session id that logged in with it */
    private final Map<String, String> tokens = new HashMap<>();
    /** account -> last SMS code sent */
    private final Map<String, String> smsCodes = new HashMap<>();
    /** every request line received (method and address), as an access log keeps them */
    private final List<String> accessLog = new ArrayList<>();

    public SiteServer(Path dataFile, int port) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    /** In-process start on a free port, with the data file of this folder. */
    public static SiteServer start() throws IOException {
        SiteServer site = new SiteServer(Paths.get("stubs/site/site-data.json"), 0);
        site.server.start();
        return site;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The order as the site now holds it (tests read is_paid there). */
    public synchronized JsonObject order(String orderId) {
        return find("orders", "order_id", orderId);
    }

    /** The last SMS code sent to the account, as its owner reads it on the phone. */
    public synchronized String smsCode(String account) {
        return smsCodes.get(account);
    }

    /** The access log: the method and address of each request, in order. */
    public synchronized List<String> accessLog() {
        return new ArrayList<>(accessLog);
    }

    /** The member as the site now holds it. */
    public synchronized JsonObject member(String account) {
        return find("members", "account", account);
    }

    public static void main(String[] args) throws IOException {
        SiteServer site = new SiteServer(Paths.get(args.length > 1 ? args[1] : "stubs/site/site-data.json"),
                args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        site.server.start();
        System.out.println("site stand-in for " + HOST + " listening on 127.0.0.1:" + site.port()
                + " (use it as the HTTP proxy)");
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
        String path = uri.getPath();
        // Only index.php and the payment paths are answered. Any other path or host gets an empty
        // 404, so web pages under /mobile/ are not served.
        if (host == null || !host.split(":")[0].equalsIgnoreCase(HOST)
                || !(path.equals("/index.php") || path.startsWith("/Appv2/payment/"))) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        Map<String, String> query = parseQuery(uri.getRawQuery());
        // a form posted in the body counts too (passwords come that way, not in the address)
        query.putAll(parseQuery(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        Map<String, String> cookies = parseCookies(exchange.getRequestHeaders().get("Cookie"));
        List<String> setCookies = new ArrayList<>();
        JsonObject answer;
        synchronized (this) {
            accessLog.add(exchange.getRequestMethod() + " " + uri);
            String session = cookies.get(SESSION);
            if (session == null || !sessions.containsKey(session)) {
                session = newId();
                sessions.put(session, "");
            }
            setCookies.add(SESSION + "=" + session + "; path=/");
            Request request = new Request(query, session, setCookies);
            try {
                answer = path.equals("/index.php") ? index(request) : payment(path.substring("/Appv2/payment/".length()), request);
            } catch (Failure failure) {
                answer = new JsonObject();
                answer.addProperty("ret", 1);
                if (failure.asObject) {
                    JsonObject msg = new JsonObject();
                    msg.addProperty("message", failure.getMessage());
                    answer.add("msg", msg);
                } else {
                    answer.addProperty("msg", failure.getMessage());
                }
            }
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        for (String cookie : setCookies) {
            exchange.getResponseHeaders().add("Set-Cookie", cookie);
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject index(Request r) {
        String action = r.param("a");
        switch (action) {
            case "wx_index": {
                String cityId = r.query.get("city_id");
                if (cityId == null || cityId.isEmpty()) {
                    cityId = firstOpenCity().get("city_id").getAsString();
                }
                JsonObject home = data.getAsJsonObject("homes").getAsJsonObject(cityId);
                if (home == null) {
                    throw new Failure("城市不存在", true);
                }
                return ok(home.deepCopy());
            }
            case "city": {
                JsonArray list = new JsonArray();
                for (JsonElement city : data.getAsJsonArray("cities")) {
                    list.add(city.deepCopy());
                }
                return ok(list);
            }
            case "changecity": {
                JsonObject city = find("cities", "city_id", r.param("city_id"));
                if (city == null || !"1".equals(string(city, "is_open"))) {
                    throw new Failure("该城市未开通", true);
                }
                r.setCookies.add("city_id=" + string(city, "city_id") + "; path=/");
                JsonObject msg = new JsonObject();
                msg.addProperty("city_id", string(city, "city_id"));
                msg.addProperty("name", string(city, "name"));
                return ok(msg);
            }
            case "keywords":
                return ok(data.getAsJsonArray("keywords").deepCopy());
            case "sms": {
                String account = r.param("account");
                // The code is not sent by SMS: it is printed and kept in smsCodes, where tests
                // read it through smsCode.
                String code = String.format("%06d", random.nextInt(1000000));
                smsCodes.put(account, code);
                System.out.println("SMS to " + account + ": " + code);
                return ok("验证码已发送");
            }
            case "register": {
                String account = r.param("account");
                checkCode(account, r.param("scode"));
                if (member(account) != null) {
                    throw new Failure("该账号已注册", false);
                }
                JsonObject member = new JsonObject();
                member.addProperty("user_id", String.valueOf(data.getAsJsonArray("members").size() + 1));
                member.addProperty("account", account);
                member.addProperty("password", r.param("password"));
                member.addProperty("nickname", account);
                member.addProperty("money", "0.00");
                member.addProperty("unread", 0);
                data.getAsJsonArray("members").add(member);
                smsCodes.remove(account);
                return ok("注册成功");
            }
            case "newpassword": {
                String account = r.param("account");
                checkCode(account, r.param("scode"));
                JsonObject member = member(account);
                if (member == null) {
                    throw new Failure("该账号未注册", false);
                }
                member.addProperty("password", r.param("password"));
                smsCodes.remove(account);
                return ok("密码修改成功");
            }
            case "login": {
                JsonObject member = member(r.param("account"));
                if (member == null || !string(member, "password").equals(r.param("password"))) {
                    throw new Failure("账号或密码错误", false);
                }
                sessions.put(r.session, string(member, "user_id"));
                String token = newId();
                tokens.put(token, r.session);
                r.setCookies.add(TOKEN + "=" + token + "; path=/");
                return ok("登录成功");
            }
            case "info": {
                JsonObject member = tokenMember(r.query.get(TOKEN));
                if (member == null) {
                    member = find("members", "user_id", sessions.get(r.session));
                }
                if (member == null) {
                    throw new Failure("请先登录", true);
                }
                JsonObject shown = member.deepCopy();
                shown.remove("password");
                shown.remove("unread");
                JsonObject msg = new JsonObject();
                msg.add("member", shown);
                msg.addProperty("msg_num", string(member, "unread"));
                msg.addProperty("goods_order", String.valueOf(count("orders", "user_id", string(member, "user_id"))));
                return ok(msg);
            }
            case "logout": {
                if (sessions.get(r.session).isEmpty()) {
                    throw new Failure("您还没有登录", false);
                }
                sessions.remove(r.session);
                tokens.values().removeIf(r.session::equals);
                return ok("退出成功");
            }
            case "footer": {
                JsonObject member = find("members", "user_id", r.query.get("user_id"));
                JsonObject msg = new JsonObject();
                msg.addProperty("msg_num", member == null ? "0" : string(member, "unread"));
                return ok(msg);
            }
            case "msg": {
                JsonObject member = tokenMember(r.query.get(TOKEN));
                return ok(member != null && member.get("unread").getAsInt() > 0 ? "1" : "0");
            }
            default:
                throw new Failure("未知的请求", false);
        }
    }

    private JsonObject payment(String action, Request r) {
        String code = r.param("code");
        boolean byBalance = code.equals("money");
        JsonObject member = tokenMember(r.query.get(TOKEN));
        if (member == null) {
            throw new Failure("请先登录", !byBalance);
        }
        JsonObject order = order(r.param("order_id"));
        if (order == null || !string(order, "user_id").equals(string(member, "user_id"))
                || action.equals("recharge") != "money".equals(string(order, "type"))) {
            throw new Failure("订单不存在", !byBalance);
        }
        if ("1".equals(string(order, "is_paid"))) {
            throw new Failure("订单已支付", !byBalance);
        }
        BigDecimal needPay = new BigDecimal(string(order, "need_pay"));
        JsonObject payment = new JsonObject();
        if (code.equals("alipay")) {
            payment.addProperty("partner", "2088000000000000");
            payment.addProperty("seller_id", "seller@mail.example");
            payment.addProperty("out_trade_no", string(order, "order_id"));
            payment.addProperty("subject", string(order, "title"));
            payment.addProperty("body", string(order, "title"));
            payment.addProperty("total_fee", needPay.toPlainString());
            payment.addProperty("notify_url", "http://" + HOST + "/Appv2/payment/notify");
            payment.addProperty("service", "mobile.securitypay.pay");
            payment.addProperty("payment_type", "1");
            payment.addProperty("_input_charset", "utf-8");
            payment.addProperty("sign", sign(payment));
        } else if (code.equals("weixin")) {
            JsonObject wx = new JsonObject();
            wx.addProperty("appid", "wx0000000000000000");
            wx.addProperty("partnerid", "1200000000");
            // The prepay id is built here from the order id and a random id rather than obtained
            // from WeChat.
            wx.addProperty("prepayid", "wx" + string(order, "order_id") + newId());
            wx.addProperty("wxpackage", "Sign=WXPay");
            wx.addProperty("noncestr", newId());
            wx.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            wx.addProperty("sign", sign(wx));
            payment.add("data", wx);
        } else if (byBalance && action.equals("app_payment")) {
            if (!string(member, "password").equals(r.param("password"))) {
                throw new Failure("支付密码错误", false);
            }
            BigDecimal money = new BigDecimal(string(member, "money"));
            if (money.compareTo(needPay) < 0) {
                throw new Failure("余额不足", false);
            }
            member.addProperty("money", money.subtract(needPay).toPlainString());
            order.addProperty("is_paid", "1");
            return ok("支付成功");
        } else {
            throw new Failure("不支持的支付方式", !byBalance);
        }
        JsonObject msg = new JsonObject();
        msg.add("payment", payment);
        return ok(msg);
    }

    private void checkCode(String account, String code) {
        if (code == null || !code.equals(smsCodes.get(account))) {
            throw new Failure("验证码错误", false);
        }
    }

    private JsonObject tokenMember(String token) {
        String session = token == null ? null : tokens.get(token);
        return session == null ? null : find("members", "user_id", sessions.get(session));
    }

    private JsonObject firstOpenCity() {
        for (JsonElement city : data.getAsJsonArray("cities")) {
            if ("1".equals(string(city.getAsJsonObject(), "is_open"))) {
                return city.getAsJsonObject();
            }
        }
        throw new Failure("没有开通的城市", true);
    }

    private JsonObject find(String table, String key, String value) {
        for (JsonElement row : data.getAsJsonArray(table)) {
            if (value != null && value.equals(string(row.getAsJsonObject(), key))) {
                return row.getAsJsonObject();
            }
        }
        return null;
    }

    private int count(String table, String key, String value) {
        int n = 0;
        for (JsonElement row : data.getAsJsonArray(table)) {
            if (value.equals(string(row.getAsJsonObject(), key))) {
                n++;
            }
        }
        return n;
    }

    private static String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static JsonObject ok(Object msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("ret", 0);
        answer.add("msg", new Gson().toJsonTree(msg));
        return answer;
    }

    /** MD5 of the fields as key=value joined with &, and the site's key. */
    private static String sign(JsonObject fields) {
        StringBuilder content = new StringBuilder();
        for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
            content.append(content.length() > 0 ? "&" : "").append(field.getKey()).append('=').append(field.getValue().getAsString());
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest((content + SIGN_KEY).getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String newId() {
        return new BigInteger(64, random).toString(16);
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private static Map<String, String> parseCookies(List<String> headers) {
        Map<String, String> cookies = new HashMap<>();
        if (headers != null) {
            for (String header : headers) {
                for (String pair : header.split(";")) {
                    String[] kv = pair.trim().split("=", 2);
                    if (kv.length == 2) {
                        cookies.put(kv[0], kv[1]);
                    }
                }
            }
        }
        return cookies;
    }

    private static class Request {
        final Map<String, String> query;
        final String session;
        final List<String> setCookies;

        Request(Map<String, String> query, String session, List<String> setCookies) {
            this.query = query;
            this.session = session;
            this.setCookies = setCookies;
        }

        String param(String name) {
            String value = query.get(name);
            if (value == null || value.isEmpty()) {
                throw new Failure("缺少参数" + name, false);
            }
            return value;
        }
    }

    /** A refused request: its message goes back with ret 1, as an object for the callers that parse one. */
    private static class Failure extends RuntimeException {
        final boolean asObject;

        Failure(String message, boolean asObject) {
            super(message);
            this.asObject = asObject;
        }
    }
}
