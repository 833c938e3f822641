/*
 * One pay option from the server's payTypes array. paytype is the key PayManager compares with the
 * card name and looks up in PaySDKs.
 */
package com.alritra.gamesdk.pay.model;

import org.json.JSONObject;

/**
 * 支付方式: paytype 为 PaySDKs 中注册的名字, name 为显示给用户的名字
 */
public class PayType {
    public String paytype;
    public String name;

    public static PayType read(JSONObject type) {
        PayType payType = new PayType();
        // Missing keys read as "".
        payType.paytype = type.optString("paytype");
        payType.name = type.optString("name");
        return payType;
    }
}
