/*
 * Feedback form that pre-fills the phone number from Session, lists earlier feedback from a
 * FeedBackHandler, and submits new entries through it. On submit, empty content shows a dialog,
 * and content already sent from the same number shows a different dialog. Anything else is saved,
 * added at the top of the history list and counted in the summary. The feeds list is the snapshot
 * the duplicate check reads, and it is refreshed after every save.
 */
package com.huawei.itv.ui1209;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.itv.MyApplication;
import com.huawei.itv.model.Session;
import com.huawei.itv.ui1209.custumviews.FeedBackItem;
import com.huawei.itv.ui1209.dao.FeedBackHandler;
import com.huawei.itv.view.R;

import java.util.Iterator;
import java.util.LinkedList;

public class ActivityFeedBack extends Activity implements View.OnClickListener{
	
	EditText mobileText = null;
	EditText contentText = null;
	Button feddbackBtn;
	Button cancelBtn;
	LinearLayout hisLinear;
	TextView hisSummary ;
	LinkedList<FeedBack> feeds ;
	/**
	 * Static and built only when null, so every later instance reuses the handler made with the
	 * first activity as its context.
	 */
	public static FeedBackHandler fdHandler;
	LayoutInflater inflate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		if(fdHandler==null){
			fdHandler = new FeedBackHandler(this);
		}
		inflate = this.getLayoutInflater();
		setContentView(R.layout.ui1209_activity_feedback);
		mobileText = (EditText)findViewById(R.id.feed_back_mobile);
		String phone = Session.getPhone();
		if(phone==null){
			phone="";
		}
		mobileText.setText(phone);
		contentText = (EditText)findViewById(R.id.feed_back_content);
		// With a known number, focus moves straight to the content field.
		if(phone!=null&&phone.length()>0){
			contentText.requestFocus();
		}
		feddbackBtn = (Button)this.findViewById(R.id.submit_feed_back);
		feddbackBtn.setOnClickListener(this);
		cancelBtn = (Button)this.findViewById(R.id.feed_back_cancel);
		cancelBtn.setOnClickListener(this);
		hisSummary = (TextView)findViewById(R.id.feed_back_history_title);
		hisLinear = (LinearLayout)findViewById(R.id.feed_back_history);
		feeds = fdHandler.getAllFeedBack();
		if(feeds!=null&&feeds.size()>0){
			for(FeedBack fd:feeds){
				// init is called before setFeedBack on each item, and items appear in the order
				// the handler returns them.
				FeedBackItem item = (FeedBackItem)inflate.inflate(R.layout.ui1209_feed_back_item, null);
				item.init();
				item.setFeedBack(fd);
				hisLinear.addView(item);
			}
			// The summary reads as a total count, or as none when the list is empty or null.
			hisSummary.setText("反馈记录：（共"+ feeds.size()+"条）");
		}else{
			hisSummary.setText("反馈记录：（无）");
		}
	}
	
	/**
	 * Rereads the stored list so the count and the duplicate check see new entries; existing item
	 * views are not rebuilt.
	 */
	public void updateHisSummary(){
		feeds = fdHandler.getAllFeedBack();
		if(feeds!=null&&feeds.size()>0){
			hisSummary.setText("反馈记录：（共"+ feeds.size()+"条）");
		}else{
			hisSummary.setText("反馈记录：（无）");
		}
	}

	public static class FeedBack{
		
		public static final String FEEL_BACK_RESULT_NAME = "com.huawei.FEED_BACK_NAME";
		public static final String FEEL_BACK_RESULT_OK = "com.huawei.FEED_BACK_OK";
		public static final String FEEL_BACK_RESULT_FAIL = "com.huawei.FEED_BACK_FAIL";
		
		public static final String FEED_BACK = "fmc_feed_back";
		
		public static final String FEED_BACK_DATE = "feed_back_date";
		public static final String FEED_BACK_IMSI = "feed_back_imsi";
		public static final String FEED_BACK_MOBILE = "feed_back_mobile";
		public static final String FEED_BACK_VERSION = "feed_back_version";
		public static final String FEED_BACK_DEVICE_MODEL = "feed_back_device_model";
		public static final String FEED_BACK_CONTENT = "feed_back_content";
		
		public String getImsi() {
			return imsi;
		}

		public void setImsi(String imsi) {
			this.imsi = imsi;
		}

		private String imsi;
		
		private long date;
		
		private String version;
		
		private String mobile;
		
		private String content;

		public long getDate() {
			return date;
		}

		public void setDate(long date) {
			this.date = date;
		}

		public String getVersion() {
			return version;
		}

		public void setVersion(String version) {
			this.version = version;
		}

		public String getMobile() {
			return mobile;
		}

		public void setMobile(String mobile) {
			this.mobile = mobile;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}
		
		// true if a stored feedback has the same content and mobile number
		public static boolean feedBackExit(LinkedList<FeedBack> feeds, FeedBack fd){
			// Stops at the first match. A stored entry that is null or has a null field never
			// matches, and neither does an fd with null content or mobile. Example: stored content
			// "slow" with mobile "139" matches an fd of "slow" and "139", but not one of "slow"
			// and "".
			boolean b = false;
			if(fd==null||feeds==null || feeds.size()<1){
				return b;
			}
			
			for (Iterator<FeedBack> i = feeds.iterator(); i.hasNext();) {
				FeedBack f = i.next();
				boolean sameContent = false;
				boolean sameMobile = false;
				if(f!=null&&f.getContent()!=null&&f.getContent().equals(fd.getContent())){
					sameContent = true;
				}else{
					sameContent = false;
				}
				
				if(f!=null&&f.getMobile()!=null&&f.getMobile().equals(fd.getMobile())){
					sameMobile = true;
				}else{
					sameMobile = false;
				}
				if(sameContent && sameMobile){
					b = true;
				}else{
					b = false;
				}
				if(b){
					break;
				}
			}
			return b;
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit_feed_back:
			Editable content = contentText.getText();
			// Empty content returns early, without saving or clearing anything.
			if (content == null || content.length() < 1) {
				new AlertDialog.Builder(this).setTitle("输入为空").setMessage("请您输入你的宝贵意见！").setPositiveButton("确定", null)
						.create().show();
				return;
			}
			FeedBack feedback = new FeedBack();
			String mobile;
			feedback.setContent(content.toString());
			try {
				mobile = mobileText.getText().toString();// 获取手机号
				// If the version lookup throws, neither setter runs, so the feedback keeps a null
				// mobile and version and the duplicate check cannot match it.
				String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
				feedback.setMobile(mobile==null?"":mobile);
				feedback.setVersion(version==null?"":version);
			} catch (Exception e) {
			}
			
			if(FeedBack.feedBackExit(feeds, feedback)){
				new AlertDialog.Builder(this).setTitle("意见已记录").setMessage("您输入过该宝贵意见，详情请查看历史记录！").setPositiveButton("确定", null)
				.create().show();
			}else{
				fdHandler.saveFeedBack(feedback);
				FeedBackItem item = (FeedBackItem)inflate.inflate(R.layout.ui1209_feed_back_item, null);
				item.init();
				item.setFeedBack(feedback);
				// Index 0 puts the new entry above the older ones.
				hisLinear.addView(item,0);
				updateHisSummary();
				MyApplication.toast("正在发送您的意见，请稍后…");
			}
			// Runs after both the duplicate dialog and a save.
			contentText.setText("");
			break;
		case R.id.feed_back_cancel:
			finish();
			break;
		default:
			break;
		}
	}
	
}
