/*
 * Tests the app's Bluetooth features under Robolectric: the remote-control screen, the device
 * picker, connecting to the saved box at start, and sending a programme, channel or film to the
 * TV. The box is a bonded shadow BluetoothDevice, and BluetoothChatService keeps a static current
 * link whose state the tests poll, 3 meaning connected and 0 none. setUp registers an unconnected
 * link for the box, and connect() connects it. waitForState waits for the link's thread and then
 * runs the main looper, and received() reads back from the socket what the app wrote. Shakes are
 * faked through the sensor manager shadow, and a preference decides whether a shake sends
 * anything.
 */
package com.huawei.itv.view.bluetooth;

import static com.huawei.itv.TestServer.idle;
import static com.huawei.itv.TestServer.install;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.itv.model.ChannelScheduleList;
import com.huawei.itv.model.Film;
import com.huawei.itv.model.Schedule;
import com.huawei.itv.ui1209.ActivityItvMain;
import com.huawei.itv.ui1209.custumviews.LiveContainer;
import com.huawei.itv.ui1209.custumviews.LiveDateTab;
import com.huawei.itv.view.ItvDetail;
import com.huawei.itv.view.ItvMain;
import com.huawei.itv.view.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.UUID;

/**
 * Bluetooth jobs (J77 remote, J78 choose the box, J79 auto-connect, J34/J35/J61 send to the TV).
 * The set-top box is Robolectric's Bluetooth stand-in: a bonded device whose RFCOMM socket output
 * the tests read back. Home screens are never destroyed here: ActivityItvMain.onDestroy ends the
 * process.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothJobsTest {
	/**
	 * Toast the app shows when something should go to the TV but no link is connected.
	 */
	private static final String CONNECT_FIRST = "请您先连接蓝牙再使用甩屏功能";
	/**
	 * Increments on every setUp, so the last byte of the address reads 00, 01, 02 and so on; %02X
	 * prints it as two upper-case hex digits.
	 */
	private static int nextAddress;
	private BluetoothAdapter adapter;
	private BluetoothDevice stb;

	@Before
	public void setUp() throws Exception {
		install();
		adapter = BluetoothAdapter.getDefaultAdapter();
		// A fresh address each test: the links the app registers live on between tests.
		stb = device("Living-STB", String.format("00:11:22:33:44:%02X", nextAddress++));
		// The box was chosen while out of reach: there is a link, not connected.
		shadowOf(adapter).setEnabled(false);
		BluetoothChatService.addInstance(stb.getAddress(), true);
		shadowOf(adapter).setEnabled(true);
		// The app's shake detection needs an accelerometer to exist in the sensor manager.
		shadowOf(sensorManager()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
	}

	private static SensorManager sensorManager() {
		return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
	}

	/**
	 * A bonded device with the given name; a null name is allowed and is used to test nameless
	 * devices.
	 */
	private BluetoothDevice device(String name, String address) {
		BluetoothDevice d = adapter.getRemoteDevice(address);
		shadowOf(d).setName(name);
		shadowOf(d).setBondState(BluetoothDevice.BOND_BONDED);
		return d;
	}

	private void connect() throws Exception {
		// Registered again with the adapter now on, the link connects on its own thread, and
		// waitForState(3) waits for that.
		BluetoothChatService.addInstance(stb.getAddress(), true);
		waitForState(3);
	}

	/** Waits for the link's background thread, then delivers its messages to the screen. */
	private static void waitForState(int state) throws Exception {
		// Polls up to 500 times at 10 ms, about 5 seconds, then idles the main looper so the
		// link's handler messages reach the screens, and only then asserts.
		for (int i = 0; i < 500 && BluetoothChatService.getCurrentService().getState() != state; i++) {
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(state, BluetoothChatService.getCurrentService().getState());
	}

	/** What the box has received since the last call. */
	private String received() throws Exception {
		InputStream sink = shadowOf(socket()).getOutputStreamSink();
		// Reads everything available at once; what is read is consumed, so each call returns only
		// what was written since the last one.
		byte[] b = new byte[sink.available()];
		sink.read(b);
		return new String(b, "UTF-8");
	}

	/** The stand-in hands out one RFCOMM socket, the one the app connected. */
	private BluetoothSocket socket() throws Exception {
		return stb.createRfcommSocketToServiceRecord(UUID.randomUUID());
	}

	private static void shake(boolean toggle) {
		// The setting is saved before the event, so the app reads the new value when the shake
		// arrives.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("default_toggle", toggle).commit();
		// Apart from the last shake, as a new shake would be.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
		SensorManager sm = sensorManager();
		// A strong reading on the x axis, with 9.8 on z for gravity at rest, sent to every
		// registered listener.
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] { 25f, 3f, 9.8f }).build());
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return (T) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = find(((ViewGroup) v).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Waits until the list's task has filled it, then returns its first row. */
	private static Object firstRow(ListView list) throws InterruptedException {
		// Keeps idling while the list has no adapter, an empty adapter, or no item at position 0,
		// at most 200 rounds of idle(50).
		for (int i = 0; i < 200 && (list.getAdapter() == null || list.getAdapter().getCount() == 0
				|| list.getItemAtPosition(0) == null); i++) {
			idle(50);
		}
		return list.getItemAtPosition(0);
	}

	@Test
	public void remoteControlSendsKeysAndTextAndShowsTheLink() throws Exception {
		// The link is up before the remote opens: the remote still shows it.
		connect();
		BluetoothControl control = Robolectric.buildActivity(BluetoothControl.class).setup().get();
		TextView status = (TextView) control.findViewById(R.id.connect);
		// The link is already connected here; the wait mainly runs the looper so the remote's
		// status line catches up.
		waitForState(3);
		assertEquals("已连接 Living-STB", status.getText().toString());

		// A button press and a hardware key each go out as a KeyEvent command, and one received()
		// call reads both.
		control.findViewById(R.id.ctrlup).performClick();
		control.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		String sent = received();
		assertTrue(sent, sent.contains("<cmd>KeyEvent</cmd>"));
		assertTrue(sent, sent.contains("<keycode>KEY_DPAD_UP</keycode>"));
		assertTrue(sent, sent.contains("<keycode>KEY_A</keycode>"));
		// Each request carries its own sequence number.
		String[] seqs = sent.split("<seq>");
		assertEquals(Integer.parseInt(seqs[1].split("<")[0]) + 1, Integer.parseInt(seqs[2].split("<")[0]));

		control.findViewById(R.id.ctrlrightup).performClick();
		AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(input).getView()).setText("CCTV");
		sent = received();
		assertTrue(sent, sent.contains("<cmd>TextEvent</cmd>") && sent.contains("<text>CCTV</text >"));

		// The box goes away: the status line follows.
		shadowOf(socket()).getInputStreamFeeder().close();
		waitForState(0);
		assertEquals("无状态", status.getText().toString());
	}

	@Test
	public void pickingAFoundDeviceConnectsAndSavesIt() throws Exception {
		BluetoothDevices screen = Robolectric.buildActivity(BluetoothDevices.class).setup().get();
		BluetoothDevice nameless = device(null, "00:11:22:33:55:01");
		// The box is broadcast twice and a nameless device once, yet the list must show one row:
		// nameless devices are left out and repeats are merged.
		for (BluetoothDevice d : Arrays.asList(nameless, stb, stb)) {
			screen.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, d));
		}
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) screen.findViewById(R.id.devices);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Living-STB", ((TextView) row.findViewById(R.id.textView1)).getText().toString());
		assertEquals("已经配对", ((TextView) row.findViewById(R.id.textView3)).getText().toString());

		// Picking the row finishes the picker, saves the address under "Address" in the
		// "DeviceAddress" preferences and connects to that device.
		list.performItemClick(row, 0, 0);
		assertTrue(screen.isFinishing());
		assertEquals(stb.getAddress(), screen.getSharedPreferences("DeviceAddress", Context.MODE_PRIVATE)
				.getString("Address", null));
		waitForState(3);
		assertEquals("Living-STB", BluetoothChatService.getCurrentService().getDeviceName());
	}

	@Test
	public void startConnectsTheBondedBoxUsedLast() throws Exception {
		BluetoothDevice other = device("Bedroom-STB", "00:11:22:33:66:01");
		// Among several bonded devices, including a nameless one and another box, only the saved
		// address decides which one is connected.
		shadowOf(adapter).setBondedDevices(new HashSet<BluetoothDevice>(Arrays.asList(
				device(null, "00:11:22:33:66:02"), device("Headset", "00:11:22:33:66:03"), other, stb)));
		Application app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("DeviceAddress", Context.MODE_PRIVATE).edit().putString("Address", stb.getAddress()).commit();

		ItvMain splash = Robolectric.buildActivity(ItvMain.class).setup().get();
		// Waits until the splash starts its next activity, at most 300 rounds of idle(50), before
		// checking the link.
		for (int i = 0; i < 300 && shadowOf(splash).getNextStartedActivity() == null; i++) {
			idle(50);
		}
		waitForState(3);
		assertEquals("Living-STB", BluetoothChatService.getCurrentService().getDeviceName());
	}

	/** Opens the live tab's first channel, as a user does, and returns it. */
	private ChannelScheduleList openFirstChannel(ActivityItvMain home) throws Exception {
		// textView3 opens the live tab; its LiveContainer and channel list are then found by type
		// in the window's views.
		home.findViewById(R.id.textView3).performClick();
		LiveContainer live = find(home.getWindow().getDecorView(), LiveContainer.class);
		ListView channels = find(live, ListView.class);
		ChannelScheduleList channel = (ChannelScheduleList) firstRow(channels);
		// Clicking the first channel fills the LiveDateTab schedule list used by the tests.
		channels.performItemClick(null, 0, 0);
		return channel;
	}

	@Test
	public void pastProgrammeIsSentToTheTvOnlyWhenConnected() throws Exception {
		ActivityItvMain home = Robolectric.buildActivity(ActivityItvMain.class).setup().get();
		ChannelScheduleList channel = openFirstChannel(home);
		ListView schedule = find(find(home.getWindow().getDecorView(), LiveDateTab.class), ListView.class);
		// The day's first programme started at midnight.
		Schedule first = (Schedule) firstRow(schedule);

		schedule.performItemClick(null, 0, 0);
		// Entry 0 of the programme's dialog asks to send it to the TV; with no link yet the answer
		// is the connect-first toast.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(CONNECT_FIRST, ShadowToast.getTextOfLatestToast());

		connect();
		schedule.performItemClick(null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		String sent = received();
		// A past programme is sent as channel id, programme id, start and end joined by "@", with
		// media type 3.
		assertTrue(sent, sent.contains("<mediaCode>" + channel.getChannelId() + "@" + first.getSCid() + "@"
				+ first.getStart() + "@" + first.getEnd() + "</mediaCode >"));
		assertTrue(sent, sent.contains("<mediaType>3</mediaType>"));
	}

	@Test
	public void shakeOnTheLiveTabSendsTheOpenChannel() throws Exception {
		connect();
		ActivityItvMain home = Robolectric.buildActivity(ActivityItvMain.class).setup().get();
		ChannelScheduleList channel = openFirstChannel(home);

		// With the setting off a shake sends nothing; with it on, the open channel goes out as
		// channel id "@" channel number, with media type 2.
		shake(false);
		assertEquals("", received());
		shake(true);
		String sent = received();
		assertTrue(sent, sent.contains("<mediaCode>" + channel.getChannelId() + "@" + channel.getChannelNo()
				+ "</mediaCode >"));
		assertTrue(sent, sent.contains("<mediaType>2</mediaType>"));
	}

	@Test
	public void shakeOnAFilmSendsItOnlyWithTheSettingOn() throws Exception {
		Film film = new Film();
		film.setCid("100007");
		film.setTerm("video");
		Robolectric.buildActivity(ItvDetail.class,
				new Intent(RuntimeEnvironment.getApplication(), ItvDetail.class).putExtra("film", film)).setup().get();

		// With the setting on but no link, a shake on the detail screen shows the connect-first
		// toast instead of sending.
		shake(true);
		assertEquals(CONNECT_FIRST, ShadowToast.getTextOfLatestToast());

		connect();
		shake(false);
		assertEquals("", received());
		shake(true);
		String sent = received();
		// The film goes out as its cid followed by "@0@0", with media type 1.
		assertTrue(sent, sent.contains("<mediaCode>100007@0@0</mediaCode >") && sent.contains("<mediaType>1</mediaType>"));
	}
}
