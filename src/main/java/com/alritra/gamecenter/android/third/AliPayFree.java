/*
 * Runs the password-free payment mode and switches between a server-side charge, a status query,
 * and sign-then-pay through AliPayEasy.payByTask. init must supply both the Activity and the
 * AliPayFreeSDK before pay or signAndPay runs.
 */
package com.alritra.gamecenter.android.third;

import android.app.Activity;

import com.alritra.gamecenter.android.thirdSDK.AliPayFreeSDK;
import com.alritra.gamecenter.android.thirdSDK.manager.ThirdSDKManager;
import com.alritra.gamesdk.event.data.PayEventData.PayData;
import com.alritra.gamesdk.util.QueryOrder;

/**
 * 支付宝免密支付: 已签约的订单由服务器直接扣款, 客户端只查询结果; 未签约时签约并支付
 */
public class AliPayFree {
    private Activity act = null;
    private AliPayFreeSDK sdk = null;

    public void init(Activity act, AliPayFreeSDK sdk) {
        this.act = act;
        this.sdk = sdk;
    }

    public void pay(PayData payData) {
        // Hands the order to the SDK object; nothing here talks to the payment library directly.
        sdk.realOrder(payData);
    }

    /**
     * 配置 alritra_alifree_sign 为 true 时未签约的用户走签约并支付
     */
    public boolean isShouldSign() {
        // Only the exact lowercase string true enables signing.
        return "true".equals(ThirdSDKManager.getString("alritra_alifree_sign"));
    }

    /**
     * 用 chargeData 中的签约链接拉起支付宝, 结果的处理与支付宝支付相同
     */
    public void signAndPay(PayData payData) {
        AliPayEasy.payByTask(act, payData.orderInfo.chargeData.optString("signUrl"), payData);
    }

    public void query(PayData payData) {
        new QueryOrder().queryOrderStatus(payData);
    }
}
