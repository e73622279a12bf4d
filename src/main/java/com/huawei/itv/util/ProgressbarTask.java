/*
 * Base for background tasks that shows a modal progress dialog while the subclass's doInBackground
 * runs, then dismisses it when the result arrives.
 */
package com.huawei.itv.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

public abstract class ProgressbarTask extends AsyncTask<String, String, Object> {

	private String preExcuteInfo = "正在进行处理，请稍后…";

	ProgressDialog dialog = null;
	Context context = null;

	public ProgressbarTask(Context context) {
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		dialog = new ProgressDialog(context);
		dialog.setTitle("请稍后");
		dialog.setMessage(preExcuteInfo);
		dialog.show();
	}

	/**
	 * Takes effect only if called before execute(), since onPreExecute() copies the message into
	 * the dialog.
	 */
	public void setPreExcuteInfo(String info) {
		this.preExcuteInfo = info;
	}

	/**
	 * 后台运行结束
	 */
	@Override
	protected void onPostExecute(Object result) {
		// Subclasses that override this must call super so the dialog is dismissed.
		super.onPostExecute(result);
		dialog.dismiss();
	}

	public void showExcuteRusultDialog(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("操作提示");
		builder.setMessage(msg);
		builder.setNegativeButton("确定", null);
		builder.show();
	}

}
