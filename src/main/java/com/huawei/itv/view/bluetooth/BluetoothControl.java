/*
 * Turns the phone into a remote for the connected Bluetooth device. On-screen buttons in onClick
 * and hardware keys in onKeyDown are translated into named key codes such as "KEY_DPAD_UP" and
 * passed to the inherited sendKeyEvent. A dialog forwards typed text through sendTextEvent.
 * handleMessage receives connection-state messages, rewrites the status label, then hands each
 * message on to the base class. Every button registers this activity as its click listener, so one
 * switch on the view id routes all presses.
 */
package com.huawei.itv.view.bluetooth;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.huawei.itv.ItvBaseBluetooth;
import com.huawei.itv.view.R;

/**
 * 蓝牙遥控器
 * */
public class BluetoothControl extends ItvBaseBluetooth implements
		View.OnClickListener {
	
	/**
	 * Holds the views found in initializeComponents. After setup, only ctrlPlay (to swap its
	 * icon), connect (for the status text) and title are used again. onClick works from the view
	 * id, not these fields.
	 */
	class Compenents{
		ViewFlipper mFlipper;
		TextView title;
		ImageView share;
		TextView connect;
		
		ImageView ctrlLeftUp;
		ImageView ctrlLeftDown;
		ImageView ctrlRightUp;
		ImageView ctrlRightDown;
		ImageView ctrlUp;
		ImageView ctrlDown;
		ImageView ctrlLeft;
		ImageView ctrlRight;
		ImageView ctrlConfim;
		ImageView ctrlPlay;
		ImageView ctrlPrev;
		ImageView ctrlNext;
		Button ctrlPrevPage;
		Button ctrlNextPage;
		ImageView ctrlStop;
		ImageView ctrlAddVol;
		ImageView ctrlDelVol;
	}
	
	private Compenents compenents = new Compenents();
	/**
	 * Used only to pick the play button icon. It starts false and flips on each press, so the
	 * first press shows the pause icon, and nothing in this class reads the real playback state.
	 */
	private boolean isPlay;
	
	/**
	 * Most ids send one key name. ctrlleftup instead opens BluetoothDevices and ctrlrightup opens
	 * the text-input dialog. Ids without a case do nothing.
	 */
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.next:
			sendKeyEvent("KEY_MEDIA_FAST_FORWARD");
			break;
		case R.id.delVol:
			sendKeyEvent("KEY_VOLUME_DOWN");
			break;
		case R.id.addVol:
			sendKeyEvent("KEY_VOLUME_UP");
			break;
		case R.id.ctrlleftup:
			startActivity(new Intent(this,BluetoothDevices.class));
			break;
		case R.id.ctrlleftdown:
			sendKeyEvent("KEY_MENU");
			break;
		case R.id.ctrlrightup:
			showInputDialog();
			break;
		case R.id.ctrlrightdown:
			sendKeyEvent("KEY_BACK");
			break;
		case R.id.prevPage:
			sendKeyEvent("KEY_MEDIA_PREVIOUS");
			break;
		case R.id.nextPage:
			sendKeyEvent("KEY_MEDIA_NEXT");
			break;
		case R.id.play:
			// The icon flips before the key is sent, so it changes even if the key never reaches
			// the device.
			isPlay = !isPlay;
			if(isPlay)
				compenents.ctrlPlay.setImageResource(R.drawable.selector_pause);
			else
				compenents.ctrlPlay.setImageResource(R.drawable.selector_play_control);
			sendKeyEvent("KEY_MEDIA_PLAY_PAUSE");
			break;
		case R.id.prev:
			sendKeyEvent("KEY_MEDIA_REWIND");
			break;
		case R.id.stop:
			sendKeyEvent("KEY_MEDIA_STOP");
			break;
		case R.id.ctrlconfim:
			sendKeyEvent("KEY_ENTER");
			break;
		case R.id.ctrlup:
			sendKeyEvent("KEY_DPAD_UP");
			break;
		case R.id.ctrldown:
			sendKeyEvent("KEY_DPAD_DOWN");
			break;
		case R.id.ctrlleft:
			sendKeyEvent("KEY_DPAD_LEFT");
			break;
		case R.id.ctrlright:
			sendKeyEvent("KEY_DPAD_RIGHT");
			break;
		}
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.remote);
	}

	/**
	 * Each cast assumes the remote layout holds that id with the matching widget type. prevPage
	 * and nextPage are Buttons and the rest are ImageViews. Each control gets this activity as its
	 * click listener.
	 */
	@Override
	protected void initializeComponents() {
		compenents.title = (TextView) findViewById(R.id.title);
		compenents.title.setText(getString(R.string.title_18));
		compenents.connect = (TextView) findViewById(R.id.connect);

		compenents.ctrlLeftUp = (ImageView) findViewById(R.id.ctrlleftup);
		compenents.ctrlLeftUp.setOnClickListener(this);
		compenents.ctrlLeftDown = (ImageView) findViewById(R.id.ctrlleftdown);
		compenents.ctrlLeftDown.setOnClickListener(this);

		compenents.ctrlRightUp = (ImageView) findViewById(R.id.ctrlrightup);
		compenents.ctrlRightUp.setOnClickListener(this);
		compenents.ctrlRightDown = (ImageView) findViewById(R.id.ctrlrightdown);
		compenents.ctrlRightDown.setOnClickListener(this);

		compenents.ctrlUp = (ImageView) findViewById(R.id.ctrlup);
		compenents.ctrlUp.setOnClickListener(this);
		compenents.ctrlDown = (ImageView) findViewById(R.id.ctrldown);
		compenents.ctrlDown.setOnClickListener(this);

		compenents.ctrlLeft = (ImageView) findViewById(R.id.ctrlleft);
		compenents.ctrlLeft.setOnClickListener(this);
		compenents.ctrlRight = (ImageView) findViewById(R.id.ctrlright);
		compenents.ctrlRight.setOnClickListener(this);
		compenents.ctrlConfim = (ImageView) findViewById(R.id.ctrlconfim);
		compenents.ctrlConfim.setOnClickListener(this);

		compenents.ctrlPlay = (ImageView) findViewById(R.id.play);
		compenents.ctrlPlay.setOnClickListener(this);
		compenents.ctrlPrev = (ImageView) findViewById(R.id.prev);
		compenents.ctrlPrev.setOnClickListener(this);
		compenents.ctrlNext = (ImageView) findViewById(R.id.next);
		compenents.ctrlNext.setOnClickListener(this);
		compenents.ctrlStop = (ImageView) findViewById(R.id.stop);
		compenents.ctrlStop.setOnClickListener(this);

		compenents.ctrlAddVol = (ImageView) findViewById(R.id.addVol);
		compenents.ctrlAddVol.setOnClickListener(this);
		compenents.ctrlDelVol = (ImageView) findViewById(R.id.delVol);
		compenents.ctrlDelVol.setOnClickListener(this);
		
		compenents.ctrlPrevPage = (Button) findViewById(R.id.prevPage);
		compenents.ctrlPrevPage.setOnClickListener(this);
		compenents.ctrlNextPage = (Button) findViewById(R.id.nextPage);
		compenents.ctrlNextPage.setOnClickListener(this);
	}

	/**
	 * Nothing is fetched for this screen; all traffic goes out as key and text events.
	 */
	@Override
	protected void loadApplicationData() {
	
	}
	
	@Override
	protected void initializeParams() {
		// A different option value from the 4 set by the list screens.
		CURRENT_ACTIVITY_MATCH_OPTION = 2;
	}
	
	/**
	 * Reads the device name from the message's "device_name" extra and combines it with the state.
	 * For example, STATE_CONNECTED with a device named "TV" shows "已连接 TV", and STATE_NONE shows
	 * "无状态" with no name.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		Bundle b = msg.getData();
		String deviceName = b.getString("device_name");
		if (b == null) {
			deviceName = "";
		} else {
			deviceName = b.getString("device_name");
		}
		// msg.what carries the connection state
		switch (msg.what) {
		// STATE_LISTEN and STATE_CONNECTING both show the connecting label, and any other value
		// leaves the label unchanged.
		case BluetoothChatService.STATE_NONE:
			compenents.connect.setText("无状态");
			break;
		case BluetoothChatService.STATE_LISTEN:
			compenents.connect.setText(deviceName + " 连接中...");
			break;
		case BluetoothChatService.STATE_CONNECTING:
			compenents.connect.setText(deviceName + " 连接中...");
			break;
		case BluetoothChatService.STATE_CONNECTED:
			compenents.connect.setText("已连接 " + deviceName);
			break;
		}
		// Every message, whatever its state, still reaches the base class, so the label update
		// does not replace its handling.
		return super.handleMessage(msg);
	}
	
	/**
	 * Text is sent on every change, and each send carries the whole field rather than the new
	 * character, so typing "ab" sends "a" and then "ab". Pressing 确定 sends the current text once
	 * more, and 取消 only closes the dialog.
	 */
	private void showInputDialog() {
		final EditText et = new EditText(this);
		et.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				sendTextEvent(et.getText().toString());
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("输入文本");
		// Tells the user to open the EPG's Bluetooth settings page before typing.
		dialog.setMessage("打开EPG蓝牙设置页面，可以在此处进行文本输入。");
		dialog.setIcon(android.R.drawable.ic_dialog_info);
		dialog.setView(et);
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				sendTextEvent(et.getText().toString());
			}
		});
		dialog.setNegativeButton("取消", null).show();
	}
	
	/**
	 * Forwards digits, letters, left and right Alt and Shift, Tab, Space, Enter, Del and
	 * backslash, named "KEY_" plus the key, so KEYCODE_7 sends "KEY_7". Other keys, Back included,
	 * are not forwarded. Every key, forwarded or not, still goes to super.onKeyDown, so default
	 * key handling still applies.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode){
		case KeyEvent.KEYCODE_0:
			sendKeyEvent("KEY_0");
			break;
		case KeyEvent.KEYCODE_1:
			sendKeyEvent("KEY_1");
			break;
		case KeyEvent.KEYCODE_2:
			sendKeyEvent("KEY_2");
			break;
		case KeyEvent.KEYCODE_3:
			sendKeyEvent("KEY_3");
			break;
		case KeyEvent.KEYCODE_4:
			sendKeyEvent("KEY_4");
			break;
		case KeyEvent.KEYCODE_5:
			sendKeyEvent("KEY_5");
			break;
		case KeyEvent.KEYCODE_6:
			sendKeyEvent("KEY_6");
			break;
		case KeyEvent.KEYCODE_7:
			sendKeyEvent("KEY_7");
			break;
		case KeyEvent.KEYCODE_8:
			sendKeyEvent("KEY_8");
			break;
		case KeyEvent.KEYCODE_9:
			sendKeyEvent("KEY_9");
			break;
		case KeyEvent.KEYCODE_A:
			sendKeyEvent("KEY_A");
			break;
		case KeyEvent.KEYCODE_B:
			sendKeyEvent("KEY_B");
			break;
		case KeyEvent.KEYCODE_C:
			sendKeyEvent("KEY_C");
			break;
		case KeyEvent.KEYCODE_D:
			sendKeyEvent("KEY_D");
			break;
		case KeyEvent.KEYCODE_E:
			sendKeyEvent("KEY_E");
			break;
		case KeyEvent.KEYCODE_F:
			sendKeyEvent("KEY_F");
			break;
		case KeyEvent.KEYCODE_G:
			sendKeyEvent("KEY_G");
			break;
		case KeyEvent.KEYCODE_H:
			sendKeyEvent("KEY_H");
			break;
		case KeyEvent.KEYCODE_I:
			sendKeyEvent("KEY_I");
			break;
		case KeyEvent.KEYCODE_J:
			sendKeyEvent("KEY_J");
			break;
		case KeyEvent.KEYCODE_K:
			sendKeyEvent("KEY_K");
			break;
		case KeyEvent.KEYCODE_L:
			sendKeyEvent("KEY_L");
			break;
		case KeyEvent.KEYCODE_M:
			sendKeyEvent("KEY_M");
			break;
		case KeyEvent.KEYCODE_N:
			sendKeyEvent("KEY_N");
			break;
		case KeyEvent.KEYCODE_O:
			sendKeyEvent("KEY_O");
			break;
		case KeyEvent.KEYCODE_P:
			sendKeyEvent("KEY_P");
			break;
		case KeyEvent.KEYCODE_Q:
			sendKeyEvent("KEY_Q");
			break;
		case KeyEvent.KEYCODE_R:
			sendKeyEvent("KEY_R");
			break;
		case KeyEvent.KEYCODE_S:
			sendKeyEvent("KEY_S");
			break;
		case KeyEvent.KEYCODE_T:
			sendKeyEvent("KEY_T");
			break;
		case KeyEvent.KEYCODE_U:
			sendKeyEvent("KEY_U");
			break;
		case KeyEvent.KEYCODE_V:
			sendKeyEvent("KEY_V");
			break;
		case KeyEvent.KEYCODE_W:
			sendKeyEvent("KEY_W");
			break;
		case KeyEvent.KEYCODE_X:
			sendKeyEvent("KEY_X");
			break;
		case KeyEvent.KEYCODE_Y:
			sendKeyEvent("KEY_Y");
			break;
		case KeyEvent.KEYCODE_Z:
			sendKeyEvent("KEY_Z");
			break;
		case KeyEvent.KEYCODE_ALT_LEFT:
			sendKeyEvent("KEY_ALT_LEFT");
			break;
		case KeyEvent.KEYCODE_ALT_RIGHT:
			sendKeyEvent("KEY_ALT_RIGHT");
			break;
		case KeyEvent.KEYCODE_SHIFT_LEFT:
			sendKeyEvent("KEY_SHIFT_LEFT");
			break;
		case KeyEvent.KEYCODE_SHIFT_RIGHT:
			sendKeyEvent("KEY_SHIFT_RIGHT");
			break;
		case KeyEvent.KEYCODE_TAB:
			sendKeyEvent("KEY_TAB");
			break;
		case KeyEvent.KEYCODE_SPACE:
			sendKeyEvent("KEY_SPACE");
			break;
		case KeyEvent.KEYCODE_ENTER:
			sendKeyEvent("KEY_ENTER");
			break;
		case KeyEvent.KEYCODE_DEL:
			sendKeyEvent("KEY_DEL");
			break;
		case KeyEvent.KEYCODE_BACKSLASH:
			sendKeyEvent("KEY_BACKSLASH");
			break;			
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Empty, so shaking the phone does nothing on this screen.
	 */
	@Override
	public void onShake() {
		
	}
}
