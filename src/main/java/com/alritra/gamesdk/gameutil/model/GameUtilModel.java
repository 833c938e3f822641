/*
 * Mutable payload classes with public fields, filled in before use. Each one carries an
 * SDKCallBack.UserInfo; PIC names its field uploadCallBack.
 */
package com.alritra.gamesdk.gameutil.model;

import android.os.Bundle;

import com.alritra.gamesdk.api.SDKCallBack;

/**
 * 游戏工具类事件携带的数据
 */
public class GameUtilModel {

  /** 客服中心, 界面关闭时回调 */
  public static class SERVICE {
    public SDKCallBack.UserInfo callback;
  }

  /** 设置用户信息 */
  public static class USERINFO {
    public String platform;
    public String name;
    public String sex;
    public String trueName;
    public String phoneNumber;
    public String idcardno;
    public String address;
    public String headurl;
    public SDKCallBack.UserInfo callback;
  }

  /** 上传图片: 预制头像用 headURL, 本地头像和生活照用 headPath */
  public static class PIC {
    public String headURL;
    public String headPath;
    public SDKCallBack.UserInfo uploadCallBack;
  }

  /** 发送参数的网络请求, httpMethod 为空时用 GET */
  public static class NETWORK {
    public String url;
    public Bundle sendParams;
    public boolean isEncrty;
    public String httpMethod;
    public SDKCallBack.UserInfo callback;
  }
}
