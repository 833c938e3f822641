/*
 * Connects the game Activity and the event bus to the third-party providers. init passes the
 * current Activity to every payment provider from ThirdSDKManager. On its first call only, it also
 * subscribes handlers: login and switch-account events go to a LoginSDKs entry or the built-in
 * account flow, lifecycle events go out to every LifeSDKs entry, and exit events become a confirm
 * dialog. ThirdSDKManager.init must run before init, or no provider sees the Activity.
 */
package com.alritra.gamecenter.android.thirdSDK.manager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.alritra.gamecenter.android.thirdSDK.SDKLife;
import com.alritra.gamecenter.android.thirdSDK.SDKLogin;
import com.alritra.gamecenter.android.thirdSDK.SDKPay;
import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.dialog.DialogFactory;
import com.alritra.gamesdk.dialog.SDKDialog;
import com.alritra.gamesdk.event.EventBus;
import com.alritra.gamesdk.event.EventHandler;
import com.alritra.gamesdk.event.data.GameEventData;
import com.alritra.gamesdk.event.data.LoginEventData;
import com.alritra.gamesdk.login.LoginManager;
import com.alritra.gamesdk.login.v3.LoginManagerV3;

/**
 * 把游戏 Activity 交给各第三方 SDK, 并把登录、切换账号、生命周期和退出事件分发给它们
 */
public class ThirdSDKWrapper {
    private static ThirdSDKWrapper ins = null;
    /**
     * Guards subscribe so that repeated init calls do not register each handler again and run it
     * twice per event.
     */
    private boolean subscribed = false;

    public static ThirdSDKWrapper get() {
        if (ins == null) {
            ins = new ThirdSDKWrapper();
        }
        return ins;
    }

    public void init() {
        // The Activity is read from SDKWrapper at call time, so SDKWrapper.init must already have
        // stored it.
        Activity act = SDKWrapper.getInstance().getAct();
        for (SDKPay sdk : ThirdSDKManager.getIns().getSDKs()) {
            sdk.onActivityCreate(act);
        }
        if (!subscribed) {
            subscribed = true;
            subscribe();
        }
    }

    private void subscribe() {
        EventBus.subscribe("THIRD_LOGIN", new EventHandler<LoginEventData.Login>() {
            @Override
            public void call(LoginEventData.Login data) {
                // Looks the provider up by sdkName: a registered provider takes the login, and an
                // unregistered or null name falls through to tyLogin.
                SDKLogin sdk = LoginSDKs.get().getSDK(data.sdkName);
                if (sdk != null) {
                    sdk.login(data);
                } else {
                    tyLogin(data);
                }
            }
        });
        EventBus.subscribe("THIRD_SWITCH_ACCOUNT", new EventHandler<LoginEventData.Login>() {
            @Override
            public void call(LoginEventData.Login data) {
                SDKLogin sdk = LoginSDKs.get().getSDK(data.sdkName);
                if (sdk != null) {
                    sdk.switchLogin(data);
                } else {
                    // Without a provider, switching always goes to the built-in account switch,
                    // whatever the name.
                    LoginManager.getInstance().switchAlritra();
                }
            }
        });
        EventBus.subscribe("ACTIVITY_RESULT", new EventHandler<GameEventData.ActivityResult>() {
            @Override
            public void call(GameEventData.ActivityResult result) {
                // Providers are called in LifeSDKs registration order. The list is read fresh for
                // each event, so later registrations are included.
                for (SDKLife sdk : LifeSDKs.get().getSDKs()) {
                    sdk.onActivityResult(result);
                }
            }
        });
        EventBus.subscribe("ACTIVITY_RESUME", new EventHandler<Activity>() {
            @Override
            public void call(Activity activity) {
                for (SDKLife sdk : LifeSDKs.get().getSDKs()) {
                    sdk.onResume(activity);
                }
            }
        });
        EventBus.subscribe("ACTIVITY_PAUSE", new EventHandler<Activity>() {
            @Override
            public void call(Activity activity) {
                for (SDKLife sdk : LifeSDKs.get().getSDKs()) {
                    sdk.onPause(activity);
                }
            }
        });
        EventBus.subscribe("THIRD_SDK_EXIT", new EventHandler<LoginEventData.Login>() {
            @Override
            public void call(final LoginEventData.Login data) {
                // The event's exit callback is handed to the dialog and answered only when the
                // user picks a button or closes the dialog.
                showExitDialog(data.exit);
            }
        });
    }

    /**
     * 本 SDK 自己的账号登录方式
     */
    private void tyLogin(LoginEventData.Login data) {
        // An explicit context in the event takes precedence over the current game Activity.
        Context context = data.context != null ? data.context : SDKWrapper.getInstance().getAct();
        // Names compare case-insensitively, so tyguest picks guest login. Any name that does not
        // match, including null, ends in the LoginManagerV3 account flow.
        if ("tyGuest".equalsIgnoreCase(data.sdkName)) {
            LoginManager.getInstance().guestLogin(context);
        } else if ("tyOneKey".equalsIgnoreCase(data.sdkName)) {
            LoginManager.getInstance().onekeyLogin(context);
        } else {
            LoginManagerV3.getInstance().tyAccount();
        }
    }

    private void showExitDialog(final SDKCallBack.Exit exit) {
        DialogFactory.createTwoButtonsDialog(SDKWrapper.getInstance().getAct(), "退出游戏", "确定要退出游戏吗？",
                "退出", "取消", new SDKDialog.Two() {
                    @Override
                    public void onButtonClick(Dialog dialog, int which) {
                        dialog.dismiss();
                        // which == 0 reports done and any other value reports cancel. Closing the
                        // dialog another way also reports cancel, but onClose does not dismiss it.
                        exit.callback(which == 0 ? SDKCallBack.Exit.EXIT_CODE_DONE : SDKCallBack.Exit.EXIT_CODE_CANCEL);
                    }

                    @Override
                    public void onClose() {
                        exit.callback(SDKCallBack.Exit.EXIT_CODE_CANCEL);
                    }
                });
    }
}
