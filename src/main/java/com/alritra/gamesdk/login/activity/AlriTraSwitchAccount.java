/*
 * Lists the accounts saved on this device and logs in with the one tapped. init creates one button
 * per entry of LocalDataManager's local list. choose picks the route for the tapped account: its
 * saved token, else the mobile login for its phone, else the password screen for its ID. The
 * other-ways link returns to the full list of login ways.
 */
package com.alritra.gamesdk.login.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.alritra.gamesdk.activity.AlriTraBaseActivity;
import com.alritra.gamesdk.login.LocalDataManager;
import com.alritra.gamesdk.login.LoginManager;
import com.alritra.gamesdk.login.model.data.LocalLoginDataWrapper;
import com.alritra.gamesdk.util.Util;

/**
 * 切换账号: 本地账号列表, 点选后用其 token 登录; 没有 token 的账号去输入密码
 */
public class AlriTraSwitchAccount extends AlriTraBaseActivity {
    private LinearLayout accounts;

    public static void start(Context context) {
        context.startActivity(new Intent(context, AlriTraSwitchAccount.class));
    }

    @Override
    public int getContentLayoutId() {
        return getLayoutId("alritra_switch_account");
    }

    @Override
    protected void setupComponent() {
        // Buttons are added to this container by init, one per saved account.
        accounts = (LinearLayout) findViewById("alritra_accounts");
        findViewById("alritra_other_ways").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginManager.getInstance().showLoginWays();
            }
        });
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // An empty local list adds no buttons, leaving only the other-ways link.
        for (final LocalLoginDataWrapper account : LocalDataManager.getIns().getLocalList()) {
            Button button = new Button(this);
            // Label is the name, or the ID when the name is empty, with the formatted phone
            // appended if known; e.g. name "Tom" with no phone shows just "Tom".
            String label = TextUtils.isEmpty(account.getName()) ? account.getId() : account.getName();
            if (!TextUtils.isEmpty(account.getPhone())) {
                label += " " + Util.formatPhoneNumber(account.getPhone());
            }
            button.setText(label);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each listener captures its own account, declared final for the anonymous
                    // class.
                    choose(account);
                }
            });
            accounts.addView(button);
        }
    }

    /**
     * Priority is token, then phone, then password. For example, an account with an empty token
     * but a phone opens the mobile login prefilled with that account.
     */
    private void choose(LocalLoginDataWrapper account) {
        if (!TextUtils.isEmpty(account.getToken())) {
            LoginManager.getInstance().loginByToken(this, account.getToken());
        } else if (!TextUtils.isEmpty(account.getPhone())) {
            LoginManager.getInstance().showMobileLogin(account);
        } else {
            // Reached only when both token and phone are empty, so the account ID is the only
            // thing left to log in with.
            LoginManager.getInstance().showPwdLogin(this, account);
        }
    }

    @Override
    protected void freeComponent() {
    }
}
