/*
 * Reads the SIM line number through TelephonyManager, filters it with ItvTextUtil and saves a
 * usable number in Session. The trying flag covers the whole read and is cleared in finally on
 * every exit from the try.
 */
package com.huawei.itv.model;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.huawei.itv.util.ItvTextUtil;

/**
 * Detects the subscriber's own mobile number from the line number the SIM reports
 * (TelephonyManager); on this host Robolectric's shadow stands in for the SIM. Only one detection
 * runs at a time; a call made meanwhile returns a short message at once.
 */
public class APN {

	private static volatile boolean trying = false;

	public static boolean isTrying() {
		return trying;
	}

	/**
	 * Called on worker threads. On success the number is stored with Session.setPhone and returned
	 * as a String; on failure null is returned.
	 */
	public static Object tryToGetPhoneNumberIfNotBusy(Context context) {
		// The check and the set happen under one lock, so two threads can't both see false; the
		// later reset needs no lock because the flag is volatile.
		synchronized (APN.class) {
			// Returned before the try, so this path leaves the flag set for the detection that is
			// already running.
			if (trying) return "正在检测中，请稍候...";
			trying = true;
		}
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// getLine1Number may carry a "+86" prefix; only the 11-digit carrier number is kept.
			String phone = ItvTextUtil.getAvalibleMobile(tm.getLine1Number());
			if (phone == null) return null;
			Session.setPhone(context, phone);
			return phone;
		} catch (SecurityException e) {
			return null;
		} finally {
			trying = false;
		}
	}
}
