/*
 * Keeps the login tokens in static fields of MyApplication, which every getter reads. Each setter
 * also writes its value to the default shared preferences. Login state depends on the access token
 * alone. User profiles are fetched over the network through DataOpenAPI, and the phone number
 * lives only in preferences.
 */
package com.huawei.itv.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.huawei.itv.MyApplication;
import com.huawei.itv.dao.DataOpenAPI;
import com.huawei.itv.util.ItvURL;
import com.huawei.itv.xml.openapi.XMLHandler;

public class Session {
	
	public static final String NOACCESSTOKEN = "no_access_token";
	public static final String NOREFRESHTOKEN = "no_refresh_token";
	public static final String ACCESSTOKEN = "access_token";
	public static final String REFRESHTOKEN = "refresh_token";
	
	/**
	 * Reads the in-memory copy only, never the preferences.
	 */
	public static String getAccessToken()
	{
		return MyApplication.ACCESSTOKEN;
	}
	
	/**
	 * The context is unused; like getAccessToken, this reads the static field.
	 */
	public static String getRefreshToken(Context context)
	{
		return MyApplication.REFRESH_TOKEN;
	}
	
	public static void setAccessToken(Context context, String accessToken){
		
		SharedPreferences accessPreferences =	PreferenceManager.getDefaultSharedPreferences(context);
		// commit writes synchronously, so the value is stored before the static field below
		// changes.
		accessPreferences.edit().putString(ACCESSTOKEN, accessToken).commit();
		
		MyApplication.ACCESSTOKEN = accessToken;
	}
	
	public static void setRefreshToken(Context context, String refreshToken){
		
		SharedPreferences accessPreferences =	PreferenceManager.getDefaultSharedPreferences(context);
		accessPreferences.edit().putString(REFRESHTOKEN, refreshToken).commit();
		
		MyApplication.REFRESH_TOKEN = refreshToken;
	}
	
	/**
	 * Only the exact sentinel string counts as logged out; a null token makes this return true.
	 */
	public static boolean isLogin(){
		return !(NOACCESSTOKEN.equals(getAccessToken()));
	}
	
	public static User getUser(Context context){
		User user = null;
		try{
			XMLHandler handler = DataOpenAPI.getUser(context, ItvURL.USERINFO_URL(), null);
			user = (User)handler.getObject();
		}
		catch(Exception e){
			// Any exception in the fetch or the cast yields a fresh User rather than propagating.
			user = new User();
		}
		return user;
	}

	public static User getUserByUserId(String userId){
		User user = null;
		try{
			// For userId 42 the path ends in /user/42/entry; a null id gives /user/null/entry.
			String urlString = ItvURL.OPENAPI_BASE_URL() + "/user/" + userId + "/entry";
			XMLHandler handler = DataOpenAPI.getUser(null, urlString, null);
			user = (User)handler.getObject();
		}
		catch(Exception e){
			user = new User();
		}
		return user;
	}
	
	public static void setPhone(Context context ,String phone){
		SharedPreferences accessPreferences =	PreferenceManager.getDefaultSharedPreferences(context);
		accessPreferences.edit().putString("PhoneNumber", phone).commit();
	}
	
	public static String getPhone(){
		SharedPreferences accessPreferences =	PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance());
		return accessPreferences.getString("PhoneNumber","");
	}
}
