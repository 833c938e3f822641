/*
 * Sends feedback logs through an HTTP service built from SDKWrapper's Retrofit. init must run
 * before the two-string feedBack, which uses the shared feedService without building one. The
 * Bundle variant resolves its own server first and returns the Observable for the caller to
 * subscribe to. The string variant subscribes itself and only logs the outcome through
 * onRequestBack.
 */
package com.alritra.gamesdk.feed;

import android.os.Bundle;
import android.text.TextUtils;

import com.alritra.gamesdk.android.TyTransformer;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.feed.network.FeedNetService;
import com.alritra.gamesdk.util.SDKLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;

public class FeedManager {

  private static final String FEED_SERVER = "http://feedlog.example/clog/report";
  private static FeedManager ins = null;

  public static FeedManager getInstance() {
    if (ins == null) {
      ins = new FeedManager();
    }
    return ins;
  }

  private FeedNetService feedService = null;

  private FeedManager() {

  }

  public void init() {
    getFeedNetService(FEED_SERVER);
  }

  /** 获取反馈服务接口, 未指定或为默认地址时使用默认服务*/
  private String getFeedNetService(String server) {
    if (!TextUtils.isEmpty(server) && !server.equalsIgnoreCase(FEED_SERVER)) {
      feedService = SDKWrapper.getInstance()
          .getRetrofit(true, server).create(FeedNetService.class);
    } else {
      if (feedService == null) {
        feedService = SDKWrapper.getInstance()
            .getRetrofit(true, FEED_SERVER).create(FeedNetService.class);
      }
      server = FEED_SERVER;
    }
    return server;
  }

  /** 从bundle里面得到要反馈内容*/
  public Observable<JSONObject> feedBack(String server, Bundle bundle) {
    server = getFeedNetService(server);
    Set<String> set = bundle.keySet();
    Iterator<String> iterator = set.iterator();
    Map<String, String> param = new HashMap<>();
    while (iterator.hasNext()) {
      String key = iterator.next();
      // String.valueOf turns every value into text, so an int 3 becomes "3" and a key mapped to
      // null becomes "null".
      param.put(key, String.valueOf(bundle.get(key)));
    }
    return feedService.feedBack(server, param)
        .compose(TyTransformer.getJsonTransformer(false));
  }

  /** 上报反馈日志*/
  public void feedBack(String feedBackUrl, String params) {
    // Always posts to FEED_SERVER with the current feedService, adding the client id, app id and
    // uid from SDKWrapper after the caller's URL and params.
    Observable<JSONObject> feedBackRes = feedService.feedBack(FEED_SERVER, feedBackUrl, params,
        SDKWrapper.getInstance().getClientId(),
        SDKWrapper.getInstance().getAppId(),
        SDKWrapper.getInstance().getUid())
        .compose(TyTransformer.getJsonTransformer(false));
    feedBackRes.subscribe(new Subscriber<JSONObject>() {
      @Override
      public void onCompleted() {

      }

      @Override
      public void onError(Throwable e) {
        SDKLog.e(e.getLocalizedMessage(), e);
      }

      @Override
      public void onNext(JSONObject jsonObject) {
        onRequestBack(jsonObject);
      }
    });

  }

  private void onRequestBack(JSONObject jsonObj) {
    SDKLog.i(jsonObj != null ? jsonObj.toString() : "feed back log json is empty");
    JSONObject result = jsonObj != null ? jsonObj.optJSONObject("result") : null;
    if (result != null) {
      String ok = result.optString("ok");

      // optString gives "" when ok is absent, so only an explicit "1" logs success, and any other
      // value passes without a message.
      if (ok.equals("1")) {
        SDKLog.i("feed back log success!");
      }
    }
  }
}
