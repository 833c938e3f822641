/*
 * Handles the "alritra.card" pay type. A "TY_SAVE_CARDPAY_INFO" event stores card details, and
 * later orders send the card's amount, number, password and code as extra parameters. A
 * "THIRD_CARD_PAY" event whose chargeType is "alritra.card" goes to TyCard. pay only polls the
 * server for the order status.
 */
package com.alritra.gamecenter.android.thirdSDK;

import android.app.Activity;
import android.app.Application;

import com.alritra.gamecenter.android.third.TyCard;
import com.alritra.gamecenter.android.thirdSDK.manager.PaySDKs;
import com.alritra.gamesdk.event.EventBus;
import com.alritra.gamesdk.event.EventHandler;
import com.alritra.gamesdk.event.data.PayEventData.PayData;
import com.alritra.gamesdk.util.QueryOrder;
import com.alritra.gamesdk.util.SDKLog;

import java.util.HashMap;

public class TyCardSDK extends SDKPayImpl {
    /**
     * Latest card data from the save event. The event must arrive before an order is placed for
     * the card fields to be sent.
     */
    private PayData payData = null;
    private boolean subscribed = false;

    @Override
    public void onActivityCreate(Activity activity) {
        // Subscribes once, however often the activity is created.
        if (subscribed) {
            return;
        }
        subscribed = true;
        EventBus.subscribe("THIRD_CARD_PAY", new EventHandler<PayData>() {
            @Override
            public void call(PayData payData) {
                // Reads orderInfo.chargeType, so the event's PayData needs a non-null orderInfo.
                if (payData.orderInfo.chargeType.equals("alritra.card")) {
                    TyCard.get().pay(payData);
                }
            }
        });

        EventBus.subscribe("TY_SAVE_CARDPAY_INFO", new EventHandler<PayData>() {
            @Override
            public void call(PayData cardPayData) {
                payData = cardPayData;
            }
        });
    }

    @Override
    public void onApplicationCreate(Application application) {
        PaySDKs.get().regist("alritra.card", this);
    }

    @Override
    public void pay(PayData payData) {
        // No client-side payment step; the status query is the whole of pay.
        new QueryOrder().queryOrderStatus(payData);
    }

    @Override
    protected HashMap<String, String> getExtraParamsMap() {
        HashMap<String, String> map = super.getExtraParamsMap();
        // With no saved card data, only the config extras are sent and an error is logged.
        if (payData == null) {
            SDKLog.e("充值卡信息有误!");
            return map;
        }
        // These fields come from the saved event data, not from the PayData of the order being
        // placed.
        map.put("card_amount", payData.productInfo.prodPrice);
        map.put("card_number", payData.cardInfo.account);
        map.put("card_pwd", payData.cardInfo.password);
        map.put("card_code", payData.cardInfo.code);
        return map;
    }
}
