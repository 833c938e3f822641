/*
 * Declares the login endpoints as Retrofit calls returning RxJava Observables. Each call posts a
 * form-encoded body built from the given map, and each path is resolved against the base URL of
 * the Retrofit instance LoginNetMsgCenter uses.
 */
package com.alritra.gamesdk.login.network;

import com.google.gson.JsonObject;

import java.util.Map;

import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;
import rx.Observable;

/**
 * 登录服务器接口, 参数由 LoginNetMsgCenter 组装
 */
public interface LoginNetService {

    @FormUrlEncoded
    @POST("open/v3/user/loginConfig")
    Observable<JsonObject> loginConfig(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("open/v3/user/loginGuest")
    Observable<JsonObject> loginGuest(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("open/v3/user/loginByToken")
    Observable<JsonObject> loginByToken(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("open/v3/user/loginByMobile")
    Observable<JsonObject> loginByMobile(@FieldMap Map<String, String> params);

    /**
     * The ID-and-password login, called by requestBindTyIDCode.
     */
    @FormUrlEncoded
    @POST("open/v3/user/loginById")
    Observable<JsonObject> loginById(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("open/v3/user/smsCode")
    Observable<JsonObject> smsCode(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("open/v3/user/loginBySmsCode")
    Observable<JsonObject> loginBySmsCode(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("open/v3/user/resetPwd")
    Observable<JsonObject> resetPwd(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("open/v3/user/bindMobile")
    Observable<JsonObject> bindMobile(@FieldMap Map<String, String> params);

    /**
     * One endpoint for both SMS uses; the type field in the map tells them apart.
     */
    @FormUrlEncoded
    @POST("open/v3/user/smsConfig")
    Observable<JsonObject> smsConfig(@FieldMap Map<String, String> params);

    /**
     * Polled repeatedly by QuerySMSSend with the same key.
     */
    @FormUrlEncoded
    @POST("open/v3/user/querySms")
    Observable<JsonObject> querySms(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("open/v3/user/snsLogin")
    Observable<JsonObject> snsLogin(@FieldMap Map<String, String> params);
}
