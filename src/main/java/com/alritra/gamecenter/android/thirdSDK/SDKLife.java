package com.alritra.gamecenter.android.thirdSDK;

import android.app.Activity;

import com.alritra.gamesdk.event.data.GameEventData.ActivityResult;

/**
 * 需要游戏 Activity 生命周期的 SDK, 在 LifeSDKs 中注册
 */
public interface SDKLife {
    /**
     * Called on every ACTIVITY_RESUME event for each SDK registered in LifeSDKs.
     */
    void onResume(Activity activity);

    void onPause(Activity activity);

    /**
     * Every SDK receives every result and must ignore request codes it did not start.
     */
    void onActivityResult(ActivityResult activityResult);
}
