/*
 * Runs the steps shared by the account screens: input checks, sending the SMS code and turning a
 * token response into a login. Each check method shows its own toast and returns false on bad
 * input, so callers just return. loginWithToken subscribes to the request it is given and passes a
 * token from a code 0 reply to LoginManager.loginByToken.
 */
package com.alritra.gamesdk.login.v3;

import android.content.Context;
import android.text.TextUtils;

import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.login.LocalDataManager;
import com.alritra.gamesdk.login.LoginManager;
import com.alritra.gamesdk.login.model.TokenResult;
import com.alritra.gamesdk.login.network.LoginNetMsgCenter;
import com.alritra.gamesdk.util.SDKLog;
import com.alritra.gamesdk.util.SDKToast;
import com.alritra.gamesdk.util.Util;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;

/**
 * 账号界面(手机号/验证码/ID 密码)共用的登录流程
 */
public class LoginManagerV3 {
    /**
     * Created lazily on the first getInstance call; the class keeps no other state.
     */
    private static LoginManagerV3 ins = null;

    public static LoginManagerV3 getInstance() {
        if (ins == null) {
            ins = new LoginManagerV3();
        }
        return ins;
    }

    /**
     * 账号登录: 打开手机号登录界面, 带上最近登录账号的手机号
     */
    public void tyAccount() {
        // getLastLoginInfo may supply the phone that prefills the mobile login screen.
        LoginManager.getInstance().showMobileLogin(LocalDataManager.getIns().getLastLoginInfo());
    }

    /**
     * 认证请求返回 token 后用它登录, 失败时提示服务器的信息, 界面保持不变
     */
    public void loginWithToken(final Context context, Observable<JSONObject> request) {
        // The request only runs on subscribe, so callers build it and pass it here without
        // subscribing themselves.
        request.subscribe(new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                SDKLog.e(e.getLocalizedMessage(), e);
                // A generic toast shows only when handledNetworkError reports the error as not yet
                // handled.
                if (!SDKWrapper.getInstance().handledNetworkError(e)) {
                    SDKToast.Toast("请求失败，请稍后再试");
                }
            }

            @Override
            public void onNext(JSONObject jsonObject) {
                TokenResult result = new TokenResult().parse(jsonObject);
                // parse can return null, and this path gets a generic message rather than a crash.
                if (result == null) {
                    SDKToast.Toast("请求失败，请稍后再试");
                } else if (result.getCode() == 0) {
                    LoginManager.getInstance().loginByToken(context, result.token);
                } else {
                    // A non-zero code shows the server's info text and leaves the user on the
                    // current screen.
                    SDKToast.Toast(result.getInfo());
                }
            }
        });
    }

    /**
     * 发送短信验证码, 手机号不正确时只提示
     */
    public void sendSmsCode(Context context, String phone) {
        // A bad phone toasts inside checkPhone and sends nothing.
        if (!checkPhone(phone)) {
            return;
        }
        LoginNetMsgCenter.getInstance().requestSmsCode(context, phone).subscribe(new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                SDKLog.e(e.getLocalizedMessage(), e);
                if (!SDKWrapper.getInstance().handledNetworkError(e)) {
                    SDKToast.Toast("验证码发送失败");
                }
            }

            @Override
            public void onNext(JSONObject jsonObject) {
                // TokenResult is reused here only for its code and info; the token is ignored.
                TokenResult result = new TokenResult().parse(jsonObject);
                if (result != null && result.getCode() == 0) {
                    SDKToast.Toast("验证码已发送");
                } else {
                    SDKToast.Toast(result == null ? "验证码发送失败" : result.getInfo());
                }
            }
        });
    }

    public boolean checkPhone(String phone) {
        // The phone rule itself is in Util.phoneFormat.
        if (!Util.phoneFormat(phone)) {
            SDKToast.Toast("请输入正确的手机号");
            return false;
        }
        return true;
    }

    public boolean checkPwd(String pwd) {
        // Login password rule, separate from Util.passwordFormat used when setting a new password.
        if (!Util.passwordLoginFormat(pwd)) {
            SDKToast.Toast("密码为6-22位字母、数字或下划线");
            return false;
        }
        return true;
    }

    public boolean checkCode(String code) {
        // Only checks that the code is not empty, e.g. "12" passes and the server decides if it is
        // right.
        if (TextUtils.isEmpty(code)) {
            SDKToast.Toast("请输入验证码");
            return false;
        }
        return true;
    }
}
