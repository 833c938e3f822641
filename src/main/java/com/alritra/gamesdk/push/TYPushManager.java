/*
 * Routes push messages to one registered observer and records push state in the SharedPreferences
 * file named by PUSH_CONF_FILE. A single shared instance holds the network service, which stays
 * null until init is called, and the current observer. When a message arrives and no observer is
 * set, it is persisted through TyNotifyReceiver and replayed once setObserver is called. Tokens
 * are submitted and then stored per push source. checkNeedStartWork compares the stored app
 * version with the current one. feedback passes user actions such as click or delete on to
 * FeedManager.
 */
package com.alritra.gamesdk.push;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.event.EventBus;
import com.alritra.gamesdk.feed.FeedManager;
import com.alritra.gamesdk.notify.TokenSubmit;
import com.alritra.gamesdk.notify.TyNotifyReceiver;
import com.alritra.gamesdk.notify.model.PushMessage;
import com.alritra.gamesdk.notify.network.PushNetService;
import com.alritra.gamesdk.util.SDKLog;
import com.alritra.gamesdk.util.AlriTraUtil;

import java.util.List;

public class TYPushManager {

    final public static String ACTION_ENTER = "enter";//处理接收到透传，此透传需要进入到app内解决
    final public static String ACTION_RECEIVE = "receive";//推送消息在透传之前被设备接收到
    final public static String ACTION_DELETE = "delete";//推送消息被用户在通知栏删除
    final public static String ACTION_CLICK = "click";//用户在通知栏点击推送消息
    final public static String NOTIFICATION_ACTION_DELETE =
            "android.intent.action.alritra.notify.delete";
    final public static String NOTIFICATION_ACTION_CLICK =
            "android.intent.action.alritra.notify.click";
    public static String PUSH_SERVER = "http://pushhost.example/";
    private static String PUSH_CONF_FILE = "com.alritra.sdk";

    // 保存状态
    private static TYPushManager ins = null;
    /**
     * Null until init runs, so getPushNetService returns null if called before init.
     */
    private PushNetService pushNetService = null;
    /**
     * At most one observer is held. Setting a new one replaces the old one, and a null observer
     * makes onReceivePushMsg persist messages instead of delivering them.
     */
    private TYPushObserver observer = null;
    private PushMessage msg;

    private TYPushManager() {

    }

    /**
     * The state argument is passed through unchanged from PushMessage.state.
     */
    public interface TYPushObserver {
        public void onReceivePushMsg(String alert, String typushid, String payload, int state);
    }

    /**
     * The instance is created on the first call and then reused.
     */
    public static TYPushManager getInstance() {
        if (ins == null) {
            ins = new TYPushManager();
        }
        return ins;
    }

    public static void initPushService(Application app) {

    }


    /**
     * 初始化
     */
    public void init() {
        // Builds the REST service from the retrofit instance that SDKWrapper returns for the
        // argument true. Calling init again replaces the service with a new one.
        pushNetService = SDKWrapper.getInstance().getRetrofit(true)
                .create(PushNetService.class);
    }

    /**
     * 启动推送服务
     *
     * @param context
     */
    public void startPush(Context context) {
        // Publishes the application context rather than the passed one, so subscribers to
        // PUSH_START do not keep an Activity alive.
        EventBus.publish("PUSH_START", context.getApplicationContext());

    }

    /**
     * 推送反馈方法
     *
     * @param typushid
     * @param action
     */
    public void feedback(String typushid, String action) {
        // A null or empty id is only logged. Any exception from FeedManager is logged and not
        // rethrown, so a feedback failure never reaches the caller.
        if (!TextUtils.isEmpty(typushid)) {
            try {
                SDKLog.i("log feed back action:[" + action + "]\ttypushid:[" + typushid + "]");
                FeedManager.getInstance().feedBack(action,typushid);
            } catch (Exception e) {
                SDKLog.e(
                        "feedback ERROR" + e.getLocalizedMessage(),
                        e);
            }
        } else {
            SDKLog.i("typushid is empty");
        }
    }

    /**
     * 判断是否需要重启动推送服务
     *
     * @param context
     * @return
     */
    public static boolean checkNeedStartWork(Context context) {
        // Returns true once per app version. For example, stored "1.0" with current "1.1" writes
        // "1.1" and returns true, and the next call returns false. On first run the default ""
        // never matches, so the first call returns true.
        SharedPreferences sh = context.getSharedPreferences(PUSH_CONF_FILE,
                Context.MODE_PRIVATE);
        String appver = AlriTraUtil.getVersion(context);
        String appver_last = sh.getString("push.appver", "");

        if (!appver.equals(appver_last)) {
            SharedPreferences.Editor editor = sh.edit();
            editor.putString("push.appver", appver);
            // commit writes synchronously, so the new version is stored before true is returned.
            editor.commit();
            return true;
        }

        return false;
    }

    public void savePushToken(Context context, String token, String pushfrom, String appid) {
        SharedPreferences sh = context.getSharedPreferences(
                PUSH_CONF_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edt = sh.edit();
        SDKLog.i(pushfrom + " token is :" + token);
        // The token is handed to TokenSubmit before it is saved locally.
        new TokenSubmit().tryToFeedToken(token, pushfrom, appid);
        // Each push source gets its own key. Pushfrom "abc" stores under "push.token.abc", and a
        // repeated source overwrites its previous token.
        edt.putString("push.token." + pushfrom, token);
        edt.commit();
    }

    public PushNetService getPushNetService() {
        return pushNetService;
    }

    public TYPushObserver getObserver() {
        return observer;
    }

    public void setObserver(TYPushObserver observer) {
        this.observer = observer;
        // Replays a message that was persisted while no observer was set. A persisted message with
        // an empty payload is neither delivered nor removed. A null observer leaves it pending.
        PushMessage msg = TyNotifyReceiver.getPersistedMsg(SDKWrapper.getInstance().getAct());
        if (msg != null && observer != null) {
            if (!TextUtils.isEmpty(msg.payload)) {
                observer.onReceivePushMsg(msg.alert, msg.typushid, msg.payload, msg.state);
                SDKLog.e("SDK PUSH CALLBACK at setObserver \n"
                        + "alert=" + msg.alert
                        + "\ntypushid=" + msg.typushid
                        + "\npayload=" + msg.payload
                        + "\nstate=" + msg.state);
                TyNotifyReceiver.removePersistedMsg(SDKWrapper.getInstance().getAct());
            }
        }
    }

    /**
     * Delivers the message to the observer if one is set, and otherwise persists it so that
     * setObserver can replay it later.
     */
    public void onReceivePushMsg(PushMessage msg) {
        if (observer != null) {
            observer.onReceivePushMsg(msg.alert, msg.typushid, msg.payload, msg.state);
            SDKLog.e("SDK PUSH CALLBACK at onReceivePushMsg \n"
                    + "alert=" + msg.alert
                    + "\ntypushid=" + msg.typushid
                    + "\npayload=" + msg.payload
                    + "\nstate=" + msg.state);
            // After a live delivery, any persisted message is removed as well, so an older stored
            // message will not be replayed.
            TyNotifyReceiver.removePersistedMsg(SDKWrapper.getInstance().getAct());
        } else {
            TyNotifyReceiver.persistPushMsg(SDKWrapper.getInstance().getAct(), msg);
        }
    }

    /**
     * Returns 0 when the app owns the top activity of the first task in the list, 2 when it owns
     * the top activity of a later task, and 3 when it owns none of them. Only the first 99 tasks
     * are checked.
     */
    private int getAppState(Context ctx) {
        ActivityManager mActivityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = mActivityManager.getRunningTasks(99);
        int N = tasks.size();
        for (int i = 0; i < N; i++) {
            ActivityManager.RunningTaskInfo rti = tasks.get(i);
            ComponentName componentName = rti.topActivity;
            String packageName = componentName.getPackageName();
            if (!TextUtils.isEmpty(packageName) && packageName.equals(ctx.getPackageName())) {
                // getRunningTasks lists the most recent task first, so index 0 counts as
                // foreground.
                if (0 == i) {
                    return 0;//前台运行
                } else {
                    return 2;//在后台运行
                }
            }
        }
        return 3;//未运行
    }
}
