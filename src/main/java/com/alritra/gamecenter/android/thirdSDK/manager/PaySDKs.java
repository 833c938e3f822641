/*
 * A process-wide map from charge-type name to payment provider.
 */
package com.alritra.gamecenter.android.thirdSDK.manager;

import com.alritra.gamecenter.android.thirdSDK.SDKPay;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付类型到支付 SDK 的注册表
 */
public class PaySDKs {
    private static PaySDKs ins = null;
    private final Map<String, SDKPay> sdks = new HashMap<>();

    public static PaySDKs get() {
        if (ins == null) {
            ins = new PaySDKs();
        }
        return ins;
    }

    public void regist(String name, SDKPay sdk) {
        // Re-registering a name replaces the earlier provider; getSDK returns null for any name
        // never registered.
        sdks.put(name, sdk);
    }

    public SDKPay getSDK(String name) {
        return sdks.get(name);
    }
}
