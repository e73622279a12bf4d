/*
 * Shared steps for the app's Robolectric tests. One stub server is started per class loader, and
 * the app is given its address through the itv.server system property. install() adds granted
 * permissions and a fake phone book. The waits keep the main looper running while the app's
 * background threads talk to the server. Looper work happens only inside idle(), so every wait
 * here is built from it.
 */
package com.huawei.itv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.itv.ui1209.ActivityItvMain;
import com.huawei.itv.util.PhoneUtil;
import com.huawei.itv.view.R;

import itvstub.ItvStubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * Starts the stand-in server of stubs/ once per test class loader, on a free port, and points the app
 * at it through the itv.server property. Call start() before the app's ItvURL class loads.
 * Also the tests' shared steps: installing the app, running the main looper, waiting, swiping.
 */
public class TestServer {

	/**
	 * Static, so every test in one class loader shares the same server and whatever it has
	 * recorded, such as favourites and reports.
	 */
	private static ItvStubServer server;

	public static synchronized String start() {
		if (server == null) {
			try {
				server = ItvStubServer.start(0);
			} catch (IOException e) {
				// A failure to start becomes an unchecked exception that fails the calling test.
				throw new IllegalStateException(e);
			}
			// Set only on the first call. Later calls leave the property alone and return the same
			// address.
			System.setProperty("itv.server", server.baseUrl());
		}
		return server.baseUrl();
	}

	/** The running stand-in, for reading its state (sign-in codes, favourites, reports). */
	public static ItvStubServer stub() {
		start();
		return server;
	}

	/**
	 * Starts the stand-in and grants the manifest's permissions, as an installer would. The phone
	 * book starts empty.
	 */
	public static Application install() throws PackageManager.NameNotFoundException {
		start();
		Application app = RuntimeEnvironment.getApplication();
		// Grants exactly the permissions the manifest requests, read with GET_PERMISSIONS.
		shadowOf(app).grantPermissions(app.getPackageManager()
				.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
		phoneBook();
		return app;
	}

	/**
	 * Robolectric has no contacts provider: the phone's contacts, as number and name pairs, stand in.
	 * PhoneUtil reads them once per process, so this starts it over as a new process would.
	 */
	public static void phoneBook(String... numberAndName) {
		RoboCursor contacts = new RoboCursor();
		contacts.setColumnNames(Arrays.asList(Phone.NUMBER, ContactsContract.PhoneLookup.DISPLAY_NAME));
		// Arguments are read in pairs, number at 2i and name at 2i+1, and the integer division
		// drops an odd last argument. For example ("189-0000-0002", "李四") gives one row, and no
		// arguments give an empty book.
		Object[][] rows = new Object[numberAndName.length / 2][];
		for (int i = 0; i < rows.length; i++)
			rows[i] = new Object[] { numberAndName[2 * i], numberAndName[2 * i + 1] };
		contacts.setResults(rows);
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(Phone.CONTENT_URI, contacts);
		// The static field is cleared by reflection, so its name must match PhoneUtil's field or
		// this throws.
		ReflectionHelpers.setStaticField(PhoneUtil.class, "lst", null);
	}

	/** Opens the home screen and waits until its recommendations and hot films are in. */
	public static ActivityItvMain home() throws InterruptedException {
		ActivityItvMain home = Robolectric.buildActivity(ActivityItvMain.class).setup().get();
		waitFor(() -> home.findViewById(R.id.main_scroll).getVisibility() == View.VISIBLE);
		return home;
	}

	/** The screen that from started next, which must be of the given class. */
	public static Intent next(Activity from, Class<?> to) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", i);
		assertEquals(to.getName(), i.getComponent().getClassName());
		return i;
	}

	/** Runs the main looper while the app's background work goes on. */
	public static void idle(long millis) throws InterruptedException {
		// Idling before the sleep runs what is already queued. The sleep gives background threads
		// real time, and the second idle delivers what they posted. idle(0) just drains the queue
		// twice.
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(millis);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper while the app's background work goes on, until the condition holds (at most 10 s). */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		waitFor(10000, done);
	}

	/** Runs the main looper until the condition holds, for at most the given time. */
	public static void waitFor(long millis, BooleanSupplier done) throws InterruptedException {
		// Checked once first, so a condition that already holds costs no wait. Each round is
		// idle(50), so 10000 ms allows 200 rounds plus the looper work itself.
		boolean ok = done.getAsBoolean();
		for (long t = 0; t < millis && !ok; t += 50) {
			idle(50);
			ok = done.getAsBoolean();
		}
		// Fails with "timed out" instead of returning, so callers can go on as if the condition
		// held.
		assertTrue("timed out", ok);
	}

	public static void swipeLeft(ViewGroup pager) {
		long t = SystemClock.uptimeMillis();
		float y = pager.getHeight() / 2f;
		// The finger goes from 10 px short of the right edge through the middle to 10 px from the
		// left, at half height. For a width of 360 that is 350, 180, 10 and 10.
		float[] xs = { pager.getWidth() - 10, pager.getWidth() / 2f, 10, 10 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < xs.length; i++) {
			// Event times are 10 ms apart from a shared down time, which gives down, two moves and
			// up.
			MotionEvent ev = MotionEvent.obtain(t, t + i * 10, actions[i], xs[i], y, 0);
			pager.dispatchTouchEvent(ev);
			ev.recycle();
		}
		// Lets the snap run to its end, as the frames would.
		SystemClock.sleep(1000);
		pager.computeScroll();
		pager.computeScroll();
	}
}
