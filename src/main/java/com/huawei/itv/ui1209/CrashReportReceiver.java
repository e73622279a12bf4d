/*
 * Handles a crash broadcast: it shows the user a toast unless the broadcast was sent at startup,
 * then uploads stored crash records on a background thread.
 */
package com.huawei.itv.ui1209;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.huawei.itv.MyApplication;
import com.huawei.itv.dao.DataServices;
import com.huawei.itv.db.CrashHelper;
import com.huawei.itv.model.CrashInfo;
import com.huawei.itv.view.ItvAbout;

import java.util.LinkedList;

public class CrashReportReceiver extends BroadcastReceiver {
	public static final String ACTION_ITV_CRASH = "com.huawei.itv.ACTION_ITV_CRASH";

	@Override
	public void onReceive(final Context context, Intent intent) {
		try {
			final CrashHelper ch = new CrashHelper(context);
			// The extra defaults to false, so broadcasts without it show the exit toast.
			boolean byMain = intent.getBooleanExtra("broadcast_when_start", false);
			if (!byMain) {
				String msg = " “玩转iTV” 因发生问题而需要退出，敬请谅解！";
				MyApplication.postToast(msg);
			}
			final LinkedList<CrashInfo> infos = ch.getAllSavedCrashInfo();
			if (infos != null) {
				// Uploading runs on its own thread so onReceive returns without waiting for the
				// network.
				Thread t = new Thread() {

					@Override
					public void run() {
						try {
							for (CrashInfo cInfo : infos) {
								try {
									cInfo.setType("崩溃");
									cInfo.setAppVersion(ItvAbout.getVersion(context));
									cInfo.setAppName("玩转iTV");
									boolean report = DataServices.reportCrash(cInfo);
									// A record is deleted only after a successful report, so
									// failed ones stay stored for a later broadcast; the
									// per-record catch lets the loop continue past a failing
									// record.
									if (report) {
										ch.deleteCrashInfo(cInfo);
									}
								} catch (Throwable tt) {
								}
							}
						} catch (Throwable tt) {
						}
					}

				};
				t.start();
			}

		} catch (Throwable e) {
		}
	}
}
