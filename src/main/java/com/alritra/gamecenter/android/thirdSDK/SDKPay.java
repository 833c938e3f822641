/*
 * The contract for a payment provider. The first four methods receive Application and Activity
 * calls forwarded by ThirdSDKManager and ThirdSDKWrapper. order and then pay run for each
 * purchase.
 */
package com.alritra.gamecenter.android.thirdSDK;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.alritra.gamesdk.event.data.PayEventData.PayData;

/**
 * 支付 SDK: 在 PaySDKs 中按支付类型注册
 */
public interface SDKPay {
    void onApplicationCreate(Application app);

    void onActivityCreate(Activity activity);

    void onAttachBaseContext(Context base, Application app);

    void onConfigurationChanged(Configuration newConfig);

    /** 向服务器下单, 订单返回后调用 pay*/
    void order(PayData payData);

    void pay(PayData payData);
}
