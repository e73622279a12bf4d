/*
 * Boots the app as far as its home screen under Robolectric with native graphics, against the stub
 * server, and reports what it sees rather than asserting. The launcher's intent opens the first
 * activity, and waitForStart steps the main looper until that activity starts another, which is
 * then opened in turn. The run waits for the home screen's scroll view, prints the shown text and
 * any open dialog, and draws the window into a PNG. A first screen that never starts anything is
 * the only failure.
 */
package com.huawei.itv;

import static com.huawei.itv.TestServer.idle;
import static com.huawei.itv.TestServer.install;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app here the way a phone does, with Robolectric as the device: the stand-in server of
 * stubs/ runs on this machine and the app is pointed at it, the manifest's permissions are granted
 * as an installer would, the launcher activity opens and moves on to the home screen. Prints what
 * the home screen shows and saves a screenshot as start.png in the build directory (target/).
 * A run, not a test: the default test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-hdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// install() would start the server too; calling start() first is what lets its address be
		// printed.
		System.out.println("stand-in server: " + TestServer.start());
		Application app = install();
		PackageManager pm = app.getPackageManager();

		Intent launch = pm.getLaunchIntentForPackage(app.getPackageName());
		Activity splash = open(launch);
		System.out.println("launcher: " + launch.getComponent().getClassName());
		// At most 700 rounds of 100 ms. If nothing is started by then, an AssertionError ends the
		// run.
		Intent next = waitForStart(splash, 70000);
		System.out.println("splash said: " + text(splash));
		Activity home = open(next);
		System.out.println("home: " + next.getComponent().getClassName());
		// Whatever home started right away, such as the first-run guide, is printed but never
		// opened.
		Intent guide = shadowOf(home).getNextStartedActivity();
		if (guide != null) {
			System.out.println("on top (first run): " + guide.getComponent().getClassName());
		}
		// Gives the home screen's loads time to come back from the server.
		for (int i = 0; i < 100 && home.findViewById(com.huawei.itv.view.R.id.main_scroll).getVisibility() != View.VISIBLE; i++) {
			idle(100);
		}
		idle(500);
		System.out.println("home screen shows:");
		System.out.println(text(home.getWindow().getDecorView()));
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("dialog shows: " + text(dialog.getWindow().getDecorView()));
		}
		View root = home.getWindow().getDecorView();
		// The window is laid out at w360dp-h640dp and hdpi, which is 1.5 pixels a dp, so the
		// bitmap is about 540 by 960 pixels.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		File file = new File(buildDir(), "start.png");
		try (OutputStream out = new FileOutputStream(file)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + file);
	}

	private static Activity open(Intent intent) throws Exception {
		Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() takes the activity through create, start, resume and visible, so its views are
		// laid out when it is returned.
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/** Runs the main looper while the app's background work goes on, until the activity starts another. */
	private static Intent waitForStart(Activity activity, long millis) throws InterruptedException {
		for (long t = 0; t < millis; t += 100) {
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			idle(100);
		}
		throw new AssertionError(activity.getClass().getName() + " started nothing");
	}

	private static String text(Activity activity) {
		return text(activity.getWindow().getDecorView()).trim();
	}

	/** The texts of the shown views, one a line, in layout order. */
	private static String text(View v) {
		StringBuilder sb = new StringBuilder();
		// A hidden view drops its whole subtree, so text under a GONE or INVISIBLE parent is left
		// out.
		if (!v.isShown()) {
			return "";
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append("  ").append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(text(((ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	/** The build directory: the parent of the test classes' directory. */
	private static File buildDir() throws Exception {
		// new File(URI) needs a file: URI, so the classes must lie in a directory. Five parents up
		// from the class file are its three package directories, then test-classes, then the build
		// directory.
		File f = new File(StartApp.class.getResource("StartApp.class").toURI());
		for (int i = 0; i < 5; i++) {
			f = f.getParentFile();
		}
		return f;
	}
}
