/*
 * Parses a login response into a LoginInfo, but only on success.
 */
package com.alritra.gamesdk.login.model;

import com.alritra.gamesdk.data.BaseResult;
import com.alritra.gamesdk.login.model.data.LoginInfo;

import org.json.JSONObject;

/**
 * 登录结果, code 为 0 时带有 loginInfo
 */
public class LoginResult extends BaseResult<LoginResult> {
    public LoginInfo loginInfo;

    @Override
    protected void parseResult(JSONObject result) {
        // With a non-zero code loginInfo stays null, so callers must check the code before using
        // it.
        if (getCode() == 0) {
            loginInfo = LoginInfo.read(result);
        }
    }
}
