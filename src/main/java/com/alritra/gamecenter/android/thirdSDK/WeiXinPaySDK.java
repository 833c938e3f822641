/*
 * Connects WeChat as both a pay SDK and a login SDK through one CWeiXin made in
 * onApplicationCreate. It is registered as pay SDK "weixin" and as login SDK under "weixin" and
 * "weixinPay". The first activity creation subscribes share and user-info events. Orders carry the
 * WeChat app id, and replies are parsed as OrderInfoResult4WX before AppPay runs.
 */
package com.alritra.gamecenter.android.thirdSDK;

import android.app.Activity;
import android.app.Application;

import com.alritra.gamecenter.android.third.CWeiXin;
import com.alritra.gamecenter.android.thirdSDK.manager.LoginSDKs;
import com.alritra.gamecenter.android.thirdSDK.manager.PaySDKs;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.dialog.DialogFactory;
import com.alritra.gamesdk.event.EventBus;
import com.alritra.gamesdk.event.EventHandler;
import com.alritra.gamesdk.event.data.LoginEventData;
import com.alritra.gamesdk.event.data.PayEventData.PayData;
import com.alritra.gamesdk.event.data.WeixinShareData.PicData;
import com.alritra.gamesdk.event.data.WeixinShareData.UrlData;
import com.alritra.gamesdk.gameutil.model.GameUtilModel;
import com.alritra.gamesdk.login.LoginManager;
import com.alritra.gamesdk.pay.model.response.OrderInfoResult4WX;

import java.util.HashMap;

public class WeiXinPaySDK extends SDKPayImpl implements SDKLogin {

    /**
     * Set in onApplicationCreate. login, switchLogin and pay use it without a null check, so they
     * depend on that step having run.
     */
    private CWeiXin cWeiXin = null;
    /**
     * Serves as the pay key and a login key, and is compared against the forced login SDK name in
     * switchLogin.
     */
    private String sdkName = "weixin";
    private boolean subscribed = false;

    @Override
    protected void onOrderBack(PayData payData) {
        OrderInfoResult4WX result = new OrderInfoResult4WX()
                .parse((String) payData.obj);
        // A null result shows the generic "下单失败" text; otherwise the server's message is shown.
        if (result == null || result.getCode() != 0 || result.orderInfo == null) {
            DialogFactory.createOneButtonDialog(result == null ? "下单失败" : result.getInfo(), null);
            return;
        }
        payData.orderInfo = result.orderInfo;

        // Pays only if the registry maps this order's pay type to this instance.
        if (PaySDKs.get().getSDK(payData.payType.paytype).equals(this)) {
            pay(payData);
        }
    }

    @Override
    protected HashMap<String, String> getExtraParamsMap() {
        HashMap<String, String> map = super.getExtraParamsMap();
        // Added even when WXAPPID is empty or missing, unlike the base extras, which skip empty
        // values.
        String appId = getString("WXAPPID");
        map.put("wxappId", appId);
        return map;
    }

    @Override
    public void onActivityCreate(Activity activity) {
        // Subscribes once, however often the activity is created. Each handler checks cWeiXin
        // because events can arrive before onApplicationCreate has set it.
        if (subscribed) {
            return;
        }
        subscribed = true;
        EventBus.subscribe("WEIXIN_SHARE_URL", new EventHandler<UrlData>() {
            @Override
            public void call(UrlData data) {
                if (cWeiXin != null) {
                    cWeiXin.SendApp(data.title, data.des, data.picRes, data.url, data.type, data.picResPath);
                }
            }
        });

        EventBus.subscribe("WEIXIN_SHARE_PICTURE", new EventHandler<PicData>() {
            @Override
            public void call(PicData data) {
                if (cWeiXin != null) {
                    cWeiXin.SendPicToWeChat(data.path, data.type);
                }
            }
        });

        EventBus.subscribe("NET_SET_USERINFO_WEIXIN", new EventHandler<GameUtilModel.USERINFO>() {
            @Override
            public void call(GameUtilModel.USERINFO userinfo) {
                if (cWeiXin != null) {
                    cWeiXin.getSnsUserInfo(userinfo);
                }
            }
        });
    }

    @Override
    public void login(LoginEventData.Login loginData) {
        cWeiXin.login(loginData.login);
    }

    /**
     * Clears the WeChat token first; login goes straight to WeChat again only if the forced login
     * SDK is weixin or weixinPay, otherwise it switches to Alritra login.
     */
    @Override
    public void switchLogin(LoginEventData.Login loginData) {
        cWeiXin.clearToken();
        // Both names are compared ignoring case. They match the two login keys registered in
        // onApplicationCreate.
        if (sdkName.equalsIgnoreCase(SDKWrapper.getInstance().getForceLoginSDKName())
                || "weixinPay".equalsIgnoreCase(SDKWrapper.getInstance().getForceLoginSDKName())) {
            login(loginData);
        } else {
            LoginManager.getInstance().switchAlritra();
        }
    }

    @Override
    public void pay(final PayData payData) {
        // Uses the orderInfo that onOrderBack stored from the parsed reply.
        cWeiXin.AppPay(payData);
    }

    @Override
    public void onApplicationCreate(Application app) {
        cWeiXin = new CWeiXin(app);
        PaySDKs.get().regist(sdkName, this);
        LoginSDKs.get().regist(sdkName, this);
        LoginSDKs.get().regist("weixinPay", this);
    }
}
