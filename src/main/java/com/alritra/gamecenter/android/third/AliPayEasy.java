/*
 * Starts an Alipay payment from a server-made order string and turns the library's result into
 * either an order-status query or a cancel record. alipay reads the order string out of chargeData
 * and hands it to payByTask. payByTask runs the blocking PayTask call on an io thread and brings
 * the result back to the main thread. onPayResult then picks a branch by the resultStatus that
 * getValue parses. init must be called first so that the stored Activity is set.
 */
package com.alritra.gamecenter.android.third;

import android.app.Activity;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.alritra.gamesdk.event.data.PayEventData.PayData;
import com.alritra.gamesdk.util.ActionRecord;
import com.alritra.gamesdk.util.QueryOrder;
import com.alritra.gamesdk.util.SDKLog;

import java.util.concurrent.Callable;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 支付宝支付: 用订单的 chargeData 中的 orderString 拉起支付宝, 按返回的 resultStatus 处理
 */
public class AliPayEasy {
    private static final String STATUS_SUCCESS = "9000";
    private static final String STATUS_CANCEL = "6001";

    private static AliPayEasy ins = null;
    private Activity act = null;

    public static AliPayEasy getIns() {
        if (ins == null) {
            ins = new AliPayEasy();
        }
        return ins;
    }

    public void init(Activity act) {
        this.act = act;
    }

    public void alipay(PayData payData) {
        // optString returns an empty string when chargeData has no orderString key, so PayTask is
        // then called with an empty order.
        payByTask(act, payData.orderInfo.chargeData.optString("orderString"), payData);
    }

    /**
     * 在 io 线程调用支付宝(PayTask 会阻塞), 结果回到主线程处理:
     * 9000 查询订单, 6001 上报用户取消, 其它上报失败
     */
    static void payByTask(final Activity act, final String orderString, final PayData payData) {
        Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() {
                return new PayTask(act).pay(orderString, true);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Reached when PayTask throws; the order is recorded as FAILED with a
                        // generic message.
                        SDKLog.e(throwable.getMessage(), throwable);
                        ActionRecord.cancelOrder(payData.orderInfo.platformOrderId,
                                payData.orderInfo.chargeType, "支付失败", ActionRecord.FAILED);
                    }

                    @Override
                    public void onNext(String result) {
                        onPayResult(result, payData);
                    }
                });
    }

    private static void onPayResult(String result, PayData payData) {
        SDKLog.i("alipay result:" + result);
        // Both keys fall back to "" when absent, so a result without resultStatus goes to the
        // failure branch.
        String status = getValue(result, "resultStatus");
        String memo = getValue(result, "memo");
        String orderId = payData.orderInfo.platformOrderId;
        String chargeType = payData.orderInfo.chargeType;
        if (STATUS_SUCCESS.equals(status)) {
            new QueryOrder().queryOrderStatus(payData);
        } else if (STATUS_CANCEL.equals(status)) {
            ActionRecord.cancelOrder(orderId, chargeType,
                    TextUtils.isEmpty(memo) ? "用户取消了支付" : memo, ActionRecord.CANCEL);
        } else {
            // Any status other than the two constants lands here. With an empty memo the message
            // embeds the raw status, so status "42" gives "支付失败(42)".
            ActionRecord.cancelOrder(orderId, chargeType,
                    TextUtils.isEmpty(memo) ? "支付失败(" + status + ")" : memo, ActionRecord.FAILED);
        }
    }

    /**
     * 支付宝结果串的格式为 resultStatus={9000};memo={...};result={...}
     */
    private static String getValue(String result, String key) {
        // Worked example: for result "resultStatus={42};memo={}" and key "resultStatus", the
        // prefix "resultStatus={" is found at 0, start becomes 14, the next "}" is at 16, and "42"
        // is returned. Key "memo" returns "" because its braces are adjacent. A value that itself
        // contains "}" is cut at its first one.
        if (result == null) {
            return "";
        }
        String prefix = key + "={";
        int start = result.indexOf(prefix);
        if (start < 0) {
            return "";
        }
        start += prefix.length();
        int end = result.indexOf("}", start);
        return end < 0 ? "" : result.substring(start, end);
    }
}
