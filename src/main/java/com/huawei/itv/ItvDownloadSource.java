/*
 * Integer codes for download sources, numbered 0 through 4.
 */
package com.huawei.itv;

public class ItvDownloadSource {
	public static final int SOURCE_FMC = 0;

	public static final int SOURCE_HUIYONG = 1;
	
	/**
	 * 其他应用市场
	 */
	public static final int SOURCE_OTHER_MARKET = 2;
	
	public static final int SOURCE_114 = 3;
	
	public static final int SOURCE_CHUANGXIANGWUXIAN = 4;
}
