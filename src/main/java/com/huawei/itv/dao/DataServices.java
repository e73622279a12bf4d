/*
 * Static helpers that build HTTP GET URLs from the base addresses in ItvURL, send them through
 * ItvHttpUtil.doGetAndCheck, and parse each XML reply into a dedicated XMLHandler subclass that is
 * returned to the caller. The statistics and logging methods send a request and discard the reply
 * body. getShareItvActivityStatus, reportCrash and reportFeedBack instead drive a commons
 * HttpClient directly, with ItvHttpUtil's timeouts. Each of those three reads one response header
 * and turns every exception into a default result. No state is kept between calls, and addParam is
 * the shared helper that URL-encodes query values.
 */
package com.huawei.itv.dao;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.huawei.itv.MyApplication;
import com.huawei.itv.exception.NoSignalException;
import com.huawei.itv.model.CrashInfo;
import com.huawei.itv.model.Session;
import com.huawei.itv.ui1209.ActivityFeedBack;
import com.huawei.itv.ui1209.custumviews.ChannelChangeDialog;
import com.huawei.itv.util.ItvHttpUtil;
import com.huawei.itv.util.ItvURL;
import com.huawei.itv.util.Log;
import com.huawei.itv.view.ItvAbout;
import com.huawei.itv.xml.openapi.XMLHandler;
import com.huawei.itv.xml.openapi.XMLUtil;
import com.huawei.itv.xml.services.XMLChannelScheduleList;
import com.huawei.itv.xml.services.XMLLogoListHandler;
import com.huawei.itv.xml.services.XMLRecommendChannelHandler;
import com.huawei.itv.xml.services.XMLSActionHandler;
import com.huawei.itv.xml.services.XMLSFilmHandler;
import com.huawei.itv.xml.services.XMLSGonggaoHandler;
import com.huawei.itv.xml.services.XMLSKeywordHandler;
import com.huawei.itv.xml.services.XMLSVersionHandler;
import com.huawei.itv.xml.services.XMLShareHistoryHandler;
import com.huawei.itv.xml.services.XMLSharePaAwardHandler;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;

public class DataServices {

	/**
	 * The Bundle keys start and count become the server's begin and end parameters. A missing key
	 * is appended as the literal text null, because Bundle.getString returns null and string
	 * concatenation prints it.
	 */
	public static XMLHandler getRank(Context context, String url, Bundle bundle)
			throws HttpException, IOException, NoSignalException {
		StringBuffer urlStr = new StringBuffer();
		urlStr.append(ItvURL.FMCSERVICE_BASE_URL + "/getRank?");
		urlStr.append("begin=" + bundle.getString("start"));
		urlStr.append("&end=" + bundle.getString("count"));
		urlStr.append("&cid=" + bundle.getString("cid"));
		urlStr.append("&type=" + bundle.getString("type"));

		Log.d("DataServices", "url = " + urlStr.toString());

		String response = ItvHttpUtil.doGetAndCheck(context,  urlStr.toString());
		Log.d("DataServices", "response = " + response);

		XMLSFilmHandler handler = new XMLSFilmHandler();
		XMLUtil.parseXML(response, handler);
		return handler;
	}

	/**
	 * Fetches the given URL and trims the reply before parsing, so whitespace ahead of the XML
	 * prolog never reaches the parser.
	 */
	public static XMLHandler getViews(Context context, String url, Bundle bundle)
			throws HttpException, IOException, NoSignalException {
		String response = ItvHttpUtil.doGetAndCheck(context, url);

		XMLSActionHandler handler = new XMLSActionHandler();
		XMLUtil.parseXML(response.trim(), handler);
		return handler;
	}

	public static XMLHandler getUser(Context context, String url, Bundle bundle)
			throws HttpException, IOException, NoSignalException {
		return null;
	}

	/**
	 * Parses the reply from the caller-supplied URL into a version handler and logs the raw body
	 * first.
	 */
	public static XMLHandler getVersion(Context context, String url,
			Bundle bundle) throws HttpException, IOException, NoSignalException {
		String response = ItvHttpUtil.doGetAndCheck(context, url);
		Log.d("Services", "version = " + response);
		XMLSVersionHandler handler = new XMLSVersionHandler();
		XMLUtil.parseXML(response, handler);
		return handler;
	}
	
	
	public static XMLHandler getKeywords(Context context, String url,
			Bundle bundle) throws HttpException, IOException, NoSignalException {
		XMLSKeywordHandler handler = new XMLSKeywordHandler();
		// The request address comes from ItvURL.KEYWORD_URL(); the url and bundle arguments do not
		// change it.
		String resultResponse = ItvHttpUtil.doGetAndCheck(context, ItvURL.KEYWORD_URL());
		XMLUtil.parseXML(resultResponse, handler);
		return handler;
	}

	/**
	 * Fire-and-forget log upload whose reply is discarded. The message goes through addParam, so
	 * for example "a b" is sent as msg=a+b.
	 */
	public static void sendLog(Context context, String msg)
			throws HttpException, IOException, NoSignalException {
		StringBuffer buffer = new StringBuffer();
		buffer.append(ItvURL.FMCSERVICE_BASE_URL);
		buffer.append("/writeLog");
		buffer.append("?" + addParam("msg", msg));
		Log.d("Services", buffer.toString());

		ItvHttpUtil.doGetAndCheck(context, buffer.toString());
	}
	
	
	
	/**
	 * Takes no query parameters and parses the announcement list into its own handler.
	 */
	public static XMLHandler getGonggaos(Context context)
			throws HttpException, IOException, NoSignalException {
		StringBuffer buffer = new StringBuffer();
		buffer.append(ItvURL.FMCSERVICE_BASE_URL);
		buffer.append("/getGonggao");

		String response = ItvHttpUtil.doGetAndCheck(context, buffer.toString());
		XMLSGonggaoHandler handler = new XMLSGonggaoHandler();
		XMLUtil.parseXML(response, handler);
		return handler;
	}
	
	/**
	 * Reports the phone number, operator status and IMSI, with source fixed at 4 and the app
	 * version appended.
	 */
	public static void statisticsPhone(Context context, String phone,int isOperator,String imsi) throws HttpException, IOException, NoSignalException{
		int source = 4;
		StringBuffer buffer = new StringBuffer();
		buffer.append(ItvURL.STATISTICS_URL());
		buffer.append("?type=phone");
		// Null values are replaced with an empty string; otherwise concatenation would send the
		// text null.
		if(phone == null){
			phone = "";
		}
		buffer.append("&phoneNum=" + phone);
		buffer.append("&status=" + isOperator);
		if(imsi == null){
			imsi = "";
		}
		buffer.append("&imsi=" + imsi);
		buffer.append("&source=" + source);
		// The version goes through addParam so that characters unsafe in a URL are encoded.
		buffer.append("&" + addParam("itv_version", ItvAbout.getVersion(context)));
		
		ItvHttpUtil.doGetAndCheck(context, buffer.toString());
	}
	
	

	/**
	 * 上报IMEI DeviceID
	 * @param context
	 * @param imei
	 * @param imsi
	 */
	public static void statisticsImei(Context context, String imei,String imsi) throws HttpException, IOException, NoSignalException {
		int source = 4;
		StringBuffer buffer = new StringBuffer();
		buffer.append(ItvURL.STATISTICS_URL());
		buffer.append("?type=imei");
		if(imei == null){
			imei = "";
		}
		buffer.append("&deviceId=" + imei);
		// The device model is encoded because model names can contain spaces.
		buffer.append("&model=" + URLEncoder.encode(android.os.Build.MODEL));
		if(imsi == null){
			imsi = "";
		}
		buffer.append("&imsi=" + imsi);
		buffer.append("&source=" + source);
		buffer.append("&" + addParam("itv_version", ItvAbout.getVersion(context)));
		
		ItvHttpUtil.doGetAndCheck(context, buffer.toString());
	}
	

	
	
	/**
	 * @description fetches the recommended channel list
	 */
	public static XMLHandler getCommendChannel() throws HttpException, NoSignalException, IOException {
		String url = ItvURL.COMMEND_CHANNEL_URL();
		// These channel and share endpoints pass a null Context to doGetAndCheck.
		String response = ItvHttpUtil.doGetAndCheck(null, url);
		
		XMLRecommendChannelHandler rcHandler = new XMLRecommendChannelHandler();
		XMLUtil.parseXML(response, rcHandler);

		return rcHandler;
	}



	public static XMLHandler getLogoList() throws HttpException,
			NoSignalException, IOException {

		String response = ItvHttpUtil.doGetAndCheck(null, ItvURL.LOGO_LIST_URL());
		XMLLogoListHandler handler = new XMLLogoListHandler();

		// The body is parsed only when it is non-null and non-empty; otherwise the handler is
		// returned without parsing.
		if (null != response && response.length() > 0) {
			XMLUtil.parseXML(response, handler);
		}

		return handler;
	}

	public static XMLHandler getChannelsByPage(int startIndex, int maxResults,
			String cid) throws HttpException, NoSignalException, IOException {
		// For example, startIndex 0, maxResults 20 and cid "5" give
		// ...?start-index=0&max-results=20&cid=5.
		StringBuffer urlBuffer = new StringBuffer(ItvURL.CHANNEL_PAGE_GET_URL());
		urlBuffer.append("?");
		urlBuffer.append("start-index");
		urlBuffer.append("=");
		urlBuffer.append(startIndex);
		urlBuffer.append("&");
		urlBuffer.append("max-results");
		urlBuffer.append("=");
		urlBuffer.append(maxResults);
		
		// With a null cid, the cid parameter is left out entirely.
		if (cid != null) {
			urlBuffer.append("&cid=");
			urlBuffer.append(cid);
		}
		
		XMLChannelScheduleList handler = new XMLChannelScheduleList();
		
		String response = ItvHttpUtil.doGetAndCheck(null, urlBuffer.toString());

		if (null != response && response.length() > 0) {
			XMLUtil.parseXML(response, handler);
		}
		return handler;
	}
	
	
	public static XMLHandler getChannelsCategory() throws HttpException,
			NoSignalException, IOException {

		String url = ItvURL.CHANNEL_CATEGORY_URL();
		ChannelChangeDialog.XMLChannelCategoryHandler handler = 
			new ChannelChangeDialog.XMLChannelCategoryHandler();
		
		String response = ItvHttpUtil.doGetAndCheck(null, url);

		if (null != response && response.length() > 0) {
			XMLUtil.parseXML(response, handler);
		}
		return handler;
	}
	

	public static XMLHandler getShareHistory() throws HttpException,
			NoSignalException, IOException {

		// The phone number stored in Session is appended as the mobile parameter without encoding.
		String url = ItvURL.GET_SHARE_HISTORY() + "?" + "mobile" + "="
				+ Session.getPhone();
		
		XMLShareHistoryHandler handler = 
			new XMLShareHistoryHandler();
		
		String response = ItvHttpUtil.doGetAndCheck(null, url);

		if (null != response && response.length() > 0) {
			XMLUtil.parseXML(response, handler);
		}
		return handler;
	}
	
	
	
	
	public static XMLHandler getPaAward() throws HttpException,
	NoSignalException, IOException {

		String url = ItvURL.GET_AWARD_LIST();
			
		XMLSharePaAwardHandler handler = 
			new XMLSharePaAwardHandler();
		
		String response = ItvHttpUtil.doGetAndCheck(null, url);

		if (null != response && response.length() > 0) {
			XMLUtil.parseXML(response, handler);
		}
		return handler;
	}


	/**
	 * Returns true only when the reply header share_itv_activity_status equals "1". Any failure,
	 * including no network, yields false.
	 */
	public static boolean getShareItvActivityStatus() {
		boolean isOpen = false;
		GetMethod method = null;
		
		String url = ItvURL.GET_SHARE_SWITCH();
		String header = "share_itv_activity_status";
		try {
			// With no network, the thrown NoSignalException is caught below, so false is returned
			// without any request being sent.
			if(!MyApplication.haseNetWork()){
				throw new NoSignalException();
			}
			HttpClient client = new HttpClient();
			method = new GetMethod(url);
			HttpConnectionManagerParams msetting = client.getHttpConnectionManager().getParams(); 
		    msetting.setConnectionTimeout(ItvHttpUtil.CONNECT_TIME_OUT);
		    msetting.setSoTimeout(ItvHttpUtil.SO_TIME_OUT);  
		    
			client.executeMethod(method);
			
			// If the header is absent, getResponseHeader returns null and the getValue call
			// throws. The catch turns that into false.
			String response = method.getResponseHeader(header).getValue();
			if (response != null && "1".equals(response)) {
				isOpen = true;
			} else {
				isOpen = false;
			}
		} catch (Exception e) {
			return isOpen;
		} finally{
			// The inner try absorbs the failure when method is still null, because the network
			// check threw before it was created.
			try{
				method.releaseConnection();
			}catch(Exception e){}
		}
		return isOpen;
	}


	/**
	 * Sends the crash details as query text on the report URL. Success means the reply header
	 * report_result equals report_ok.
	 */
	public static boolean reportCrash(CrashInfo cInfo) {
		boolean isSucess = false;
		GetMethod method = null;
		String url = ItvURL.CRASH_REPORT_URL() + cInfo.getGetParamString();
		String params = "";
		try {
			if(!MyApplication.haseNetWork()){
				throw new NoSignalException();
			}
			HttpClient client = new HttpClient();
			Log.v("DataServices", url);
			method = new GetMethod(url);
			HttpConnectionManagerParams msetting = client.getHttpConnectionManager().getParams(); 
		    msetting.setConnectionTimeout(ItvHttpUtil.CONNECT_TIME_OUT);
		    msetting.setSoTimeout(ItvHttpUtil.SO_TIME_OUT);  
		    
			client.executeMethod(method);
			// A missing report_result header leaves params empty, so the method returns false.
			Header header = method.getResponseHeader("report_result");
			if (header == null) {
				params = "";
			}else{
				params = header.getValue();
			}
		} catch (Exception e) {
			return isSucess;
		} finally {
			try{
				method.releaseConnection();
			}catch(Exception e){}
		}
		
		if (params != null && "report_ok".equals(params)) {
			return true;
		}
		return isSucess;
	}
	
	
	
	/**
	 * Returns the value of the feedback reply header, or an empty string when there is no network,
	 * the request fails or the header is missing.
	 */
	public static String reportFeedBack(ActivityFeedBack.FeedBack feed) {
		String params = "";
		GetMethod method = null;
		
		String url = ItvURL.FEEDBACK_URL();
		String header = "com.huawei.FEED_BACK_NAME";
		try {
			if(!MyApplication.haseNetWork()){
				throw new NoSignalException();
			}
			HttpClient client = new HttpClient();
			// All five values go through addParam, so a null field is sent as an empty value; for
			// example, feed_back_mobile= is sent when there is no mobile number.
			url +=	"?"+addParam("feed_back_content", feed.getContent()) + "&" 
				  + addParam("feed_back_mobile", feed.getMobile()) + "&"
				  + addParam("feed_back_imsi", feed.getImsi()) + "&"
				  + addParam("feed_back_version", feed.getVersion()) + "&"
				  + addParam("feed_back_device_model", Build.MODEL);
			method = new GetMethod(url);
			HttpConnectionManagerParams msetting = client.getHttpConnectionManager().getParams(); 
		    msetting.setConnectionTimeout(ItvHttpUtil.CONNECT_TIME_OUT);
		    msetting.setSoTimeout(ItvHttpUtil.SO_TIME_OUT);  
		    
			client.executeMethod(method);
			// A missing header throws before the assignment, so params keeps its empty default.
			params = method.getResponseHeader(header).getValue();
		} catch (Exception e) {
			return params;
		}finally{
			try{
				method.releaseConnection();
			}catch(Exception e){}
		}
		return params;
	}
	
	
	/**
	 * Builds key=value with the value UTF-8 URL-encoded; a null value gives key=. For example,
	 * addParam("msg", "a&b") returns msg=a%26b.
	 */
	public static String addParam(String key, String val){
		String param = "";
		try {
			param = key+"="+(val==null?"":URLEncoder.encode(val,"utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			// If UTF-8 is unsupported, the value is dropped and just key= is returned.
			param = key+"=";
		}
		return param;
	}

	
}
