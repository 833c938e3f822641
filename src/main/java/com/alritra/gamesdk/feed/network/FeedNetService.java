package com.alritra.gamesdk.feed.network;

import com.google.gson.JsonObject;

import java.util.Map;

import retrofit.http.GET;
import retrofit.http.Query;
import retrofit.http.QueryMap;
import retrofit.http.Url;
import rx.Observable;

/**
 * 反馈日志的上报接口, server 为完整的上报地址
 */
public interface FeedNetService {

  /** 上报任意参数 */
  @GET
  Observable<JsonObject> feedBack(@Url String server, @QueryMap Map<String, String> params);

  /** 上报一条反馈: feedBackUrl 为反馈的动作, params 为其内容, 附带应用和用户 */
  @GET
  Observable<JsonObject> feedBack(@Url String server, @Query("feedBackUrl") String feedBackUrl,
      @Query("params") String params, @Query("clientId") String clientId,
      @Query("appId") int appId, @Query("userId") String userId);
}
