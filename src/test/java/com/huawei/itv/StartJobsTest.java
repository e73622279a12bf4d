/*
 * Drives the app from its launcher through the first screen, the home screen's five bottom tabs
 * and the first-run guide under Robolectric, with the stub server answering. Every test begins
 * with install(). The main looper is stepped with idle() while the app's background threads reach
 * the server. Started screens are read from the shadow's queue of started intents rather than run.
 */
package com.huawei.itv;

import static com.huawei.itv.TestServer.home;
import static com.huawei.itv.TestServer.idle;
import static com.huawei.itv.TestServer.install;
import static com.huawei.itv.TestServer.swipeLeft;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huawei.itv.dao.DataServices;
import com.huawei.itv.ui1209.ActivityItvMain;
import com.huawei.itv.view.ItvDisplay_1;
import com.huawei.itv.view.ItvMain;
import com.huawei.itv.view.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

/**
 * Start-up jobs: the splash (J1), the home screen's tabs (J13) and the first-run guide (J6), from
 * the manifest's launcher on, against the stand-in server. Home screens are never destroyed here:
 * ActivityItvMain.onDestroy ends the process.
 */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

	@Before
	public void setUp() throws Exception {
		install();
	}

	@Test
	public void launcherSplashChecksTheServerThenOpensTheHomeScreen() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The manifest's launcher must be ItvMain, and the first screen is then built from this
		// very intent.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(ItvMain.class.getName(), launch.getComponent().getClassName());

		ItvMain splash = Robolectric.buildActivity(ItvMain.class, launch).setup().get();
		Intent next = null;
		// At most 300 rounds of 50 ms. If nothing is started, next stays null and the assertion
		// below throws.
		for (int i = 0; i < 300 && next == null; i++) {
			idle(50);
			next = shadowOf(splash).getNextStartedActivity();
		}
		assertEquals(ActivityItvMain.class.getName(), next.getComponent().getClassName());
		assertEquals("连接完毕！", ((TextView) splash.findViewById(R.id.text_main_info)).getText().toString());
		assertTrue(splash.isFinishing());

		// A version that can't be read is reported as 未知, encoded like the other values.
		DataServices.statisticsImei(new ContextWrapper(app) {
			@Override
			public String getPackageName() {
				return "no.such.app";
			}
		}, "imei", null);
		// The stub records each statistics call's parameters as a map, and the last entry belongs
		// to this call.
		List<Map<String, String>> reports = TestServer.stub().statistics;
		assertEquals("未知", reports.get(reports.size() - 1).get("itv_version"));
	}

	@Test
	public void bottomTabsSwitchFragmentTitleAndButtons() throws Exception {
		ActivityItvMain home = home();
		FragmentManager fm = home.getSupportFragmentManager();
		int[] tabs = { R.id.textView1, R.id.textView2, R.id.textView3, R.id.textView4, R.id.textView5 };
		// Index i in both arrays and in MAIN_TITES belongs to one tab, and clicking tab i must
		// leave only fragment i shown.
		int[] fragments = { R.id.fragment_1, R.id.fragment_2, R.id.fragment_3, R.id.fragment_4, R.id.fragment_5 };
		for (int i = tabs.length - 1; i >= 0; i--) {
			home.findViewById(tabs[i]).performClick();
			// idle(0) runs what the click left on the main looper, such as the fragment switch,
			// before the views are read.
			idle(0);
			for (int j = 0; j < fragments.length; j++) {
				assertEquals("tab " + i + ", fragment " + j, i == j, fm.findFragmentById(fragments[j]).getView().isShown());
			}
			assertEquals(ActivityItvMain.MAIN_TITES[i], ((TextView) home.findViewById(R.id.main_title)).getText().toString());
			int bar = i == 0 ? View.VISIBLE : View.INVISIBLE;
			assertEquals(bar, home.findViewById(R.id.main_logo).getVisibility());
			assertEquals(bar, home.findViewById(R.id.main_share_button).getVisibility());
		}
	}

	@Test
	public void firstRunGuideClosesAfterItsLastPageAndShowsOnce() throws Exception {
		// Set before home() builds the screen, since the guide is expected only while this static
		// flag is off.
		MyApplication.shareItving = false;
		Intent guide = shadowOf(home()).getNextStartedActivity();
		assertEquals(ItvDisplay_1.class.getName(), guide.getComponent().getClassName());

		Activity display = Robolectric.buildActivity(ItvDisplay_1.class, guide).setup().get();
		ViewGroup pager = (ViewGroup) ((ViewGroup) display.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(6, pager.getChildCount());
		// The first five swipes keep the guide open; the sixth, made from the last page, closes
		// it.
		for (int page = 0; page < 6; page++) {
			assertTrue("closed on page " + page, !display.isFinishing());
			swipeLeft(pager);
		}
		assertTrue(display.isFinishing());

		// A later home screen in the same process must not start the guide again.
		assertNull(shadowOf(home()).getNextStartedActivity());
	}
}
