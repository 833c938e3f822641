/*
 * Reads the token field from an auth response.
 */
package com.alritra.gamesdk.login.model;

import com.alritra.gamesdk.data.BaseResult;

import org.json.JSONObject;

/**
 * 认证类请求的结果, code 为 0 时带有 token
 */
public class TokenResult extends BaseResult<TokenResult> {
    public String token;

    @Override
    protected void parseResult(JSONObject result) {
        // optString yields "" when the key is absent, so a failed response leaves an empty token
        // rather than null.
        token = result.optString("token");
    }
}
