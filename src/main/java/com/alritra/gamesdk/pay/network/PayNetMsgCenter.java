/*
 * Builds the form parameters for the four payment calls and returns their replies as JSON. Each
 * call starts from baseParams, adds its own fields and goes through PayNetService. init must run
 * first, since service stays null until it creates the Retrofit proxy. PayManager.init calls it on
 * every SDK init, so the proxy follows the current Retrofit instance.
 */
package com.alritra.gamesdk.pay.network;

import com.alritra.gamesdk.android.TyTransformer;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.event.data.PayEventData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import rx.Observable;

/**
 * 支付请求: 每个请求都带上用户和应用参数; 结果在主线程交给订阅者, 订阅者可直接弹出对话框
 */
public class PayNetMsgCenter {
    /**
     * Created on the first getIns call.
     */
    private static PayNetMsgCenter ins = null;
    private PayNetService service = null;

    public static PayNetMsgCenter getIns() {
        if (ins == null) {
            ins = new PayNetMsgCenter();
        }
        return ins;
    }

    public void init() {
        service = SDKWrapper.getInstance().getRetrofit().create(PayNetService.class);
    }

    /**
     * Read fresh on every request, so a login change between calls changes the user fields sent.
     */
    private Map<String, String> baseParams() {
        SDKWrapper wrapper = SDKWrapper.getInstance();
        Map<String, String> params = new HashMap<>();
        put(params, "userId", wrapper.getUid());
        put(params, "authCode", wrapper.getAuthCode());
        put(params, "appId", String.valueOf(wrapper.getAppId()));
        put(params, "clientId", wrapper.getClientId());
        return params;
    }

    private static void put(Map<String, String> params, String key, String value) {
        // Null becomes "", so every key is always present in the form and the server sees an empty
        // field rather than a missing one.
        params.put(key, value == null ? "" : value);
    }

    /**
     * 商品的支付方式, 服务器同时返回商品的名称和价格
     */
    public Observable<JSONObject> payTypes(PayEventData.PayReq payReq) {
        Map<String, String> params = baseParams();
        put(params, "prodId", payReq.prodId);
        put(params, "prodName", payReq.prodName);
        put(params, "prodCount", payReq.prodCount);
        // name() sends the enum constant's name, so renaming a constant changes the value the
        // server receives.
        put(params, "productType", payReq.productType.name());
        // All four payment calls pass true to the JSON transformer, unlike the push token submit.
        return service.payTypes(params).compose(TyTransformer.getJsonTransformer(true));
    }

    /**
     * 下单; 价格取服务器返回的商品价格, 没有时取请求中的价格; extraMap 中的参数原样带上
     */
    public Observable<JSONObject> getOrderInfo(PayEventData.PayData payData) {
        PayEventData.PayReq payReq = payData.payReq;
        Map<String, String> params = baseParams();
        put(params, "prodId", payReq.prodId);
        put(params, "prodName", payReq.prodName);
        put(params, "prodCount", payReq.prodCount);
        // Example: a server price of "6.00" with a request price of "5.00" sends "6.00". Without
        // productInfo, the request price is used.
        put(params, "prodPrice", payData.productInfo != null ? payData.productInfo.prodPrice : payReq.prodPrice);
        put(params, "productType", payReq.productType.name());
        put(params, "appInfo", payReq.appInfo);
        // payType must be set beforehand, as choosePayType does; dereferencing a null payType here
        // throws.
        put(params, "payType", payData.payType.paytype);
        if (payData.extraMap != null) {
            // Extra entries go in last, so a key such as prodPrice in extraMap replaces the value
            // set above.
            for (Map.Entry<String, String> entry : payData.extraMap.entrySet()) {
                put(params, entry.getKey(), entry.getValue());
            }
        }
        return service.order(params).compose(TyTransformer.getJsonTransformer(true));
    }

    /**
     * 查询订单; 结果在主线程处理, QueryOrder 会据此弹出等待或失败对话框
     */
    public Observable<JSONObject> queryOrder(String orderId, String paytype) {
        Map<String, String> params = baseParams();
        put(params, "orderId", orderId);
        put(params, "payType", paytype);
        return service.queryOrder(params).compose(TyTransformer.getJsonTransformer(true));
    }

    /**
     * 上报订单取消或失败
     */
    public Observable<JSONObject> cancelOrder(PayEventData.ChargeCancel data) {
        Map<String, String> params = baseParams();
        put(params, "orderId", data.orderId);
        put(params, "payType", data.payType);
        put(params, "errInfo", data.errInfo);
        put(params, "reason", data.reason);
        return service.cancelOrder(params).compose(TyTransformer.getJsonTransformer(true));
    }
}
