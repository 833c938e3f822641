package com.alritra.gamesdk.pay.network;

import com.google.gson.JsonObject;

import java.util.Map;

import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;
import rx.Observable;

/**
 * 支付相关的服务器接口, 参数按表单发送
 */
public interface PayNetService {

    /** 商品的支付方式*/
    @FormUrlEncoded
    @POST("open/v4/pay/types")
    Observable<JsonObject> payTypes(@FieldMap Map<String, String> params);

    /** 下单*/
    @FormUrlEncoded
    @POST("open/v4/pay/order")
    Observable<JsonObject> order(@FieldMap Map<String, String> params);

    /** 查询订单状态*/
    @FormUrlEncoded
    @POST("open/v4/pay/order/query")
    Observable<JsonObject> queryOrder(@FieldMap Map<String, String> params);

    /** 取消订单*/
    @FormUrlEncoded
    @POST("open/v4/pay/order/cancel")
    Observable<JsonObject> cancelOrder(@FieldMap Map<String, String> params);
}
