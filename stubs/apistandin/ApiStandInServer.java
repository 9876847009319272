// Stand-in for the app's API server (HttpConstant.releaseUrl), which cannot be reached here: a
// small sign-in, content and billing service on the JDK's HTTP server, bound to 127.0.0.1. Every
// HXService endpoint is a form POST under /api/ answered with fastjson JSON ({ret, msg, ...})
// worked out from what was sent and the accounts, orders and codes held in memory. Orders are
// paid only by a test's own call to markPaid(orderId). It also serves the update file
// (/download/app.apk), the pay page (/pay) and plain pages for the content URLs (/page/...).
package apistandin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ApiStandInServer {
    static final String LOCAL = "127.0.0.1"; // this machine only
    static final String PLAIN = "普通会员", STANDARD = "标清会员", SUPER = "超清会员";
    static final long DAY = 86400, MONTH = 30 * DAY, FREE_SECONDS = 3600, CODE_SECONDS = 600;

    static class Account {
        int id; String imei, token, username, password, created, vipStatus = PLAIN;
        long endTime; int kind; // kind while end_time is ahead: 1 paid, 3 free hour, 4 redeemed code
    }
    static class Order { String id, token, vipType; int months, sendDay; double price; boolean upgrade, paid; long paidAt; }
    static class Code { Account account; long endTime; boolean used; }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> byImei = new HashMap<>(), byToken = new HashMap<>();
    private final List<Account> accounts = new ArrayList<>();
    private final Map<String, Order> orders = new HashMap<>();
    private final Map<String, Code> transferCodes = new HashMap<>();
    private final Map<String, Integer> redeemCodes = new HashMap<>();
    private final Set<String> usedRedeemCodes = new HashSet<>(), freeClaimed = new HashSet<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<Integer, Double> monthlyPrice = new HashMap<>();
    private HttpServer server;
    private int nextId = 100001, nextOrder = 1;

    // Content the server answers with; set before or while it runs.
    private String vpnHost = LOCAL;
    private String topMessage = "欢迎使用，连接前请阅读使用说明", topUrl;
    private String bannerText, bannerUrl;
    private String shareUrl;
    private String appVersion = "1.1", appInfo = "", appDownload;
    private int forceUpdate = 0;
    private byte[] apk = new byte[64 * 1024];

    public ApiStandInServer() {
        monthlyPrice.put(4, 24.0);
        monthlyPrice.put(5, 36.0);
        random.nextBytes(apk);
    }

    public synchronized ApiStandInServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(LOCAL, port), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public int getPort() { return server.getAddress().getPort(); }
    public String rootUrl() { return "http://" + LOCAL + ":" + getPort() + "/"; }
    public String baseUrl() { return rootUrl() + "api/"; }
    public void stop() { server.stop(0); }

    /** The payment provider's confirmation: marks the order paid and extends its account. */
    public synchronized boolean markPaid(String orderId) {
        Order o = orders.get(orderId);
        Account a = o == null ? null : byToken.get(o.token);
        if (a == null || o.paid) return false;
        o.paid = true;
        long now = o.paidAt = now();
        if (o.upgrade) {
            a.vipStatus = SUPER;
            a.endTime += o.sendDay * DAY;
        } else {
            a.endTime = Math.max(now, a.endTime) + o.months * MONTH + o.sendDay * DAY;
            a.vipStatus = "5".equals(o.vipType) || SUPER.equals(a.vipStatus) ? SUPER : STANDARD;
        }
        a.kind = 1;
        return true;
    }

    public synchronized void setVpnHost(String host) { vpnHost = host; }
    public synchronized void setTopMessage(String text, String url) { topMessage = text; topUrl = url; }
    public synchronized void setBanner(String text, String url) { bannerText = text; bannerUrl = url; }
    public synchronized void setShareUrl(String url) { shareUrl = url; }
    public synchronized void setAppUpdate(String version, String info, int force) { appVersion = version; appInfo = info; forceUpdate = force; }
    public synchronized void setAppDownload(String url) { appDownload = url; }
    public synchronized void setApk(byte[] bytes) { apk = bytes; }
    public synchronized void setMonthlyPrice(int vipType, double price) { monthlyPrice.put(vipType, price); }
    /** A redeem code ("O..."/"E..." in the pay page's code box) worth the given days. */
    public synchronized void addRedeemCode(String code, int days) { redeemCodes.put(code, days); }
    /** The text message sendcode "sent" to a mobile number. */
    public synchronized String getSentCode(String mobile) { return smsCodes.get(mobile); }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body;
        String type = "text/html;charset=utf-8";
        try {
            if (path.startsWith("/api/")) {
                body = JSON.toJSONString(api(path.substring(5), form(readAll(ex.getRequestBody())))).getBytes(StandardCharsets.UTF_8);
                type = "application/json;charset=utf-8";
            } else if (path.equals("/download/app.apk")) {
                body = apk;
                type = "application/vnd.android.package-archive";
            } else if (path.equals("/pay")) {
                Order o = order(form(ex.getRequestURI().getRawQuery()).get("order_id"));
                body = page(o == null ? "订单不存在" : "订单 " + o.id + "：￥" + o.price + (o.paid ? "，已支付" : "，待支付"));
            } else if (path.startsWith("/page/")) {
                body = page(path.substring(6));
            } else {
                ex.sendResponseHeaders(404, -1);
                ex.close();
                return;
            }
        } catch (RuntimeException e) {
            body = JSON.toJSONString(reply(500, "服务器错误：" + e)).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    private synchronized JSONObject api(String endpoint, Map<String, String> f) {
        String token = f.get("token");
        Account a = token == null ? null : byToken.get(token);
        long now = now();
        switch (endpoint) {
            case "registForTv": {
                String imei = f.get("imei");
                if (empty(imei)) return reply(400, "设备标识不能为空");
                Account found = byImei.get(imei);
                if (found == null) {
                    found = newAccount(imei);
                    byImei.put(imei, found);
                }
                return userReply(found);
            }
            case "register": {
                if (empty(f.get("username")) || empty(f.get("pass"))) return reply(400, "用户名和密码不能为空");
                if (byUsername(f.get("username")) != null) return reply(400, "用户名已存在");
                Account n = newAccount(null);
                n.username = f.get("username");
                n.password = f.get("pass");
                return userReply(n);
            }
            case "login": {
                Account u = byUsername(f.get("username"));
                if (u == null || !u.password.equals(f.get("pass"))) return reply(400, "用户名或密码错误");
                return userReply(u);
            }
            case "findpass": {
                Account u = byUsername(f.get("inputinfo"));
                if (u == null) return reply(400, "用户不存在");
                return reply(200, "已找回密码").fluentPut("username", u.username).fluentPut("password", u.password);
            }
            case "checkVp":
                return reply(1, "成功").fluentPut("now_vp", appVersion).fluentPut("fc_update", forceUpdate)
                        .fluentPut("info", appInfo).fluentPut("download", appDownload != null ? appDownload : rootUrl() + "download/app.apk");
            case "sendcode": {
                if (empty(f.get("mobile"))) return reply(400, "手机号不能为空");
                String sms = digits(6);
                smsCodes.put(f.get("mobile"), sms);
                return reply(200, "验证码已发送");
            }
            case "checkcode": {
                String sms = smsCodes.get(f.get("mobile"));
                if (sms == null || !sms.equals(f.get("code"))) return reply(400, "验证码错误");
                smsCodes.remove(f.get("mobile"));
                return reply(200, "验证成功");
            }
            case "changeredeem": {
                if (a == null) return reply(401, "登录已失效，请重新进入");
                Account to = byUsername(f.get("username"));
                if (to == null) return reply(400, "用户不存在");
                return redeem(to, f.get("redeemCode"));
            }
        }
        if (a == null) return reply(401, "登录已失效，请重新进入");
        switch (endpoint) {
            case "userInfo":
            case "userInfoForTv":
                return userReply(a);
            case "freereceive": {
                String imei = f.get("imei");
                if (empty(imei)) return reply(400, "设备标识不能为空");
                if (vipType(a) == 1) return reply(402, "您的会员有效，无需领取");
                if (!freeClaimed.add(imei)) return reply(402, "该设备已领取过免费体验");
                a.endTime = Math.max(now, a.endTime) + FREE_SECONDS;
                a.kind = 3;
                return reply(200, "领取成功");
            }
            case "topmessage":
                return reply(200, "成功").fluentPut("result", topMessage).fluentPut("urladdress", topUrl != null ? topUrl : rootUrl() + "page/notice");
            case "huodonggress":
                return reply(200, "成功").fluentPut("code", bannerText == null ? 0 : 1).fluentPut("message", bannerText).fluentPut("http", bannerUrl);
            case "share": {
                String url = shareUrl != null ? shareUrl : rootUrl() + "page/share";
                return reply(200, "成功").fluentPut("share_url", url + (url.contains("?") ? "&" : "?") + "uid=" + a.id);
            }
            case "checkTvp":
                return reply(200, "成功").fluentPut("now_vp", appVersion).fluentPut("fc_update", forceUpdate).fluentPut("info", appInfo);
            case "judgeInfo": {
                Order o = price(f.get("vipType"), f.get("buyMonth"));
                if (o == null) return reply(400, "产品或月数错误");
                JSONObject data = new JSONObject(true).fluentPut("payPrice", o.price).fluentPut("sendDay", o.sendDay)
                        .fluentPut("siglePrice", Math.round(o.price * 100 / (o.months * 30 + o.sendDay)) / 100.0)
                        .fluentPut("endTime", date(Math.max(now, a.endTime) + o.months * MONTH + o.sendDay * DAY));
                return reply(200, "成功").fluentPut("data", data);
            }
            case "order":
            case "orderForTv":
            case "orderForTvNew": {
                Order o = price(f.get("vipType"), endpoint.equals("orderForTvNew") ? f.get("monthCount") : "1");
                if (o == null) return reply(400, "产品或月数错误");
                return orderReply(newOrder(o, token));
            }
            case "checkOrder": {
                Order o = order(f.get("order_id"));
                if (o == null || byToken.get(o.token) != a) return reply(400, "订单不存在");
                return reply(200, o.paid ? "已支付" : "未支付").fluentPut("order_id", o.id).fluentPut("pay_status", o.paid ? 1 : 0);
            }
            case "getOrder": {
                Order o = null;
                for (Order x : orders.values()) if (x.token.equals(token) && (o == null || x.id.compareTo(o.id) > 0)) o = x;
                if (o == null) return reply(400, "订单不存在");
                return reply(200, "成功").fluentPut("status", o.paid ? 1 : 0).fluentPut("dMoney", o.price)
                        .fluentPut("qr_code", rootUrl() + "pay?order_id=" + o.id).fluentPut("update_at", o.paid ? o.paidAt : null);
            }
            case "diffPrice": {
                if (vipType(a) != 1 || !STANDARD.equals(a.vipStatus)) return reply(200, "无需补差价").fluentPut("diff", 0);
                Order o = new Order();
                int months = (int) ((a.endTime - now + MONTH - 1) / MONTH);
                o.vipType = "5";
                o.upgrade = true;
                o.price = (monthlyPrice.get(5) - monthlyPrice.get(4)) * months;
                o.sendDay = 3 * months;
                newOrder(o, token);
                return orderReply(o).fluentPut("diff", 1).fluentPut("needMoney", o.price).fluentPut("sendDay", o.sendDay);
            }
            case "transfer": {
                if (vipType(a) != 1) return reply(400, "仅有效付费会员可以转移账户");
                Code c = new Code();
                c.account = a;
                c.endTime = now + CODE_SECONDS;
                String code;
                do code = digits(8); while (transferCodes.containsKey(code));
                transferCodes.put(code, c);
                return reply(200, "成功").fluentPut("transfer", Long.parseLong(code)).fluentPut("endTime", c.endTime);
            }
            case "usetransfer": {
                String code = f.get("transfer");
                Code c = code == null ? null : transferCodes.get(code);
                if (c == null) return redeem(a, code);
                if (c.used) return reply(600, "该转移码已被使用");
                if (c.endTime < now) return reply(400, "转移码已过期");
                if (c.account == a) return reply(400, "不能转移到本设备的账户");
                c.used = true;
                Account moved = c.account;
                byImei.remove(moved.imei);
                byToken.values().removeIf(x -> x == moved);
                moved.imei = a.imei;
                moved.token = token;
                if (a.imei != null) byImei.put(a.imei, moved);
                byToken.put(token, moved);
                return reply(200, "转移成功");
            }
            case "redeemcode":
                return redeem(a, f.get("redeemCode"));
            case "checkmobile":
                return reply(400, "未绑定手机号"); // no endpoint binds a mobile to an account
            case "ifchangeredeem":
                return reply(200, "成功").fluentPut("result", a.kind == 4 ? 1 : 0);
        }
        return reply(404, "接口不存在：" + endpoint);
    }

    private Account newAccount(String imei) {
        Account n = new Account();
        n.id = nextId++;
        n.imei = imei;
        n.token = hex(16);
        n.username = "tv" + n.id;
        n.password = digits(6);
        n.endTime = now();
        n.created = date(n.endTime);
        byToken.put(n.token, n);
        accounts.add(n);
        return n;
    }

    private int vipType(Account a) { return a.endTime > now() && a.kind != 0 ? a.kind : 2; }

    private JSONObject userReply(Account a) {
        int type = vipType(a);
        long left = Math.max(0, a.endTime - now());
        String desc = type == 1 ? (SUPER.equals(a.vipStatus) ? "超清版" : "标清版") : type == 3 ? "免费体验" : type == 4 ? "兑换会员" : a.vipStatus;
        JSONObject d = new JSONObject(true).fluentPut("token", a.token).fluentPut("expire_time", (int) (now() + 30 * DAY))
                .fluentPut("end_time", (int) a.endTime).fluentPut("creationdate", a.created).fluentPut("ip", vpnHost)
                .fluentPut("username", a.username).fluentPut("password", a.password).fluentPut("unique_ident", a.id)
                .fluentPut("vip_type", type).fluentPut("vip_status", a.vipStatus).fluentPut("free_time", type == 3 ? left : 0)
                .fluentPut("vip_desc", desc).fluentPut("usetime", type == 1 ? String.valueOf((left + DAY - 1) / DAY) : "");
        return reply(200, "成功").fluentPut("data", d);
    }

    private JSONObject redeem(Account a, String code) {
        Integer days = code == null ? null : redeemCodes.get(code);
        if (days == null) return reply(400, "码无效，请检查后重新输入");
        if (!usedRedeemCodes.add(code)) return reply(600, "该码已被使用");
        a.endTime = Math.max(now(), a.endTime) + days * DAY;
        if (vipType(a) != 1) a.kind = 4;
        return reply(200, "兑换成功");
    }

    /** An unsaved order priced for the product and months, or null for bad input. */
    private Order price(String vipType, String months) {
        Double monthly = null;
        int m = 0;
        try {
            monthly = monthlyPrice.get(Integer.parseInt(vipType));
            m = Integer.parseInt(months);
        } catch (NumberFormatException | NullPointerException ignored) { }
        if (monthly == null || m < 1) return null;
        Order o = new Order();
        o.vipType = vipType;
        o.months = m;
        o.price = monthly * m;
        o.sendDay = m / 12 * 5; // a year of months buys 365 days
        return o;
    }

    private Order newOrder(Order o, String token) {
        o.token = token;
        o.id = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", nextOrder++);
        orders.put(o.id, o);
        return o;
    }

    private JSONObject orderReply(Order o) {
        return reply(200, "下单成功").fluentPut("order_id", o.id).fluentPut("price", o.price).fluentPut("payUrl", rootUrl() + "pay?order_id=" + o.id);
    }

    private synchronized Order order(String id) { return id == null ? null : orders.get(id); }

    private Account byUsername(String name) {
        for (Account x : accounts) if (x.username.equals(name)) return x;
        return null;
    }

    private static JSONObject reply(int ret, String msg) { return new JSONObject(true).fluentPut("ret", ret).fluentPut("msg", msg); }
    private static boolean empty(String s) { return s == null || s.isEmpty(); }
    private static long now() { return System.currentTimeMillis() / 1000; }
    private static String date(long seconds) { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(seconds * 1000)); }
    private static byte[] page(String text) { return ("<html><body><p>" + text.replace("<", "&lt;") + "</p></body></html>").getBytes(StandardCharsets.UTF_8); }

    private String digits(int n) {
        StringBuilder sb = new StringBuilder().append(1 + random.nextInt(9));
        while (sb.length() < n) sb.append(random.nextInt(10));
        return sb.toString();
    }

    private String hex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) sb.append(String.format("%02x", random.nextInt(256)));
        return sb.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static Map<String, String> form(byte[] body) { return form(new String(body, StandardCharsets.UTF_8)); }

    private static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null) return m;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            try {
                if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return m;
    }

    /** Manual run: java apistandin.ApiStandInServer [port] [vpnHost]; blocks until killed. */
    public static void main(String[] args) throws Exception {
        ApiStandInServer s = new ApiStandInServer();
        if (args.length > 1) s.setVpnHost(args[1]);
        s.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("API stand-in at " + s.baseUrl());
        Thread.currentThread().join();
    }
}
