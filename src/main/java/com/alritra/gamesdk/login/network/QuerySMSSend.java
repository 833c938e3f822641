/*
 * Polls the server after a one-key SMS has been sent. query sends querySMS and reads the code of
 * the reply. Code 0 logs in with the returned token. Code 3 re-runs query after the configured
 * interval while tries remain. Anything else, including a network error, ends in failed, which
 * falls back to mobile login or reports the bind failure.
 */
package com.alritra.gamesdk.login.network;

import android.content.Context;

import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.login.LoginManager;
import com.alritra.gamesdk.login.model.TokenResult;
import com.alritra.gamesdk.login.model.data.SMSConfigInfo;
import com.alritra.gamesdk.util.SDKLog;
import com.alritra.gamesdk.util.SDKToast;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;

/**
 * 一键登录/绑定的短信发出后, 按配置的间隔和次数查询服务器是否收到.
 * 收到后服务器返回 token: 登录和绑定都用它登录; 查不到时按 LoginManager 的方式退回
 */
public class QuerySMSSend {
    /** 服务器还没有收到短信, 继续查询*/
    private static final int CODE_NOT_RECEIVED = 3;

    /**
     * Used for the requests and passed on to LoginManager when logging in.
     */
    private final Context context;
    /**
     * Supplies the key, the interval between queries and the limit on their number.
     */
    private final SMSConfigInfo configInfo;
    /**
     * Picks the fallback in failed: mobile login screen when true, bind failure report when false.
     */
    private final boolean isLogin;
    /**
     * Passed through unchanged to onekeyBindFailed together with tyID.
     */
    private final boolean v3;
    private final String tyID;
    /**
     * Counts queries already sent; it is never reset, so each polling run needs a new
     * QuerySMSSend.
     */
    private int count = 0;

    public QuerySMSSend(Context context, SMSConfigInfo configInfo, boolean isLogin, boolean v3, String tyID) {
        this.context = context;
        this.configInfo = configInfo;
        this.isLogin = isLogin;
        this.v3 = v3;
        this.tyID = tyID;
    }

    public void query() {
        // Incremented before sending, so the first query has count 1.
        count++;
        SDKLog.i("query sms " + count + "/" + configInfo.times);
        LoginNetMsgCenter.getInstance().querySMS(context, configInfo.key)
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        SDKLog.e(e.getLocalizedMessage(), e);
                        // Whatever handledNetworkError returns, polling stops after a network
                        // error.
                        SDKWrapper.getInstance().handledNetworkError(e);
                        failed();
                    }

                    @Override
                    public void onNext(JSONObject jsonObject) {
                        TokenResult result = new TokenResult().parse(jsonObject);
                        // A null parse result counts as failure, not as "not received".
                        if (result != null && result.getCode() == 0) {
                            // 登录: 短信所在手机号的账号; 绑定: 已绑定该手机号的账号
                            LoginManager.getInstance().loginByToken(context, result.token);
                        } else if (result != null && result.getCode() == CODE_NOT_RECEIVED
                                && count < configInfo.times) {
                            // Retries only while count < times; with times 10, the query with
                            // count 10 gets a code 3 and goes to failed instead.
                            queryLater();
                        } else {
                            failed();
                        }
                    }
                });
    }

    private void queryLater() {
        // timer emits once after the interval, so each wait schedules exactly one more query.
        Observable.timer(configInfo.interval, TimeUnit.MILLISECONDS).subscribe(new Action1<Long>() {
            @Override
            public void call(Long aLong) {
                query();
            }
        });
    }

    /**
     * Called at most once per run, because every failure path ends polling.
     */
    private void failed() {
        if (isLogin) {
            SDKToast.Toast("一键登录失败，请输入手机号");
            LoginManager.getInstance().showMobileLoginWithOutPwd(context);
        } else {
            LoginManager.getInstance().onekeyBindFailed(tyID, v3);
        }
    }
}
