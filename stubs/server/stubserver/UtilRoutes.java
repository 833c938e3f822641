/*
 * Part of the stand-in platform server (see PlatformServer): the user info, picture upload, feed
 * report and push token endpoints, and an endpoint standing for a game's own url that answers
 * the parameters it got.
 */
package stubserver;

import com.squareup.okhttp.mockwebserver.MockResponse;

import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public final class UtilRoutes {

    private static final String[] USER_FIELDS = {
            "platform", "name", "sex", "trueName", "phoneNumber", "idcardno", "address", "headurl"};

    private UtilRoutes() {
    }

    public static void register(final PlatformServer s) {
        /* push source -> the token last submitted from it */
        final Map<String, String> pushTokens = new ConcurrentHashMap<>();

        s.route("/open/ve/user/getUserInfo", new PlatformServer.Route() {
            @Override
            public MockResponse handle(PlatformServer.Call call) throws Exception {
                PlatformServer.User user = user(s, call);
                if (user == null) {
                    return invalidUser();
                }
                JSONObject fields = new JSONObject(user.info);
                fields.put("userId", user.userId);
                fields.put("userName", user.userName);
                return PlatformServer.result(0, "ok", fields);
            }
        });
        s.route("/open/ve/user/setUserInfo", new PlatformServer.Route() {
            @Override
            public MockResponse handle(PlatformServer.Call call) throws Exception {
                PlatformServer.User user = user(s, call);
                if (user == null) {
                    return invalidUser();
                }
                for (String field : USER_FIELDS) {
                    if (!call.param(field).isEmpty()) {
                        user.info.put(field, call.param(field));
                    }
                }
                return PlatformServer.result(0, "设置成功", null);
            }
        });
        s.route("/open/ve/user/uploadPreHead", new PlatformServer.Route() {
            @Override
            public MockResponse handle(PlatformServer.Call call) throws Exception {
                PlatformServer.User user = user(s, call);
                if (user == null) {
                    return invalidUser();
                }
                if (call.param("headUrl").isEmpty()) {
                    return PlatformServer.result(1, "error: 头像地址为空", null);
                }
                user.info.put("headurl", call.param("headUrl"));
                return PlatformServer.result(0, "ok", new JSONObject().put("headurl", call.param("headUrl")));
            }
        });
        s.route("/open/ve/user/uploadHead", new PlatformServer.Route() {
            @Override
            public MockResponse handle(PlatformServer.Call call) throws Exception {
                return picture(s, call, "headurl", "head");
            }
        });
        s.route("/open/ve/user/uploadLifePic", new PlatformServer.Route() {
            @Override
            public MockResponse handle(PlatformServer.Call call) throws Exception {
                return picture(s, call, "lifePic", "life");
            }
        });
        s.route("/game/echo", new PlatformServer.Route() {
            @Override
            public MockResponse handle(PlatformServer.Call call) throws Exception {
                JSONObject fields = new JSONObject().put("method", call.request.getMethod())
                        .put("params", new JSONObject(call.params));
                return PlatformServer.result(0, "ok", fields);
            }
        });
        s.route("/clog/report", new PlatformServer.Route() {
            @Override
            public MockResponse handle(PlatformServer.Call call) throws Exception {
                if (call.params.isEmpty()) {
                    return PlatformServer.result(1, "error: 反馈内容为空", new JSONObject().put("ok", "0"));
                }
                JSONObject fields = new JSONObject().put("ok", "1")
                        .put("report", new JSONObject(call.params));
                return PlatformServer.result(0, "ok", fields);
            }
        });
        s.route("/open/ve/push/token", new PlatformServer.Route() {
            @Override
            public MockResponse handle(PlatformServer.Call call) throws Exception {
                if (call.param("token").isEmpty() || call.param("pushFrom").isEmpty()) {
                    return PlatformServer.result(1, "error: 缺少 token 或来源", null);
                }
                pushTokens.put(call.param("pushFrom"), call.param("token"));
                return PlatformServer.result(0, "ok", null);
            }
        });
    }

    /**
     * The account the request names, when it carries the auth code that its login answered
     * (LoginRoutes' loginByToken: "ac" and the hash of the user's token).
     */
    private static PlatformServer.User user(PlatformServer s, PlatformServer.Call call) {
        PlatformServer.User user = s.users.get(call.param("userId"));
        if (user == null || user.token == null
                || !call.param("authorCode").equals(PlatformServer.authorCode(user))) {
            return null;
        }
        return user;
    }

    private static MockResponse invalidUser() throws JSONException {
        return PlatformServer.result(1, "error: 用户无效", null);
    }

    /** Stores an uploaded Base64 picture under the user's info and answers its size. */
    private static MockResponse picture(PlatformServer s, PlatformServer.Call call, String key, String kind)
            throws Exception {
        PlatformServer.User user = user(s, call);
        if (user == null) {
            return invalidUser();
        }
        BufferedImage image = null;
        try {
            byte[] data = Base64.getMimeDecoder().decode(call.param("pic"));
            image = ImageIO.read(new ByteArrayInputStream(data));
        } catch (IllegalArgumentException notBase64) {
            image = null;
        }
        if (image == null) {
            return PlatformServer.result(1, "error: 图片无法识别", null);
        }
        String url = "http://pic.example/" + kind + "/" + user.userId + ".png";
        user.info.put(key, url);
        JSONObject fields = new JSONObject().put("url", url)
                .put("width", image.getWidth()).put("height", image.getHeight());
        return PlatformServer.result(0, "ok", fields);
    }
}
