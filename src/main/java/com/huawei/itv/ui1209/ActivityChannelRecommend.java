/*
 * Shows one recommended live program, passed in as a serialized CommendChannel, with its channel
 * logo and a reminder button. A reminder is a Schedule saved through LocalRImpl plus an alarm from
 * ItvAlarmUtil, both keyed by the program id. The button adds or removes both, choosing by asking
 * LocalRImpl whether one exists. The LocalRImpl opened at the start of onCreate is closed in
 * onDestroy.
 */
package com.huawei.itv.ui1209;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.itv.MyApplication;
import com.huawei.itv.bitmap.BitmapAsyncLoader;
import com.huawei.itv.dao.LocalRImpl;
import com.huawei.itv.model.CommendChannel;
import com.huawei.itv.model.Schedule;
import com.huawei.itv.util.ItvDateUtil;
import com.huawei.itv.util.ItvURL;
import com.huawei.itv.view.R;
import com.huawei.itv.view.clock.ItvAlarmUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ActivityChannelRecommend extends Activity implements View.OnClickListener{
	
	public static final String EXTR_NAME_CHANNEL_RECOMMEND="ExtraName_CommendChannel";
	
	private ImageButton back;
	private CommendChannel cChannel;
	private TextView channelName;
	private TextView title;
	private ImageView setReminder;
	private TextView time;
	private ImageView channelLogo;
	private TextView programName;
	private LinearLayout linear;
	LocalRImpl ls ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	ls = new LocalRImpl(this);
		BitmapAsyncLoader loader = new BitmapAsyncLoader();
        super.onCreate(savedInstanceState);
		setContentView(R.layout.ui1209_activity_channel_recommend);
	  	Intent intent = getIntent();
	  	Object obj = intent.getSerializableExtra(EXTR_NAME_CHANNEL_RECOMMEND);
	  	// When the extra is missing or of another type, the layout shows with no data and no click
	  	// listeners, so even the back button does nothing.
	  	if(obj!=null&&obj instanceof CommendChannel){
	  		cChannel = (CommendChannel) obj;
	  		channelName = (TextView) findViewById(R.id.textview_channel_name);
	  		programName = (TextView) findViewById(R.id.textview_tv_program_name);
	  		title = (TextView) findViewById(R.id.main_title);
	  		time = (TextView) findViewById(R.id.textview_channel_time);
	  		setReminder = (ImageView) findViewById(R.id.set_reminder);
	  		channelLogo = (ImageView) findViewById(R.id.channel_logo);
	  		linear = (LinearLayout) findViewById(R.id.linearLayout1);
	  		back = (ImageButton) findViewById(R.id.main_back_button);
	  		// Start times are 14-digit timestamps. One that is missing or fails to parse leaves tooLate
	  		// false, so the reminder button stays active.
	  		SimpleDateFormat sdf =new SimpleDateFormat("yyyyMMddHHmmss");
	  		// reminders can no longer be set within 10 minutes of the program start
	  		boolean tooLate = false;
	  		 try {
	  			String p = cChannel.getProgramStartTime();
				// Cutoff is start minus 600000 ms. A program starting at 20:30 has a cutoff of
				// 20:20, so at 20:25 tooLate is true.
				long cutoff = sdf.parse(p).getTime()-10*60*1000;
				long now= System.currentTimeMillis();
				tooLate = cutoff<now?true:false;
			} catch (ParseException | NullPointerException e1) {
				e1.printStackTrace();
			}
	  		boolean exsit = ls.reminderExist(cChannel.getProgramId());
	  		// Past the cutoff the button only shows the unavailable image and gets no listener;
	  		// otherwise it shows the cancel image when a reminder is stored, and else keeps the
	  		// layout's image.
	  		if(tooLate){
	  			setReminder.setImageResource(R.drawable.ui1209_selector_button_cant_reminder);
	  		}else{
		  		if(exsit){
		  			setReminder.setImageResource(R.drawable.ui1209_selector_button_cancel_reminder);
		  		}
		  		setReminder.setOnClickListener(this);
	  		}
	  		
	  		title.setText("直播推荐");
	  		programName.setText(cChannel.getProgramName());
	  		channelName.setText(cChannel.getChanneName());
	  		String s = cChannel.getProgramStartTime();
	  		String e = cChannel.getProgramEndTime();
	  		// Both times must be non-null and longer than one character, or the time view keeps
	  		// its layout text.
	  		if(s!=null&&e!=null&&s.length()>1&&e.length()>1){
	  			String t1 = ItvDateUtil.formatTime(s);
	  			String e1 = ItvDateUtil.formatTime(e);
	  			String timeText = t1 + " - " + e1;
	  			time.setText(timeText);
	  		}
	  		back.setOnClickListener(this);
	  		// The one-element array is both the view tag and the loader key; arrays compare by
	  		// identity, so the callback finds the logo only when it is handed back this same
	  		// array.
	  		final String []imageUrl = new String[1];
    		// For channel id 12 this is CHANNEL_LOGO_PATH() followed by 12.jpg.
    		imageUrl[0]=ItvURL.CHANNEL_LOGO_PATH() + cChannel.getChannelId() + ".jpg";
	  		channelLogo.setTag(imageUrl);
	  		Bitmap bitmap = loader.loadDrawable(new BitmapAsyncLoader.ImageCallback() {
    			public void imageLoaded(Bitmap imageBitmap, Object imageUrlTags) 
    			{
    				ImageView mLogo = (ImageView) linear.findViewWithTag(imageUrlTags);
    				if(mLogo != null && imageBitmap != null)
    				{
    					mLogo.setBackgroundDrawable(new BitmapDrawable(imageBitmap));
    				}
    			}
    		}, imageUrl);
			// A bitmap returned at once is applied here; otherwise the callback applies it later,
			// if the tagged view is still found inside linear.
			if(bitmap!=null){
				channelLogo.setBackgroundDrawable(new BitmapDrawable(bitmap));
			}
	  	}
	  }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_back_button:
			finish();
			break;
		case R.id.set_reminder:
			Schedule c = new Schedule();
			c.setSCName(cChannel.getProgramName());
			c.setStart(cChannel.getProgramStartTime());
			c.setEnd(cChannel.getProgramEndTime());
			c.setSCid(cChannel.getProgramId());
			c.setcName(cChannel.getChanneName());
			// Storage is asked again on each click, so the choice follows what is saved rather
			// than the value read in onCreate.
			if(ls.reminderExist(cChannel.getProgramId())){
				boolean b = cancelReminder(c);
				try {
					// The alarm is cancelled whatever the delete returned; a non-numeric program
					// id throws here and silently skips both the cancel and the image change.
					int programID = Integer.parseInt(c.getSCid());
					ItvAlarmUtil.cancelAlarm(ActivityChannelRecommend.this,
							programID);
					if(b){
						setReminder.setImageResource(R.drawable.ui1209_selector_button_set_reminder);
					}
				} catch (Exception e1) {
					
				}
			}else{
				boolean b = setReminder(c);
				// The alarm is set even when saving failed; only the image depends on the result.
				setAlarmClock(c);
				if(b){
					setReminder.setImageResource(R.drawable.ui1209_selector_button_cancel_reminder);
				}
			}
			break;
		default:
			break;
		}
	}
	
	private boolean setReminder(Schedule c){
		boolean b = ls.addLocal(c);
		if(b){
			MyApplication.toast("设置提醒成功");
		}else{
			MyApplication.toast("设置提醒失败");
		}
		return b;
	}
	private boolean cancelReminder(Schedule c){
		boolean b = ls.deleteLocal(c);
		if(b){
			MyApplication.toast("取消提醒成功");
		}else{
			MyApplication.toast("取消提醒失败");
		}
		return b;
	}
	
	/**
	 * Fires at the program start time and uses the numeric program id as the alarm's id; a bad
	 * start time or a non-numeric id leaves no alarm and shows no message.
	 */
	private void setAlarmClock(Schedule c){
		try {
	    	Date date = ItvDateUtil.parseDateTime(c.getStart());
	    	long dateLong = date.getTime();
	    	String desc = c.getSCName();
	    	int programId = Integer.parseInt(c.getSCid());
			ItvAlarmUtil.setAlarm(dateLong, ActivityChannelRecommend.this,
					programId, c.getSCid(), desc, c.getcName());
		} catch (Exception e) {
			
		}
		
	}
    
	@Override
	protected void onDestroy() {
		ls.close();
		super.onDestroy();
	}
}
