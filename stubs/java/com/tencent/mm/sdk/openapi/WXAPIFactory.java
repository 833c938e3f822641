// Stand-in for the WeChat SDK (sign-in and payment host): creates the API object.
// registerApp accepts any non-empty app id; sendReq accepts requests once
// registered and keeps the last accepted one in lastReq for tests to read.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {

    /** The last request accepted by any stand-in API's sendReq. */
    public static volatile BaseReq lastReq;

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        // Ignores context and appId, unlike the WeChat SDK, which keeps appId.
        return new StandInApi();
    }

    private static final class StandInApi implements IWXAPI {

        private String registeredAppId;

        @Override
        public synchronized boolean registerApp(String appId) {
            if (appId == null || appId.length() == 0) {
                return false;
            }
            registeredAppId = appId;
            return true;
        }

        @Override
        public synchronized boolean sendReq(BaseReq req) {
            if (registeredAppId == null || req == null) {
                return false;
            }
            lastReq = req;
            return true;
        }
    }
}
