package com.alritra.gamesdk.pay.model;

import org.json.JSONObject;

/**
 * 订单查询结果: action 为 success, fail, process 或 bug; info 和 content 显示给用户
 */
public class QueryInfo {
    public String action;
    public String info;
    public String content;

    public static QueryInfo read(JSONObject result) {
        QueryInfo queryInfo = new QueryInfo();
        // Missing fields become "". An unknown or empty action is passed on as is.
        queryInfo.action = result.optString("action");
        queryInfo.info = result.optString("info");
        queryInfo.content = result.optString("content");
        return queryInfo;
    }
}
