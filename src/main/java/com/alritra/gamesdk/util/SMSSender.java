/*
 * Sends an SMS and reports one result code to the listener passed with that send. init registers a
 * receiver for the sent broadcast on an activity. sendSMS starts a 30-second timer and sends with
 * a pending intent for that broadcast. Whichever arrives first, the broadcast or the timer, goes
 * through onResult, which cancels the timer and clears the listener, so the later one reports
 * nothing. The singleton keeps the activity and the listener; destroy must be given the same
 * activity to unregister.
 */
package com.alritra.gamesdk.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.SmsManager;

/**
 * 发送短信并通过发送广播回报结果: 1 发送成功, 0 发送失败, 2 发送超时, 3 服务不可用
 */
public class SMSSender {
    public static final String ACTION_SMS_SENT = "com.alritra.gamesdk.SMS_SENT";
    /**
     * Timeout in milliseconds, 30 seconds.
     */
    private static final long TIMEOUT = 30000;

    private static SMSSender ins = null;
    private Activity act = null;
    /**
     * Set by each sendSMS and cleared by onResult, so a listener is called at most once.
     */
    private OnSMSEventListener listener = null;
    /**
     * Bound to the main looper, so the timeout runs on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface OnSMSEventListener {
        void onResult(int result);
    }

    public static SMSSender getIns() {
        if (ins == null) {
            ins = new SMSSender();
        }
        return ins;
    }

    private final BroadcastReceiver sentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The code is the one the SMS system set on the pending intent; for example, a generic
            // failure falls to default and reports 0.
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    onResult(1);
                    break;
                case SmsManager.RESULT_ERROR_NO_SERVICE:
                case SmsManager.RESULT_ERROR_RADIO_OFF:
                    onResult(3);
                    break;
                default:
                    onResult(0);
                    break;
            }
        }
    };

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            onResult(2);
        }
    };

    public void init(Activity activity) {
        // Re-init first unregisters from the previous activity, so the receiver is registered with
        // only one activity at a time.
        if (act != null) {
            destroy(act);
        }
        act = activity;
        IntentFilter filter = new IntentFilter(ACTION_SMS_SENT);
        // The flag overload exists from API 33; RECEIVER_NOT_EXPORTED keeps other apps from
        // delivering this action.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            act.registerReceiver(sentReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            act.registerReceiver(sentReceiver, filter);
        }
    }

    public void destroy(Activity activity) {
        // Only the activity that registered can unregister; a call from any other activity is
        // ignored and leaves the current registration in place.
        if (act != null && act == activity) {
            act.unregisterReceiver(sentReceiver);
            act = null;
        }
    }

    public void sendSMS(String port, String content, OnSMSEventListener l) {
        listener = l;
        if (act == null) {
            // Without init there is no context or receiver, so the send is reported right away as
            // service unavailable.
            onResult(3);
            return;
        }
        try {
            Intent sent = new Intent(ACTION_SMS_SENT);
            // setPackage addresses the broadcast to this app, which a not-exported receiver can
            // still receive.
            sent.setPackage(act.getPackageName());
            // Request code 0 with the same intent means every send shares one PendingIntent.
            PendingIntent sentPI = PendingIntent.getBroadcast(act, 0, sent, PendingIntent.FLAG_IMMUTABLE);
            // The timer starts before sending, so a send that never reports back still ends with 2
            // after 30 seconds.
            handler.postDelayed(timeout, TIMEOUT);
            SmsManager.getDefault().sendTextMessage(port, null, content, sentPI, null);
        } catch (Exception e) {
            SDKLog.e(e.getMessage(), e);
            // Any exception reports 0, and onResult also cancels the timer just posted.
            onResult(0);
        }
    }

    private void onResult(int result) {
        handler.removeCallbacks(timeout);
        // The listener is cleared before it is called. A listener that sends again from inside
        // onResult keeps its new listener.
        OnSMSEventListener l = listener;
        listener = null;
        if (l != null) {
            l.onResult(result);
        }
    }
}
