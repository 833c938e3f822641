/*
 * Stand-in for the platform's login, pay, user, feed and push server (a game's server, not part
 * of this SDK). It runs on okhttp's MockWebServer, keeps users, tokens, SMS codes and orders in
 * memory and answers from what each request carries. Each domain adds its routes in its own file:
 * LoginRoutes, PayRoutes, UtilRoutes.
 */
package stubserver;

import com.squareup.okhttp.mockwebserver.Dispatcher;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PlatformServer extends Dispatcher {

    /** One endpoint: answers the request from its parameters and the server's state. */
    public interface Route {
        MockResponse handle(Call call) throws Exception;
    }

    /** A request as the routes see it: path without query, and query plus form parameters. */
    public static class Call {
        public final RecordedRequest request;
        public final String path;
        public final Map<String, String> params;

        Call(RecordedRequest request, String path, Map<String, String> params) {
            this.request = request;
            this.path = path;
            this.params = params;
        }

        public String param(String key) {
            String value = params.get(key);
            return value == null ? "" : value;
        }
    }

    /** A platform account. */
    public static class User {
        public String userId;
        public String userName;
        public String mobile = "";
        public String pwd = "";
        public String token;
        public String snsId = "";
        public final Map<String, String> info = new ConcurrentHashMap<>();
    }

    private final MockWebServer server = new MockWebServer();
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final List<Call> calls = Collections.synchronizedList(new ArrayList<Call>());
    private int nextUserId = 10001;

    public final Map<String, User> users = new ConcurrentHashMap<>();
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    public final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    /* one-time key -> the pending one-key login or bind */
    final Map<String, LoginRoutes.OneKey> oneKeys = new ConcurrentHashMap<>();

    public PlatformServer() {
        LoginRoutes.register(this);
        PayRoutes.register(this);
        UtilRoutes.register(this);
    }

    /** Starts the server and answers its base url, ending with "/". */
    public String start() throws IOException {
        server.setDispatcher(this);
        server.start();
        return server.url("/").toString();
    }

    public int getPort() {
        return server.getPort();
    }

    public void shutdown() throws IOException {
        server.shutdown();
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /** The requests received so far on the given path, oldest first. */
    public List<Call> callsTo(String path) {
        List<Call> found = new ArrayList<>();
        synchronized (calls) {
            for (Call call : calls) {
                if (call.path.equals(path)) {
                    found.add(call);
                }
            }
        }
        return found;
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        String target = request.getPath();
        // A request sent through the proxy setting carries the absolute url.
        if (target.startsWith("http://") || target.startsWith("https://")) {
            int slash = target.indexOf('/', target.indexOf("//") + 2);
            target = slash < 0 ? "/" : target.substring(slash);
        }
        Map<String, String> params = new HashMap<>();
        int q = target.indexOf('?');
        String path = q < 0 ? target : target.substring(0, q);
        if (q >= 0) {
            parseForm(target.substring(q + 1), params);
        }
        String type = request.getHeader("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(request.getBody().readUtf8(), params);
        }
        Call call = new Call(request, path, params);
        calls.add(call);
        Route route = routes.get(path);
        if (route == null) {
            return new MockResponse().setResponseCode(404);
        }
        try {
            return route.handle(call);
        } catch (Exception e) {
            return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
        }
    }

    private static void parseForm(String form, Map<String, String> into) {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            try {
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                into.put(key, value);
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** {"result": {"code": code, "info": info, ...fields}} as a JSON response. */
    public static MockResponse result(int code, String info, JSONObject fields) throws JSONException {
        JSONObject result = fields == null ? new JSONObject() : fields;
        result.put("code", code);
        result.put("info", info);
        return json(new JSONObject().put("result", result));
    }

    public static MockResponse json(JSONObject body) {
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(body.toString());
    }

    public synchronized User newUser() {
        User user = new User();
        user.userId = String.valueOf(nextUserId++);
        user.userName = "玩家" + user.userId;
        users.put(user.userId, user);
        issueToken(user);
        return user;
    }

    /** Gives the user a new token; the old one stops working. */
    public synchronized String issueToken(User user) {
        if (user.token != null) {
            tokens.remove(user.token);
        }
        user.token = "tk" + user.userId + "x" + System.nanoTime();
        tokens.put(user.token, user.userId);
        return user.token;
    }

    /** The auth code a login hands out with the user's current token. */
    public static String authorCode(User user) {
        return "ac" + user.token.hashCode();
    }

    public User userByToken(String token) {
        String userId = tokens.get(token);
        return userId == null ? null : users.get(userId);
    }

    public User userByMobile(String mobile) {
        for (User user : users.values()) {
            if (!mobile.isEmpty() && mobile.equals(user.mobile)) {
                return user;
            }
        }
        return null;
    }

    /** The SMS code last "sent" to this phone, as the phone would show it. */
    public String smsCodeFor(String mobile) {
        return smsCodes.get(mobile);
    }
}
