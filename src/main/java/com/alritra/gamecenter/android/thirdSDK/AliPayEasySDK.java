/*
 * Plugs the AliPayEasy helper into the pay registry under several Alipay pay-type keys and binds
 * the helper to each created activity. Ordering is inherited from SDKPayImpl. The server reply is
 * parsed as an OrderInfoResult4WX rather than the base result type, then handed to
 * AliPayEasy.alipay.
 */
package com.alritra.gamecenter.android.thirdSDK;

import android.app.Activity;
import android.app.Application;

import com.alritra.gamecenter.android.third.AliPayEasy;
import com.alritra.gamecenter.android.thirdSDK.manager.PaySDKs;
import com.alritra.gamesdk.dialog.DialogFactory;
import com.alritra.gamesdk.event.data.PayEventData.PayData;
import com.alritra.gamesdk.pay.model.response.OrderInfoResult4WX;

public class AliPayEasySDK extends SDKPayImpl {
    /**
     * Static and set when the class loads, then fetched again in onActivityCreate before init.
     */
    private static AliPayEasy aliPayEasy = AliPayEasy.getIns();
    private String payType = "alipay";

    @Override
    public void onActivityCreate(Activity activity) {
        aliPayEasy = AliPayEasy.getIns();
        if (aliPayEasy != null && activity != null) {
            aliPayEasy.init(activity);
        }
    }

    @Override
    public void onApplicationCreate(Application application) {
        // All eight keys map to this one instance, so an order with any of these pay types is
        // handled here.
        PaySDKs.get().regist("alipay.app", this);
        PaySDKs.get().regist("360.ali", this);
        PaySDKs.get().regist("tuyou.ali", this);
        PaySDKs.get().regist("shediao.ali", this);
        PaySDKs.get().regist("alibig", this);
        PaySDKs.get().regist("pingxiang.ali", this);
        PaySDKs.get().regist("alipay", this);
        PaySDKs.get().regist("teyoutu.ali", this);
    }

    @Override
    protected void onOrderBack(PayData payData) {
        // A null parse result shows the generic "下单失败" text. A non-zero code or a missing
        // orderInfo shows the server's own message instead.
        OrderInfoResult4WX result = new OrderInfoResult4WX().parse((String) payData.obj);
        if (result == null || result.getCode() != 0 || result.orderInfo == null) {
            DialogFactory.createOneButtonDialog(result == null ? "下单失败" : result.getInfo(), null);
            return;
        }
        payData.orderInfo = result.orderInfo;
        // Pays only if the registry still maps this order's pay type to this instance.
        if (PaySDKs.get().getSDK(payData.payType.paytype).equals(this)) {
            pay(payData);
        }
    }

    @Override
    public void pay(PayData payData) {
        aliPayEasy.alipay(payData);
    }
}
