/*
 * A row in a settings-style menu that listens to its own clicks and acts on its own layout id: it
 * shares, plays one of two promo videos, opens the help, about, feedback, remote and Bluetooth
 * screens, checks for updates, or confirms logout or exit. Ids it does not handle go to the
 * attached Fragment5, and touches tint the row while it is pressed.
 */
package com.huawei.itv.ui1209.custumviews;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.huawei.itv.MyApplication;
import com.huawei.itv.model.APN;
import com.huawei.itv.model.Session;
import com.huawei.itv.ui1209.ActivityFeedBack;
import com.huawei.itv.ui1209.ActivityItvAdVideo;
import com.huawei.itv.ui1209.ActivityShuaipingIntro;
import com.huawei.itv.ui1209.Fragment5;
import com.huawei.itv.util.ItvMessage;
import com.huawei.itv.util.VersionTask;
import com.huawei.itv.view.ItvAbout;
import com.huawei.itv.view.ItvHelp;
import com.huawei.itv.view.R;
import com.huawei.itv.view.bluetooth.BluetoothControl;
import com.huawei.itv.view.login.ItvLoginManager;

public class MoreItemLinear extends LinearLayout implements View.OnClickListener{
    /**
     * Optional receiver for clicks on ids not handled here; while it is null, those clicks do
     * nothing.
     */
    Fragment5 fg5;
    Context context;
	public MoreItemLinear(Context context, AttributeSet attrs) {
		super(context, attrs);
        // The row registers itself, so in onClick v is this row and its id comes from the layout
        // that declares it.
        setOnClickListener(this);
        this.context = context;
	}

	public void init(){
		
	}

	@Override
	public void onClick(View v) {
		Context ct = getContext();
		// A null view maps to -1, which matches no case and goes to the default branch.
		switch (v == null ? -1 : v.getId()) {
		case R.id.more_activity_share_itv:  //分享ITV
        	// Sharing runs only while APN.isTrying() returns false; otherwise the click is
        	// ignored.
        	if(!APN.isTrying()){
        		ItvMessage.shareItv(getContext());
        	}
			break;
		case R.id.more_what_is_itv_family: //试看IPTV广告视频（家族版）
        	// Both video entries open the same activity and differ only in the EXTRA_VIDEO_ID they
        	// put.
        	Intent intent = new Intent(ct,ActivityItvAdVideo.class);
        	intent.putExtra(ActivityItvAdVideo.EXTRA_VIDEO_ID, ActivityItvAdVideo.VIDEO_ID_WHAT_IS_ITV_FAMILY);
        	ct.startActivity(intent);
			break;
		case R.id.more_what_is_itv_children:  //试看IPTV广告视频(儿童版）
        	Intent inte = new Intent(ct,ActivityItvAdVideo.class);
        	inte.putExtra(ActivityItvAdVideo.EXTRA_VIDEO_ID, ActivityItvAdVideo.VIDEO_ID_WHAT_IS_ITV_CHILDREN);
        	ct.startActivity(inte);
			break;
		case R.id.more_option_feedback:  //意见反馈
			ct.startActivity(new Intent(ct, ActivityFeedBack.class));
			break;
		case R.id.more_option_remote_controller: //遥控器说明
			context.startActivity(new Intent(context, BluetoothControl.class));
			break;
		case R.id.more_option_bluetooth:  //蓝牙音树说明
			ct.startActivity(new Intent(ct, ActivityShuaipingIntro.class));
			break;
		case R.id.more_option_update://检查更新
            VersionTask task = new VersionTask(context);
            // setUpdateByUser is called before execute, so the task knows the check was requested
            // from this menu.
            task.setUpdateByUser();
            task.execute();
			break;

		case R.id.more_other_logout: //注销登录信息
			// The confirm dialog appears only while Session.isLogin() is true; its positive button
			// clears the user through ItvLoginManager, and the negative button has no listener, so
			// it only dismisses.
			if (Session.isLogin()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(ct);
				builder.setMessage("确认注销登录信息？");
				builder.setTitle("提示");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
								ItvLoginManager.clearUser(context);
								MyApplication.toast("登录信息已注销！");
							}
						});
				builder.setNegativeButton("不注销", null);
				builder.create().show();
			} else {
				MyApplication.toast("无登录信息！");
			}			
			break;
		case R.id.more_other_help: //帮助
			context.startActivity(new Intent(context, ItvHelp.class));
			break;
			
		case R.id.more_other_about://关于
			context.startActivity(new Intent(context, ItvAbout.class));
			break;
		case R.id.more_other_exit:
			AlertDialog.Builder builder = new AlertDialog.Builder(ct);
			builder.setMessage("确认退出程序？");
			builder.setTitle("提示");
			builder.setPositiveButton("确定",
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							((Activity) ct).finish();
						}
					});
			builder.setNegativeButton("取消", null);
			builder.create().show();
			break;
		default:
			if(fg5 != null){
				fg5.onMoreItemClick(v);
			}
			break;
		}
	}

	public void setFragment5(Fragment5 fg5) {
		this.fg5 = fg5;
	}
	
	@Override
	 public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// Down and move tint the row, and every other action, such as up or cancel, clears it;
			// the event still goes to super so the click fires.
			setBackgroundColor(0x3BF05D2A);
			break;
		default:
			setBackgroundColor(Color.TRANSPARENT);
			break;
		}
		return super.onTouchEvent(event);
	}
}
