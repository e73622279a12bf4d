/*
 * Tests the referral campaign's screens under Robolectric: the invitation dialog and home poster,
 * the More tab's share row with SIM number detection and its settings links, and the share
 * screen's captcha, contact picker, history and redemption. Each test builds its activities
 * directly and follows navigation by reading the intents they start, polling background loads with
 * waitFor. Screens read the Session phone, the stub server's referrals or the phone book when they
 * are created, so tests set these before building a screen. The static campaign flag is switched
 * on in setUp and back off in tearDown, so it does not leak into other test classes.
 */
package com.huawei.itv.ui1209;

import static com.huawei.itv.TestServer.idle;
import static com.huawei.itv.TestServer.install;
import static com.huawei.itv.TestServer.next;
import static com.huawei.itv.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.itv.MyApplication;
import com.huawei.itv.TestServer;
import com.huawei.itv.model.PaAward;
import com.huawei.itv.model.Session;
import com.huawei.itv.view.R;

import itvstub.ItvStubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The "推荐有礼" campaign (issue 6): invitation and home poster (J7, J25), the More tab's share row
 * with the number detection and its settings links (J40, J53), and the share screens (J48-J52),
 * against the stand-in server. The SIM is Robolectric's telephony stand-in and the phone book a small
 * provider below. Home screens are never destroyed here: ActivityItvMain.onDestroy ends the process.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareItvJobsTest {

	/**
	 * The signed-in number. Tests store it in the Session, and the detected SIM number and the
	 * referral SMS are compared against it.
	 */
	private static final String ME = "18912345678";
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = install();
		// What the start screen reads from the server's campaign switch.
		MyApplication.shareItving = true;
	}

	@After
	public void tearDown() {
		MyApplication.shareItving = false;
	}

	@Test
	public void invitationAndHomePosterOpenThePosterWhoseButtonMovesOnToSharing() throws Exception {
		// Building the home screen shows its dialogs during setup. The loop finds the invitation
		// among all shown dialogs by its title, and if none matches, invitation stays null and the
		// click throws.
		ActivityItvMain home = Robolectric.buildActivity(ActivityItvMain.class).setup().get();
		AlertDialog invitation = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if ("快来参与“推荐有礼”活动吧！".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
				invitation = (AlertDialog) d;
			}
		}
		invitation.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		next(home, ActivityShareItvPoster.class);
		// Shown once, and the guide waits for a later start.
		assertNull(shadowOf(home).getNextStartedActivity());
		// Confirming the invitation stores ShareShow as true.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("ShareShow", false));

		View carousel = home.findViewById(R.id.poster);
		// Carousel items are tagged with their titles and arrive from a background load, so the
		// tag is polled for.
		waitFor(() -> carousel.findViewWithTag("快乐升级") != null);
		carousel.findViewWithTag("快乐升级").performClick();
		Intent toPoster = next(home, ActivityShareItvPoster.class);

		// With a phone in the Session, the poster's button starts the share screen and finishes
		// the poster. A second poster built from the same intent checks that back also finishes
		// it.
		Session.setPhone(app, ME);
		ActivityShareItvPoster poster = Robolectric.buildActivity(ActivityShareItvPoster.class, toPoster).setup().get();
		poster.findViewById(R.id.button1).performClick();
		next(poster, ActivityShareItv.class);
		assertTrue(poster.isFinishing());
		poster = Robolectric.buildActivity(ActivityShareItvPoster.class, toPoster).setup().get();
		poster.findViewById(R.id.btn_back).performClick();
		assertTrue(poster.isFinishing());
	}

	@Test
	public void moreShareRowDetectsTheSimNumberAndItsLinksOpenTheSystemSettings() throws Exception {
		// Presetting ShareShow keeps the invitation from showing, so the latest dialog later on is
		// the share row's.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("ShareShow", true).commit();
		ActivityItvMain home = Robolectric.buildActivity(ActivityItvMain.class).setup().get();
		home.findViewById(R.id.textView5).performClick();
		idle(0);
		// Drains every activity the home screen started by itself until none remain.
		while (shadowOf(home).getNextStartedActivity() != null) {
			// the first-run guide
		}
		View row = home.findViewById(R.id.more_activity_share_itv);
		assertTrue(row.isShown());
		row.performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		TextView text = (TextView) shadowOf(ask).getView();
		// The dialog's message carries URL spans, with the Wi-Fi settings link first and the phone
		// settings link second. Each click resolves to this app's ActivitySettings, which starts
		// the named system page and finishes.
		URLSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class);
		String[] pages = { "com.android.settings.wifi.WifiSettings", "com.android.phone.Settings" };
		for (int i = 0; i < pages.length; i++) {
			links[i].onClick(text);
			Intent link = shadowOf(home).getNextStartedActivity();
			assertEquals(ActivitySettings.class.getName(),
					app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
			ActivitySettings settings = Robolectric.buildActivity(ActivitySettings.class, link).setup().get();
			assertEquals(pages[i], shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
			assertTrue(settings.isFinishing());
		}
		// A link of no known kind says the settings cannot be opened.
		shadowOf(app).checkActivities(true);
		ActivitySettings none = Robolectric.buildActivity(ActivitySettings.class, new Intent(Intent.ACTION_VIEW)).setup().get();
		shadowOf(app).checkActivities(false);
		assertFalse(none.isFinishing());
		assertTrue(((TextView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getText().toString().startsWith("无法打开"));

		// The SIM tells no number.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "检测失败！".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		assertEquals("", Session.getPhone());

		TelephonyManager sim = (TelephonyManager) row.getContext().getSystemService(Context.TELEPHONY_SERVICE);
		// The SIM reports the number with a +86 prefix, and detection stores it without the
		// prefix: "+86" followed by ME becomes ME in the Session.
		shadowOf(sim).setLine1Number("+86" + ME);
		row.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "检测成功！".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		assertEquals(ME, Session.getPhone());
		// Confirming the success dialog moves on to the share screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		next(home, ActivityShareItv.class);
	}

	@Test
	public void captchaRefreshesAndARecommendationShowsTheServersAnswer() throws Exception {
		Session.setPhone(app, ME);
		// Built with no intent. The phone already in the Session keeps the screen open.
		ActivityShareItv share = Robolectric.buildActivity(ActivityShareItv.class).setup().get();
		assertFalse(share.isFinishing());
		// Each captcha image belongs to a server session. Refresh loads a new one, so the session
		// id must differ.
		String first = captcha(share);
		share.refresh.performClick();
		String session = captcha(share);
		assertNotEquals(first, session);

		share.phone.setText("13800000000");
		// A code containing a letter leaves submit disabled.
		share.code.setText("12a");
		assertFalse(share.submit.isEnabled());
		// Appending 0 to the stub's code makes it wrong. The first submit is refused on the device
		// because of the number alone, and only after the number changes does a request reach the
		// server, which answers with the mismatch.
		share.code.setText(TestServer.stub().captcha(session) + "0");
		share.submit.performClick();
		// Checked here first: not a number of the carrier.
		assertEquals(share.getString(R.string.share_fail_not_ct_number),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		share.phone.setText("18900000002");
		share.submit.performClick();
		waitFor(() -> share.resultContainer.isShown());
		assertEquals("验证码不一致！", share.submitResultText.getText().toString());

		// Going back shows the form with a fresh captcha, so the session is read again before the
		// correct code is typed.
		share.backFromResultBtn.performClick();
		assertTrue(share.submitContainer.isShown());
		session = captcha(share);
		share.code.setText(TestServer.stub().captcha(session));
		share.submit.performClick();
		waitFor(() -> share.resultContainer.isShown());
		assertEquals("验证通过并发送推荐短信！", share.submitResultText.getText().toString());
		// Success clears the phone field, and the stub's SMS to the referred number names ME.
		assertEquals("", share.phone.getText().toString());
		assertTrue(TestServer.stub().lastSms("18900000002").contains(ME));
	}

	@Test
	public void contactPickerOffersTheCarrierNumbersAndFillsThePickedOne() throws Exception {
		// Arguments are number and name pairs. The picker keeps only the two carrier numbers and
		// shows each as the name and its digits, with spaces, dashes and the +86 prefix removed.
		// The number that had +86 is listed first, so position 1 is the other, filled in as bare
		// digits.
		TestServer.phoneBook("189 1111 2222", "张三", "13800001111", "李四", "+86 153-0000-1111", "王五");
		Session.setPhone(app, ME);
		ActivityShareItv share = Robolectric.buildActivity(ActivityShareItv.class).setup().get();
		share.openContact.performClick();
		waitFor(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView() instanceof ViewGroup);
		// The dialog's custom view holds the list as its second child.
		ListView list = (ListView) ((ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getChildAt(1);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("王五 15300001111", list.getAdapter().getItem(0).toString());
		list.performItemClick(null, 1, 1);
		assertEquals("18911112222", share.phone.getText().toString());
	}

	@Test
	public void historyShowsThePointsAndARedemptionReloadsIt() throws Exception {
		String me = "18955550001";
		ItvStubServer stub = TestServer.stub();
		// Adds three referrals from me with status 2 while holding the stub's lock. The history
		// total counts them as three successful referrals.
		synchronized (stub) {
			for (int i = 1; i <= 3; i++) {
				ItvStubServer.Referral r = new ItvStubServer.Referral();
				r.from = me;
				r.to = "1895555100" + i;
				r.status = 2;
				r.shareDate = "20240101120000";
				stub.referrals.add(r);
			}
		}
		Session.setPhone(app, me);
		ActivityShareItv share = Robolectric.buildActivity(ActivityShareItv.class).setup().get();
		share.historyTabBtn.performClick();
		waitFor(() -> share.pointsTotal.isShown());
		assertEquals("你的成功推荐数为：3，已兑换：0。", share.pointsTotal.getText().toString());
		share.shareHistoryBtn.performClick();
		ListView records = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		assertEquals(3, records.getAdapter().getCount());

		share.usePointsBtn.performClick();
		// The redemption screen is started for a result with request code 2, and later that same
		// code is returned as the result code.
		ShadowActivity.IntentForResult request = shadowOf(share).getNextStartedActivityForResult();
		assertEquals(2, request.requestCode);
		ActivityShareItvUsePoints points = Robolectric.buildActivity(ActivityShareItvUsePoints.class, request.intent)
				.setup().get();
		// rg stays null until the awards have loaded.
		waitFor(() -> points.rg != null);
		// Three referrals are too few for the first award, and the result button returns to the
		// list. The second award succeeds and sets result code 2.
		assertEquals("推荐好友数量不足！", redeem(points, "50元话费充值卡"));
		points.awardResultBtn.performClick();
		assertTrue(redeem(points, "一个月影视包").startsWith("您好，恭喜成功兑换\n一个月影视包，"));
		assertEquals(2, shadowOf(points).getResultCode());

		// Passing the result back hides the total while the history reloads, and it then shows two
		// redeemed.
		shadowOf(share).receiveResult(request.intent, 2, shadowOf(points).getResultIntent());
		assertFalse(share.pointsTotal.isShown());
		waitFor(() -> share.pointsTotal.isShown());
		assertEquals("你的成功推荐数为：3，已兑换：2。", share.pointsTotal.getText().toString());
	}

	/** Taps the award of that name, confirms it and returns the result shown. */
	private static String redeem(ActivityShareItvUsePoints points, String name) throws Exception {
		// Finds the award by the PaAward tag on its row and taps its description, which opens the
		// confirmation. Every row whose name matches is tapped.
		for (int i = 0; i < points.rg.getChildCount(); i++) {
			View item = points.rg.getChildAt(i);
			if (item.getTag() instanceof PaAward && name.equals(((PaAward) item.getTag()).getAwardName())) {
				item.findViewById(R.id.award_description).performClick();
			}
		}
		assertEquals(name + "？", points.awardAffirmName.getText().toString());
		points.awardAffirmBtn.performClick();
		// The result text is read only after the progress indicator hides.
		waitFor(() -> !points.awardResultProgress.isShown());
		return points.awardResultText.getText().toString();
	}

	/** Waits for the captcha image and returns the session it belongs to. */
	private static String captcha(ActivityShareItv share) throws Exception {
		// Refresh stays disabled while a captcha loads. Once it is enabled again the bitmap is
		// set, and the private session id is read through reflection.
		waitFor(() -> share.refresh.isEnabled());
		assertNotNull(share.verBm);
		return ReflectionHelpers.getField(share, "jsessionid");
	}
}
