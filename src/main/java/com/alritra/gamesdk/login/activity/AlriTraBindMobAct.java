/*
 * A screen for binding a phone number to an account. start passes tyId and a fromDirect flag; init
 * uses tyId as the userId to find the local account and shows one-key bind only when fromDirect is
 * set and that account exists. Manual bind checks phone and code through LoginManagerV3, picks a
 * token and passes the bindMobile request to loginWithToken.
 */
package com.alritra.gamesdk.login.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.alritra.gamesdk.activity.AlriTraBaseActivity;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.login.LocalDataManager;
import com.alritra.gamesdk.login.LoginManager;
import com.alritra.gamesdk.login.model.data.LocalLoginDataWrapper;
import com.alritra.gamesdk.login.network.LoginNetMsgCenter;
import com.alritra.gamesdk.login.v3.LoginManagerV3;

/**
 * 绑定手机: 手机号 + 验证码. 绑定后用新的 token 登录, 结果经登录回调交给游戏.
 * 直接打开(fromDirect)且本地有该账号时可一键绑定
 */
public class AlriTraBindMobAct extends AlriTraBaseActivity {
    private static final String KEY_FROM_DIRECT = "fromDirect";
    private static final String KEY_TY_ID = "tyId";

    private EditText phone;
    private EditText code;
    private View oneKeyBind;
    private String tyId;
    private LocalLoginDataWrapper account;

    /**
     * tyId may be null; getUserInfoWrapperById then returns null and the one-key button stays
     * hidden.
     */
    public static void start(Context context, boolean fromDirect, String tyId) {
        Intent intent = new Intent(context, AlriTraBindMobAct.class);
        intent.putExtra(KEY_FROM_DIRECT, fromDirect);
        intent.putExtra(KEY_TY_ID, tyId);
        context.startActivity(intent);
    }

    @Override
    public int getContentLayoutId() {
        return getLayoutId("alritra_bind_mob");
    }

    @Override
    protected void setupComponent() {
        phone = (EditText) findViewById("alritra_phone");
        code = (EditText) findViewById("alritra_code");
        oneKeyBind = findViewById("alritra_onekey_bind");
        // The phone field is read when the button is clicked, not at setup.
        findViewById("alritra_get_code").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginManagerV3.getInstance().sendSmsCode(AlriTraBindMobAct.this, AlriTraLoginAct.text(phone));
            }
        });
        findViewById("alritra_bind").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bind();
            }
        });
        oneKeyBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 失败时提示, 留在本界面手动绑定
                LoginManager.getInstance().oneKeyBindMobile(AlriTraBindMobAct.this, account);
            }
        });
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        tyId = getIntent().getStringExtra(KEY_TY_ID);
        account = LocalDataManager.getIns().getUserInfoWrapperById(tyId);
        // Defaults to true, so an intent without the extra counts as direct.
        boolean fromDirect = getIntent().getBooleanExtra(KEY_FROM_DIRECT, true);
        oneKeyBind.setVisibility(fromDirect && account != null ? View.VISIBLE : View.GONE);
    }

    private void bind() {
        LoginManagerV3 v3 = LoginManagerV3.getInstance();
        String mobile = AlriTraLoginAct.text(phone);
        String smsCode = AlriTraLoginAct.text(code);
        // The checks short-circuit: when the phone fails, checkCode is not called.
        if (!v3.checkPhone(mobile) || !v3.checkCode(smsCode)) {
            return;
        }
        // Uses the SDK's current token first and falls back to the stored token of the local
        // account. If both are empty, or there is no account, the token sent stays empty.
        String token = SDKWrapper.getInstance().getToken();
        if (TextUtils.isEmpty(token) && account != null) {
            token = account.getToken();
        }
        // The request from bindMobile goes straight into loginWithToken; this screen keeps no
        // state about the result.
        v3.loginWithToken(this, LoginNetMsgCenter.getInstance().bindMobile(this, token, tyId, mobile, smsCode));
    }

    @Override
    protected void freeComponent() {
    }
}
