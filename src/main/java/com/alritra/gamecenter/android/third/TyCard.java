package com.alritra.gamecenter.android.third;

import com.alritra.gamesdk.event.EventBus;
import com.alritra.gamesdk.event.data.PayEventData;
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
        // Card payment only publishes an event for a network handler to process.
        EventBus.publish("NET_TY_CARD_PAY",chargeData);
        SDKToast.Toast("充值卡支付");
    }

}
