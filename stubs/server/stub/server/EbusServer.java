/*
 * Replaces the app's own server, which can't be had here: http.MyokHttp.HTTP_URL
 * (https://dev.server.example:8000/ebusApp/) and the older classes' https://*.example:8000/ebusApp/api/... URLs
 * (stubs/hosts maps those hosts to 127.0.0.1). A small working server on the JDK's com.sun.net.httpserver,
 * listening on 127.0.0.1:8000 over TLS, compiled with the tests (not into the app). Its certificate, for those
 * hosts, is the JVM's key store and trust store (stubs/server.p12, given by surefire's argLine). Its state is in memory, seeded from
 * the class-path file ebus-data.json (stubs/): one city's bus lines with stops and bus positions, ads, and one
 * account with a balance, bills, coupons and a feedback thread.
 *
 * Every reply is JSON {code, success, message, timestamp, data}; the HTTP status is the code (200, 400, 401,
 * 402, 403, 404). A login (password, SMS-code or WeChat/Alipay) returns a token, data.authorizationId, which
 * later calls carry in the request header "authorization" (as MyokHttp does); without it they answer 401.
 * Passwords travel as MD5 hex (the old screens hash them, so do the api classes); the server keeps what it gets.
 * SMS codes of the old register / forgot-password screens are made here and printed on stdout.
 * A WeChat/Alipay code stands for one third-party user: the same code gives the same openid.
 * Rides: board() is the bus's card reader (not an app call); the ride code's reply carries the ride while it
 * lasts and, once, the trip that a station update at the line's last stop ended. Getting off (or that station
 * update) charges the fare from the boarding stop, less the user's first coupon, and writes a bill; a cancelled
 * ride costs nothing. A red packet claimed adds a random amount to the balance.
 */
package stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import javax.imageio.ImageIO;
import javax.net.ssl.SSLContext;

public final class EbusServer {
    public static final int PORT = 8000;
    private static final String ROOT = "/ebusApp/";
    private static final int PAGE_SIZE = 10;
    private static EbusServer running;

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Random random = new Random();
    private final Seed seed;
    private final Map<Integer, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, String> pendingBinds = new HashMap<>(); // asstoken -> openid
    private int nextId;
    private String host; // Host header of the request being answered

    /** Starts the server once per JVM (class loader); later calls return the running one. */
    public static synchronized EbusServer start() throws IOException {
        if (running == null) {
            EbusServer server = new EbusServer();
            HttpsServer http = HttpsServer.create(
                    new InetSocketAddress(InetAddress.getByAddress(new byte[]{127, 0, 0, 1}), PORT), 0);
            try {
                http.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
            } catch (NoSuchAlgorithmException e) {
                throw new IOException(e);
            }
            http.createContext(ROOT, server::handle);
            http.start();
            running = server;
        }
        return running;
    }

    private EbusServer() throws IOException {
        try (InputStream in = EbusServer.class.getResourceAsStream("/ebus-data.json")) {
            seed = gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Seed.class);
        }
        for (Account a : seed.accounts) {
            accounts.put(a.id, a);
            nextId = Math.max(nextId, a.id);
        }
    }

    /** The bus's card reader: the user gets on line lineId, direction dir, at stop stindex. */
    public synchronized void board(int userId, int lineId, int dir, double stindex) {
        Ride ride = new Ride();
        ride.line = line(lineId);
        ride.dir = dir;
        ride.start = stindex;
        ride.reid = UUID.randomUUID().toString();
        ride.time = System.currentTimeMillis();
        accounts.get(userId).ride = ride;
    }

    /** The account with this phone, or null. */
    public synchronized Account account(String phone) {
        for (Account a : accounts.values()) {
            if (a.phone.equals(phone)) {
                return a;
            }
        }
        return null;
    }

    /** The last SMS code sent to this phone (what the user reads on the phone), or null. */
    public synchronized String sentSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            reply = route(ex);
        } catch (RuntimeException e) { // a missing or malformed parameter
            e.printStackTrace();
            reply = json(400, "参数错误: " + e, null);
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply route(HttpExchange ex) throws IOException {
        host = ex.getRequestHeaders().getFirst("Host");
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getRawPath().replaceAll("/+", "/").substring(ROOT.length());
        if (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        Map<String, String> query = params(ex.getRequestURI().getRawQuery());
        Map<String, String> in = new HashMap<>(query);
        if ("POST".equals(method)) {
            in.putAll(params(new String(read(ex.getRequestBody()), StandardCharsets.UTF_8)));
        }
        String token = ex.getRequestHeaders().getFirst("authorization");
        Account user = token == null ? null : accounts.get(tokens.get(token));

        // calls without a login
        switch (path) {
            case "api/account":
                return account(method, query, in, user, token);
            case "api/sms/verifyCode/register":
                return smsCode(in.get("phone"), false);
            case "api/sms/verifyCode/forgetPassword":
                return smsCode(in.get("phone"), true);
            case "api/weixin/login":
                return thirdLogin("weixin", in.get("code"));
            case "api/alipay/login":
                return thirdLogin("alipay", in.get("code"));
            case "api/weixin/bind":
                return bind("weixin", in);
            case "api/alipay/bind":
                return bind("alipay", in);
            case "api/alipay/sign":
                String target = UUID.randomUUID().toString();
                return ok(map("tcode", 200, "sign", "apiname=com.alipay.account.auth&target_id=" + target
                        + "&sign=" + md5(target)));
            case "api/busline":
                return busLine(in);
            case "api/busline/gps":
                return busPositions(in);
            case "api/ad/jump":
                return ok(map("imgurl", url(seed.jumpAd.imgurl), "action", seed.jumpAd.action));
        }
        if (path.startsWith("img/")) {
            return image(path);
        }
        if (path.startsWith("avatar/")) {
            Account a = accounts.get(Integer.valueOf(path.substring("avatar/".length())));
            if (a == null || a.avatarImage == null) {
                return json(404, "没有头像", null);
            }
            String type = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(a.avatarImage));
            return new Reply(200, type == null ? "application/octet-stream" : type, a.avatarImage);
        }

        // the rest needs a login
        if (user == null) {
            return unauthorized();
        }
        if (in.containsKey("userId") && !in.get("userId").equals(String.valueOf(user.id))) {
            return json(403, "用户不符", null);
        }
        switch (path) {
            case "api/credential": // 乘车码; a trip just ended is told even to an account in debt
                Map<String, Object> finished = user.finished;
                user.finished = null;
                if (finished == null && user.balance < 0) {
                    return json(402, "你的账户已欠费", null);
                }
                user.rideCode = String.format("%08d%06d", user.id, random.nextInt(1000000));
                return ok(map("code", user.rideCode, "geton", user.ride == null ? null : getOn(user.ride),
                        "finish", finished));
            case "api/trip/getOff":
                if (user.ride == null) {
                    return json(404, "没有乘车记录", map("tcode", 206));
                }
                return ok(endRide(user, Double.parseDouble(in.get("stindex"))));
            case "api/trip/cancel":
                if (user.ride == null) {
                    return json(404, "没有乘车记录", null);
                }
                user.ride = null;
                return json(200, "行程已取消", null);
            case "api/billing":
                return ok(map("billingList", page(user.bills, in.get("page"))));
            case "api/coupon":
                return ok(map("couponList", user.coupons));
            case "api/feedback":
                if ("GET".equals(method)) {
                    return ok(map("feedbackList", page(user.feedback, in.get("page"))));
                }
                String message = in.get("message");
                if (message == null || message.trim().isEmpty()) {
                    return json(400, "反馈内容为空", null);
                }
                Feedback feedback = new Feedback();
                feedback.message = message;
                feedback.contact = in.get("contact");
                user.feedback.add(feedback);
                return json(200, "反馈成功", null);
            case "api/gps":
                user.gps = new double[]{Double.parseDouble(in.get("latitude").replace("D", "")),
                        Double.parseDouble(in.get("longitude").replace("D", ""))};
                return ok(null);
            case "api/ad":
                for (Ad ad : seed.ads) {
                    if (!user.clickedAds.contains(ad.adid)) {
                        return ok(map("adid", ad.adid, "imgurl", url(ad.imgurl)));
                    }
                }
                return json(200, "暂无广告", null);
            case "api/ad/click":
                int adid = Integer.parseInt(in.get("adid"));
                for (Ad ad : seed.ads) {
                    if (ad.adid == adid) {
                        user.clickedAds.add(adid);
                        user.promo = ad;
                        return ok(null);
                    }
                }
                return json(404, "广告不存在", null);
            case "api/ad/action":
                if (user.promo == null) {
                    return json(404, "没有活动", null);
                }
                return ok(map("imgurl", url(user.promo.imgurl), "action", user.promo.action));
            case "api/red/qualification":
                return ok(map("stcode", user.redPackets > 0 ? 200 : 201));
            case "api/red":
                if (user.redPackets <= 0) {
                    return json(200, "红包已领完", map("stcode", 201));
                }
                user.redPackets--;
                double amount = round2(1 + random.nextInt(400) / 100.0);
                user.balance = round2(user.balance + amount);
                bill(user, "红包", amount);
                return json(200, "红包已存入余额", map("stcode", 200));
            case "api/push":
                String pushId = in.get("pushId");
                if (pushId == null || pushId.isEmpty()) {
                    return json(400, "推送 id 为空", null);
                }
                user.pushId = pushId;
                return ok(null);
            case "api/station":
                return updateStation(user, Double.parseDouble(in.get("stindex")));
            case "api/recharge": // the older recharge screen: an order is made, nothing is paid
                return createOrder(user, false, Double.parseDouble(in.get("value")));
            case "api/pay/weixin":
            case "api/pay/alipay":
                return createOrder(user, path.endsWith("weixin"), Double.parseDouble(in.get("amount")));
        }
        return json(404, "没有这个接口: " + method + " " + path, null);
    }

    /** api/account: login, code login, user check, password, register, logout, balance, user, modify */
    private Reply account(String method, Map<String, String> query, Map<String, String> in, Account user, String token) {
        String phone = in.get("phone");
        if (query.containsKey("login")) {
            Account a = account(phone);
            if (a == null) {
                return json(404, "该手机号未注册", null);
            }
            if (a.password == null || !a.password.equalsIgnoreCase(in.get("password"))) {
                return json(400, "密码错误", null);
            }
            return json(200, "登录成功", login(a));
        }
        if (query.containsKey("codeLogin")) {
            if (!isPhone(phone)) {
                return json(400, "手机号不正确", null);
            }
            Account a = account(phone);
            return json(200, "登录成功", login(a != null ? a : newAccount(phone, null)));
        }
        if (query.containsKey("checkUser")) {
            return ok(map("result", account(phone) == null ? "0" : "1"));
        }
        if (query.containsKey("resetLoginPassword")) {
            Account a = account(phone);
            if (a == null) {
                return json(404, "该手机号未注册", null);
            }
            if (in.containsKey("verifyCode")) {
                if (!in.get("verifyCode").equals(smsCodes.get(phone))) {
                    return json(400, "验证码错误", null);
                }
                smsCodes.remove(phone);
            } else if (user == null) {
                return unauthorized();
            } else if (user != a) {
                return json(403, "只能修改自己的密码", null);
            }
            if (in.get("password").isEmpty()) {
                return json(400, "密码为空", null);
            }
            a.password = in.get("password");
            return json(200, "密码已修改", null);
        }
        if ("POST".equals(method) && in.containsKey("verifyCode")) { // 注册
            if (!isPhone(phone) || account(phone) != null) {
                return json(400, "手机号不正确或已注册", null);
            }
            if (!in.get("verifyCode").equals(smsCodes.get(phone))) {
                return json(400, "验证码错误", null);
            }
            smsCodes.remove(phone);
            return json(200, "注册成功", userJson(newAccount(phone, in.get("password"))));
        }
        if (user == null) {
            return unauthorized();
        }
        if (query.containsKey("logout")) {
            tokens.remove(token);
            return json(200, "已退出", null);
        }
        if (query.containsKey("account")) {
            return ok(balance(user));
        }
        if (query.containsKey("detail")) {
            return ok(map("account", balance(user), "user", userJson(user)));
        }
        if ("POST".equals(method)) { // 修改个人信息
            if (in.containsKey("name")) {
                if (in.get("name").trim().isEmpty()) {
                    return json(400, "昵称为空", null);
                }
                user.name = in.get("name").trim();
            }
            if (in.containsKey("age")) {
                user.age = Integer.parseInt(in.get("age"));
            }
            if (in.containsKey("gender")) {
                int gender = Integer.parseInt(in.get("gender"));
                if (gender != 1 && gender != 2) {
                    return json(400, "性别不正确", null);
                }
                user.gender = gender;
            }
            if (in.containsKey("avatar")) {
                // the old screen sends Base64.DEFAULT unencoded: '+' arrives as ' '
                user.avatarImage = Base64.getMimeDecoder().decode(in.get("avatar").replace(' ', '+'));
                user.avatarVersion++;
            }
            return json(200, "修改成功", userJson(user));
        }
        return ok(userJson(user));
    }

    private Reply smsCode(String phone, boolean forget) {
        if (!isPhone(phone)) {
            return json(400, "手机号不正确", null);
        }
        if (forget == (account(phone) == null)) {
            return forget ? json(404, "该手机号未注册", null) : json(400, "该手机号已注册", null);
        }
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        System.out.println("[EbusServer] SMS code for " + phone + ": " + code);
        return json(200, "验证码已发送", null);
    }

    private Reply thirdLogin(String kind, String code) {
        if (code == null || code.isEmpty()) {
            return ok(map("tcode", 400));
        }
        String openid = kind + "-" + md5(code).substring(0, 16);
        for (Account a : accounts.values()) {
            if (openid.equals(a.openIds.get(kind))) {
                return ok(map("tcode", 200, "loginResult", login(a)));
            }
        }
        String asstoken = UUID.randomUUID().toString();
        pendingBinds.put(asstoken, openid);
        return ok(map("tcode", 202, "openid", openid, "asstoken", asstoken));
    }

    private Reply bind(String kind, Map<String, String> in) {
        String openid = pendingBinds.get(in.get("token"));
        String phone = in.get("phone");
        if (openid == null || !openid.startsWith(kind) || !openid.equals(in.get("openId")) || !isPhone(phone)) {
            return ok(map("tcode", 400));
        }
        pendingBinds.remove(in.get("token"));
        Account a = account(phone);
        if (a == null) {
            a = newAccount(phone, null);
        }
        a.openIds.put(kind, openid);
        return ok(map("tcode", 200, "loginResult", login(a)));
    }

    /** all lines (no id), or the stops of line id in direction dir (1 = reverse) */
    private Reply busLine(Map<String, String> in) {
        if (!in.containsKey("id")) {
            List<Object> lins = new ArrayList<>();
            for (Line l : seed.lines) {
                lins.add(map("id", l.id, "lineNo", l.lineNo, "startingStop", l.startingStop, "finalStop", l.finalStop,
                        "firstDepartureTime", l.firstDepartureTime, "lastDepartureTime", l.lastDepartureTime,
                        "startprice", l.startprice, "endprice", l.endprice));
            }
            return ok(map("lins", lins));
        }
        Line line = line(Integer.parseInt(in.get("id")));
        if (line == null) {
            return json(404, "线路不存在", null);
        }
        return ok(map("list", stops(line, Integer.parseInt(in.get("dir")))));
    }

    private Reply busPositions(Map<String, String> in) {
        Line line = line(Integer.parseInt(in.get("id")));
        if (line == null) {
            return json(404, "线路不存在", null);
        }
        int dir = Integer.parseInt(in.get("dir"));
        List<Object> gps = new ArrayList<>();
        for (int i = 0; i < line.buses.size(); i++) {
            Bus bus = line.buses.get(i);
            if (bus.dir == dir) {
                gps.add(map("id", line.id * 100 + i, "createTime", now(), "latitude", bus.lat, "longitude", bus.lng,
                        "divicecode", bus.divicecode, "direction", dir == 1));
            }
        }
        return ok(map("tcode", 200, "gps", gps));
    }

    /** stops numbered 1.. in riding order; a track point (identify 4) takes the number of the stop before it */
    private List<Map<String, Object>> stops(Line line, int dir) {
        List<Stop> ordered = new ArrayList<>(line.stops);
        if (dir == 1) {
            Collections.reverse(ordered);
        }
        List<Map<String, Object>> list = new ArrayList<>();
        int index = 0;
        for (Stop s : ordered) {
            boolean track = s.identify == 4;
            if (!track) {
                index++;
            }
            list.add(map("name", s.name, "lat", s.lat, "lng", s.lng, "stindex", Math.max(index, 1),
                    "identify", track ? 4 : 1));
        }
        return list;
    }

    private Reply updateStation(Account user, double stindex) {
        Ride ride = user.ride;
        if (ride == null) {
            return json(200, "没有行程", map("tcode", 220));
        }
        List<Map<String, Object>> stops = stops(ride.line, ride.dir);
        int last = (Integer) stops.get(stops.size() - 1).get("stindex");
        if (stindex < last) {
            return ok(map("tcode", 200));
        }
        user.finished = endRide(user, last);
        return json(200, "行程结束", map("tcode", 220));
    }

    /** the ride's boarding, in GetOnEvent's names (fee scale 2, by distance, where the line's prices differ; 1, flat) */
    private Map<String, Object> getOn(Ride ride) {
        List<Map<String, Object>> stops = stops(ride.line, ride.dir);
        Map<String, Object> last = stops.get(stops.size() - 1);
        return map("busLine", ride.line.lineNo, "lineId", ride.line.id, "dir", ride.dir, "reid", ride.reid,
                "timestamp", ride.time, "feeScale", ride.line.startprice != ride.line.endprice ? 2 : 1,
                "stIndex", (int) ride.start, "startPoint", ride.start,
                "startStation", stopName(stops, ride.start), "endPoint", last.get("stindex"), "endStation", last.get("name"));
    }

    /** ends the ride at stop stindex: the fare less the first coupon, a bill; the trip in FinishTrip's names */
    private Map<String, Object> endRide(Account user, double stindex) {
        Ride ride = user.ride;
        List<Map<String, Object>> stops = stops(ride.line, ride.dir);
        int last = (Integer) stops.get(stops.size() - 1).get("stindex");
        Line l = ride.line;
        double fare = round2(l.startprice + (l.endprice - l.startprice) * (stindex - ride.start) / Math.max(1, last - 1));
        List<Coupon> used = new ArrayList<>();
        if (!user.coupons.isEmpty()) {
            used.add(user.coupons.remove(0));
            fare = round2(Math.max(0, fare - used.get(0).cost));
        }
        user.balance = round2(user.balance - fare);
        Bill bill = bill(user, l.lineNo + " 乘车", -fare);
        user.ride = null;
        return map("tcode", 300, "event", "getOff", "timestamp", System.currentTimeMillis(), "reid", ride.reid,
                "cost", fare, "getontime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ride.time)),
                "stop", stopName(stops, stindex), "remark", bill.remark, "bid", used.isEmpty() ? 0 : used.get(0).id,
                "couponList", used, "billinglist", Collections.singletonList(bill));
    }

    private static String stopName(List<Map<String, Object>> stops, double stindex) {
        for (Map<String, Object> stop : stops) {
            if ((Integer) stop.get("stindex") == stindex && (Integer) stop.get("identify") != 4) {
                return (String) stop.get("name");
            }
        }
        return null;
    }

    private Bill bill(Account user, String remark, double cost) {
        Bill bill = new Bill();
        bill.id = user.bills.size() + 1;
        bill.remark = remark;
        bill.cost = cost;
        bill.createTime = now();
        user.bills.add(bill);
        return bill;
    }

    private Reply createOrder(Account user, boolean weixin, double amount) {
        if (amount <= 0) {
            return json(400, "金额不正确", null);
        }
        String orderId = System.currentTimeMillis() + "" + user.id;
        user.orders.put(orderId, amount);
        String sign = md5(orderId + "&" + amount);
        if (weixin) {
            return ok(map("weixinPayDetail", map("partnerid", "1900000109", "prepayid", "wx" + orderId,
                    "package", "Sign=WXPay", "noncestr", UUID.randomUUID().toString().substring(0, 8),
                    "timestamp", String.valueOf(System.currentTimeMillis() / 1000), "sign", sign)));
        }
        return ok(map("aliPayDetail", "out_trade_no=" + orderId + "&total_amount=" + amount + "&subject=充值&sign=" + sign));
    }

    /** a plain picture for the ads' image paths */
    private Reply image(String path) throws IOException {
        BufferedImage img = new BufferedImage(240, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(path.hashCode() & 0xffffff));
        g.fillRect(0, 0, 240, 120);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new Reply(200, "image/png", out.toByteArray());
    }

    private Map<String, Object> login(Account a) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, a.id);
        return map("authorizationId", token, "user", userJson(a));
    }

    private Account newAccount(String phone, String password) {
        Account a = new Account();
        a.id = ++nextId;
        a.phone = phone;
        a.password = password;
        a.name = "用户" + phone.substring(phone.length() - 4);
        a.createTime = now();
        accounts.put(a.id, a);
        return a;
    }

    private Map<String, Object> userJson(Account a) {
        return map("id", a.id, "phone", a.phone, "name", a.name, "age", a.age, "gender", a.gender,
                "createTime", a.createTime, "balance", a.balance,
                "avatar", a.avatarImage == null ? null : url("avatar/" + a.id + "?v=" + a.avatarVersion));
    }

    private Map<String, Object> balance(Account a) {
        return map("id", a.id, "balance", a.balance, "freezeBalance", a.freezeBalance);
    }

    private Line line(int id) {
        for (Line l : seed.lines) {
            if (l.id == id) {
                return l;
            }
        }
        return null;
    }

    /** newest first, PAGE_SIZE a page, pages from 0 */
    private static List<Object> page(List<?> all, String page) {
        List<Object> list = new ArrayList<>(all);
        Collections.reverse(list);
        int from = Math.min(list.size(), (page == null || page.isEmpty() ? 0 : Integer.parseInt(page)) * PAGE_SIZE);
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + PAGE_SIZE)));
    }

    private String url(String relative) {
        return "https://" + host + ROOT + relative;
    }

    private Reply ok(Object data) {
        return json(200, "ok", data);
    }

    private Reply unauthorized() {
        return json(401, "没有登录,或登录已超时", null);
    }

    private Reply json(int code, String message, Object data) {
        Map<String, Object> reply = map("code", code, "success", code == 200, "message", message,
                "timestamp", System.currentTimeMillis(), "data", data);
        return new Reply(code, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** form or query string */
    private static Map<String, String> params(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                map.put(URLDecoder.decode(key, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static boolean isPhone(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static double round2(double value) {
        return Math.round(value * 100) / 100.0;
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    // ---- state: the seed file's shape, then what calls add ----

    static final class Seed {
        List<Map<String, Object>> cities;
        List<Line> lines;
        List<Ad> ads;
        Ad jumpAd;
        List<Account> accounts;
    }

    static final class Line {
        int id;
        String lineNo, citycode, startingStop, finalStop, firstDepartureTime, lastDepartureTime;
        double startprice, endprice;
        List<Stop> stops;
        List<Bus> buses = new ArrayList<>();
    }

    static final class Stop {
        String name;
        double lat, lng;
        int identify;
    }

    static final class Bus {
        String divicecode;
        double lat, lng;
        int dir;
    }

    static final class Ad {
        int adid;
        String imgurl, action;
    }

    static final class Bill {
        int id;
        String remark;
        double cost;
        String createTime;
    }

    static final class Coupon {
        int id;
        double cost;
        String createtime;
    }

    static final class Feedback {
        int type; // 0 the user's, 1 the service's reply
        String message, contact; // contact: the older screen's phone, when given
    }

    static final class Ride {
        Line line;
        int dir;
        double start;
        String reid;
        long time;
    }

    public static final class Account {
        public int id;
        public String phone, password, name, createTime;
        public int age, gender, redPackets;
        public double balance, freezeBalance;
        List<Bill> bills = new ArrayList<>();
        List<Coupon> coupons = new ArrayList<>();
        List<Feedback> feedback = new ArrayList<>();
        // not in the seed
        public String pushId, rideCode;
        double[] gps;
        byte[] avatarImage;
        int avatarVersion;
        final Set<Integer> clickedAds = new HashSet<>();
        Ad promo;
        final Map<String, String> openIds = new HashMap<>();
        final Map<String, Double> orders = new HashMap<>();
        Ride ride;
        Map<String, Object> finished; // the trip ended at the last stop, until the ride code's reply tells it
    }
}
