/*
 * A process-wide map from login-type name to provider, which ThirdSDKWrapper and ThirdSDKManager
 * read to route logins.
 */
package com.alritra.gamecenter.android.thirdSDK.manager;

import com.alritra.gamecenter.android.thirdSDK.SDKLogin;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录方式到第三方登录 SDK 的注册表
 */
public class LoginSDKs {
    private static LoginSDKs ins = null;
    private final Map<String, SDKLogin> sdks = new HashMap<>();

    public static LoginSDKs get() {
        if (ins == null) {
            ins = new LoginSDKs();
        }
        return ins;
    }

    public void regist(String name, SDKLogin sdk) {
        // A second registration under the same name replaces the first.
        sdks.put(name, sdk);
    }

    public SDKLogin getSDK(String name) {
        // A null name gives null, which ThirdSDKWrapper treats as the built-in login path.
        return name == null ? null : sdks.get(name);
    }
}
