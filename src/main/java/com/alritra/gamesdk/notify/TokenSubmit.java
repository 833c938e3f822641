/*
 * Sends the device push token to the push service, with its source, the app id, and the SDK's
 * client id and user id. The reply is only logged. No callback reaches the caller, so a failed
 * submit shows up only in the log.
 */
package com.alritra.gamesdk.notify;

import com.alritra.gamesdk.android.TyTransformer;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.push.TYPushManager;
import com.alritra.gamesdk.util.SDKLog;

import org.json.JSONObject;

import rx.Subscriber;

/**
 * 把推送 token 提交到服务器, 结果只记日志
 */
public class TokenSubmit {

    public void tryToFeedToken(String token, String pushfrom, String appid) {
        SDKLog.i("submit push token from " + pushfrom);
        TYPushManager.getInstance().getPushNetService()
                .submitToken(token, pushfrom, appid, SDKWrapper.getInstance().getClientId(),
                        SDKWrapper.getInstance().getUid())
                .compose(TyTransformer.getJsonTransformer(false))
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors end here, and nothing retries the submit.
                        SDKLog.e("submit push token failed:" + e.getLocalizedMessage(), e);
                    }

                    @Override
                    public void onNext(JSONObject jsonObject) {
                        // The server reply is logged as it is; its content is never checked.
                        SDKLog.i("submit push token back:" + jsonObject);
                    }
                });
    }
}
