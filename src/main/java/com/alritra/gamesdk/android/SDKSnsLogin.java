/*
 * snsLogin asks LoginNetMsgCenter for the token request built from snsId and accessToken, then
 * passes it with the current Activity to LoginManagerV3.loginWithToken. The Activity is read from
 * SDKWrapper when the call happens, so SDKWrapper.init must have run first.
 */
package com.alritra.gamesdk.android;

import android.app.Activity;

import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.login.network.LoginNetMsgCenter;
import com.alritra.gamesdk.login.v3.LoginManagerV3;
import com.alritra.gamesdk.util.SDKLog;

/**
 * 第三方账号(如微信)授权后, 用 snsId 和 accessToken 向服务器换取 token 并登录
 */
public class SDKSnsLogin {
    private static SDKSnsLogin ins = null;

    public static SDKSnsLogin getIns() {
        if (ins == null) {
            ins = new SDKSnsLogin();
        }
        return ins;
    }

    public void snsLogin(String snsId, String accessToken) {
        SDKLog.i("snsLogin:" + snsId);
        Activity act = SDKWrapper.getInstance().getAct();
        LoginManagerV3.getInstance().loginWithToken(act, LoginNetMsgCenter.getInstance().snsLogin(act, snsId, accessToken));
    }
}
