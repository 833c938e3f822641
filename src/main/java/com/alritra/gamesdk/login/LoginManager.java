/*
 * Runs the SDK login flow: it fetches the login configuration from the server, or builds one from
 * local SDK data when that fails, and then chooses a forced third-party login, an automatic login
 * with stored local accounts, a remembered third-party channel or the login-way picker screen.
 * Network calls come back as RxJava Observables from LoginNetMsgCenter and are parsed into result
 * objects. A successful token login stores the LoginResult in this singleton, saves it locally,
 * notifies the game's login callback and closes all SDK activities. The last login type is kept in
 * the app's SharedPreferences and steers later automatic logins and account switches. init must
 * run before login, because configLoginWay uses the network center that init sets up. One-key
 * login and binding first send an SMS and then hand off to QuerySMSSend.
 */
package com.alritra.gamesdk.login;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alritra.gamecenter.android.thirdSDK.manager.ThirdSDKManager;
import com.alritra.gamesdk.activity.ActivityStack;
import com.alritra.gamesdk.api.SDKAPI;
import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKCallBacks;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.dialog.DialogFactory;
import com.alritra.gamesdk.dialog.SDKDialog;
import com.alritra.gamesdk.event.EventBus;
import com.alritra.gamesdk.event.data.LoginEventData;
import com.alritra.gamesdk.login.activity.AlriTraBindMobAct;
import com.alritra.gamesdk.login.activity.AlriTraLoginAct;
import com.alritra.gamesdk.login.activity.AlriTraLogoutAct;
import com.alritra.gamesdk.login.activity.AlriTraPreLoginAct;
import com.alritra.gamesdk.login.activity.AlriTraPwdLoginAct;
import com.alritra.gamesdk.login.activity.AlriTraResetPwdAct;
import com.alritra.gamesdk.login.activity.AlriTraSwitchAccount;
import com.alritra.gamesdk.login.model.LocalLoginData;
import com.alritra.gamesdk.login.model.LoginConfigResult;
import com.alritra.gamesdk.login.model.LoginResult;
import com.alritra.gamesdk.login.model.SMSConfigResult;
import com.alritra.gamesdk.login.model.TokenResult;
import com.alritra.gamesdk.login.model.data.LocalLoginDataWrapper;
import com.alritra.gamesdk.login.model.data.LoginConfig;
import com.alritra.gamesdk.login.model.data.SMSConfigInfo;
import com.alritra.gamesdk.login.network.LoginNetMsgCenter;
import com.alritra.gamesdk.login.network.QuerySMSSend;
import com.alritra.gamesdk.login.v3.LoginManagerV3;
import com.alritra.gamesdk.util.SDKLog;
import com.alritra.gamesdk.util.SDKToast;
import com.alritra.gamesdk.util.SMSSender;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Lazily created singleton; every internal call goes back through getInstance, so all the methods
 * share one loginResult.
 */
public class LoginManager {
    private static LoginManager loginManager = null;
    /**
     * Null until init runs, so init is a precondition for configLoginWay and therefore for login.
     */
    private LoginNetMsgCenter netMsgCenter = null;
    /**
     * Replaced by every parseLoginResult and parseLoginResultForV3 call, whatever the reply code,
     * and set back to null only by logout.
     */
    private LoginResult loginResult = null;

    public LoginResult getLoginResult() {
        return loginResult;
    }

    public static LoginManager getInstance() {
        if (loginManager == null) {
            loginManager = new LoginManager();
        }
        return loginManager;
    }

    public void init() {
        LocalDataManager.getIns().init();
        netMsgCenter = LoginNetMsgCenter.getInstance();
        netMsgCenter.init();
    }

    public void login(final Context context) {
        login(context, false);
    }

    /**
     * A null server result or a non-zero code maps to null, and onNext replaces that with the
     * locally built config. On every path the caller's single flag is copied into the config and
     * the config is stored in SDKWrapper before any routing happens.
     */
    public void login(final Context context, final boolean singleEnable) {
        configLoginWay(context).map(new Func1<LoginConfigResult, LoginConfig>() {
            @Override
            public LoginConfig call(LoginConfigResult loginConfigResult) {
                if (loginConfigResult != null && loginConfigResult.getCode() == 0) {
                    return loginConfigResult.loginConfig;
                }
                return null;
            }
        }).subscribe(new Subscriber<LoginConfig>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                SDKLog.e(e.toString(), e);
                // The fallback config comes from local SDK data; building it throws if a listed
                // SDK has no registered label.
                LoginConfig loginConfig = getLocalConfig();
                loginConfig.single = singleEnable;
                SDKWrapper.getInstance().setLoginConfig(loginConfig);
                // When SDKWrapper reports that it handled the network error, the picker is shown
                // instead of an automatic login; otherwise the local config drives configLogin as
                // usual.
                if (SDKWrapper.getInstance().handledNetworkError(e)) {
                    showLoginWays();
                } else {
                    configLogin(context, loginConfig);
                }

            }

            @Override
            public void onNext(LoginConfig loginConfig) {
                if (loginConfig == null) {
                    loginConfig = getLocalConfig();
                }
                loginConfig.single = singleEnable;
                SDKWrapper.getInstance().setLoginConfig(loginConfig);
                configLogin(context, loginConfig);
            }
        });
    }

    /**
     * Separator inside entries of the local SDK list; only the text before the first separator
     * becomes the SDK name, so an entry "abc_2" gives "abc".
     */
    private static final String LOGIN_TYPE_SPLIT = "_";

    /**
     * Registers each configured SDK's label with ThirdSDKManager and then routes the login. A
     * non-empty forceLogin always wins. Otherwise the remembered type is used if ThirdSDKManager
     * accepts it, and anything else goes to the picker. The remembered types tyAccount, tyGuest,
     * tyOneKey, tyId and tyOld (case-insensitive) resume through tyAutoLogin with stored accounts;
     * any other accepted type starts a third-party login.
     */
    private void configLogin(final Context context, LoginConfig loginConfig) {
        int sdkSize = 0;
        if (loginConfig.sdks != null && loginConfig.sdks.size() > 0) {
            sdkSize = loginConfig.sdks.size();
            for (int i = 0; i < sdkSize; i++) {
                LoginConfig.SdkInfo sdkInfo = loginConfig.sdks.get(i);
                ThirdSDKManager.getIns().putLoginLabel(sdkInfo.name, sdkInfo.label);
            }
        }
        if (!TextUtils.isEmpty(loginConfig.forceLogin)) {
            thirdLogin(context, loginConfig.forceLogin);
        } else {
            String loginType = getLastLoginType();
            if (ThirdSDKManager.getIns().validateLoginType(loginType)) {
                if (loginType.equalsIgnoreCase("tyAccount")
                        || loginType.equalsIgnoreCase("tyGuest")
                        || loginType.equalsIgnoreCase("tyOneKey")
                        || loginType.equalsIgnoreCase("tyId")
                        || loginType.equalsIgnoreCase("tyOld")) {
                    tyAutoLogin();
                } else {
                    thirdLogin(context, loginType);
                }
            } else {
                showLoginWays();
            }
        }
    }

    /**
     * Builds the fallback config from SDKWrapper string data. account is switched off only for CP
     * builds, and local is switched off only when hideLocalAccount is exactly "true". Each
     * comma-separated SDK entry becomes a non-forced SdkInfo whose label is looked up in
     * ThirdSDKManager.
     */
    private LoginConfig getLocalConfig() {
        LoginConfig loginConfig = new LoginConfig();

        String sdks = SDKWrapper.getInstance().getStringData("alritra_login_sdk");
        String isHide = SDKWrapper.getInstance().getStringData("hideLocalAccount");
        String force = SDKWrapper.getInstance().getForceLoginSDKName();
        String loginTips = SDKWrapper.getInstance().getStringData("alritra_login_tips");
        if (SDKWrapper.getInstance().isForCP()) {
            loginConfig.account = false;
        } else {
            loginConfig.account = true;
        }
        if (isHide.equals("true")) {
            loginConfig.local = false;
        } else {
            loginConfig.local = true;
        }
        if (!TextUtils.isEmpty(force)) {
            loginConfig.forceLogin = force;
        }
        if (!TextUtils.isEmpty(loginTips)) {
            loginConfig.tips = loginTips;
        }
        if (!TextUtils.isEmpty(sdks)) {
            String sdkList[] = sdks.split(",");
            loginConfig.sdks = new ArrayList<>();
            for (String name : sdkList) {
                LoginConfig.SdkInfo sdkInfo = new LoginConfig.SdkInfo();
                if (name.contains(LOGIN_TYPE_SPLIT)) {
                    sdkInfo.name = name.split(LOGIN_TYPE_SPLIT)[0];
                } else {
                    sdkInfo.name = name;
                }
                sdkInfo.label = ThirdSDKManager.getIns().getSDKLabel(sdkInfo.name);
                // One SDK listed locally without a registered label aborts the whole fallback with
                // a NullPointerException that names that SDK.
                if (TextUtils.isEmpty(sdkInfo.label)) {
                    throw new NullPointerException("sdk:" + sdkInfo.name + ".label == null");
                }
                sdkInfo.force = false;
                loginConfig.sdks.add(sdkInfo);
            }
        }

        return loginConfig;
    }

    /**
     * Joins the installed SDK names with commas and sends them to the server. For example, [a, b]
     * is sent as "a,b". A null or empty list sends an empty string.
     */
    public Observable<LoginConfigResult> configLoginWay(final Context context) {
        StringBuilder sdkStr = new StringBuilder("");
        List<String> sdkNames = ThirdSDKManager.getIns().getSdkNames();
        if (sdkNames != null && sdkNames.size() > 0) {
            for (String name : sdkNames) {
                sdkStr.append(name).append(",");
            }
            // Removes the comma that the loop appended after the last name.
            sdkStr.deleteCharAt(sdkStr.lastIndexOf(","));
        }

        return netMsgCenter.configLoginWay(context, sdkStr.toString())
                .map(new Func1<JSONObject, LoginConfigResult>() {
                    @Override
                    public LoginConfigResult call(JSONObject jsonObject) {
                        return new LoginConfigResult().parse(jsonObject);
                    }
                });
    }

    /**
     * Reads all stored LocalLoginData rows from Realm on an IO thread and handles them on the main
     * thread. An empty table is signalled with null rather than with an empty list.
     */
    private void tyAutoLogin() {
        Observable.create(new Observable.OnSubscribe<ArrayList<LocalLoginData>>() {
            @Override
            public void call(Subscriber<? super ArrayList<LocalLoginData>> subscriber) {
                Realm realm = Realm.getDefaultInstance();
                RealmResults<LocalLoginData> result = realm.allObjects(LocalLoginData.class);
                result.load();
                if (result.size() > 0) {
                    subscriber.onNext(new ArrayList<LocalLoginData>(result));
                } else {
                    subscriber.onNext(null);
                }
                // The Realm is closed on the same IO thread that opened it, after the rows have
                // been placed in the ArrayList.
                realm.close();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ArrayList<LocalLoginData>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any failure while reading local data falls back to the V3 account
                        // screen.
                        SDKLog.e(e.getLocalizedMessage(),e);
                        LoginManagerV3.getInstance().tyAccount();
                    }

                    @Override
                    public void onNext(ArrayList<LocalLoginData> localLoginDatas) {
                        if (localLoginDatas != null && localLoginDatas.size() > 0) {
                            LoginManager.getInstance().alritraLogin(SDKWrapper.getInstance().getAct(), localLoginDatas);
                        } else {
                            // 如果是CP接入,显示登录方式列表,其它情况弹出登录界面
                            if (SDKWrapper.getInstance().isForCP()){
                                LoginManager.getInstance().showLoginWays();
                            }else {
                                LoginManagerV3.getInstance().tyAccount();
                            }
                        }
                    }
                });
    }

    /**
     * Only a type that ThirdSDKManager accepts is saved as the last login type and published as a
     * THIRD_LOGIN event carrying the game's login listener. The return value tells the caller
     * whether this happened.
     */
    public boolean thirdLogin(final Context context, String id) {
        boolean validate = ThirdSDKManager.getIns().validateLoginType(id);
        if (validate) {
            getInstance().saveLoginType(id);
            LoginEventData.Login eventData = new LoginEventData.Login();
            eventData.login = SDKCallBacks.getIns().getLoginListener();
            eventData.sdkName = id;
            eventData.context = context;
            EventBus.publish("THIRD_LOGIN", eventData);
            SDKLog.i("third SDK Login:[" + id + "]");
        } else {
            SDKLog.e("本包不存在SDK:" + id);
        }

        return validate;
    }

    public void showBindActivity() {
        showBindActivity(true, null);
    }

    /**
     * Both flags are passed through to the bind screen; the no-argument form uses fromDirect true
     * and no id.
     */
    public void showBindActivity(boolean fromDirect, String tyId) {
        AlriTraBindMobAct.start(SDKWrapper.getInstance().getAct(), fromDirect, tyId);
    }

    /**
     * Acts only when a login with loginInfo is held. It clears the in-memory result, the local
     * session data and SDKWrapper's copy, then saves an empty login type in place of the
     * remembered one.
     */
    public void logout() {
        if (loginResult != null && loginResult.loginInfo != null) {
            loginResult = null;
            LocalDataManager.getIns().logout();
            SDKWrapper.getInstance().clearLoginInfo();

            getInstance().saveLoginType("");
        } else {
            SDKToast.Toast("账号未登录!");
        }
    }

    /**
     * Tries the forced SDK first and then the remembered type, checking each with
     * validateLoginType. When neither passes, it falls back to the SDK's own account switch.
     * Nothing happens when SDKWrapper returns no config.
     */
    public void switchAccount() {
        SDKLog.i("switchAccount()");
        LoginConfig loginConfig = SDKWrapper.getInstance().getLoginConfig();
        if (loginConfig != null) {
            String loginType = loginConfig.forceLogin;
            if (!ThirdSDKManager.getIns().validateLoginType(loginType)) {
                loginType = getInstance().getLastLoginType();
            }
            if (!ThirdSDKManager.getIns().validateLoginType(loginType)) {
                switchAlritra();
            } else {
                switchAccount(loginType);
            }
        }
    }

    /**
     * Publishes THIRD_SWITCH_ACCOUNT with the game's login listener. Unlike thirdLogin, it sets no
     * context and does not save the login type.
     */
    private void switchAccount(String id) {
        SDKLog.i("switchAccount(" + id + ")");
        LoginEventData.Login eventData = new LoginEventData.Login();
        eventData.login = SDKCallBacks.getIns().getLoginListener();
        eventData.sdkName = id;
        EventBus.publish("THIRD_SWITCH_ACCOUNT", eventData);
        SDKLog.i("switchAccount end:[" + id + "]");
    }

    /**
     * With no logged-in result, the switch screen opens. When logged in with exactly one stored
     * account, a result without a mobile number opens the bind screen for that user id; otherwise
     * the logout screen opens for that account. Several stored accounts open the switch screen,
     * and none opens the picker.
     */
    public void switchAlritra() {
        SDKLog.i("switchAlritra");
        if (loginResult == null || loginResult.loginInfo == null) {
            AlriTraSwitchAccount.start(SDKWrapper.getInstance().getAct());
        } else {
            if (LocalDataManager.getIns().getLocalList() != null &&
                    LocalDataManager.getIns().getLocalList().size() > 0) {
                if (LocalDataManager.getIns().getLocalList().size() == 1) {
                    LocalLoginDataWrapper dataWrapper = LocalDataManager.getIns().getLocalList().get(0);
                    if (TextUtils.isEmpty(loginResult.loginInfo.mobile)) {
                        showBindActivity(true, loginResult.loginInfo.userId);
                    } else {
                        AlriTraLogoutAct.start(SDKWrapper.getInstance().getAct(), dataWrapper);
                    }
                } else {
                    AlriTraSwitchAccount.start(SDKWrapper.getInstance().getAct());
                }
            } else {
                showLoginWays();
            }
        }

    }

    /**
     * The V3 flow reopens the bind screen for this id with fromDirect false; the older flow
     * publishes NET_ONEKEY_BIND_FAILED with the id instead.
     */
    public void onekeyBindFailed(String tyId, boolean v3) {
        SDKToast.Toast("一键绑定失败!");
        if (v3) {
            showBindActivity(false, tyId);
        } else {
            EventBus.publish("NET_ONEKEY_BIND_FAILED", tyId);
        }
    }

    public void showMobileLogin(LocalLoginDataWrapper dataWrapper) {
        AlriTraLoginAct.start(SDKWrapper.getInstance().getAct(), dataWrapper);
    }

    /**
     * onSMSConfigBack opens this screen when sending the one-key login SMS fails.
     */
    public void showMobileLoginWithOutPwd(Context context) {
        AlriTraLoginAct.start(context, true);
    }

    public void showPwdLogin(Context context, LocalLoginDataWrapper userInfoWrapper) {
        AlriTraPwdLoginAct.start(context, userInfoWrapper);
    }

    /**
     * Stores the type under login_type in a private preferences file named after the package.
     * commit writes it to storage before returning. The file is opened through SDKWrapper's
     * current activity, so that activity must exist.
     */
    public void saveLoginType(String type) {
        Context context = SDKWrapper.getInstance().getAct();
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("login_type", type);
        editor.commit();
    }

    /**
     * Returns null when no type has ever been saved, and an empty string after logout.
     */
    public String getLastLoginType() {
        Context context = SDKWrapper.getInstance().getAct();
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return sharedPreferences.getString("login_type", null);
    }

    public void singleLogin() {
        getInstance().saveLoginType("tySingle");
        // Single mode reports LOGIN_CODE_SINGLE to the game with an empty message and closes all
        // SDK activities without a server login.
        SDKCallBacks.getIns().getLoginListener().callback(SDKCallBack.Login.LOGIN_CODE_SINGLE, "");
        ActivityStack.getInstance().finishAll();
    }

    /**
     * Decides how to resume with stored accounts, depending on whether the tyGuestPro channel is
     * installed. With tyGuestPro installed, a remembered channel other than tyGuestPro that is
     * also installed resumes through SDKAPI.thirdLogin. An empty last type, tyGuestPro itself, or
     * a channel that is not installed is saved as tyGuestPro and the stored token is used. For
     * example, a last type "abc" that is not in the list becomes tyGuestPro followed by a token
     * login.
     */
    public void alritraLogin(Context context, ArrayList<LocalLoginData> datas) {
        if (datas != null && datas.size() > 0) {
            List<String> channels = ThirdSDKManager.getIns().getSdkNames();
            // A null channel list makes the call do nothing, not even show the picker.
            if (channels != null) {
                // Without tyGuestPro, any remembered type other than tyOneKey is rewritten to
                // "tyId" before the local token login.
                if (!channels.contains("tyGuestPro")) {
                    String lastLoginType = getLastLoginType();
                    boolean isOneKey = !TextUtils.isEmpty(lastLoginType)
                            && "tyOneKey".equalsIgnoreCase(lastLoginType);
                    if (!isOneKey) {
                        lastLoginType = "tyId";
                    }
                    saveLoginType(lastLoginType);
                    loginByLocalData(context);
                } else {
                    String last = getLastLoginType();

                    if (TextUtils.isEmpty(last) || last.equals("tyGuestPro") || !channels.contains(last)) {
                        saveLoginType("tyGuestPro");
                        loginByLocalData(context);
                    } else {
                        SDKAPI.getIns().thirdLogin(context, last);
                    }
                }
            }
        } else {
            showLoginWays();
        }
    }

    /**
     * Uses the most recent stored account: a non-empty token logs in by token, an empty token
     * shows the picker, and no stored account starts a tyGuest third-party login.
     */
    public void loginByLocalData(Context context) {
        LocalLoginDataWrapper loginData = LocalDataManager.getIns().getLastLoginInfo();
        if (loginData != null) {
            if (!TextUtils.isEmpty(loginData.getToken())) {
                loginByToken(context, loginData.getToken());
            } else {
                showLoginWays();
            }
        } else {
            SDKAPI.getIns().thirdLogin(context, "tyGuest");
        }
    }

    /**
     * 游客登录方式
     *
     * @param context
     */
    public void guestLogin(final Context context) {
        // A non-zero reply code only shows the server's message; code 0 logs in with the returned
        // guest token, and a network failure shows the picker.
        LoginNetMsgCenter.getInstance().loginGuest(context)
                .subscribe(new Subscriber<JSONObject>() {

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        SDKLog.e(e.getLocalizedMessage(),e);
                        SDKWrapper.getInstance().handledNetworkError(e);
                        showLoginWays();
                    }

                    @Override
                    public void onNext(JSONObject jsonObject) {
                        TokenResult tokenResult = new TokenResult().parse(jsonObject);
                        int code = tokenResult.getCode();
                        if (code != 0) {
                            SDKToast.Toast(tokenResult.getInfo());
                        } else {
                            loginByToken(context, tokenResult.token);
                        }
                    }
                });
    }

    /**
     * A network failure shows the picker. Any reply, whatever its code, goes to parseLoginResult
     * together with the token, so that a rejected token can be matched to its stored account.
     */
    public void loginByToken(final Context context, final String token) {
        LoginNetMsgCenter.getInstance().loginByToken(context, token)
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        SDKWrapper.getInstance().handledNetworkError(e);
                        showLoginWays();
                    }

                    @Override
                    public void onNext(JSONObject jsonObject) {
                        SDKLog.i("JSON", jsonObject.toString());
                        parseLoginResult(context, jsonObject.toString(), token);
                    }
                });
    }

    /**
     * 通过Token登录后Token失效
     *
     * @param context
     * @param token
     */
    private void tokenInvalidate(final Context context, String token) {

        // An empty token ends the flow here without showing any screen.
        if (TextUtils.isEmpty(token)) {
            return;
        }
        // Recovery is attempted only for a stored account marked as old data that still has both
        // an id and a password; it requests a bind code and then continues in parseTokenResult.
        // Every other case, including a token matching no stored account, shows the picker.
        LocalLoginDataWrapper dataWrapper = LocalDataManager.getIns().getUserInfoWrapperByToken(token);
        if (dataWrapper != null) {
            if (dataWrapper.isOldData()) {
                if (!TextUtils.isEmpty(dataWrapper.getId()) && !TextUtils.isEmpty(dataWrapper.getPwd())) {
                    LoginNetMsgCenter.getInstance().requestBindTyIDCode(context,
                            dataWrapper.getPhone(), dataWrapper.getId(), dataWrapper.getPwd())
                            .subscribe(new Subscriber<JSONObject>() {

                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {
                                    SDKLog.e(e.getLocalizedMessage(),e);
                                    SDKWrapper.getInstance().handledNetworkError(e);
                                    showLoginWays();
                                }

                                @Override
                                public void onNext(JSONObject jsonObject) {
                                    parseTokenResult(jsonObject, context);
                                }
                            });
                } else {
                    showLoginWays();
                }
            } else {
                showLoginWays();
            }
        } else {
            showLoginWays();
        }
    }

    /**
     * Code 0 logs in with the new token. If that token is also answered with code 17, the flow
     * comes back to tokenInvalidate. Any other code only shows the server's message.
     */
    private void parseTokenResult(JSONObject jsonObject, Context context) {
        TokenResult result = new TokenResult().parse(jsonObject);
        int code = result.getCode();
        switch (code) {
            case 0:
                loginByToken(context, result.token);
                break;
            default:
                SDKToast.Toast(result.getInfo());
                break;
        }
    }

    /**
     * 解析登录返回的信息
     */
    public void parseLoginResult(final Context context, String string, String token) {
        // loginResult is replaced before the code is checked, so a failed reply also replaces an
        // earlier successful one.
        loginResult = new LoginResult().parse(string);
        switch (loginResult.getCode()) {
            case 0:
                // SDKWrapper and local storage are updated before the game's callback fires, and
                // all SDK activities close last.
                SDKWrapper.getInstance().saveLoginInfo(loginResult);
                LocalDataManager.getIns().saveLoginInfo(loginResult);
                SDKCallBacks.getIns().loginSuccess(loginResult);
                ActivityStack.getInstance().finishAll();
                break;
            case 17:
                SDKToast.Toast(loginResult.getInfo());
                // Code 17 passes the token to tokenInvalidate after showing the message.
                tokenInvalidate(context, token);
                break;
            case 19:
                SDKToast.Toast(loginResult.getInfo());
                // Code 19 shows the message in a two-button dialog; the game's login callback is
                // not called on this path.
                recommendChangePassword(context, loginResult);
                break;
            default:
                SDKToast.Toast(loginResult.getInfo());
                // Every other code reports the raw reply JSON to the game as a login failure.
                SDKCallBacks.getIns().loginFailed(loginResult.getJson());
                break;
        }
    }

    /**
     * 不安全密码弹框
     */
    private void recommendChangePassword(final Context context,
                                        LoginResult loginResult) {
        // Button 0 opens the password reset screen and button 1 returns to the picker, and the
        // dialog is dismissed after either button. Closing the dialog also returns to the picker.
        DialogFactory.createTwoButtonsDialog(context,
                "提示", loginResult.getInfo(), "确定", "取消",
                new SDKDialog.Two() {

                    @Override
                    public void onButtonClick(Dialog dialog, int which) {
                        switch (which) {
                            case 0:
                                AlriTraResetPwdAct.start(context);
                                break;
                            case 1:
                                showLoginWays();
                                break;
                            default:
                                break;
                        }
                        dialog.dismiss();
                    }

                    @Override
                    public void onClose() {
                        showLoginWays();
                    }
                });
    }
    /**
     * Unlike parseLoginResult, this saves a successful result but neither notifies the game nor
     * closes activities; loginSuccessV3 does that later. It returns a wrapper for the saved
     * account only for code 0, and null otherwise.
     */
    public LocalLoginDataWrapper parseLoginResultForV3(String result){
        loginResult = new LoginResult().parse(result);
        LocalLoginDataWrapper dataWrapper = null;
        if (loginResult == null){
            return null;
        }
        if (loginResult.getCode() == 0){
            SDKWrapper.getInstance().saveLoginInfo(loginResult);
            LocalLoginData data = LocalDataManager.getIns().saveLoginInfo(loginResult);
            dataWrapper = new LocalLoginDataWrapper();
            dataWrapper.read(data);
        }
        return dataWrapper;
    }

    public void loginSuccessV3(){
        // Reports whatever loginResult holds right now, so this call must follow a successful
        // parseLoginResultForV3 with no other parse in between.
        SDKCallBacks.getIns().loginSuccess(loginResult);
        ActivityStack.getInstance().finishAll();
    }


    /**
     * 显示登录方式
     */
    public void showLoginWays() {
        AlriTraPreLoginAct.start(SDKWrapper.getInstance().getAct());
    }

    /**
     * 一键登录
     *
     * @param context
     */
    public void onekeyLogin(final Context context) {
        // Any failure, a non-zero code or a missing config falls back to the mobile login screen
        // with no account; only a complete config sends the SMS with isLogin set to true.
        LoginNetMsgCenter.getInstance().smsConfigLogin(context)
                .subscribe(new Subscriber<SMSConfigResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        SDKLog.e(e.getLocalizedMessage(),e);
                        SDKWrapper.getInstance().handledNetworkError(e);
                        showMobileLogin(null);
                    }

                    @Override
                    public void onNext(SMSConfigResult smsConfigResult) {
                        if (smsConfigResult != null && smsConfigResult.getCode() == 0) {
                            SMSConfigInfo smsConfigInfo = smsConfigResult.configInfo;
                            if (smsConfigInfo != null) {
                                onSMSConfigBack(context, smsConfigInfo, true);
                            } else {
                                showMobileLogin(null);
                            }
                        } else {
                            showMobileLogin(null);
                        }
                    }
                });
    }

    /**
     * 老玩家登录,一键绑定
     *
     * @param userInfoWrapper
     */
    public void oneKeyBindMobile(final Context context, final LocalLoginDataWrapper userInfoWrapper) {
        oneKeyBindMobile(context, userInfoWrapper, false);
    }

    /**
     * Without an account, the bind screen opens directly. Otherwise the stored token, id and
     * password request an SMS config. Every failure path goes to onekeyBindFailed with the id
     * captured here and the V3 flag.
     */
    public void oneKeyBindMobile(final Context context, final LocalLoginDataWrapper userInfoWrapper, final boolean isV3) {
        if (userInfoWrapper == null) {
            showBindActivity(false, null);
            return;
        }
        final String tyID = userInfoWrapper.getId();
        LoginNetMsgCenter.getInstance()
                .smsConfigBind(context, userInfoWrapper.getToken(),
                        userInfoWrapper.getId(), userInfoWrapper.getPwd())
                .subscribe(new Subscriber<SMSConfigResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        SDKLog.e(e.getLocalizedMessage(),e);
                        SDKWrapper.getInstance().handledNetworkError(e);
                        onekeyBindFailed(tyID, isV3);
                    }

                    @Override
                    public void onNext(SMSConfigResult smsConfigResult) {
                        if (smsConfigResult != null && smsConfigResult.getCode() == 0) {
                            SMSConfigInfo smsConfigInfo = smsConfigResult.configInfo;
                            if (smsConfigInfo != null) {
                                onSMSConfigBack(context, smsConfigInfo, false, isV3, tyID);
                            } else {
                                onekeyBindFailed(tyID, isV3);
                            }
                        } else {
                            onekeyBindFailed(tyID, isV3);
                        }
                    }
                });
    }

    public void onSMSConfigBack(final Context context, final SMSConfigInfo configInfo, final boolean isLogin) {
        // The login path carries no V3 flag and no id, because those are used only when binding
        // fails.
        onSMSConfigBack(context, configInfo, isLogin, false, null);
    }

    /**
     * Sends the configured SMS. Only result 1 hands off to QuerySMSSend, with the same login, V3
     * and id values, to check the outcome.
     */
    private void onSMSConfigBack(final Context context, final SMSConfigInfo configInfo, final boolean isLogin, final boolean v3, final String tyID) {
        SMSSender.getIns().sendSMS(configInfo.port, configInfo.sms, new SMSSender.OnSMSEventListener() {
            @Override
            public void onResult(int result) {
                // 0: 发送失败, 1: 发送成功, 2: 发送超时, 3: 服务不可用
                switch (result) {
                    case 1:
                        SDKLog.i("短信发送成功!");
                        QuerySMSSend query = new QuerySMSSend(context, configInfo, isLogin, v3, tyID);
                        query.query();
                        // Returning here skips the failure handling below, which every other
                        // result reaches, unknown codes included.
                        return;
                    case 0:
                        SDKLog.e("短信发送失败!");
                        break;
                    case 2:
                        SDKLog.e("短信发送超时!");
                        break;
                    case 3:
                        SDKLog.e("服务当前不可用!");
                        break;
                    default:
                        break;
                }
                // A failed one-key login shows a toast and opens the mobile login screen without a
                // password; a failed bind goes to onekeyBindFailed with the caller's id and V3
                // flag.
                if (result != 1) {
                    if (isLogin) {
                        SDKToast.Toast("一键登录失败，请输入手机号");
                        showMobileLoginWithOutPwd(context);
                    } else {
                        onekeyBindFailed(tyID, v3);
                    }
                }
            }
        });
    }

}
