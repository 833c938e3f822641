/*
 * The contract for a third-party login provider, called for first login and for account switching.
 */
package com.alritra.gamecenter.android.thirdSDK;

import com.alritra.gamesdk.event.data.LoginEventData;

/**
 * 第三方登录 SDK: 在 LoginSDKs 中按登录方式注册
 */
public interface SDKLogin {
    void login(LoginEventData.Login loginData);

    void switchLogin(LoginEventData.Login loginData);
}
