/*
 * Parses an order reply whose chargeData must already be a JSON object.
 */
package com.alritra.gamesdk.pay.model.response;

import com.alritra.gamesdk.data.BaseResult;
import com.alritra.gamesdk.pay.model.OrderInfo;

import org.json.JSONObject;

/**
 * 下单结果, code 为 0 且有订单号时带有 orderInfo, chargeData 为 JSON 对象
 */
public class OrderInfoResult extends BaseResult<OrderInfoResult> {
    public OrderInfo orderInfo;

    @Override
    protected void parseResult(JSONObject result) {
        // Without code 0 and an order id, orderInfo stays null, so null marks a reply without an
        // order.
        if (getCode() == 0 && result.has("platformOrderId")) {
            // optJSONObject gives null when chargeData is missing or is a string; read then stores
            // an empty object.
            orderInfo = OrderInfo.read(result, result.optJSONObject("chargeData"));
        }
    }
}
