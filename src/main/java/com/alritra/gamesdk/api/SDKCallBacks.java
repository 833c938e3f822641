/*
 * Holds the game's SDK callbacks in one singleton and routes results to them. The first getIns
 * call creates the instance and subscribes it to the cancel and customer-service events on
 * EventBus. Every login result passes through one wrapper listener. Success, single and logout
 * codes fan out to all registered login listeners, while failure, cancel and connection-failure
 * codes reopen the login-way screen instead. Pay, user-action and Weixin callbacks are single
 * slots that a later setter replaces.
 */
package com.alritra.gamesdk.api;

import com.alritra.gamesdk.event.EventBus;
import com.alritra.gamesdk.event.EventHandler;
import com.alritra.gamesdk.gameutil.GameUtilCallBack;
import com.alritra.gamesdk.gameutil.model.GameUtilModel;
import com.alritra.gamesdk.login.LoginManager;
import com.alritra.gamesdk.login.model.LoginResult;
import com.alritra.gamesdk.util.SDKLog;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKCallBacks {
    private static SDKCallBacks _ins = null;

    /**
     * 订单回调接口
     */
    private SDKCallBack.Pay payCallback = null;

    /**
     * 登录回调接口
     */
    private SDKCallBack.Login wrapperListener = null;

    /**
     * Builds the wrapper on first use and returns the same object afterwards. Codes outside the
     * six login codes are dropped.
     */
    public SDKCallBack.Login getLoginListener() {
        if (wrapperListener == null) {
            wrapperListener = new SDKCallBack.Login() {
                @Override
                public void callback(int code, String msg) {
                    switch (code) {
                        case LOGIN_CODE_SUCCESS:
                        case LOGIN_CODE_SINGLE:
                        case LOGIN_CODE_LOGOUT:
                            loginCallback(code, msg);
                            break;
                        case LOGIN_CODE_FAILED:
                        case LOGIN_CODE_CANCEL:
                        case LOGIN_CODE_CONNECT_FAILED:
                            // Failures never reach the game's listeners; the user is shown the
                            // login choices again instead.
                            LoginManager.getInstance().showLoginWays();
                            break;
                    }
                }
            };
        }

        return wrapperListener;
    }

    private void loginCallback(int code, String msg){
        // With no listener registered, the result is only logged and then lost.
        if(loginListeners != null && loginListeners.size() > 0){
            for(SDKCallBack.Login loginListener : loginListeners){
                loginListener.callback(code, msg);
            }
        }else{
            SDKLog.i("loginListeners.size() == 0");
        }
    }

    /**
     * 客服中心界面关闭时回调接口
     */
    public SDKCallBack.UserInfo serviceOpenCallback = null;

    /**
     * 用户行为回调接口
     */
    private SDKCallBack.UserAction userAction = null;

    /**
     * 微信回调接口
     */
    private SDKCallBack.Weixin weixin = null;

    /**
     * 登录回调监听集合
     */
    private Set<SDKCallBack.Login> loginListeners = null;

    /**
     * 单例
     * @return SDKCallBacks
     */
    public static SDKCallBacks getIns() {
        // init runs once, right after construction, so the event subscriptions are made once per
        // instance.
        if (null == _ins) {
            _ins = new SDKCallBacks();
            _ins.init();
        }
        return _ins;
    }

    private void init(){

        EventBus.subscribe("LOGIN_RESULT_CANCEL", new EventHandler<LoginResult>() {
            @Override
            public void call(LoginResult o) {
                // A cancelled login becomes LOGIN_CODE_CANCEL on the wrapper, which reopens the
                // login ways rather than notifying listeners.
                getLoginListener().callback(SDKCallBack.Login.LOGIN_CODE_CANCEL, null);
            }
        });

        //客服中心显示事件
        EventBus.subscribe("VIEW_SHOW_SERVICE", new EventHandler<GameUtilModel.SERVICE>() {
            @Override
            public void call(GameUtilModel.SERVICE o) {
                // Keeps the callback from the latest service-screen request so it can be answered
                // when VIEW_SHOW_SERVICE_BACK arrives.
                SDKCallBacks.getIns().serviceOpenCallback = o.callback;
            }
        });

        //客服中心关闭
        EventBus.subscribe("VIEW_SHOW_SERVICE_BACK", new EventHandler<Object>() {
            @Override
            public void call(Object o) {
                // Closing the screen reports success with an empty message. The stored callback
                // stays set, so later closes call it again.
                if( SDKCallBacks.getIns().serviceOpenCallback != null ){
                    SDKCallBacks.getIns().serviceOpenCallback.callback(SDKCallBack.UserInfo.USERINFO_CODE_SUCCESS, "");
                }
            }
        });
        // Fetches the GameUtilCallBack instance at the same point; the return value is not kept.
        GameUtilCallBack.getIns();
    }

    /**
     * 设置订单回调接口，会覆盖
     * @param pay
     */
    public void setPayCallback(SDKCallBack.Pay pay) {
        // Null is rejected with NullPointerException; a non-null callback replaces any earlier
        // one.
        if (pay == null) {
            throw new NullPointerException("pay call back null");
        }

        payCallback = pay;
    }

    /**
     * 获取订单回调接口
     * @return Pay
     */
    public SDKCallBack.Pay getPayCallBack() {
        return payCallback;
    }

    public void loginFailed(String data) {
        getLoginListener().callback(SDKCallBack.Login.LOGIN_CODE_FAILED, data);
    }

    public void loginSuccess(String data) {
        getLoginListener().callback(SDKCallBack.Login.LOGIN_CODE_SUCCESS, data);
    }

    public void loginCancel() {
        getLoginListener().callback(SDKCallBack.Login.LOGIN_CODE_CANCEL, "");
    }

    public void loginSuccess(LoginResult loginResult) {
        // When isForCP is set, eight loginInfo fields are wrapped as {"result": {...}}, and a
        // JSONException means no callback is made at all. Otherwise the result's own JSON is
        // passed on.
        if (SDKWrapper.getInstance().isForCP()){
            try {
                JSONObject resultJson = new JSONObject();
                resultJson.put("userName", loginResult.loginInfo.userName);
                resultJson.put("userId", loginResult.loginInfo.userId);
                resultJson.put("appId", loginResult.loginInfo.appId);
                resultJson.put("token", loginResult.loginInfo.token);
                resultJson.put("snsId", loginResult.loginInfo.snsId);
                resultJson.put("snsName", loginResult.loginInfo.snsName);
                resultJson.put("snsPic", loginResult.loginInfo.snsPic);
                resultJson.put("snsSex", loginResult.loginInfo.snsSex);

                JSONObject obj = new JSONObject();
                obj.put("result", resultJson);

                getLoginListener().callback(SDKCallBack.Login.LOGIN_CODE_SUCCESS, obj.toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else {
            getLoginListener().callback(SDKCallBack.Login.LOGIN_CODE_SUCCESS, loginResult.getJson());
        }
    }

    public SDKCallBack.UserAction getUserAction() {
        return userAction;
    }

    public void setUserAction(SDKCallBack.UserAction userAction) {
        this.userAction = userAction;
    }

    public void setWeixin(SDKCallBack.Weixin w) {
        this.weixin = w;
    }

    public void onWeixinCallback(int code) {
        // Ignored until setWeixin has supplied a callback.
        if (weixin != null){
            weixin.callback(code);
        }
    }

    public void addLoginListener(SDKCallBack.Login loginListener){
        if(loginListeners == null){
            loginListeners = new HashSet<>();
        }
        // Null and already-registered listeners are skipped. The wrapper itself is never added, so
        // the fan-out cannot call back into it.
        if(loginListener != null && !loginListeners.contains(loginListener)){
            if(!loginListener.equals(getLoginListener())) {
                loginListeners.add(loginListener);
            }
        }
    }
}
