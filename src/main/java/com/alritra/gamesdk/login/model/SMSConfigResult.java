/*
 * Parses the SMS config response and keeps the nested configInfo object when one is present.
 */
package com.alritra.gamesdk.login.model;

import com.alritra.gamesdk.data.BaseResult;
import com.alritra.gamesdk.login.model.data.SMSConfigInfo;

import org.json.JSONObject;

/**
 * 一键登录/绑定的短信配置, 没有 configInfo 时为 null
 */
public class SMSConfigResult extends BaseResult<SMSConfigResult> {
    public SMSConfigInfo configInfo;

    @Override
    protected void parseResult(JSONObject result) {
        JSONObject info = result.optJSONObject("configInfo");
        // optJSONObject returns null for a missing key or a non-object value, and both cases leave
        // configInfo null.
        if (info != null) {
            configInfo = SMSConfigInfo.read(info);
        }
    }
}
