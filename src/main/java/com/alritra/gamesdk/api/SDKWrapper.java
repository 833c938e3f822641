/*
 * Holds the SDK's process-wide runtime state. init sets the current Activity, app id, client id
 * and server url; saveLoginInfo and clearLoginInfo fill and clear the user's uid, token and auth
 * code; setTop records the top SDK screen. After storing its values, init starts the login, pay,
 * game-util and push managers in that order, and other classes read the state back through the
 * getters. Until init runs, the Activity and the server are null.
 */
package com.alritra.gamesdk.api;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;

import com.alritra.gamecenter.android.thirdSDK.manager.LoginSDKs;
import com.alritra.gamesdk.data.DataManager;
import com.alritra.gamesdk.gameutil.GameUtilManager;
import com.alritra.gamesdk.login.LoginManager;
import com.alritra.gamesdk.login.model.LoginResult;
import com.alritra.gamesdk.login.model.data.LoginConfig;
import com.alritra.gamesdk.pay.PayManager;
import com.alritra.gamesdk.push.TYPushManager;
import com.alritra.gamesdk.util.SDKToast;

import java.io.IOException;

import retrofit.GsonConverterFactory;
import retrofit.Retrofit;
import retrofit.RxJavaCallAdapterFactory;

/**
 * SDK 运行时的状态: 当前 Activity, 应用参数, 服务器和登录信息
 */
public class SDKWrapper {
    private static SDKWrapper ins = null;

    private Activity act = null;
    private int appId = 0;
    private String clientId = null;
    private String server = null;

    private String uid = null;
    private String token = null;
    private String authCode = null;

    private LoginConfig loginConfig = null;
    private String topAct = null;
    private Bundle topData = null;

    public static SDKWrapper getInstance() {
        if (ins == null) {
            ins = new SDKWrapper();
        }
        return ins;
    }

    public void init(Activity act, int appId, String clientId, String server) {
        this.act = act;
        this.appId = appId;
        this.clientId = clientId;
        this.server = server;

        // The fields are set before the managers start, so any manager that reads them during its
        // own init sees the new values.
        LoginManager.getInstance().init();
        PayManager.getIns().init();
        // Calling getIns only creates this manager; nothing more is done with it here.
        GameUtilManager.getIns();
        TYPushManager.getInstance().init();
    }

    public Activity getAct() {
        return act;
    }

    /**
     * Replaces the Activity that getAct, isNetAvailable and the exit dialog use, without touching
     * the other init values.
     */
    public void setCurAct(Activity act) {
        this.act = act;
    }

    public int getAppId() {
        return appId;
    }

    public String getClientId() {
        return clientId;
    }

    public String getServer() {
        return server;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public String getAuthCode() {
        return authCode;
    }

    public Retrofit getRetrofit() {
        return getRetrofit(false);
    }

    public Retrofit getRetrofit(boolean encrypt) {
        return getRetrofit(encrypt, server);
    }

    /**
     * encrypt 标记需要加密的请求, 加密方式不在本包中, 请求照常发出
     */
    public Retrofit getRetrofit(boolean encrypt, String baseUrl) {
        // A new Retrofit is built on every call, with a gson converter and an RxJava call adapter.
        // The shorter overloads use the server from init and no encryption flag.
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }

    public void saveLoginInfo(LoginResult loginResult) {
        // Copies the three login fields; getExitSDK checks uid to tell whether someone is logged
        // in.
        uid = loginResult.loginInfo.userId;
        token = loginResult.loginInfo.token;
        authCode = loginResult.loginInfo.authorCode;
    }

    public void clearLoginInfo() {
        uid = null;
        token = null;
        authCode = null;
    }

    public LoginConfig getLoginConfig() {
        return loginConfig;
    }

    public void setLoginConfig(LoginConfig loginConfig) {
        this.loginConfig = loginConfig;
    }

    /**
     * 读取打包时写入的配置(字符串资源), 没有时返回 ""
     */
    public String getStringData(String key) {
        return DataManager.getInstance().getString(key);
    }

    public boolean isForCP() {
        return "true".equals(getStringData("alritra_for_cp"));
    }

    public String getForceLoginSDKName() {
        return getStringData("alritra_force_login");
    }

    public boolean isNetAvailable() {
        // Requires a non-null Activity. Returns false when there is no active network or that
        // network is not connected.
        ConnectivityManager cm = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 网络异常时提示用户并返回 true, 其它错误返回 false
     */
    public boolean handledNetworkError(Throwable e) {
        // Any IOException subclass, such as a socket timeout, counts as a network error.
        if (e instanceof IOException) {
            SDKToast.Toast("网络连接失败，请检查网络");
            return true;
        }
        return false;
    }

    public String getTopAct() {
        return topAct;
    }

    public Bundle getTopData() {
        return topData;
    }

    /**
     * 记录最上层的 SDK 界面, 游戏 Activity 重建时据此恢复
     */
    public void setTop(String actName, Bundle data) {
        topAct = actName;
        // A null Bundle is stored as an empty one, so after the first setTop call getTopData is
        // never null, even once the name is cleared.
        topData = data == null ? new Bundle() : data;
    }

    /**
     * 当前登录方式是已注册的第三方 SDK 时返回其名字, 否则返回 ""
     */
    public String getExitSDK() {
        // Example: with no uid the answer is "" at once. With a uid and a last login type
        // registered in LoginSDKs, that type is returned; otherwise the answer is "".
        if (TextUtils.isEmpty(uid)) {
            return "";
        }
        String type = LoginManager.getInstance().getLastLoginType();
        if (!TextUtils.isEmpty(type) && LoginSDKs.get().getSDK(type) != null) {
            return type;
        }
        return "";
    }
}
