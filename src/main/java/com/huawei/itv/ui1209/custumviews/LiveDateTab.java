/*
 * Shows one channel's programme schedule in three date tabs (today, yesterday, the day before
 * yesterday) that share a single list view. setChannel must come before init, and init must run
 * after the layout children exist, since it reads the channel id and looks views up by id. init
 * loads the logo, labels the tabs and starts only today's ScheduleTask; the other two tasks are
 * started on first selection, and each tab switch hands the shared list to the selected task and
 * calls clearUICallBacks on the other two. Tapping a programme that has not started opens a
 * reminder dialog backed by LocalRImpl and an alarm; tapping a programme that has started opens a
 * dialog that sends it over Bluetooth. onExit calls postTaskExit on all three tasks and drops
 * them.
 */
package com.huawei.itv.ui1209.custumviews;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.itv.MyApplication;
import com.huawei.itv.bitmap.BitmapAsyncLoader;
import com.huawei.itv.dao.LocalRImpl;
import com.huawei.itv.model.ChannelScheduleList;
import com.huawei.itv.model.Schedule;
import com.huawei.itv.ui1209.ExitInterface;
import com.huawei.itv.ui1209.tasks.ScheduleTask;
import com.huawei.itv.util.ItvDateUtil;
import com.huawei.itv.util.ItvURL;
import com.huawei.itv.view.R;
import com.huawei.itv.view.bluetooth.BluetoothChatService;
import com.huawei.itv.view.bluetooth.BluetoothEvent;
import com.huawei.itv.view.bluetooth.BluetoothServer;
import com.huawei.itv.view.clock.ItvAlarmUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LiveDateTab extends FrameLayout implements View.OnClickListener,
		AdapterView.OnItemClickListener, ExitInterface {
	/**
	 * One list for all three dates; it is created in init and moved to whichever task's tab is
	 * selected, so only one task fills it at a time.
	 */
	private ListView scheduleListView;
	private TextView tdTextView, ydTextView, ysdTextView, jtTextView,
			ztTextView, qtTextView;
	private LinearLayout listLinear, tdLinear, ydLinear, ysdLinear;
	private ImageView channelLogo;
	private ChannelScheduleList channel;
	public BitmapAsyncLoader loader = new BitmapAsyncLoader();
	/**
	 * 0 is today, 1 is yesterday and 2 is the day before yesterday; it starts at 0 to match the
	 * styling init applies.
	 */
	private int currentIndex = 0; // 记录当前选项卡的index
	private ScheduleTask todayTask;
	/**
	 * Each start flag is set right after execute, so selecting a tab again never executes its task
	 * a second time.
	 */
	private boolean todayTaskStart;
	private ScheduleTask yesterdayTask;
	private boolean yesterdayTaskStart;
	private ScheduleTask tbyTask;
	private boolean tdbyTaskStart;

	public LiveDateTab(Context context) {
		super(context);
	}

	public LiveDateTab(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setChannel(ChannelScheduleList model) {
		this.channel = model;
	}

	public ChannelScheduleList getChannel() {
		return this.channel;
	}

	public void init() {
		// The same array is used as the logo view's tag and passed to the loader; the callback
		// searches this layout for a view carrying the tag it is handed and sets the bitmap only
		// if that view and the bitmap are both non-null.
		final String[] imageUrl = new String[] { ItvURL.CHANNEL_LOGO_PATH()
				+ channel.getChannelId() + ".jpg" };
		channelLogo = (ImageView) findViewById(R.id.channel_logo);
		channelLogo.setTag(imageUrl);
		Bitmap bitmap = loader.loadDrawable(new BitmapAsyncLoader.ImageCallback() {
			@Override
			public void imageLoaded(Bitmap imageDrawable, Object imageUrlTags) {
				ImageView image = (ImageView) LiveDateTab.this
						.findViewWithTag(imageUrlTags);
				if ((image != null) && (imageDrawable != null)) {
					image.setImageBitmap(imageDrawable);
				}
			}
		}, imageUrl);
		// A non-null return is shown at once; otherwise the image can only arrive through the
		// callback above.
		if (null != bitmap) {
			channelLogo.setImageBitmap(bitmap);
		}

		listLinear = (LinearLayout) findViewById(R.id.listview_linear);
		tdLinear = (LinearLayout) findViewById(R.id.tab_today);
		ydLinear = (LinearLayout) findViewById(R.id.tab_yesterday);
		ysdLinear = (LinearLayout) findViewById(R.id.tab_the_day_befor_yesterday);
		tdTextView = (TextView) findViewById(R.id.text_today);
		ydTextView = (TextView) findViewById(R.id.text_yesterday);
		ysdTextView = (TextView) findViewById(R.id.text_the_day_befor_yesterday);
		jtTextView = (TextView) findViewById(R.id.textView_jt);
		ztTextView = (TextView) findViewById(R.id.textView_zt);
		qtTextView = (TextView) findViewById(R.id.textView_qt);

		tdLinear.setOnClickListener(this);
		ydLinear.setOnClickListener(this);
		ysdLinear.setOnClickListener(this);

		// Initial state marks today as selected: tab_2 is the selected background and tab_1 the
		// others, with the selected label white and its date gray; onClick repeats this pattern
		// for each tab.
		tdLinear.setBackgroundResource(R.drawable.ui1209_live_date_tab_2);
		ydLinear.setBackgroundResource(R.drawable.ui1209_live_date_tab_1);
		ysdLinear.setBackgroundResource(R.drawable.ui1209_live_date_tab_1);

		jtTextView.setTextColor(Color.WHITE);
		ztTextView.setTextColor(Color.BLACK);
		qtTextView.setTextColor(Color.BLACK);
		tdTextView.setTextColor(Color.GRAY);
		ydTextView.setTextColor(Color.BLACK);
		ysdTextView.setTextColor(Color.BLACK);

		// The month-day format labels the tabs and the yyyyMMdd format is the date key each task
		// gets. 60*60*24*1000 is 86,400,000 ms and the 48-hour value is 172,800,000 ms, both well
		// inside int range, so the int products do not overflow before the subtraction from the
		// long time.
		SimpleDateFormat sdf = new SimpleDateFormat("M月d日");
		SimpleDateFormat taskSdf = new SimpleDateFormat("yyyyMMdd");
		long time = System.currentTimeMillis();
		Date today = new Date(time);
		Date yestoday = new Date(time - (60 * 60 * 24 * 1000));
		Date tdby = new Date(time - (60 * 60 * 48 * 1000));
		tdTextView.setText("" + sdf.format(today));
		ydTextView.setText("" + sdf.format(yestoday));
		ysdTextView.setText("" + sdf.format(tdby));

		// The list is built in code and added to listLinear at full width and wrapped height.
		scheduleListView = new VerticalTouchListView(this.getContext());
		scheduleListView.setOnItemClickListener(this);
		scheduleListView.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		listLinear.addView(scheduleListView);
		// Only today's task gets the list and runs now; the other two are built with a null list
		// and wait for their tab.
		todayTask = new ScheduleTask(getContext(), scheduleListView, channel,
				"" + taskSdf.format(today));
		todayTask.execute();
		todayTaskStart = true;
		yesterdayTask = new ScheduleTask(getContext(), null, channel, ""
				+ taskSdf.format(yestoday));
		tbyTask = new ScheduleTask(getContext(), null, channel, ""
				+ taskSdf.format(tdby));
	}

	@Override
	public void onClick(View v) {
		// Each case returns early if its tab is already selected; otherwise it records the index,
		// stops the other two tasks' UI callbacks, gives the list to its own task, starts that
		// task if needed and restyles the tabs.
		switch (v.getId()) {
		case R.id.tab_today:
			if (currentIndex == 0) {
				return;
			}
			currentIndex = 0;
			yesterdayTask.clearUICallBacks();
			tbyTask.clearUICallBacks();
			// Today's task was already executed in init, so it only needs the list back.
			todayTask.setListView(scheduleListView);
			tdLinear.setBackgroundResource(R.drawable.ui1209_live_date_tab_2);
			ydLinear.setBackgroundResource(R.drawable.ui1209_live_date_tab_1);
			ysdLinear.setBackgroundResource(R.drawable.ui1209_live_date_tab_1);
			jtTextView.setTextColor(Color.WHITE);
			ztTextView.setTextColor(Color.BLACK);
			qtTextView.setTextColor(Color.BLACK);
			tdTextView.setTextColor(Color.GRAY);
			ydTextView.setTextColor(Color.BLACK);
			ysdTextView.setTextColor(Color.BLACK);
			break;
		case R.id.tab_yesterday:
			if (currentIndex == 1) {
				return;
			}
			currentIndex = 1;
			todayTask.clearUICallBacks();
			tbyTask.clearUICallBacks();
			yesterdayTask.setListView(scheduleListView);
			if (!yesterdayTaskStart) {
				yesterdayTask.execute();
				yesterdayTaskStart = true;
			}
			tdLinear.setBackgroundResource(R.drawable.ui1209_live_date_tab_1);
			ydLinear.setBackgroundResource(R.drawable.ui1209_live_date_tab_2);
			ysdLinear.setBackgroundResource(R.drawable.ui1209_live_date_tab_1);
			jtTextView.setTextColor(Color.BLACK);
			ztTextView.setTextColor(Color.WHITE);
			qtTextView.setTextColor(Color.BLACK);
			tdTextView.setTextColor(Color.BLACK);
			ydTextView.setTextColor(Color.GRAY);
			ysdTextView.setTextColor(Color.BLACK);
			break;
		case R.id.tab_the_day_befor_yesterday:
			if (currentIndex == 2) {
				return;
			}
			currentIndex = 2;
			yesterdayTask.clearUICallBacks();
			todayTask.clearUICallBacks();
			tbyTask.setListView(scheduleListView);
			if (!tdbyTaskStart) {
				tbyTask.execute();
				tdbyTaskStart = true;
			}
			tdLinear.setBackgroundResource(R.drawable.ui1209_live_date_tab_1);
			ydLinear.setBackgroundResource(R.drawable.ui1209_live_date_tab_1);
			ysdLinear.setBackgroundResource(R.drawable.ui1209_live_date_tab_2);
			jtTextView.setTextColor(Color.BLACK);
			ztTextView.setTextColor(Color.BLACK);
			qtTextView.setTextColor(Color.WHITE);
			tdTextView.setTextColor(Color.BLACK);
			ydTextView.setTextColor(Color.BLACK);
			ysdTextView.setTextColor(Color.GRAY);
			break;
		}
	}

	/**
	 * 点击节目：未开始的节目设置或取消提醒，已开始的节目发送至电视去播放
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Object o = parent.getItemAtPosition(position);
		if (o instanceof Schedule) {
			Schedule sc = (Schedule) o;
			// Start is parsed as yyyyMMddHHmmss; a start strictly after now means the reminder
			// dialog, and a start equal to or before now means the send dialog.
			String start = sc.getStart();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			try {
				Date scDate = sdf.parse(start);
				if (scDate.after(new Date())) {// 未来节目，开始时间还没到
					setRemindder(sc);
				} else {
					sendToIPTV(sc);
				}
			} catch (ParseException e) {
				// An unparsable start only prints the stack trace, so no dialog appears.
				e.printStackTrace();
			}
		}
	}

	/**
	 * 发送至电视去播放
	 * 
	 * @param schedule
	 */
	private void sendToIPTV(final Schedule schedule) {

		// Item 0 sends and item 1 falls through to default, so choosing it just closes the dialog.
		final String[] s = new String[2];
		s[0] = "发送至电视";
		s[1] = "取消";
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setItems(s, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					// The cast needs this view's context to be an Activity, otherwise a
					// ClassCastException is thrown here.
					BluetoothChatService ser = BluetoothServer
							.getBluetoothChatService((Activity) getContext());
					// Sends only when the service exists and is STATE_CONNECTED. The payload is
					// "channelId@SCid@start@end", sent with type "3".
					if ((ser != null) && (ser.getState() == BluetoothChatService.STATE_CONNECTED)) {
						StringBuffer strs = new StringBuffer();
						strs.append(channel.getChannelId());
						strs.append("@");
						strs.append(schedule.getSCid());
						strs.append("@");
						strs.append(schedule.getStart());
						strs.append("@");
						strs.append(schedule.getEnd());
						send(strs.toString(), "3");
					} else {
						MyApplication.toast("请您先连接蓝牙再使用甩屏功能");
					}
					break;
				default:
					break;
				}
			}
		});
		builder.show();
	}

	/**
	 * Wraps the payload and its type into the message built by BluetoothEvent.getSyncToScreenXML
	 * and hands it to BluetoothServer.send with the hosting Activity.
	 */
	public void send(String param, String type) {
		BluetoothEvent bluetoothEvent = new BluetoothEvent();
		String msg = bluetoothEvent.getSyncToScreenXML(param, type);
		BluetoothServer.send((Activity) getContext(), msg);
	}

	/**
	 * 将要播放的节目添加至提醒列表
	 * 
	 * @param schedule
	 */
	private void setRemindder(final Schedule schedule) {
		// The stored reminder gives the status, so a schedule read again offers the item that fits.
		LocalRImpl stored = new LocalRImpl((Activity) getContext());
		schedule.setStatus(stored.reminderExist(schedule.getSCid()) ? Schedule.IS_REMINDER : Schedule.IS_AFTER);
		// The lookup connection is closed before the dialog opens; the click handler opens its own
		// LocalRImpl when it needs one.
		stored.close();
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setItems(getItems(schedule),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							// Status IS_REMINDER marks a schedule whose reminder is stored. Item 0
							// toggles it: cancel on IS_REMINDER, add otherwise.
							switch (schedule.getStatus()) {
							case Schedule.IS_REMINDER:
								LocalRImpl ls = new LocalRImpl(
										(Activity) getContext());
								// Status becomes IS_AFTER and the alarm is cancelled only after the
								// delete succeeds.
								if (ls.deleteLocal(schedule)) {
									MyApplication.toast("取消提醒成功");
									schedule.setStatus(Schedule.IS_AFTER);
									// The alarm id is the SCid parsed as an int, the same number
									// setAlarmClock uses, so this cancels the alarm set for this
									// programme.
									ItvAlarmUtil.cancelAlarm(getContext(),
											Integer.parseInt(schedule
													.getSCid()));
								} else {
									MyApplication.toast("取消提醒失败");
								}
								break;

							default:
								setReminder(schedule);
								// The alarm is set only once the reminder is stored (IS_REMINDER).
								if (schedule.getStatus() == Schedule.IS_REMINDER)
									setAlarmClock(schedule);
								break;
							}
							break;
						default:
							break;
						}
					}
				});
		builder.show();
	}

	/**
	 * 获得获取提醒和取消两个选项
	 * 
	 * @param schedule
	 * @return
	 */
	private String[] getItems(Schedule schedule) {
		// Only the first label depends on IS_REMINDER, matching the branch item 0 takes. Item 1 just
		// closes the dialog.
		String str[] = null;
		if (schedule.getStatus() == Schedule.IS_REMINDER) {
			str = new String[2];
			str[0] = "取消提醒";
			str[1] = "取消";
		} else {
			str = new String[2];
			str[0] = "设置提醒";
			str[1] = "取消";
		}
		return str;
	}

	/**
	 * 添加用户想将要播放的节目添加到数据库，需要提醒
	 * 
	 * @param schedule
	 */
	private void setReminder(Schedule schedule) {
		// Status becomes IS_REMINDER only when addLocal succeeds, and the caller reads that status
		// to decide whether to set the alarm.
		LocalRImpl ls = new LocalRImpl((Activity) getContext());
		boolean success = ls.addLocal(schedule);
		if (success) {
			schedule.setStatus(Schedule.IS_REMINDER);
			MyApplication.toast("设置提醒成功");
		} else {
			MyApplication.toast("设置提醒失败");
		}
	}

	/**
	 * 设置闹钟
	 * 
	 * @param schedule
	 */
	private void setAlarmClock(Schedule schedule) {
		try {
			// The start time becomes the alarm time in epoch milliseconds and the SCid parsed as
			// an int becomes the alarm id; any exception, such as a bad date or a non-numeric
			// SCid, only shows the failure toast while the stored reminder stays.
			Date date = ItvDateUtil.parseDateTime(schedule.getStart());
			long time = date.getTime();
			int number = Integer.parseInt(schedule.getSCid());
			String str = schedule.getSCName();
			ItvAlarmUtil.setAlarm(time, getContext(), number,
					schedule.getSCid(), str, schedule.getcName());
		} catch (Exception e) {
			MyApplication.toast("设置闹钟失败");
		}
	}

	@Override
	public void onExit() {
		// Each task is told to exit and then nulled, so a second onExit call does nothing.
		if (todayTask != null) {
			todayTask.postTaskExit();
			todayTask = null;
		}
		if (yesterdayTask != null) {
			yesterdayTask.postTaskExit();
			yesterdayTask = null;
		}
		if (tbyTask != null) {
			tbyTask.postTaskExit();
			tbyTask = null;
		}
	}
}
