/*
 * Parses an order status reply into action, info and content.
 */
package com.alritra.gamesdk.pay.model.response;

import com.alritra.gamesdk.data.BaseResult;
import com.alritra.gamesdk.pay.model.QueryInfo;

import org.json.JSONObject;

/**
 * 订单查询结果; code 不为 0 时 queryInfo 也带有服务器的提示, 以便告知用户
 */
public class OrderQueryResult extends BaseResult<OrderQueryResult> {
    public QueryInfo queryInfo;

    @Override
    protected void parseResult(JSONObject result) {
        // Read whatever the code is, unlike the order results. Missing fields become "".
        queryInfo = QueryInfo.read(result);
    }
}
