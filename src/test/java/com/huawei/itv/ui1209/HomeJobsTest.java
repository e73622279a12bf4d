/*
 * Drives the app's background jobs and its home-screen controls under Robolectric, with every
 * request answered by the TestServer that install() sets up before each test. Most tests open the
 * home screen through home(), then click views, pick menu items or send broadcasts, and use
 * waitFor to run the main looper until worker threads have finished and their results have reached
 * the UI. Dialogs are found by title through alert, server-side crash reports by field through
 * reports, and menu entries through menuItem. Tests that change the stub's version array put the
 * old value back in a finally block so later tests see what was served before.
 */
package com.huawei.itv.ui1209;

import static com.huawei.itv.TestServer.idle;
import static com.huawei.itv.TestServer.install;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Paint;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.huawei.itv.CrashHandler;
import com.huawei.itv.MyApplication;
import com.huawei.itv.TestServer;
import com.huawei.itv.db.CrashHelper;
import com.huawei.itv.model.ChannelScheduleList;
import com.huawei.itv.model.CommendChannel;
import com.huawei.itv.model.CrashInfo;
import com.huawei.itv.model.Film;
import com.huawei.itv.model.Session;
import com.huawei.itv.model.Version;
import com.huawei.itv.ui1209.custumviews.ChannelChangeDialog;
import com.huawei.itv.ui1209.custumviews.LiveDateTab;
import com.huawei.itv.ui1209.custumviews.SwitchTabHead;
import com.huawei.itv.util.ItvMessage;
import com.huawei.itv.version.ItvVersionUpdate;
import com.huawei.itv.view.ItvAbout;
import com.huawei.itv.view.ItvCollectTabs;
import com.huawei.itv.view.ItvFriends;
import com.huawei.itv.view.ItvGuess;
import com.huawei.itv.view.ItvHelp;
import com.huawei.itv.view.ItvHotPlay;
import com.huawei.itv.view.ItvInfo;
import com.huawei.itv.view.ItvMain;
import com.huawei.itv.view.ItvRecommand;
import com.huawei.itv.view.ItvReminder;
import com.huawei.itv.view.R;
import com.huawei.itv.view.bluetooth.BluetoothControl;
import com.huawei.itv.view.login.ItvLogin;
import com.huawei.itv.xml.openapi.XMLOChannelHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Background jobs (crash capture and upload, exception report, phone reset, update checks, home
 * preloads) and the home screen's own controls, against the stand-in server. Home screens are
 * never destroyed here: ActivityItvMain.onDestroy ends the process.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

	/**
	 * The application that install() returns; used here for system services, preferences, the
	 * crash store and the package name.
	 */
	private Application app;

	@Before
	public void setUp() throws Exception {
		// Runs before every test, so each one starts from a freshly installed application and
		// server.
		app = install();
	}

	@Test
	public void uncaughtExceptionIsLoggedStoredAndItsUploadBroadcastScheduled() throws Exception {
		// External storage is marked as mounted so that the crash log checked below has somewhere
		// to be written.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// One-element array so the anonymous SecurityManager can record the exit status; -1 means
		// System.exit was never reached.
		final int[] exit = { -1 };
		// The manager in force before the test, restored in the finally block whatever the
		// crashing thread does.
		SecurityManager old = System.getSecurityManager();
		// Lets the handler's System.exit be seen without ending the test run.
		System.setSecurityManager(new SecurityManager() {
			// Both permission checks allow everything, so installing this manager changes nothing
			// but the handling of exit.
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkPermission(Permission perm, Object context) {
			}

			@Override
			public void checkExit(int status) {
				// The status is recorded first, then the throw stops the exit; the exception ends
				// only the thread that was already dying.
				exit[0] = status;
				throw new SecurityException("exit " + status);
			}
		});
		try {
			// The exception is thrown on a new thread so that it reaches the uncaught-exception
			// handler rather than failing the test itself.
			Thread t = new Thread(() -> {
				throw new IllegalStateException("J2 崩溃");
			});
			t.start();
			// join returns once the thread has ended, which is after its uncaught-exception
			// handler has run, so the log, the stored crash and the alarm are all in place
			// afterwards; 10 s bounds a hang.
			t.join(10000);
		} finally {
			System.setSecurityManager(old);
		}
		// The handler must have asked to exit with status 10.
		assertEquals(10, exit[0]);
		// The log lies at <external storage>/Android/<package name>/ followed by the name in
		// CrashHandler.ITV_CRASH_LOG.
		File log = new File(Environment.getExternalStorageDirectory(),
				"Android/" + app.getPackageName() + "/" + CrashHandler.ITV_CRASH_LOG);
		assertTrue(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).contains("异常描述：J2 崩溃"));
		// The same crash is also kept in the database for a later upload, exactly once.
		List<CrashInfo> saved = new CrashHelper(app).getAllSavedCrashInfo();
		assertEquals(1, saved.size());
		assertEquals("J2 崩溃", saved.get(0).getCrashMsg());

		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// The handler schedules its upload as an alarm whose PendingIntent carries
		// CrashReportReceiver.ACTION_ITV_CRASH.
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
		assertEquals(CrashReportReceiver.ACTION_ITV_CRASH, shadowOf(alarm.operation).getSavedIntent().getAction());
		// When the alarm goes off, the receiver says why the app closed and uploads the crash.
		alarm.operation.send();
		// The upload runs off the main thread; the store empties only after the server has taken
		// the report.
		waitFor(() -> new CrashHelper(app).getAllSavedCrashInfo().isEmpty());
		assertTrue(ShadowToast.getTextOfLatestToast().contains("因发生问题而需要退出"));
		// Exactly one report reached the server, so the crash was not sent twice.
		assertEquals(1, reports("crash_msg", "J2 崩溃").size());
	}

	@Test
	public void startBroadcastUploadsSavedCrashesAndDeletesTheAcceptedOnes() throws Exception {
		// A crash saved before the home screen opens, as if left over from an earlier run.
		new CrashHelper(app).insertCrashInfo(new CrashInfo(app, new IllegalStateException("J3 上次崩溃")));
		// Opening the home screen is enough to start the upload; no alarm is involved on this
		// path.
		Robolectric.buildActivity(ItvMain.class).setup();
		waitFor(() -> new CrashHelper(app).getAllSavedCrashInfo().isEmpty());
		Map<String, String> report = reports("crash_msg", "J3 上次崩溃").get(0);
		assertEquals("崩溃", report.get("exception_description"));
		// No toast: unlike the alarm path, the upload at start-up tells the user nothing.
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void failedHardwareAccelerationSwitchIsReported() throws Exception {
		// Reports already held are counted first, so that only one added by this tab head makes
		// the wait below pass.
		int before = reports("exception_description", "关闭硬件加速").size();
		// A tab head whose layer type cannot be set by the constructor's reflective call.
		new SwitchTabHead(app, null) {
			@Override
			public void setLayerType(int layerType, Paint paint) {
				throw new UnsupportedOperationException("J4 no layers");
			}
		};
		// The report is sent in the background, so the test waits for the count to grow rather
		// than checking it straight away.
		waitFor(() -> reports("exception_description", "关闭硬件加速").size() > before);
	}

	@Test
	public void bootBroadcastClearsTheStoredPhoneNumber() throws Exception {
		Session.setPhone(app, "18912345678");
		// The boot broadcast reaches whichever receiver the app registers for
		// ACTION_BOOT_COMPLETED.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// idle(0) delivers the queued broadcast on the main looper before the phone number is
		// read.
		idle(0);
		// Cleared means an empty string, not null.
		assertEquals("", Session.getPhone());
	}

	@Test
	public void homeStartRefreshesLogosFillsBothListsAndOffersTheNewVersion() throws Exception {
		// Reset to null so that the wait below sees the ids set by this home screen's logo refresh
		// and not ones left by an earlier test.
		XMLOChannelHandler.ids = null;
		ActivityItvMain home = home();
		waitFor(() -> XMLOChannelHandler.ids != null);
		// containsAll allows the refresh to bring more ids than the five checked here.
		assertTrue(XMLOChannelHandler.ids.containsAll(Arrays.asList("cctv1", "cctv5", "hunan", "jiangsu", "city")));

		// tags keeps only rows tagged with a Film, so divider rows in the list are skipped.
		List<Object> hot = tags(home.findViewById(R.id.index_dianbo_list), Film.class);
		List<Object> ranked = ActivityItvMain.HOT_FILM_TASK.getData();
		// The home list shows the first ten ranked films in order; with 25 ranked films it must
		// equal ranked.subList(0, 10), and with 4 all four.
		assertEquals(ranked.subList(0, Math.min(10, ranked.size())), hot);
		// Without this check two empty lists would pass the equality above.
		assertTrue(!hot.isEmpty());

		// Three featured channels, each with the programme on now and the next one.
		assertEquals(6, tags(home.findViewById(R.id.index_live_list), CommendChannel.class).size());
		Fragment3 live = (Fragment3) home.getSupportFragmentManager().findFragmentById(R.id.fragment_3);
		// The live tab's own recommend list fills from a separate load, so it is waited for on its
		// own.
		waitFor(() -> live.liveComListView.getAdapter().getCount() == 6);

		// The served version is newer, so the offer appears by itself at start without any click.
		waitFor(() -> alert("已发布新版本，是否更新？") != null);
		assertTrue(shadowOf(alert("已发布新版本，是否更新？")).getMessage().toString().contains("更新版本：1.3.0"));
	}

	@Test
	public void sameVersionStartsSilentAndTheMoreRowSaysLatest() throws Exception {
		// The stub's version array is changed in place; index 0 is the version code served, and
		// index 3 is the package file name, as the download tests show.
		String[] version = TestServer.stub().version;
		String served = version[0];
		// Serving 1.0 means the check at start finds nothing newer and stays silent.
		version[0] = "1.0";
		try {
			ActivityItvMain home = home();
			// textView5 shows the page that holds the more_option_update row.
			home.findViewById(R.id.textView5).performClick();
			home.findViewById(R.id.more_option_update).performClick();
			Dialog checking = ShadowDialog.getLatestDialog();
			// A progress dialog shows while the check runs.
			assertTrue(checking instanceof ProgressDialog && checking.isShowing());
			waitFor(() -> alert("提示") != null);
			assertEquals(home.getString(R.string.already_latest_version), shadowOf(alert("提示")).getMessage().toString());
			// The progress dialog is closed before the result is shown.
			assertTrue(!checking.isShowing());
			assertNull(alert("已发布新版本，是否更新？"));

			// Versions compare part by part: 0.9.9 is older than 1.0, 2 is newer.
			alert("提示").dismiss();
			version[0] = "0.9.9";
			home.findViewById(R.id.more_option_update).performClick();
			// The previous 提示 dialog was dismissed, so a non-null result here is a new one.
			waitFor(() -> alert("提示") != null);
			assertNull(alert("已发布新版本，是否更新？"));
			// Against 1.0 the first parts already differ, 2 against 1, so 2 counts as newer even
			// though it has fewer parts.
			version[0] = "2";
			home.findViewById(R.id.more_option_update).performClick();
			waitFor(() -> alert("已发布新版本，是否更新？") != null);
		} finally {
			// Put back whatever happens above, so the served version is as before for later tests.
			version[0] = served;
		}
	}

	@Test
	public void menuUpdateDownloadsThePackageAndHandsItToTheInstaller() throws Exception {
		// The package is written to external storage, which must read as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityItvMain home = home();
		AlertDialog download = accept(checkFromMenu(home));
		Intent install = null;
		// Polls for the installer intent for up to 300 rounds of idle(50), since the download runs
		// on another thread.
		for (int i = 0; i < 300 && install == null; i++) {
			idle(50);
			install = shadowOf(home).getNextStartedActivity();
		}
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		// The package is saved in the root of external storage under the served file name.
		assertEquals(new File(Environment.getExternalStorageDirectory(), TestServer.stub().version[3]), apk);
		assertTrue(apk.length() > 0);
		// The download dialog's view is a ProgressBar, which ends full at 100.
		assertEquals(100, ((ProgressBar) shadowOf(download).getView()).getProgress());
	}

	@Test
	public void failedDownloadSaysSo() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String[] version = TestServer.stub().version;
		// Kept so the served package name can be put back in the finally block.
		String served = version[3];
		ActivityItvMain home = home();
		AlertDialog offer = checkFromMenu(home);
		// The offered package is withdrawn from the server before the download starts.
		version[3] = "withdrawn.apk";
		try {
			AlertDialog download = accept(offer);
			// The download fails and its dialog's message changes in place instead of a new dialog
			// appearing.
			waitFor(() -> shadowOf(download).getMessage().toString().startsWith("更新失败"));
		} finally {
			version[3] = served;
		}
		// A failed download must not hand anything to the installer.
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void packageOfUnknownLengthDownloadsAndInstalls() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A server that sends the package in chunks and names no length.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", x -> {
			// A response length of 0 makes the JDK server use chunked transfer encoding, so no
			// Content-Length reaches the client.
			x.sendResponseHeaders(200, 0);
			// 10000 zero bytes, checked against the saved file's length at the end.
			x.getResponseBody().write(new byte[10000]);
			x.close();
		});
		server.start();
		// A Version built by hand skips the server's version check and points the download
		// straight at the local server.
		Version version = new Version();
		version.setVersionCode("1.3.0");
		version.setApkName("chunked.apk");
		version.setUpdateUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/chunked.apk");
		// A plain Activity is enough to host the update dialogs and to record the started
		// installer.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		try {
			// update(true) brings up the offer dialog that is accepted on the next line.
			new ItvVersionUpdate(activity, version).update(true);
			accept(alert("已发布新版本，是否更新？"));
			// peek leaves the intent in place so it can be read after the server has stopped.
			waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		} finally {
			server.stop(0);
		}
		// The saved file holds all 10000 bytes, so nothing was cut short for want of a length.
		assertEquals(10000, new File(shadowOf(activity).getNextStartedActivity().getData().getPath()).length());
	}

	@Test
	public void titleBackButtonLeavesTheOpenChannelSchedule() throws Exception {
		ActivityItvMain home = home();
		Fragment3 live = liveTab(home);
		// Child 1 of the container is the channel list; opening a channel adds its schedule page
		// as child 2.
		ListView channels = (ListView) live.con.getChildAt(1);
		channels.performItemClick(channels.getAdapter().getView(0, null, channels), 0, 0);
		idle(0);
		assertTrue(live.con.getChildAt(2) instanceof LiveDateTab);
		View back = home.findViewById(R.id.main_back_button);
		// The title back button is visible while a schedule page is on top.
		assertEquals(View.VISIBLE, back.getVisibility());
		back.performClick();
		idle(0);
		// After back the container is at its top level again.
		assertTrue(live.con.isTop());
		// The category button, hidden on the schedule page, shows again.
		assertEquals(View.VISIBLE, home.findViewById(R.id.live_type_change_button).getVisibility());
	}

	@Test
	public void backOnHomeAsksBeforeLeaving() throws Exception {
		ActivityItvMain home = home();
		// The first back press only asks; the prompt must not finish the screen.
		pressBack(home);
		AlertDialog ask = alert("提示");
		assertEquals("确认退出程序？", shadowOf(ask).getMessage().toString());
		assertTrue(!home.isFinishing());
		// The negative button dismisses the prompt and keeps the screen.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(0);
		assertTrue(!home.isFinishing());
		pressBack(home);
		// A second back press asks again, and the positive button finishes the screen.
		alert("提示").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		assertTrue(home.isFinishing());
	}

	@Test
	public void shareButtonOffersTheAppTextToShareAppsButBluetooth() throws Exception {
		PackageManager pm = app.getPackageManager();
		// Two apps are registered for text/plain ACTION_SEND, one of them the Bluetooth package.
		for (String pkg : new String[] { "org.example.notes", "com.android.bluetooth" }) {
			ResolveInfo info = new ResolveInfo();
			info.activityInfo = new ActivityInfo();
			info.activityInfo.packageName = pkg;
			info.activityInfo.name = pkg + ".Send";
			shadowOf(pm).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
		}
		ActivityItvMain home = home();
		home.findViewById(R.id.main_share_button).performClick();
		// The share button starts a chooser, not the share intent directly.
		Intent chooser = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The chooser's main intent is aimed by package at the one app that is not Bluetooth.
		assertEquals("org.example.notes", send.getPackage());
		assertEquals(ItvMessage.msg, send.getStringExtra(Intent.EXTRA_TEXT));
		// With only one app left, it is the main intent and no extra initial intents remain.
		assertEquals(0, chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS).length);
	}

	@Test
	public void categoryButtonReloadsTheChannelsOfThePickedCategory() throws Exception {
		ActivityItvMain home = home();
		Fragment3 live = liveTab(home);
		// The category button opens a dialog whose entries load in the background.
		home.findViewById(R.id.live_type_change_button).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		ViewGroup items = (ViewGroup) dialog.findViewById(R.id.dialog_linear_channel_change);
		// Three entries are expected; child 1 is the 卫视 category.
		waitFor(() -> items.getChildCount() == 3);
		assertEquals("卫视", ((TextView) items.getChildAt(1)).getText().toString());
		items.getChildAt(1).performClick();
		ListView channels = (ListView) live.con.getChildAt(1);
		// The channel list is reloaded with just the two channels of that category.
		waitFor(() -> Arrays.asList("湖南卫视", "江苏卫视").equals(channelNames(channels)));
		// No category after one loads all channels again.
		live.onChannelChange((ChannelChangeDialog.ChannelCategory) items.getChildAt(1).getTag(), null);
		// More than two names shows the full list is back.
		waitFor(() -> channelNames(channels).size() > 2);
	}

	@Test
	public void menuEntriesOpenTheirScreensAndLoggedOutUsersSignInFirst() throws Exception {
		ActivityItvMain home = home();
		// Logged out, the entries that need an account start ItvLogin instead of their screen; the
		// last four open the same screen either way.
		Class<?>[] loggedOut = { ItvLogin.class, ItvCollectTabs.class, ItvLogin.class, ItvReminder.class, ItvLogin.class,
				ItvLogin.class, BluetoothControl.class, ActivityFeedBack.class, ItvAbout.class, ItvHelp.class };
		Class<?>[] loggedIn = { ItvInfo.class, ItvCollectTabs.class, ItvFriends.class, ItvReminder.class, ItvGuess.class,
				ItvRecommand.class, BluetoothControl.class, ActivityFeedBack.class, ItvAbout.class, ItvHelp.class };
		// entries, loggedOut and loggedIn are parallel: entry i must start loggedOut[i] or
		// loggedIn[i].
		int[] entries = { R.string.title_9, R.string.title_10, R.string.title_14, R.string.title_12, R.string.title_15,
				R.string.title_16, R.string.options_controller, R.string.options_feed_back, R.string.options_about,
				R.string.options_help };
		for (Class<?>[] expected : new Class<?>[][] { loggedOut, loggedIn }) {
			// NOACCESSTOKEN stands for the logged-out state; any other token counts as logged in.
			Session.setAccessToken(app, expected == loggedIn ? "token-10001" : Session.NOACCESSTOKEN);
			for (int i = 0; i < entries.length; i++) {
				// Each call builds a fresh menu, so the title is checked against the string
				// resource for every entry.
				MenuItem item = menuItem(home, entries[i]);
				assertEquals(home.getString(entries[i]), item.getTitle().toString());
				home.onOptionsItemSelected(item);
				// getNextStartedActivity removes the intent it returns, so each selection is
				// checked against its own intent.
				assertEquals(expected[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
			}
		}
	}

	@Test
	public void logoutAsksThenClearsTheTokensAndSaysSoWhenLoggedOut() throws Exception {
		ActivityItvMain home = home();
		// Tokens are set after the home screen opens so that logout has something to clear.
		Session.setAccessToken(app, "token-10001");
		Session.setRefreshToken(app, "refresh-10001");
		home.onOptionsItemSelected(menuItem(home, R.string.options_logout));
		AlertDialog ask = alert("提示");
		assertEquals("确认注销登录信息？", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);
		// Logout writes the NOACCESSTOKEN and NOREFRESHTOKEN values rather than removing the keys,
		// since the null defaults are not returned.
		assertEquals(Session.NOACCESSTOKEN, sp.getString(Session.ACCESSTOKEN, null));
		assertEquals(Session.NOREFRESHTOKEN, sp.getString(Session.REFRESHTOKEN, null));
		assertTrue(!Session.isLogin());

		// With nothing stored, logout shows a toast at once instead of the confirm dialog.
		home.onOptionsItemSelected(menuItem(home, R.string.options_logout));
		idle(0);
		assertEquals("无登录信息！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void exitEntryClosesTheHomeScreen() throws Exception {
		ActivityItvMain home = home();
		home.onOptionsItemSelected(menuItem(home, R.string.options_exit));
		// onDestroy's System.exit(0) would end the test run, so the home screen is not destroyed here.
		assertTrue(home.isFinishing());

		// The older screens' exit prompt: 确定 closes the screen (a hosted one takes its host with it).
		ItvAbout about = Robolectric.buildActivity(ItvAbout.class).setup().get();
		// exit shows the confirm prompt clicked on the next line.
		about.exit();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		assertTrue(about.isFinishing());
		// Robolectric's tabs start no embedded screen, so the ranking list is given its host by hand.
		ItvHotPlay ranking = Robolectric.buildActivity(ItvHotPlay.class).setup().get();
		// Without a parent, exit would have no host to close along with the ranking screen.
		shadowOf(ranking).setParent(Robolectric.buildActivity(TabActivity.class).setup().get());
		ranking.exit();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		assertTrue(ranking.isFinishing());
	}

	/** Opens the home screen, waits until its lists are in and drops the screens it started. */
	private static ActivityItvMain home() throws Exception {
		// Reset before each home screen; LiveJobsTest sets it to true in one test.
		MyApplication.shareItving = false;
		ActivityItvMain home = TestServer.home();
		// Screens started while the home screen loaded are dropped, so tests see only those their
		// own clicks start.
		shadowOf(home).clearNextStartedActivities();
		return home;
	}

	/** Shows the live tab, on its 正在播出 page, once its channels are in. */
	private static Fragment3 liveTab(ActivityItvMain home) throws Exception {
		home.findViewById(R.id.textView3).performClick();
		Fragment3 live = (Fragment3) home.getSupportFragmentManager().findFragmentById(R.id.fragment_3);
		ListView channels = (ListView) live.con.getChildAt(1);
		// More than two names rules out a list still holding only one category's two channels.
		waitFor(() -> channelNames(channels).size() > 2);
		return live;
	}

	/** The tags of the group's children that are of the type, in order. */
	private static List<Object> tags(View group, Class<?> type) {
		List<Object> found = new ArrayList<>();
		// group must be a ViewGroup; each child's tag is kept only if it is an instance of type.
		for (int i = 0; i < ((ViewGroup) group).getChildCount(); i++) {
			if (type.isInstance(((ViewGroup) group).getChildAt(i).getTag())) {
				found.add(((ViewGroup) group).getChildAt(i).getTag());
			}
		}
		return found;
	}

	private static List<String> channelNames(ListView list) {
		List<String> names = new ArrayList<>();
		// A list without an adapter yet gives an empty result; rows such as "更多>>" that hold no
		// ChannelScheduleList are skipped.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			if (list.getItemAtPosition(i) instanceof ChannelScheduleList) {
				names.add(((ChannelScheduleList) list.getItemAtPosition(i)).getChannelName());
			}
		}
		return names;
	}

	/** Checks for updates from the menu and returns the offer of the newer version. */
	private static AlertDialog checkFromMenu(ActivityItvMain home) throws Exception {
		// The offer shown at start is closed first, so the wait after the menu click finds a new
		// offer and not that one.
		waitFor(() -> alert("已发布新版本，是否更新？") != null);
		alert("已发布新版本，是否更新？").dismiss();
		home.onOptionsItemSelected(menuItem(home, R.string.options_update));
		// The latest dialog right after the click is the checking dialog, with the
		// checking_new_version text.
		assertEquals(home.getString(R.string.checking_new_version),
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		waitFor(() -> alert("已发布新版本，是否更新？") != null);
		return alert("已发布新版本，是否更新？");
	}

	/** Accepts the offered version and returns the download dialog. */
	private static AlertDialog accept(AlertDialog offer) throws Exception {
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// idle(0) runs the click's work so that the download dialog is showing before it is looked
		// up.
		idle(0);
		AlertDialog download = alert("版本升级");
		assertTrue(download.isShowing());
		return download;
	}

	/** The menu item with this id, from the menu the home screen builds. */
	private static MenuItem menuItem(ActivityItvMain home, int id) {
		RoboMenu menu = new RoboMenu(home);
		home.onCreateOptionsMenu(menu);
		MenuItem item = menu.findItem(id);
		// Entries not found at the top level are looked up in the submenu of the menu's first
		// item.
		return item != null ? item : menu.getItem(0).getSubMenu().findItem(id);
	}

	/** The showing alert dialog with this title, or null. */
	private static AlertDialog alert(String title) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// Only showing dialogs count; String.valueOf turns a missing title into "null" instead
			// of throwing.
			if (d instanceof AlertDialog && d.isShowing() && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
				return (AlertDialog) d;
			}
		}
		return null;
	}

	private static void pressBack(Activity activity) {
		// A down and an up event together make one back press.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// Runs what the key press queued, such as the exit prompt.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The stand-in server's crash reports whose field contains the text. */
	private static List<Map<String, String>> reports(String field, String text) {
		List<Map<String, String>> found = new ArrayList<>();
		// The list is copied while holding the stub's lock, so reports added during the loop
		// cannot disturb it.
		synchronized (TestServer.stub()) {
			for (Map<String, String> r : new ArrayList<>(TestServer.stub().crashReports)) {
				// A missing field reads as "null", so it never throws and matches only text that
				// "null" contains.
				if (String.valueOf(r.get(field)).contains(text)) {
					found.add(r);
				}
			}
		}
		return found;
	}

	/** Runs the main looper until the condition holds, for at most 15 s. */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// All waits in this class share the same 15 s limit.
		TestServer.waitFor(15000, done);
	}
}
