// Stand-in for the Alipay SDK (a billing host): pay() answers the Alipay result
// string, unpaid ("6001", user cancelled) unless a test has set another status.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static final String DEFAULT_STATUS = "6001";
    // "用户取消" (user cancelled), written as escapes to stay encoding-neutral.
    private static final String CANCEL_MEMO = "\u7528\u6237\u53d6\u6d88";

    private static volatile String resultStatus = DEFAULT_STATUS;

    /** The order string given to the last pay() call. */
    public static volatile String lastOrderInfo;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** For tests only: the status the next pay() calls answer; null restores "6001". */
    public static void setResultStatus(String status) {
        resultStatus = status == null ? DEFAULT_STATUS : status;
    }

    public String pay(String orderInfo, boolean showLoading) {
        lastOrderInfo = orderInfo;
        String status = resultStatus;
        String memo = DEFAULT_STATUS.equals(status) ? CANCEL_MEMO : "";
        return "resultStatus={" + status + "};memo={" + memo + "};result={}";
    }
}
