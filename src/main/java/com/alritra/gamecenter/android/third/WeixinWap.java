/*
 * Starts a WeChat payment in a separate screen and, when the user comes back, polls the server for
 * the order's result. weixinWeb takes the URL from the order's "deeplink" field. weixinH5 builds a
 * server request URL from the platform order id. Both store the order and a fresh WxActResume in
 * the shared instance, and getResumeCallback hands that callback out. init must have stored an
 * Activity before either pay call, because that Activity is what gets passed to
 * AlriTraWcActivity.pay.
 */
package com.alritra.gamecenter.android.third;

import android.app.Activity;
import android.content.ActivityNotFoundException;

import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.event.data.PayEventData.PayData;
import com.alritra.gamesdk.util.ActionRecord;
import com.alritra.gamesdk.util.QueryOrder;
import com.alritra.gamesdk.util.SDKLog;
import com.alritra.gamesdk.util.SDKToast;

import java.io.Serializable;

import org.json.JSONException;

/**
 * Drives the WeChat WAP and H5 payment flows through AlriTraWcActivity; one shared instance holds
 * the activity, the current order and the resume callback.
 */
public class WeixinWap {
	/**
	 * Upper bound handed to QueryOrder.setMaxtime for the status poll that runs after the pay
	 * screen resumes.
	 */
	private final static long TIMEOUT = 1500;
	private final static String TIMEOUT_ERROR_MSG = "wx wap pay query timeout";
	public static WeixinWap weixin = null;
	private Activity _act = null;
	private String paytype = null;
	/**
	 * Replaced on every weixinWeb or weixinH5 call, so getResumeCallback only reaches the callback
	 * of the latest order.
	 */
	private WxActResume actResume;
	/**
	 * Order from the latest pay call. queryOnResume and handlePayException read it later, after
	 * the pay screen reports back.
	 */
	private PayData payData;

	/**
	 * Creates the shared instance on first use. Later calls return the same object, so the
	 * activity and order stored on it are seen by every caller.
	 */
	public static WeixinWap getIns() {
		if (weixin == null)
			weixin = new WeixinWap();
		return weixin;

	}

	/**
	 * Must run before weixinWeb or weixinH5, which pass _act on to AlriTraWcActivity.pay.
	 */
	public void init(Activity act) {
		_act = act;
	}

	public void weixinWeb(final PayData payData) {
		paytype = "wxwap";
		this.payData = payData;
		// An order whose chargeData has no "deeplink" gives an empty URL here; the screen is still
		// opened with it.
		String url = getUrl(payData);
		SDKLog.i("weixin web url :[" + url + "]");

		// On resume the order status is polled. A launch failure shows a toast and cancels the
		// order.
		actResume = new WxActResume() {

			@Override
			public void onResume() {
				queryOnResume();

			}

			@Override
			public void onException(Exception e) {
				handlePayException(e);
			}

		};

		AlriTraWcActivity.pay(_act, url, "wxwap");

	}

	public void weixinH5(final PayData payData) {
		paytype = "wxh5";
		this.payData = payData;

		actResume = new WxActResume() {

			@Override
			public void onResume() {
				queryOnResume();

			}

			@Override
			public void onException(Exception e) {
				handlePayException(e);
			}

		};

		// If building the URL or opening the screen throws, the exception is printed and
		// swallowed, so neither callback runs for it.
		try {
			String url = SDKWrapper.getInstance().getServer()
					+ "open/ve/pay/wxh5/request?orderId="
					+ payData.orderInfo.platformOrderId;
			AlriTraWcActivity.pay(_act, url, "wxh5");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * A missing WeChat app (ActivityNotFoundException) gets its own message; any other exception
	 * gets the generic one. Either way the stored order is then cancelled with
	 * ActionRecord.CANCEL.
	 */
	private void handlePayException(Exception e) {
		String msg = "支付异常";
		if (e instanceof ActivityNotFoundException) {
			msg = "未安装微信客户端";
			SDKLog.e("wx not install");
		}

		SDKToast.Toast(msg);

		ActionRecord.cancelOrder(payData.orderInfo.platformOrderId, payData.orderInfo.chargeType,
				"wxwap charge failure", ActionRecord.CANCEL);

	}

	public WxActResume getResumeCallback() {
		return actResume;
	}

	/**
	 * Each resume builds its own QueryOrder. On timeout the query is aborted and the order
	 * cancelled, using the PayData the listener receives rather than the stored field.
	 */
	private void queryOnResume() {
		final QueryOrder queryOrder = new QueryOrder();
		queryOrder.setMaxtime(TIMEOUT);
		queryOrder.setOrderListener(new QueryOrder.OrderListener() {

			@Override
			public void onTimeOut(PayData payData) {
				queryOrder.abortQuery();
				ActionRecord.cancelOrder(payData.orderInfo.platformOrderId, payData.orderInfo.chargeType,
						"wxwap charge failure", ActionRecord.CANCEL);

			}
		});
		queryOrder.queryOrderStatus(payData);
	}

	/**
	 * Callbacks for the pay screen resuming or failing to launch; the type is Serializable.
	 */
	public interface WxActResume extends Serializable {
		public void onResume();

		public void onException(Exception e);
	}

	/**
	 * Reads "deeplink" from the order's chargeData. A JSONException is printed and the empty
	 * default is returned.
	 */
	private String getUrl(PayData payData) {
		String url = "";
		try {
			url = payData.orderInfo.chargeData.getString("deeplink");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return url;
	}
}
