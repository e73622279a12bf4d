/*
 * Serves as the application object, plus static helpers reached through the instance it stores in
 * its constructor. onCreate builds the channel database helper and a main-thread toast handler,
 * installs CrashHandler, loads saved tokens and reads the screen size. Other helpers handle
 * network checks, the channel-loaded broadcast, and token-failure handling after HTTP calls. Still
 * others persist the OpenAPI base address and a session id with a ten-minute lifetime in
 * SharedPreferences. Most static helpers use instance, so they need the constructor to have run.
 */
package com.huawei.itv;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.Toast;

import com.huawei.itv.model.Channel;
import com.huawei.itv.model.Session;
import com.huawei.itv.ui1209.dao.ChannelDataHelper;
import com.huawei.itv.util.ItvHttpUtil;
import com.huawei.itv.util.ItvURL;
import com.huawei.itv.util.Log;
import com.huawei.itv.view.login.ItvLoginManager;

import java.util.LinkedList;
import java.util.List;

import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.methods.GetMethod;

public class MyApplication extends Application {

	/**
	 * 应用标识
	 */
	public static final String CLIENT_ID = "555";

	/**
	 * 数据文件名称
	 * */
	public static final String DATA_NAME = "properties.data";

	/**
	 * 公共的Toast，消息提示使用。
	 */
	public static Toast toast;

	/**
	 * 屏幕宽度
	 */
	public static int WIDTH = 0;

	/**
	 * 屏幕高度
	 */
	public static int HEIGHT = 0;

	/**
	 * 认证的accessToken
	 */
	public static String ACCESSTOKEN = "";

	/**
	 * 刷新的refresh_token
	 */
	public static String REFRESH_TOKEN = "";

	/**
	 * 包名
	 */
	public static String PKG_NAME = "";

	public static final String ACTION_CHANNEL_SCHEDULE_LOADED = "com.huawei.ACTION_CHANNEL_SCHEDULE_LOADED";
	/** 
	 * 分享的老版本拼接URL
	 */
	public static boolean shareItving = false;

	public static ChannelDataHelper cDataHelper;
	/**
	 * “选台帅”配置，默认值
	 */
	public static final String SP_NAME_SHUAI_PING = "default_toggle";
	
	/**
	 * OpenAPI基地址存放到SP的名称
	 */
	public static final String SP_NAME_OAPI_ADDRESS = "open_api_host";
	private static Handler handler;
	/**
	 * Set by the constructor, which the system calls before onCreate, so static helpers can reach
	 * the context without being passed one.
	 */
	private static MyApplication instance;

	/**
	 * 按操作记录顺序保存所有Activity的实例
	 */
	private List<Activity> activityList = new LinkedList<Activity>();
	
	//cookie信息頭
	public static final String DEFAULT_SP_KEY_JSSESION = "JsessionId";
	public static final String DEFAULT_SP_KEY_JSSESION_TIME = "JsessionIdTime";
	public static final String DEFAULT_SP_VALUE_NO_JSSESION = "NoJsessionId";
	public static final String DEFAULT_SP_VALUE_JSSESION_TIMOUT = "JsessionIdTimeOut";

	public MyApplication() {
		instance = this;
	}

	public static MyApplication getInstance() {

		if (instance == null) {
			instance = new MyApplication();
		}
		return instance;
	}

	/**
	 * Reads from instance, so it needs the application object to exist. CrashHandler uses it to
	 * build its log directory.
	 */
	public static final String getItvPackageName() {
		return instance.getPackageName();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Uses instance, which is already set by the constructor when onCreate runs.
		cDataHelper = new ChannelDataHelper(instance);//初始化数据库
		// The handler is created inside onCreate, so it is bound to the main thread. postToast can
		// therefore be called from any thread and the toast still shows on the main thread.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				toast(msg.obj == null ? "未知" : msg.obj.toString());
			}

		};
		Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		CrashHandler crashHandler = new CrashHandler(this, defaultHandler);

		// The CrashHandler constructor has already made itself the default handler. This call sets
		// the same object again.
		Thread.setDefaultUncaughtExceptionHandler(crashHandler);

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.this);
		// Missing preferences give the placeholders "no_access_token" and "no_refresh_token"
		// rather than null.
		ACCESSTOKEN = preferences.getString("access_token", "no_access_token");
		REFRESH_TOKEN = preferences.getString("refresh_token", "no_refresh_token");

		// 获取手机分辨率
		DisplayMetrics outMetrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(outMetrics);
		WIDTH = outMetrics.widthPixels;
		HEIGHT = outMetrics.heightPixels;

		PKG_NAME = MyApplication.getInstance().getPackageName();
	}

	/**
	 * 判断网络状态
	 * 
	 * @return
	 */
	public static boolean haseNetWork() {
		// Returns true only when an active network exists and is both available and connected. No
		// active network gives false.
		ConnectivityManager conn = (ConnectivityManager) instance.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = conn.getActiveNetworkInfo();
		if (net != null && net.isAvailable()) {
			return net.isConnected();
		}
		return false;
	}

	/**
	 * 发送频道节目单已加载的广播
	 * @param channel
	 */
	public static void sendChannelBroadcast(Channel channel) {
		// A null channel sends nothing. Otherwise receivers of ACTION_CHANNEL_SCHEDULE_LOADED get
		// the channel id in the "cid" extra.
		if (channel != null) {
			String cid = channel.getCid();

			Intent intent = new Intent();
			intent.setAction(ACTION_CHANNEL_SCHEDULE_LOADED);
			intent.putExtra("cid", cid);
			instance.sendBroadcast(intent);
		}
	}

	/**
	 * 访问服务器成功之后check accessToken 是否有效。
	 * 
	 * @param method
	 */
	public static boolean checkAccessIfTokenValidate(GetMethod method) {
		// If the URI cannot be read, url stays null and every flag below is false. The method then
		// returns true without side effects.
		String url = null;

		try {
			url = method.getURI().toString();
		} catch (URIException e) {
			e.printStackTrace();
		}

		boolean isFavor = url == null ? false : url.contains(ItvURL.FAVORITES_URL());

		boolean isUserInfo = url == null ? false : url.contains(ItvURL.USERINFO_URL());

		boolean isReminder = url == null ? false : url.contains(ItvURL.REMINDER_URL());

		boolean isEPGCollect = url == null ? false : url.contains(ItvURL.FRIEND_URL());

		boolean isRelate = url == null ? false : url.contains(ItvURL.RELATED_URL());

		boolean isShare = url == null ? false : url.contains(ItvURL.SHARE_URL());

		boolean isToken = false;

		try {

			int code = method.getStatusCode();

			// A 401 on any URL counts as a token failure, and a 400 counts only for the user-info
			// URL. For example, a 400 from the favorites URL leaves isToken false.
			if (code == 401 || (isUserInfo && code == 400)) {
				isToken = true;
			}

		} catch (Exception e) {

		}

		boolean isAffectUser = isUserInfo || isEPGCollect || isFavor || isRelate || isReminder || isShare;

		boolean isLogin = Session.isLogin();
		// A token failure on a user-related URL while logged in clears the user and saves the
		// response under "user_error_". It then refreshes through edsAndSave, logs how long that
		// took, and returns false. For example, a 401 from the favorites URL while logged in ends
		// here.
		if (isToken && isAffectUser && isLogin) {
			ItvLoginManager.clearUser(instance);
			ItvLoginManager.saveResponseToSdcard("user_error_", method);
			long postTime = System.currentTimeMillis();
			ItvHttpUtil.edsAndSave();
			long dismissTime = System.currentTimeMillis();

			Log.v("getFriends", "eds耗时：" + (dismissTime - postTime));
			return false;
		} else if (isAffectUser) {
			ItvLoginManager.saveResponseToSdcard("user_data_", method);
			return true;
		} else {
			return true;
		}
	}

	/**
	 * 读取openapi基地址
	 */
	public static boolean checkOpenAPIBaseAddress() {
		SharedPreferences sp = instance.getSharedPreferences(SP_NAME_OAPI_ADDRESS, MODE_PRIVATE);
		String ip = sp.getString(SP_NAME_OAPI_ADDRESS, "");
		// A stored address must be longer than one character to count. A stored value X sets
		// OPENAPI_ADDRESS to X + "/EPG", and the method returns true.
		if (ip != null && ip.length() > 1) {
			ItvURL.OPENAPI_ADDRESS = ip + "/EPG";
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 存储OPENAPI基地址
	 * 
	 * @param baseAddress
	 */
	public static void saveOpenAPIBaseAddress(String baseAddress) {
		// The in-memory address gets the "/EPG" suffix, while SharedPreferences keeps the bare
		// base address. checkOpenAPIBaseAddress adds the suffix again on load.
		ItvURL.OPENAPI_ADDRESS = baseAddress + "/EPG";
		SharedPreferences sp = instance.getSharedPreferences(SP_NAME_OAPI_ADDRESS, MODE_PRIVATE);
		SharedPreferences.Editor e = sp.edit();
		e.putString(SP_NAME_OAPI_ADDRESS, baseAddress);
		e.commit();
	}

	/**
	 * 黑色的toast
	 * 
	 * @param title
	 */
	public static void toast(String title) {
		// One Toast is created lazily and reused, so a new message replaces the text of the one
		// showing instead of queueing another toast.
		if (toast == null) {
			toast = Toast.makeText(instance, "", Toast.LENGTH_SHORT);
		}
		if (toast != null) {
			toast.setText(title); // 设置文本
			toast.show();
		}
	}

	public static void postToast(Object data) {
		Message msg = new Message();
		msg.obj = data;
		// handler is set only in onCreate, so this must not be called before the application has
		// been created.
		handler.sendMessage(msg);
	}
	
	/**
	 * 获取当前时间与存储时间之差，十分钟为一个时间段，
	 * 若获取的当前时间超出恶一个十分钟时间段范围则视为超时
	 * 获取存在SharePreferences中的sessionId
	 * 存在则返回sessionId，不存在则返回“NoJsessionId”
	 * @return
	 */
	public static String getJsessionIdAndTime(){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(instance);
		String saveTimeStr = sp.getString(DEFAULT_SP_KEY_JSSESION_TIME, "");
		String jsessionId = sp.getString(DEFAULT_SP_KEY_JSSESION, DEFAULT_SP_VALUE_NO_JSSESION);
		// A missing id returns "NoJsessionId" without looking at the saved time.
		boolean flag = DEFAULT_SP_VALUE_NO_JSSESION.equals(jsessionId);
		if(flag){
			return DEFAULT_SP_VALUE_NO_JSSESION;
		}else{
			//若id不为空，判断取得的时间是否在上次保存时间十分钟之内，若超时则返回“JsessionIdTimeOut”
			long newChatTime =  System.currentTimeMillis();
			
			try {
				long saveTime = Long.parseLong(saveTimeStr);
				long chatTimeInterval = newChatTime - saveTime;
				// The limit is 600,000 ms, or ten minutes. For example, a time saved at 1,000,000
				// ms and read at 1,700,000 ms gives 700,000, so the method returns
				// "JsessionIdTimeOut".
				if(chatTimeInterval > 10 * 60 * 1000){
					return DEFAULT_SP_VALUE_JSSESION_TIMOUT;
				}else{
					return jsessionId;
				}
			} catch (Exception e) {
			}
			// Reached when the saved time string does not parse as a long, such as an empty one,
			// so a corrupt timestamp is treated as having no session.
			return DEFAULT_SP_VALUE_NO_JSSESION;
		}
	}
	
	/**
	 * 存入时间与sessionId
	 * @param jsessionId 
	 */
	public static void saveJsessionId(String longTime, String jsessionId){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(instance);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(DEFAULT_SP_KEY_JSSESION_TIME, longTime);
		editor.putString(DEFAULT_SP_KEY_JSSESION,jsessionId);
		// The time and id are written in one commit, so getJsessionIdAndTime reads them as a pair.
		// The time must be a decimal millisecond string, or it is later treated as missing.
		editor.commit();
	}
	
	/**
	 * clear JsessionId and time
	 */
	public static void clearJsessionId(){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(instance);
		SharedPreferences.Editor editor = sp.edit();
		editor.remove(DEFAULT_SP_KEY_JSSESION_TIME);
		editor.remove(DEFAULT_SP_KEY_JSSESION);
		editor.commit();
	}
	
	/**
	 * Resolves a string resource through instance, so callers need no Context.
	 */
	public static String getStringFromRes(int strResId){
		Resources res = instance.getResources();
		return res.getString(strResId);
	}
}
