/*
 * A Retrofit interface whose methods each return an Observable of the raw JSON reply. With
 * Retrofit's RxJava support the request is made when the Observable is subscribed. Methods with a
 * fixed path resolve against the Retrofit base URL, while sendMsg and sendMsgPost take a full
 * address through @Url. Upload and user-info calls carry appId, clientId, authorCode and userId.
 * The POST methods send form-encoded fields.
 */
package com.alritra.gamesdk.gameutil;

import com.google.gson.JsonObject;

import java.util.Map;

import retrofit.http.Field;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;
import retrofit.http.QueryMap;
import retrofit.http.Url;
import rx.Observable;

/**
 * 游戏工具类的服务器接口: 头像和图片上传, 用户信息, 以及向任意地址发送参数
 */
public interface GameUtilService {

  /** GET 发送参数到 url */
  @GET
  Observable<JsonObject> sendMsg(@Url String url, @QueryMap Map<String, String> params);

  /** POST 表单发送参数到 url */
  @FormUrlEncoded
  @POST
  Observable<JsonObject> sendMsgPost(@Url String url, @FieldMap Map<String, String> params);

  /** 上传预制头像的地址 */
  @FormUrlEncoded
  @POST("open/ve/user/uploadPreHead")
  Observable<JsonObject> uploadPreHead(@Field("appId") int appId, @Field("clientId") String clientId,
      @Field("authorCode") String authorCode, @Field("userId") String userId,
      @Field("headUrl") String headUrl);

  /** 上传生活照, pic 为 Base64 编码的图片 */
  @FormUrlEncoded
  @POST("open/ve/user/uploadLifePic")
  Observable<JsonObject> upLoadLifePic(@Field("appId") int appId, @Field("clientId") String clientId,
      @Field("authorCode") String authorCode, @Field("userId") String userId,
      @Field("pic") String pic);

  /** 上传本地头像, pic 为 Base64 编码的图片 */
  @FormUrlEncoded
  @POST("open/ve/user/uploadHead")
  Observable<JsonObject> uploadHead(@Field("appId") int appId, @Field("clientId") String clientId,
      @Field("authorCode") String authorCode, @Field("userId") String userId,
      @Field("pic") String pic);

  @FormUrlEncoded
  @POST("open/ve/user/setUserInfo")
  Observable<JsonObject> setUserInfo(@Field("userId") String userId, @Field("authorCode") String authorCode,
      @Field("clientId") String clientId, @Field("appId") int appId,
      @Field("platform") String platform, @Field("name") String name,
      @Field("sex") String sex, @Field("trueName") String trueName,
      @Field("phoneNumber") String phoneNumber, @Field("idcardno") String idcardno,
      @Field("address") String address, @Field("headurl") String headurl);

  /**
   * Sends identity and auth code as query parameters, so they become part of the request URL.
   */
  @GET("open/ve/user/getUserInfo")
  Observable<JsonObject> getUserInfo(@Query("userId") String userId, @Query("authorCode") String authorCode,
      @Query("clientId") String clientId, @Query("appId") int appId);
}
