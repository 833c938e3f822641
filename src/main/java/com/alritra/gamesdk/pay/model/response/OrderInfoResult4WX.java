/*
 * Parses an order reply whose chargeData may be an object or JSON text inside a string, producing
 * the same OrderInfo as OrderInfoResult.
 */
package com.alritra.gamesdk.pay.model.response;

import com.alritra.gamesdk.data.BaseResult;
import com.alritra.gamesdk.pay.model.OrderInfo;
import com.alritra.gamesdk.util.SDKLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信等渠道的下单结果: chargeData 可能是 JSON 对象, 也可能是 JSON 字符串
 */
public class OrderInfoResult4WX extends BaseResult<OrderInfoResult4WX> {
    public OrderInfo orderInfo;

    @Override
    protected void parseResult(JSONObject result) {
        if (getCode() != 0 || !result.has("platformOrderId")) {
            return;
        }
        // opt returns the raw value so its type can be checked before converting.
        Object data = result.opt("chargeData");
        JSONObject chargeData = null;
        if (data instanceof JSONObject) {
            chargeData = (JSONObject) data;
        } else if (data instanceof String) {
            try {
                chargeData = new JSONObject((String) data);
            } catch (JSONException e) {
                // 支付数据不可用, 不生成订单, 调用者按失败处理
                SDKLog.e("chargeData error:" + data, e);
                return;
            }
        }
        // Any other type, or a missing field, arrives here as null and becomes an empty object
        // inside read.
        orderInfo = OrderInfo.read(result, chargeData);
    }
}
