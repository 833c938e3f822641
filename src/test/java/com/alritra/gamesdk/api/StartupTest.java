/*
 * Checks what SDK startup in SdkTestCase leaves in place: which pay and login SDK objects are
 * registered under which ids, the activity and server kept by SDKWrapper, and the login ways the
 * server returns. A second test runs init again without a server URL and checks the default server
 * scheme and that card-pay events still reach one handler.
 */
package com.alritra.gamesdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alritra.gamecenter.android.thirdSDK.AliPayEasySDK;
import com.alritra.gamecenter.android.thirdSDK.AliPayFreeSDK;
import com.alritra.gamecenter.android.thirdSDK.TyCardSDK;
import com.alritra.gamecenter.android.thirdSDK.UnionPaySDK;
import com.alritra.gamecenter.android.thirdSDK.WeiXinPaySDK;
import com.alritra.gamecenter.android.thirdSDK.WeixinWapSDK;
import com.alritra.gamecenter.android.thirdSDK.manager.LoginSDKs;
import com.alritra.gamecenter.android.thirdSDK.manager.PaySDKs;
import com.alritra.gamesdk.SdkTestCase;
import com.alritra.gamesdk.event.EventBus;
import com.alritra.gamesdk.event.EventHandler;
import com.alritra.gamesdk.event.data.PayEventData;
import com.alritra.gamesdk.login.LoginManager;
import com.alritra.gamesdk.login.model.LoginConfigResult;
import com.alritra.gamesdk.login.model.data.LoginConfig;
import com.alritra.gamesdk.pay.model.OrderInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

import rx.functions.Action1;

public class StartupTest extends SdkTestCase {

    @Test
    public void startUpJoinsThePaySdksTheLoginSdksAndTheServer() throws Exception {
        // Each charge-type id maps to its SDK class; some ids share a single instance, such as
        // wxwap with wxh5, and the weixin pay object is also the login SDK under both weixin and
        // weixinPay.
        PaySDKs pay = PaySDKs.get();
        assertTrue(pay.getSDK("alritra.card") instanceof TyCardSDK);
        assertTrue(pay.getSDK("unionpay") instanceof UnionPaySDK);
        assertTrue(pay.getSDK("alipay") instanceof AliPayEasySDK);
        assertTrue(pay.getSDK("alifree") instanceof AliPayFreeSDK);
        assertTrue(pay.getSDK("weixin") instanceof WeiXinPaySDK);
        assertTrue(pay.getSDK("wxwap") instanceof WeixinWapSDK);
        assertSame(pay.getSDK("wxwap"), pay.getSDK("wxh5"));
        assertSame(pay.getSDK("weixin"), LoginSDKs.get().getSDK("weixin"));
        assertSame(pay.getSDK("weixin"), LoginSDKs.get().getSDK("weixinPay"));
        // init keeps the activity passed to it and the server URL from SdkTestCase.
        assertSame(game, SDKWrapper.getInstance().getAct());
        assertEquals(serverUrl, SDKWrapper.getInstance().getServer());

        // One-element array so the Action1 can hand the result back to the test method.
        final LoginConfigResult[] answer = new LoginConfigResult[1];
        LoginManager.getInstance().configLoginWay(game).subscribe(new Action1<LoginConfigResult>() {
            @Override
            public void call(LoginConfigResult result) {
                answer[0] = result;
            }
        });
        // The subscriber may run on a later main-looper pass, which waitFor drives while polling.
        waitFor("the login config", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answer[0] != null;
            }
        });
        // Code 0 is success, and the ways must come back in the order the server lists them.
        assertEquals(0, answer[0].getCode());
        List<String> ways = new ArrayList<>();
        for (LoginConfig.SdkInfo sdk : answer[0].loginConfig.sdks) {
            ways.add(sdk.name);
        }
        assertEquals(Arrays.asList("tyGuest", "tyAccount", "tyOneKey", "weixin"), ways);
    }

    @Test
    public void relaunchWithoutAConfiguredServerUsesHttpsAndKeepsOneHandlerPerEvent() throws Exception {
        // This subscription is made before the second init, so if init registered the card handler
        // again, one publish below would reach NET_TY_CARD_PAY twice.
        final List<Object> cardPays = new ArrayList<>();
        EventBus.subscribe("NET_TY_CARD_PAY", new EventHandler<Object>() {
            @Override
            public void call(Object data) {
                cardPays.add(data);
            }
        });
        Activity relaunched = Robolectric.buildActivity(Activity.class).setup().get();
        // The two-argument init carries no server, so the server kept by SDKWrapper falls back to
        // an https address.
        SDKAPI.getIns().init(relaunched, 6);
        assertTrue(SDKWrapper.getInstance().getServer().startsWith("https://"));

        PayEventData.PayData card = new PayEventData.PayData();
        card.orderInfo = new OrderInfo();
        // The charge type alritra.card routes THIRD_CARD_PAY to the card handler, which
        // republishes it on NET_TY_CARD_PAY; exactly one delivery is required.
        card.orderInfo.chargeType = "alritra.card";
        EventBus.publish("THIRD_CARD_PAY", card);
        assertEquals(1, cardPays.size());
    }
}
