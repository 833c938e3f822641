/*
 * Holds the user data from a successful login response, filled field by field by read.
 */
package com.alritra.gamesdk.login.model.data;

import org.json.JSONObject;

/**
 * 登录成功后服务器返回的用户信息
 */
public class LoginInfo {
    public String userId;
    public String userName;
    public String appId;
    public String token;
    public String authorCode;
    public String mobile;
    public String snsId;
    public String snsName;
    public String snsPic;
    public String snsSex;

    /**
     * Every field uses optString, so a missing key becomes "" instead of null.
     */
    public static LoginInfo read(JSONObject result) {
        LoginInfo info = new LoginInfo();
        info.userId = result.optString("userId");
        info.userName = result.optString("userName");
        info.appId = result.optString("appId");
        info.token = result.optString("token");
        info.authorCode = result.optString("authorCode");
        info.mobile = result.optString("mobile");
        info.snsId = result.optString("snsId");
        info.snsName = result.optString("snsName");
        info.snsPic = result.optString("snsPic");
        info.snsSex = result.optString("snsSex");
        return info;
    }
}
