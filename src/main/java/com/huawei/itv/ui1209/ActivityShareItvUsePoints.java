/*
 * Lets the session's user exchange referral counts for an award: it loads the award list in the
 * background, shows it grouped under headings, asks for confirmation, then sends the choice to a
 * server and shows the outcome. Three containers (choose, confirm, result) act as panes, and the
 * click handlers switch which of them is visible. Picking an award stores it in checkedAward,
 * which UsePointsTask later reads to build the request, and the confirm pane only appears after
 * such a pick. The server answers with a numeric code in a response header. getAwardResultMsg maps
 * that code to the text shown, and the code is also handed back to the calling activity through
 * setResult.
 */
package com.huawei.itv.ui1209;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.huawei.itv.dao.DataServices;
import com.huawei.itv.model.PaAward;
import com.huawei.itv.model.Session;
import com.huawei.itv.ui1209.custumviews.AwardItem;
import com.huawei.itv.util.ItvTextUtil;
import com.huawei.itv.util.ItvURL;
import com.huawei.itv.view.R;
import com.huawei.itv.xml.openapi.XMLHandler;

import java.util.Collections;
import java.util.List;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;

public class ActivityShareItvUsePoints extends Activity implements View.OnClickListener {
	/**
	 * Query-parameter names for the request built in UsePointsTask; the header name doubles as the
	 * extra key under which the result is returned to the caller.
	 */
	public final static String PARAM_MOBILE = "mobile";
	public final static String PARAM_AWARD_ID = "award_id";
	public final static String HEADER_NAME_POINT_USE_RESULT = "PointUseResult";
	
	/**
	 * Result codes the server puts in the result header; each has a matching message below, and
	 * getAwardResultMsg maps between them, returning an empty message for any code not listed.
	 */
	public final static int WRONG_ID_ILLEGAL_MOBILE = -1;  
	public final static int WRONG_ID_POINTS_NOT_ENOUGH = -2;
	public final static int WRONG_ID_ILLEGAL_AWARD = -3;  
	public final static int WRONG_ID_SYSTEM_ERROR = -4;
	public final static int WRONG_ID_NO_MORE_AWARD = -5;
	public final static int WRONG_ID_CAN_NOT_GET_AWARD = -6;
	public final static int WRONG_ID_SEND_AWARD_ERROR = -7;
	public final static int SUCCESS_ID = -100;
	
	public final static  String WRONG_ILLEGAL_MOBILE = "不支持的号码！";  
	public final static  String WRONG_POINTS_NOT_ENOUGH = "推荐好友数量不足！";
	public final static  String WRONG_ILLEGAL_AWARD = "奖品不存在！";  
	public final static  String WRONG_SYSTEM_ERROR = "系统错误，无法兑奖！";
	public final static  String WRONG_NO_MORE_AWARD = "您好，20元电信充值卡已兑换完了，您可以选择三及第教育产品体验卡（价值30元，包看30天），敬请谅解。 ";
	public final static  String WRONG_CAN_NOT_GET_AWARD = "系统无法送出该奖品！";
	public final static  String WRONG_SEND_AWARD_ERROR = "发送获奖短信时出错！";
	
	/**
	 * The literal word Product is a placeholder that UsePointsTask replaces with the chosen
	 * award's name before display.
	 */
	public final static String SUCCESS = "您好，恭喜成功兑换\nProduct，\n稍后系统将以短信方式发送验证码到您的手机。\n感谢您的参与！";
	
	/**
	 * Parses the header text and delegates to the int overload; for example "-2" yields
	 * WRONG_POINTS_NOT_ENOUGH, "abc" or "" keeps the unknown-error default because parsing throws,
	 * and "7" yields an empty string.
	 */
	public static String getAwardResultMsg(String resultStringId){
		String resultMsg = "发生未知错误！";
		try{
			int id = Integer.parseInt(resultStringId);
			resultMsg = getAwardResultMsg(id);
		}catch(Exception e){
			
		}
		return resultMsg;
	}
	
	public static  String getAwardResultMsg(int resultId){
		String resultMsg = "";
		switch(resultId){
			case WRONG_ID_ILLEGAL_AWARD:
				resultMsg = WRONG_ILLEGAL_AWARD;
				break;
			case WRONG_ID_ILLEGAL_MOBILE:
				resultMsg = WRONG_ILLEGAL_MOBILE;
				break;
			case WRONG_ID_NO_MORE_AWARD:
				resultMsg = WRONG_NO_MORE_AWARD;
				break;
			case WRONG_ID_POINTS_NOT_ENOUGH:
				resultMsg = WRONG_POINTS_NOT_ENOUGH;
				break;
			case WRONG_ID_SYSTEM_ERROR:
				resultMsg = WRONG_SYSTEM_ERROR;
				break;
			case WRONG_ID_CAN_NOT_GET_AWARD:
				resultMsg = WRONG_CAN_NOT_GET_AWARD;
				break;
			case WRONG_ID_SEND_AWARD_ERROR:
				resultMsg = WRONG_SEND_AWARD_ERROR;
				break;
			case SUCCESS_ID:
				resultMsg = SUCCESS;
				break;
		}
		return resultMsg;
	}

	/**
	 * Last raw code received from the server, overwritten on each exchange attempt that returns a
	 * header.
	 */
	private String RESULT_STRING = null;

	Button backBtn;
	FrameLayout awardContainer;
	String awardIntro;
	List<PaAward> awardList;
	LinearLayout rg;

	/**
	 * Phone number from the session, sent as the mobile parameter of the exchange request.
	 */
	private String fromMobile;

	LinearLayout awardChooseFormContainer;
	LinearLayout awardAffirmFormContainer;
	TextView awardAffirmName;
	Button awardAffirmBtn;
	Button awardAffirmBackBtn;

	LinearLayout awardResultContainer;
	TextView awardResultText;
	Button awardResultBtn;
	ProgressBar awardResultProgress;
	
	TextView txtAwardIntro;
	
	/**
	 * Award picked in the list; set by the item click handler and read both when building the
	 * request and when filling in the success message.
	 */
	PaAward checkedAward;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ui1209_share_itv_use_points);

		// finish() only schedules closing, so the setup below still runs when the number is
		// missing or rejected.
		fromMobile = Session.getPhone();
		if (fromMobile == null || !ItvTextUtil.isAvalibleMobile(fromMobile)) {
			finish();
		}

		awardChooseFormContainer = (LinearLayout) findViewById(R.id.award_choose_form_container);
		awardAffirmFormContainer = (LinearLayout) findViewById(R.id.award_affirm_container);
		awardAffirmName = (TextView) findViewById(R.id.award_affirm_name);
		awardAffirmBtn = (Button) findViewById(R.id.award_affirm_btn);
		awardAffirmBackBtn = (Button) findViewById(R.id.award_affirm_back_btn);

		awardResultContainer = (LinearLayout) findViewById(R.id.award_result_container);
		awardResultText = (TextView) findViewById(R.id.award_result_msg_textview);
		awardResultBtn = (Button) findViewById(R.id.award_result_ok_btn);
		awardResultProgress = (ProgressBar) findViewById(R.id.award_result_progress);

		awardAffirmBtn.setOnClickListener(this);
		awardAffirmBackBtn.setOnClickListener(this);
		awardResultBtn.setOnClickListener(this);

		awardIntro = getResources().getString(R.string.award_intro);
		txtAwardIntro = (TextView) findViewById(R.id.text_award_intro);
		txtAwardIntro.setText(Html.fromHtml(awardIntro));
		txtAwardIntro.setMovementMethod(LinkMovementMethod.getInstance());

		backBtn = (Button) findViewById(R.id.share_use_points_back_btn);
		backBtn.setOnClickListener(this);
		awardContainer = (FrameLayout) findViewById(R.id.share_list_container);
		// Loads awards asynchronously; the list container is filled only if the task returns an
		// XMLHandler.
		new PaAwardTask().execute();

		findViewById(R.id.main_back_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * Fetches awards off the main thread and builds the grouped list on it; any failure in the
	 * fetch yields null, which leaves the container unchanged.
	 */
	class PaAwardTask extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... params) {
			Object object = null;
			try {
				object = DataServices.getPaAward();
			} catch (Exception e) {
			}
			return object;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if (result != null) {
				if (result instanceof XMLHandler) {
					rg = new LinearLayout(ActivityShareItvUsePoints.this);
					rg.setOrientation(LinearLayout.VERTICAL);
					awardList = ((XMLHandler) result).getList();
					// Uses PaAward's own ordering; a heading is emitted at each change of group in
					// this order, so a group split across the sorted list gets a heading for each
					// run.
					Collections.sort(awardList);
					String lastGroup = "";
					int index = 0;
					for (PaAward p : awardList) {
						String name = p.getAwardName1();
						int needPoints = p.getAwardPoints();
						AwardItem aItem = (AwardItem) getLayoutInflater().inflate(R.layout.ui_1209_award_item, null);
						aItem.initItem();
						aItem.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// The item's tag carries its PaAward (set below), so the clicked
								// view alone identifies the award.
								checkedAward = (PaAward) v.getTag();
								awardChooseFormContainer.setVisibility(View.GONE);
								awardAffirmFormContainer.setVisibility(View.VISIBLE);
								awardResultContainer.setVisibility(View.GONE);
								awardAffirmName.setText(checkedAward.getAwardName() + "？");
								
							}
						});
						
						aItem.setDescription(name + "(需要" + needPoints + "个推荐)");
						aItem.setTag(p);
						// Only the first row keeps its top divider; later rows hide it unless a
						// heading is inserted above them.
						if (index != 0) {
							aItem.hideTopDivider(true);
						}
						String group = p.getAwardGroup();
						// a heading is added whenever the award group changes
						if (group == null || !group.equals(lastGroup)) {
							lastGroup = group;
							// A null or empty group gets no heading; because lastGroup starts
							// empty, leading items with an empty group are placed without one.
							if (lastGroup != null && lastGroup.length() > 0) {
								TextView t = new TextView(ActivityShareItvUsePoints.this);
								t.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
								t.setText(lastGroup);
								t.setTextColor(Color.BLACK);
								t.setGravity(Gravity.CENTER);
								// Headings after the first row get 20px top and 5px bottom padding
								// and restore the row's top divider.
								if (index != 0) {
									t.setPadding(0, 20, 0, 5);
									aItem.hideTopDivider(false);
								}
								rg.addView(t);
							}
						}
						rg.addView(aItem);
						index++;
					}
					// Replaces whatever the container held before with the newly built list.
					awardContainer.removeAllViews();
					awardContainer.addView(rg, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
					return;
				}
				if (result instanceof Exception) {

				}
			}

		}

	}

	@Override
	public void onClick(View v) {
		// The confirm button starts the exchange; the back and OK buttons return to the list pane
		// without clearing checkedAward.
		switch (v.getId()) {
		case R.id.share_use_points_back_btn:
			finish();
			break;
		case R.id.award_affirm_btn:
			awardChooseFormContainer.setVisibility(View.GONE);
			awardAffirmFormContainer.setVisibility(View.GONE);
			awardResultContainer.setVisibility(View.VISIBLE);
			// Runs with whichever award is in checkedAward at this moment.
			new UsePointsTask().execute();
			break;
		case R.id.award_affirm_back_btn:
			awardChooseFormContainer.setVisibility(View.VISIBLE);
			awardAffirmFormContainer.setVisibility(View.GONE);
			awardResultContainer.setVisibility(View.GONE);
			break;
		case R.id.award_result_ok_btn:
			awardChooseFormContainer.setVisibility(View.VISIBLE);
			awardAffirmFormContainer.setVisibility(View.GONE);
			awardResultContainer.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * Sends one exchange request and shows its outcome; while it runs, the message is hidden and
	 * the OK button stays disabled until onPostExecute re-enables it.
	 */
	class UsePointsTask extends AsyncTask<Object, Object, Object> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			awardResultProgress.setVisibility(View.VISIBLE);
			awardResultText.setVisibility(View.GONE);
			awardResultBtn.setEnabled(false);
		}

		@Override
		protected Object doInBackground(Object... params) {
			GetMethod get = null;
			Object object = null;
			// URL is the service address plus the two query parameters, e.g.
			// base?mobile=N&award_id=A.
			StringBuffer sb = new StringBuffer(ItvURL.SHARE_AWARD_COST());
			sb.append("?");
			sb.append(PARAM_MOBILE).append("=").append(fromMobile);
			sb.append("&");
			sb.append(PARAM_AWARD_ID).append("=").append(checkedAward.getAwardId());
			try {
				HttpClient client = new HttpClient();
				get = new GetMethod(sb.toString());
				HttpConnectionManagerParams httpPar = client.getHttpConnectionManager().getParams();
				// Both connecting and waiting for data are limited to 20000 ms (20 seconds).
				httpPar.setConnectionTimeout(20000);
				httpPar.setSoTimeout(20000);
				client.executeMethod(get);

				Header h = get.getResponseHeader(HEADER_NAME_POINT_USE_RESULT);
				// Only the header value is used and the body is never read; a missing header
				// leaves h null, and the resulting exception becomes the task result.
				object = h.getValue();
			} catch (Exception e) {
				// Exceptions are returned rather than thrown so onPostExecute can show their
				// message.
				object = e;
			} finally {
				// Releasing can itself fail, for instance when get was never created; the inner
				// catch absorbs that so the return value stands.
				try {
					get.releaseConnection();
				} catch (Exception e) {

				}
			}
			return object;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if (result != null) {
				if (result instanceof String) {
					// Any string header is passed back under the header name with result code 2,
					// whatever the code is.
					RESULT_STRING = result.toString();
					Intent data= new Intent();
					data.putExtra(HEADER_NAME_POINT_USE_RESULT, RESULT_STRING);
					setResult(2, data);
					String resultMsg = getAwardResultMsg(RESULT_STRING);
					// Only the success code fills in the award name; for example "-100" with a
					// chosen award shows SUCCESS with Product replaced by getAwardName().
					if (checkedAward != null && "-100".equals(RESULT_STRING)) {
						awardResultText.setText(resultMsg.replace("Product", checkedAward.getAwardName()));
					} else {
						awardResultText.setText(resultMsg);
					}
				} else if (result instanceof Exception) {
					// An exception with no message, such as a missing result header, shows the
					// unknown-error text.
					String msg = ((Exception) result).getMessage();
					awardResultText.setText(msg == null ? getAwardResultMsg("") : msg);
				}
			}
			// Runs for every result, including null, so the OK button always becomes usable again.
			awardResultProgress.setVisibility(View.GONE);
			awardResultText.setVisibility(View.VISIBLE);
			awardResultBtn.setEnabled(true);
		}
	}

}
