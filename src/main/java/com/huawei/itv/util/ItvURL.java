/*
 * Builds the endpoint URLs the client calls from two kinds of root. OpenAPI paths hang off a fixed
 * relative prefix, while the token and authorize paths hang off the mutable OPENAPI_ADDRESS.
 * Service paths hang off hosts read from the itv.server system property, with built-in defaults.
 * Reward, sharing, crash and feedback endpoints use FMCSERVICE_POINT_REWARD_URL, which picks one
 * of two hosts at random when the class is initialised and keeps it for the rest of the run.
 */
package com.huawei.itv.util;

import java.util.Random;

public class ItvURL {
		
	/**
	 * Empty until a caller assigns it; URL_TOKEN and URL_AUTHENTICATE prepend it on each call, so
	 * while it is empty they return bare paths such as /oauth/v2/token.
	 */
	public static String OPENAPI_ADDRESS = "";
	
	public static String OPENAPI_BASE_URL(){
		// The address is only checked to log a warning; the returned prefix is the same relative
		// path either way, so every URL built on it is relative.
		if (OPENAPI_ADDRESS.length() == 0) {
			Log.w("OPENAPI_ADDRESS", "初始OpenAPI地址尚未初始化");
		}
		return "/interEpg";
	}
	
	/**
	 * When itv.server is set, all three fields get the same host, and the random choice below no
	 * longer changes the result.
	 */
	public static String FMCSERVICE_BASE_URL = System.getProperty("itv.server", "http://203.0.113.1:8082") + "/FmcServices";
	public static String FMC_URL_1 = System.getProperty("itv.server", "http://203.0.113.2:8082") + "/FmcServices";
	public static String FMC_URL_2 = System.getProperty("itv.server", "http://203.0.113.3:8082") + "/FmcServices";
	
	/**
	 * Static initialisers run in textual order, so this array and ranInt must stay below FMC_URL_1
	 * and FMC_URL_2 or they would read null.
	 */
	public static String[] FMC_URL_ARR = new String[]{FMC_URL_1,FMC_URL_2};
	/**
	 * With two entries nextInt gives 0 or 1, fixed once per class load.
	 */
	public static int ranInt = new Random().nextInt(FMC_URL_ARR.length);
	
	public  static final String FMCSERVICE_POINT_REWARD_URL = FMC_URL_ARR[ranInt];
	public  static final String SERVLET_getVerifyImage      = "/getShareVerifyImage";
	public  static final String SERVLET_affirmVerify        = "/affirmShareVerify;";
	public  static final String SERVLET_downloadSharedItv   = "/downloadSharedItv";
	public  static final String SERVLET_openSharedItv  		= "/openSharedItv";
	public  static final String SERVLET_awardCost  			= "/awardCost";
	public  static final String SERVLET_getShareHistory  	= "/getShareHistory";
	public  static final String SERVLET_getAwards  	        = "/getAwards";
	public  static final String SERVLET_shareSwitch  	    = "/shareSwitch";
	
	public  static final String SERVLET_crashReport      = "/crashReport";
	public  static final String SERVLET_feedBack      	 = "/feedBack";
	
	
	
	public static String FAVORITES_URL(){
		return OPENAPI_BASE_URL() + "/user/default/favorites";
	}
	
	public static String USERINFO_URL(){
		return OPENAPI_BASE_URL() + "/user/default/entry";
	}
	
	public static String REMINDER_URL(){
		return OPENAPI_BASE_URL() + "/user/default/reminders";
	}
	
	public static String FRIEND_URL(){
		return OPENAPI_BASE_URL() + "/user/default/friends";
	}
	
	/**
	 * The id goes straight into the path: id 42 gives /interEpg/video/42/entry.
	 */
	public static String AD_VIDEO_URL(int id){
		return OPENAPI_BASE_URL() + "/video/"+id+"/entry";
	}

	/**
	 * Statistics go to the randomly chosen host rather than FMCSERVICE_BASE_URL.
	 */
	public static String STATISTICS_URL(){
		return FMCSERVICE_POINT_REWARD_URL + "/statistics";
	}
	
	public static String VERSION_URL(){
		return FMCSERVICE_BASE_URL + "/getVersion";
	}
	
	public static String LOGO_LIST_URL(){
		return FMCSERVICE_BASE_URL + "/getLogoList";
	}
	
	public static String ACTION_URL(){
		return FMCSERVICE_BASE_URL + "/FilmAction";
	}
	
	public static String ACTIONS_URL(){
		return FMCSERVICE_BASE_URL + "/getFilmCache";
	}
	
	public static String KEYWORD_URL(){
		return FMCSERVICE_BASE_URL + "/getKeyword";
	}
	
	public static String COMMEND_CHANNEL_URL(){
		return FMCSERVICE_BASE_URL + "/getCommendChannel";
	}
	
	public static String CHANNEL_PAGE_GET_URL(){
		return FMCSERVICE_BASE_URL + "/channelScheduleList";
	}
	
	public static String CHANNEL_CATEGORY_URL(){
		return FMCSERVICE_BASE_URL + "/channelCategoryList";
	}
	
	/**
	 * Ends in a slash so callers can append a logo file name.
	 */
	public static String CHANNEL_LOGO_PATH(){
		return FMCSERVICE_BASE_URL + "/logo-1209/";
	}
	
	public static String SHARE_GET_VERIFFY_IMAGE_PATH(){
		return FMCSERVICE_POINT_REWARD_URL + SERVLET_getVerifyImage;
	}
	
	public static String SHARE_GET_SUBMIT_PATH(){
		return FMCSERVICE_POINT_REWARD_URL + SERVLET_affirmVerify;
	}
	
	public static String SHARE_GET_DOWNLOAD_PATH(){
		return FMCSERVICE_POINT_REWARD_URL + SERVLET_downloadSharedItv;
	}
	
	public static String SHARE_GET_OPEN_PATH(){
		return FMCSERVICE_POINT_REWARD_URL + SERVLET_openSharedItv;
	}
	
	public static String SHARE_AWARD_COST(){
		return FMCSERVICE_POINT_REWARD_URL + SERVLET_awardCost;
	}
	
	public static String GET_SHARE_HISTORY(){
		return FMCSERVICE_POINT_REWARD_URL + SERVLET_getShareHistory;
	}
	
	public static String GET_AWARD_LIST(){
		return FMCSERVICE_POINT_REWARD_URL + SERVLET_getAwards;
	}
	
	public static String GET_SHARE_SWITCH(){
		return FMCSERVICE_POINT_REWARD_URL + SERVLET_shareSwitch;
	}
	
	public static String CRASH_REPORT_URL(){
		return FMCSERVICE_POINT_REWARD_URL + SERVLET_crashReport;
	}
	
	public static String FEEDBACK_URL(){
		return FMCSERVICE_POINT_REWARD_URL + SERVLET_feedBack;
	}
	
	public static String RELATED_URL(){
		return OPENAPI_BASE_URL() + "/user/default/related";
	}
	
	public static String SEARCH_URL(){
		return OPENAPI_BASE_URL() + "/feeds/search/contents";
	}
	
	public static String SHARE_URL(){
		return OPENAPI_BASE_URL() + "/user/default/shares";
	}
	
	public static String URL_TOKEN(){
		return OPENAPI_ADDRESS + "/oauth/v2/token";
	}
	
	public static String URL_AUTHENTICATE(){
		return OPENAPI_ADDRESS + "/oauth/v2/authorize";
	}
}
