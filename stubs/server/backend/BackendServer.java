// Stands in for the app's backend at http://main-test.example/ and its ad-config host http://stats-test.example/ (not reachable here): an in-memory HTTP server on 127.0.0.1:80.
package backend;

import app.util.AppConfig;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class BackendServer {

    /**
     * Everything the backend hands out or rules by: "app" is config/comprehensive (level_coin sorted by level),
     * then the sign-in rewards of days 1-7 (yuan), the piggy-bank fill-up limit, the lottery's daily prize pool
     * (coins, shared by tickets), token life, the latest version, the tasks (type 1 missions and 3 bubbles pay
     * coins, type 2 arena tasks pay yuan; "progress" says what completes them) and the ad-platform config.
     */
    static final JsonObject CONFIG = new JsonParser().parse("""
            {"app": {"exchange_rate": 10000,
              "exchange_desc": "10000金币=1元，兑换后的余额可直接提现到微信",
              "withdraw_desc": "提现将在1-3个工作日内到账微信零钱；新人专享档位每人限一次",
              "level_coin": [{"level": 1, "coin": 30, "need_coin": 0}, {"level": 2, "coin": 40, "need_coin": 100},
                {"level": 3, "coin": 50, "need_coin": 300}, {"level": 4, "coin": 60, "need_coin": 600},
                {"level": 5, "coin": 80, "need_coin": 1000}, {"level": 6, "coin": 100, "need_coin": 1600},
                {"level": 7, "coin": 120, "need_coin": 2500}, {"level": 8, "coin": 140, "need_coin": 4000},
                {"level": 9, "coin": 170, "need_coin": 6100}, {"level": 10, "coin": 200, "need_coin": 9100},
                {"level": 11, "coin": 230, "need_coin": 13300}, {"level": 12, "coin": 260, "need_coin": 19000},
                {"level": 13, "coin": 300, "need_coin": 26500}, {"level": 14, "coin": 340, "need_coin": 36100},
                {"level": 15, "coin": 400, "need_coin": 48100}, {"level": 16, "coin": 460, "need_coin": 62800},
                {"level": 17, "coin": 540, "need_coin": 80500}, {"level": 18, "coin": 620, "need_coin": 101500},
                {"level": 19, "coin": 700, "need_coin": 126100}, {"level": 20, "coin": 800, "need_coin": 154900}],
              "balance_list": [{"balance": 0.3, "corner_marker": "新人专享"}, {"balance": 1, "corner_marker": ""},
                {"balance": 2, "corner_marker": ""}, {"balance": 5, "corner_marker": "热门"},
                {"balance": 10, "corner_marker": ""}, {"balance": 20, "corner_marker": ""}],
              "withdraw_list": [{"balance": 1, "corner_marker": "新人专享"}, {"balance": 5, "corner_marker": ""},
                {"balance": 10, "corner_marker": ""}, {"balance": 20, "corner_marker": "热门"},
                {"balance": 50, "corner_marker": ""}, {"balance": 100, "corner_marker": ""}],
              "active": [{"types": "mypage_banner", "image_url": "http://main-test.example/static/banner_lottery.png", "page": "com.eltenex.bubbleforfun.Lottery.LotteryActivity", "url": "https://cdn.bubble-game.example/test/ttl/index.html"},
                {"types": "mypage_banner", "image_url": "http://main-test.example/static/banner_invite.png", "page": "com.eltenex.bubbleforfun.InviteFriend.InvitePageActivity", "url": ""},
                {"types": "splash_banner", "image_url": "http://main-test.example/static/splash.png", "page": "", "url": ""}]},
             "sign_rewards": [0.1, 0.2, 0.3, 0.5, 0.6, 0.8, 1.0],
             "top_up_limit": 5,
             "lottery_pool": 88888,
             "token_seconds": 604800,
             "version": {"version_code": 1, "version_name": "1.0", "content": "修复已知问题",
              "download_url": "http://main-test.example/download/bubbleforfun.apk"},
             "tasks": [
              {"id": 32, "type": 1, "name": "完成当天签到任务", "desc": "每天签到可获现金", "currency_number": 288, "number_count": 1, "cooling_time": 0, "progress": "sign"},
              {"id": 29, "type": 1, "name": "获得2张天天乐奖券", "desc": "免费获券领88888", "currency_number": 188, "number_count": 2, "cooling_time": 0, "progress": "lottery"},
              {"id": 60, "type": 1, "name": "完成2场金币赛", "desc": "金币达标 瓜分高额奖池", "currency_number": 168, "number_count": 2, "cooling_time": 0, "progress": "done"},
              {"id": 34, "type": 1, "name": "免费领金币", "desc": "每30分钟可领取一次", "currency_number": 30, "number_count": 1, "cooling_time": 1800, "progress": "free"},
              {"id": 101, "type": 3, "name": "参与天天乐", "desc": "参与一次天天乐", "currency_number": 60, "number_count": 1, "cooling_time": 0, "bubble_type": 6, "progress": "done"},
              {"id": 102, "type": 3, "name": "免费金币", "desc": "倒计时结束可领取", "currency_number": 20, "number_count": 1, "cooling_time": 300, "bubble_type": 1, "progress": "free"},
              {"id": 103, "type": 3, "name": "免费金币", "desc": "倒计时结束可领取", "currency_number": 30, "number_count": 1, "cooling_time": 600, "bubble_type": 1, "progress": "free"},
              {"id": 201, "type": 2, "name": "累计签到3天", "currency_number": 0.5, "number_count": 3, "balance_type": 1, "progress": "sign_total"},
              {"id": 202, "type": 2, "name": "邀请1位好友", "currency_number": 1, "number_count": 1, "balance_type": 2, "progress": "invites"},
              {"id": 203, "type": 2, "name": "累计提现1元", "currency_number": 0.3, "number_count": 1, "balance_type": 3, "progress": "withdrawn"}],
             "ad": {"platforms": [{"platform_name": "csj", "platform_id": 1, "app_key": "5000001", "app_secret": "stand-in-secret",
               "params": {"splash_id": "887000001"}}], "ad_list": {"splash": [{"platform_id": 1, "position_id": "887000001"}]}}}
            """).getAsJsonObject();
    static final JsonObject APP = CONFIG.getAsJsonObject("app");
    static final int RATE = APP.get("exchange_rate").getAsInt();

    /** The latest version that version/update answers; reset() restores it from CONFIG, tests may change it. */
    public static JsonObject version;

    record Token(User user, long exp) {
    }

    static List<User> users;
    static Map<String, Token> tokens;
    static Map<String, User> devices; // device (from the dinfo header) -> user who logged in there last
    static Map<String, Integer> deviceStatus; // device -> 1 once a change-device application was uploaded from it
    /** Lottery entries: phase (yyyyMMdd, today's is open, earlier ones are drawn) -> user -> tickets (2 once doubled); tests may add past phases. */
    public static Map<Integer, Map<User, Integer>> lottery;
    static Map<String, byte[]> uploads;
    static Map<String, String> uploadFields; // upload name -> the fields sent with it (its query string)
    static int serial;
    static String issued; // token to send in the authorization header of the current answer

    static {
        clear();
    }

    // ---- test-facing API ----

    /** Starts the server once for the whole run; later calls (also from other Robolectric class loaders) point it at this class's state. */
    public static synchronized void start() {
        try {
            String key = BackendServer.class.getName();
            HttpServer server = (HttpServer) System.getProperties().get(key);
            if (server == null) {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
                server.start();
                System.getProperties().put(key, server);
            } else {
                server.removeContext("/");
            }
            server.createContext("/", BackendServer::handle);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Gives the next test a fresh state: no users, tokens, lottery entries or uploads (starts the server if needed). */
    public static synchronized void reset() {
        clear();
        start();
    }

    /** The user with this phone number, or null. */
    public static synchronized User user(String phone) {
        return users.stream().filter(u -> u.phone.equals(phone)).findFirst().orElse(null);
    }

    /** Finds or makes the user with this phone number, as login/sms does, and returns a token valid for that long. */
    public static synchronized String login(String phone, long validSeconds) {
        String token = issue(phoneUser(phone), validSeconds);
        issued = null;
        return token;
    }

    /** The bytes uploaded by PUT upload/name, or null. */
    public static synchronized byte[] upload(String name) {
        return uploads.get(name);
    }

    /** The fields sent with PUT upload/name (its decoded query string), or null. */
    public static synchronized String uploadFields(String name) {
        return uploadFields.get(name);
    }

    static void clear() {
        users = new ArrayList<>();
        tokens = new HashMap<>();
        devices = new HashMap<>();
        deviceStatus = new HashMap<>();
        lottery = new HashMap<>();
        uploads = new HashMap<>();
        uploadFields = new HashMap<>();
        version = CONFIG.getAsJsonObject("version").deepCopy();
        serial = 0;
    }

    // ---- HTTP ----

    static synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            byte[] in = ex.getRequestBody().readAllBytes();
            Headers h = ex.getRequestHeaders();
            if (path.equals("ad/list")) {
                send(ex, 200, encrypt(obj("status", 0, "data", CONFIG.get("ad")).toString()));
                return;
            }
            if (ex.getRequestMethod().equals("PUT") && path.startsWith("upload/")) {
                uploads.put(path.substring(7), in);
                uploadFields.put(path.substring(7), ex.getRequestURI().getQuery());
                if (h.containsKey("dinfo")) deviceStatus.put(device(h), 1);
                send(ex, 200, ok(obj("url", "http://main-test.example/" + path)).toString());
                return;
            }
            JsonObject body = new JsonObject();
            try {
                body = new JsonParser().parse(new String(in, StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (RuntimeException e) {
                // empty or form body: the endpoint reads no fields
            }
            JsonObject reply = open(path, body, h);
            if (reply == null) {
                Token token = tokens.get(bearer(h));
                if (token == null || token.exp() <= now() / 1000) {
                    send(ex, 401, fail("请先登录").toString());
                    return;
                }
                reply = answer(token.user(), path, body);
            }
            if (reply == null) {
                send(ex, 404, fail("接口不存在").toString());
                return;
            }
            send(ex, 200, reply.toString());
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, fail(String.valueOf(e)).toString());
        }
    }

    static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", body.startsWith("{") ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
        if (issued != null) ex.getResponseHeaders().set("Authorization", "Bearer " + issued);
        issued = null;
        ex.sendResponseHeaders(status, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    // ---- endpoints that need no user ----

    static JsonObject open(String path, JsonObject b, Headers h) {
        String code = str(b, "code");
        switch (path) {
            case "config/comprehensive":
                return ok(APP);
            case "version/update":
                return ok(version);
            case "task/list": // 收金币 is used logged out too: without a known token, the tasks at their start state
                return tokens.containsKey(bearer(h)) ? null : answer(new User(0, now()), path, b);
            case "login/device": {
                User u = devices.get(device(h));
                return ok(obj("is_new_device", u == null ? 1 : 0, "head_image", u == null ? "" : u.headImage,
                        "device_status", deviceStatus.getOrDefault(device(h), 0), "nick_name", u == null ? "" : u.nickname,
                        "phone", u == null ? "" : u.phone, "refuse_content", ""));
            }
            case "login/sms": {
                String phone = str(b, "phone_number");
                if (phone.isEmpty()) return fail("请输入手机号码");
                if (str(b, "sms_code").isEmpty()) return fail("请输入手机验证码");
                return loggedIn(phoneUser(phone), h);
            }
            case "login/wechat": {
                if (code.isEmpty()) return fail("微信授权失败");
                User u = users.stream().filter(o -> o.unionid.equals(unionid(code))).findFirst().orElse(null);
                if (u == null) wechat(u = create(), code);
                return loggedIn(u, h);
            }
            case "login/wechat/info":
                if (code.isEmpty()) return fail("微信授权失败");
                return ok(obj("union_id", unionid(code), "nick_name", "微信用户" + code));
            default:
                return null;
        }
    }

    // ---- endpoints of a logged-in user ----

    static JsonObject answer(User u, String path, JsonObject b) {
        String code = str(b, "code"), phone = str(b, "phone_number");
        int phase = phase(today());
        switch (path) {
            case "users/token/fresh":
                issue(u, CONFIG.get("token_seconds").getAsLong());
                return ok(null);
            case "account/home":
                return ok(u.balance);
            case "piggy_bank/number":
                return ok(obj("limit_count", CONFIG.get("top_up_limit"), "top_up_count", u.topUps));
            case "piggy_bank/level":
                return ok(obj("coin_history_all", u.coinHistory, "level", level(u)));
            case "account/collect/coin": {
                long coin = (long) num(b, "coin");
                if (coin <= 0 || coin > capacity(u)) return fail("超出存钱罐容量");
                if ((now() - u.lastCollect) / 2000 < coin * 10) return fail("金币还未加满，请耐心等待！");
                u.lastCollect = now();
                addCoins(u, coin, "收取金币");
                return ok(obj("coin", u.coins));
            }
            case "account/exchange/balance": {
                long coin = (long) num(b, "coin");
                boolean first = coin == Math.round(item("balance_list") * RATE);
                if (coin <= 0 || coin > u.coins) return fail("金币不足");
                if (first && !u.newExchange) return fail("新人专享仅可兑换一次");
                double yuan = round2((double) coin / RATE);
                u.newExchange &= !first;
                u.coins -= coin;
                entry(u, 1, 1, "兑换余额", coin);
                addCash(u, yuan, "金币兑换");
                u.exchanges.add(obj("id", u.exchanges.size() + 1, "coin", coin, "created_at", now() / 1000, "updated_at", now() / 1000, "status", 0));
                return ok(obj("coin", u.coins, "balance", u.balance));
            }
            case "account/wechat/withdrawal": {
                double yuan = round2(num(b, "balance"));
                boolean first = yuan == item("withdraw_list");
                if (yuan <= 0 || yuan > u.balance) return fail("余额不足");
                if (first && !u.newWithdraw) return fail("新人专享仅可提现一次");
                u.newWithdraw &= !first;
                u.balance = round2(u.balance - yuan);
                u.withdrawn = round2(u.withdrawn + yuan);
                entry(u, 0, 1, "微信提现", yuan);
                u.withdrawals.add(obj("id", u.withdrawals.size() + 1, "balance", yuan, "created_at", now() / 1000, "status", 0));
                return ok(obj("balance", u.balance));
            }
            case "account/list": {
                int currency = (int) num(b, "currency_type");
                List<JsonObject> in = u.entries(currency, 0), out = u.entries(currency, 1);
                return ok(obj("currency_count", currency == 0 ? (Object) u.balance : u.coins, "currency_history_add_count", sum(in),
                        "currency_history_reduce_count", sum(out), "list", page(num(b, "operation_type") == 0 ? in : out, b)));
            }
            case "account/withdrawal/list":
                return ok(page(u.withdrawals, b));
            case "account/exchange/balance/list":
                return ok(page(u.exchanges, b));
            case "sign/data": {
                JsonArray days = new JsonArray();
                JsonArray rewards = CONFIG.getAsJsonArray("sign_rewards");
                for (int i = 0; i < rewards.size(); i++) days.add(obj("balance_id", i + 1, "day", i + 1, "balance", rewards.get(i)));
                return ok(obj("balance_list", days, "continuity_day", continuity(u), "is_today_sign", u.signDays.contains(today()) ? 1 : 0));
            }
            case "sign": {
                if (u.signDays.contains(today())) return fail("今日已签到");
                int day = continuity(u) + 1;
                double reward = CONFIG.getAsJsonArray("sign_rewards").get(day - 1).getAsDouble();
                u.signDays.add(today());
                addCash(u, reward, "签到奖励");
                return ok(obj("day", day, "balance", reward));
            }
            case "task/list": {
                JsonArray list = new JsonArray();
                for (JsonElement t : CONFIG.getAsJsonArray("tasks")) {
                    if (t.getAsJsonObject().get("type").getAsInt() == (int) num(b, "type")) list.add(task(u, t.getAsJsonObject()));
                }
                return ok(list);
            }
            case "task/done": {
                JsonObject t = taskById((int) num(b, "task_id"));
                if (t == null) return fail("任务不存在");
                u.done.merge(t.get("id").getAsInt() + "@" + today(), 1, Integer::sum);
                return ok(task(u, t));
            }
            case "task/receive": {
                JsonObject t = taskById((int) num(b, "task_id"));
                if (t == null) return fail("任务不存在");
                if (claimed(u, t)) return fail("奖励已领取");
                if (progress(u, t).doubleValue() < t.get("number_count").getAsInt()) return fail("任务未完成");
                u.claimed.put(t.get("id").getAsInt(), now());
                if (t.get("type").getAsInt() == 2) {
                    addCash(u, t.get("currency_number").getAsDouble(), t.get("name").getAsString());
                } else {
                    addCoins(u, t.get("currency_number").getAsLong(), t.get("name").getAsString());
                }
                return ok(obj("task_id", t.get("id"), "currency_number", t.get("currency_number"), "token", String.valueOf(++serial)));
            }
            case "user/update/info":
                u.sex = (int) num(b, "sex");
                u.birthday = (long) num(b, "birthday");
                return ok(obj("sex", u.sex, "birthday", u.birthday));
            case "user/mobile/bind":
            case "user/switch/sms": {
                if (phone.isEmpty()) return fail("请输入手机号码");
                if (code.isEmpty()) return fail("请输入手机验证码");
                if (path.equals("user/switch/sms") && phone.equals(u.phone)) return fail("请填写新的手机号");
                User owner = user(phone);
                if (owner != null && owner != u) return fail("该手机号已绑定其他账号");
                u.phone = phone;
                return ok(obj("phone_number", phone));
            }
            case "user/wechat/bind":
            case "user/switch/wechat": {
                if (code.isEmpty()) return fail("微信授权失败");
                if (path.equals("user/wechat/bind") && !u.unionid.isEmpty()) return fail("已绑定微信");
                if (users.stream().anyMatch(o -> o != u && o.unionid.equals(unionid(code)))) return fail("该微信已绑定其他账号");
                wechat(u, code);
                return ok(obj("weixin_user", obj("unionid", u.unionid, "headimgurl", u.headImage, "nickname", u.nickname, "sex", u.wxSex, "openid", u.openid)));
            }
            case "invite/code/fill": {
                if (code.isEmpty()) return fail("请输入邀请码");
                if (!u.inviter.isEmpty()) return fail("已填写过邀请码");
                if (code.equals(u.inviteCode)) return fail("不能填写自己的邀请码");
                if (users.stream().noneMatch(o -> o.inviteCode.equals(code))) return fail("邀请码不存在");
                u.inviter = code;
                return ok(obj("inviter", code));
            }
            case "lottery/list": {
                JsonArray list = new JsonArray();
                TreeSet<Integer> phases = new TreeSet<>(lottery.keySet());
                phases.add(phase);
                for (int p : phases.descendingSet()) list.add(lotteryPhase(u, p));
                return ok(list);
            }
            case "lottery/detail":
                return ok(lotteryPhase(u, phase));
            case "lottery/join":
            case "lottery/join/double": {
                Map<User, Integer> joins = lottery.computeIfAbsent(phase, k -> new LinkedHashMap<>());
                int tickets = joins.getOrDefault(u, 0);
                if (path.equals("lottery/join") && tickets > 0) return fail("今日已报名");
                if (path.equals("lottery/join/double") && tickets == 0) return fail("请先报名");
                if (tickets > 1) return fail("今日已翻倍");
                joins.put(u, tickets + 1);
                return ok(lotteryPhase(u, phase));
            }
            case "lottery/result":
            case "lottery/result/list": {
                JsonArray list = new JsonArray();
                for (int p : new TreeSet<>(lottery.keySet()).descendingSet()) {
                    if (p < phase && lottery.get(p).containsKey(u)) list.add(lotteryPhase(u, p));
                }
                if (path.equals("lottery/result/list")) return ok(list);
                return list.size() == 0 ? fail("暂无开奖结果") : ok(list.get(0));
            }
            case "lottery/phase/result":
            case "lottery/receive/blessing/bag": {
                int p = (int) num(b, "phase");
                Map<User, Integer> joins = lottery.getOrDefault(p, Map.of());
                if (p >= phase || joins.isEmpty()) return fail("本期未开奖");
                if (path.equals("lottery/phase/result")) {
                    List<JsonObject> winners = new ArrayList<>();
                    for (User o : joins.keySet()) winners.add(0, obj("user_id", o.id, "name", o.displayName(), "tickets", joins.get(o), "coin", share(o, p)));
                    return ok(page(winners, b));
                }
                if (!joins.containsKey(u)) return fail("未参与本期");
                if (!u.bags.add(p)) return fail("福袋已领取");
                addCoins(u, share(u, p), "天天乐福袋");
                return ok(lotteryPhase(u, p));
            }
            default:
                return null;
        }
    }

    // ---- rules computed from the state ----

    static JsonObject loggedIn(User u, Headers h) {
        devices.put(device(h), u);
        issue(u, CONFIG.get("token_seconds").getAsLong());
        JsonObject passports = new JsonObject();
        if (!u.phone.isEmpty()) passports.add("phone", obj("phone_number", u.phone));
        if (!u.unionid.isEmpty()) {
            passports.add("wechat", obj("unionid", u.unionid, "openid", u.openid, "nickname", u.nickname, "sex", u.wxSex, "province", u.province));
        }
        JsonObject user = obj("name", u.name, "invitation_code", u.inviteCode, "head_image_url", u.headImage, "sex", u.sex,
                "birthday", u.birthday, "invitees", u.inviter, "id", u.id, "is_new_people", day(u.created) == today() ? 1 : 0);
        return ok(obj("user_info", obj("exclusive_new_people_status", u.newExchange ? 1 : 0,
                        "balance_exclusive_new_people_status", u.newWithdraw ? 1 : 0, "user", user, "passports", passports),
                "account_info", obj("balance", u.balance, "coin", u.coins, "assets", round2(u.balance + (double) u.coins / RATE),
                        "coin_history_all", u.coinHistory, "balance_history_all", u.balanceHistory, "grade", level(u))));
    }

    static String issue(User u, long seconds) {
        long exp = now() / 1000 + seconds;
        issued = b64("{\"alg\":\"none\"}") + "." + b64("{\"uid\":" + u.id + ",\"exp\":" + exp + "}") + "." + (++serial);
        tokens.put(issued, new Token(u, exp));
        return issued;
    }

    static User create() {
        User u = new User(1001 + users.size(), now());
        users.add(u);
        return u;
    }

    static User phoneUser(String phone) {
        User u = user(phone);
        if (u == null) (u = create()).phone = phone;
        return u;
    }

    /** The WeChat identity that an authorisation code stands for. */
    static void wechat(User u, String code) {
        u.unionid = unionid(code);
        u.openid = "openid_" + code;
        u.nickname = "微信用户" + code;
        u.wxSex = String.valueOf(1 + Math.abs(code.hashCode() % 2));
        u.province = "广东";
    }

    static String unionid(String code) {
        return "unionid_" + code;
    }

    static int level(User u) {
        JsonArray levels = APP.getAsJsonArray("level_coin");
        int i = 0;
        while (i + 1 < levels.size() && levels.get(i + 1).getAsJsonObject().get("need_coin").getAsLong() <= u.coinHistory) i++;
        return i + 1;
    }

    static int capacity(User u) {
        return APP.getAsJsonArray("level_coin").get(level(u) - 1).getAsJsonObject().get("coin").getAsInt();
    }

    /** The 新人专享 (first) amount of balance_list or withdraw_list. */
    static double item(String list) {
        return APP.getAsJsonArray(list).get(0).getAsJsonObject().get("balance").getAsDouble();
    }

    static void addCoins(User u, long coin, String desc) {
        u.coins += coin;
        u.coinHistory += coin;
        entry(u, 1, 0, desc, coin);
    }

    static void addCash(User u, double yuan, String desc) {
        u.balance = round2(u.balance + yuan);
        u.balanceHistory = round2(u.balanceHistory + yuan);
        entry(u, 0, 0, desc, yuan);
    }

    static void entry(User u, int currency, int direction, String desc, Number amount) {
        u.entries(currency, direction).add(obj("desc", desc, "datetime", now() / 1000, "currency_number", amount));
    }

    /** Days signed in a row up to today (or yesterday, when today is not signed yet), in rounds of 7. */
    static int continuity(User u) {
        boolean signed = u.signDays.contains(today());
        long last = signed ? today() : today() - 1;
        int n = 0;
        while (u.signDays.contains(last - n)) n++;
        return signed ? (n - 1) % 7 + 1 : n % 7;
    }

    static JsonObject taskById(int id) {
        for (JsonElement t : CONFIG.getAsJsonArray("tasks")) {
            if (t.getAsJsonObject().get("id").getAsInt() == id) return t.getAsJsonObject();
        }
        return null;
    }

    static JsonObject task(User u, JsonObject t) {
        JsonObject o = t.deepCopy();
        o.remove("progress");
        o.addProperty("complete_number", progress(u, t));
        o.addProperty("receive_type", claimed(u, t) ? 1 : 0);
        return o;
    }

    static Number progress(User u, JsonObject t) {
        switch (t.get("progress").getAsString()) {
            case "sign":
                return u.signDays.contains(today()) ? 1 : 0;
            case "lottery":
                return lottery.getOrDefault(phase(today()), Map.of()).getOrDefault(u, 0);
            case "done":
                return u.done.getOrDefault(t.get("id").getAsInt() + "@" + today(), 0);
            case "sign_total":
                return u.signDays.size();
            case "invites":
                return users.stream().filter(o -> o.inviter.equals(u.inviteCode)).count();
            case "withdrawn":
                return u.withdrawn;
            default: // "free": always done
                return 1;
        }
    }

    /** Claimed: arena tasks once for good, tasks with a cooling time until it has passed, the others until the day ends. */
    static boolean claimed(User u, JsonObject t) {
        Long at = u.claimed.get(t.get("id").getAsInt());
        if (at == null) return false;
        if (t.get("type").getAsInt() == 2) return true;
        int cooling = t.get("cooling_time").getAsInt();
        return cooling > 0 ? now() < at + cooling * 1000L : day(at) == today();
    }

    /** A lottery phase as the user sees it; a phase is drawn once its day is over and its pool is shared by tickets. */
    static JsonObject lotteryPhase(User u, int p) {
        Map<User, Integer> joins = lottery.getOrDefault(p, Map.of());
        int tickets = joins.getOrDefault(u, 0);
        boolean drawn = p < phase(today());
        return obj("phase", p, "prize", CONFIG.get("lottery_pool"), "join_count", joins.size(), "tickets", tickets,
                "is_join", tickets > 0 ? 1 : 0, "is_double", tickets > 1 ? 1 : 0, "status", drawn ? 1 : 0,
                "coin", drawn ? share(u, p) : 0, "is_receive", u.bags.contains(p) ? 1 : 0);
    }

    static long share(User u, int p) {
        Map<User, Integer> joins = lottery.getOrDefault(p, Map.of());
        int all = joins.values().stream().mapToInt(Integer::intValue).sum();
        return all == 0 ? 0 : CONFIG.get("lottery_pool").getAsLong() * joins.getOrDefault(u, 0) / all;
    }

    // ---- helpers ----

    static long now() {
        return System.currentTimeMillis();
    }

    static long day(long ms) {
        return Instant.ofEpochMilli(ms).atZone(ZoneId.systemDefault()).toLocalDate().toEpochDay();
    }

    static long today() {
        return day(now());
    }

    static int phase(long epochDay) {
        LocalDate d = LocalDate.ofEpochDay(epochDay);
        return d.getYear() * 10000 + d.getMonthValue() * 100 + d.getDayOfMonth();
    }

    /** The device a request comes from: the imei list and OAID of its dinfo header. */
    static String device(Headers h) {
        try {
            String dinfo = new String(Base64.getDecoder().decode(h.getFirst("dinfo")), StandardCharsets.UTF_8);
            JsonObject d = new JsonParser().parse(dinfo).getAsJsonObject();
            return d.get("imei") + "/" + d.get("OAID");
        } catch (RuntimeException e) {
            return "";
        }
    }

    static String bearer(Headers h) {
        String auth = h.getFirst("Authorization");
        return auth == null ? "" : auth.substring(auth.lastIndexOf(' ') + 1);
    }

    static String encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(AppConfig.aesKey.getBytes(StandardCharsets.UTF_8), "AES"));
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    static String b64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    static String str(JsonObject b, String key) {
        JsonElement e = b.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static double num(JsonObject b, String key) {
        try {
            return Double.parseDouble(str(b, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static double sum(List<JsonObject> entries) {
        return round2(entries.stream().mapToDouble(e -> e.get("currency_number").getAsDouble()).sum());
    }

    /** Newest first, from offset, at most limit. */
    static JsonArray page(List<JsonObject> list, JsonObject b) {
        JsonArray page = new JsonArray();
        for (int i = list.size() - 1 - (int) num(b, "offset"); i >= 0 && page.size() < num(b, "limit"); i--) page.add(list.get(i));
        return page;
    }

    static JsonObject ok(Object data) {
        return obj("code", 1, "msg", "成功", "data", data);
    }

    static JsonObject fail(String msg) {
        return obj("code", 0, "msg", msg, "data", null);
    }

    static JsonObject obj(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            Object v = keyValues[i + 1];
            o.add((String) keyValues[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v) : new JsonPrimitive(v.toString()));
        }
        return o;
    }
}
