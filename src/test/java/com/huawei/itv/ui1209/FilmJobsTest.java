/*
 * Exercises the film features under Robolectric against the stub server: the VOD tab's lists, the
 * category browser, keyword search, and the detail screen with its collect, recommend, share and
 * play buttons. Each test starts from install(). A test either opens a home screen with home() and
 * clicks through to a list, or builds a detail screen straight from a rank request with detail().
 * Background loads are awaited with waitFor, and started screens are checked as queued intents.
 * Login uses the app's own calls with the code the stub issued.
 */
package com.huawei.itv.ui1209;

import static com.huawei.itv.TestServer.home;
import static com.huawei.itv.TestServer.idle;
import static com.huawei.itv.TestServer.install;
import static com.huawei.itv.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.itv.MyApplication;
import com.huawei.itv.TestServer;
import com.huawei.itv.dao.DataServices;
import com.huawei.itv.dao.LocalCImpl;
import com.huawei.itv.model.Film;
import com.huawei.itv.model.Node;
import com.huawei.itv.model.Session;
import com.huawei.itv.ui1209.custumviews.DianboTab;
import com.huawei.itv.ui1209.custumviews.ItvSwitcher;
import com.huawei.itv.ui1209.custumviews.VideoTypeAndFilmListContainer;
import com.huawei.itv.util.ItvHttpUtil;
import com.huawei.itv.util.MessageDigestUtil;
import com.huawei.itv.view.ItvChoice;
import com.huawei.itv.view.ItvDetail;
import com.huawei.itv.view.R;
import com.huawei.itv.view.login.ItvLogin;
import com.huawei.itv.view.login.ItvLoginManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

/**
 * Film jobs: the video-on-demand tab (J26-J29), search (J36, J37) and the film detail screen
 * (J57-J60, J62, J80), against the stand-in server. Home screens are never destroyed here:
 * ActivityItvMain.onDestroy ends the process.
 */
@RunWith(RobolectricTestRunner.class)
public class FilmJobsTest {

	/**
	 * Category id sent as cid in detail()'s rank request, used exactly as given.
	 */
	private static final String NEW_RELEASES = "00000100000000090000000000011515";

	@Before
	public void setUp() throws Exception {
		install();
	}

	@Test
	public void newReleasesListEachIconTabsFilmsWithViewCountsAndOpenThem() throws Exception {
		ActivityItvMain home = home();
		// Page 0 of the VOD pages; its first child is the tab with the new-release lists.
		ViewGroup pages = vodPages(home, 0);
		DianboTab newTab = (DianboTab) pages.getChildAt(0);
		ListView list = shownList(newTab);
		// Re-checked after each idle(50) until both the row count and the first row's view label
		// hold, for at most 10 s.
		waitFor(() -> list.getCount() == 2 && "观看:9100".equals(viewTime(list, 0)));
		assertEquals("山城往事", ((Film) list.getItemAtPosition(0)).getName());

		((ViewGroup) newTab.findViewById(R.id.tab_head)).getChildAt(2).performClick();
		ListView films = shownList(newTab);
		waitFor(() -> films.getCount() == 2 && "观看:7200".equals(viewTime(films, 1)));
		assertOpensDetail(home, films, 1, "星际归途");

		// 看大片 holds 11 films: ten and the "更多>>" footer, which loads the last one.
		((ViewGroup) newTab.findViewById(R.id.tab_head)).getChildAt(3).performClick();
		ListView paged = shownList(newTab);
		// Before the footer is clicked, the 11 counts ten films plus the footer. Afterwards it
		// counts eleven films, so the count stays 11 while the footer count goes from 1 to 0.
		waitFor(() -> paged.getCount() == 11 && paged.getFooterViewsCount() == 1);
		// The footer sits at adapter position 10, right after the ten films.
		TextView more = paged.getAdapter().getView(10, null, paged).findViewById(R.id.info);
		assertEquals("更多>>", more.getText().toString());
		((View) more.getParent()).performClick();
		waitFor(() -> paged.getCount() == 11 && paged.getFooterViewsCount() == 0);
		assertEquals("荒岛求生", ((Film) paged.getItemAtPosition(10)).getName());
	}

	@Test
	public void hottestListsRankFilmsByDayAndOpenThem() throws Exception {
		ActivityItvMain home = home();
		// The third child of page 2 is the hottest tab, and the second icon picks the ranking
		// shown below it.
		DianboTab hot = (DianboTab) vodPages(home, 2).getChildAt(2);
		((ViewGroup) hot.findViewById(R.id.tab_head)).getChildAt(1).performClick();
		ListView list = shownList(hot);
		// 电视剧 by today's views: 青春之歌 600, 都市情缘 450, 长安风云 330.
		waitFor(() -> list.getCount() == 3);
		assertEquals("观看:9800", viewTime(list, 0));
		assertOpensDetail(home, list, 2, "长安风云");
	}

	@Test
	public void categoryBrowserDrillsDownToFilmsAndBackUpWithThePathInTheTitle() throws Exception {
		ActivityItvMain home = home();
		// Page 1 needs no scroll in vodPages. The browser keeps one ListView per level as its
		// children, root first.
		VideoTypeAndFilmListContainer browser = (VideoTypeAndFilmListContainer) vodPages(home, 1).getChildAt(1);
		ListView root = (ListView) browser.getChildAt(0);
		// The root level is filled without a wait, so its count is read at once.
		assertEquals(21, root.getCount());
		// With a null view, position 1 and id 1 reach the item listener, which adds the next level
		// as child 1 and loads it in the background.
		root.performItemClick(null, 1, 1);
		ListView kinds = (ListView) browser.getChildAt(1);
		waitFor(() -> kinds.getCount() == 3);
		assertEquals("动作片", ((Node) kinds.getItemAtPosition(1)).getName());
		assertEquals(View.VISIBLE, home.findViewById(R.id.main_back_button).getVisibility());

		kinds.performItemClick(null, 1, 1);
		ListView films = (ListView) browser.getChildAt(2);
		waitFor(() -> films.getCount() == 2 && films.getItemAtPosition(0) instanceof Film);
		assertEquals("分类列表->电影->动作片", browser.getTypePath());
		assertOpensDetail(home, films, 0, "疾风追击");

		// Back is consumed and removes one level, leaving the kinds list shown. main_back_button
		// then removes the next level, and at the root the button hides.
		assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("分类列表->电影", browser.getTypePath());
		assertEquals(View.VISIBLE, kinds.getVisibility());
		home.findViewById(R.id.main_back_button).performClick();
		assertEquals("分类列表", browser.getTypePath());
		assertEquals(1, browser.getChildCount());
		assertEquals(View.INVISIBLE, home.findViewById(R.id.main_back_button).getVisibility());
	}

	@Test
	public void searchByKeywordOrTypedTextListsFilmsAndBackReturnsToTheCloud() throws Exception {
		ActivityItvMain home = home();
		View search = searchTab(home);
		ViewGroup cloud = search.findViewById(R.id.keywordsFlow);
		waitFor(() -> cloud.getChildCount() > 0);
		ListView results = search.findViewById(R.id.list);
		// keyword() finds the cloud's TextView by its exact text.
		keyword(cloud, "星际归途").performClick();
		waitFor(() -> results.getCount() == 1 && results.getItemAtPosition(0) instanceof Film);
		assertEquals(View.GONE, cloud.getVisibility());
		assertOpensDetail(home, results, 0, "星际归途");

		assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(View.VISIBLE, cloud.getVisibility());
		assertEquals(View.GONE, results.getVisibility());

		TextView text = search.findViewById(R.id.searchTxt);
		// An empty query gives a toast and starts no search, so the results stay hidden.
		text.setText("");
		search.findViewById(R.id.searchBtn).performClick();
		assertEquals("请输入关键字。", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, results.getVisibility());
		text.setText("韩宇");
		search.findViewById(R.id.searchBtn).performClick();
		waitFor(() -> results.getCount() == 2 && results.getItemAtPosition(1) instanceof Film);
		assertEquals(View.VISIBLE, results.getVisibility());
	}

	@Test
	public void keywordCloudOffersARetryWhenItsLoadFailsAndTheRetryReloads() throws Exception {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		ShadowConnectivityManager network = shadowOf(manager);
		NetworkInfo connected = manager.getActiveNetworkInfo();
		// The active network is taken away before the screen is built, so the keyword load fails;
		// the original NetworkInfo is kept to restore it.
		network.setActiveNetworkInfo(null);
		// Built directly rather than with home(), which would wait for the home screen's loads.
		View search = searchTab(Robolectric.buildActivity(ActivityItvMain.class).setup().get());
		TextView info = search.findViewById(R.id.info);
		String failed = search.getContext().getString(R.string.text_main_fail_reload);
		waitFor(() -> failed.equals(info.getText().toString()));

		network.setActiveNetworkInfo(connected);
		// The loading view is the retry target. With the network back, clicking it reloads the
		// cloud and hides the view.
		search.findViewById(R.id.loading).performClick();
		ViewGroup cloud = search.findViewById(R.id.keywordsFlow);
		waitFor(() -> cloud.getChildCount() > 0);
		assertEquals(View.GONE, search.findViewById(R.id.loading).getVisibility());
	}

	@Test
	public void detailShowsTheFilmAndItsPosterThroughTheDiskCache() throws Exception {
		// External storage is reported as mounted before the screen is built, so the poster can be
		// written to the disk cache checked below.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ItvDetail detail = detail(0);
		assertEquals("山城往事", text(detail, R.id.name));
		assertEquals("山城里一家三代人的悲欢故事。", text(detail, R.id.desc));
		assertEquals("李明", text(detail, R.id.director));
		assertEquals("王强、刘芳", text(detail, R.id.actor));
		assertEquals("9100", text(detail, R.id.views));
		assertEquals("108分钟", text(detail, R.id.duration));
		assertEquals("首页->点播->首映", text(detail, R.id.path));
		View poster = detail.findViewById(R.id.logo);
		waitFor(() -> poster.getBackground() instanceof BitmapDrawable);
		String large = ((Film) detail.getIntent().getSerializableExtra("film")).getLargePicUrl();
		// The cache file lies under Android/<package>/ItvBitmapCache/ in external storage and is
		// named by stringSignature of the film's large picture URL. A non-empty file shows the
		// poster went through the cache.
		File cached = new File(Environment.getExternalStorageDirectory(), "Android/" + detail.getPackageName()
				+ "/ItvBitmapCache/" + MessageDigestUtil.stringSignature(large));
		assertTrue(cached.length() > 0);
	}

	@Test
	public void collectLoggedOutStoresLocallyAndAfterTheOfferedLoginOnTheServer() throws Exception {
		ItvDetail detail = detail(0);
		detail.findViewById(R.id.btnColl).performClick();
		// dialogSaying dismisses the dialog but hands it back, so its positive button can still be
		// clicked.
		AlertDialog offer = dialogSaying(detail.getString(R.string.set_localfavor_success));
		Film film = (Film) detail.getIntent().getSerializableExtra("film");
		assertTrue(new LocalCImpl(detail).isExist(film));

		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		// The login screen is started for a result. The sign-in itself is done with logIn, and
		// then result code 2 with is_login_success true is fed back to the detail screen.
		ShadowActivity.IntentForResult login = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(ItvLogin.class.getName(), login.intent.getComponent().getClassName());
		logIn();
		shadowOf(detail).receiveResult(login.intent, 2, new Intent().putExtra("is_login_success", true));
		dialogSaying(detail.getString(R.string.set_epgfavor_success));
		// The stub keeps favourites per user under the key 10001, the key logIn's user is filed
		// under.
		assertTrue(TestServer.stub().favourites.get("10001").contains(film.getCid()));
	}

	@Test
	public void collectAtTheServerLimitReplacesTheOldestRetriesAfterALostLoginAndSaysWhenItFails() throws Exception {
		ItvDetail detail = detail(1);
		String cid = ((Film) detail.getIntent().getSerializableExtra("film")).getCid();
		logIn();
		// Fills the user's list to exactly the limit: this film is removed, 100012 is added, and
		// the limit is set to the new size. Starting from one other film, that is two entries and
		// a limit of 2, so the next collect must push one out.
		List<String> favourites = TestServer.stub().favourites.computeIfAbsent("10001", k -> new LinkedList<>());
		favourites.remove(cid);
		favourites.add("100012");
		TestServer.stub().favouriteLimit = favourites.size();
		try {
			detail.findViewById(R.id.btnColl).performClick();
			dialogSaying(detail.getString(R.string.set_epgfavor_success));
			// The new film sits at index 0 and the size still equals the limit, so an older entry
			// made room for it.
			assertEquals(cid, favourites.get(0));
			assertEquals(TestServer.stub().favouriteLimit, favourites.size());
		} finally {
			// Restored even on failure, since the stub and its limit outlive this test.
			TestServer.stub().favouriteLimit = 100;
		}

		// A token the stub does not accept makes the collect fall back to local storage and ends
		// the session.
		Session.setAccessToken(detail, "expired");
		detail.findViewById(R.id.btnColl).performClick();
		dialogSaying(detail.getString(R.string.set_localfavor_success));
		assertTrue(!Session.isLogin());

		logIn();
		ConnectivityManager manager = (ConnectivityManager) detail.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Without a network the collect fails with a dialog, and a toast gives the reason.
		shadowOf(manager).setActiveNetworkInfo(null);
		detail.findViewById(R.id.btnColl).performClick();
		dialogSaying("收藏失败");
		assertEquals("无可用网络", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void recommendLoggedOutTextsAContactAndLoggedInOffersFriends() throws Exception {
		// One contact. The screen built next reads it, since phoneBook cleared PhoneUtil's cached
		// list.
		TestServer.phoneBook("189-0000-0002", "李四");
		ItvDetail detail = detail(0);
		detail.findViewById(R.id.btnComd).performClick();
		// While the phone book still loads, a progress dialog stands in for the picker.
		waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		// The picker's second child is the contact list, and item 0 is the only contact.
		ViewGroup picker = (ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		((ListView) picker.getChildAt(1)).performItemClick(null, 0, 0);
		Intent sms = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// The dashes are dropped from the number: 189-0000-0002 becomes smsto:18900000002.
		assertEquals("smsto:18900000002", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").startsWith("李四，我正在广东iTV上收看精彩节目《山城往事》（路径：首页->点播->首映）"));

		logIn();
		// Logged in, the recommend menu's first item opens the friend chooser with the film
		// attached.
		detail.findViewById(R.id.btnComd).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent choice = shadowOf(detail).getNextStartedActivity();
		assertEquals(ItvChoice.class.getName(), choice.getComponent().getClassName());
		assertEquals("山城往事", ((Film) choice.getSerializableExtra("film")).getName());
	}

	@Test
	public void shareSendsThePictureAndTextToTheChooser() throws Exception {
		ResolveInfo weibo = new ResolveInfo();
		weibo.activityInfo = new ActivityInfo();
		weibo.activityInfo.packageName = "com.sina.weibo";
		weibo.activityInfo.name = "com.sina.weibo.Share";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/jpeg"), weibo);
		ItvDetail detail = detail(0);
		detail.findViewById(R.id.btnShare).performClick();
		Intent[] chooser = new Intent[1];
		// The one-element array lets the lambda hand out the intent it found while waitFor polls.
		waitFor(() -> (chooser[0] = shadowOf(detail).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
		Intent share = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("com.sina.weibo", share.getPackage());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("《山城往事》，导演：李明，主演：王强、刘芳"));
		File picture = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertEquals("100001.jpg", picture.getName());
		assertTrue(picture.length() > 0);
	}

	@Test
	public void playSendsThePlayUrlToTheVideoPlayer() throws Exception {
		ItvDetail detail = detail(0);
		detail.findViewById(R.id.btnPlay).performClick();
		Intent play = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("rtsp://127.0.0.1/vod/100001.ts", play.getDataString());
		assertEquals("video/*", play.getType());
	}

	/** Opens the detail of a film of the new releases' hottest list, as that list does. */
	private static ItvDetail detail(int position) throws Exception {
		Bundle rank = new Bundle();
		rank.putString("start", "0");
		rank.putString("count", "10");
		rank.putString("cid", NEW_RELEASES);
		rank.putString("type", "day");
		// Called directly on the test thread with the parameters the list sends (ten films from 0,
		// ranked by day), so it returns once the stub has answered.
		Film film = (Film) DataServices.getRank(null, "", rank).getList().get(position);
		Intent open = new Intent(RuntimeEnvironment.getApplication(), ItvDetail.class).putExtra("film", film);
		ItvDetail detail = Robolectric.buildActivity(ItvDetail.class, open).setup().get();
		// idle(0) lets the screen finish the work it posted while being set up.
		idle(0);
		return detail;
	}

	/** Signs in as the stub's first user through the app's own login calls. */
	private static void logIn() throws Exception {
		String mobile = "18912345678";
		// The calls run in this order: eds, then getPwd so the stub issues a code for the number,
		// then login with the code read back from the stub, then saveUser.
		ItvHttpUtil.eds();
		assertTrue(ItvLoginManager.getPwd(mobile));
		assertTrue(ItvLoginManager.login(mobile, TestServer.stub().loginCode(mobile), MyApplication.getJsessionIdAndTime()));
		ItvLoginManager.saveUser(RuntimeEnvironment.getApplication(), false);
		assertTrue(Session.isLogin());
	}

	private static AlertDialog dialogSaying(String message) throws Exception {
		// Waits until the latest alert dialog is showing with exactly this message; String.valueOf
		// also handles a null message.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Dismissed so that the next dialogSaying waits for a new dialog instead of finding this
		// one again.
		dialog.dismiss();
		return dialog;
	}

	private static String text(ItvDetail detail, int id) {
		return ((TextView) detail.findViewById(id)).getText().toString();
	}

	private static View searchTab(ActivityItvMain home) throws Exception {
		home.findViewById(R.id.textView4).performClick();
		idle(0);
		// The search screen is the fourth tab's fragment, and its root view is returned.
		return home.getSupportFragmentManager().findFragmentById(R.id.fragment_4).getView();
	}

	private static View keyword(ViewGroup cloud, String word) {
		for (int i = 0; i < cloud.getChildCount(); i++) {
			if (word.equals(((TextView) cloud.getChildAt(i)).getText().toString())) {
				return cloud.getChildAt(i);
			}
		}
		// A word missing from the cloud fails the test with the word in the message.
		throw new AssertionError(word + " not in the cloud");
	}

	/** Switches the home screen to the VOD tab and its pages to the given one. */
	private static ViewGroup vodPages(ActivityItvMain home, int page) throws Exception {
		home.findViewById(R.id.textView2).performClick();
		idle(0);
		View tab = home.getSupportFragmentManager().findFragmentById(R.id.fragment_2).getView();
		ViewGroup pages = tab.findViewById(R.id.tab_container);
		// Only pages 0 and 2 need a click on frame_pre or frame_next. The clock is then moved on
		// and computeScroll applied twice so that the switch completes before the page is checked.
		if (page != 1) {
			tab.findViewById(page < 1 ? R.id.frame_pre : R.id.frame_next).performClick();
			SystemClock.sleep(1000);
			pages.computeScroll();
			pages.computeScroll();
		}
		assertEquals(page, ((ItvSwitcher) pages).getCurrentScreen());
		return pages;
	}

	private static ListView shownList(DianboTab tab) {
		return (ListView) ((ViewGroup) tab.findViewById(R.id.tab_body)).getChildAt(0);
	}

	private static String viewTime(ListView list, int position) {
		// The row is built fresh from the adapter instead of read from the screen, so rows that
		// are not laid out work too.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.viewTime)).getText().toString();
	}

	private static void assertOpensDetail(ActivityItvMain home, ListView list, int position, String name) {
		// Cleared first, so the intent read back is the one this click started and not one left by
		// earlier clicks.
		shadowOf(home).clearNextStartedActivities();
		list.performItemClick(null, position, position);
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(ItvDetail.class.getName(), next.getComponent().getClassName());
		assertEquals(name, ((Film) next.getSerializableExtra("film")).getName());
	}
}
