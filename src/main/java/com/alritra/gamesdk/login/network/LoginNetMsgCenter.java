/*
 * Builds the form fields for each login request and sends them through a Retrofit LoginNetService.
 * Each public method starts from the common fields in params, adds its own fields and routes the
 * call through onMain, which turns Gson's JsonObject into org.json's JSONObject. init must run
 * before any request method, because every request uses the service it creates. The SMS config
 * requests also parse their response into an SMSConfigResult.
 */
package com.alritra.gamesdk.login.network;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.alritra.gamecenter.android.thirdSDK.manager.ThirdSDKManager;
import com.alritra.gamesdk.android.TyTransformer;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.login.model.SMSConfigResult;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import rx.Observable;
import rx.functions.Func1;

/**
 * 登录相关的网络请求, 结果在主线程回调. 认证类请求返回 token, loginByToken 返回用户信息
 */
public class LoginNetMsgCenter {
    /**
     * Created lazily on the first getInstance call and then shared.
     */
    private static LoginNetMsgCenter ins = null;
    /**
     * Null until init; any request made before init has no service to call.
     */
    private LoginNetService service = null;

    public static LoginNetMsgCenter getInstance() {
        if (ins == null) {
            ins = new LoginNetMsgCenter();
        }
        return ins;
    }

    public void init() {
        service = SDKWrapper.getInstance().getRetrofit().create(LoginNetService.class);
    }

    /**
     * 每个请求都带的参数: appId, clientId, 设备 id
     */
    private Map<String, String> params(Context context) {
        // A new map is built on every call, so fields added by one request never leak into
        // another.
        Map<String, String> map = new HashMap<>();
        map.put("appId", String.valueOf(SDKWrapper.getInstance().getAppId()));
        map.put("clientId", nonNull(SDKWrapper.getInstance().getClientId()));
        // ANDROID_ID can be null, and nonNull turns it into "".
        map.put("deviceId", nonNull(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)));
        return map;
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    /**
     * Shared by all requests so each result arrives in the same JSON type.
     */
    private static Observable<JSONObject> onMain(Observable<JsonObject> request) {
        return request.compose(TyTransformer.getJsonTransformer(true));
    }

    /**
     * 请求登录方式配置, 带上本包的登录方式和已知的名称(label_名字)
     */
    public Observable<JSONObject> configLoginWay(Context context, String sdks) {
        // sdks must be non-null, since it is split below.
        Map<String, String> map = params(context);
        map.put("sdks", sdks);
        // Expects a comma-separated list. For example, "wx,,qq" adds label_wx and label_qq when
        // their labels are non-empty and skips the empty middle name.
        for (String name : sdks.split(",")) {
            String label = ThirdSDKManager.getIns().getSDKLabel(name);
            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(label)) {
                map.put("label_" + name, label);
            }
        }
        return onMain(service.loginConfig(map));
    }

    public Observable<JSONObject> loginGuest(Context context) {
        return onMain(service.loginGuest(params(context)));
    }

    public Observable<JSONObject> loginByToken(Context context, String token) {
        Map<String, String> map = params(context);
        // A null token is sent as "".
        map.put("token", nonNull(token));
        return onMain(service.loginByToken(map));
    }

    public Observable<JSONObject> loginByMobile(Context context, String mobile, String pwd) {
        Map<String, String> map = params(context);
        map.put("mobile", mobile);
        map.put("pwd", pwd);
        return onMain(service.loginByMobile(map));
    }

    /**
     * 用账号 ID 和密码换取 token (旧账号 token 失效时和 ID 密码登录)
     */
    public Observable<JSONObject> requestBindTyIDCode(Context context, String mobile, String userId, String pwd) {
        Map<String, String> map = params(context);
        map.put("mobile", nonNull(mobile));
        map.put("userId", nonNull(userId));
        map.put("pwd", nonNull(pwd));
        // Posts to loginById; the response carries a token for loginWithToken.
        return onMain(service.loginById(map));
    }

    /**
     * 向手机发送验证码
     */
    public Observable<JSONObject> requestSmsCode(Context context, String mobile) {
        Map<String, String> map = params(context);
        map.put("mobile", mobile);
        return onMain(service.smsCode(map));
    }

    public Observable<JSONObject> loginBySmsCode(Context context, String mobile, String code) {
        Map<String, String> map = params(context);
        map.put("mobile", mobile);
        map.put("code", code);
        return onMain(service.loginBySmsCode(map));
    }

    public Observable<JSONObject> resetPwd(Context context, String mobile, String code, String pwd) {
        Map<String, String> map = params(context);
        map.put("mobile", mobile);
        map.put("code", code);
        map.put("pwd", pwd);
        return onMain(service.resetPwd(map));
    }

    public Observable<JSONObject> bindMobile(Context context, String token, String userId, String mobile, String code) {
        Map<String, String> map = params(context);
        map.put("token", nonNull(token));
        map.put("userId", nonNull(userId));
        map.put("mobile", mobile);
        map.put("code", code);
        return onMain(service.bindMobile(map));
    }

    public Observable<SMSConfigResult> smsConfigLogin(Context context) {
        Map<String, String> map = params(context);
        // The type field tells the same smsConfig endpoint whether this is a login or a bind.
        map.put("type", "login");
        return smsConfig(map);
    }

    /**
     * The bind form also sends the current token, user ID and password, each turned to "" when
     * null.
     */
    public Observable<SMSConfigResult> smsConfigBind(Context context, String token, String userId, String pwd) {
        Map<String, String> map = params(context);
        map.put("type", "bind");
        map.put("token", nonNull(token));
        map.put("userId", nonNull(userId));
        map.put("pwd", nonNull(pwd));
        return smsConfig(map);
    }

    /**
     * Both SMS config requests share this step, so they parse the same way.
     */
    private Observable<SMSConfigResult> smsConfig(Map<String, String> map) {
        return onMain(service.smsConfig(map)).map(new Func1<JSONObject, SMSConfigResult>() {
            @Override
            public SMSConfigResult call(JSONObject jsonObject) {
                // Parsing happens inside the stream, so subscribers receive an SMSConfigResult
                // (possibly with null configInfo), not raw JSON.
                return new SMSConfigResult().parse(jsonObject);
            }
        });
    }

    /**
     * 查询一键登录/绑定的短信是否已到达服务器
     */
    public Observable<JSONObject> querySMS(Context context, String key) {
        // The key comes from SMSConfigInfo.key and ties the query to the SMS that was sent.
        Map<String, String> map = params(context);
        map.put("key", nonNull(key));
        return onMain(service.querySms(map));
    }

    public Observable<JSONObject> snsLogin(Context context, String snsId, String accessToken) {
        Map<String, String> map = params(context);
        map.put("snsId", nonNull(snsId));
        // accessToken is the third-party token; null values become "".
        map.put("accessToken", nonNull(accessToken));
        return onMain(service.snsLogin(map));
    }
}
