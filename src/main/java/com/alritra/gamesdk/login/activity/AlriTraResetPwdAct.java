/*
 * Resets the password for a phone number and then logs in. The get-code button asks LoginManagerV3
 * to send an SMS code to the typed phone. The reset button checks phone, code and new password,
 * then sends all three to resetPwd. The token in that response is passed to loginWithToken, so a
 * successful reset ends in a normal token login.
 */
package com.alritra.gamesdk.login.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.alritra.gamesdk.activity.AlriTraBaseActivity;
import com.alritra.gamesdk.login.network.LoginNetMsgCenter;
import com.alritra.gamesdk.login.v3.LoginManagerV3;
import com.alritra.gamesdk.util.SDKToast;
import com.alritra.gamesdk.util.Util;

/**
 * 重置密码: 手机号 + 验证码 + 新密码, 成功后用新的 token 登录
 */
public class AlriTraResetPwdAct extends AlriTraBaseActivity {
    private EditText phone;
    private EditText code;
    private EditText pwd;

    public static void start(Context context) {
        context.startActivity(new Intent(context, AlriTraResetPwdAct.class));
    }

    @Override
    public int getContentLayoutId() {
        return getLayoutId("alritra_reset_pwd");
    }

    @Override
    protected void setupComponent() {
        phone = (EditText) findViewById("alritra_phone");
        code = (EditText) findViewById("alritra_code");
        pwd = (EditText) findViewById("alritra_pwd");
        findViewById("alritra_get_code").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // sendSmsCode validates the phone itself and toasts on a bad number, so no check
                // is repeated here.
                LoginManagerV3.getInstance().sendSmsCode(AlriTraResetPwdAct.this, AlriTraLoginAct.text(phone));
            }
        });
        findViewById("alritra_reset").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reset();
            }
        });
    }

    @Override
    protected void init(Bundle savedInstanceState) {
    }

    /**
     * Validation order is phone, code, password; the first failure shows its toast and stops the
     * reset.
     */
    private void reset() {
        LoginManagerV3 v3 = LoginManagerV3.getInstance();
        String mobile = AlriTraLoginAct.text(phone);
        String smsCode = AlriTraLoginAct.text(code);
        String password = AlriTraLoginAct.text(pwd);
        // Short-circuit means a bad phone skips the code check, so only one toast shows at a time.
        if (!v3.checkPhone(mobile) || !v3.checkCode(smsCode)) {
            return;
        }
        // Uses passwordFormat, the rule for new passwords, not the login rule in checkPwd.
        if (!Util.passwordFormat(password)) {
            SDKToast.Toast("新密码须为5-21位字母和数字组合");
            return;
        }
        // On a server error loginWithToken toasts the server message and this screen stays open
        // for another try.
        v3.loginWithToken(this, LoginNetMsgCenter.getInstance().resetPwd(this, mobile, smsCode, password));
    }

    @Override
    protected void freeComponent() {
    }
}
