/*
 * Parses the login-config response body into a LoginConfig using LoginConfig.read.
 */
package com.alritra.gamesdk.login.model;

import com.alritra.gamesdk.data.BaseResult;
import com.alritra.gamesdk.login.model.data.LoginConfig;

import org.json.JSONObject;

public class LoginConfigResult extends BaseResult<LoginConfigResult> {
    public LoginConfig loginConfig;

    @Override
    protected void parseResult(JSONObject result) {
        // read applies defaults for missing keys, so loginConfig is set even for a sparse body.
        loginConfig = LoginConfig.read(result);
    }
}
