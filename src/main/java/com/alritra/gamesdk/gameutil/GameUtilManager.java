/*
 * Carries out the user-info, picture-upload and generic send requests that arrive as EventBus
 * events. init, run once by getIns, builds a GameUtilService from SDKWrapper's Retrofit and
 * subscribes the handler fields to their request keys. The user-info and picture handlers call the
 * server on the io scheduler and publish the reply JSON, or NET_ERROR on failure, under the
 * matching *_BACK key, where GameUtilCallBack turns it into a callback. NET_SEND_PARAM instead
 * answers its own callback directly. Every gameUtilService call reads the uid, auth code, client
 * id and app id from SDKWrapper at the moment it is sent.
 */
package com.alritra.gamesdk.gameutil;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.event.EventBus;
import com.alritra.gamesdk.event.EventConsts;
import com.alritra.gamesdk.event.EventHandler;
import com.alritra.gamesdk.gameutil.model.GameUtilModel;
import com.alritra.gamesdk.util.Base64;
import com.alritra.gamesdk.util.PicUtils;
import com.alritra.gamesdk.util.SDKBitmapScale;
import com.alritra.gamesdk.util.SDKLog;
import com.alritra.gamesdk.util.SDKValid;
import com.alritra.gamesdk.util.Util;
import com.alritra.gamesdk.util.WXUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import rx.schedulers.Schedulers;

public class GameUtilManager {

  public static final String PIC_URL = "PIC_URL";
  public static final String PIC_HEAD_PATH = "PIC_HEAD_PATH";
  /** 网络请求失败时发出的结果, 与服务器的错误回复同形 */
  private static final String NET_ERROR = "{\"result\":{\"code\":-1,\"info\":\"error: 网络请求异常!\"}}";

  private GameUtilService gameUtilService = null;
  private SDKWrapper sdkWrapper = null;
  private static GameUtilManager gameUtilManager = null;

  public static GameUtilManager getIns() {
    if (gameUtilManager == null) {
      gameUtilManager = new GameUtilManager();
      // Construction runs the field initializers first, so the handler fields below are already
      // set when init subscribes them.
      gameUtilManager.init();
    }
    return gameUtilManager;
  }

  private void init() {
    sdkWrapper = SDKWrapper.getInstance();
    gameUtilService = sdkWrapper.getRetrofit().create(GameUtilService.class);
    EventBus.subscribe(EventConsts.NET_POST_LIFE_PIC, onPostLifePic);
    EventBus.subscribe(EventConsts.NET_POST_PREHEAD, onPostPreHead);
    EventBus.subscribe(EventConsts.NET_POST_NATIVE_HEAD, onPostNativeHead);
    EventBus.subscribe(EventConsts.NET_SEND_PARAM, onSendParams);
    // NET_SET_USERINFO, NET_GET_USERINFO and the three NET_POST_* keys are also subscribed by
    // GameUtilCallBack, which records the callback while this class performs the request.
    EventBus.subscribe(EventConsts.NET_SET_USERINFO, onSetUserInfo);
    EventBus.subscribe(EventConsts.NET_GET_USERINFO, onGetUserInfo);
  }


  //region Event Handlers defining
  EventHandler<Object> onGetUserInfo = new EventHandler<Object>() {
    @Override
    public void call(Object o) {
      // The event payload is ignored, and the request uses only the account values held by
      // SDKWrapper.
      getUserInfo();
    }
  };
  EventHandler<GameUtilModel.USERINFO> onSetUserInfo = new EventHandler<GameUtilModel.USERINFO>() {
    @Override
    public void call(GameUtilModel.USERINFO userInfo) {
      setUserInfo(userInfo);
    }
  };

  EventHandler<GameUtilModel.NETWORK> onSendParams = new EventHandler<GameUtilModel.NETWORK>() {
    @Override
    public void call(final GameUtilModel.NETWORK network) {
      // Validation failures are only logged, and the callback is not invoked, so the caller gets
      // no answer.
      if (null == network) {
        SDKLog.e("参数为空!");
      } else if (null == network.sendParams || TextUtils.isEmpty(network.url)) {
        SDKLog.e("发送参数或者URL不合法");
      } else {
        if (TextUtils.isEmpty(network.httpMethod)) {
          // Writes GET into the passed object itself, so the caller's NETWORK instance keeps this
          // default afterwards.
          network.httpMethod = "GET";
        }
        // Util.sendMsg reports back through the listener below. Every failure kind reaches the
        // callback as -1 with the same message, so the caller cannot tell them apart.
        Util.sendMsg(network.url, network.sendParams, network.isEncrty
            , new Util.RequestListener() {
              @Override
              public void onComplete(String url, String response) {
                // network.callback is not null-checked.
                network.callback.callback(SDKCallBack.UserInfo.USERINFO_CODE_SUCCESS, response);
              }

              @Override
              public void onIOException(IOException e) {
                network.callback.callback(-1, "网络请求异常!");
              }

              @Override
              public void onFileNotFoundException(FileNotFoundException e) {
                network.callback.callback(-1, "网络请求异常!");
              }

              @Override
              public void onMalformedURLException(MalformedURLException e) {
                network.callback.callback(-1, "网络请求异常!");
              }
            }, null, network.httpMethod);
      }

    }
  };

  //endregion

  //region Upload

  /**
   * postPreinitHead：上传预制头像 参数：GameUtilModel 里面的 PIC
   */
  EventHandler<GameUtilModel.PIC> onPostPreHead = new EventHandler<GameUtilModel.PIC>() {
    @Override
    public void call(GameUtilModel.PIC pic) {
      // Only the headURL string is sent, and no image data is read for a preset head.
      if (TextUtils.isEmpty(pic.headURL)) {
        SDKLog.e("自定义URL为空!检查!");
      } else {
        gameUtilService.uploadPreHead(sdkWrapper.getAppId(), sdkWrapper.getClientId(),
            sdkWrapper.getAuthCode(), sdkWrapper.getUid(), pic.headURL)
            .subscribeOn(Schedulers.io())
            .subscribe(new EventHandler<JsonObject>() {
              @Override
              public void call(JsonObject jsonObject) {
                SDKLog.d("JSON====>" + jsonObject.toString());
                EventBus.publish(EventConsts.NET_POST_PIC_BACK, jsonObject.toString());
              }
            }, new EventHandler<Throwable>() {
              @Override
              public void call(Throwable throwable) {
                // A failure is turned into NET_ERROR, so a failed request still produces a result
                // event for GameUtilCallBack.
                throwable.printStackTrace();
                EventBus.publish(EventConsts.NET_POST_PIC_BACK, NET_ERROR);
              }
            });
      }
    }
  };

  EventHandler<GameUtilModel.PIC> onPostLifePic = new EventHandler<GameUtilModel.PIC>() {
    @Override
    public void call(GameUtilModel.PIC pic) {
      String headPath = pic.headPath;
      if (!SDKValid.IsValidString(headPath)) {
        // Unlike the other uploads, a missing image is reported straight to the caller with
        // USERINFO_CODE_FAILED.
        pic.uploadCallBack.callback(SDKCallBack.UserInfo.USERINFO_CODE_FAILED, "图片不存在,无法上传!");
      } else {
        // The image goes through extractThumbNail with 400 and 300 before encoding, and a null
        // result is reported to the caller the same way as a missing path.
        Bitmap bmHead = WXUtil.extractThumbNail(headPath, 400, 300, false);
        if (bmHead == null) {
          pic.uploadCallBack.callback(SDKCallBack.UserInfo.USERINFO_CODE_FAILED, "图片不存在,无法上传!");
        } else {
          byte[] pData = WXUtil.bmpToByteArray(bmHead, false);
          String strPic = Base64.encode(pData);
          gameUtilService.upLoadLifePic(sdkWrapper.getAppId(), sdkWrapper.getClientId(),
              sdkWrapper.getAuthCode(), sdkWrapper.getUid(), strPic)
              .subscribeOn(Schedulers.io())
              .subscribe(new EventHandler<JsonObject>() {
                @Override
                public void call(JsonObject jsonObject) {
                  SDKLog.d("JSON====>" + jsonObject.toString());
                  EventBus.publish(EventConsts.NET_POST_PIC_BACK, jsonObject.toString());
                }
              }, new EventHandler<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                  throwable.printStackTrace();
                  EventBus.publish(EventConsts.NET_POST_PIC_BACK, NET_ERROR);
                }
              });
        }
      }
    }
  };

  EventHandler<GameUtilModel.PIC> onPostNativeHead = new EventHandler<GameUtilModel.PIC>() {
    @Override
    public void call(GameUtilModel.PIC pic) {
      String headPath = pic.headPath;
      // decodeFile returns null when the file cannot be decoded, and that case is reported
      // straight to the caller with USERINFO_CODE_FAILED.
      Bitmap bmpHead = BitmapFactory.decodeFile(headPath);
      if (null == bmpHead) {
        SDKLog.e("头像不存在!");
        pic.uploadCallBack.callback(SDKCallBack.UserInfo.USERINFO_CODE_FAILED, "图片不存在,无法上传!");
        return;
      }
      // 头像统一缩放为 128x128 后覆盖原文件
      if (bmpHead.getWidth() != 128) {
        bmpHead = SDKBitmapScale.scaleImg(bmpHead, 128, 128);
        PicUtils.SaveBMFile(headPath, bmpHead);
      }
      File head = new File(headPath);
      // If the file is gone or readFromFile returns null, the only result is a log entry: no
      // NET_POST_PIC_BACK is published and the caller's callback is not invoked.
      if (head.exists()) {
        byte[] pData = WXUtil.readFromFile(headPath, 0, -1);
        if (pData == null) {
          SDKLog.e(
              "INVALID headFile, read ERR!!!!!");
        } else {
          String strPic = Base64.encode(pData);
          gameUtilService.uploadHead(sdkWrapper.getAppId(), sdkWrapper.getClientId(),
              sdkWrapper.getAuthCode(), sdkWrapper.getUid(), strPic)
              .subscribeOn(Schedulers.io())
              .subscribe(new EventHandler<JsonObject>() {
                @Override
                public void call(JsonObject jsonObject) {
                  SDKLog.d("JSON====>" + jsonObject.toString());
                  EventBus.publish(EventConsts.NET_POST_PIC_BACK, jsonObject.toString());
                }
              }, new EventHandler<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                  throwable.printStackTrace();
                  EventBus.publish(EventConsts.NET_POST_PIC_BACK, NET_ERROR);
                }
              });
        }
      }
    }
  };
  //endregion

  private void setUserInfo(GameUtilModel.USERINFO userInfo) {
    // Every USERINFO field is passed as given, nulls included, after the four account values from
    // SDKWrapper, and the reply goes out as NET_SET_USERINFO_BACK.
    gameUtilService.setUserInfo(sdkWrapper.getUid(), sdkWrapper.getAuthCode(),
        sdkWrapper.getClientId(), sdkWrapper.getAppId(), userInfo.platform, userInfo.name,
        userInfo.sex, userInfo.trueName, userInfo.phoneNumber, userInfo.idcardno, userInfo.address,
        userInfo.headurl)
        .subscribeOn(Schedulers.io())
        .subscribe(new EventHandler<JsonObject>() {
          @Override
          public void call(JsonObject jsonObject) {
            SDKLog.d("JSON====>" + jsonObject.toString());
            EventBus.publish(EventConsts.NET_SET_USERINFO_BACK, jsonObject.toString());
          }
        }, new EventHandler<Throwable>() {
          @Override
          public void call(Throwable throwable) {
            throwable.printStackTrace();
            // NET_ERROR contains "error", so GameUtilCallBack reports this failure to the caller
            // as -1.
            EventBus.publish(EventConsts.NET_SET_USERINFO_BACK, NET_ERROR);
          }
        });
  }


  /**
   * The reply, or on a network error NET_ERROR, goes out as NET_GET_USERINFO_BACK.
   */
  private void getUserInfo() {
    gameUtilService.getUserInfo(sdkWrapper.getUid(), sdkWrapper.getAuthCode(),
        sdkWrapper.getClientId(), sdkWrapper.getAppId())
        .subscribeOn(Schedulers.io())
        .subscribe(new EventHandler<JsonObject>() {
          @Override
          public void call(JsonObject jsonObject) {
            SDKLog.d("JSON====>" + jsonObject.toString());
            EventBus.publish(EventConsts.NET_GET_USERINFO_BACK, jsonObject.toString());
          }
        }, new EventHandler<Throwable>() {
          @Override
          public void call(Throwable throwable) {
            throwable.printStackTrace();
            EventBus.publish(EventConsts.NET_GET_USERINFO_BACK, NET_ERROR);
          }
        });
  }
}
