/*
 * Sends one crash or caught-exception record to the server on its own thread, tagged with one of
 * the type strings, the app version and a fixed app name. When the report succeeds, the matching
 * local record is deleted through CrashHelper.
 */
package com.huawei.itv.ui1209.tasks;

import android.content.Context;

import com.huawei.itv.dao.DataServices;
import com.huawei.itv.db.CrashHelper;
import com.huawei.itv.model.CrashInfo;
import com.huawei.itv.view.ItvAbout;

public class ExceptionReportTask extends Thread {
	public static final String EXCEPTION_TYPE_CRASH = "崩溃";
	public static final String EXCEPTION_TYPE_CATCH = "异常";
	public static final String EXCEPTION_TYPE_GET_PHONE_NUMBER = "推荐有礼活动获取号码异常";
	private CrashInfo cInfo;
	private Context context;

	public ExceptionReportTask(Context context, Throwable e, String type) {
		this.cInfo = new CrashInfo(context, e);
		cInfo.setType(type);
		cInfo.setAppVersion(ItvAbout.getVersion(context));
		cInfo.setAppName("玩转iTV");

		this.context = context;
	}

	@Override
	public void run() {
		// 上报异常信息
		boolean report = DataServices.reportCrash(cInfo);
		if (report) {
			CrashHelper ch = new CrashHelper(context);
			ch.deleteCrashInfo(cInfo);
		}

		// References are dropped after the run so the finished thread no longer holds the context.
		context = null;
		cInfo = null;
	}

}
