/*
 * Schedules and cancels one-shot reminders that open ItvAlarmAlert. Each alarm is identified by
 * its request code, so setAlarm and cancelAlarm must be given the same code for a cancel to match.
 */
package com.huawei.itv.view.clock;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.huawei.itv.util.Log;

public class ItvAlarmUtil {
	/**
	 * 设置闹钟
	 * @param time
	 */
	public static void setAlarm (long time,Context context, int requestcode, String cid,String msg, String cName){
		//获取闹钟的类型是RTC_WAKEUP，在指定的时刻，唤醒设备并触发PendingInent。
		AlarmManager alarmManager =(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, ItvAlarmAlert.class);
		intent.putExtra("msg", msg);
		intent.putExtra("cid", cid);
		intent.putExtra("cName",cName);

		Log.d("ItvAlarmUtil", "正在设置闹钟..");
		
		// FLAG_UPDATE_CURRENT makes a second setAlarm with the same request code replace the
		// extras of the existing PendingIntent, and set then replaces the earlier alarm for it.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, requestcode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// time is wall-clock milliseconds since the epoch, and RTC_WAKEUP wakes the device when it
		// is reached.
		alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
		Log.d("ItvAlarmUtil", "设置闹钟时间.."+time);
		Log.d("ItvAlarmUtil", "设置闹钟完成..");
	}
	
	/**
	 * 取消闹钟
	 * @param context
	 * @param requestcode
	 */
	public static void cancelAlarm(Context context, int requestcode){
		// No extras are needed, because PendingIntent matching ignores extras; the same component
		// and request code identify the alarm set earlier.
		Intent intent = new Intent(context, ItvAlarmAlert.class);
		PendingIntent sender = PendingIntent.getActivity(context,
				requestcode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		am.cancel(sender);
	}
}
