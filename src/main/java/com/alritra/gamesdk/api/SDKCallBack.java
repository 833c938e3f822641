/*
 * Callback interfaces the game implements to receive SDK results, each declaring the int codes it
 * can be passed. Base delivers only a code, while Base1 delivers a code and a message.
 */
package com.alritra.gamesdk.api;

import java.io.Serializable;

public interface SDKCallBack {
	interface Base {
		void callback(int code);
	}

	interface Base1 {
		void callback(int code, String msg);
	}

	/*
	 * 用户行为反馈Listener
	 */
	interface UserAction extends Base {
		int USER_ACTION_CODE_EXIT = 0;
		int USER_ACTION_CODE_SERVICE = 1;
        int USER_ACTION_CODE_THIRD_IN = 2;
        int USER_ACTION_CODE_THIRD_OUT = 3;
        int USER_ACTION_CODE_BIND_MOBILE = 4;
		int USER_ACTION_CODE_CLOSE_MUSIC = 5;
	}

	/*
	 * 微信回调Listener
	 */
	interface Weixin extends Base {
		int WEIXIN_CODE_OK = 0;
		int WEIXIN_CODE_COMM = -1;
		int WEIXIN_CODE_USER_CANCEL = -2;
		int WEIXIN_CODE_SENT_FAILED = -3;
		int WEIXIN_CODE_AUTH_DENIED = -4;
		int WEIXIN_CODE_UNSUPPORT = -5;
	}

    /*
	 * SNS回调Listener
	 */
	interface Sns {
		int SNS_CODE_SUCCESS = 0;
		int SNS_CODE_FAILED = 1;
		int SNS_CODE_CANCEL = -1;
		int RESULT_CODE_STOP = 17;
		int RESULT_CODE_CONTINUE = 18;

		int callback(int code, String msg);
	}

	/**
	 * @Description: 登录CallBack
	 * @ClassName: Login
	 */
	public interface Login extends Base1 {
		/**
		 * The codes are not in numeric order. SDKCallBacks forwards 0, 2 and 3 to the game's
		 * listeners and treats 1, -1 and -2 as failures.
		 */
		int LOGIN_CODE_SUCCESS = 0;
		int LOGIN_CODE_SINGLE = 2;
		int LOGIN_CODE_LOGOUT = 3;
		int LOGIN_CODE_FAILED = 1;
		int LOGIN_CODE_CANCEL = -1;
		int LOGIN_CODE_CONNECT_FAILED = -2;
	}

	/**
	 * @Description: 支付CallBack
	 * @ClassName: Pay
	 */
	public interface Pay extends Base1, Serializable {
		int PAY_CODE_SUCCESS = 0;
		int PAY_CODE_FAILED = 1;
		int PAY_CODE_CANCEL = -1;
		int PAY_CODE_TIMEOUT = -2;
		int PAY_CODE_INIT = 2;
	}

	public interface UserInfo extends Base1 {
		int USERINFO_CODE_SUCCESS = 0;
		int USERINFO_CODE_FAILED = 1;
	}

	public interface Extend extends Base1 {
		int EXTEND_CODE_SUCCESS = 0;
		int EXTEND_CODE_FAILED = 1;
	}

	public interface Exit extends Base{
		int EXIT_CODE_DONE = 0;
		int EXIT_CODE_ALRITRA = 1;
		int EXIT_CODE_CANCEL = -1;
	}
}
