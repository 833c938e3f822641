/*
 * Drives UnionPay payment through UPPayAssistEx. init stores the activity and login listener in
 * static fields. thirdSDKPay keeps the PayData on the instance, reads the transaction number "tn"
 * from the order's chargeData, and starts the payment control in mode "00". The host must forward
 * its onActivityResult here: a "success" pay_result starts a server order query, and "fail" or
 * "cancel" cancels the order through ActionRecord. init must run before thirdSDKPay, and the
 * result must reach the same instance that paid, since _payData is per instance.
 */
package com.alritra.gamecenter.android.third;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.event.data.PayEventData;
import com.alritra.gamesdk.util.ActionRecord;
import com.alritra.gamesdk.util.QueryOrder;
import com.unionpay.UPPayAssistEx;

import org.json.JSONException;
import org.json.JSONObject;

public class UnionPay{
	private static final String TAG = "UnionPay";

	private static final int REQUEST_CODE_LOGIN = 0;
	private static final int REQUEST_CODE_PAY = 1;

	private static final String KEY_LOGIN_RESULT = "LoginResult";
	private static final String KEY_SWITCH_ACCOUNT = "switchAccount";

	private static String KEY_NAME = "";
	private static String KEY_OPENID = "";
	private static String KEY_AUTHTOKEN = "";
	private static String orderPlatformId = "";
	private static SDKCallBack.Login _loginListener;
    private static String _paytype = "unionpay";
    /**
     * Static, so the activity from the latest init is used by every instance.
     */
    private static Activity _act = null;
	private PayEventData.PayData _payData = null;

	// 银联支付环境模式
	private static String mMode;

	public boolean isRealSDK() {
		return true;
	}

	public void init(Activity act, SDKCallBack.Login listener) {
		_act = act;
		_loginListener = listener;
	}

	/**
	 * 银联支付接口
	 * 
	 * @param payData
	 *            支付请求数据
	 */
	public void thirdSDKPay(final PayEventData.PayData payData) {
		_payData = payData;
		try{
			String chargeTotal = payData.orderInfo.chargeTotal;
			// 银联交易流水号
			JSONObject chargeData = payData.orderInfo.chargeData;
			// A missing "tn" throws here; the error is logged, and no payment starts and no
			// callback runs.
			String tn = chargeData.getString("tn");
			// 00 - 银联正式环境 01 - 银联测试环境, 该环境中不发生真实交易
			mMode = "00";
			// 调用银联接口
			UPPayAssistEx.startPay(_act, null, null, tn, mMode);
		} catch(JSONException ex){
			Log.e(TAG, ex.toString());
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		/*************************************************
		 * 处理银联手机支付控件返回的支付结果
		************************************************/
		if (data == null || !data.hasExtra("pay_result")) {
			// requestCode and resultCode are not checked; any result without "pay_result" is
			// ignored.
			return;
		}

		String msg = "";
		/*
		 * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
		 */
		String str = data.getExtras().getString("pay_result");
		// On success the order status is always asked of the server. The signature fields are
		// parsed but never checked here, and a parse error still queries.
		if (str != null && str.equalsIgnoreCase("success")) {
			// 不在客户端验签，直接向服务器查询交易结果
			if (data.hasExtra("result_data")) {
				String result = data.getExtras().getString("result_data");
				try {
					JSONObject resultJson = new JSONObject(result);
					String sign = resultJson.getString("sign");
					String dataOrg = resultJson.getString("data");
					new QueryOrder().queryOrderStatus(_payData);
				} catch (JSONException e) {
					new QueryOrder().queryOrderStatus(_payData);
				}
			} else {
				// 交易成功
				new QueryOrder().queryOrderStatus(_payData);
			}
		} else if (str.equalsIgnoreCase("fail")) {
			msg = "支付失败！";
			// Fail and cancel both record ActionRecord.CANCEL for the order's platform id and
			// charge type and differ only in the message.
			ActionRecord.cancelOrder(_payData.orderInfo.platformOrderId,_payData.orderInfo.chargeType, msg, ActionRecord.CANCEL);
		} else if (str.equalsIgnoreCase("cancel")) {
			msg = "用户取消了支付";
			ActionRecord.cancelOrder(_payData.orderInfo.platformOrderId,_payData.orderInfo.chargeType, msg, ActionRecord.CANCEL);
		}

	}

}
