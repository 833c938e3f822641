/*
 * Plain holders for login event payloads. SNSLogin carries a social-network id, extra text and the
 * callback for its result, while Login gathers the login, exit and extend callbacks with a
 * context, extra info and an SDK name.
 */
package com.alritra.gamesdk.event.data;

import android.content.Context;

import com.alritra.gamesdk.api.SDKCallBack;

public class LoginEventData {
    public static class SNSLogin {
        public String snsOthers;
        public String snsID;
        public SDKCallBack.Login snsLoginCallback;
    }
    /**
     *    登录的数据
     */
    public static class Login {
        public SDKCallBack.Login login;
        public SDKCallBack.Exit exit;
        public SDKCallBack.Extend extend;
        public Context context;

        public String thirdExtendInfo;// 额外信息

        public String sdkName;
    }
}
