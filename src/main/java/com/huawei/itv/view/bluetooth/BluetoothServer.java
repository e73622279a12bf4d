/*
 * Static helpers around the default Bluetooth adapter and the current BluetoothChatService. The
 * connection-state checks read the state of BluetoothChatService.getCurrentService(), and send
 * writes only when that state is STATE_CONNECTED. autoConnect asks to enable Bluetooth, then
 * registers a service instance for every paired device whose name contains "stb" in any case,
 * flagging the address BluetoothDevices last saved. The activity argument is used only to launch
 * the enable request and to read preferences.
 */
package com.huawei.itv.view.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BluetoothServer {
	
	/**
	 * Holds the last bonded set read; it stays an empty set when there is no adapter, so callers
	 * get an empty set rather than null.
	 */
	private static Set<BluetoothDevice> pairedDevices = new HashSet<BluetoothDevice>();
	// 查看与之匹配的设备列表
	public static Set<BluetoothDevice> getPairedDevices() {
		if (getBluetoothAdapter() != null) {
			pairedDevices = getBluetoothAdapter().getBondedDevices();
		}
		return pairedDevices;
	}
	/**
	 * 判断socket是否在连接中
	 */
	public static boolean isConnecting(Activity activity) {
		// True for any state other than STATE_CONNECTING when a current service exists, false when
		// there is none.
		return getBluetoothChatService(activity) != null ? getBluetoothChatService(
				activity).getState() != BluetoothChatService.STATE_CONNECTING
				: false;
	}
	/**
	 * 判断socket是否在连接
	 */
	public static boolean isConnected(Activity activity) {
		return getBluetoothChatService(activity) != null ? getBluetoothChatService(
				activity).getState() == BluetoothChatService.STATE_CONNECTED
				: false;
	}
	/**
	 * 未连接
	 */
	public static boolean isNonConnect(Activity activity) {
		// With no current service the link counts as not connected, so the result is true.
		return getBluetoothChatService(activity) != null ? getBluetoothChatService(
				activity).getState() == BluetoothChatService.STATE_NONE
				: true;
	}

	/**
	 * Preferences file and key shared with BluetoothDevices, which writes the address that
	 * autoConnect reads.
	 */
	public static final String SP_NAME_DEVICE = "DeviceAddress";
	public static final String SP_KEY_DEVICE = "Address";
	/**
	 * 自动连接已配对的stb设备
	 */
	public static void autoConnect(Activity activity) {
		open(activity);//打开蓝牙
		Set<BluetoothDevice> s =  getPairedDevices();
		//上一次设备地址
		SharedPreferences sp = activity.getSharedPreferences(SP_NAME_DEVICE, Context.MODE_PRIVATE);
		// Reads the address saved by BluetoothDevices on its last pick.
		String recAdd = sp.getString(SP_KEY_DEVICE, "");
		
		int stbCount = 0;
		for(BluetoothDevice device : s){; 
			String name = device.getName();
			String address = device.getAddress();
			
			Pattern p = Pattern.compile("stb");
			// Case-insensitive substring test: a device named "MySTB-01" matches, and a nameless
			// device is tested as an empty name and skipped.
			Matcher m = p.matcher(name == null ? "" : name.toLowerCase());
	        if(m.find()){
				stbCount++;
				// Each matching device gets an instance; the flag is true only for the remembered
				// address.
				BluetoothChatService.addInstance(address, address == null ? false : address.equals(recAdd)); 
	        }
		}
	}

	public static BluetoothAdapter getBluetoothAdapter() {
		// Fetched afresh on each call; it is null on hardware without Bluetooth, which every
		// caller here checks.
		return BluetoothAdapter.getDefaultAdapter();
	}

	public static BluetoothChatService getBluetoothChatService(Activity activity) {
		return BluetoothChatService.getCurrentService();
	}

	/**
	 * 发送消息
	 * @param activity
	 * @param s
	 */
	public static void send(Activity activity, String s) {
		// The message is dropped without notice unless the current service is in STATE_CONNECTED.
		if (isConnected(activity))
			write(activity, s);
	}
	/**
	 * 检查蓝牙是否打开
	 * @param activity
	 */
	public static void open(Activity activity) {
		if (getBluetoothAdapter() != null) {
			if (!getBluetoothAdapter().isEnabled()) {
				Intent enableIntent  = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				// Uses request code 1; the calling activity gets the user's answer later in
				// onActivityResult, so Bluetooth may still be off when this method returns.
				activity.startActivityForResult(enableIntent , 1);
			}
		}
	}

	public static void write(Activity activity, String msg) {
		// Null or empty messages are dropped.
		if (msg != null && !"".equals(msg)) {
			// Encoded with the platform default charset before being handed to the service.
			byte[] send = msg.getBytes();
			BluetoothChatService s = getBluetoothChatService(activity);
			if (s != null) {
				s.write(send);
			}
		}
	}
}
