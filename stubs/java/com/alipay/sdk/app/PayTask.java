// Stand-in for the Alipay SDK (a billing host): pay() answers the Alipay result
// string, unpaid ("6001", user cancelled) unless a test has set another status.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static final String DEFAULT_STATUS = "6001";
    private static final String CANCEL_MEMO = "用户取消";

    private static volatile String resultStatus = DEFAULT_STATUS;

    /** The order string given to the last pay() call. */
    public static volatile String lastOrderInfo;

    public PayTask(Activity activity) {
    }

    /** For tests only: the status the next pay() calls answer; null restores "6001". */
    public static void setResultStatus(String status) {
        resultStatus = status == null ? DEFAULT_STATUS : status;
    }

    /**
     * Unlike the Alipay SDK, starts no payment: answers resultStatus.
     */
    public String pay(String orderInfo, boolean showLoading) {
        lastOrderInfo = orderInfo;
        String status = resultStatus;
        String memo = DEFAULT_STATUS.equals(status) ? CANCEL_MEMO : "";
        return "resultStatus={" + status + "};memo={" + memo + "};result={}";
    }
}
