/*
 * Owns the fixed set of payment providers and the login-type names and labels read from packaged
 * config. init builds the six providers, runs their onApplicationCreate, then stores a label for
 * every configured login name. The Application-level callbacks below go to the same list in the
 * same order, and ThirdSDKWrapper later hands those providers the Activity. Login types are
 * checked against both LoginSDKs and a built-in list of names.
 */
package com.alritra.gamecenter.android.thirdSDK.manager;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.alritra.gamecenter.android.thirdSDK.AliPayEasySDK;
import com.alritra.gamecenter.android.thirdSDK.AliPayFreeSDK;
import com.alritra.gamecenter.android.thirdSDK.SDKPay;
import com.alritra.gamecenter.android.thirdSDK.TyCardSDK;
import com.alritra.gamecenter.android.thirdSDK.UnionPaySDK;
import com.alritra.gamecenter.android.thirdSDK.WeiXinPaySDK;
import com.alritra.gamecenter.android.thirdSDK.WeixinWapSDK;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.util.SDKLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 创建本包的第三方 SDK, 转发 Application 级的回调, 管理登录方式和名称
 */
public class ThirdSDKManager {
    /** 本 SDK 自己的账号登录方式*/
    private static final List<String> TY_LOGIN_TYPES = Arrays.asList(
            "tyAccount", "tyGuest", "tyOneKey", "tyId", "tyOld", "tyGuestPro");

    private static ThirdSDKManager ins = null;
    private final List<SDKPay> sdks = new ArrayList<>();
    private final Map<String, String> loginLabels = new HashMap<>();

    public static ThirdSDKManager getIns() {
        if (ins == null) {
            ins = new ThirdSDKManager();
        }
        return ins;
    }

    public static String getString(String key) {
        return SDKWrapper.getInstance().getStringData(key);
    }

    public void init(Application app) {
        // Clearing first means a second init replaces the providers instead of doubling them, and
        // the old objects stop receiving callbacks.
        sdks.clear();
        sdks.add(new AliPayEasySDK());
        sdks.add(new AliPayFreeSDK());
        sdks.add(new TyCardSDK());
        sdks.add(new UnionPaySDK());
        sdks.add(new WeiXinPaySDK());
        sdks.add(new WeixinWapSDK());
        for (SDKPay sdk : sdks) {
            sdk.onApplicationCreate(app);
        }
        // Labels are read from keys made of label_ plus the name, so the name abc reads label_abc.
        for (String name : getSdkNames()) {
            putLoginLabel(name, getString("label_" + name));
        }
    }

    /**
     * 插件方式启动时由宿主调用, 尚未初始化时完成初始化
     */
    public boolean onPluginCreate(Application app) {
        // init always adds six providers, so this returns true whenever it returns at all. A
        // manager that is already initialised is left as it is.
        if (sdks.isEmpty()) {
            init(app);
        }
        return !sdks.isEmpty();
    }

    public List<SDKPay> getSDKs() {
        return sdks;
    }

    public void onAttachBaseContext(Context base, Application app) {
        for (SDKPay sdk : sdks) {
            sdk.onAttachBaseContext(base, app);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        for (SDKPay sdk : sdks) {
            sdk.onConfigurationChanged(newConfig);
        }
    }

    public void onDestroy() {
        SDKLog.i("ThirdSDKManager onDestroy");
    }

    /**
     * alritra_login_sdk 中配置的登录方式, 每项取 "_" 之前的部分
     */
    public List<String> getSdkNames() {
        // Example: "abc_x,def" yields abc and def, and an empty or missing setting yields an empty
        // list. A blank entry between two commas yields an empty name.
        List<String> names = new ArrayList<>();
        String sdkStr = getString("alritra_login_sdk");
        if (!TextUtils.isEmpty(sdkStr)) {
            for (String name : sdkStr.split(",")) {
                names.add(name.split("_")[0]);
            }
        }
        return names;
    }

    public boolean validateLoginType(String type) {
        // Matching is case-sensitive here, unlike the name checks in ThirdSDKWrapper.tyLogin.
        return !TextUtils.isEmpty(type)
                && (LoginSDKs.get().getSDK(type) != null || TY_LOGIN_TYPES.contains(type));
    }

    public void putLoginLabel(String name, String label) {
        loginLabels.put(name, label);
    }

    public String getSDKLabel(String name) {
        return loginLabels.get(name);
    }
}
