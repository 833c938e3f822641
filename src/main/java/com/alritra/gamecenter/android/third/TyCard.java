package com.alritra.gamecenter.android.third;

import com.alritra.gamesdk.event.EventBus;
import com.alritra.gamesdk.event.data.PayEventData;
import com.alritra.gamesdk.pay.model.CardInfo;
import com.alritra.gamesdk.pay.model.OrderInfo;
import com.alritra.gamesdk.util.SDKToast;

public class TyCard {

    private static TyCard ins = null;


    private TyCard(){}

    /**
     * Lazy singleton. It is not synchronized, so first use should happen on one thread.
     */
    public static TyCard get(){
        if(ins == null){
            ins = new TyCard();
        }
        return ins;
    }

    public void pay(PayEventData.PayData chargeData){
        OrderInfo orderInfo = chargeData.orderInfo;
        CardInfo cardInfo = chargeData.cardInfo;
        // Card payment only publishes an event for a network handler to process. The locals read
        // here are unused.
        EventBus.publish("NET_TY_CARD_PAY",chargeData);
        SDKToast.Toast("充值卡支付");
    }

}
