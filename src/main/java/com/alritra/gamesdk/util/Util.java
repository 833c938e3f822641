/*
 * Validates user input with regular expressions, reads the SIM operator and local network details,
 * and sends form requests through Retrofit with fallback to backup URLs. Operator lookups flow
 * from getPhoneType into getDualPhoneType or transformPhoneType, and getPhoneTypeInt turns the
 * resulting name into a number. sendMsg copies a Bundle into a string map, issues a GET or POST on
 * an IO thread, reports to a RequestListener on the main thread and walks the backup list on
 * error. A static order map is shared by saveOrderInfo and getOrderInfo, and one Gson is created
 * lazily for fromJson.
 */
package com.alritra.gamesdk.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.event.EventHandler;
import com.alritra.gamesdk.event.data.PayEventData;
import com.alritra.gamesdk.gameutil.GameUtilService;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit.Retrofit;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class Util {
	public static final String CHINAMOBILE = "chinaMobile";
	public static final String CHINATELECOM = "chinaTelecom";
	public static final String CHINAUNION = "chinaUnion";
	public static final String OTHER = "";
	static String TAG = Util.class.getSimpleName();

	/**
	 * Created on the first saveOrderInfo call; until then getOrderInfo returns null for every id.
	 */
	private static HashMap<String,PayEventData.PayData> orderlist = null;

	/**
	 * 邮箱格式验证
	 */
	public static boolean emailFormat(String email) {
		boolean tag = true;
		final String regex = "^[a-z0-9A-Z]([-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";  
		final Pattern pattern = Pattern.compile(regex);
		final Matcher mat = pattern.matcher(email);
		if (!mat.matches()) {
		    tag = false;
		}
		return tag;
	}
	
	/**
	 * 手机号正则验证
	 */
	public static boolean phoneFormat(String mobiles) { 
		// Exactly 11 digits starting with 1, so "12345678901" passes and "2234567890" fails.
		Pattern p = Pattern .compile("^(1[0-9][0-9])\\d{8}$"); 
		Matcher m = p.matcher(mobiles); 
		return m.matches(); 
	}
	/**
	 * 验证密码规则(必须同时有字母和数字。用户注册时使用)
	 */
	public static boolean passwordFormat(String password) { 
		// The two lookaheads reject all-digit and all-letter strings, so 5 to 21 letters and
		// digits with at least one of each pass: "abc12" passes, "abcde" and "12345" fail.
		Pattern p = Pattern .compile("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{5,21}$"); 
		Matcher m = p.matcher(password); 
		return m.matches(); 
	}
	
	/**
	 * 验证密码规则
	 */
	public static boolean passwordLoginFormat(String password) { 
		// A letter or digit followed by 5 to 21 word characters, so the total length is 6 to 22
		// and underscores are allowed after the first character; "a_bcde" passes.
		Pattern p = Pattern .compile("^[a-zA-Z0-9]\\w{5,21}$"); 
		Matcher m = p.matcher(password); 
		return m.matches(); 
	}

	/**
	 * alritraId
	 */
	public static boolean alritraIdFormat(String userId) { 
		// 4 to 11 digits in total and the first may be 0, so "0123" passes and "123" fails.
		Pattern p = Pattern .compile("^([0-9])\\d{3,10}$"); 
		Matcher m = p.matcher(userId); 
		return m.matches(); 
	}


	/**
	 * 获取运营商型号
	 */
	public static String getPhoneType(){
		String type = null;
		Activity act = SDKWrapper.getInstance().getAct(); 
		TelephonyManager telMgr = (TelephonyManager)act.getSystemService(Context.TELEPHONY_SERVICE);
		// Null is returned both when no TelephonyManager is available and when the operator string
		// is null.
		if(telMgr==null)
			return null;
		String sim = telMgr.getSimOperator();
		if (sim == null)
			return type;

		// A comma is taken to mean two operator codes, one per SIM, which getDualPhoneType chooses
		// between.
		if(sim.contains(",")){  //解决双卡手机情况
			type = getDualPhoneType(sim);
		}else{
			type = transformPhoneType(sim);
		}
		return type;
	}
	
	// 双卡获取信息
	public static String getDualPhoneType(String sim){
		String type;
		String[] simoperator = sim.split(",");
		// When the SIM state is READY the first code is used, otherwise the second; "46000,46001"
		// gives CHINAMOBILE when ready and CHINAUNION when not.
		if(getSimState() == TelephonyManager.SIM_STATE_READY){
			type = transformPhoneType(simoperator[0]);
		}else{
			type = transformPhoneType(simoperator[1]);
		}
		return type;
	}

	/**
	 * 获取设备SIM卡的状态
	 */
	public static int getSimState() { 
		Activity act = SDKWrapper.getInstance().getAct(); 
		TelephonyManager telMgr =(TelephonyManager)act.getSystemService(Context.TELEPHONY_SERVICE); 

		// UNKNOWN is reported when no TelephonyManager is returned.
		int simState = TelephonyManager.SIM_STATE_UNKNOWN; 
		if(telMgr != null){
			simState = telMgr.getSimState(); 
		}
		return simState; 
	}

	private static String transformPhoneType(String simOperator){
		String type = "";
		if( simOperator.equals("46000") || simOperator.equals("46002") || simOperator.equals("46007")) {
			//因为移动网络编号46000下的IMSI已经用完，所以虚拟了一个46002编号，134/159号段使用了此编号 移动  
			type = CHINAMOBILE;
		} else if (simOperator.equals("46001")||simOperator.equals("46006")||simOperator.equals("46009")) {
			//中国联通 46006 
			type = CHINAUNION;
		} else if (simOperator.equals("46003")||simOperator.equals("46005")||simOperator.equals("46011")) {
			//中国电信 46011 
			type = CHINATELECOM;
		} else { 
			// Any code not listed above, including "", maps to OTHER, which is the empty string.
			type = OTHER; 
		} 
		return type; 
	}

	/**
	 * 获取本地的运营商类型
	 */
	public static int getPhoneTypeInt(){
		// 3 is kept for null, OTHER and any unmatched name; the three named operators map to 0, 1
		// and 2.
		int result = 3;
		String type = getPhoneType();
		if(type!=null){
			if(type.equals(CHINAMOBILE)){
				result = 0;
			} else if(type.equals(CHINAUNION)){
				result = 1;
			} else if(type.equals(CHINATELECOM)){
				result = 2;
			} 
		}
		return result;
	}
	
	private static boolean requestMoreProcess(List<String> backups) {
		if(backups == null || backups.size() == 0)
			return false;
		// Only the first backup is looked at; the result is true only when it passes
		// SDKValid.IsValidString.
		String strUrl = backups.get(0);
		if(SDKValid.IsValidString(strUrl)){
			return true;
		}
		return false;
	}

	public interface RequestListener {
		public void onComplete(String url,String response);
		public void onIOException(IOException e);
		public void onFileNotFoundException(FileNotFoundException e);
		public void onMalformedURLException(MalformedURLException e);

	}


	public static String getLocalIP(){ 
		String ip = ""; 
		try { 
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();en.hasMoreElements();) { 
				NetworkInterface intf = en.nextElement(); 
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();enumIpAddr.hasMoreElements();) { 
					InetAddress inetAddress = enumIpAddr.nextElement(); 
					// Each non-loopback IPv4 address overwrites ip, so the last one found across
					// all interfaces is returned, or "" if there is none.
					if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) { 
						ip = inetAddress.getHostAddress(); 
					} 
				} 
			} 
		} catch (SocketException ex) {
			ex.printStackTrace();
		} 
		return  ip; 
	} 

	public static String getLocalIPAddress(){
		return getLocalIP().replaceAll("(\\d{1,3})", "00$1").replaceAll("0*(\\d{3})", "$1").replace(".", "");
	}

	public static String getPhoneNum(){
		TelephonyManager manager = (TelephonyManager) SDKWrapper.getInstance().getAct().getSystemService(Context.TELEPHONY_SERVICE);
		String phonenumber = manager.getLine1Number();
		// A null or empty number from getLine1Number is normalised to "".
		if(TextUtils.isEmpty(phonenumber)){
			phonenumber = "";
		}
		return phonenumber;
	}

	public static void sendMsg(String queryUrl,
							   Bundle parameters,
							   RequestListener requestListener,ArrayList<String> backup,
							   String... httpMethod) {
		// This overload always sends unencrypted.
		sendMsg(queryUrl,
				parameters,
				false,
				requestListener,backup,
				httpMethod);
	}

	public static void sendMsg(final String queryUrl,
							   final Bundle parameters,
							   final boolean isEncrypt,
							   final RequestListener requestListener,final ArrayList<String> backup,
							   String... httpMethod) {

		boolean isGetMethod = true;
		// Only an exact "POST" as the first method selects POST; no method, a null array or any
		// other value means GET.
		if(httpMethod!=null && httpMethod.length>0 && httpMethod[0].equals("POST"))
			isGetMethod = false;
		
		SDKLog.d("notice:this request need not encrty parameters!===>"+queryUrl+"===>params===>"+parameters.toString());
		// Both the encryption flag and the URL are passed to SDKWrapper, which supplies the
		// Retrofit instance used for this call.
		Retrofit retrofit = SDKWrapper.getInstance().getRetrofit(isEncrypt,queryUrl);
		Set<String> keySet = parameters.keySet();
		Iterator<String> it = keySet.iterator();
		Map<String,String> map = new HashMap<String,String>();

		// Every Bundle key is copied with getString, so a value stored under another type reaches
		// the map as null.
		while(it.hasNext()) {
			String key = it.next();
			map.put(key,parameters.getString(key));
		}

		GameUtilService gameUtilService= retrofit.create(GameUtilService.class);

		if (isGetMethod) {
			// The request runs on an IO thread while both callbacks run on the Android main
			// thread, so the listener may touch the UI.
			gameUtilService.sendMsg(queryUrl, map)
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new EventHandler<JsonObject>() {
						@Override
						public void call(JsonObject s) {
							SDKLog.d("JSON====>"+s.toString());
							// The listener receives the URL of this attempt, which after a retry
							// is the backup URL rather than the first one.
							requestListener.onComplete(queryUrl, s.toString());
						}
					}, new EventHandler<Throwable>() {
						@Override
						public void call(Throwable throwable) {
							// Each retry takes the first backup URL and hands on the rest, so every
							// request walks its own list; the listener hears of the failure only
							// once no backup is left.
							if(backup!=null&&backup.size()>0) {
								sendMsg(backup.get(0), parameters, isEncrypt, requestListener, new ArrayList<String>(backup.subList(1, backup.size())));
							} else {
								// Other throwables are wrapped so that, of the error callbacks,
								// only onIOException is used here.
								requestListener.onIOException(throwable instanceof IOException ? (IOException) throwable : new IOException(throwable));
							}
							throwable.printStackTrace();
						}
					});
		} else {
			gameUtilService.sendMsgPost(queryUrl, map)
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new EventHandler<JsonObject>() {
						@Override
						public void call(JsonObject s) {
							SDKLog.d("JSON====>"+s.toString());
							requestListener.onComplete(queryUrl, s.toString());

						}
					}, new EventHandler<Throwable>() {
						@Override
						public void call(Throwable throwable) {
							if(backup!=null&&backup.size()>0) {
								// Passing "POST" again keeps the retry on POST; without it the
								// backup attempt would fall back to GET.
								sendMsg(backup.get(0), parameters, isEncrypt, requestListener, new ArrayList<String>(backup.subList(1, backup.size())), "POST");
							} else {
								requestListener.onIOException(throwable instanceof IOException ? (IOException) throwable : new IOException(throwable));
							}
							throwable.printStackTrace();
						}
					});
		}

	}

	public static void renewAuthorCode(String response) {
	}

	public static PayEventData.PayData getOrderInfo(String orderId){
		SDKLog.d("orderId===>" + orderId);
		PayEventData.PayData p = null;
		if(orderlist != null){
			// Null for an unknown id or before any order has been saved.
			p = orderlist.get(orderId);
		}
		return p;
	}

	public static void saveOrderInfo(String orderId,PayEventData.PayData p){
		if(orderlist == null){
			orderlist = new HashMap<String, PayEventData.PayData>();
		}
		// Saving the same order id again replaces the earlier PayData.
		orderlist.put(orderId,p);
	}

	private static Gson gson = null;
	/**
	 * JSON 转对象，按需创建 Gson
	 */
	public static <T> T fromJson(String json, Class<T> tClass) {
		// A single Gson is created on first use and reused for every later call.
		if(gson == null){
			gson = new Gson();
		}
		return gson.fromJson(json, tClass);
	}

	/**
	 * Object 中的成员变量为key, 成员变量的值为 value 转  map
	 */
	public static HashMap<String, String> toMap( Object obj) {
		HashMap<String, String> map = new HashMap<String, String>();
		Class<?> cls = obj.getClass();
		// getDeclaredFields covers only the object's own class, so inherited fields are left out
		// while static fields are included.
		Field[] fields = cls.getDeclaredFields();
		String varName;
		int len = fields.length;
		for (int i = 0; i < len; i++) {
			// 字段名
			varName = fields[i].getName();
			try {
				// 临时打开私有字段的访问权限
				boolean accessFlag = fields[i].isAccessible();
				fields[i].setAccessible(true);
				// 获取变量值
				Object o = fields[i].get(obj);
				// Fields holding null are left out of the map rather than mapped to "null".
				if (o != null) {
					map.put(varName, o.toString());
				}
				// The field's original accessibility flag is put back after a successful read.
				fields[i].setAccessible(accessFlag);
			} catch (IllegalArgumentException ex) {
				SDKLog.e(ex.getLocalizedMessage(), ex);
			} catch (IllegalAccessException e) {
				SDKLog.e(e.getLocalizedMessage(), e);
			}
		}
		return map;
	}

	/**
	 * 处理手机号显示
	 */
	public static String formatPhoneNumber(String phone){
		if (!TextUtils.isEmpty(phone)) {
			// Characters at positions 3 to 6 become four asterisks, so "12345678901" turns into
			// "123****8901"; null or "" is returned as it is.
			phone = new StringBuilder(phone).replace(3, 7, "****").toString();
		}
        return phone;
	}


}
