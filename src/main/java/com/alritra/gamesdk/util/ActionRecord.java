/*
 * Reports a cancelled or failed payment to the server and notifies the registered pay callback.
 * The server report runs as an asynchronous subscription, and the callback fires right away
 * without waiting for it. In CP mode the callback receives a small JSON object holding the reason
 * and the error text. Otherwise it receives the raw error text.
 */
package com.alritra.gamesdk.util;

import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKCallBacks;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.event.data.PayEventData;
import com.alritra.gamesdk.pay.network.PayNetMsgCenter;

import java.util.HashMap;

import org.json.JSONObject;

import rx.Subscriber;

public class ActionRecord {

    /**
     * Reason codes passed as is_cancel. Only CANCEL is treated differently when the callback code
     * is chosen.
     */
    final public static int CANCEL = 1;
    final public static int FAILED = 0;
    final public static int SMS_FAILED = 2;
    final public static int SMS_TIMEOUT = 3;

    /**
     * 订单取消上报
     */
    public static void cancelOrder(final String platformorderId, final String paytype
            , final String errinfo, int is_cancel) {

        PayEventData.ChargeCancel data = new PayEventData.ChargeCancel();
        data.orderId = platformorderId;
        data.payType = paytype;
        data.errInfo = errinfo;
        // The reason is sent as the decimal string of the code. For example, SMS_TIMEOUT becomes
        // "3".
        data.reason = is_cancel + "";

        // The result is only logged. Errors are logged too, and neither one changes the callback
        // sent below.
        PayNetMsgCenter.getIns().cancelOrder(data).subscribe(new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable throwable) {
                SDKLog.e(throwable.getMessage(), throwable);
            }

            @Override
            public void onNext(JSONObject jsonObject) {
                SDKLog.i("cancel order : " + platformorderId);
            }
        });

        // Without a registered pay callback, only the server report happens.
        if (SDKCallBacks.getIns().getPayCallBack() != null) {
            // CANCEL maps to PAY_CODE_CANCEL. Every other value, including FAILED, SMS_FAILED and
            // SMS_TIMEOUT, maps to PAY_CODE_FAILED.
            final int callback = is_cancel == CANCEL ? SDKCallBack.Pay.PAY_CODE_CANCEL : SDKCallBack.Pay.PAY_CODE_FAILED;
            if (SDKWrapper.getInstance().isForCP()) {
                // Fallback payload, kept if building the JSON throws.
                String forThirdResult = "{\"reason\":\"-1\",\"info\":\"exception\"}";
                try {
                    HashMap<String, String> hashMap = new HashMap<>();
                    // Produces an object with the keys reason and info. For example, is_cancel 0
                    // and errinfo "timeout" give reason "0" and info "timeout".
                    hashMap.put("reason", is_cancel + "");
                    hashMap.put("info", errinfo);
                    JSONObject msg = new JSONObject(hashMap);
                    forThirdResult = msg.toString();
                } catch (Exception e) {

                }
                SDKCallBacks.getIns().getPayCallBack().callback(callback, forThirdResult);
            } else {
                SDKCallBacks.getIns().getPayCallBack().callback(callback, errinfo);
            }
        }
    }
}
