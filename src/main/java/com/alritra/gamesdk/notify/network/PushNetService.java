package com.alritra.gamesdk.notify.network;

import com.google.gson.JsonObject;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;
import rx.Observable;

/**
 * 推送服务的接口
 */
public interface PushNetService {

    /** 提交设备的推送 token, pushFrom 为推送来源 */
    @FormUrlEncoded
    @POST("open/ve/push/token")
    Observable<JsonObject> submitToken(@Field("token") String token, @Field("pushFrom") String pushFrom,
                                       @Field("appId") String appId, @Field("clientId") String clientId,
                                       @Field("userId") String userId);
}
