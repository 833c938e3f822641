/*
 * Supplies a reusable Rx transformer for network calls that return gson JSON.
 */
package com.alritra.gamesdk.android;

import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 网络请求在 io 线程执行, 返回的 gson JsonObject 转为 org.json 的 JSONObject
 */
public class TyTransformer {

    /**
     * Subscription and the conversion both run on an io thread. onMain true moves only what
     * follows to the main thread; false leaves it on io.
     */
    public static Observable.Transformer<JsonObject, JSONObject> getJsonTransformer(final boolean onMain) {
        return new Observable.Transformer<JsonObject, JSONObject>() {
            @Override
            public Observable<JSONObject> call(Observable<JsonObject> observable) {
                Observable<JSONObject> json = observable.subscribeOn(Schedulers.io())
                        .map(new Func1<JsonObject, JSONObject>() {
                            @Override
                            public JSONObject call(JsonObject jsonObject) {
                                // The conversion goes through the JSON text. A JSONException is
                                // rethrown unchecked so that Rx delivers it to onError.
                                try {
                                    return new JSONObject(jsonObject.toString());
                                } catch (JSONException e) {
                                    throw new RuntimeException(e);
                                }
                            }
                        });
                return onMain ? json.observeOn(AndroidSchedulers.mainThread()) : json;
            }
        };
    }
}
