/*
 * Exercises the login flows end to end through SDKAPI against PlatformServer. Screens are picked
 * up as started activities, and views are found by string id through AlriTraBaseActivity. Each
 * login answer is queued in codes with its last message kept in lastMsg, and nextCode waits for
 * and removes the oldest code. The server records each request, so tests can check which routes
 * were called and with which parameters, and can read users, tokens and sent SMS codes.
 */
package com.alritra.gamesdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alritra.gamesdk.SdkTestCase;
import com.alritra.gamesdk.activity.AlriTraBaseActivity;
import com.alritra.gamesdk.android.SDKSnsLogin;
import com.alritra.gamesdk.api.SDKAPI;
import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.login.activity.AlriTraBindMobAct;
import com.alritra.gamesdk.login.activity.AlriTraLoginAct;
import com.alritra.gamesdk.login.activity.AlriTraLogoutAct;
import com.alritra.gamesdk.login.activity.AlriTraPreLoginAct;
import com.alritra.gamesdk.login.activity.AlriTraPwdLoginAct;
import com.alritra.gamesdk.login.activity.AlriTraResetPwdAct;
import com.alritra.gamesdk.login.activity.AlriTraSwitchAccount;
import com.alritra.gamesdk.login.model.LocalLoginData;
import com.alritra.gamesdk.login.model.data.LocalLoginDataWrapper;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowSmsManager;

import stubserver.LoginRoutes;
import stubserver.PlatformServer;

public class LoginJobsTest extends SdkTestCase {
    /**
     * Route prefix of the user API; server.callsTo(API + name) lists the requests made to one
     * route.
     */
    private static final String API = "/open/v3/user/";

    /**
     * A queue of answer codes in arrival order, read only through nextCode, so an unexpected extra
     * answer shows up in later checks or in codes.isEmpty.
     */
    private final List<Integer> codes = new ArrayList<>();
    private String lastMsg;
    private final SDKCallBack.Login listener = (code, msg) -> {
        codes.add(code);
        lastMsg = msg;
    };

    @Test
    public void loginWithNothingStoredShowsServerWaysAndGuestLogsIn() throws Exception {
        // With nothing stored, login must open the ways screen after sending loginConfig with the
        // four locally configured ways as its sdks parameter.
        SDKAPI.getIns().login(listener);
        Activity ways = startedActivity(AlriTraPreLoginAct.class);

        assertEquals("tyGuest,tyAccount,tyOneKey,weixin", server.callsTo(API + "loginConfig").get(0).param("sdks"));
        // One button per way, with the weixin button fourth; the tips text is the server's, unlike
        // the local text shown when the server is unreachable.
        ViewGroup buttons = (ViewGroup) view(ways, "alritra_login_ways");
        assertEquals(4, buttons.getChildCount());
        assertEquals("微信登录", ((Button) buttons.getChildAt(3)).getText().toString());
        assertEquals("登录即表示同意平台用户协议", ((TextView) view(ways, "alritra_login_tips")).getText().toString());
        // The single-mode button stays hidden unless login is called with true.
        assertEquals(View.GONE, view(ways, "alritra_single").getVisibility());

        button(ways, "游客登录").performClick();
        assertEquals(SDKCallBack.Login.LOGIN_CODE_SUCCESS, nextCode());
        // The success message is JSON whose result holds userId and token; both must match what
        // SDKWrapper keeps and what is stored as the last login.
        JSONObject user = new JSONObject(lastMsg).getJSONObject("result");
        String uid = user.getString("userId");
        assertTrue(server.users.containsKey(uid));
        assertEquals(uid, SDKWrapper.getInstance().getUid());
        assertEquals(user.getString("token"), SDKWrapper.getInstance().getToken());
        LocalLoginDataWrapper stored = LocalDataManager.getIns().getLastLoginInfo();
        assertEquals(uid, stored.getId());
        assertEquals(user.getString("token"), stored.getToken());
        assertTrue(ways.isFinishing());
        assertEquals("tyGuest", LoginManager.getInstance().getLastLoginType());
    }

    @Test
    public void cpModeShowsWaysInsteadOfAccountScreenAndAnswersTheCpResult() throws Exception {
        // cp mode is set through the config cache, and a saved login type with no stored account
        // must still lead to the ways screen, as guestLogin requires.
        setConfig("alritra_for_cp", "true");
        // a login type left from an earlier run whose accounts are gone
        LoginManager.getInstance().saveLoginType("tyGuest");
        guestLogin();
        JSONObject result = new JSONObject(lastMsg).getJSONObject("result");
        assertEquals(SDKWrapper.getInstance().getUid(), result.getString("userId"));
        // The result carries the app id 6 given to init and no code or authorCode fields.
        assertEquals("6", result.getString("appId"));
        assertFalse(result.has("code"));
        assertFalse(result.has("authorCode"));
    }

    @Test
    public void storedAccountLogsInWithItsTokenAndOpensNoScreen() throws Exception {
        String uid = guestLogin();
        String token = SDKWrapper.getInstance().getToken();

        // A second login with the stored token must answer success through loginByToken without
        // starting any screen, and must not add a second local record.
        SDKAPI.getIns().login(listener);
        assertEquals(SDKCallBack.Login.LOGIN_CODE_SUCCESS, nextCode());
        assertEquals(uid, new JSONObject(lastMsg).getJSONObject("result").getString("userId"));
        List<PlatformServer.Call> tokenLogins = server.callsTo(API + "loginByToken");
        assertEquals(token, tokenLogins.get(tokenLogins.size() - 1).param("token"));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(1, LocalDataManager.getIns().getLocalList().size());
    }

    @Test
    public void rejectedTokenShowsWaysButAnOldRecordGetsANewTokenWithItsPassword() throws Exception {
        String uid = guestLogin();
        // Issuing a new token on the server makes the stored one stale, so login shows the ways
        // screen with a toast and gives no answer.
        server.issueToken(server.users.get(uid));
        SDKAPI.getIns().login(listener);
        startedActivity(AlriTraPreLoginAct.class);
        assertEquals("登录已失效，请重新登录", latestToast());
        assertTrue(codes.isEmpty());

        // a record an older SDK version left: it still keeps the password
        PlatformServer.User old = server.newUser();
        old.pwd = "abc123";
        LocalLoginData data = new LocalLoginData();
        data.setUserId(old.userId);
        data.setToken("stale-token");
        data.setPwd("abc123");
        // Dated after now, so this record is newer than the guest record and is the one login
        // picks.
        data.setTime(System.currentTimeMillis() + 1000);
        Realm.getDefaultInstance().copyToRealm(data);
        // A record that still has its password logs in through loginById and, once it succeeds, is
        // no longer marked as old data.
        SDKAPI.getIns().login(listener);
        assertEquals(SDKCallBack.Login.LOGIN_CODE_SUCCESS, nextCode());
        assertEquals(old.userId, SDKWrapper.getInstance().getUid());
        assertEquals(old.userId, server.callsTo(API + "loginById").get(0).param("userId"));
        assertFalse(LocalDataManager.getIns().getLastLoginInfo().isOldData());
    }

    @Test
    public void weakPasswordDialogLeadsToResetPasswordScreenWhichLogsIn() throws Exception {
        PlatformServer.User user = server.newUser();
        user.mobile = "13800000019";
        // A password the server treats as too simple: login shows a toast and a dialog whose
        // positive button opens the reset screen.
        user.pwd = "123456";
        Activity login = accountScreen();
        type(login, "alritra_phone", "13800000019");
        type(login, "alritra_pwd", "123456");
        click(login, "alritra_login");
        // latestDialog idles the looper on each poll, so the dialog is seen once its show has run.
        waitFor("password dialog", () -> latestDialog() != null);
        assertEquals("密码过于简单，请修改密码", latestToast());
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        Activity reset = startedActivity(AlriTraResetPwdAct.class);
        type(reset, "alritra_phone", "13800000019");
        click(reset, "alritra_get_code");
        waitFor("SMS code", () -> server.smsCodeFor("13800000019") != null);
        type(reset, "alritra_code", server.smsCodeFor("13800000019"));
        // An all-digit new password is refused locally, so no resetPwd request is sent; a mix of
        // letters and digits then resets it on the server and logs in.
        type(reset, "alritra_pwd", "654321");
        click(reset, "alritra_reset");
        assertEquals("新密码须为5-21位字母和数字组合", latestToast());
        assertTrue(server.callsTo(API + "resetPwd").isEmpty());

        type(reset, "alritra_pwd", "abc654");
        click(reset, "alritra_reset");
        assertEquals(SDKCallBack.Login.LOGIN_CODE_SUCCESS, nextCode());
        assertEquals("abc654", user.pwd);
        assertEquals(user.userId, SDKWrapper.getInstance().getUid());
    }

    @Test
    public void singleModeIsOfferedOnlyWhenAskedAndAnswersSingle() throws Exception {
        // login with true shows the single-mode button; tapping it answers LOGIN_CODE_SINGLE and
        // saves tySingle as the last login type.
        SDKAPI.getIns().login(true, listener);
        Activity ways = startedActivity(AlriTraPreLoginAct.class);
        assertEquals(View.VISIBLE, view(ways, "alritra_single").getVisibility());
        click(ways, "alritra_single");
        assertEquals(SDKCallBack.Login.LOGIN_CODE_SINGLE, nextCode());
        assertTrue(ways.isFinishing());
        assertEquals("tySingle", LoginManager.getInstance().getLastLoginType());
    }

    @Test
    public void unreachableServerShowsTheLocalLoginWays() throws Exception {
        // Re-initialising with localhost:1 makes server requests fail, so the ways screen falls
        // back to the local ways and the local tips text.
        SDKAPI.getIns().init(game, 6, SDKWrapper.getInstance().getClientId(), "http://localhost:1/");
        SDKAPI.getIns().login(listener);
        Activity ways = startedActivity(AlriTraPreLoginAct.class);
        assertEquals("网络连接失败，请检查网络", latestToast());
        assertEquals(4, ((ViewGroup) view(ways, "alritra_login_ways")).getChildCount());
        assertEquals("登录即表示同意用户协议", ((TextView) view(ways, "alritra_login_tips")).getText().toString());
    }

    @Test
    public void mobilePasswordLoginRefusesMalformedInputWithoutRequest() throws Exception {
        PlatformServer.User user = server.newUser();
        user.mobile = "13800000001";
        user.pwd = "abc123";
        Activity login = accountScreen();
        // A seven-digit phone number and a two-character password are each refused with a toast,
        // and no loginByMobile request is made; valid input then logs in and stores the phone.
        type(login, "alritra_phone", "1380000");
        type(login, "alritra_pwd", "abc123");
        click(login, "alritra_login");
        assertEquals("请输入正确的手机号", latestToast());
        type(login, "alritra_phone", "13800000001");
        type(login, "alritra_pwd", "ab");
        click(login, "alritra_login");
        assertEquals("密码为6-22位字母、数字或下划线", latestToast());
        assertTrue(server.callsTo(API + "loginByMobile").isEmpty());

        type(login, "alritra_pwd", "abc123");
        click(login, "alritra_login");
        assertEquals(SDKCallBack.Login.LOGIN_CODE_SUCCESS, nextCode());
        assertEquals(user.userId, SDKWrapper.getInstance().getUid());
        assertEquals("13800000001", LocalDataManager.getIns().getLastLoginInfo().getPhone());
    }

    @Test
    public void smsCodeLoginUsesTheCodeTheServerSent() throws Exception {
        Activity login = accountScreen();
        // SMS mode hides the password field; the code typed in is the one the server recorded for
        // that number.
        click(login, "alritra_sms_mode");
        assertEquals(View.GONE, view(login, "alritra_pwd").getVisibility());
        type(login, "alritra_phone", "13800000002");
        click(login, "alritra_get_code");
        waitFor("SMS code", () -> server.smsCodeFor("13800000002") != null);
        type(login, "alritra_code", server.smsCodeFor("13800000002"));
        click(login, "alritra_login");
        assertEquals(SDKCallBack.Login.LOGIN_CODE_SUCCESS, nextCode());
        assertEquals("13800000002", new JSONObject(lastMsg).getJSONObject("result").getString("mobile"));
    }

    @Test
    public void loggedOutAccountWithoutPhoneLogsInWithIdAndPassword() throws Exception {
        String uid = guestLogin();
        // The guest account gets a password on the server but has no phone, so choosing it from
        // the account list opens the id-and-password screen with the id filled in.
        server.users.get(uid).pwd = "abc123";
        SDKAPI.getIns().logout();
        SDKAPI.getIns().switchAccount(listener);
        Activity accounts = startedActivity(AlriTraSwitchAccount.class);
        ((ViewGroup) view(accounts, "alritra_accounts")).getChildAt(0).performClick();

        Activity pwd = startedActivity(AlriTraPwdLoginAct.class);
        assertEquals(uid, ((EditText) view(pwd, "alritra_account_id")).getText().toString());
        type(pwd, "alritra_pwd", "abc123");
        click(pwd, "alritra_login");
        assertEquals(SDKCallBack.Login.LOGIN_CODE_SUCCESS, nextCode());
        assertEquals(uid, SDKWrapper.getInstance().getUid());
    }

    @Test
    public void oneKeyLoginSendsTheSmsAndLogsInOnceTheServerGotIt() throws Exception {
        // One-key login sends an SMS to a fixed number; receiveSms records its text at the server
        // as coming from the given phone, and reporting the send as OK lets the SDK query the
        // server and log in.
        button(waysScreen(), "一键登录").performClick();
        ShadowSmsManager.TextSmsParams sms = sentSms();
        assertEquals("1069000000", sms.getDestinationAddress());
        LoginRoutes.receiveSms(server, sms.getText(), "13900000003");
        sms.getSentIntent().send(Activity.RESULT_OK);
        assertEquals(SDKCallBack.Login.LOGIN_CODE_SUCCESS, nextCode());
        assertEquals("13900000003", new JSONObject(lastMsg).getJSONObject("result").getString("mobile"));
        assertEquals("tyOneKey", LoginManager.getInstance().getLastLoginType());
    }

    @Test
    public void oneKeyLoginFallsBackToSmsCodeScreenWhenSmsFailsOrNeverArrives() throws Exception {
        button(waysScreen(), "一键登录").performClick();
        // A failed SMS send opens the phone login screen with the code row visible, without
        // querying the server.
        sentSms().getSentIntent().send(SmsManager.RESULT_ERROR_GENERIC_FAILURE);
        Activity login = startedActivity(AlriTraLoginAct.class);
        assertEquals("一键登录失败，请输入手机号", latestToast());
        assertEquals(View.VISIBLE, view(login, "alritra_code_row").getVisibility());
        assertTrue(server.callsTo(API + "querySms").isEmpty());

        click(login, "alritra_other_ways");
        button(startedActivity(AlriTraPreLoginAct.class), "一键登录").performClick();
        // The SMS is reported sent, but the server never received it, so after five querySms
        // requests the SDK falls back to the login screen in code mode and gives no answer.
        sentSms().getSentIntent().send(Activity.RESULT_OK);
        login = startedActivity(AlriTraLoginAct.class);
        assertEquals(View.GONE, view(login, "alritra_pwd").getVisibility());
        assertEquals(5, server.callsTo(API + "querySms").size());
        assertTrue(codes.isEmpty());
    }

    @Test
    public void weixinWaySendsAnAuthRequestAndUnknownSdkShowsTheWays() throws Exception {
        // The weixin way saves its login type and sends a WeChat auth request whose state starts
        // with authLogin@.
        SDKAPI.getIns().thirdLogin(game, "weixin");
        assertEquals("weixin", LoginManager.getInstance().getLastLoginType());
        assertTrue(((SendAuth.Req) WXAPIFactory.lastReq).state.startsWith("authLogin@"));

        // the next login resumes the saved way; then what the refresh-token path does once WeChat answered
        SDKAPI.getIns().login(listener);
        // The resumed login sends a fresh auth request, which the change of lastReq shows.
        SendAuth.Req first = (SendAuth.Req) WXAPIFactory.lastReq;
        waitFor("resumed weixin login", () -> WXAPIFactory.lastReq != first);
        // a saved refresh token is exchanged first; when that request fails the login ways are shown
        app.getSharedPreferences(app.getPackageName(), 0).edit()
                .putString(SDKWrapper.getInstance().getClientId() + "_refresh_token", "rt7").commit();
        // With a saved refresh token the SDK tries to exchange it first; when that fails the ways
        // screen opens, after which an SNS login with an openid and access token succeeds.
        SDKAPI.getIns().login(listener);
        startedActivity(AlriTraPreLoginAct.class);
        SDKSnsLogin.getIns().snsLogin("wx:openid7", "access7");
        waitFor("sns login", () -> codes.contains(SDKCallBack.Login.LOGIN_CODE_SUCCESS));
        assertEquals("wx:openid7", new JSONObject(lastMsg).getJSONObject("result").getString("snsId"));

        // A login way with no registered SDK opens the ways screen.
        SDKAPI.getIns().thirdLogin(game, "qq");
        startedActivity(AlriTraPreLoginAct.class);
    }

    @Test
    public void switchAccountOpensBindScreenForOneAccountAndListsSeveral() throws Exception {
        String first = guestLogin();
        // With a single guest account, switching opens the bind-mobile screen.
        SDKAPI.getIns().switchAccount(listener);
        startedActivity(AlriTraBindMobAct.class);

        SDKAPI.getIns().thirdLogin(game, "tyGuest");
        assertEquals(SDKCallBack.Login.LOGIN_CODE_SUCCESS, nextCode());
        SDKAPI.getIns().switchAccount(listener);
        ViewGroup list = (ViewGroup) view(startedActivity(AlriTraSwitchAccount.class), "alritra_accounts");
        assertEquals(2, list.getChildCount());
        // With two accounts listed, index 1 holds the earlier guest account, as the uid check that
        // follows shows.
        list.getChildAt(1).performClick();
        assertEquals(SDKCallBack.Login.LOGIN_CODE_SUCCESS, nextCode());
        assertEquals(first, SDKWrapper.getInstance().getUid());
    }

    @Test
    public void bindByMobileReachesTheCallerAndThenSwitchOffersLogout() throws Exception {
        String uid = guestLogin();
        SDKAPI.getIns().bindAccountByMobile(listener);
        Activity bind = startedActivity(AlriTraBindMobAct.class);
        type(bind, "alritra_phone", "13700000004");
        click(bind, "alritra_get_code");
        waitFor("SMS code", () -> server.smsCodeFor("13700000004") != null);
        type(bind, "alritra_code", server.smsCodeFor("13700000004"));
        // Binding answers success with the bound mobile, which the server also stores for the
        // user.
        click(bind, "alritra_bind");
        assertEquals(SDKCallBack.Login.LOGIN_CODE_SUCCESS, nextCode());
        assertEquals("13700000004", new JSONObject(lastMsg).getJSONObject("result").getString("mobile"));
        assertEquals("13700000004", server.users.get(uid).mobile);

        // Once the account has a phone, switching offers the logout screen; logging out answers
        // LOGIN_CODE_LOGOUT and clears the user id.
        SDKAPI.getIns().switchAccount(listener);
        click(startedActivity(AlriTraLogoutAct.class), "alritra_logout");
        assertEquals(SDKCallBack.Login.LOGIN_CODE_LOGOUT, nextCode());
        assertNull(SDKWrapper.getInstance().getUid());
    }

    @Test
    public void logoutDropsTheTokenSoNextLoginShowsWaysAndNeedsALogin() throws Exception {
        // Logging out with no user only shows a toast.
        SDKAPI.getIns().logout();
        assertEquals("账号未登录!", latestToast());

        guestLogin();
        // Logout clears the token in SDKWrapper and empties the stored one, so the next login
        // opens the ways screen without a loginByToken request.
        SDKAPI.getIns().logout();
        assertNull(SDKWrapper.getInstance().getToken());
        assertEquals("", LocalDataManager.getIns().getLastLoginInfo().getToken());
        int tokenLogins = server.callsTo(API + "loginByToken").size();
        SDKAPI.getIns().login(listener);
        startedActivity(AlriTraPreLoginAct.class);
        assertEquals(tokenLogins, server.callsTo(API + "loginByToken").size());
    }

    /**
     * Logs in as a guest from the ways screen and returns the new user id.
     */
    private String guestLogin() throws Exception {
        button(waysScreen(), "游客登录").performClick();
        assertEquals(SDKCallBack.Login.LOGIN_CODE_SUCCESS, nextCode());
        return SDKWrapper.getInstance().getUid();
    }

    private Activity waysScreen() throws Exception {
        SDKAPI.getIns().login(listener);
        return startedActivity(AlriTraPreLoginAct.class);
    }

    private Activity accountScreen() throws Exception {
        // The phone-login way opens the account screen used for password and SMS-code login.
        button(waysScreen(), "手机登录").performClick();
        return startedActivity(AlriTraLoginAct.class);
    }

    private ShadowSmsManager.TextSmsParams sentSms() throws Exception {
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        // The last send is cleared first, so an SMS from an earlier step is not returned as the
        // new one.
        sms.clearLastSentTextMessageParams();
        waitFor("one-key SMS", () -> sms.getLastSentTextMessageParams() != null);
        return sms.getLastSentTextMessageParams();
    }

    /**
     * Waits for an answer and removes the oldest one, so answers are checked one at a time in
     * order.
     */
    private int nextCode() throws Exception {
        waitFor("login callback", () -> !codes.isEmpty());
        return codes.remove(0);
    }

    private static View view(Activity act, String id) {
        // Uses AlriTraBaseActivity's findViewById that takes a string id, so the cast fails for
        // any other activity.
        return ((AlriTraBaseActivity) act).findViewById(id);
    }

    private static void click(Activity act, String id) {
        view(act, id).performClick();
    }

    private static void type(Activity act, String id, String text) {
        ((EditText) view(act, id)).setText(text);
    }

    /**
     * Finds a login-way button by its visible text and throws an AssertionError naming the way
     * when none matches.
     */
    private static Button button(Activity act, String text) {
        ViewGroup ways = (ViewGroup) view(act, "alritra_login_ways");
        for (int i = 0; i < ways.getChildCount(); i++) {
            Button button = (Button) ways.getChildAt(i);
            if (text.contentEquals(button.getText())) {
                return button;
            }
        }
        throw new AssertionError("no way " + text);
    }
}
