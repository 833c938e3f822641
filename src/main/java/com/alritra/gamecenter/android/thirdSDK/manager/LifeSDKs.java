/*
 * A process-wide list of SDKs that ThirdSDKWrapper notifies on resume, pause and activity results,
 * in registration order.
 */
package com.alritra.gamecenter.android.thirdSDK.manager;

import com.alritra.gamecenter.android.thirdSDK.SDKLife;

import java.util.ArrayList;
import java.util.List;

/**
 * 需要生命周期回调的 SDK
 */
public class LifeSDKs {
    private static LifeSDKs ins = null;
    private final List<SDKLife> sdks = new ArrayList<>();

    public static LifeSDKs get() {
        if (ins == null) {
            ins = new LifeSDKs();
        }
        return ins;
    }

    public void regist(SDKLife sdk) {
        // Registering an object that is equal to one already in the list is ignored, so it never
        // gets the same callback twice.
        if (!sdks.contains(sdk)) {
            sdks.add(sdk);
        }
    }

    public List<SDKLife> getSDKs() {
        return sdks;
    }
}
