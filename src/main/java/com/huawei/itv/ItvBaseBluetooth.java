/*
 * Adds Bluetooth behaviour to the base activity. It creates a shake detector after the base
 * onCreate hooks and pauses it on destroy. It also offers three senders that each build an XML
 * payload with BluetoothEvent, for a key, a text, or a sync-to-screen request, and pass it to
 * BluetoothServer.send.
 */
package com.huawei.itv;

import android.os.Bundle;

import com.huawei.itv.view.bluetooth.BluetoothEvent;
import com.huawei.itv.view.bluetooth.BluetoothServer;
import com.huawei.itv.view.bluetooth.BluetoothShake;

public abstract class ItvBaseBluetooth extends ItvBaseActivity implements
		BluetoothShake.OnShakeListener {
	
	protected BluetoothShake shake ;// 蓝牙震动线程
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Runs after super.onCreate, so the shake detector is created only once all four base
		// hooks have finished.
		setBluetoothShake();
	}

	protected void setBluetoothShake() {
		shake = new BluetoothShake(this);
		shake.setOnShakeListener(this);
	}
	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		// The null check covers an override of setBluetoothShake that leaves shake unset.
		if(shake != null){
			shake.pause();
		}
	}
	
	/**
	 * 发送key事件
	 * @param keyEvent
	 */
	public void sendKeyEvent(String keyEvent){
		BluetoothEvent bluetoothEvent = new BluetoothEvent();
		String data = bluetoothEvent.getkeyEventXML(keyEvent);
		BluetoothServer.send(this, data);
	}
	
	/**
	 * 发送text事件
	 * @param textUS
	 */
	public void sendTextEvent(String textUS){
		BluetoothEvent bluetoothEvent = new BluetoothEvent();
		// Text is sent with the "selectAll" option and UTF-8 encoding.
		String data = bluetoothEvent.getTextEventXML(textUS, "selectAll", "UTF-8");
		BluetoothServer.send(this, data);
	}
	
	/**
	 * 同屏
	 * @param url
	 * @param oid
	 */
	public void send(String url, String oid){
		BluetoothEvent bluetoothEvent = new BluetoothEvent();
		String data = bluetoothEvent.getSyncToScreenXML(url, oid);
		BluetoothServer.send(this, data);
	}
}
