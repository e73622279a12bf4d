/*
 * Keeps one connection object per Bluetooth address in a static map, with at most one of them
 * current. addInstance switches the current object and disconnects the previous one. connect opens
 * an RFCOMM socket to the serial-port service on its own thread, drains incoming bytes until the
 * link breaks, and then disconnects. setState forwards changes to the main-thread handler only for
 * the current instance, and the handler passes them to a callback held weakly.
 */
package com.huawei.itv.view.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.huawei.itv.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 与机顶盒的蓝牙RFCOMM连接。每个设备地址一个实例，只有当前实例向界面报告状态：
 * 消息的what为状态，Bundle的"device_name"为设备名称，在主线程送到回调。
 */
public class BluetoothChatService {
	public static final int STATE_NONE = 0;
	public static final int STATE_LISTEN = 1;
	public static final int STATE_CONNECTING = 2;
	public static final int STATE_CONNECTED = 3;
	/** 串口服务(SPP)的UUID **/
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private static final String TAG = "BluetoothChatService";

	/**
	 * Entries are only added and never removed, so every later addInstance for an address reuses
	 * the same object; it is guarded by the class lock of addInstance.
	 */
	private static Map<String, BluetoothChatService> services = new HashMap<String, BluetoothChatService>();
	/**
	 * Volatile because setState on a connect thread reads it while addInstance on another thread
	 * may change it.
	 */
	private static volatile BluetoothChatService currentService;
	/** 回调是前台Activity，当前实例更换后仍然有效 **/
	private static WeakReference<Handler.Callback> callback;
	private static Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// The weak reference may already be cleared, and the message is then dropped.
			Handler.Callback c = callback == null ? null : callback.get();
			if (c != null) {
				c.handleMessage(msg);
			}
		}
	};

	private String address;
	private String deviceName;
	private int state = STATE_NONE;
	private BluetoothSocket socket;
	private OutputStream out;
	/**
	 * The thread that owns the socket. disconnect clears it, and a thread that finds it is no
	 * longer the owner quits without touching the shared fields.
	 */
	private Thread connectThread;

	private BluetoothChatService(String address) {
		this.address = address;
	}

	/**
	 * 登记设备；makeCurrent为true时设为当前实例并发起连接，之前的当前实例断开。
	 */
	public static synchronized void addInstance(String address, boolean makeCurrent) {
		BluetoothChatService service = services.get(address);
		if (service == null) {
			service = new BluetoothChatService(address);
			services.put(address, service);
		}
		if (!makeCurrent) {
			return;
		}
		BluetoothChatService previous = currentService;
		currentService = service;
		// The previous instance is disconnected only after the switch, so its STATE_NONE is not
		// forwarded, since it is no longer current.
		if (previous != null && previous != service) {
			previous.disconnect();
		}
		// Only a disconnected instance connects again, so one that is already connecting or
		// connected is left alone.
		if (service.getState() == STATE_NONE) {
			service.connect();
		}
	}

	public static BluetoothChatService getCurrentService() {
		return currentService;
	}

	public synchronized int getState() {
		return state;
	}

	public String getDeviceName() {
		return deviceName;
	}

	/**
	 * 登记回调，并向它报告当前状态。
	 */
	public synchronized void setCallback(Handler.Callback callback) {
		BluetoothChatService.callback = new WeakReference<Handler.Callback>(callback);
		// Sends the current state again so that a new screen starts in step; it is forwarded only
		// if this is the current instance.
		setState(state);
	}

	private synchronized void setState(int state) {
		this.state = state;
		if (this == getCurrentService()) {
			// The state code becomes the message's what.
			Message msg = handler.obtainMessage(state);
			Bundle b = new Bundle();
			b.putString("device_name", deviceName);
			msg.setData(b);
			handler.sendMessage(msg);
		}
	}

	/**
	 * 连接会阻塞，放在后台线程；蓝牙未打开时直接回到无状态。
	 */
	private synchronized void connect() {
		final BluetoothAdapter adapter = BluetoothServer.getBluetoothAdapter();
		if (adapter == null || !adapter.isEnabled()) {
			setState(STATE_NONE);
			return;
		}
		final BluetoothDevice device = adapter.getRemoteDevice(address);
		// The name is read before the thread starts, so the CONNECTING report already carries it.
		deviceName = device.getName();
		setState(STATE_CONNECTING);
		connectThread = new Thread() {
			@Override
			public void run() {
				BluetoothSocket s = null;
				try {
					// Discovery slows a connection down, so it is cancelled first.
					adapter.cancelDiscovery();
					s = device.createRfcommSocketToServiceRecord(SPP_UUID);
					synchronized (BluetoothChatService.this) {
						// disconnect may have run meanwhile, which makes this thread stale, and it
						// must not install its socket.
						if (connectThread != this) {
							return;
						}
						// Published before the blocking connect so that disconnect can close it,
						// which ends connect with an IOException.
						socket = s;
					}
					// Blocks until connected or failed, and runs outside the lock so other calls
					// aren't held up.
					s.connect();
					InputStream in = s.getInputStream();
					synchronized (BluetoothChatService.this) {
						if (connectThread != this) {
							return;
						}
						out = s.getOutputStream();
						setState(STATE_CONNECTED);
					}
					// 机顶盒的应答没有用处，读掉；读失败即连接断开
					byte[] buffer = new byte[1024];
					// read returns -1 at end of stream or throws on a broken link, and either way
					// the loop ends.
					while (in.read(buffer) != -1) {
					}
				} catch (IOException e) {
					Log.e(TAG, "connect " + address, e);
				}
				synchronized (BluetoothChatService.this) {
					// Only the owning thread cleans up, so a stale thread leaves a newer
					// connection alone.
					if (connectThread == this) {
						disconnect();
					}
				}
			}
		};
		connectThread.start();
	}

	/**
	 * 断开连接，回到无状态。
	 */
	private synchronized void disconnect() {
		// Clearing the owner first makes a running connect thread stale.
		connectThread = null;
		out = null;
		if (socket != null) {
			try {
				// Closing the socket unblocks a connect or read in progress on the connect thread.
				socket.close();
			} catch (IOException e) {
			}
			socket = null;
		}
		setState(STATE_NONE);
	}

	/**
	 * 已连接时发送数据，发送失败即断开。
	 */
	public synchronized void write(byte[] buffer) {
		// Data is dropped without notice when not connected; out is set only together with
		// STATE_CONNECTED.
		if (state != STATE_CONNECTED) {
			return;
		}
		try {
			out.write(buffer);
		} catch (IOException e) {
			Log.e(TAG, "write " + address, e);
			// A failed write ends the connection, and the connect thread then finds it is stale
			// once its read fails, so it doesn't disconnect twice.
			disconnect();
		}
	}
}
