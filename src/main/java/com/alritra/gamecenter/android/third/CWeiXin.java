/*
 * Wraps the WeChat open SDK (IWXAPI) for login, sharing and in-app payment. The constructor
 * registers the app id from the "WXAPPID" resource, checks once whether the WeChat package is
 * installed, and stores itself as the static instance, so getInstance returns null until one is
 * built. Login uses a refresh token kept in the app's SharedPreferences under the client id. With
 * a token it calls the refresh endpoint over HTTP; without one it sends an authorization request
 * whose state string is kept for getState. Share and pay requests are tagged with a time-based
 * transaction string, and the pay transaction and PayData stay readable through getters.
 */
package com.alritra.gamecenter.android.third;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.alritra.gamecenter.android.thirdSDK.manager.ThirdSDKManager;
import com.alritra.gamesdk.android.SDKSnsLogin;
import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKCallBacks;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.event.data.PayEventData;
import com.alritra.gamesdk.gameutil.model.GameUtilModel;
import com.alritra.gamesdk.pay.model.OrderInfo;
import com.alritra.gamesdk.util.ResourceUtil;
import com.alritra.gamesdk.util.SDKBitmapScale;
import com.alritra.gamesdk.util.SDKLog;
import com.alritra.gamesdk.util.SDKToast;
import com.alritra.gamesdk.util.Util;
import com.alritra.gamesdk.util.WXUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CWeiXin {
	static String TAG = CWeiXin.class.getSimpleName();

	/**
	 * Set to "login" or "getSnsUserInfo" by the matching entry point; the last call wins.
	 */
	public static String authType;
	public static GameUtilModel.USERINFO _userinfo = null;
	static SDKCallBack.Login _listener = null;
	Context context;
	private static CWeiXin instance = null;

	private IWXAPI api = null;
	/**
	 * Holds the result of registerApp; both share methods refuse to send while it is false.
	 */
	private boolean bInit = false;
	/**
	 * Computed once in the constructor; it is not rechecked if WeChat is installed later.
	 */
	private boolean bInstalled = false;
	private String wxappName = "com.tencent.mm";
	/**
	 * Holds "authLogin@" or "getSnsUserInfo@" followed by System.nanoTime(), replaced by each
	 * authorization request.
	 */
	private String state = null;
	private String payTransaction = null;
	private static PayEventData.PayData payData;
	public static CWeiXin getInstance() {
		return instance;
	}
	public CWeiXin(Context context) {
		// Each construction replaces the static instance, so getInstance returns the most recently
		// built object.
		instance = this;
		this.context = context;
		String strID = ResourceUtil.getString(context,"WXAPPID");
		api = WXAPIFactory.createWXAPI(context, strID);
		bInstalled = isInstalled(this.context, wxappName);
		
		bInit = api.registerApp(strID);
		
		// A LOGIN_CODE_LOGOUT callback wipes the saved refresh token, so the next login shows the
		// authorization prompt again.
		SDKCallBacks.getIns().addLoginListener(new SDKCallBack.Login(){
			@Override
			public void callback(int code, String msg) {
				if(LOGIN_CODE_LOGOUT == code){
					clearToken();
				}
			}
		});
	}

	/**
	 * Scans the installed packages and stops at the first match; a null package name gives false.
	 */
	private boolean isInstalled(Context context, String packageName) {
		boolean hasInstalled = false;
		List<PackageInfo> list = context.getPackageManager().getInstalledPackages(0);
		for (PackageInfo p : list) {
			
			if (packageName != null && packageName.equals(p.packageName)) {
				hasInstalled = true;
				break;
			}
		}
		return hasInstalled;
	}

	private void tip(String strErr) {
		SDKToast.Toast(strErr, Toast.LENGTH_SHORT);
	}

	/**
	 * 登录入口
	 * @param listener 登录回调
	 */
	public void login(SDKCallBack.Login listener){
		authType = "login";
		_listener = listener;
		// Unlike getSnsUserInfo, a missing WeChat only shows a toast here, and login goes on.
		if(!bInstalled){
			SDKToast.Toast("没有安装微信客户端");
		}

		String refreshToken = getRefreshToken();
		SDKLog.i("refresh token exists:"+!TextUtils.isEmpty(refreshToken));
		if(TextUtils.isEmpty(refreshToken)) {
			//若刷新token不存在，显示授权框。
			authLogin();
		}else{
			//若刷新token存在，直接登录
			refreshTokenLogin();
		}
	}

	public void getSnsUserInfo(GameUtilModel.USERINFO userinfo){
		authType = "getSnsUserInfo";
		if(!bInstalled){
			SDKToast.Toast("没有安装微信客户端");
			return ;
		}

		_userinfo = userinfo;
		Log.i("wxlogin_dev", "调用请求！！！");
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		// Same request as authLogin, told apart only by the state prefix.
		state = "getSnsUserInfo@"+String.valueOf(System.nanoTime());
		req.state = state;
		api.sendReq(req);
	}

	/**
	 * 请求用户授权
	 */
	private void authLogin() {
		Log.i("wxlogin_dev", "调用请求！！！");
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		state = "authLogin@"+String.valueOf(System.nanoTime());
		req.state = state;
		api.sendReq(req);
	}

	/**
	 * 使用保存的refresh token登录
	 */
	private void refreshTokenLogin(){
		// Exchanges the stored refresh token for a new access token. On any nonzero errcode or an
		// unreadable reply it falls back to the interactive authorization; a network failure is
		// answered to the login listener.
		Bundle params = new Bundle();
		params.putString("appid", ThirdSDKManager.getString("WXAPPID"));
		params.putString("grant_type", "refresh_token");
		params.putString("refresh_token", getRefreshToken());
		Util.sendMsg("https://api.weixin.qq.com/sns/oauth2/refresh_token", params, false,new Util.RequestListener() {

			@Override
				public void onComplete(String server, String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					// optInt gives 0 for a missing field, so a reply without errcode takes the
					// success branch.
					int errcode = jsonObject.optInt("errcode");
					if (errcode == 0) {
						String  access_token = jsonObject.optString("access_token");
						String  refresh_token = jsonObject.optString("refresh_token");
						String  openid = jsonObject.optString("openid");
						// The returned refresh token replaces the stored one before the platform
						// login runs with "wx:" plus the openid.
						saveRefreshToken(refresh_token);
						SDKLog.i("openId========>"+openid);
						SDKSnsLogin.getIns().snsLogin("wx:"+openid, access_token);
					}else{
						authLogin();
					}
				}catch (JSONException e) {
					authLogin();
				}
			}
			@Override
				public void onIOException(IOException ex) {
				_listener.callback(SDKCallBack.Login.LOGIN_CODE_CONNECT_FAILED, "网络异常");
			}
			// These two failures call nothing, so the login listener gets no answer for them.
			@Override
				public void onFileNotFoundException(FileNotFoundException ex) {
				
			}
			@Override
				public void onMalformedURLException(MalformedURLException ex) {
		
			}
		},null);
	}

	/**
	 * Shares a web page card. nType 0 posts to the timeline and any other value to a chat session.
	 * The thumbnail comes from the resource id when it is nonzero, otherwise from the file path.
	 * Returns true only when sendReq accepts the request.
	 */
	public boolean SendApp(String title, String des, int picRes, String strUrl, int nType ,String picResPath) {
		boolean bSend = false;

		if (!bInit) {
			SDKLog.e("app registed failed...");
		} else if (!bInstalled) {
			tip("没有安装微信客户端");
		}
		else {
			Bitmap thumb = null;

			SDKLog.d("Send WX web news, Check OK, begin to share...");
			
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = strUrl;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = title;
			msg.description = des;
			
			if (0 != picRes) {
				thumb = BitmapFactory.decodeResource(SDKWrapper.getInstance().getAct().getResources(),picRes);
			}else if(picResPath!=null && picResPath.length()>0){
				thumb = BitmapFactory.decodeFile(picResPath);
			}

			if (null==thumb) {
				SDKLog.e("微信分享用的缩略图为空，分享失败");
				tip("提取缩略图失败，分享失败");
			}else{
				 // Only the width is compared with THUMB_SIZE; a wider image is scaled to
				 // THUMB_SIZE by THUMB_SIZE.
				 if(thumb.getWidth()>THUMB_SIZE){
					 SDKLog.d("缩略图太大，压缩一下");
					 	thumb = SDKBitmapScale.scaleImg(thumb, THUMB_SIZE, THUMB_SIZE);
				 }
				 msg.thumbData = WXUtil.bmpToByteArray(thumb, true);
					
				 SendMessageToWX.Req req = new SendMessageToWX.Req();
				 req.transaction = buildTransaction("webpage");
				 req.message = msg;
				 req.scene = (0 == nType) ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
				
				 bSend = api.sendReq(req);
				 if(bSend)SDKLog.d("Share OK>>>>");
				 else {
					 tip("微信分享失败");
					 SDKLog.d("Share failed>>>>>");
				 }
			}
		}

		return bSend;
	}
	
	/**
	 * Thumbnail edge, in pixels, used by both share paths.
	 */
	private static final int THUMB_SIZE = 48;
	
	/**
	 * Title, description and icon are not passed on; only the path and scene are used.
	 */
	public boolean SendPicToWeChat(String strTitle, String strDes,
			int nListIconResID, String strPicPath, int nType) {
		return SendPicToWeChat(strPicPath, nType);
	}

	public boolean SendPicToWeChat(String strPicPath, int nType) {
		boolean bSend = false;
		if (!bInit) {
			SDKLog.e(TAG, "app registed failed...");
		} else if (!bInstalled) {
			tip("没有安装微信客户端");
		} else {
			SDKLog.d(TAG, "Send WX pic news, Check OK, begin to share...");
			
			Bitmap bmp = BitmapFactory.decodeFile(strPicPath);
			if (bmp == null) //图片解码失败
			{
				SDKLog.e("bmp error...");
			} 
			else 
			{
				WXImageObject imgObj = new WXImageObject(bmp);
				
				WXMediaMessage msg = new WXMediaMessage();
				msg.mediaObject = imgObj;
				
				int thumbWidth = THUMB_SIZE;
				int thumbHeight = THUMB_SIZE;
				int width = bmp.getWidth();
				int height = bmp.getHeight();

		        // 短边缩放到THUMB_SIZE，保持宽高比
		        if(width > height){  
		            thumbWidth = width * thumbHeight / height;  
		        }else{  
		            thumbHeight = height * thumbWidth / width;  
		        }  
				
				Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, thumbWidth, thumbHeight, true);
				// The full bitmap is recycled once the scaled thumbnail exists.
				bmp.recycle();
				msg.thumbData = WXUtil.bmpToByteArray(thumbBmp, true);
				
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("img");
				req.message = msg;
				req.scene = (0 == nType) ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
				bSend = api.sendReq(req);
				if(bSend)SDKLog.d(TAG, "Share OK>>>>");
				else {
					tip("微信分享失败");
					SDKLog.d(TAG, "Share failed>>>>>");
				}
			}
		}
	
		return bSend;
	}

	/**
	 * Sends a fixed web page card to a chat session; the result of sendReq is not checked.
	 */
	public void helpPay(PayEventData.PayData payData){
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = "http://www.gamecenter.example";
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = "帮我付个帐";
		msg.description = "帮我买个道具吧";
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}

	private String buildTransaction(final String type) {
		// Yields the type followed by the millisecond clock, or the clock alone for a null type,
		// so two calls in the same millisecond get the same string.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	/**
	 * payData is stored before the install check, so getPayData returns it even when the pay is
	 * refused. chargeData must hold all seven keys; a missing one throws JSONException, which is
	 * only logged, with no pay callback.
	 */
	public void AppPay(PayEventData.PayData payData){
		CWeiXin.payData = payData;
		if(!bInstalled){
			String msg = "没有安装微信客户端";
			tip(msg);
			// A missing WeChat client is reported to the pay callback as a cancel, with the toast
			// text as the message.
			SDKCallBacks.getIns().getPayCallBack().callback(SDKCallBack.Pay.PAY_CODE_CANCEL, msg);
			return;
		}
		try {
			OrderInfo orderInfo = payData.orderInfo;
			JSONObject jo = orderInfo.chargeData;
			String appId = jo.getString("appid");
			String partnerId = jo.getString("partnerid");
			String prepayId = jo.getString("prepayid");
			String packageValue = jo.getString("package");
			String nonceStr = jo.getString("noncestr");
			String timeStamp = jo.getString("timestamp");
			String sign = jo.getString("sign");
			
			PayReq request = new PayReq();
			request.appId = appId;
			request.partnerId = partnerId;
			request.prepayId = prepayId;
			request.packageValue = packageValue;
			request.nonceStr = nonceStr;
			request.timeStamp = timeStamp;
			request.sign = sign;
			// The same string goes into extData and stays readable through getPayTransaction until
			// setPayTransaction replaces it.
			payTransaction = buildTransaction("pay");
			SDKLog.i("payTransaction before send req : " + payTransaction);

			request.extData = payTransaction; // 附带本次支付的事务标识
			api.sendReq(request);
		} catch (JSONException e) {
			SDKLog.e("WeiXinPay JSON wrong");
		}	
	}
	
	public String getPayTransaction() {
		return payTransaction;
	}
	
	public void setPayTransaction(String t) {
		payTransaction = t;
	}

	public static PayEventData.PayData getPayData() {
		return payData;
	}

	public synchronized String getState() {
		return this.state;
	}

	public synchronized void clearState() {
		this.state =null;
	}

	private String getRefreshToken(){
		SharedPreferences sp = this.context.getSharedPreferences(this.context.getPackageName(), Context.MODE_PRIVATE);
		// The key is the client id plus "_refresh_token"; the empty default makes login fall back
		// to authLogin.
		return sp.getString(SDKWrapper.getInstance().getClientId()+"_refresh_token", "");
	}

	private void saveRefreshToken(String value){
		SharedPreferences sp = this.context.getSharedPreferences(this.context.getPackageName(), Context.MODE_PRIVATE);
		SDKLog.i("save refresh token:key:"+SDKWrapper.getInstance().getClientId()+"_refresh_token");
		// commit writes synchronously, so a following getRefreshToken sees the new value.
		sp.edit().putString(SDKWrapper.getInstance().getClientId() + "_refresh_token", value).commit();
	}

	public void clearToken(){
		// Storing an empty string counts as no token, because login checks with TextUtils.isEmpty.
		saveRefreshToken("");
	}
}
