/*
 * Runs the recommend-a-friend screen. CodeTask fetches a verification image and the session id
 * sent with it. The user enters a friend's number, typed or picked through PhoneUtil, plus the
 * code, and SubmitTask sends both and shows the server's verdict. The two tasks share jsessionid
 * and verBm. CodeTask fills them, and SubmitTask reads the id and clears the image, so a fresh
 * image must load before the next submit is enabled. A second tab shows points and history, and
 * static helpers map numeric result headers to messages and keep an open-check flag in default
 * shared preferences.
 */
package com.huawei.itv.ui1209;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.huawei.itv.adapter.ShareHistoryAdapter;
import com.huawei.itv.model.Session;
import com.huawei.itv.model.ShareHistory;
import com.huawei.itv.ui1209.custumviews.VerticalTouchListView;
import com.huawei.itv.ui1209.tasks.ShareHistoryTask;
import com.huawei.itv.util.ItvMessage;
import com.huawei.itv.util.ItvTextUtil;
import com.huawei.itv.util.ItvURL;
import com.huawei.itv.util.PhoneUtil;
import com.huawei.itv.util.PhoneUtil.People;
import com.huawei.itv.util.PhoneUtil.PhoneUtilListener;
import com.huawei.itv.view.R;
import com.huawei.itv.xml.openapi.XMLHandler;

import java.io.InputStream;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;

/**
 * One onClick switch, keyed by view id, handles every clickable view except the back button in the
 * title bar.
 */
public class ActivityShareItv extends Activity implements OnClickListener{
	
	/**
	 * Result codes read from response headers, which getResultMessage maps to the strings below.
	 * Codes 0 to 12 answer a submit; codes 30 and 31 answer the open check.
	 */
	public static final int AFFIRM_CODE_RESULT_OK=0;
	public static final int AFFIRM_CODE_RESULT_FAIL=1;
	public static final int AFFIRM_CODE_RESULT_TIME_OUT=2;
	public static final int AFFIRM_CODE_RESULT_SYSTEM_ERROR=3;
	
	public static final int AFFIRM_CODE_RESULT_SESSION_FAIL=4;
	public static final int AFFIRM_CODE_RESULT_CAN_NOT_SHARE=5;
	public static final int AFFIRM_CODE_RESULT_CAN_NOT_SHARE_TO_YOURSELF=6;
	public static final int AFFIRM_CODE_RESULT_CAN_NOT_RESENDED=7;
	public static final int AFFIRM_CODE_RESULT_ILLEGAL_PARAMS=8;
	public static final int AFFIRM_CODE_RESULT_RESEND_SHARE=9;
	public static final int AFFIRM_CODE_RESULT_RESEND_SHARE_FAIL=10;
	public static final int AFFIRM_CODE_RESULT_IN_BLACK_LIST=11;
	public static final int AFFIRM_CODE_RESULT_MAX_SEND_TODAY=12;
	
	public static final int AFFIRM_OPEN_CODE_RESULT_OK=30;
	public static final int AFFIRM_OPEN_CODE_RESULT_NO_RECORD=31;
	
	/**
	 * Texts returned by getResultMessage, one per code above.
	 */
	public static final String AFFIRM_RESULT_OK   = "验证通过并发送推荐短信！";
	public static final String AFFIRM_RESULT_FAIL = "验证码不一致！";
	public static final String AFFIRM_RESULT_TIME_OUT = "验证码已超时！";
	public static final String AFFIRM_RESULT_SYSTEM_ERROR = "系统错误！";
	public static final String AFFIRM_RESULT_SESSION_FAIL = "无效会话，请刷新验证码！";
	public static final String AFFIRM_RESULT_ILLEGAL_PARAMS = "错误参数！";
	

	public static final String AFFIRM_RESULT_CAN_NOT_SHARE = "该好友可能已经参加本活动或者已经被成功推荐！";
	public static final String AFFIRM_RESULT_CAN_NOT_RESENDED = "您已发送过该推荐，如需重新发送，请30分钟后尝试！";
	
	public static final String AFFIRM_RESULT_CAN_NOT_SHARE_TO_YOURSELF = "不能推荐给自己！";
	public static final String AFFIRM_RESULT_RESEND_SHARE = "重新发送分享成功。";
	public static final String AFFIRM_RESULT_RESEND_SHARE_FAIL = "重新发送分享失败！";
	
	public static final String AFFIRM_RESULT_IN_BLACK_LIST = "被推荐人已被系统屏蔽，暂时无法推荐！";
	public static final String AFFIRM_RESULT_MAX_SEND_TODAY = "今日推荐次数已达上限，请明天再试！";
	
	public static final String AFFIRM_OPEN_RESULT_OK = "确认打开";
	public static final String AFFIRM_OPEN_RESULT_NO_RECORD = "无记录，未被推荐号码！";
	
	/**
	 * Query parameter names in the URL built by SubmitTask.
	 */
	public static final String FROM_MOBILE="from_mobile";
	public static final String TO_MOBILE="to_mobile";
	public static final String VERIFY_CODE="verify_code";
	public static final String HEADER_SHARE_ACTIVITY_NAME = "share_itv_activity_status";
	
	/**
	 * Key in default shared preferences for the flag written by setAffirmOpenShare; an absent key
	 * reads as false.
	 */
	public static final String SP_NAME_OPEN_SHARE = "share_affirm_open";
	/**
	 * Response header names: the submit result code, the open-check result code, and the session
	 * id sent with the verify image.
	 */
	public static final String HEADER_submit_result="affirm_code_result";
	public static final String HEADER_open_result = "affirm_open_result";
	public static final String HEADER_jsessionid = "jsessionid";
	
	
	/**
	 * Placeholder background shown on the code image before each fetch and each submit.
	 */
	public static int CODE_BG_COLOR = Color.GRAY;
	
	
	private XMLHandler<ShareHistory.Share> shareHistoryHandler;
	String shareRule,awardIntro;
	LinearLayout submitContainer,shareTab1,shareTab2;
	FrameLayout resultContainer;
	TextView txtShareRule,pointsTotal,submitResultText,shareTabBtn,historyTabBtn;
	ImageView codeImageView;
	AutoCompleteTextView phone,code;
	ProgressBar progress,hisProgress,submitProgress;
	Button refresh,submit,usePointsBtn,shareHistoryBtn,backFromResultBtn,openContact;
	/**
	 * The verify image now showing. Non-null is one of the two conditions for enabling submit.
	 */
	Bitmap verBm;
	/**
	 * Measured height of the share tab, copied to the history tab when it is shown.
	 */
	int tabBodyHeight;
	/**
	 * Null until the history tab is first opened, so only the first visit starts a load.
	 */
	ShareHistoryTask historyTask;
	PhoneUtil pUtil;
	
	/**
	 * Written on CodeTask's worker thread, and only by a task that has not been deprecated.
	 * SubmitTask sends it back with the typed code.
	 */
	private String jsessionid;
	private String fromMobile;
	/**
	 * The latest verify-image task, which codeRefresh marks as deprecated before replacing it.
	 */
	CodeTask codeTask = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui1209_share_itv);
		fromMobile = Session.getPhone();
		// The sender number is sent with every submit and passed to the points screen, so an
		// unusable one ends the activity.
		if(fromMobile==null || !ItvTextUtil.isAvalibleMobile(fromMobile)){
			finish();
		}
		Resources res = getResources();
		shareRule = res.getString(R.string.share_rule);
		awardIntro = res.getString(R.string.award_intro);
		txtShareRule = (TextView)findViewById(R.id.text_share_rule);
		txtShareRule.setText(Html.fromHtml(shareRule));
		txtShareRule.setMovementMethod(LinkMovementMethod.getInstance());
		
		shareTabBtn = (TextView)findViewById(R.id.share_tab_head_btn_share);
		historyTabBtn = (TextView)findViewById(R.id.share_tab_head_btn_history);
		usePointsBtn = (Button)findViewById(R.id.share_use_points_btn);
		shareHistoryBtn = (Button)findViewById(R.id.share_history_btn);
		backFromResultBtn = (Button)findViewById(R.id.btn_back_from_share_result);
		openContact = (Button)findViewById(R.id.openContact);
		shareTabBtn.setOnClickListener(this);
		historyTabBtn.setOnClickListener(this);
		shareTabBtn.setOnClickListener(this);
		usePointsBtn.setOnClickListener(this);
		shareHistoryBtn.setOnClickListener(this);
		backFromResultBtn.setOnClickListener(this);
		openContact.setOnClickListener(this);
		
		shareTab1 = (LinearLayout)findViewById(R.id.share_tab1);
		shareTab2 = (LinearLayout)findViewById(R.id.share_tab2);
		
		resultContainer = (FrameLayout)findViewById(R.id.share_result_container);
		submitContainer = (LinearLayout)findViewById(R.id.submit_form_container);
		submitResultText = (TextView)findViewById(R.id.text_share_result_msg);
		
		codeImageView = (ImageView)findViewById(R.id.code_image_view);
		
		progress = (ProgressBar)findViewById(R.id.progress);
		hisProgress = (ProgressBar)findViewById(R.id.history_progress);
		submitProgress = (ProgressBar)findViewById(R.id.submit_progress);
		phone = (AutoCompleteTextView)findViewById(R.id.share_phone);
		code = (AutoCompleteTextView)findViewById(R.id.share_code);
		refresh = (Button)findViewById(R.id.code_refresh);
		submit = (Button)findViewById(R.id.share_submit);
		pointsTotal = (TextView)findViewById(R.id.share_points_total);
		refresh.setOnClickListener(this);
		submit.setOnClickListener(this);
		
		code.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				// Submit needs both a loaded image and a code field holding only digits.
				// SubmitTask clears verBm before emptying the field, so the change it triggers
				// disables submit.
				boolean onlyNumber = ItvTextUtil.isOnlyNumbers(s);
				submit.setEnabled((verBm!=null && onlyNumber));
			}
		});
		
		// Fetches the first verify image as soon as the screen opens.
		codeTask = new CodeTask();
		codeTask.execute();
		
		// Posted so the height is read after the first layout pass; see sizeRunnable.
		shareTab1.post(sizeRunnable);
		
		findViewById(R.id.main_back_button).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						ActivityShareItv.this.finish();
					}
				});
		pUtil = new PhoneUtil(this,true);
		String noContactMsg = "您的通讯录中没有中国电信好友，建议您直接输入电信好友的号码。";
		String title = "请从以下电信号码选择一个";
		String noContactTitle = "通讯录没有电信好友";
		pUtil.setDialogInfo(title, noContactTitle, noContactMsg);
		pUtil.setOnPhoneSelectedListener(new PhoneUtilListener() {
			
			@Override
			public void onPhoneSelected(People p) {
				// A pick without a number is ignored. Otherwise setCTPhoneNumber checks the number
				// before it fills the field.
				if(p==null || p.getNumber()==null)return;
				setCTPhoneNumber(p.getNumber());
			}
		});
		
		
	}
	
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share_tab_head_btn_share:
			shareTabBtn.setBackgroundResource(R.drawable.ui1209_live_type_tab_1);
			historyTabBtn.setBackgroundResource(R.drawable.ui1209_live_type_tab_2);
			shareTab1.setVisibility(View.VISIBLE);
			shareTab2.setVisibility(View.GONE);
			break;
			
		case R.id.share_tab_head_btn_history:
			shareTabBtn.setBackgroundResource(R.drawable.ui1209_live_type_tab_2);
			historyTabBtn.setBackgroundResource(R.drawable.ui1209_live_type_tab_1);
			shareTab1.setVisibility(View.GONE);
			shareTab2.setVisibility(View.VISIBLE);
			// Gives the history tab the share tab's measured height, so the body keeps its size
			// when switching.
			shareTab2.getLayoutParams().height = tabBodyHeight;
			// Later visits reuse what is already shown; only onActivityResult starts a reload.
			if(historyTask==null){
				historyTask = new ShareHistoryTask(this,null);
				historyTask.execute();
				hisProgress.setVisibility(View.VISIBLE);
				pointsTotal.setVisibility(View.GONE);
			}
			break;
		case R.id.openContact:
			pUtil.show();
			break;
		case R.id.code_refresh:
			codeRefresh();
			break;
		case R.id.share_submit:
			// The friend's number is checked locally first. An invalid number shows a message and
			// leaves the form in place.
			if(!ItvTextUtil.isAvalibleMobile(phone.getText().toString())){
				String msg = getResources().getString(R.string.share_fail_not_ct_number);
				ItvMessage.setMessage(msg, ActivityShareItv.this);
				return;
			}
			new SubmitTask().execute();
			// The form stays hidden until the back button on the result panel restores it.
			submitContainer.setVisibility(View.GONE);
			break;
		case R.id.btn_back_from_share_result:
			resultContainer.setVisibility(View.GONE);
			submitContainer.setVisibility(View.VISIBLE);
			// The submit cleared verBm, so a new image and session id are needed before the next
			// submit.
			codeRefresh();
			break;
		case R.id.share_history_btn:
			VerticalTouchListView lv = new VerticalTouchListView(this);
			lv.setBackgroundColor(0xff999999);
			// Reads the handler that historyLoad sets. historyLoad enables this button only when
			// the history has at least one entry.
			ShareHistoryAdapter adapter = new ShareHistoryAdapter(shareHistoryHandler.getList());
			lv.setAdapter(adapter);
			Builder buidler = new AlertDialog.Builder(this).setTitle("我的推荐记录：").setView(lv);
			buidler.create().show();
			break;
		case R.id.share_use_points_btn:
			Intent i=new Intent(this,ActivityShareItvUsePoints.class);
			i.putExtra("mobile", fromMobile);
			// Request code 2 is matched in onActivityResult.
			startActivityForResult(i, 2);
			break;
		}
		
	}

	private void codeRefresh(){
		if(codeTask!=null){
			// The flag makes the old task's onPostExecute do nothing, so its image cannot
			// replace the new one. The old request still runs, but keeps its session id to
			// itself.
			codeTask.setDeprecated();
		}
		codeTask = new CodeTask();
		codeTask.execute();
	}
	
	/**
	 * Takes a loaded result, which is either a handler or an exception. The success count shown is
	 * points plus used points, and each figure is clamped at zero. With points 3 and used 2 it
	 * shows 5 and 2; with points 0 and used -1 it shows 0 and 0.
	 */
	public void historyLoad(Object result){
		hisProgress.setVisibility(View.GONE);
		pointsTotal.setVisibility(View.VISIBLE);
		if(result instanceof XMLHandler<?>){
		setShareHistoryHandler((XMLHandler<ShareHistory.Share>)result);
		Object obj = shareHistoryHandler.getObject();
		if(obj instanceof ShareHistory){
			ShareHistory shistory = (ShareHistory)obj;
			int usedPoints = shistory.getUsedPoints();
			int points = shistory.getPoints()+usedPoints;
			pointsTotal.setText( "你的成功推荐数为："+(points<0?0:points));
			pointsTotal.append( "，已兑换："+(usedPoints<0?0:usedPoints)+"。");
			// A history with no entries disables the dialog button.
			shareHistoryBtn.setEnabled(shistory.getShareList().size()>0);
		}
		}else if(result instanceof Exception){
			pointsTotal.setText("获取好友推荐数时出错："+((Exception) result).getMessage());
		}
	}
	
	/**
	 * Loads one verify image over HTTP GET. onPreExecute locks the refresh button and shows
	 * progress on the main thread, doInBackground fetches and decodes, and onPostExecute installs
	 * the image.
	 */
	class CodeTask extends AsyncTask<Object, Object, Object>{
		/**
		 * Volatile because doInBackground reads it on the worker thread while setDeprecated runs
		 * on the main thread.
		 */
		private volatile boolean deprecated = false;
		@Override
		protected void onPreExecute() {
			refresh.setEnabled(false);
			codeImageView.setBackgroundColor(CODE_BG_COLOR);
			progress.setVisibility(View.VISIBLE);
		}
		@Override
		protected Object doInBackground(Object... arg) {
			Object object = null;
			String url = ItvURL.SHARE_GET_VERIFFY_IMAGE_PATH();
			GetMethod get = null;
			try{
				HttpClient client = new HttpClient(); 
				get = new GetMethod(url);
				HttpConnectionManagerParams params = client.getHttpConnectionManager().getParams();
				// 20 s timeouts for both connecting and reading. A timeout becomes the returned
				// exception, and no image is installed.
				params.setConnectionTimeout(20000);
				params.setSoTimeout(20000);
				client.executeMethod(get);
				Header head = get.getResponseHeader(HEADER_jsessionid);
				String id = head.getValue();
				// A deprecated task must not overwrite the session id that belongs to the newer
				// task's image.
				if (!deprecated)
					jsessionid = id;
				InputStream ins = get.getResponseBodyAsStream();
				// decodeStream yields null for a body that is not an image. onPostExecute then
				// keeps the old verBm but still hides the progress bar.
				object = BitmapFactory.decodeStream(ins);
			}catch(Exception e){
				object = e;
				e.printStackTrace();
			}finally{
				try{
					get.releaseConnection();
				}catch(Exception e){
					
				}
			}
			return object;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			// A deprecated task leaves the views alone, and the newer task's own onPostExecute
			// re-enables refresh.
			if( !deprecated ){
				if(result!=null && result instanceof Bitmap){
					verBm = (Bitmap) result;
					BitmapDrawable bd = new BitmapDrawable(verBm);
					codeImageView.setBackgroundDrawable(bd);
				}
				progress.setVisibility(View.INVISIBLE);
				refresh.setEnabled(true);
			}
		}
		
		public void setDeprecated(){
			deprecated = true;
		}
	}
	
	
	/**
	 * Sends one share request and shows its verdict. doInBackground returns either the result
	 * header's text or the exception raised.
	 */
	class SubmitTask extends AsyncTask<Object, Object, Object>{
		private String inputCode;
		@Override
		protected void onPreExecute() {
			refresh.setEnabled(false);
			submit.setEnabled(false);
			submitProgress.setVisibility(View.VISIBLE);
			// verBm is cleared before the field is emptied, so the TextWatcher fired below keeps
			// submit disabled until a new image arrives.
			verBm = null;
			codeImageView.setBackgroundColor(CODE_BG_COLOR);
			// The code is copied before the field is cleared, and doInBackground uses this copy.
			inputCode = code.getText()+"";
			code.setText("");
		}
		@Override
		protected Object doInBackground(Object... arg) {
			Object object = null;
			String toPhone = phone.getText()+"";
			// URL layout: the submit path, then jsessionid=<id>, then
			// ?from_mobile=<sender>&to_mobile=<friend>&verify_code=<code>.
			StringBuffer sb = new StringBuffer( ItvURL.SHARE_GET_SUBMIT_PATH() );
			sb.append(HEADER_jsessionid);
			sb.append("=");
			sb.append(jsessionid);
			sb.append("?");
			sb.append(FROM_MOBILE);
			sb.append("=");
			sb.append(fromMobile);
			sb.append("&");
			sb.append(TO_MOBILE);
			sb.append("=");
			sb.append(toPhone);
			sb.append("&");
			sb.append(VERIFY_CODE);
			sb.append("=");
			sb.append(inputCode);
			GetMethod get = null;
			try{
				HttpClient client = new HttpClient();
				get = new GetMethod(sb.toString());
				HttpConnectionManagerParams params = client.getHttpConnectionManager().getParams();
				params.setConnectionTimeout(20000);
				params.setSoTimeout(20000);
				client.executeMethod(get);
				String result = null;
				Header header = get.getResponseHeader(HEADER_submit_result);
				// A response without the result header yields an empty string rather than null.
				if(header==null){
					result="";
				}else{
					result = header.getValue();
				}
				object = result;
			}catch(Exception e){
				object = e;
				e.printStackTrace();
			}finally{
				try{
					get.releaseConnection();
				}catch(Exception e){
					
				}
			}
			return object;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			String resMsg = null;
			if(result!=null && result instanceof String){
				try{
					// A missing result header arrives here as "", which fails to parse. The
					// exception is caught and shown as a failed share.
					int resId = Integer.parseInt(result.toString());
					resMsg = getResultMessage(resId);
					// Only a success clears the friend's number; any other result leaves it for
					// another try.
					if(resId==AFFIRM_CODE_RESULT_OK){
						phone.setText("");
					}
				}catch(Exception e){
					e.printStackTrace();
					resMsg = "分享过程出错！";
				}
				
			}else if(result!=null && result instanceof Exception){
				resMsg = "分享过程出错！";
			}
			// Submit stays disabled. It returns only after a new image loads and the code field
			// changes.
			refresh.setEnabled(true);
			submitProgress.setVisibility(View.GONE);
			resultContainer.setVisibility(View.VISIBLE);
			submitResultText.setText(resMsg);
		}
	}

	public XMLHandler<ShareHistory.Share> getShareHistoryHandler() {
		return shareHistoryHandler;
	}

	public void setShareHistoryHandler(XMLHandler<ShareHistory.Share> shareHistoryHandler) {
		this.shareHistoryHandler = shareHistoryHandler;
	}
	
	// Re-posts itself until the first tab has been laid out, then fixes its height.
	Runnable sizeRunnable = new Runnable() {
		
		@Override
		public void run() {
			// Until layout has run, getHeight is 0, which the check below catches.
			tabBodyHeight = shareTab1.getHeight();
			if(tabBodyHeight<1){
				shareTab1.post(sizeRunnable);
			}else{
				// Pins the share tab at its measured height; the history tab receives the same
				// value when first opened.
				shareTab1.getLayoutParams().height = tabBodyHeight;
			}
		}
	};
	
	/**
	 * Null or non-numeric input gives an empty string, and numeric input goes through the int
	 * overload. For example, "9" gives the resend-success text and "abc" gives "".
	 */
	public static String getResultMessage(String resultCode){
		String resMsg = "";
		try{
			int resId = Integer.parseInt(resultCode);
			resMsg = getResultMessage(resId);
		}catch(Exception e){
		}
		return resMsg;
	}
	
	/**
	 * Any value outside 0 to 12 and 30 to 31 keeps the default unknown-result text.
	 */
	public static String getResultMessage(int resultId){
		String resMsg = "返回结果未知结果！";
		switch (resultId) {
		case AFFIRM_CODE_RESULT_OK:
			resMsg = AFFIRM_RESULT_OK;
			break;
		case AFFIRM_CODE_RESULT_FAIL:
			resMsg = AFFIRM_RESULT_FAIL;
			break;
		case AFFIRM_CODE_RESULT_TIME_OUT:
			resMsg = AFFIRM_RESULT_TIME_OUT;
			break;
		case AFFIRM_CODE_RESULT_SYSTEM_ERROR:
			resMsg = AFFIRM_RESULT_SYSTEM_ERROR;
			break;
		case AFFIRM_CODE_RESULT_SESSION_FAIL:
			resMsg = AFFIRM_RESULT_SESSION_FAIL;
			break;
		case AFFIRM_CODE_RESULT_CAN_NOT_SHARE:
			resMsg = AFFIRM_RESULT_CAN_NOT_SHARE;
			break;
		case AFFIRM_CODE_RESULT_CAN_NOT_SHARE_TO_YOURSELF:
			resMsg = AFFIRM_RESULT_CAN_NOT_SHARE_TO_YOURSELF;
			break;
		case AFFIRM_CODE_RESULT_CAN_NOT_RESENDED:
			resMsg = AFFIRM_RESULT_CAN_NOT_RESENDED;
			break;
		case AFFIRM_CODE_RESULT_ILLEGAL_PARAMS:
			resMsg = AFFIRM_RESULT_ILLEGAL_PARAMS;
			break;
		case AFFIRM_CODE_RESULT_RESEND_SHARE:
			resMsg = AFFIRM_RESULT_RESEND_SHARE;
			break;
		case AFFIRM_CODE_RESULT_RESEND_SHARE_FAIL:
			resMsg = AFFIRM_RESULT_RESEND_SHARE_FAIL;
			break;
		case AFFIRM_CODE_RESULT_IN_BLACK_LIST:
			resMsg = AFFIRM_RESULT_IN_BLACK_LIST;
			break;
		case AFFIRM_CODE_RESULT_MAX_SEND_TODAY:
			resMsg = AFFIRM_RESULT_MAX_SEND_TODAY;
			break;
		case AFFIRM_OPEN_CODE_RESULT_OK:
			resMsg = AFFIRM_OPEN_RESULT_OK;
			break;
		case AFFIRM_OPEN_CODE_RESULT_NO_RECORD:
			resMsg = AFFIRM_OPEN_RESULT_NO_RECORD;
			break;
		}
		return resMsg;
	}

	private void setCTPhoneNumber(String phoneNumber){
		// A null or empty result from getAvalibleMobile means the number was not accepted. The
		// user is told so and the field is left unchanged.
		String mobile = ItvTextUtil.getAvalibleMobile(phoneNumber);
		if(mobile!=null && mobile.length()>0){
			phone.setText(mobile);
		}else{
			ItvMessage.setMessage("本活动要求被推荐人为电信用户！", this);
		}
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// 2 is the request code used when opening the points screen.
		if (requestCode == 2) {
			if (data != null) {
				String res = data.getStringExtra("PointUseResult");
				if (res != null ) {
					// Only the "-100" reply reloads the history. postTaskExit is called on any
					// earlier task before a new one replaces it and progress is shown again.
					if(res.equals("-100")){

						if(historyTask!=null){
							historyTask.postTaskExit();
						}
						historyTask = new ShareHistoryTask(this,null);
						historyTask.execute();
						hisProgress.setVisibility(View.VISIBLE);
						pointsTotal.setVisibility(View.GONE);
					}
				}
			}
		}
	}
	

	public static void setAffirmOpenShare(Context context,boolean isOpen){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// commit writes synchronously, and its boolean result is ignored.
		preferences.edit().putBoolean(SP_NAME_OPEN_SHARE, isOpen).commit();
	}
	
	public static boolean isAffirmOpenShare(Context context){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.getBoolean(SP_NAME_OPEN_SHARE, false);
	}
	
	// Retries once a second, at most 40 times, until a request goes through.
	public static void affirmOpen(Context context){
		String mobile = Session.getPhone();
		// Without a usable session number, no request is made and the flag is left as it was.
		if(mobile==null || !ItvTextUtil.isAvalibleMobile(mobile)){
			return;
		}
		StringBuffer sb = new StringBuffer( ItvURL.SHARE_GET_OPEN_PATH() );
		sb.append("?");
		sb.append("mobile");
		sb.append("=");
		sb.append(mobile);
		GetMethod get = null;
		// Blocks the calling thread. Each attempt first sleeps for one second and may then wait up
		// to 20 s each on connect and read.
		for(int i=0;i<10*4;i++){
			try{
				Thread.sleep(1000);
				HttpClient client = new HttpClient();
				HttpConnectionManagerParams params = client.getHttpConnectionManager().getParams();
				params.setConnectionTimeout(20000);
				params.setSoTimeout(20000);
				get = new GetMethod(sb.toString());
				client.executeMethod(get);
				Header header = get.getResponseHeader(HEADER_open_result);
				// Only the value "30" (AFFIRM_OPEN_CODE_RESULT_OK) sets the flag. The loop stops
				// after any request that completes, whatever the header says, and nothing here
				// ever resets the flag to false.
				if(header!=null && ("30".equals(""+header.getValue()))){
					setAffirmOpenShare(context, true);
				}
				break;
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				try{
					get.releaseConnection();
				}catch(Exception e){}
			}
		}
	}
	
	
}
