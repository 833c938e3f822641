package com.alritra.gamesdk.android;

import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.login.LoginManager;
import com.alritra.gamesdk.login.model.TokenResult;
import com.alritra.gamesdk.login.network.LoginNetMsgCenter;
import com.alritra.gamesdk.util.SDKLog;
import com.alritra.gamesdk.util.SDKToast;

import org.json.JSONObject;

import rx.Subscriber;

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
        LoginNetMsgCenter.getInstance().snsLogin(SDKWrapper.getInstance().getAct(), snsId, accessToken)
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        SDKLog.e(e.getLocalizedMessage(), e);
                        SDKWrapper.getInstance().handledNetworkError(e);
                        LoginManager.getInstance().showLoginWays();
                    }

                    @Override
                    public void onNext(JSONObject jsonObject) {
                        TokenResult result = new TokenResult().parse(jsonObject);
                        if (result != null && result.getCode() == 0) {
                            LoginManager.getInstance().loginByToken(SDKWrapper.getInstance().getAct(), result.token);
                        } else {
                            SDKToast.Toast(result == null ? "登录失败" : result.getInfo());
                            LoginManager.getInstance().showLoginWays();
                        }
                    }
                });
    }
}
