/*
 * Fetches version info through ItvVersionChecker in the background and, when the checker reports a
 * newer version, hands it to ItvVersionUpdate. Calling setUpdateByUser() before execute() marks a
 * manual check. A manual check shows a cancellable progress dialog while it runs and, when nothing
 * is newer, a notice that the app is already up to date. Automatic checks stay silent unless there
 * is an update.
 */
package com.huawei.itv.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.huawei.itv.MyApplication;
import com.huawei.itv.exception.NoSignalException;
import com.huawei.itv.model.Version;
import com.huawei.itv.version.ItvVersionChecker;
import com.huawei.itv.version.ItvVersionUpdate;
import com.huawei.itv.view.R;

import java.io.IOException;

import org.apache.commons.httpclient.HttpException;

public class VersionTask extends AsyncTask<String, Integer, Object> implements
		DialogInterface.OnCancelListener {

	ProgressDialog checkingDialog = null;
	ItvVersionChecker checker = null;
	private Context activity;
	private boolean updateByUser = false;

	public VersionTask(Context act) {
		this.activity = act;
	}

	/**
	 * Builds the dialog here rather than in onPreExecute() so the cancel listener is in place
	 * before the dialog appears.
	 */
	public void setUpdateByUser() {
		this.updateByUser = true;
		checkingDialog = new ProgressDialog(activity);
		String msg = MyApplication
				.getStringFromRes(R.string.checking_new_version);
		checkingDialog.setMessage(msg);
		checkingDialog.setIndeterminate(true);
		checkingDialog.setOnCancelListener(this);

	}

	protected void onPreExecute() {
		if (updateByUser && checkingDialog != null) {
			checkingDialog.show();
		}
		super.onPreExecute();
	}

	@Override
	protected Object doInBackground(String... params) {
		// Known failures are returned as the result instead of thrown, so onPostExecute receives
		// the exception object and does nothing with it.
		try {
			checker = new ItvVersionChecker(activity);
			return checker.getVersion();
		} catch (NoSignalException e) {
			return e;
		} catch (HttpException e) {
			return e;
		} catch (IOException e) {
			return e;
		}
	}

	/**
	 * 获取版本完成后:弹出更新提示对话框 - 检查是否有新版本:再弹出版本更新对话框
	 * 
	 * @see com.huawei.itv.version.ItvVersionChecker#hasNewVersion
	 */
	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		if (updateByUser && checkingDialog != null) {
			checkingDialog.dismiss();
		}

		try {
			// Only a Version result leads to any action; null or an exception result is ignored.
			if (result != null) {
				if (result instanceof Version) {
					Version version = (Version) result;
					boolean flag = checker.hasNewVersion(version);
					if (flag) {//获取普通版本与新版本比较的结果
						ItvVersionUpdate ivu = new ItvVersionUpdate(activity,
								version);
						ivu.update(flag);//解析版本后，进行版本升级更新
					} else if (updateByUser && checkingDialog != null) {
						//用户手动检查版本更新，已经是最新版本的时候弹出提示框
						AlertDialog.Builder builder = new AlertDialog.Builder(
								activity);
						builder.setTitle("提示");
						builder.setIcon(android.R.drawable.ic_dialog_info);
						builder.setMessage(R.string.already_latest_version);
						builder.setPositiveButton("确定", null);
						builder.show();
					}
				}
			}
		} catch (Exception e) {
		}

	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancels without interrupting the worker, and AsyncTask then skips onPostExecute.
		// Clearing the dialog also suppresses the up-to-date notice.
		cancel(false);
		checkingDialog = null;
	}

}
