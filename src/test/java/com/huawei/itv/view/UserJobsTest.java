/*
 * Drives the app's login and personal screens end to end under Robolectric, against a local HTTP
 * server that TestServer.install puts in place before anything starts. Each test first runs the
 * splash ItvMain until it starts its next activity, keeping that intent as home. The tests then
 * press buttons and rows as a user would. The app works on background threads, so every check
 * waits through await and idle, which alternate running the main looper with real sleeps. login,
 * collect and the list helpers are shared steps. Session, ItvURL.OPENAPI_ADDRESS and the server
 * stub's favourites and shares lists are static, so each test uses its own user's data.
 */
package com.huawei.itv.view;

import static com.huawei.itv.TestServer.install;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.huawei.itv.TestServer;
import com.huawei.itv.adapter.FilmRecommandAdapter;
import com.huawei.itv.model.Film;
import com.huawei.itv.model.Session;
import com.huawei.itv.ui1209.ActivityItvMain;
import com.huawei.itv.util.ItvURL;
import com.huawei.itv.view.login.ItvLogin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Login and the personal screens (J71, J39, J70, J54-J56, J63, J65-J67) against the stand-in
 * server, each from the splash that finds the server. Users and their friends, favourites and
 * recommendations are the stand-in's catalogue; each test keeps to the data of its own user.
 */
@RunWith(RobolectricTestRunner.class)
public class UserJobsTest {

	/** 张三 (uid 10001): friends 李四 and 王五, a film 李四 recommended. */
	private static final String ZHANG = "18912345678";

	/** The home screen the splash opens. */
	private Intent home;

	@Before
	public void setUp() throws Exception {
		// Must come first: the splash built next looks up the server, and the personal screens
		// call it.
		install();
		// The user starts at the splash, which looks up the OpenAPI server.
		ItvMain splash = Robolectric.buildActivity(ItvMain.class).setup().get();
		// await returns the first non-null value, here the intent the splash starts once its
		// lookup is done; only the menu test uses it.
		home = await(() -> shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void loginAsksForTheSmsCodeAndSignsInWithIt() throws Exception {
		ItvLogin screen = Robolectric.buildActivity(ItvLogin.class).setup().get();
		View getCode = screen.findViewById(R.id.getcode);
		// With the phone field empty, the click must end in its error dialog.
		clickAndAwait(getCode, "手机号码不能为空");
		((TextView) screen.findViewById(R.id.phoneTxt)).setText("13800000000");
		clickAndAwait(getCode, "请输入正确的电信手机号码！");
		((TextView) screen.findViewById(R.id.phoneTxt)).setText(ZHANG);
		// The server cannot be reached: the request fails, and the app looks the server up again.
		ItvURL.OPENAPI_ADDRESS = "http://127.0.0.1:1";
		clickAndAwait(getCode, "获取验证码失败");
		clickAndAwait(getCode, "验证码已发送,请查看您的手机短信");
		((TextView) screen.findViewById(R.id.codeTxt)).setText(TestServer.stub().loginCode(ZHANG) + "0");
		clickAndAwait(screen.findViewById(R.id.login), "登陆失败,验证码错误或用户账号存在异常");
		assertFalse(Session.isLogin());

		ItvLogin again = Robolectric.buildActivity(ItvLogin.class).setup().get();
		AutoCompleteTextView phone = (AutoCompleteTextView) again.findViewById(R.id.phoneTxt);
		// The listener is called directly because Robolectric gives the field no real focus. The
		// suggestions list newest first: ZHANG, entered last, comes before the rejected number.
		phone.getOnFocusChangeListener().onFocusChange(phone, true);
		assertEquals(ZHANG, phone.getAdapter().getItem(0));
		assertEquals("13800000000", phone.getAdapter().getItem(1));

		ItvLogin done = login(ZHANG);
		assertTrue(done.isFinishing());
		// A successful login finishes with result code 2 and a true extra, and the access token is
		// also saved in the default preferences under "access_token".
		assertEquals(2, shadowOf(done).getResultCode());
		assertTrue(shadowOf(done).getResultIntent().getBooleanExtra(ItvLogin.RESULT_EXTRA_NAME, false));
		assertTrue(Session.isLogin());
		assertEquals(Session.getAccessToken(), PreferenceManager.getDefaultSharedPreferences(done).getString("access_token", ""));
	}

	@Test
	public void personalRowsAndMenuEntriesOpenTheirScreensOrLoginFirst() throws Exception {
		// Built with the intent the splash started, as the app would open it.
		ActivityItvMain home = Robolectric.buildActivity(ActivityItvMain.class, this.home).setup().get();
		home.findViewById(R.id.textView5).performClick();
		idle(0);
		// Drops anything the click on textView5 started, so the next getNextStartedActivity reads
		// only what the rows and menu entries start.
		shadowOf(home).clearNextStartedActivities();
		// The four arrays are parallel: index i gives a row, the menu entry for the same screen,
		// and the activity expected when logged out and when logged in. Collection and reminder
		// open directly either way, while the other four screens send a logged-out user to
		// ItvLogin.
		int[] rows = { R.id.more_personal_info, R.id.more_personal_collection, R.id.more_personal_reminder,
				R.id.more_personal_friends_list, R.id.more_personal_guess, R.id.more_personal_recommend };
		int[] entries = { R.string.title_9, R.string.title_10, R.string.title_12, R.string.title_14, R.string.title_15,
				R.string.title_16 };
		Class<?>[] loggedOut = { ItvLogin.class, ItvCollectTabs.class, ItvReminder.class, ItvLogin.class, ItvLogin.class,
				ItvLogin.class };
		Class<?>[] loggedIn = { ItvInfo.class, ItvCollectTabs.class, ItvReminder.class, ItvFriends.class, ItvGuess.class,
				ItvRecommand.class };
		for (Class<?>[] expected : new Class<?>[][] { loggedOut, loggedIn }) {
			if (expected == loggedIn) {
				login(ZHANG);
			}
			for (int i = 0; i < rows.length; i++) {
				home.findViewById(rows[i]).performClick();
				assertEquals(expected[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
				shadowOf(home).clickMenuItem(entries[i]);
				assertEquals(expected[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
			}
		}
	}

	@Test
	public void infoShowsNicknamePhoneAndAvatar() throws Exception {
		login(ZHANG);
		ItvInfo info = Robolectric.buildActivity(ItvInfo.class).setup().get();
		// A Boolean condition counts as met only when it is true, so this waits for the nickname
		// text to arrive.
		await(() -> ((TextView) info.findViewById(R.id.nickName)).getText().length() > 0);
		assertEquals("张三", ((TextView) info.findViewById(R.id.nickName)).getText().toString());
		assertEquals(ZHANG, ((TextView) info.findViewById(R.id.phoneNum)).getText().toString());
		ImageView avatar = (ImageView) info.findViewById(R.id.headPic);
		// Waits for a bitmap exactly 64 pixels wide, so any drawable of another kind or size does
		// not count as the avatar.
		await(() -> avatar.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 64);
	}

	/**
	 * Robolectric's TabHost only records the tab's intent and never starts the embedded activity
	 * (there is no LocalActivityManager at work); the two lists are tried on their own below.
	 */
	@Test
	public void collectTabsSwitchToServerFavouritesAfterLogin() throws Exception {
		ItvCollectTabs tabs = Robolectric.buildActivity(ItvCollectTabs.class).setup().get();
		assertEquals(ItvCollectLocal.class.getName(), tab(tabs));
		// tv02 while logged out starts ItvLogin and leaves the local tab selected; after login the
		// same click switches to ItvCollectEPG.
		tabs.findViewById(R.id.tv02).performClick();
		assertEquals(ItvLogin.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
		assertEquals(ItvCollectLocal.class.getName(), tab(tabs));
		login(ZHANG);
		tabs.findViewById(R.id.tv02).performClick();
		assertEquals(ItvCollectEPG.class.getName(), tab(tabs));
		tabs.findViewById(R.id.tv01).performClick();
		assertEquals(ItvCollectLocal.class.getName(), tab(tabs));
	}

	/**
	 * The class name of the activity that the current tab's content intent points to.
	 */
	private static String tab(ItvCollectTabs tabs) {
		TabHost.TabSpec spec = shadowOf(tabs.getTabHost()).getCurrentTabSpec();
		return shadowOf(spec).getContentAsIntent().getComponent().getClassName();
	}

	@Test
	public void localFavouritesListNewestFirstOpenAndDelete() throws Exception {
		// Logged out, so both films are kept locally; the list is expected newest first, so 100002
		// leads.
		collect(film("100001"), film("100002"));
		ItvCollectLocal local = Robolectric.buildActivity(ItvCollectLocal.class).setup().get();
		ListView list = (ListView) local.findViewById(R.id.list);
		assertEquals(List.of("100002", "100001"), cids(list));
		assertOpensDetail(local, list, "100002");
		// Dialog entry 0 removes the pressed row. Entry 1, pressed on the one row left, leaves the
		// list empty, and a newly built screen confirms the empty list was saved.
		longPress(list, 0, 0);
		assertEquals(List.of("100001"), cids(list));
		longPress(list, 0, 1);
		assertEquals(List.of(), cids(list));
		ListView reopened = (ListView) Robolectric.buildActivity(ItvCollectLocal.class).setup().get().findViewById(R.id.list);
		assertEquals(List.of(), cids(reopened));
	}

	@Test
	public void serverFavouritesListOpenAndDeleteOnTheServer() throws Exception {
		// A different user, so the server favourites checked below are kept under this user's uid,
		// 10003, apart from other tests' data.
		login("13312345678");
		collect(film("100003"), film("100004"));
		ItvCollectEPG epg = Robolectric.buildActivity(ItvCollectEPG.class).setup().get();
		ListView list = (ListView) epg.findViewById(R.id.list);
		await(() -> !cids(list).isEmpty());
		// The screen has to mirror the server's whole list for uid 10003, newest first, with the
		// two films just collected at the top.
		assertEquals(TestServer.stub().favourites.get("10003"), cids(list));
		assertEquals(List.of("100004", "100003"), cids(list).subList(0, 2));
		assertOpensDetail(epg, list, "100004");
		longPress(list, 0, 0);
		assertFalse(cids(list).contains("100004"));
		// After the delete the screen still equals the server list, so the removal reached the
		// server rather than just the adapter.
		assertEquals(TestServer.stub().favourites.get("10003"), cids(list));
	}

	@Test
	public void friendsAreListedWithAvatars() throws Exception {
		login(ZHANG);
		ItvFriends friends = Robolectric.buildActivity(ItvFriends.class).setup().get();
		ListView list = (ListView) friends.findViewById(R.id.list);
		await(() -> list.getAdapter().getCount() == 2);
		// Gives the list time to lay out its rows, so getChildAt below returns views.
		idle(300);
		for (int i = 0; i < 2; i++) {
			View row = list.getChildAt(i);
			assertEquals(i == 0 ? "李四" : "王五", ((TextView) row.findViewById(R.id.groupName)).getText().toString());
			ImageView avatar = (ImageView) row.findViewById(R.id.headPic);
			await(() -> avatar.getDrawable() instanceof BitmapDrawable
					&& ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 64);
		}
	}

	@Test
	public void guessListsFilmsLikeTheFavouritesAndOpensThem() throws Exception {
		login("18012345678");
		collect(film("100001"));
		ItvGuess guess = Robolectric.buildActivity(ItvGuess.class).setup().get();
		ListView list = (ListView) guess.findViewById(R.id.list);
		await(() -> !cids(list).isEmpty());
		// The guess list includes a film the user has not collected, 100002, and leaves out the
		// one collected, 100001.
		assertTrue(cids(list).contains("100002"));
		assertFalse(cids(list).contains("100001"));
		assertOpensDetail(guess, list, cids(list).get(0));
	}

	@Test
	public void recommendationsNameTheSenderOpenAndDelete() throws Exception {
		login(ZHANG);
		ItvRecommand rec = Robolectric.buildActivity(ItvRecommand.class).setup().get();
		ListView list = (ListView) rec.findViewById(R.id.list);
		// The lambda gives null until the film arrives, then its position. Because await only
		// rejects null and Boolean.FALSE, a position of 0 is still returned.
		int row = await(() -> cids(list).contains("100008") ? cids(list).indexOf("100008") : null);
		idle(300);
		assertEquals("李四给您推荐", ((TextView) list.getChildAt(row).findViewById(R.id.filmFrom)).getText().toString());
		// The row bound again to a film with no length and no poster keeps neither of the last film's.
		View shown = list.getChildAt(row);
		TextView length = (TextView) shown.findViewById(R.id.duration);
		ImageView poster = (ImageView) shown.findViewById(R.id.filmLogo);
		// Waits for the poster to load first, so the rebind below has a poster and a length to
		// clear.
		await(() -> poster.getDrawable() != null);
		assertEquals("时长:128分钟", length.getText().toString());
		FilmRecommandAdapter adapter = (FilmRecommandAdapter) list.getAdapter();
		// Binds a film that has only a cid and a name into the same row view, then removes it
		// again, so the adapter's list is back as it was before the delete below.
		adapter.list.add(film("100009"));
		adapter.getView(adapter.getCount() - 1, shown, list);
		adapter.list.remove(adapter.getCount() - 1);
		assertEquals("", length.getText().toString());
		assertNull(poster.getDrawable());
		assertOpensDetail(rec, list, row, "100008");
		longPress(list, row, 0);
		assertFalse(cids(list).contains("100008"));
		for (String[] share : TestServer.stub().shares) {
			// Each share is sender, receiver and film id; after the delete the server may hold no
			// share of 100008 to uid 10001.
			assertFalse(share[1].equals("10001") && share[2].equals("100008"));
		}
	}

	@Test
	public void choiceRecommendsTheFilmToThePickedFriends() throws Exception {
		login(ZHANG);
		ItvDetail detail = Robolectric.buildActivity(ItvDetail.class, new Intent().putExtra("film", film("100005"))).setup().get();
		detail.findViewById(R.id.btnComd).performClick();
		// The recommend button opens a dialog whose first entry leads to ItvChoice, the friend
		// picker.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent next = shadowOf(detail).getNextStartedActivity();
		assertEquals(ItvChoice.class.getName(), next.getComponent().getClassName());
		ItvChoice choice = Robolectric.buildActivity(ItvChoice.class, next).setup().get();
		ListView list = (ListView) choice.findViewById(R.id.list);
		await(() -> list.getChildCount() == 2);
		for (int i = 0; i < 2; i++) {
			// Clicking both rows picks both friends before confirming.
			list.performItemClick(list.getChildAt(i), i, i);
		}
		choice.findViewById(R.id.sure).performClick();
		assertEquals("推荐成功", ShadowToast.getTextOfLatestToast());
		assertTrue(choice.isFinishing());
		List<String> sent = new ArrayList<>();
		for (String[] s : TestServer.stub().shares) {
			if (s[0].equals("10001") && s[2].equals("100005")) {
				sent.add(s[1]);
			}
		}
		// containsAll rather than equals, since the server's share list can also hold shares made
		// by other tests.
		assertTrue(sent.containsAll(List.of("10002", "10003")));

		// A second visit starts with nobody picked.
		ItvChoice again = Robolectric.buildActivity(ItvChoice.class, next).setup().get();
		// Confirming with nobody picked must answer with the pick-a-friend toast instead of
		// sending.
		again.findViewById(R.id.sure).performClick();
		assertEquals("请选择好友", ShadowToast.getTextOfLatestToast());
	}

	/** Signs in on the app's login screen with the code the stand-in server "sends by SMS". */
	private static ItvLogin login(String mobile) throws Exception {
		ItvLogin screen = Robolectric.buildActivity(ItvLogin.class).setup().get();
		((TextView) screen.findViewById(R.id.phoneTxt)).setText(mobile);
		// The code is only read from the server stub after the app has asked for it, since the
		// click above is what makes the server issue it.
		clickAndAwait(screen.findViewById(R.id.getcode), "验证码已发送,请查看您的手机短信");
		((TextView) screen.findViewById(R.id.codeTxt)).setText(TestServer.stub().loginCode(mobile));
		screen.findViewById(R.id.login).performClick();
		// A method reference serves as a Callable<Boolean>: login is done once the screen finishes
		// itself.
		await(screen::isFinishing);
		return screen;
	}

	/** Collects the films on their detail screens: locally when logged out, on the server when logged in. */
	private static void collect(Film... films) throws Exception {
		for (Film film : films) {
			ItvDetail detail = Robolectric.buildActivity(ItvDetail.class, new Intent().putExtra("film", film)).setup().get();
			// The expected message depends on Session at the moment of each click: the local
			// success message when logged out, the server one when logged in.
			clickAndAwait(detail.findViewById(R.id.btnColl), detail.getString(Session.isLogin()
					? R.string.set_epgfavor_success : R.string.set_localfavor_success));
		}
	}

	private static Film film(String cid) {
		Film film = new Film();
		film.setCid(cid);
		film.setName("film " + cid);
		return film;
	}

	private static List<String> cids(ListView list) {
		List<String> cids = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			// Positions whose item is not a Film are skipped, so only film rows are counted and
			// compared.
			if (list.getItemAtPosition(i) instanceof Film) {
				cids.add(((Film) list.getItemAtPosition(i)).getCid());
			}
		}
		return cids;
	}

	private static void assertOpensDetail(Activity screen, ListView list, String cid) {
		assertOpensDetail(screen, list, 0, cid);
	}

	private static void assertOpensDetail(Activity screen, ListView list, int row, String cid) {
		// The row view passed is null, so the screen's item listener must work from the position
		// alone.
		list.performItemClick(null, row, row);
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(ItvDetail.class.getName(), next.getComponent().getClassName());
		assertEquals(cid, ((Film) next.getSerializableExtra("film")).getCid());
	}

	/** Long-presses a row and picks an entry of the dialog it opens, then lets the screen update. */
	private static void longPress(ListView list, int position, int item) throws Exception {
		// The long-click listener is called directly with a null view; the dialog it opens is then
		// taken from ShadowAlertDialog.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		idle(100);
	}

	/** Clicks and waits until the screen says so in a new dialog. */
	private static void clickAndAwait(View button, String message) throws Exception {
		// Forgets earlier dialogs, so a dialog left by a previous click with the same message
		// cannot satisfy the wait.
		ShadowAlertDialog.reset();
		button.performClick();
		// String.valueOf turns a missing message into the text "null", so a dialog without a
		// message fails the comparison instead of throwing.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
	}

	/** Runs the main looper while the app's background work goes on, until the condition holds. */
	private static <T> T await(Callable<T> condition) throws Exception {
		// At most 300 rounds of idle(50), so roughly 15 seconds of real time before it gives up.
		for (int i = 0; i < 300; i++) {
			T value = condition.call();
			// Ready means non-null and not Boolean.FALSE: true, any object, or a number such as 0
			// all end the wait.
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
			idle(50);
		}
		throw new AssertionError("timed out");
	}

	private static void idle(long millis) throws InterruptedException {
		// Runs main-thread work already posted, sleeps so the app's background threads can
		// progress, then runs what they posted back; each looper step moves its clock 20 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		Thread.sleep(millis);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}
}
