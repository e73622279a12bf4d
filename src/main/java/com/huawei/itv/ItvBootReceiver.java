/*
 * Clears the stored phone value in Session by setting it to an empty string, on every broadcast
 * this receiver gets, whatever the intent's action.
 */
package com.huawei.itv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.huawei.itv.model.Session;

public class ItvBootReceiver extends BroadcastReceiver {
	private ConnectivityManager cm;
	private NetworkInfo info;
	@Override
	public void onReceive(Context context, Intent intent) {
		Session.setPhone(context, "");
	}
	
}
