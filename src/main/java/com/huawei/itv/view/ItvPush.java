/*
 * Remote push screen with two buttons: push now, or push at the time chosen on a 24-hour
 * TimePicker. Each click builds a new RemotePushTask. For a timed push, onClick formats the picker
 * as HHmm00 and the task appends today's date plus that time as the pushDate parameter. The task
 * shows a progress dialog and runs the GET off the UI thread. It then returns either the response
 * string or a caught exception, dismisses the dialog and reports an error message or a result
 * dialog.
 */
package com.huawei.itv.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TimePicker;

import com.huawei.itv.exception.NoSignalException;
import com.huawei.itv.model.Session;
import com.huawei.itv.util.ItvHttpUtil;
import com.huawei.itv.util.ItvMessage;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.httpclient.HttpException;

/**
 * 远程推送
 */
public class ItvPush extends Activity implements View.OnClickListener {

	private Button pushNow;
	private Button pushAtTime;
	private TimePicker timePicker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.push_activity);
		pushNow = (Button) findViewById(R.id.push_btn_now);
		pushNow.setOnClickListener(this);
		pushAtTime = (Button) findViewById(R.id.push_btn_at_time);
		pushAtTime.setOnClickListener(this);
		timePicker = (TimePicker)findViewById(R.id.time_picker_push);
		timePicker.setIs24HourView(true);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		
		// A fresh task is made per click because an AsyncTask can be executed only once.
		RemotePushTask task = new RemotePushTask();
		switch (v.getId()) {
		case R.id.push_btn_now:
			task.execute();
			break;
		case R.id.push_btn_at_time:
			int h = timePicker.getCurrentHour();
			int m = timePicker.getCurrentMinute();
			// Pads each field to two digits. For example, h=9 and m=5 give "09" + "05" + "00" =
			// "090500", and h=14 and m=30 give "143000".
			String time = (h>9?h:"0" + h) + "" + (m>9?m:"0" + m) + "00";
			task.setPushTime(time);
			task.execute();
			break;
		default:
			break;
		}
	}
	
	private void showRemotePushDialog(String success,boolean isLogin){
		AlertDialog.Builder builder = new AlertDialog.Builder(ItvPush.this);
		builder.setTitle("提示");
		// A response of "0" counts as success. Even then, a user who is not logged in is told to
		// log in instead of being told the push was done.
		if(success.equals("0")){
			if(isLogin){
				builder.setMessage("已推送到您的iTV电视！");
				builder.setNegativeButton("确定", null);
			}else{
				builder.setMessage("您尚未登录！");
				builder.setNegativeButton("确定", null);
			}
		}else{
			builder.setMessage("推送失败");
			builder.setNegativeButton("关闭", null);
		}
		builder.show();
	}
	
	private class RemotePushTask extends AsyncTask<String, Integer, Object> {
		/**
		 * 定时播放时间的参数
		 */
		public static final String PARM_PLAY_TIME = "pushDate";
		private String pushUrl = "http://192.168.203.201:8082/RemotePushServices/addRemotePush?userId=2008123111&playUrl=rtsp://203.0.113.45/PLTV/88888888/224/0/3221225560/0000000003li_btv.smil";
		/**
		 * Stays null for an immediate push. setPushTime must be called before execute, because
		 * doInBackground reads it.
		 */
		private String playTime;
		ProgressDialog dialog = null;

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(ItvPush.this);
			dialog.setTitle("提示");
			dialog.setMessage("正在进行推送，请稍候");
			dialog.show();
		}

		/**
		 * 设定定时播放时间
		 * 
		 * @param time 播放时间(HHmmss)
		 */
		private void setPushTime(String time) {
			this.playTime = time;
		}

		@Override
		protected Object doInBackground(String... params) {
			Object result = null;
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
				String date = sdf.format(new Date());
				// yyyyMMdd plus HHmmss makes a 14-digit timestamp. When playTime is null, this
				// string is built but not used, because the plain URL is chosen.
				String playDate = date + playTime;
				String url = (playTime == null ? pushUrl
						: (pushUrl + "&" + PARM_PLAY_TIME +"="+ playDate));
				// Only these three exception types are caught, and each one is returned as the
				// result for onPostExecute.
				result = ItvHttpUtil.doGetAndCheck(getApplicationContext(), url);
			} catch (HttpException e) {
				result = e;
			} catch (NoSignalException e) {
				result = e;
			} catch (IOException e) {
				result = e;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Object result) {
			// The dialog is dismissed first, whatever the outcome.
			dialog.dismiss();
			// HTTP异常
			if (result instanceof HttpException) {
				// HttpException is also an IOException, so it must be checked first to reach this
				// branch. Both branches show the same text.
				ItvMessage.setMessage("数据请求失败！",ItvPush.this);
			}
			// IO异常
			else if (result instanceof IOException) {
				ItvMessage.setMessage("数据请求失败！",ItvPush.this);
			}
			// 无可用网络
			else if (result instanceof NoSignalException) {
				ItvMessage.setMessage("没有可用的网络！",ItvPush.this);
			} else if (result instanceof String) {
				// Any result that is neither a String nor one of these exceptions, such as null,
				// shows nothing.
				showRemotePushDialog((String) result,Session.isLogin());
			}
		}
	}
}
