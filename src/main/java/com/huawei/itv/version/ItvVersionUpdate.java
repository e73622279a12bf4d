/*
 * Shows a dialog describing a server version and, on confirmation, downloads the APK from the
 * version's update URL into external storage while a progress dialog tracks it, then opens the
 * system installer on the saved file. The confirm listener calls downloadUpdate to build pb and
 * downloadDialog before starting the single DataDownloadTask. The task posts percentages through
 * handler and, when it finishes, either shows a failure message in downloadDialog or calls excute.
 */
package com.huawei.itv.version;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;

import com.huawei.itv.model.Version;
import com.huawei.itv.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.NumberFormat;

/* 版本更新的处理 */
public class ItvVersionUpdate {
	private Context activity;
	private Version version;
	/**
	 * Created once per instance, and an AsyncTask runs only once, so each ItvVersionUpdate
	 * supports a single download.
	 */
	private DataDownloadTask task = new DataDownloadTask();
	private ProgressBar pb;
	private AlertDialog.Builder builder;
	private AlertDialog downloadDialog;
	/** 更新进度处理器 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			/** 更新进度 */
			pb.setProgress(msg.arg1);
		}
	};

	public ItvVersionUpdate(Context activity, Version version) {
		this.activity = activity;
		this.version = version;
	}

	/** 显示版本信息 **/
	public void update(boolean isNeedUpdate) {

		// This local builder is separate from the builder field, which downloadUpdate uses for the
		// progress dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
		if (isNeedUpdate) {
			StringBuffer sb = new StringBuffer();
			sb.append("更新版本：" + version.getVersionCode());
			sb.append("\n");
			sb.append("更新日期：" + version.getUpdateTime());
			sb.append("\n");
			String updateContents = "更新功能列表：" + "\n" + version.getUpdateContents();
			sb.append(updateContents);
			Log.d("ItvVersionUpdate", "updateContents = " + version.getUpdateContents());
			builder.setTitle("已发布新版本，是否更新？");
			builder.setMessage(sb.toString());
		} else {
			builder.setTitle("提示");
			builder.setMessage("当前已经是最新版本！");
		}
		// Confirming starts the download in both branches. Only the "update available" dialog also
		// gets a cancel button.
		builder.setPositiveButton("确定", new UpdateSureBtnListener());
		if (isNeedUpdate) {
			builder.setNegativeButton("取消", null);
		}
		builder.create().show();
	}

	/** 更新提示的确定按钮 */
	private class UpdateSureBtnListener implements
			DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The progress dialog is built first because the handler and onPostExecute use pb and
			// downloadDialog.
			downloadUpdate();
			task.execute();
		}
	}

	/** 下载更新 **/
	public void downloadUpdate() {
		pb = new ProgressBar(activity, null,
				android.R.attr.progressBarStyleHorizontal);
		builder = new AlertDialog.Builder(activity);
		builder.setTitle("版本升级");
		builder.setMessage("正在下载最新软件版本，请您耐心等待...");
		builder.setView(pb);
		builder.setPositiveButton("取消下载",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// cancel(true) interrupts the worker. AsyncTask then calls onCancelled
						// instead of onPostExecute, so the installer is not launched.
						if (!task.isCancelled()) {
							task.cancel(true);
						}
					}
				});
		downloadDialog = builder.show();

	}

	/** 下载更新的异步任务 */
	class DataDownloadTask extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			InputStream inputStream = null;
			OutputStream outputStream = null;
			try {
				/** 获得SD卡中下载文件保存地址 */
				File fileroot = Environment.getExternalStorageDirectory();
				// apkFile throws IOException when the APK name resolves outside the storage root,
				// and that path ends in the false result.
				File file = apkFile(fileroot);
				/** HTTP请求信息 */
				URL url = new URL(version.getUpdateUrl());
				HttpURLConnection httpUrlConn = (HttpURLConnection) url
						.openConnection();
				/** 查看下载文件的大小 */
				int size = 0, total = 0;
				// getContentLength gives -1 when the server sends no length. Progress then stays
				// at 0 for the whole download.
				total = httpUrlConn.getContentLength();
				Log.d("file size ", "total = " + total);
				/** 获得文件输入流 */
				inputStream = httpUrlConn.getInputStream();
				/** 文件输出流 */
				outputStream = new FileOutputStream(file);
				/** 循环读取写入缓冲器 */
				byte[] buffer = new byte[4096];
				while (true) {
					/** 数据存入读取到的缓冲区 */
					int hasRead = inputStream.read(buffer);
					/** 文件下载完成 */
					if (hasRead == -1) {
						break;
					}
					/** 写入文件 */
					outputStream.write(buffer, 0, hasRead);
					size += hasRead;
					/** 通知处理器更新进度条 */
					Message message = new Message();
					// For example, 1024 of 4096 bytes gives 25.
					message.arg1 = total > 0 ? ItvVersionUpdate.this.div(size, total) : 0;
					handler.sendMessage(message);
				}
				// Any exception skips this line and reaches the final return false, which
				// onPostExecute shows as a failure message.
				return true;
			} catch (Exception e) {
			} finally {

				try {
					if (inputStream != null) {
						inputStream.close();
					}
				} catch (Exception e1) {

				}
				try {
					if (outputStream != null) {
						outputStream.close();
						outputStream.flush();
					}
				} catch (Exception e1) {
				}

			}
			return false;

		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (!result) {
				downloadDialog.setMessage("更新失败,请检查网络连接、是否有可用SD卡");
			} else {
				// excute recomputes the file path from the version rather than receiving it from
				// the task.
				excute(activity);
			}
		}
	}

	/** 执行下载文件安装程序 */
	public void excute(Context activity) {
		File file;
		try {
			file = apkFile(Environment.getExternalStorageDirectory());
		} catch (IOException e) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The APK MIME type makes the system route the file URI to the package installer.
		intent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");
		activity.startActivity(intent);
	}

	/** 取得保存目录下的安装包文件，文件须位于该目录之内 */
	private File apkFile(File base) throws IOException {
		// Canonical paths resolve ".." and symbolic links. The trailing separator keeps a sibling
		// such as /sdcard2 from matching a base of /sdcard.
		File file = new File(base, version.getApkName());
		String basePath = base.getCanonicalPath() + File.separator;
		if (!file.getCanonicalPath().startsWith(basePath)) {
			throw new IOException("apk name outside of storage directory");
		}
		return file;
	}

	/** 两数相除，返回整数百分比 */
	public int div(long part, long total) {
		// 创建一个数值格式化对象
		NumberFormat numberFormat = NumberFormat.getInstance();
		// 不保留小数
		numberFormat.setMaximumFractionDigits(0);
		// With no fraction digits the value is rounded, so 2 of 3 gives 66.67 and then "67".
		// Values up to 100 have no grouping separator, so parseInt accepts the text.
		String result = numberFormat.format((float) part / (float) total * 100);
		return Integer.parseInt(result);
	}

}
