/*
 * Tracks the open SDK screens so that they can be finished together.
 */
package com.alritra.gamesdk.activity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 打开中的 SDK 界面, 登录完成后一起关闭
 */
public class ActivityStack {
    private static ActivityStack ins = null;
    private final List<Activity> activities = new ArrayList<>();

    public static ActivityStack getInstance() {
        if (ins == null) {
            ins = new ActivityStack();
        }
        return ins;
    }

    public void push(Activity act) {
        activities.add(act);
    }

    public void remove(Activity act) {
        activities.remove(act);
    }

    public void finishAll() {
        // Loops over a copy so that any remove made while an activity finishes cannot break the
        // iteration. The list is then emptied even if some activity never reaches onDestroy.
        for (Activity act : new ArrayList<>(activities)) {
            act.finish();
        }
        activities.clear();
    }
}
