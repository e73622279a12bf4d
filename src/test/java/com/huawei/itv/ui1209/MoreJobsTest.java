/*
 * Drives the More tab's screens end to end under Robolectric. Each test calls openMoreTab, clicks
 * a row on the home screen, then uses open to rebuild the activity the home screen started, and
 * asserts on its views, its preferences or the intent it starts in turn. Background loads are
 * awaited by polling with waitFor, and idle(0) runs the main-thread work a click has queued. The
 * home field is set by openMoreTab and read by open, so every test must call openMoreTab before it
 * clicks anything.
 */
package com.huawei.itv.ui1209;

import static com.huawei.itv.TestServer.idle;
import static com.huawei.itv.TestServer.install;
import static com.huawei.itv.TestServer.next;
import static com.huawei.itv.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.huawei.itv.TestServer;
import com.huawei.itv.model.Session;
import com.huawei.itv.view.ItvAbout;
import com.huawei.itv.view.ItvGonggao;
import com.huawei.itv.view.ItvHelp;
import com.huawei.itv.view.R;
import com.huawei.itv.view.bluetooth.BluetoothControl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/**
 * The More tab's jobs (issue 13): the announcement ticker and its detail screen (J38, J69), the ad
 * videos (J41), feedback (J47), the shake-to-TV setting (J44), help and about (J45) and the remote
 * control entry (J43), each from the home screen on, against the stand-in server. Home screens are
 * never destroyed here: ActivityItvMain.onDestroy ends the process.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreJobsTest {

	/**
	 * Assigned afresh by openMoreTab in each test. open reads the started intents from it, so
	 * calling open before openMoreTab fails on null.
	 */
	private ActivityItvMain home;

	@Before
	public void setUp() throws Exception {
		install();
		// The helper is static and bound to the first screen's context, which belongs to an earlier test.
		ActivityFeedBack.fdHandler = null;
	}

	@Test
	public void tickerTitlesRotateAndATapShowsThatAnnouncementWithPreviousAndNext() throws Exception {
		openMoreTab();
		ViewFlipper flipper = (ViewFlipper) home.findViewById(R.id.viewFlipper1);
		// The titles arrive from a background load, so the test polls until all three children
		// exist before it reads the second one, which it then taps.
		waitFor(() -> flipper.getChildCount() == 3);
		assertEquals("推荐有礼活动", ((TextView) flipper.getChildAt(1)).getText().toString());
		assertTrue(flipper.isFlipping());

		// Tapping the second title starts the detail screen. open rebuilds it from that intent, so
		// the detail screen begins on the second of the three announcements.
		flipper.getChildAt(1).performClick();
		ItvGonggao detail = open(ItvGonggao.class);
		TextView name = (TextView) detail.findViewById(R.id.name);
		TextView content = (TextView) detail.findViewById(R.id.gonggao);
		ImageView picture = (ImageView) detail.findViewById(R.id.haibao);
		View previous = detail.findViewById(R.id.priovus), next = detail.findViewById(R.id.next);
		assertEquals("推荐有礼活动", name.getText().toString());
		assertEquals("推荐好友安装客户端即可获得积分，\n积分可以兑换奖品。", content.getText().toString());
		waitFor(() -> picture.getDrawable() != null);
		// The middle announcement has a neighbour on both sides, so both arrows show.
		assertTrue(previous.isShown() && next.isShown());

		// Next moves from the second to the third announcement, which is the last, so next hides.
		// Two taps on previous then go back to the first, where previous hides and next shows
		// again.
		next.performClick();
		assertEquals("系统维护通知", name.getText().toString());
		// The last notice's picture gives way to the placeholder while this one's loads.
		assertNull(picture.getDrawable());
		assertFalse(next.isShown());
		previous.performClick();
		previous.performClick();
		assertEquals("春季新片上线", name.getText().toString());
		assertFalse(previous.isShown());
		assertTrue(next.isShown());
	}

	@Test
	public void adVideoRowsHandTheEntrysPlayUrlToTheVideoPlayerAndAFailedFetchSaysSo() throws Exception {
		openMoreTab();
		// These arrays run in parallel: clicking rows[i] must give a play URL that ends in /vod/
		// followed by ids[i] and .ts.
		int[] rows = { R.id.more_what_is_itv_family, R.id.more_what_is_itv_children };
		String[] ids = { "1409939", "1409935" };
		for (int i = 0; i < rows.length; i++) {
			home.findViewById(rows[i]).performClick();
			ActivityItvAdVideo video = open(ActivityItvAdVideo.class);
			// The ad screen starts the player only after its fetch completes, so the start is
			// polled for. The screen is already finishing by then.
			Intent play = waitForStart(video);
			assertEquals(Intent.ACTION_VIEW, play.getAction());
			assertEquals("video/*", play.getType());
			assertTrue(play.getDataString(), play.getDataString().endsWith("/vod/" + ids[i] + ".ts"));
			assertTrue(video.isFinishing());
		}

		// An id of 1 matches no entry, so the screen shows the failure toast, finishes itself and
		// starts no player.
		Intent unknown = new Intent(home, ActivityItvAdVideo.class).putExtra(ActivityItvAdVideo.EXTRA_VIDEO_ID, 1);
		ActivityItvAdVideo video = Robolectric.buildActivity(ActivityItvAdVideo.class, unknown).setup().get();
		waitFor(video::isFinishing);
		assertEquals("获取视频失败！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(video).getNextStartedActivity());
	}

	@Test
	public void feedbackIsSavedListedUploadedRetriedAndDeleted() throws Exception {
		// Stored before the home screen opens, so the feedback screen fills its mobile field from
		// the Session.
		Session.setPhone(RuntimeEnvironment.getApplication(), "18912345678");
		openMoreTab();
		// The menu item starts the same screen as the row. next only checks and consumes that
		// start, so the later open gets the row's intent.
		shadowOf(home).clickMenuItem(R.string.options_feed_back);
		next(home, ActivityFeedBack.class);
		home.findViewById(R.id.more_option_feedback).performClick();
		ActivityFeedBack feedBack = open(ActivityFeedBack.class);
		EditText mobile = (EditText) feedBack.findViewById(R.id.feed_back_mobile);
		EditText text = (EditText) feedBack.findViewById(R.id.feed_back_content);
		TextView summary = (TextView) feedBack.findViewById(R.id.feed_back_history_title);
		ViewGroup history = (ViewGroup) feedBack.findViewById(R.id.feed_back_history);
		View submit = feedBack.findViewById(R.id.submit_feed_back);
		assertEquals("18912345678", mobile.getText().toString());
		assertEquals("反馈记录：（无）", summary.getText().toString());

		// Submitting with no text only raises an alert. It adds no history row.
		submit.performClick();
		assertEquals("请您输入你的宝贵意见！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(0, history.getChildCount());

		text.setText("节目单希望能显示一周");
		// The row and the count of one appear at once, but the upload finishes in the background,
		// so its status is polled. The last entry the stub recorded then holds both form fields.
		submit.performClick();
		assertEquals("反馈记录：（共1条）", summary.getText().toString());
		TextView status = (TextView) history.getChildAt(0).findViewById(R.id.feed_back_item_status);
		waitFor(() -> "意见已发送！".equals(status.getText().toString()));
		Map<String, String> sent = TestServer.stub().feedback.get(TestServer.stub().feedback.size() - 1);
		assertEquals("节目单希望能显示一周", sent.get("feed_back_content"));
		assertEquals("18912345678", sent.get("feed_back_mobile"));
		// Identical text is refused before any upload, and the history still has one row.
		text.setText("节目单希望能显示一周");
		submit.performClick();
		assertEquals("您输入过该宝贵意见，详情请查看历史记录！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(1, history.getChildCount());

		// Whitespace passes the local empty check, but its upload fails. The new row sits at index
		// 0, so the newest row is first. Tapping its status retries: the status shows uploading,
		// then fails again.
		text.setText(" ");
		submit.performClick();
		assertEquals("反馈记录：（共2条）", summary.getText().toString());
		TextView refused = (TextView) history.getChildAt(0).findViewById(R.id.feed_back_item_status);
		waitFor(() -> "未发送，重发请点击！".equals(refused.getText().toString()));
		refused.performClick();
		assertEquals("意见上传中…", refused.getText().toString());
		waitFor(() -> "未发送，重发请点击！".equals(refused.getText().toString()));

		// Deletes the failed row at index 0. The confirm click is followed by idle(0) so the
		// removal runs, after which both the list and the static helper's stored feedback are down
		// to one.
		history.getChildAt(0).findViewById(R.id.feed_back_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		assertEquals(1, history.getChildCount());
		assertEquals("反馈记录：（共1条）", summary.getText().toString());
		assertEquals(1, ActivityFeedBack.fdHandler.getAllFeedBack().size());
	}

	@Test
	public void shakeToTvCheckBoxAndRowTurnTheSettingOnAndOff() throws Exception {
		openMoreTab();
		home.findViewById(R.id.more_option_bluetooth).performClick();
		ActivityShuaipingIntro intro = open(ActivityShuaipingIntro.class);
		CheckBox box = (CheckBox) intro.findViewById(R.id.check_blutooth_shuaiping);
		// The box shows the default_toggle preference, and an unset preference reads as unchecked.
		assertFalse(box.isChecked());
		box.performClick();
		assertTrue(PreferenceManager.getDefaultSharedPreferences(intro).getBoolean("default_toggle", false));
		// The intro's own row toggles the same setting. The lookup defaults to true, so the
		// assertion passes only if false was actually written.
		intro.findViewById(R.id.more_option_bluetooth).performClick();
		assertFalse(box.isChecked());
		assertFalse(PreferenceManager.getDefaultSharedPreferences(intro).getBoolean("default_toggle", true));
	}

	@Test
	public void helpAboutAndRemoteControlRowsOpenTheirScreens() throws Exception {
		openMoreTab();
		home.findViewById(R.id.more_other_help).performClick();
		ItvHelp help = open(ItvHelp.class);
		assertTrue(((TextView) help.findViewById(R.id.help)).getText().toString().contains("三屏互动客户端"));

		home.findViewById(R.id.more_other_about).performClick();
		ItvAbout about = open(ItvAbout.class);
		String version = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
		// The expected text is the package's versionName followed by a trailing space.
		assertEquals("版本号：" + version + " ", ((TextView) about.findViewById(R.id.itv_version)).getText().toString());

		home.findViewById(R.id.more_option_remote_controller).performClick();
		// The remote control screen is only checked as started, not built.
		next(home, BluetoothControl.class);
	}

	/** Opens the home screen, waits for its first loads and turns to the More tab. */
	private void openMoreTab() throws Exception {
		home = TestServer.home();
		// Drops what the home screen started by itself (the first-run guide).
		shadowOf(home).clearNextStartedActivities();
		// textView5 is the button that switches to the More tab. idle(0) lets the switch run
		// before the container is checked.
		home.findViewById(R.id.textView5).performClick();
		idle(0);
		assertTrue(home.findViewById(R.id.more_container).isShown());
	}

	/**
	 * Builds the screen that the home screen started last, which must be of the given class, from
	 * its intent passed through a parcel as on a device.
	 */
	private <T extends Activity> T open(Class<T> c) throws Exception {
		Intent intent = next(home, c);
		// Writing the intent to a parcel and reading it back makes the screen receive a rebuilt
		// Intent instead of the home screen's object. Any extra that cannot be parcelled then
		// fails here, just as it would between processes.
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		// Rewinds the parcel so that createFromParcel reads from the start of what was written.
		parcel.setDataPosition(0);
		return Robolectric.buildActivity(c, Intent.CREATOR.createFromParcel(parcel)).setup().get();
	}

	/**
	 * Polls until the activity has started something and returns that intent, which consumes it
	 * from the shadow. The one-element array lets the lambda store the intent it found.
	 */
	private static Intent waitForStart(Activity activity) throws InterruptedException {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}
}
