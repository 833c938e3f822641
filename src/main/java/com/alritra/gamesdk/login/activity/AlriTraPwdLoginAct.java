/*
 * Logs in with an account ID and a password. start passes the ID and phone of a saved account as
 * intent extras. init prefills the ID field from those extras. login checks both inputs and sends
 * them to the loginById endpoint, and LoginManagerV3.loginWithToken turns the returned token into
 * a full login.
 */
package com.alritra.gamesdk.login.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.alritra.gamesdk.activity.AlriTraBaseActivity;
import com.alritra.gamesdk.login.LoginManager;
import com.alritra.gamesdk.login.model.data.LocalLoginDataWrapper;
import com.alritra.gamesdk.login.network.LoginNetMsgCenter;
import com.alritra.gamesdk.login.v3.LoginManagerV3;
import com.alritra.gamesdk.util.SDKToast;
import com.alritra.gamesdk.util.Util;

/**
 * 账号 ID + 密码登录, ID 取自本地账号
 */
public class AlriTraPwdLoginAct extends AlriTraBaseActivity {
    /**
     * Intent extra keys shared by start (writer) and init/login (readers).
     */
    private static final String KEY_ID = "id";
    private static final String KEY_PHONE = "phone";

    private EditText accountId;
    private EditText pwd;

    /**
     * A null dataWrapper starts the screen with no extras, so the ID field stays empty and the
     * phone extra reads back as null.
     */
    public static void start(Context context, LocalLoginDataWrapper dataWrapper) {
        Intent intent = new Intent(context, AlriTraPwdLoginAct.class);
        if (dataWrapper != null) {
            intent.putExtra(KEY_ID, dataWrapper.getId());
            intent.putExtra(KEY_PHONE, dataWrapper.getPhone());
        }
        context.startActivity(intent);
    }

    @Override
    public int getContentLayoutId() {
        return getLayoutId("alritra_pwd_login");
    }

    @Override
    protected void setupComponent() {
        accountId = (EditText) findViewById("alritra_account_id");
        pwd = (EditText) findViewById("alritra_pwd");
        // Login button runs the checks and request in login().
        findViewById("alritra_login").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        findViewById("alritra_other_ways").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves this screen for the list of login ways.
                LoginManager.getInstance().showLoginWays();
            }
        });
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Only prefills; the user may still edit the ID before logging in.
        String id = getIntent().getStringExtra(KEY_ID);
        if (id != null) {
            accountId.setText(id);
        }
    }

    /**
     * Checks run in order, ID then password, and each failing check shows one toast and stops, so
     * no request is sent with bad input.
     */
    private void login() {
        String id = AlriTraLoginAct.text(accountId);
        String password = AlriTraLoginAct.text(pwd);
        // The ID format rule lives in Util.alritraIdFormat; this screen only shows the message.
        if (!Util.alritraIdFormat(id)) {
            SDKToast.Toast("请输入正确的账号ID");
            return;
        }
        // checkPwd shows its own toast when it fails, so nothing more is needed on false.
        if (LoginManagerV3.getInstance().checkPwd(password)) {
            // The phone comes from the intent extra and may be null; requestBindTyIDCode sends it
            // as "" in that case.
            LoginManagerV3.getInstance().loginWithToken(this, LoginNetMsgCenter.getInstance()
                    .requestBindTyIDCode(this, getIntent().getStringExtra(KEY_PHONE), id, password));
        }
    }

    @Override
    protected void freeComponent() {
    }
}
