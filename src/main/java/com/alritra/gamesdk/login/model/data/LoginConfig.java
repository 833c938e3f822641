/*
 * LoginConfig.read turns one JSON object into this config. PreLoginAct uses single, account,
 * local, tips and the SdkInfo list to build its buttons. Missing keys fall back to defaults, and
 * sdks stays null when the response has no array.
 */
package com.alritra.gamesdk.login.model.data;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录方式配置: 服务器下发, 取不到时由本地配置生成
 */
public class LoginConfig {
    /** 是否允许单机模式*/
    public boolean single;
    /** 是否显示账号登录*/
    public boolean account;
    /** 是否显示本地账号列表*/
    public boolean local;
    /**
     * Read from JSON, but not used by the login screens here.
     */
    public String forceLogin;
    public String tips;
    public List<SdkInfo> sdks;

    /**
     * One login way: name is the key passed to thirdLogin, label is the button text.
     */
    public static class SdkInfo {
        public String name;
        public String label;
        public boolean force;
    }

    public static LoginConfig read(JSONObject result) {
        LoginConfig config = new LoginConfig();
        // account and local default to true when the key is absent, so an empty response still
        // shows account login and saved accounts.
        config.account = result.optBoolean("account", true);
        config.local = result.optBoolean("local", true);
        config.forceLogin = result.optString("forceLogin");
        config.tips = result.optString("tips");
        // Array items that are not JSON objects are skipped, so sdks can be shorter than the
        // array.
        JSONArray array = result.optJSONArray("sdks");
        if (array != null) {
            config.sdks = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    SdkInfo info = new SdkInfo();
                    info.name = item.optString("name");
                    info.label = item.optString("label");
                    // Missing force reads as false.
                    info.force = item.optBoolean("force");
                    config.sdks.add(info);
                }
            }
        }
        return config;
    }
}
