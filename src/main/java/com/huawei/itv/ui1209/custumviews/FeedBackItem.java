/*
 * Shows one saved feedback entry with its phone number, text and send status, and uploads it if it
 * has not been sent. An entry counts as sent once its date is positive. Unsent entries are
 * uploaded by an AsyncTask as soon as they are bound, and a failed upload makes the status text
 * tappable to retry. The delete icon asks for confirmation, then removes the entry from the shared
 * store and this view from its parent.
 */
package com.huawei.itv.ui1209.custumviews;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.huawei.itv.dao.DataServices;
import com.huawei.itv.ui1209.ActivityFeedBack;
import com.huawei.itv.view.R;

/**
 * 意见反馈子项
 * 
 * 
 */
public class FeedBackItem extends LinearLayout implements View.OnClickListener {

	private TextView mobileText;
	private TextView statusText;
	private TextView contentText;
	private ProgressBar feedProgress;

	private ImageView delete;

	private ActivityFeedBack.FeedBack feedBack;

	public FeedBackItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Must be called after the layout is inflated and before setFeedBack, which uses these views.
	 */
	public void init() {
		// 电话文本
		mobileText = (TextView) findViewById(R.id.feed_back_item_mobile);
		// 状态文本
		statusText = (TextView) findViewById(R.id.feed_back_item_status);
		// 意见反馈内容
		contentText = (TextView) findViewById(R.id.feed_back_item_content);

		// 小圆圈
		feedProgress = (ProgressBar) findViewById(R.id.feed_progress);
		// 删除按钮，叉
		delete = (ImageView) findViewById(R.id.feed_back_delete);
		delete.setOnClickListener(this);
	}

	/**
	 * 设置意见反馈业务实体类
	 * 
	 */
	public void setFeedBack(ActivityFeedBack.FeedBack feedBack) {
		this.feedBack = feedBack;
		mobileText.setText(feedBack.getMobile());

		contentText.setText(feedBack.getContent());

		 //发送
		boolean send = feedBack.getDate() > 0;

		String info = "意见已发送！";
		int visi = View.GONE;
		if (!send) {
			info = "未发送，重发请点击！";
			visi = View.VISIBLE;
		}
		
		statusText.setText(info);
		feedProgress.setVisibility(visi);
		
		TelephonyManager tm = (TelephonyManager) getContext()
				.getSystemService(
				Context.TELEPHONY_SERVICE);
		String imsi = tm.getSubscriberId();
		
		// A missing subscriber id is stored as an empty string before the upload.
		feedBack.setImsi(imsi == null? "": imsi);
		
		// 自动执行反馈
		if (feedBack == null || feedBack.getDate() <= 0) {
			FeedBackTask task = new FeedBackTask(this, feedBack);
			task.execute();
		}
	}

	@Override
	public void onClick(View v) {

		// Any other clicked view, which can only be the status text after a failed upload, starts
		// a new upload.
		if (v.getId() == R.id.feed_back_delete) {
			// 删除反馈
			AlertDialog dialog = new AlertDialog.Builder(getContext())
					.setTitle("确认删除？").setMessage("确认删除该历史记录？")
					.setPositiveButton("删除", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							ActivityFeedBack.fdHandler.deleteFeedBack(feedBack);
							ViewGroup vg = ((ViewGroup) getParent());
							// The record is deleted from the store first, then this view leaves
							// its parent, and the summary is refreshed if the context is the
							// feedback activity.
							vg.removeView(FeedBackItem.this);

							Context context = getContext();
							if (context instanceof ActivityFeedBack) {
								((ActivityFeedBack) context).updateHisSummary();
							}

						}
					}).setNegativeButton("取消", null).create();
			dialog.show();
		} else {
			FeedBackTask task = new FeedBackTask(this, feedBack);
			task.execute();
		}
	}

	private class FeedBackTask extends AsyncTask<Object, Object, Object> {

		public static final String FEED_BACK_INFO_REPORTING = "意见上传中…";
		public static final String FEED_BACK_INFO_OK = "意见已发送！";
		public static final String FEED_BACK_INFO_NEVER_REPORT = "未发送，重发请点击！";

		ActivityFeedBack.FeedBack feed;
		FeedBackItem item;

		public FeedBackTask(FeedBackItem item, ActivityFeedBack.FeedBack feed) {
			this.feed = feed;
			this.item = item;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			statusText.setText(FEED_BACK_INFO_REPORTING);
			feedProgress.setVisibility(VISIBLE);
			// Tapping the status is disabled during the upload, so a second upload cannot start
			// from it.
			statusText.setOnClickListener(null);
		}

		@Override
		protected Object doInBackground(Object... params) {
			String info = DataServices.reportFeedBack(feed);

			// Only this exact reply counts as success; any other string, including null, is a
			// failure.
			boolean success = "com.huawei.FEED_BACK_OK".equals(info);
			if (success) {
				try {
					feed.setDate(System.currentTimeMillis());
					ActivityFeedBack.fdHandler.updateFeedBack(feed);
				} catch (Exception e) {
					// If storing the new date fails, the upload is reported as failed and a retry
					// stays possible.
					success = false;
				}
			}

			return success;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);

			if (result instanceof Boolean && (Boolean) result) {
				statusText.setText(FEED_BACK_INFO_OK);
				statusText.setOnClickListener(null);
			} else {
				statusText.setText(FEED_BACK_INFO_NEVER_REPORT);
				// The item itself becomes the listener, so tapping the status reaches the else
				// branch of onClick and runs the upload again.
				statusText.setOnClickListener(item);
			}

			feedProgress.setVisibility(GONE);
		}

	}
}
