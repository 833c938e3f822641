/*
 * Part of the stand-in platform server (see PlatformServer): the user info, picture upload, feed
 * report and push token endpoints, and an endpoint standing for a game's own url that answers
 * the parameters it got.
 */
package stubserver;

import com.squareup.okhttp.mockwebserver.MockResponse;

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

        s.route("/open/ve/user/getUserInfo", new UserRoute(s) {
            @Override
            MockResponse handle(PlatformServer.Call call, PlatformServer.User user) throws Exception {
                JSONObject fields = new JSONObject(user.info);
                fields.put("userId", user.userId);
                fields.put("userName", user.userName);
                return PlatformServer.result(0, "ok", fields);
            }
        });
        s.route("/open/ve/user/setUserInfo", new UserRoute(s) {
            @Override
            MockResponse handle(PlatformServer.Call call, PlatformServer.User user) throws Exception {
                for (String field : USER_FIELDS) {
                    if (!call.param(field).isEmpty()) {
                        user.info.put(field, call.param(field));
                    }
                }
                return PlatformServer.result(0, "设置成功", null);
            }
        });
        s.route("/open/ve/user/uploadPreHead", new UserRoute(s) {
            @Override
            MockResponse handle(PlatformServer.Call call, PlatformServer.User user) throws Exception {
                if (call.param("headUrl").isEmpty()) {
                    return PlatformServer.result(1, "error: 头像地址为空", null);
                }
                user.info.put("headurl", call.param("headUrl"));
                return PlatformServer.result(0, "ok", new JSONObject().put("headurl", call.param("headUrl")));
            }
        });
        s.route("/open/ve/user/uploadHead", new UserRoute(s) {
            @Override
            MockResponse handle(PlatformServer.Call call, PlatformServer.User user) throws Exception {
                return picture(call, user, "headurl", "head");
            }
        });
        s.route("/open/ve/user/uploadLifePic", new UserRoute(s) {
            @Override
            MockResponse handle(PlatformServer.Call call, PlatformServer.User user) throws Exception {
                return picture(call, user, "lifePic", "life");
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
     * A route for the account the request names, when it carries the auth code that its login
     * answered (LoginRoutes' loginByToken: "ac" and the hash of the user's token); else "用户无效".
     */
    private abstract static class UserRoute implements PlatformServer.Route {
        private final PlatformServer s;

        UserRoute(PlatformServer s) {
            this.s = s;
        }

        @Override
        public MockResponse handle(PlatformServer.Call call) throws Exception {
            PlatformServer.User user = s.users.get(call.param("userId"));
            if (user == null || user.token == null
                    || !call.param("authorCode").equals(PlatformServer.authorCode(user))) {
                return PlatformServer.result(1, "error: 用户无效", null);
            }
            return handle(call, user);
        }

        abstract MockResponse handle(PlatformServer.Call call, PlatformServer.User user) throws Exception;
    }

    /** Stores an uploaded Base64 picture under the user's info and answers its size. */
    private static MockResponse picture(PlatformServer.Call call, PlatformServer.User user, String key, String kind)
            throws Exception {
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
