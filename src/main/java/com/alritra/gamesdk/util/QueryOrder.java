/*
 * Polls the server for an order's payment status and turns the answers into pay callbacks and
 * dialogs. queryOrderStatus resets state through init and starts a timer. On each tick doQuery
 * sends a request, and parseQueryInfo checks each response. It returns true to end the stream on
 * success, failure, bad data or timeout. queryResult merges the order data held in payData into
 * the response and shows the waiting or failure dialog. The shared state across ticks is the poll
 * count, the start time and the waiting dialog. abortQuery stops the timer and closes the dialog.
 * In CP mode no polling happens.
 */
package com.alritra.gamesdk.util;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKCallBacks;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.dialog.DialogFactory;
import com.alritra.gamesdk.dialog.SDKDialog;
import com.alritra.gamesdk.event.data.PayEventData;
import com.alritra.gamesdk.pay.PayManager;
import com.alritra.gamesdk.pay.model.QueryInfo;
import com.alritra.gamesdk.pay.model.response.OrderQueryResult;
import com.alritra.gamesdk.pay.network.PayNetMsgCenter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.exceptions.OnErrorFailedException;
import rx.functions.Func1;

public class QueryOrder {

    private String _orderid = "";
    /**
     * Reset to 0 by init and incremented by doQuery before each request.
     */
    private int querynums = 1;
    /**
     * Seconds between polls. init sets it to 2 on Wi-Fi and to 1 otherwise.
     */
    private int interval = 2;// 每隔两秒查询一次
    private long start = System.currentTimeMillis();
    /**
     * Milliseconds, measured from the start time that init records.
     */
    private long maxtime = 600000;// 默认超时时间是10分钟
    private String _paytype = "";
    private PayEventData.PayData payData = null;
    private Dialog waitingDialog = null;
    private OrderListener orderListener = null;

    /**
     * Held so that abortQuery can unsubscribe. Each call to queryOrderStatus replaces it.
     */
    private Subscription query = null;

    public synchronized void queryOrderStatus(PayEventData.PayData data) {
        init(data);
        // In CP mode no polling happens. The order info is passed to the callback once with
        // PAY_CODE_SUCCESS.
        if (SDKWrapper.getInstance().isForCP()) {
            String msg = getCPJson();
            if (!TextUtils.isEmpty(msg)) {
                SDKCallBacks.getIns().getPayCallBack().callback(SDKCallBack.Pay.PAY_CODE_SUCCESS, msg);
            }
        } else {
            // The first tick fires immediately, then one tick follows every interval seconds. The
            // period is read once, when the stream is built.
            query = Observable.interval(0, interval, TimeUnit.SECONDS)
                    .flatMap(new Func1<Long, Observable<JSONObject>>() {
                        @Override
                        public Observable<JSONObject> call(Long aLong) {
                            return doQuery(aLong, _orderid, _paytype);
                        }
                    })
                    .takeUntil(new Func1<JSONObject, Boolean>() {
                        @Override
                        public Boolean call(JSONObject jsonObject) {
                            return parseQueryInfo(jsonObject);
                        }
                    })
                    .onBackpressureDrop()
                    .subscribe(new Subscriber<JSONObject>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            // A failed query ends polling with the result unknown, as a timeout
                            // does.
                            SDKLog.e(throwable.getMessage(), throwable);
                            abortQuery();
                            SDKCallBacks.getIns().getPayCallBack().callback(SDKCallBack.Pay.PAY_CODE_TIMEOUT, throwable.getMessage());
                        }

                        @Override
                        public void onNext(JSONObject jsonObject) {
                            SDKLog.i("查询订单第:[" + querynums + "]次");
                        }
                    });
        }


    }

    /**
     * Returns null after a JSONException. The caller then skips its success callback.
     */
    private String getCPJson() {
        String s = null;
        try {

            JSONObject json = new JSONObject();
            //业务json 主要包括一个result

            JSONObject resultjson = new JSONObject();
            // orderId is filled from payReq.appInfo, not from _orderid.
            resultjson.put("orderId", payData.payReq.appInfo);
            resultjson.put("userId", "" + SDKWrapper.getInstance().getUid());
            resultjson.put("prodId", payData.payReq.prodId);
            resultjson.put("payType", _paytype);
            json.put("result", resultjson);

            s = json.toString();

        } catch (JSONException e) {
            SDKLog.e(e.getLocalizedMessage(), e);

            String error = "{\"reason\":\"-1\",\"info\":\"exception\"}";
            // On failure the callback receives PAY_CODE_FAILED here, and the caller gets null, so
            // no second callback is made.
            SDKCallBacks.getIns().getPayCallBack().callback(SDKCallBack.Pay.PAY_CODE_FAILED, error);
        }
        return s;
    }

    private Boolean parseQueryInfo(JSONObject jsonObject) {
        long now = System.currentTimeMillis();
        long diff = now - start;
        // The timeout is checked before the response is looked at. With the default of 600000 ms,
        // the first poll after 10 minutes reports PAY_CODE_TIMEOUT and stops.
        if (diff > maxtime) {
            //超过最大限制时间 执行超时操作
            abortQuery();
            if (orderListener != null) {
                orderListener.onTimeOut(payData);
            }
            SDKLog.i("查询订单-------超时停止--------");
            SDKCallBacks.getIns().getPayCallBack().callback(SDKCallBack.Pay.PAY_CODE_TIMEOUT, null);
            return true;
        } else {

            // The flow continues only if the response was not past the timeout.
            String response = jsonObject.toString();

            // Every response is handed to Util.renewAuthorCode before its status is examined.
            Util.renewAuthorCode(response);

            OrderQueryResult result = new OrderQueryResult().parse(response);
            try {
                // "success" maps to code 0, "fail" and "bug" map to code 1, and all other actions,
                // including "process", map to code 2. Only code 2 keeps polling.
                if (result != null && result.queryInfo != null && result.getCode() == 0) {
                    String action = result.queryInfo.action;
                    if ("success".equals(action)) {
                        queryResult(0, response, result.queryInfo);
                        return true;
                    } else if ("fail".equals(action)) {
                        queryResult(1, response, result.queryInfo);
                        return true;
                    } else if ("process".equals(action)) {
                        queryResult(2, response, result.queryInfo);
                        return false;
                    } else if ("bug".equals(action)) {
                        queryResult(1, response, result.queryInfo);
                        return true;
                    } else {
                        queryResult(2, response, result.queryInfo);
                        return false;
                    }
                } else {
                    // A bad code or missing info reports failure to the user and stops polling. A
                    // null result throws here, and the catch returns false.
                    SDKLog.e(result.getInfo());
                    queryResult(1, response, result.queryInfo);
                    return true;
                }
            } catch (Exception e) {
                SDKLog.e(e.getLocalizedMessage(), e);
                return false;
            }
        }
    }

    /**
     * The interval parameter receives the timer's tick count (0, 1, 2, ...), not the polling
     * period, which is the field this.interval.
     */
    private Observable<JSONObject> doQuery(long interval, String orderid, String paytype) {
        querynums++;

        // When querynums reaches 10, 20, 30, and so on, the field doubles. For example, 2 becomes
        // 4, then 8.
        if (querynums % 10 == 0) {
            this.interval *= 2;
        }

        SDKLog.i("try to query order state:[" + interval + "]");
        return PayNetMsgCenter.getIns().queryOrder(orderid, paytype);
    }


    private void init(PayEventData.PayData data) {

        // A null order is rejected at once, before any state is changed.
        if (data == null) {
            throw new OnErrorFailedException(new NullPointerException("paydata == null"));
        }

        payData = data;
        _orderid = data.orderInfo.platformOrderId;
        _paytype = data.orderInfo.chargeType;

        // Each new query restarts the count and the timeout clock, so an instance can be reused
        // for another order.
        querynums = 0;

        if (isWifi()) {
            interval = 2;
        } else {
            interval = 1;
        }
        start = System.currentTimeMillis();
    }

    private boolean isWifi() {
        ConnectivityManager connectMgr = (ConnectivityManager) SDKWrapper.getInstance().
                getAct().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info = connectMgr.getActiveNetworkInfo();
        //判断wifi是否连接状态
        return !(info == null || info.getType() != ConnectivityManager.TYPE_WIFI);

    }

    /**
     * Code 0 reports success, code 1 reports failure and may show the fail dialog, and code 2
     * shows the waiting dialog.
     */
    private void queryResult(int code, String jsonResult, QueryInfo info) {
        SDKLog.e("queryResult code:[" + code + "]");

        // Uses the device's default time zone and locale.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());

        try {
            SDKLog.d("orderinfo ===>" + payData.obj.toString());
            // payData.obj must be JSON with a "result" object. Its fields fill the consumemo entry
            // inside the response's own "result".
            JSONObject orderresultjson = new JSONObject(payData.obj.toString()).optJSONObject("result");
            JSONObject json = new JSONObject(jsonResult);
            JSONObject resultjson = json.optJSONObject("result");

            //业务json 主要包括一个result
            //这里添加一个 consumemo
            JSONObject consumojson = new JSONObject();
            consumojson.put("orderId", _orderid);
            consumojson.put("leftCoin", orderresultjson.optString("leftCoin"));
            consumojson.put("appInfo", orderresultjson.optString("appInfo"));
            consumojson.put("appId", "" + SDKWrapper.getInstance().getAppId());
            consumojson.put("userId", "" + SDKWrapper.getInstance().getUid());
            consumojson.put("prodCount", orderresultjson.optString("diamondCount"));
            consumojson.put("clientId", SDKWrapper.getInstance().getClientId());
            consumojson.put("prodPrice", orderresultjson.optString("chargeTotal"));
            consumojson.put("prodId", orderresultjson.optString("buttonId"));
            consumojson.put("prodName", orderresultjson.optString("buttonName"));
            consumojson.put("consuconsumeCoinmeCoin", orderresultjson.optString("consumeCoin"));
            consumojson.put("payType", _paytype);
            consumojson.put("time", time);

            resultjson.put("consumemo", consumojson);

            json.put("result", resultjson);
            // If building the JSON fails, jsonResult keeps the raw server response.
            jsonResult = json.toString();
        } catch (JSONException e) {
            SDKLog.e(e.getLocalizedMessage(), e);
        }

        switch (code) {
            case 0: {
                if (waitingDialog != null && waitingDialog.isShowing()) {
                    waitingDialog.dismiss();
                }
                // Success goes to the globally registered pay callback.
                SDKCallBacks.getIns().getPayCallBack().callback(SDKCallBack.Pay.PAY_CODE_SUCCESS, jsonResult);
            }
            break;
            case 1: {
                SDKToast.Toast(info.info);

                boolean showAlert = true;
                //如果返回是bug 那么自己根据自己的逻辑判断是否需要弹出失败界面
                boolean isbug = info.action.equals("bug");

                if (isbug) {
                    showAlert = false;
                }

                if (showAlert) {
                    if (waitingDialog != null
                            && waitingDialog.isShowing()) {
                        waitingDialog.dismiss();
                    }

                    final String finalJsonResult = jsonResult;
                    DialogFactory.createPayFailDialog(payData, info.info, info.content, showAlert, new SDKDialog.Fail() {

                        @Override
                        public void onButtonClick(Dialog dialog) {
                            dialog.dismiss();
                            // A button press passes the merged result to PayManager.payFailed.
                            PayManager.getIns().payFailed(payData, finalJsonResult);
                        }

                        @Override
                        public void onClose() {

                        }

                    });
                }

                // Failure goes to the callback held in the pay request, not to the global one. It
                // is called whether or not a dialog was shown.
                payData.payReq.pay.callback(SDKCallBack.Pay.PAY_CODE_FAILED, jsonResult);
            }
            break;
            case 2: {
                // The waiting dialog is created at the first "process" answer, however many polls
                // have been sent by then.
                if (waitingDialog == null) {
                    // The dialog is created once per instance and closed by success, by a fail
                    // dialog or by abortQuery.
                    waitingDialog = DialogFactory.createPayWaitingDialog(payData.productInfo, info.info, info.content, null);
                }
            }
            break;
            default:
                break;

        }
    }

    public void setMaxtime(long maxtime) {
        // Zero or negative values are ignored. Because maxtime is read on every response, changing
        // it takes effect during a running query too.
        if (maxtime > 0) {
            this.maxtime = maxtime;
            SDKLog.i("set max query order time limit : " + maxtime);
        }
    }

    public void setOrderListener(OrderListener orderListener) {
        this.orderListener = orderListener;
    }

    // 停止查询订单
    public void abortQuery() {
        // Closes the waiting dialog only if it is still showing, so repeated calls do nothing
        // harmful.
        if (waitingDialog != null && waitingDialog.isShowing()) {
            waitingDialog.dismiss();
        }
        // Stops the timer, and with it any further requests. It does nothing when polling has not
        // started or has already ended.
        if (query != null && !query.isUnsubscribed()) {
            query.unsubscribe();
        }
    }


    public interface OrderListener {
        void onTimeOut(PayEventData.PayData data);
    }

}
