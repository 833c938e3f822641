/*
 * Holds the one-key SMS parameters, with defaults filled in by read.
 */
package com.alritra.gamesdk.login.model.data;

import org.json.JSONObject;

/**
 * 一键登录/绑定: 把 sms 发到 port, 再用 key 向服务器查询短信是否收到
 */
public class SMSConfigInfo {
    public String port;
    public String sms;
    public String key;
    /** 查询间隔(毫秒)*/
    public long interval;
    /** 最多查询次数*/
    public int times;

    public static SMSConfigInfo read(JSONObject json) {
        SMSConfigInfo info = new SMSConfigInfo();
        info.port = json.optString("port");
        info.sms = json.optString("sms");
        info.key = json.optString("key");
        // Defaults are 3000 ms and 10 queries; QuerySMSSend then waits 9 intervals between its 10
        // queries, about 27 s in all.
        info.interval = json.optLong("interval", 3000);
        info.times = json.optInt("times", 10);
        return info;
    }
}
