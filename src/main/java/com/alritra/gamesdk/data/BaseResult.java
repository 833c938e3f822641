/*
 * Parses a server reply shaped like {"result": {...}}. parse(String) builds a JSONObject and hands
 * it to parse(JSONObject), which keeps the raw text, reads code and info from "result" and then
 * lets the subclass read its own fields through parseResult. Both return this, typed as T, on
 * success. They return null on malformed JSON, a missing "result" or a JSONException from the
 * subclass.
 */
package com.alritra.gamesdk.data;

import com.alritra.gamesdk.util.SDKLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器返回的公共部分: {"result": {"code": 0, "info": "...", ...}}
 * 子类在 parseResult 中读取自己的字段; JSON 不合法时 parse 返回 null
 */
public abstract class BaseResult<T extends BaseResult<T>> {
    /**
     * -1 until a reply is parsed, and also after parsing a "result" that has no code.
     */
    private int code = -1;
    private String info = "";
    private String json = "";

    public int getCode() {
        return code;
    }

    public String getInfo() {
        return info;
    }

    public String getJson() {
        return json;
    }

    public T parse(String str) {
        try {
            return parse(new JSONObject(str));
        } catch (JSONException e) {
            SDKLog.e("parse error:" + str, e);
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    public T parse(JSONObject obj) {
        // Set before the "result" check, so getJson holds the reply text even when parsing then
        // returns null.
        json = obj.toString();
        JSONObject result = obj.optJSONObject("result");
        if (result == null) {
            SDKLog.e("no result:" + json);
            return null;
        }
        code = result.optInt("code", -1);
        info = result.optString("info");
        try {
            parseResult(result);
        } catch (JSONException e) {
            SDKLog.e("parse error:" + json, e);
            return null;
        }
        // The cast matches when each subclass names itself as T, e.g. class X extends
        // BaseResult<X>.
        return (T) this;
    }

    protected abstract void parseResult(JSONObject result) throws JSONException;
}
