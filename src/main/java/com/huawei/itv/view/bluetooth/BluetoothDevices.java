/*
 * Scans for nearby Bluetooth devices and lets the user pick one to connect to. onCreate binds the
 * list view to an adapter over the shared device list, registers one receiver for found-device and
 * discovery-finished broadcasts, then starts discovery. Each found device with a non-empty name is
 * appended once, and the adapter is told to redraw. A click cancels discovery, asks
 * BluetoothChatService to connect to the chosen address, stores that address in private
 * preferences, and closes the screen. onDestroy cancels discovery and unregisters the receiver.
 */
package com.huawei.itv.view.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.itv.view.R;

import java.util.ArrayList;
import java.util.List;

public class BluetoothDevices extends Activity {
	private MyAdapter adapter;
	/**
	 * Backing store for the adapter, filled only by the receiver and read by position in
	 * MyAdapter, so row order is the order devices were found.
	 */
	private List<BluetoothDevice> list = new ArrayList<BluetoothDevice>();
	private OnItemClickListener mDeviceClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Without a default adapter the click does nothing and the screen stays open.
			if (BluetoothServer.getBluetoothAdapter() != null) {
				// Discovery is stopped first because a running scan slows down a connection
				// attempt.
				BluetoothServer.getBluetoothAdapter().cancelDiscovery();
				BluetoothDevice device = (BluetoothDevice) parent.getItemAtPosition(position);
				BluetoothServer.open(BluetoothDevices.this);
				String address = device.getAddress();
				// Passes true for the picked address, the same value autoConnect passes only for
				// the last saved address.
				BluetoothChatService.addInstance(address, true);//发起连接
				
				SharedPreferences sp =BluetoothDevices.this.getSharedPreferences(BluetoothServer.SP_NAME_DEVICE, Context.MODE_PRIVATE);
				Editor editor = sp.edit();
				// Saving the address under SP_KEY_DEVICE lets BluetoothServer.autoConnect treat
				// this device as the remembered one next time; commit writes synchronously before
				// finish.
				editor.putString(BluetoothServer.SP_KEY_DEVICE, address);
				editor.commit();
				
				BluetoothDevices.this.finish();
			}
		}
		
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be requested before setContentView; it enables the title spinner toggled by
		// doDiscovery and by the receiver.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.device_list);
		adapter = new MyAdapter();
		final ListView listView = (ListView) findViewById(R.id.devices);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(mDeviceClickListener);

		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		// The same receiver is registered twice with separate filters; the single
		// unregisterReceiver in onDestroy removes both registrations.
		this.registerReceiver(mReceiver, filter);
		filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		this.registerReceiver(mReceiver, filter);
		list.clear();
		doDiscovery();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Exceptions from cancelDiscovery are swallowed so that unregisterReceiver below still
		// runs.
		if (BluetoothServer.getBluetoothAdapter() != null) {
			try {
				BluetoothServer.getBluetoothAdapter().cancelDiscovery();
			} catch (Exception e) {
			}
		}
		unregisterReceiver(mReceiver);
	}

	private void doDiscovery() {
		setProgressBarIndeterminateVisibility(true);
		setTitle("正在扫描蓝牙设备...");
		if (BluetoothServer.getBluetoothAdapter() != null) {
			// A scan already in progress is restarted, so the found devices and the finished
			// broadcast belong to this screen's scan.
			if (BluetoothServer.getBluetoothAdapter().isDiscovering()) {
				BluetoothServer.getBluetoothAdapter().cancelDiscovery();
			}
			BluetoothServer.getBluetoothAdapter().startDiscovery();
		}
	}

	public final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// Unnamed devices are skipped; contains relies on BluetoothDevice.equals, which
				// compares addresses, so a device reported several times in one scan is listed
				// once.
				if (device.getName() != null && !"".equals(device.getName()))
					if (!list.contains(device)) {
						list.add(device);
						adapter.notifyDataSetChanged();
					}
			}
			// Title and spinner are reset when the scan ends, whether or not anything was found.
			if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				setTitle("搜索完毕");
				setProgressBarIndeterminateVisibility(false);
			}
		}
	};

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return BluetoothDevices.this.list.size();
		}

		@Override
		public Object getItem(int position) {
			return BluetoothDevices.this.list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the row id because the list only grows by appending.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BluetoothDevice device = BluetoothDevices.this.list.get(position);
			ViewHolder holder = null;
			// Rows are recycled: a view is inflated and its three text views cached in a
			// ViewHolder tag only when no convertView is supplied.
			if (convertView == null) {
				convertView = BluetoothDevices.this.getLayoutInflater().inflate(
						R.layout.device_item, null);
				holder = new ViewHolder();
				holder.title = (TextView) convertView
						.findViewById(R.id.textView1);
				holder.address = (TextView) convertView
						.findViewById(R.id.textView2);
				holder.summery = (TextView) convertView
						.findViewById(R.id.textView3);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.title.setText(device.getName());
			holder.address.setText(device.getAddress());
			// The third line shows a paired marker for bonded devices and is blanked otherwise, so
			// a recycled row does not keep text from another device.
			holder.summery.setText(device.getBondState() == BluetoothDevice.BOND_BONDED ? "已经配对"
					: "");
			return convertView;
		}

		private class ViewHolder {
			TextView title;
			TextView address;
			TextView summery;
		}
	}
}
