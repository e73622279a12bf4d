/*
 * Forms an abstract activity base. onCreate runs four abstract hooks in a fixed order: layout,
 * fields, components, then data. exit asks for confirmation before finishing, and a click listener
 * opens a detail screen or shares, depending on the view type. Each onResume registers the
 * activity as the callback of the current Bluetooth chat service, so that service's messages reach
 * handleMessage.
 */
package com.huawei.itv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.itv.util.ItvMessage;
import com.huawei.itv.view.ItvGonggao;
import com.huawei.itv.view.R;
import com.huawei.itv.view.bluetooth.BluetoothChatService;
import com.huawei.itv.view.bluetooth.BluetoothServer;
import com.huawei.itv.xml.openapi.XMLHandler;

public abstract class ItvBaseActivity extends Activity implements Handler.Callback {

	protected int CURRENT_ACTIVITY_MATCH_OPTION = 0;//匹配项
	public static final String APK_DEBUG_INFO = "";
	/**
	 * 来源：华为主菜单
	 */
	public static final int SOURCE = 4;
	/**
	 * The menu ids run consecutively from Menu.FIRST, which is 1, so OPTIONSMENU_10 equals 10.
	 */
	public static final int OPTIONSMENU_1 = Menu.FIRST;
	public static final int OPTIONSMENU_2 = Menu.FIRST + 1;
	public static final int OPTIONSMENU_3 = Menu.FIRST + 2;
	public static final int OPTIONSMENU_4 = Menu.FIRST + 3;
	public static final int OPTIONSMENU_5 = Menu.FIRST + 4;
	public static final int OPTIONSMENU_6 = Menu.FIRST + 5;
	public static final int OPTIONSMENU_7 = Menu.FIRST + 6;
	public static final int OPTIONSMENU_8 = Menu.FIRST + 7;
	public static final int OPTIONSMENU_9 = Menu.FIRST + 8;
	public static final int OPTIONSMENU_10 = Menu.FIRST + 9;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Subclasses supply this no-argument overload. It runs first, so the later hooks see the
		// layout already set. loadApplicationData runs last, so initializeComponents cannot rely
		// on loaded data.
		setContentView();
		// 初始化属性
		initializeParams();
		// 初始化组件
		initializeComponents();
		// 加载并绑定数据
		loadApplicationData();
	}

	protected abstract void setContentView();

	// 初始化属性
	protected abstract void initializeParams();

	// 初始化组件
	protected abstract void initializeComponents();

	// 加载数据
	protected abstract void loadApplicationData();

	// 底边标题栏
	public void initBottom() {

	}

	/**
	 * Confirming finishes only this activity. The negative button has no listener, so it just
	 * dismisses the dialog.
	 */
	public void exit() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确认退出程序？");
		builder.setTitle("提示");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ItvBaseActivity.this.finish();
			}
		});
		builder.setNegativeButton("取消", null);
		builder.create().show();
	}

	/**
	 * A TextView opens the detail screen using the two values stored under tag_first and
	 * tag_second. An ImageView triggers sharing, and any other view type does nothing.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v instanceof TextView) {
				TextView tv = (TextView) v;
				show(tv.getTag(R.id.tag_first), tv.getTag(R.id.tag_second));
			}
			if (v instanceof ImageView) {
				share();
			}
		}
	};

	/**
	 * The tags must hold an Integer and an XMLHandler, or these casts throw ClassCastException.
	 */
	private void show(Object position, Object handler) {
		Intent intent = new Intent();
		intent.setClass(ItvBaseActivity.this, ItvGonggao.class);
		intent.putExtra("position", (Integer) position);
		intent.putExtra("handler", (XMLHandler) handler);
		startActivity(intent);
	}

	private void share() {
		ItvMessage.share(ItvBaseActivity.this);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// The service may be null, and then the device name is empty. A non-empty name is wrapped
		// in Chinese quotation marks. The method always returns true, so every message counts as
		// handled.
		BluetoothChatService server = BluetoothServer.getBluetoothChatService(this);
		String deviceName = server == null ? "" : server.getDeviceName();
		deviceName = (deviceName != null && deviceName.length() >= 1) ? "“" + deviceName
				+ "”" : "";
		if(deviceName.length()<1){
		}
		return true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Registration repeats on every resume, so the activity in front is the one receiving
		// service callbacks. Nothing is registered when no service exists.
		BluetoothChatService server = BluetoothServer.getBluetoothChatService(this);
		if(server != null){
			server.setCallback(this);
		}
	}
}
