/*
 * Holds a server-created order. read copies the order id, charge type and total as strings and
 * takes chargeData already parsed, so each response class decides how that field is decoded.
 */
package com.alritra.gamesdk.pay.model;

import org.json.JSONObject;

/**
 * 服务器生成的订单, chargeData 为拉起第三方支付所需的数据
 */
public class OrderInfo {
    public String platformOrderId;
    public String chargeType;
    public String chargeTotal;
    public JSONObject chargeData;

    /**
     * 读取订单字段, chargeData 由调用者按格式解析后传入
     */
    public static OrderInfo read(JSONObject result, JSONObject chargeData) {
        OrderInfo info = new OrderInfo();
        // optString gives "" for a missing key, so absent fields read as empty rather than null.
        info.platformOrderId = result.optString("platformOrderId");
        info.chargeType = result.optString("chargeType");
        info.chargeTotal = result.optString("chargeTotal");
        // A null chargeData becomes an empty object, so readers never get null here.
        info.chargeData = chargeData == null ? new JSONObject() : chargeData;
        return info;
    }
}
