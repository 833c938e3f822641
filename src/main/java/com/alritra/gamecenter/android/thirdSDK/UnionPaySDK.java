/*
 * Routes "unionpay" orders to a UnionPay helper and registers with LifeSDKs as well as PaySDKs,
 * since it also implements SDKLife. onActivityResult forwards request code, result code and data
 * to the helper. Each activity creation replaces the static helper with a new one bound to that
 * activity.
 */
package com.alritra.gamecenter.android.thirdSDK;

import android.app.Activity;
import android.app.Application;

import com.alritra.gamecenter.android.third.UnionPay;
import com.alritra.gamecenter.android.thirdSDK.manager.LifeSDKs;
import com.alritra.gamecenter.android.thirdSDK.manager.PaySDKs;
import com.alritra.gamesdk.event.data.GameEventData.ActivityResult;
import com.alritra.gamesdk.event.data.PayEventData.PayData;

public class UnionPaySDK extends SDKPayImpl implements SDKLife {
    public String sdkName = "unionpay";
    /**
     * Static and replaced in onActivityCreate. pay and onActivityResult use whichever helper was
     * created last.
     */
    private static UnionPay unionPay = new UnionPay();

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onActivityResult(ActivityResult activityResult) {
        unionPay.onActivityResult(activityResult.requestCode, activityResult.resultCode,
                activityResult.data);
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void pay(final PayData payData) {
        unionPay.thirdSDKPay(payData);
    }

    @Override
    public void onActivityCreate(final Activity activity) {
        unionPay = new UnionPay();
        // The second init argument is passed as null.
        unionPay.init(activity, null);
    }

    @Override
    public void onApplicationCreate(Application app) {
        PaySDKs.get().regist("unionpay", this);
        LifeSDKs.get().regist(this);
    }
}
