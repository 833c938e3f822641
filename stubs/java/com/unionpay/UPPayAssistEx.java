// Stand-in for the UnionPay pay control (a billing host): starts the host's pay
// activity for result (request code 10) carrying "tn" and "mode". It never answers
// paid by itself; the host answers with "pay_result" in onActivityResult.
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {

    private UPPayAssistEx() {
    }

    public static int startPay(Activity act, String spId, String sysProvider, String tn, String mode) {
        Intent intent = new Intent("com.unionpay.uppay.PAY");
        intent.putExtra("tn", tn);
        intent.putExtra("mode", mode);
        act.startActivityForResult(intent, 10);
        return 0;
    }
}
