/*
 * Keeps the caller callbacks that arrive with user-info and picture-upload request events, and
 * invokes them when the matching *_BACK result string is published. GameUtilManager handles the
 * same request keys by calling the server, so this class only records whom to answer. Each stored
 * callback is replaced by the next request of its kind. Overlapping requests of one kind therefore
 * all answer to the latest caller, and a result that arrives before any request is dropped.
 */
package com.alritra.gamesdk.gameutil;

import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.event.EventBus;
import com.alritra.gamesdk.event.EventConsts;
import com.alritra.gamesdk.event.EventHandler;
import com.alritra.gamesdk.gameutil.model.GameUtilModel;
import com.alritra.gamesdk.util.SDKLog;

public class GameUtilCallBack {

  private static GameUtilCallBack ins = null;

  /**
   * The first call builds the instance and registers its handlers, and later calls return that
   * same instance without subscribing again.
   */
  public static GameUtilCallBack getIns() {
    if (ins == null) {
      ins = new GameUtilCallBack();
      ins.init();
    }
    return ins;
  }

  private SDKCallBack.UserInfo getUserInfoCallback = null;
  private SDKCallBack.UserInfo setUserInfoCallback;
  private SDKCallBack.Weixin weixinShareCallback = null;
  /**
   * Static and shared by the prehead, native head and life picture uploads, which overwrite one
   * another.
   */
  private  static SDKCallBack.UserInfo upLoadPicCallBack = null;

  private void init() {
    // 设置用户信息的回调接口
    EventBus.subscribe(EventConsts.NET_SET_USERINFO, new EventHandler<GameUtilModel.USERINFO>() {
      @Override
      public void call(GameUtilModel.USERINFO setUserInfo) {
        setUserInfoCallback = setUserInfo.callback;
      }
    });

    // 获取设置结果
    EventBus.subscribe(EventConsts.NET_SET_USERINFO_BACK, new EventHandler<String>() {
      @Override
      public void call(String o) {
        if (setUserInfoCallback != null) {
          // GameUtilManager publishes NET_ERROR when a request fails, and that text contains
          // "error:", so a network failure reaches the caller as -1 with that JSON as its message.
          if (o.contains("error")) {
            setUserInfoCallback.callback(-1, o);
          } else {
            setUserInfoCallback.callback(SDKCallBack.UserInfo.USERINFO_CODE_SUCCESS, o);
          }
        }
      }
    });

    // 上传预制头像
    EventBus.subscribe(EventConsts.NET_POST_PREHEAD, new EventHandler<GameUtilModel.PIC>() {
      @Override
      public void call(GameUtilModel.PIC pic) {
        upLoadPicCallBack = pic.uploadCallBack;
      }
    });

    EventBus.subscribe(EventConsts.NET_POST_NATIVE_HEAD, new EventHandler<GameUtilModel.PIC>() {
      @Override
      public void call(GameUtilModel.PIC pic) {
        upLoadPicCallBack = pic.uploadCallBack;
      }
    });

    EventBus.subscribe(EventConsts.NET_POST_LIFE_PIC, new EventHandler<GameUtilModel.PIC>() {
      @Override
      public void call(GameUtilModel.PIC pic) {
        upLoadPicCallBack = pic.uploadCallBack;
      }
    });

    // 获取上传头像结果
    EventBus.subscribe(EventConsts.NET_POST_PIC_BACK, new EventHandler<String>() {
      @Override
      public void call(String s) {
        SDKLog.d("post pic msg back====>" + s);
        // A result that arrives before any upload request has been seen is logged and dropped.
        if (upLoadPicCallBack == null) {
          return;
        }
        // Upload failure is reported as USERINFO_CODE_FAILED, unlike -1 for set user info.
        if (s.contains("error")) {
          upLoadPicCallBack.callback(SDKCallBack.UserInfo.USERINFO_CODE_FAILED, s);
        } else {
          upLoadPicCallBack.callback(SDKCallBack.UserInfo.USERINFO_CODE_SUCCESS, s);
        }
      }
    });

    // 获取用户信息的相关
    EventBus.subscribe(EventConsts.NET_GET_USERINFO, new EventHandler<SDKCallBack.UserInfo>() {
      @Override
      public void call(SDKCallBack.UserInfo callback) {
        // NET_GET_USERINFO carries the callback itself as its payload, unlike the set and upload
        // keys, which wrap it in a GameUtilModel object.
        getUserInfoCallback = callback;
      }
    });

    // 获取返回
    EventBus.subscribe(EventConsts.NET_GET_USERINFO_BACK, new EventHandler<String>() {
      @Override
      public void call(String o) {
        if (getUserInfoCallback != null) {
          // As for set user info, any occurrence of "error" reports -1, otherwise 0.
          if (o.contains("error")) {
            getUserInfoCallback.callback(-1, o);
          } else {
            getUserInfoCallback.callback(SDKCallBack.UserInfo.USERINFO_CODE_SUCCESS, o);
          }
        }
      }
    });
  }
}
