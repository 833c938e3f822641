/*
 * Shows a Toast from any thread by posting to the main looper, using the activity held by
 * SDKWrapper.
 */
package com.alritra.gamesdk.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.alritra.gamesdk.api.SDKWrapper;

/**
 * 在主线程上显示 Toast, 可从任意线程调用
 */
public class SDKToast {

    public static void Toast(String msg) {
        Toast(msg, Toast.LENGTH_SHORT);
    }

    public static void Toast(final String msg, final int duration) {
        // The activity is read on the caller's thread at call time, not when the Runnable runs.
        final Activity act = SDKWrapper.getInstance().getAct();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Runs later on the main thread with the captured message and duration.
                Toast.makeText(act, msg, duration).show();
            }
        });
    }
}
