/*
 * Part of the stand-in platform server (see PlatformServer): the login endpoints. Login config,
 * guest, token, mobile + password, SMS code, id + password, reset password, bind mobile, sns
 * login, and one-key login/bind: the SMS config names a port and an SMS carrying a one-time key;
 * no SMS really arrives here, so the query answers "not yet" (code 3) until a test's own call
 * receiveSms(server, sms, mobile) marks it received from that phone.
 */
package stubserver;

import com.squareup.okhttp.mockwebserver.MockResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

public final class LoginRoutes {
    private static final String BASE = "/open/v3/user/";
    private static final String SMS_PREFIX = "ALRITRA ";
    private static final Map<String, String> SERVER_LABELS = new HashMap<>();
    private static final AtomicInteger NEXT_KEY = new AtomicInteger();
    private static final Random RANDOM = new Random();

    static {
        SERVER_LABELS.put("tyGuest", "游客登录");
        SERVER_LABELS.put("tyAccount", "手机登录");
        SERVER_LABELS.put("tyOneKey", "一键登录");
        SERVER_LABELS.put("weixin", "微信登录");
    }

    /** A pending one-key login or bind, kept by the server under its one-time key. */
    static class OneKey {
        String type;
        String userId;
        volatile String mobile = "";
    }

    private LoginRoutes() {
    }

    /** The stand-in gets the one-key SMS (as sent by the SDK) from this phone. */
    public static void receiveSms(PlatformServer s, String sms, String mobile) {
        OneKey oneKey = sms == null || !sms.startsWith(SMS_PREFIX) ? null : s.oneKeys.get(sms.substring(SMS_PREFIX.length()));
        if (oneKey == null) {
            throw new IllegalArgumentException("not a one-key SMS: " + sms);
        }
        oneKey.mobile = mobile;
    }

    public static void register(final PlatformServer s) {
        s.route(BASE + "loginConfig", new PlatformServer.Route() {
            @Override
            public MockResponse handle(PlatformServer.Call call) throws Exception {
                JSONArray sdks = new JSONArray();
                for (String name : call.param("sdks").split(",")) {
                    String label = call.param("label_" + name);
                    if (label.isEmpty() && SERVER_LABELS.containsKey(name)) {
                        label = SERVER_LABELS.get(name);
                    }
                    // a way the server has no name for is not offered
                    if (!name.isEmpty() && !label.isEmpty()) {
                        sdks.put(new JSONObject().put("name", name).put("label", label).put("force", false));
                    }
                }
                JSONObject config = new JSONObject().put("account", true).put("local", true)
                        .put("forceLogin", "").put("tips", "登录即表示同意平台用户协议").put("sdks", sdks);
                return PlatformServer.result(0, "ok", config);
            }
        });
        s.route(BASE + "loginGuest", new PlatformServer.Route() {
            @Override
            public MockResponse handle(PlatformServer.Call call) throws Exception {
                PlatformServer.User user = s.newUser();
                user.info.put("deviceId", call.param("deviceId"));
                return token(user.token);
            }
        });
        s.route(BASE + "loginByToken", new PlatformServer.Route() {
            @Override
            public MockResponse handle(PlatformServer.Call call) throws Exception {
                PlatformServer.User user = s.userByToken(call.param("token"));
                if (user == null) {
                    return PlatformServer.result(17, "登录已失效，请重新登录", null);
                }
                if (user.pwd.matches("\\d+")) {
                    return PlatformServer.result(19, "密码过于简单，请修改密码", null);
                }
                JSONObject fields = new JSONObject().put("userId", user.userId).put("userName", user.userName)
                        .put("appId", call.param("appId")).put("token", user.token)
                        .put("authorCode", PlatformServer.authorCode(user)).put("mobile", user.mobile)
                        .put("snsId", user.snsId);
                return PlatformServer.result(0, "ok", fields);
            }
        });
        s.route(BASE + "loginByMobile", new PlatformServer.Route() {
            @Override
            public MockResponse handle(PlatformServer.Call call) throws Exception {
                return pwdLogin(s, s.userByMobile(call.param("mobile")), call, "手机号或密码错误");
            }
        });
        s.route(BASE + "loginById", new PlatformServer.Route() {
            @Override
            public MockResponse handle(PlatformServer.Call call) throws Exception {
                return pwdLogin(s, s.users.get(call.param("userId")), call, "账号或密码错误");
            }
        });
        s.route(BASE + "smsCode", new PlatformServer.Route() {
            @Override
            public MockResponse handle(PlatformServer.Call call) throws Exception {
                String mobile = call.param("mobile");
                if (!mobile.matches("1\\d{10}")) {
                    return PlatformServer.result(1, "手机号格式不正确", null);
                }
                s.smsCodes.put(mobile, String.format("%04d", RANDOM.nextInt(10000)));
                return PlatformServer.result(0, "验证码已发送", null);
            }
        });
        s.route(BASE + "loginBySmsCode", new PlatformServer.Route() {
            @Override
            public MockResponse handle(PlatformServer.Call call) throws Exception {
                String mobile = call.param("mobile");
                if (!codeMatches(s, call)) {
                    return PlatformServer.result(2, "验证码错误", null);
                }
                return token(s.issueToken(userWithMobile(s, mobile)));
            }
        });
        s.route(BASE + "resetPwd", new PlatformServer.Route() {
            @Override
            public MockResponse handle(PlatformServer.Call call) throws Exception {
                PlatformServer.User user = s.userByMobile(call.param("mobile"));
                if (!codeMatches(s, call)) {
                    return PlatformServer.result(2, "验证码错误", null);
                }
                if (user == null) {
                    return PlatformServer.result(1, "该手机号未注册", null);
                }
                user.pwd = call.param("pwd");
                return token(s.issueToken(user));
            }
        });
        s.route(BASE + "bindMobile", new PlatformServer.Route() {
            @Override
            public MockResponse handle(PlatformServer.Call call) throws Exception {
                PlatformServer.User user = s.userByToken(call.param("token"));
                String userId = call.param("userId");
                if (user == null || (!userId.isEmpty() && !userId.equals(user.userId))) {
                    return PlatformServer.result(1, "请先登录要绑定的账号", null);
                }
                if (!codeMatches(s, call)) {
                    return PlatformServer.result(2, "验证码错误", null);
                }
                return bind(s, user, call.param("mobile"));
            }
        });
        s.route(BASE + "smsConfig", new PlatformServer.Route() {
            @Override
            public MockResponse handle(PlatformServer.Call call) throws Exception {
                OneKey oneKey = new OneKey();
                oneKey.type = call.param("type");
                if ("bind".equals(oneKey.type)) {
                    PlatformServer.User user = s.userByToken(call.param("token"));
                    if (user == null) {
                        PlatformServer.User byId = s.users.get(call.param("userId"));
                        user = pwdMatches(byId, call) ? byId : null;
                    }
                    if (user == null) {
                        return PlatformServer.result(1, "账号无效", null);
                    }
                    oneKey.userId = user.userId;
                } else if (!"login".equals(oneKey.type)) {
                    return PlatformServer.result(1, "未知类型", null);
                }
                String key = "k" + NEXT_KEY.incrementAndGet() + "x" + System.nanoTime();
                s.oneKeys.put(key, oneKey);
                JSONObject info = new JSONObject().put("port", "1069000000").put("sms", SMS_PREFIX + key)
                        .put("key", key).put("interval", 200).put("times", 5);
                return PlatformServer.result(0, "ok", new JSONObject().put("configInfo", info));
            }
        });
        s.route(BASE + "querySms", new PlatformServer.Route() {
            @Override
            public MockResponse handle(PlatformServer.Call call) throws Exception {
                OneKey oneKey = s.oneKeys.get(call.param("key"));
                if (oneKey == null) {
                    return PlatformServer.result(1, "查询无效", null);
                }
                if (oneKey.mobile.isEmpty()) {
                    return PlatformServer.result(3, "尚未收到短信", null);
                }
                s.oneKeys.remove(call.param("key"));
                if ("bind".equals(oneKey.type)) {
                    return bind(s, s.users.get(oneKey.userId), oneKey.mobile);
                }
                return token(s.issueToken(userWithMobile(s, oneKey.mobile)));
            }
        });
        s.route(BASE + "snsLogin", new PlatformServer.Route() {
            @Override
            public MockResponse handle(PlatformServer.Call call) throws Exception {
                String snsId = call.param("snsId");
                if (snsId.isEmpty() || call.param("accessToken").isEmpty()) {
                    return PlatformServer.result(1, "授权信息无效", null);
                }
                for (PlatformServer.User user : s.users.values()) {
                    if (snsId.equals(user.snsId)) {
                        return token(s.issueToken(user));
                    }
                }
                PlatformServer.User user = s.newUser();
                user.snsId = snsId;
                return token(user.token);
            }
        });
    }

    private static MockResponse token(String token) throws JSONException {
        return PlatformServer.result(0, "ok", new JSONObject().put("token", token));
    }

    /** A new token for the user when the request carries the user's password. */
    private static MockResponse pwdLogin(PlatformServer s, PlatformServer.User user, PlatformServer.Call call,
            String failInfo) throws JSONException {
        return pwdMatches(user, call) ? token(s.issueToken(user)) : PlatformServer.result(1, failInfo, null);
    }

    /** The user has a password and the request carries it. */
    private static boolean pwdMatches(PlatformServer.User user, PlatformServer.Call call) {
        return user != null && !user.pwd.isEmpty() && user.pwd.equals(call.param("pwd"));
    }

    /** The code last sent to the request's mobile; a matching code is used up. */
    private static boolean codeMatches(PlatformServer s, PlatformServer.Call call) {
        String sent = s.smsCodeFor(call.param("mobile"));
        if (sent == null || !sent.equals(call.param("code"))) {
            return false;
        }
        s.smsCodes.remove(call.param("mobile"));
        return true;
    }

    private static PlatformServer.User userWithMobile(PlatformServer s, String mobile) {
        PlatformServer.User user = s.userByMobile(mobile);
        if (user == null) {
            user = s.newUser();
            user.mobile = mobile;
        }
        return user;
    }

    private static MockResponse bind(PlatformServer s, PlatformServer.User user, String mobile) throws JSONException {
        PlatformServer.User owner = s.userByMobile(mobile);
        if (owner != null && owner != user) {
            return PlatformServer.result(4, "该手机号已绑定其他账号", null);
        }
        user.mobile = mobile;
        return token(user.token);
    }
}
