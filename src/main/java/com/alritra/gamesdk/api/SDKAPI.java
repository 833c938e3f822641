/*
 * Single entry point the game calls to set up the SDK and forward its lifecycle to it. init works
 * out the app id, client id and server address from stored config, links the activity, then hands
 * all of them to SDKWrapper. Login, pay, exit and float-window calls either register a callback
 * with SDKCallBacks and call LoginManager, or publish a named EventBus event whose payload carries
 * the callback for the handler to answer. Most activity and application lifecycle methods only
 * publish matching events, and a few also set up or release managers directly. init must run
 * before login, because login passes the activity that SDKWrapper receives during init.
 */
package com.alritra.gamesdk.api;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.alritra.gamecenter.android.thirdSDK.manager.ThirdSDKManager;
import com.alritra.gamecenter.android.thirdSDK.manager.ThirdSDKWrapper;
import com.alritra.gamesdk.data.DataManager;
import com.alritra.gamesdk.event.EventBus;
import com.alritra.gamesdk.event.data.GameEventData;
import com.alritra.gamesdk.event.data.LoginEventData;
import com.alritra.gamesdk.event.data.PayEventData;
import com.alritra.gamesdk.feed.FeedManager;
import com.alritra.gamesdk.login.LocalDataManager;
import com.alritra.gamesdk.login.LoginManager;
import com.alritra.gamesdk.notify.TyNotifyReceiver;
import com.alritra.gamesdk.notify.model.PushMessage;
import com.alritra.gamesdk.util.AntiEmulatorUtil;
import com.alritra.gamesdk.util.SDKBufDir;
import com.alritra.gamesdk.util.SDKLog;
import com.alritra.gamesdk.util.SDKToast;
import com.alritra.gamesdk.util.SMSSender;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKAPI {

    /**
     * Created on the first getIns call and kept for the rest of the process.
     */
    private static SDKAPI ins = null;

    public static SDKAPI getIns(){
        if (ins == null){
            ins = new SDKAPI();
        }
        return ins;
    }

    /**
     * App id and client id come from SDKWrapper's stored data. The server comes from
     * ty_server_url, or from the cached config file when that value is empty. If the stored appId
     * is not a decimal integer, Integer.valueOf throws NumberFormatException before any setup
     * runs.
     */
    public void init(Activity act){
        SDKLog.i("init");

        String appId = SDKWrapper.getInstance().getStringData("alritra_appId");
        String clientId = SDKWrapper.getInstance().getStringData("alritra_clientId");
        SDKLog.i(clientId);
        String server = getStringServer();

        if(TextUtils.isEmpty(server)){
            server = getCachedServer();
        }

        init(act,Integer.valueOf(appId),clientId,server);
        SDKLog.i("init success");
    }

    /**
     * Works like init(Activity), except that the caller supplies appId and it is also spliced into
     * the stored client id.
     */
    public void init(Activity act, int appId){
        SDKLog.i("init appId=" + appId);
        String clientId = SDKWrapper.getInstance().getStringData("alritra_clientId");
        // Rewrites each "0-hall6." in the client id to carry this appId. For example, appId 20
        // turns "a0-hall6.b" into "a0-hall20.b". A client id without that text is left unchanged.
        clientId = clientId.replace("0-hall6.","0-hall" + appId +".");
        SDKLog.e(clientId);
        String server = getStringServer();
        if(TextUtils.isEmpty(server)){
            server = getCachedServer();
        }
        init(act,appId,clientId,server);
        SDKLog.i("init appId=" + appId +" success");
    }

    private String getStringServer() {
        return SDKWrapper.getInstance().getStringData("ty_server_url");
    }

    /**
     * Starts from a built-in default server. The "loginurl" value of a JSON config.txt under the
     * SDK buffer directory replaces it only when the file exists, parses, and holds a non-empty
     * value. A missing file, empty content or malformed JSON all leave the default in place.
     */
    private String getCachedServer() {
        String server = "https://open.touch4.me/";
        String path = SDKBufDir.GetBufDir("tuyooddz");
        String config = path + File.separator + "tuyoodanjidoudizhu_123456";
        config = config + File.separator + "config.txt";
        File checkPath = new File(config);
        if(checkPath.exists()){
            String strConfig = SDKBufDir.readFile(config);
            if(!TextUtils.isEmpty(strConfig)){
                try {
                    JSONObject json = new JSONObject(strConfig);
                    if(!TextUtils.isEmpty(json.optString("loginurl"))){
                        server = json.optString("loginurl");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return server;
    }

    /**
     * The activity is linked first, so the exit check, the event and the per-activity setup in
     * onActivityCreate run before SDKWrapper is initialised. If the launching intent carries
     * ExitGame, the process is killed there and SDKWrapper.init is never reached.
     */
    public void init(Activity act, int appId, String clientId, String server){
        SDKLog.i("init appId=" + appId + " clientId=" + clientId + "server=" + server);

        //关联Activity与SDK管理类
        onActivityCreate(act);

        SDKWrapper.getInstance().init(act,appId,clientId,server);
        SDKLog.i("init appId=" + appId + " clientId=" + clientId + "server=" + server + " success");
    }

    /**
     * The listener is registered before login starts, so a result delivered during the login call
     * still reaches it. SDKCallBacks ignores null and duplicate listeners.
     */
    public void login(SDKCallBack.Login loginListener){
        SDKLog.i("login begin");
        SDKCallBacks.getIns().addLoginListener(loginListener);
        LoginManager.getInstance().login(SDKWrapper.getInstance().getAct());
        SDKLog.i("login end");
    }

    /**
     * singleEnable is passed to LoginManager unchanged, and the listener is registered the same
     * way as in login(listener).
     */
    public void login(boolean singleEnable, SDKCallBack.Login loginListener){
        SDKLog.i("login begin");
        SDKCallBacks.getIns().addLoginListener(loginListener);
        LoginManager.getInstance().login(SDKWrapper.getInstance().getAct(), singleEnable);
        SDKLog.i("login end");
    }

    public void thirdLogin(Context context,String sdkName){
        // Falls back to the list of login ways when LoginManager reports that the named
        // third-party login was not started.
        if(!LoginManager.getInstance().thirdLogin(context, sdkName))
            LoginManager.getInstance().showLoginWays();
    }

    public void switchAccount(SDKCallBack.Login loginListener){
        SDKLog.i("switchAccount");

        SDKCallBacks.getIns().addLoginListener(loginListener);

        LoginManager.getInstance().switchAccount();
    }

    /**
     * sdkName is only logged; the switch itself goes through switchAccount(listener).
     */
    public void switchAccount(String sdkName, SDKCallBack.Login loginListener){
        SDKLog.i("switchAccount sdkName="+sdkName);
        switchAccount(loginListener);
    }

    public void bindAccountByMobile(SDKCallBack.Login loginListener){

        SDKCallBacks.getIns().addLoginListener(loginListener);

        // When a current uid exists, the bind screen opens for that uid. When the uid is empty or
        // null, it opens with no account given.
        if(!TextUtils.isEmpty(SDKWrapper.getInstance().getUid()))
            LoginManager.getInstance().showBindActivity(true, SDKWrapper.getInstance().getUid());
        else
            LoginManager.getInstance().showBindActivity();
    }

    public void logout(){
        LoginManager.getInstance().logout();
    }

    /**
     * Direct charge and diamond spending share one private path and differ only in the product
     * type set on the request.
     */
    public void pay(String productId, String productName, String prodCount, SDKCallBack.Pay pay, String extraParam){
        pay(productId, productName, prodCount, PayEventData.ProductType.CHARGE_DIRECT, pay, extraParam);
    }

    public void consumeDiamond(String productId,String productName,String prodCount,SDKCallBack.Pay pay, String extraParam){
        pay(productId, productName, prodCount, PayEventData.ProductType.CONSUME_DIAMOND, pay, extraParam);
    }

    /**
     * 生成订单后支付
     * @param productId 道具ID
     * @param productName 道具名称
     * @param prodCount 购买的数量
     * @param productType
     * @param pay
     * @param extraParam
     */
    private void pay(String productId,String productName,String prodCount,PayEventData.ProductType productType, SDKCallBack.Pay pay, String extraParam){

        // When offline, no request is sent and the callback gets PAY_CODE_TIMEOUT with a null
        // message at once. When online, the request goes out as PAY_BEGIN with the callback inside
        // it, so its handler can report the result later.
        if(SDKWrapper.getInstance().isNetAvailable()) {
            PayEventData.PayReq payReq = new PayEventData.PayReq();
            payReq.prodId = productId;
            payReq.prodName = productName;
            payReq.pay = pay;
            payReq.productType = productType;
            payReq.appInfo = extraParam;
            payReq.prodCount = prodCount;
            EventBus.publish("PAY_BEGIN", payReq);
        }else{
            SDKToast.Toast("网络异常");
            pay.callback(SDKCallBack.Pay.PAY_CODE_TIMEOUT, null);
        }
    }

    /**
     * 扩展接口
     * @param cmdStr
     */
    public  void thirdExtend(String cmdStr, SDKCallBack.Extend callback){
        // Reuses the login event payload to carry the command string and the callback.
        LoginEventData.Login data = new LoginEventData.Login();
        data.thirdExtendInfo = cmdStr;
        data.extend = callback;
        EventBus.publish("THIRD_EXTEND_INTERFACE", data);
    }

    /**
     * 退出SDK
     * @param sdkName
     */
    public void exit(String sdkName, SDKCallBack.Exit exitcallBack){

        SDKLog.w("AlriTra exit with "+ sdkName);

        LoginEventData.Login exitData = new LoginEventData.Login();

        // A configured exit SDK name takes precedence over the argument; sdkName is used only when
        // that value is null or empty.
        String exitSDK = SDKWrapper.getInstance().getExitSDK();
        if(exitSDK == null || "".equals(exitSDK)){
            exitSDK = sdkName;
        }
        exitData.exit = exitcallBack;
        exitData.sdkName = exitSDK;

        EventBus.publish("THIRD_SDK_EXIT",exitData);
    }

    /**
     *
     * 从配置中获取sdkName
     *
     * @param exitcallBack
     */
    public void exit(SDKCallBack.Exit exitcallBack){

        SDKLog.w("AlriTra exit without name");

        LoginEventData.Login exitData = new LoginEventData.Login();
        exitData.exit = exitcallBack;
        // With no argument, the fallback is the stored third-party exit config entry. The event is
        // published even if that entry is empty too.
        String exitSDK = SDKWrapper.getInstance().getExitSDK();
        if(exitSDK == null || "".equals(exitSDK)){
            exitSDK = SDKWrapper.getInstance().getStringData("alritra_third_exit");
        }
        exitData.sdkName = exitSDK;

        EventBus.publish("THIRD_SDK_EXIT",exitData);

    }

    public void finalExit(String sdkName){
        LoginEventData.Login exitData = new LoginEventData.Login();
        // Publishes an empty payload; sdkName is not used.
        EventBus.publish("THIRD_SDK_EXIT_FINALLY", exitData);
    }

    /**
     * 显示中心入口
     */
    public void showFloatWin(){
        EventBus.publish("VIEW_FLOAT_WIN_SHOW",null);
    }

    public void hideFloatWin(){
        EventBus.publish("VIEW_FLOAT_WIN_HIDE",null);
    }

    /**
     * APPLICATION_CREATE is published before DataManager, ThirdSDKManager and FeedManager are set
     * up, so its subscribers run ahead of that setup.
     */
    public void onApplicationCreate(Application application) {
        SDKLog.i("onApplicationCreate");

        //EventBus发事件
        EventBus.publish("APPLICATION_CREATE", application);

        //初始化DataManager
        DataManager.getInstance().init(application);

        //初始化第三方SDK
        ThirdSDKManager.getIns().init(application);

        //初始化Feed
        FeedManager.getInstance().init();

        SDKLog.i("onApplicationCreate success");
    }

    public boolean onPluginCreate(Application app) {
        return ThirdSDKManager.getIns().onPluginCreate(app);
    }

    public void onAttachBaseContext(Context new_base, Application application){
        SDKLog.i("onAttachBaseContext");
        ThirdSDKManager.getIns().onAttachBaseContext(new_base,application);
    }

    public void onConfigurationChanged(Configuration newConfig){
        SDKLog.i("onConfigurationChanged");
        ThirdSDKManager.getIns().onConfigurationChanged(newConfig);
    }


    /**
     * Returns true only when a running process has this pid and a name equal to the package name,
     * which is the app's main process.
     */
    private boolean shouldInit(Application application) {
        ActivityManager am = ((ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = application.getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    public void onActivityCreate(Activity activity) {
        SDKLog.i("onActivityCreate");
        // An ExitGame extra marks a launch meant to end the game. The user-action listener, if
        // set, gets USER_ACTION_CODE_EXIT, then the activity finishes and the process is killed.
        if(activity.getIntent().getBooleanExtra("ExitGame", false) ){
            SDKLog.i("exitGame","handle GameActivity with ExitGame");
            if(SDKCallBacks.getIns().getUserAction() != null){
                SDKCallBacks.getIns().getUserAction().callback(SDKCallBack.UserAction.USER_ACTION_CODE_EXIT);
            }
            activity.finish();
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);


        }else {
            //EventBus发事件
            EventBus.publish("ACTIVITY_CREATE", activity);
            //反模拟器工具
            AntiEmulatorUtil.getInstance().init(activity);

            // The current activity is stored after the anti-emulator setup and before
            // ThirdSDKWrapper and SMSSender initialise.
            SDKWrapper.getInstance().setCurAct(activity);
            //ThirdSDK初始化
            ThirdSDKWrapper.get().init();
            //初始化SMS
            SMSSender.getIns().init(activity);

            SDKLog.i("onActivityCreate success");
        }
    }

    public void onLauncherActivityCreate(Activity activity){
        Log.w("xoxo", "onLauncherActivityCreate");
        EventBus.publish("LAUNCHER_ACTIVITY_CREATE", activity);
    }

    /**
     * Reopens a stored top activity by class name within this package, restores its saved extras,
     * and starts it from SDKWrapper's activity. Nothing happens when no name is stored.
     */
    private void recoverState(Activity activity) {
        if(!TextUtils.isEmpty(SDKWrapper.getInstance().getTopAct())){
            Intent top = new Intent();
            top.setComponent(new ComponentName(activity.getPackageName(),SDKWrapper.getInstance().getTopAct()));
            top.putExtras(SDKWrapper.getInstance().getTopData());
            SDKWrapper.getInstance().getAct().startActivity(top);
        }
    }

    public void onBackPressed(Activity activity) {
        EventBus.publish("ACTIVITY_BACK_PRESSED", activity);
    }

    public void onActivityDestroy(Activity activity) {
        EventBus.publish("ACTIVITY_DESTROY", activity);

        // Managers are released only after the event is published, so destroy subscribers run
        // before the release.
        DataManager.getInstance().release();
        LocalDataManager.getIns().release();
        SMSSender.getIns().destroy(activity);
        ThirdSDKManager.getIns().onDestroy();
    }

    public void onActivityStop(Activity activity) {
        EventBus.publish("ACTIVITY_STOP", activity);
    }

    public void onActivityPause(Activity activity) {
        EventBus.publish("ACTIVITY_PAUSE", activity);
    }

    public void onActivityRestart(Activity activity) {
        EventBus.publish("ACTIVITY_RESTART", activity);
        // Restores the stored top activity before checking the intent for an offline push.
        recoverState(activity);

        //离线通知 Start

        Intent intent = activity.getIntent();
        Bundle extras = intent.getExtras();
        // An offline push is recognised only when both the alert and payload extras are present. A
        // missing typushid is stored as null, and state defaults to 3 when it is absent.
        if (extras != null &&
                extras.containsKey("alert") &&
                extras.containsKey("payload")) {
            PushMessage msg = new PushMessage();
            msg.alert = extras.getString("alert");
            msg.typushid = extras.getString("typushid");
            msg.payload = extras.getString("payload");
            msg.state = extras.getInt("state", 3);

            TyNotifyReceiver.persistPushMsg(activity, msg);
        }

        //离线通知 End
    }

    public void onActivityStart(Activity activity) {
        EventBus.publish("ACTIVITY_START", activity);
    }

    public void onNewIntent(Intent intent) {
        EventBus.publish("ACTIVITY_NEW_INTENT", intent);
    }


    public void onLauncherNewIntent(Intent intent) {
        Log.w("xoxo", "onLauncherNewIntent");
        EventBus.publish("LAUNCHER_ACTIVITY_NEW_INTENT", intent);
    }

    public void onLauncherResume(Activity activity){
        Log.w("xoxo", "onLauncherResume");
        EventBus.publish("LAUNCHER_RESUME", activity);
    }


    public void onActivityResume(Activity activity) {
        EventBus.publish("ACTIVITY_RESUME", activity);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Packs the three arguments into one object, because each event carries a single payload.
        GameEventData.ActivityResult activityResultData = new GameEventData.ActivityResult(requestCode, resultCode, data);
        EventBus.publish("ACTIVITY_RESULT", activityResultData);
    }
}
