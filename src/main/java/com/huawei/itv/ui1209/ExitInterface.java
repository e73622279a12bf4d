/*
 * Declares a single callback, onExit, for classes needing exit handling.
 */
package com.huawei.itv.ui1209;

public interface ExitInterface{
	/**
	 * 当退出时调用这个函数
	 */
	public void onExit();
	
}
