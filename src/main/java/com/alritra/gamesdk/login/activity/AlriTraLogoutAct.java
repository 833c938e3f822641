/*
 * Shows the account passed to start by name and id and offers two actions. Logout ends the session
 * through LoginManager, reports LOGIN_CODE_LOGOUT to the game's login listener and then finishes
 * every activity in ActivityStack. Switch opens the other login ways.
 */
package com.alritra.gamesdk.login.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alritra.gamesdk.activity.ActivityStack;
import com.alritra.gamesdk.activity.AlriTraBaseActivity;
import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKCallBacks;
import com.alritra.gamesdk.login.LoginManager;
import com.alritra.gamesdk.login.model.data.LocalLoginDataWrapper;

/**
 * 当前账号: 退出登录或切换到其他登录方式
 */
public class AlriTraLogoutAct extends AlriTraBaseActivity {
    private static final String KEY_NAME = "name";
    private static final String KEY_ID = "id";

    /**
     * dataWrapper must be non-null. Only its name and id travel in the intent, not the wrapper.
     */
    public static void start(Context context, LocalLoginDataWrapper dataWrapper) {
        Intent intent = new Intent(context, AlriTraLogoutAct.class);
        intent.putExtra(KEY_NAME, dataWrapper.getName());
        intent.putExtra(KEY_ID, dataWrapper.getId());
        context.startActivity(intent);
    }

    @Override
    public int getContentLayoutId() {
        return getLayoutId("alritra_logout");
    }

    @Override
    protected void setupComponent() {
        findViewById("alritra_logout").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The game is told only after LoginManager.logout returns, and the screens close
                // last.
                LoginManager.getInstance().logout();
                SDKCallBacks.getIns().getLoginListener().callback(SDKCallBack.Login.LOGIN_CODE_LOGOUT, "");
                ActivityStack.getInstance().finishAll();
            }
        });
        findViewById("alritra_switch").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginManager.getInstance().showLoginWays();
            }
        });
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        TextView name = (TextView) findViewById("alritra_account_name");
        // Example: name "abc" and id "42" show "abc (ID:42)". A missing extra is concatenated as
        // "null".
        name.setText(getIntent().getStringExtra(KEY_NAME) + " (ID:" + getIntent().getStringExtra(KEY_ID) + ")");
    }

    @Override
    protected void freeComponent() {
    }
}
