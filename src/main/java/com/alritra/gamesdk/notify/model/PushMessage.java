package com.alritra.gamesdk.notify.model;

/**
 * 一条推送消息; state 为收到时应用的状态 (0 前台, 2 后台, 3 未运行)
 */
public class PushMessage {
    public String alert;
    public String typushid;
    public String payload;
    /**
     * One of 0, 2 or 3 as described above.
     */
    public int state;
}
