/*
 * Shared base for the pay SDKs, with empty configuration and context hooks. order attaches extra
 * parameters from config, requests order info from the server and subscribes to the reply. A reply
 * goes to onOrderBack only for the SDK the registry maps to the order's pay type. onOrderBack then
 * parses the result and calls the subclass's pay. A network error closes the pending dialog,
 * reports the error and fails the pay callback with PAY_CODE_FAILED.
 */
package com.alritra.gamecenter.android.thirdSDK;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.alritra.gamecenter.android.thirdSDK.manager.PaySDKs;
import com.alritra.gamecenter.android.thirdSDK.manager.ThirdSDKManager;
import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.dialog.DialogFactory;
import com.alritra.gamesdk.event.data.PayEventData.PayData;
import com.alritra.gamesdk.pay.PayManager;
import com.alritra.gamesdk.pay.model.response.OrderInfoResult;
import com.alritra.gamesdk.pay.network.PayNetMsgCenter;
import com.alritra.gamesdk.util.SDKLog;

import java.util.HashMap;

import org.json.JSONObject;

import rx.Subscriber;

public abstract class SDKPayImpl implements SDKPay {

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onAttachBaseContext(Context base, Application app) {
    }

    @Override
    public void order(final PayData payData) {
        // Filled before the request, so subclass overrides such as card fields, wxappId or
        // tradeType are sent with the order.
        payData.extraMap = getExtraParamsMap();
        // The reply is handled only by the SDK registered for the pay type; each order's subscriber
        // unsubscribes itself, so other pending orders are not cancelled.
        PayNetMsgCenter.getIns().getOrderInfo(payData)
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        SDKLog.e(throwable.getMessage(), throwable);
                        // The pending dialog for this order is closed before the failure is
                        // reported.
                        PayManager.getIns().closeDialogInStackIfNeeded(payData);
                        SDKWrapper.getInstance().handledNetworkError(throwable);
                        // The message comes from the throwable and may be null.
                        payData.payReq.pay.callback(SDKCallBack.Pay.PAY_CODE_FAILED, throwable.getMessage());
                    }

                    @Override
                    public void onNext(JSONObject jsonObject) {
                        // Runs for every reply, even when another SDK ends up handling it.
                        PayManager.getIns().closeDialogInStackIfNeeded(payData);
                        if (PaySDKs.get().getSDK(payData.payType.paytype).equals(SDKPayImpl.this)) {
                            // The raw JSON travels as a string in payData.obj, and each
                            // onOrderBack parses it with its own result type.
                            payData.obj = jsonObject.toString();
                            onOrderBack(payData);
                            unsubscribe();
                        }
                    }
                });
    }

    /**
     * "alritra_pay_properties" is a comma list of config keys; each key with a non-empty value is
     * sent as-is. Example: "a,b" with a=1 and b empty gives {a=1}.
     */
    protected HashMap<String, String> getExtraParamsMap() {
        HashMap<String, String> map = new HashMap<>();
        String properties = getString("alritra_pay_properties");
        if (!TextUtils.isEmpty(properties)) {
            // Keys are not trimmed, so "a, b" looks up " b" for the second key.
            String[] keys = properties.split(",");
            if (keys != null && keys.length > 0) {
                for (String k : keys) {
                    String v = getString(k);
                    if (!TextUtils.isEmpty(v)) {
                        map.put(k, v);
                    }
                }
            }
        }
        return map;
    }

    /**
     * Every config lookup in the pay SDKs goes through here to ThirdSDKManager.
     */
    protected String getString(String key) {
        return ThirdSDKManager.getString(key);
    }

    /**
     * The subscription in order calls this with the raw JSON in payData.obj.
     */
    protected void onOrderBack(PayData payData) {
        // A null result means the reply could not be parsed and shows the generic "下单失败" text. A
        // non-zero code or a missing orderInfo shows the server's message.
        OrderInfoResult result = new OrderInfoResult().parse((String) payData.obj);

        if (result == null || result.getCode() != 0 || result.orderInfo == null) {
            DialogFactory.createOneButtonDialog(result == null ? "下单失败" : result.getInfo(), null);
            return;
        }
        payData.orderInfo = result.orderInfo;

        // The registry is checked again, so pay runs only for the SDK mapped to this pay type.
        if (PaySDKs.get().getSDK(payData.payType.paytype).equals(this)) {
            pay(payData);
        }
    }
}
