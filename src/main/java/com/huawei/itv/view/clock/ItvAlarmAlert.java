/*
 * Shown when a program reminder fires. It reads the program name, channel id and channel name from
 * the intent. It plays the default alarm sound on the alarm stream unless that stream's volume is
 * zero, shows a dialog naming the program, and deletes the stored reminder for the channel id. The
 * dialog's button finishes the activity, and onDestroy releases the player created in play.
 */
package com.huawei.itv.view.clock;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;

import com.huawei.itv.db.Operator;
import com.huawei.itv.db.OperatorR;

import java.io.IOException;

/**
 * 闹铃响的页面
 */
public class ItvAlarmAlert extends Activity {

	private String msg;
	private String cid;
	private String cName;
	private MediaPlayer mMediaPlayer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		msg=getIntent().getStringExtra("msg");//节目名称
		cid=getIntent().getStringExtra("cid");//频道id
		cName=getIntent().getStringExtra("cName");//频道名称
		
		play();//播放声音
		show();
		delete();//删除闹钟表记录
	}

	/**
	 * 弹出对话框
	 */
	public void show(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		 builder.setIcon(android.R.drawable.ic_lock_idle_alarm); //设置图标
		 builder.setTitle("提醒");   //设置标题
		 // The channel part is left out when cName is null or empty, leaving only the program
		 // title in the message.
		 builder.setMessage("尊敬的用户，iTV上" +
		 		((cName!=null && cName.length()>=1)?"“"+cName+"”频道":"")+
				 "的直播节目《"+msg+"》已经开始，请收看！"); //设置信息内容
		 builder.setPositiveButton("关闭",new DialogInterface.OnClickListener() {
     	     	@Override
     		     public void onClick(DialogInterface dialog, int which) {
     		    	ItvAlarmAlert.this.finish();
     		     }
			});
		builder.show();
	}
	
	/**
	 * 播放声音
	 */
	public void play(){
		Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
	    // Created before setDataSource, so onDestroy has a player to release even if loading
	    // fails.
	    mMediaPlayer = new MediaPlayer();
	    try {
	        mMediaPlayer.setDataSource(this, alert);
	        final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

	        //判断是否静音 
	        if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) { 
	        	  mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
	        	  mMediaPlayer.prepare();
	        	  mMediaPlayer.start();
	        }
	    } catch (IllegalArgumentException e) {
	    } catch (SecurityException e) {
	    } catch (IllegalStateException e) {
	    } catch (IOException e) {
	    }
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMediaPlayer.release();
	}

	/**
	 * 删除闹钟表记录
	 */
	public void delete(){
		 Operator operator = new OperatorR(this);
		 // The reminder row is removed as soon as it fires, keyed by the channel id that setAlarm
		 // put into the intent, and the connection is closed right after.
		 operator.deleteById(cid);
		 operator.close(); 
	}

	
}
