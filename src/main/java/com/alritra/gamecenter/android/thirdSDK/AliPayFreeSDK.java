/*
 * Routes the "alifree" pay type through an AliPayFree helper instead of the inherited order step.
 * order hands the request to the helper, and realOrder exposes the base server order request. init
 * also receives this SDK. When the order reply arrives, a "status" of "unsign" leads to signing
 * and paying if the helper asks for signing; otherwise the order is queried.
 */
package com.alritra.gamecenter.android.thirdSDK;

import android.app.Activity;
import android.app.Application;

import com.alritra.gamecenter.android.third.AliPayFree;
import com.alritra.gamecenter.android.thirdSDK.manager.PaySDKs;
import com.alritra.gamesdk.dialog.DialogFactory;
import com.alritra.gamesdk.event.data.PayEventData.PayData;
import com.alritra.gamesdk.pay.model.response.OrderInfoResult4WX;

public class AliPayFreeSDK extends SDKPayImpl {

    /**
     * Null until onApplicationCreate runs. onActivityCreate and order dereference it, so the
     * application step must come first.
     */
    private AliPayFree aliPayFree = null;

    @Override
    public void onActivityCreate(Activity activity) {
        aliPayFree.init(activity, this);

    }

    @Override
    public void onApplicationCreate(Application app) {
        aliPayFree = new AliPayFree();
        PaySDKs.get().regist("alifree", this);
    }

    /**
     * Overridden so placing an order goes to the helper, not straight to the server.
     */
    @Override
    public void order(PayData payData) {
        aliPayFree.pay(payData);
    }

    @Override
    public void pay(PayData payData) {
        //目前空实现
    }

    /**
     * Runs the inherited server order request, skipping this class's override of order.
     */
    public void realOrder(PayData payData) {
        super.order(payData);
    }

    @Override
    protected void onOrderBack(PayData payData) {
        OrderInfoResult4WX result = new OrderInfoResult4WX().parse((String) payData.obj);
        if (result == null || result.getCode() != 0 || result.orderInfo == null) {
            DialogFactory.createOneButtonDialog(result == null ? "下单失败" : result.getInfo(), null);
            return;
        }
        payData.orderInfo = result.orderInfo;
        if (!PaySDKs.get().getSDK(payData.payType.paytype).equals(this)) {
            return;
        }
        // optString yields an empty string when "status" is absent, which leads to the query
        // branch.
        String status = payData.orderInfo.chargeData.optString("status");
        // The "unsign" check ignores case, and it takes effect only when the helper reports that
        // signing is needed.
        if (aliPayFree.isShouldSign() && "unsign".equalsIgnoreCase(status)) {
            // 签约并支付流程
            aliPayFree.signAndPay(payData);
        } else {
            // 只跑支付流程
            aliPayFree.query(payData);
        }
    }
}
