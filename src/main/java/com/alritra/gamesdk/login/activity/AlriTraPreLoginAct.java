/*
 * Shows the login chooser screen. init builds one button per login way and hands the chosen way's
 * name to LoginManager.thirdLogin. The ways come from the server login config, or from the
 * third-party SDKs in the package while no config exists yet. The same config also decides whether
 * the tips text, the single-player button and the saved-accounts button are shown. The fixed views
 * are looked up and wired in setupComponent, and init fills and shows or hides them.
 */
package com.alritra.gamesdk.login.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alritra.gamecenter.android.thirdSDK.manager.ThirdSDKManager;
import com.alritra.gamesdk.activity.AlriTraBaseActivity;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.login.LocalDataManager;
import com.alritra.gamesdk.login.LoginManager;
import com.alritra.gamesdk.login.model.data.LoginConfig;
import com.alritra.gamesdk.util.SDKToast;

/**
 * 登录方式: 登录配置中的每种方式一个按钮, 提示语, 允许时的单机模式和本地账号入口
 */
public class AlriTraPreLoginAct extends AlriTraBaseActivity {
    /**
     * Container for the generated way buttons; addView appends, so the buttons appear in the order
     * they were added.
     */
    private LinearLayout ways;
    private TextView tips;
    private Button single;
    private Button localAccounts;

    public static void start(Context context) {
        context.startActivity(new Intent(context, AlriTraPreLoginAct.class));
    }

    @Override
    public int getContentLayoutId() {
        return getLayoutId("alritra_pre_login");
    }

    @Override
    protected void setupComponent() {
        // Views are found by resource name, so these names must exist in the alritra_pre_login
        // layout or the casts below get null.
        ways = (LinearLayout) findViewById("alritra_login_ways");
        tips = (TextView) findViewById("alritra_login_tips");
        single = (Button) findViewById("alritra_single");
        localAccounts = (Button) findViewById("alritra_local_accounts");
        single.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Single-player entry; this button is only visible when the config allows it (see
                // init).
                LoginManager.getInstance().singleLogin();
            }
        });
        localAccounts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the saved-account list, where a token, phone or password route is picked
                // per account.
                AlriTraSwitchAccount.start(AlriTraPreLoginAct.this);
            }
        });
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // The config may be null here, for example before any login-config request has filled it;
        // both branches below handle that.
        LoginConfig config = SDKWrapper.getInstance().getLoginConfig();
        if (config == null) {
            // 还没有取过登录配置: 列出本包的登录方式
            for (String name : ThirdSDKManager.getIns().getSdkNames()) {
                // Fallback list: each name reported by ThirdSDKManager, labelled with its SDK
                // label.
                addWay(name, ThirdSDKManager.getIns().getSDKLabel(name));
            }
        } else if (config.sdks != null) {
            // A config without an "sdks" array leaves sdks null, and then no way buttons are added
            // at all.
            for (LoginConfig.SdkInfo sdk : config.sdks) {
                // 不显示账号登录时去掉手机账号方式
                if (config.account || !"tyAccount".equals(sdk.name)) {
                    addWay(sdk.name, sdk.label);
                }
            }
        }
        // Tips show only with a config and a non-empty text; with a null config the view is
        // emptied and hidden, not left with stale text.
        boolean showTips = config != null && !TextUtils.isEmpty(config.tips);
        tips.setText(showTips ? config.tips : "");
        tips.setVisibility(showTips ? View.VISIBLE : View.GONE);
        single.setVisibility(config != null && config.single ? View.VISIBLE : View.GONE);
        // All three conditions must hold, e.g. local=true but no saved accounts keeps the button
        // hidden, since the list screen would be empty.
        boolean showLocal = config != null && config.local && !LocalDataManager.getIns().getLocalList().isEmpty();
        localAccounts.setVisibility(showLocal ? View.VISIBLE : View.GONE);
    }

    /**
     * Adds one way button; the name, not the label, is what reaches thirdLogin.
     */
    private void addWay(final String name, String label) {
        Button button = new Button(this);
        // An empty label falls back to the name, e.g. name "wx" with label "" shows "wx".
        button.setText(TextUtils.isEmpty(label) ? name : label);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // thirdLogin returns false for a way it cannot start, and the user then gets a
                // "not supported" toast instead of nothing.
                if (!LoginManager.getInstance().thirdLogin(AlriTraPreLoginAct.this, name)) {
                    SDKToast.Toast("暂不支持该登录方式");
                }
            }
        });
        ways.addView(button);
    }

    @Override
    protected void freeComponent() {
    }
}
