/*
 * Keeps at most one push message in a private SharedPreferences file. persistPushMsg writes all
 * four fields together, so a newer message overwrites the older one. getPersistedMsg rebuilds a
 * PushMessage from those keys, and removePersistedMsg wipes the file. The state key doubles as the
 * marker that a message is stored.
 */
package com.alritra.gamesdk.notify;

import android.content.Context;
import android.content.SharedPreferences;

import com.alritra.gamesdk.notify.model.PushMessage;
import com.alritra.gamesdk.util.SDKLog;

/**
 * 保存一条待处理的推送消息, 直到有观察者接收; 新消息覆盖旧消息
 */
public class TyNotifyReceiver {

    private static final String PREFS = "com.alritra.sdk.push.msg";
    private static final String KEY_ALERT = "alert";
    private static final String KEY_TYPUSHID = "typushid";
    private static final String KEY_PAYLOAD = "payload";
    private static final String KEY_STATE = "state";

    public static void persistPushMsg(Context context, PushMessage msg) {
        SDKLog.i("persist push msg typushid=" + msg.typushid);
        // commit writes synchronously, so the message is on disk before this method returns, and a
        // later getPersistedMsg sees it.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(KEY_ALERT, msg.alert)
                .putString(KEY_TYPUSHID, msg.typushid)
                .putString(KEY_PAYLOAD, msg.payload)
                .putInt(KEY_STATE, msg.state)
                .commit();
    }

    /** 没有保存的消息时返回 null */
    public static PushMessage getPersistedMsg(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // KEY_STATE is written on every save and removed by clear, so its presence alone decides
        // whether a message exists. A saved message whose text fields are null still counts.
        if (!sp.contains(KEY_STATE)) {
            return null;
        }
        PushMessage msg = new PushMessage();
        msg.alert = sp.getString(KEY_ALERT, null);
        msg.typushid = sp.getString(KEY_TYPUSHID, null);
        msg.payload = sp.getString(KEY_PAYLOAD, null);
        // The fallback 3 is the not-running state described in PushMessage.
        msg.state = sp.getInt(KEY_STATE, 3);
        return msg;
    }

    public static void removePersistedMsg(Context context) {
        // clear drops every key in this preferences file, not just the four message keys.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().commit();
    }
}
