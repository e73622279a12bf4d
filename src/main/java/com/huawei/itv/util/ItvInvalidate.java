/*
 * Turns a verification-code status string into a display message, passing the correct-code status
 * back unchanged.
 */
package com.huawei.itv.util;

public class ItvInvalidate {
	/**
	 * 
	 * 返回含义：
	 * 
	 * 0：验证码输入错误
	 * 
	 * 1：验证码输入正确
	 * 
	 * 2：验证码超时
	 * 
	 * 3：系统错误
	 */
	public static final String STATUS_CODE_WRONG="0";
	public static final String STATUS_CODE_CORRECT="1";
	public static final String STATUS_CODE_OVERTIME="2";
	public static final String STATUS_CODE_SYSTEM="3";
	/**
	 * The constants are compared against the argument, so null or an unlisted value yields the
	 * unknown-error message rather than an exception. A caller detects success by comparing the
	 * result with STATUS_CODE_CORRECT.
	 */
	public static String isAvalibleCode(String code){
		if(STATUS_CODE_WRONG.equals(code))
			return "验证码输入错误";
		else if (STATUS_CODE_CORRECT.equals(code))
			return STATUS_CODE_CORRECT;
		else if (STATUS_CODE_OVERTIME.equals(code))
			return "验证码超时";
		else if (STATUS_CODE_SYSTEM.equals(code))
			return "系统错误";
		else
			return "未知错误";

	}
	public static final String MOBILE_IS_ERROR="mobile partten error";
	public static final String MOBILE_IS_AVALIBLE="mobile is avalible";
	
	public static final String MOBILE_IS_NULL="mobile is null";
}
