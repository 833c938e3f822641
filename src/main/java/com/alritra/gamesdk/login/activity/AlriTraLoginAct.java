/*
 * A phone login screen with two modes switched by one button. Password mode shows the password
 * field, and code mode shows the SMS code row instead. One start overload prefills the phone from
 * a saved account and the other sets the starting mode. login checks the phone and then the field
 * of the current mode, and hands the matching LoginNetMsgCenter request to loginWithToken. text is
 * package-private so the bind screen can reuse it.
 */
package com.alritra.gamesdk.login.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alritra.gamesdk.activity.AlriTraBaseActivity;
import com.alritra.gamesdk.login.LoginManager;
import com.alritra.gamesdk.login.model.data.LocalLoginDataWrapper;
import com.alritra.gamesdk.login.network.LoginNetMsgCenter;
import com.alritra.gamesdk.login.v3.LoginManagerV3;

/**
 * 手机号登录: 手机号 + 密码, 或手机号 + 短信验证码(不用密码时)
 */
public class AlriTraLoginAct extends AlriTraBaseActivity {
    private static final String KEY_PHONE = "phone";
    private static final String KEY_WITHOUT_PWD = "withoutPwd";

    private EditText phone;
    private EditText pwd;
    private EditText code;
    private View codeRow;
    private Button smsMode;
    /**
     * true means SMS code mode. setMode is the only writer and keeps this flag, the field
     * visibilities and the button label in step.
     */
    private boolean withoutPwd = false;

    /**
     * Sets only the phone. KEY_WITHOUT_PWD is left out, so this path opens in password mode
     * through the default false in init. A saved account with a null phone leaves the field as the
     * layout has it.
     */
    public static void start(Context context, LocalLoginDataWrapper dataWrapper) {
        Intent intent = new Intent(context, AlriTraLoginAct.class);
        if (dataWrapper != null) {
            intent.putExtra(KEY_PHONE, dataWrapper.getPhone());
        }
        context.startActivity(intent);
    }

    /**
     * Opens with an empty phone field and the given mode.
     */
    public static void start(Context context, boolean withoutPwd) {
        Intent intent = new Intent(context, AlriTraLoginAct.class);
        intent.putExtra(KEY_WITHOUT_PWD, withoutPwd);
        context.startActivity(intent);
    }

    @Override
    public int getContentLayoutId() {
        return getLayoutId("alritra_login");
    }

    @Override
    protected void setupComponent() {
        phone = (EditText) findViewById("alritra_phone");
        pwd = (EditText) findViewById("alritra_pwd");
        code = (EditText) findViewById("alritra_code");
        codeRow = findViewById("alritra_code_row");
        smsMode = (Button) findViewById("alritra_sms_mode");
        findViewById("alritra_get_code").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginManagerV3.getInstance().sendSmsCode(AlriTraLoginAct.this, text(phone));
            }
        });
        findViewById("alritra_login").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        smsMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click flips the mode. Example: from password mode it switches to code mode
                // and the button reads "密码登录".
                setMode(!withoutPwd);
            }
        });
        findViewById("alritra_forget_pwd").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlriTraResetPwdAct.start(AlriTraLoginAct.this);
            }
        });
        findViewById("alritra_other_ways").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginManager.getInstance().showLoginWays();
            }
        });
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        String number = getIntent().getStringExtra(KEY_PHONE);
        if (number != null) {
            phone.setText(number);
        }
        // Calling setMode on start makes the visibilities and label follow the flag rather than
        // the layout's initial state.
        setMode(getIntent().getBooleanExtra(KEY_WITHOUT_PWD, false));
    }

    /**
     * Exactly one of pwd and codeRow is visible after each call.
     */
    private void setMode(boolean withoutPwd) {
        this.withoutPwd = withoutPwd;
        pwd.setVisibility(withoutPwd ? View.GONE : View.VISIBLE);
        codeRow.setVisibility(withoutPwd ? View.VISIBLE : View.GONE);
        smsMode.setText(withoutPwd ? "密码登录" : "验证码登录");
    }

    private void login() {
        LoginManagerV3 v3 = LoginManagerV3.getInstance();
        String mobile = text(phone);
        // The phone is checked first in both modes; a failed check stops before the mode's field
        // is read.
        if (!v3.checkPhone(mobile)) {
            return;
        }
        // Code mode ignores the password field, and password mode ignores the code field.
        if (withoutPwd) {
            String smsCode = text(code);
            if (v3.checkCode(smsCode)) {
                v3.loginWithToken(this, LoginNetMsgCenter.getInstance().loginBySmsCode(this, mobile, smsCode));
            }
        } else {
            String password = text(pwd);
            if (v3.checkPwd(password)) {
                v3.loginWithToken(this, LoginNetMsgCenter.getInstance().loginByMobile(this, mobile, password));
            }
        }
    }

    /**
     * Returns the trimmed text, e.g. " abc " gives "abc", so spaces alone count as empty input to
     * the checks.
     */
    static String text(EditText editText) {
        return editText.getText().toString().trim();
    }

    @Override
    protected void freeComponent() {
    }
}
