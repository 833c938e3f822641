/*
 * Routes the "wxwap" and "wxh5" pay types to the shared WeixinWap and binds it to each created
 * activity. Every order it places is tagged with tradeType WAP. The reply is parsed as
 * OrderInfoResult4WX, and its chargeType chooses the H5 flow or the deeplink flow.
 */
package com.alritra.gamecenter.android.thirdSDK;

import android.app.Activity;
import android.app.Application;

import com.alritra.gamecenter.android.third.WeixinWap;
import com.alritra.gamecenter.android.thirdSDK.manager.PaySDKs;
import com.alritra.gamesdk.dialog.DialogFactory;
import com.alritra.gamesdk.event.data.PayEventData.PayData;
import com.alritra.gamesdk.pay.model.response.OrderInfoResult4WX;

import java.util.HashMap;

public class WeixinWapSDK extends SDKPayImpl {
    private String payType = "wxwap";
    /**
     * The same shared WeixinWap, fetched again in onActivityCreate before init.
     */
    private static WeixinWap weixinWap = WeixinWap.getIns();

    @Override
    public void onActivityCreate(Activity activity) {
        weixinWap = WeixinWap.getIns();
        if (weixinWap != null && activity != null) {
            weixinWap.init(activity);
        }
    }

    @Override
    protected HashMap<String, String> getExtraParamsMap() {
        HashMap<String, String> map = super.getExtraParamsMap();
        // Sent for both registered pay types, including wxh5.
        map.put("tradeType", "WAP");
        return map;
    }

    @Override
    public void onApplicationCreate(Application application) {
        PaySDKs.get().regist(payType, this);
        PaySDKs.get().regist("wxh5", this);
    }


    @Override
    protected void onOrderBack(PayData payData) {
        OrderInfoResult4WX result = new OrderInfoResult4WX().parse((String) payData.obj);
        if (result == null || result.getCode() != 0 || result.orderInfo == null) {
            // A null result shows the generic "下单失败" text; otherwise the server's message is
            // shown.
            DialogFactory.createOneButtonDialog(result == null ? "下单失败" : result.getInfo(), null);
            return;
        }
        payData.orderInfo = result.orderInfo;
        if (PaySDKs.get().getSDK(payData.payType.paytype).equals(this)) {
            pay(payData);
        }
    }

    @Override
    public void pay(PayData payData) {
        // A chargeType of exactly "wxh5" takes the H5 flow. Anything else, including null, takes
        // the deeplink flow.
        if ("wxh5".equals(payData.orderInfo.chargeType)) {
            weixinWap.weixinH5(payData);
        } else {
            weixinWap.weixinWeb(payData);
        }
    }
}
