/*
 * String keys that name events passed through EventBus, and each value spells the same text as its
 * constant name. In the shown code, the managers subscribe to request keys such as
 * NET_GET_USERINFO, NET_SET_USERINFO and the NET_POST_* uploads. They publish the outcome under
 * the matching *_BACK key, so a request and its answer travel as two separate events that
 * listeners pair by key. A publisher and a subscriber meet only when both use the same string, so
 * each key needs a value no other constant shares.
 */
package com.alritra.gamesdk.event;

/**
 * 此处发布的事件用于对外广播
 * */
public class EventConsts {
    /**
     * Keys from here down to ACTIVITY_BACK_PRESSED name application and activity lifecycle
     * moments, and the keys after them name feature requests and their results. If two constants
     * were given the same value, subscribers could not tell their events apart.
     */
    public static final String ATTACH_BASE_CONTEXT = "ATTACH_BASE_CONTEXT";
    public static final String APPLICATION_CREATE = "APPLICATION_CREATE";
    public static final String LAUNCHER_ACTIVITY_CREATE = "LAUNCHER_ACTIVITY_CREATE";
    public static final String LAUNCHER_ACTIVITY_NEW_INTENT = "LAUNCHER_ACTIVITY_NEW_INTENT";
    /**
     * LAUNCHER_RESUME is a separate string from ACTIVITY_RESUME, so a subscriber to one does not
     * receive events published under the other.
     */
    public static final String LAUNCHER_RESUME = "LAUNCHER_RESUME";
    public static final String ACTIVITY_CREATE = "ACTIVITY_CREATE";
    public static final String ACTIVITY_START = "ACTIVITY_START";
    public static final String ACTIVITY_RESULT = "ACTIVITY_RESULT";
    public static final String ACTIVITY_NEW_INTENT = "ACTIVITY_NEW_INTENT";
    public static final String ACTIVITY_RESUME = "ACTIVITY_RESUME";
    public static final String ACTIVITY_PAUSE = "ACTIVITY_PAUSE";
    public static final String ACTIVITY_STOP = "ACTIVITY_STOP";
    public static final String ACTIVITY_DESTROY = "ACTIVITY_DESTROY";
    public static final String ACTIVITY_RESTART = "ACTIVITY_RESTART";
    /**
     * Nothing in these constants ties a key to a payload type, so the publisher and subscriber
     * must agree on it, as GameUtilManager and GameUtilCallBack both expect GameUtilModel.PIC for
     * the three upload keys.
     */
    public static final String ACTIVITY_BACK_PRESSED = "ACTIVITY_BACK_PRESSED";
    /** 开始推送*/
    public static final String PUSH_START = "PUSH_START";
    /** 启动微信分享图*/
    public static final String WEIXIN_SHARE_PICTURE = "WEIXIN_SHARE_PICTURE";
    /** 启动微信分享链接*/
    public static final String WEIXIN_SHARE_URL = "WEIXIN_SHARE_URL";
    /** 第三方登录方式*/
    public static final String THIRD_LOGIN = "THIRD_LOGIN";
    /** 切换账号*/
    public static final String THIRD_SWITCH_ACCOUNT = "THIRD_SWITCH_ACCOUNT";
    /** 发起支付*/
    public static final String PAY_BEGIN = "PAY_BEGIN";
    /** 三方支付*/
    public static final String THIRD_CARD_PAY = "THIRD_CARD_PAY";
    /** 三方短信支付*/
    public static final String THIRD_SMS_PAY = "THIRD_SMS_PAY";
    /** 三方退出*/
    public static final String THIRD_SDK_EXIT = "THIRD_SDK_EXIT";
    /** 退出前的点击动作*/
    public static final String THIRD_SDK_EXIT_FINALLY = "THIRD_SDK_EXIT_FINALLY";
    /** 三方获取订单号*/
    public static final String THIRD_SDK_ORDER = "THIRD_SDK_ORDER";
    /** 获取地理信息*/
    public static final String EVENT_GET_LOCATION = "EVENT_GET_LOCATION";
    /** 短信支付对话框*/
    public static final String DIALOG_SMS_PAY = "DIALOG_SMS_PAY";
    /** 充值取消*/
    public static final String PAY_CANCEL_ORDER = "PAY_CANCEL_ORDER";
    /** 登录取消*/
    public static final String LOGIN_RESULT_CANCEL = "LOGIN_RESULT_CANCEL";
    /** 获取用户信息*/
    public static final String NET_GET_USERINFO = "NET_GET_USERINFO";
    /** 获取用户信息返回*/
    public static final String NET_GET_USERINFO_BACK = "NET_GET_USERINFO_BACK";
    /** 设置用户信息*/
    public static final String NET_SET_USERINFO = "NET_SET_USERINFO";
    /** 设置用户信息返回*/
    public static final String NET_SET_USERINFO_BACK = "NET_SET_USERINFO_BACK";
    /** 一键绑定 绑定失败的情况*/
    public static final String NET_ONEKEY_BIND_FAILED = "NET_ONEKEY_BIND_FAILED";
    /** 卡支付*/
    public static final String NET_TY_CARD_PAY = "NET_TY_CARD_PAY";
    /** 记录卡支付 订单ID*/
    public static final String TY_SAVE_CARDPAY_INFO = "TY_SAVE_CARDPAY_INFO";
    /** 设置微信用户信息*/
    public static final String NET_SET_USERINFO_WEIXIN = "NET_SET_USERINFO_WEIXIN";
    /** token失效的返回*/
    public static final String NET_TOKEN_INAVLID_BACK = "NET_TOKEN_INAVLID_BACK";
    /** 客服的显示*/
    public static final String VIEW_SHOW_SERVICE = "VIEW_SHOW_SERVICE";
    /** 客服的显示返回*/
    public static final String VIEW_SHOW_SERVICE_BACK = "VIEW_SHOW_SERVICE_BACK";
    /** 悬浮窗的显示*/
    public static final String VIEW_FLOAT_WIN_SHOW = "VIEW_FLOAT_WIN_SHOW";
    /** 悬浮窗的隐藏*/
    public static final String VIEW_FLOAT_WIN_HIDE = "VIEW_FLOAT_WIN_HIDE";
    /** 上传API PreInitHead*/
    public static final String NET_POST_PREHEAD = "NET_POST_PREHEAD";
    /** 上传API NativeInitHead*/
    public static final String NET_POST_NATIVE_HEAD = "NET_POST_NATIVE_HEAD";
    /** 上传一张正常图片*/
    public static final String NET_POST_LIFE_PIC = "NET_POST_LIFE_PIC";
    /** 上传回调*/
    public static final String NET_POST_PIC_BACK = "NET_POST_PIC_BACK";
    /** 第三方渠道 扩展接口*/
    public static final String THIRD_EXTEND_INTERFACE = "THIRD_EXTEND_INTERFACE";
    /** 发送参数接口 网络请求*/
    public static final String NET_SEND_PARAM = "NET_SEND_PARAM";
    /** 接收短信内容的 接口 注册广播需要动态的*/
    public static final String SMS_RECEIVERD_EVENT = "SMS_RECEIVERD_EVENT";
    /** 用于扩展协议等的 点击按钮加载对应的列表*/
    public static final String CLICK_LOCAL_ACCOUNTS = "CLICK_LOCAL_ACCOUNTS";
    /** 点击登录加载对应的*/
    public static final String CLICK_LOCAL_ACCOUNTS_LOGIN = "CLICK_LOCAL_ACCOUNTS_LOGIN";
}
