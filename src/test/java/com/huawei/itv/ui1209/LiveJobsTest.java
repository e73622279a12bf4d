/*
 * Checks the recommend tab, the live tab's channel lists and schedule pages, and programme
 * reminders with their alarms, using Robolectric and the TestServer that install() sets up. Before
 * each test the default time zone is shifted so that the phone's clock reads about 14:30, which
 * decides which programmes count as on air, later today or more than ten minutes ahead; tearDown
 * puts the zone back. Tests open the home screen or the live tab, tap rows, and follow the
 * intents, dialogs, stored reminders in LocalRImpl and alarms in the shadow AlarmManager that
 * result. Small helpers read view text, turn schedule stamps into times and wait for the lists to
 * fill.
 */
package com.huawei.itv.ui1209;

import static com.huawei.itv.TestServer.idle;
import static com.huawei.itv.TestServer.install;
import static com.huawei.itv.TestServer.next;
import static com.huawei.itv.TestServer.swipeLeft;
import static com.huawei.itv.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.itv.MyApplication;
import com.huawei.itv.TestServer;
import com.huawei.itv.dao.LocalRImpl;
import com.huawei.itv.model.CommendChannel;
import com.huawei.itv.model.ChannelScheduleList;
import com.huawei.itv.model.Film;
import com.huawei.itv.model.Schedule;
import com.huawei.itv.ui1209.adapters.ChannelAdapter;
import com.huawei.itv.ui1209.adapters.LiveRecommendAdapter;
import com.huawei.itv.ui1209.custumviews.ItvSwitcher;
import com.huawei.itv.ui1209.custumviews.LiveDateTab;
import com.huawei.itv.ui1209.tasks.ChannelRecommendTask;
import com.huawei.itv.util.ItvDateUtil;
import com.huawei.itv.view.ItvDetail;
import com.huawei.itv.view.ItvReminder;
import com.huawei.itv.view.clock.ItvAlarmAlert;
import com.huawei.itv.view.R;
import com.huawei.itv.xml.openapi.XMLHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Jobs of the recommend tab (Fragment1), the live tab (Fragment3, LiveContainer, LiveDateTab),
 * programme reminders and their alarm, against the stand-in server. Home screens are never
 * destroyed here: ActivityItvMain.onDestroy ends the process.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveJobsTest {

	/**
	 * The zone in force before the test, restored in tearDown because setUp replaces the default.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@Before
	public void setUp() throws Exception {
		// The phone's time zone is chosen so that its clock reads about 14:30: the catalogue's
		// channels then all have a programme on air and programmes later today, the featured ones
		// more than ten minutes ahead.
		int minutes = (int) ((14 * 60 + 30 - System.currentTimeMillis() / 60000 % 1440 + 1440 + 720) % 1440) - 720;
		// Builds a name such as GMT+08:30 or GMT-05:30 from the sign, hours and minutes.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", minutes < 0 ? "-" : "+",
				Math.abs(minutes) / 60, Math.abs(minutes) % 60)));
		// Installed after the zone is set, so the app reads the shifted clock from the start.
		install();
	}

	@After
	public void tearDown() {
		// Puts back the zone and the flag so later test classes see neither change.
		TimeZone.setDefault(zone);
		MyApplication.shareItving = false;
	}

	@Test
	public void posterCarouselSwipesWithItsDotsAndOpensThatFilm() throws Exception {
		ActivityItvMain home = home();
		ItvSwitcher poster = (ItvSwitcher) home.findViewById(R.id.poster);
		ViewGroup dots = (ViewGroup) home.findViewById(R.id.poster_index);
		assertTrue(poster.getChildCount() > 1);
		assertEquals(poster.getChildCount(), dots.getChildCount());
		assertDot(dots, 0);
		// One swipe left moves the carousel to page 1 and the highlighted dot with it.
		swipeLeft(poster);
		assertEquals(1, poster.getCurrentScreen());
		assertDot(dots, 1);

		View page = poster.getChildAt(1);
		page.performClick();
		// next checks that the intent started is for ItvDetail and returns it.
		Intent detail = next(home, ItvDetail.class);
		assertEquals(((Film) page.getTag()).getCid(), ((Film) detail.getSerializableExtra("film")).getCid());
	}

	@Test
	public void recommendedLiveRowShowsItsProgrammeAndOpensIt() throws Exception {
		ActivityItvMain home = home();
		// Child 0 is the first recommended programme's row.
		View row = ((ViewGroup) home.findViewById(R.id.index_live_list)).getChildAt(0);
		CommendChannel c = (CommendChannel) row.getTag();
		assertEquals(c.getChanneName(), text(row, R.id.index_live_channel));
		assertEquals(c.getProgramName(), text(row, R.id.index_live_name));
		// The row shows the start and end stamps as HH:mm.
		assertEquals(hhmm(c.getProgramStartTime()), text(row, R.id.index_live_time_from));
		assertEquals(hhmm(c.getProgramEndTime()), text(row, R.id.index_live_time_to));
		ImageView logo = (ImageView) row.findViewById(R.id.index_live_channel_logo);
		// The logo loads in the background and ends up as a bitmap background.
		waitFor(() -> logo.getBackground() instanceof BitmapDrawable);

		row.performClick();
		Intent open = next(home, ActivityChannelRecommend.class);
		// The opened page receives the programme as a serializable extra.
		assertEquals(c.getProgramId(), ((CommendChannel) open.getSerializableExtra("ExtraName_CommendChannel")).getProgramId());
	}

	@Test
	public void hotFilmRowShowsItsFilmAndOpensIt() throws Exception {
		ActivityItvMain home = home();
		ViewGroup films = (ViewGroup) home.findViewById(R.id.index_dianbo_list);
		// Child 0 is a divider, so child 1 is the first film's row.
		View row = films.getChildAt(1);
		Film f = (Film) row.getTag();
		assertEquals(f.getName(), text(row, R.id.txtview_filmName));
		assertEquals("导演：" + f.getDirect(), text(row, R.id.txtview_director));
		assertEquals("主演：" + f.getActor(), text(row, R.id.txtview_actor));
		assertEquals("观看次数：" + f.getViews(), text(row, R.id.txtview_view_times));

		row.performClick();
		assertEquals(f.getCid(), ((Film) next(home, ItvDetail.class).getSerializableExtra("film")).getCid());
	}

	@Test
	public void reloadAfterAFailedLoadFillsTheTab() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo on = cm.getActiveNetworkInfo();
		// No active network makes the first load fail.
		shadowOf(cm).setActiveNetworkInfo(null);
		MyApplication.shareItving = true;
		// Built directly rather than through home(), which would wait for lists that cannot load
		// here.
		ActivityItvMain home = Robolectric.buildActivity(ActivityItvMain.class).setup().get();
		View reload = home.findViewById(R.id.text_main_fail_reload);
		waitFor(() -> reload.getVisibility() == View.VISIBLE);
		// On failure the reload text shows and the scroll area is hidden.
		assertEquals(View.INVISIBLE, home.findViewById(R.id.main_scroll).getVisibility());

		shadowOf(cm).setActiveNetworkInfo(on);
		// The reload is clicked once the network is back.
		reload.performClick();
		waitFor(() -> home.findViewById(R.id.main_scroll).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, reload.getVisibility());
		assertTrue(((ViewGroup) home.findViewById(R.id.index_live_list)).getChildAt(0).getTag() instanceof CommendChannel);
		ViewGroup films = (ViewGroup) home.findViewById(R.id.index_dianbo_list);
		assertTrue(films.getChildAt(films.getChildCount() - 1).getTag() instanceof Film);
		// One campaign page, then one page per film, each with its dot; a divider above each film.
		int pages = ((ViewGroup) home.findViewById(R.id.poster)).getChildCount();
		// Each film brings a divider and a row, so 20 children mean 10 films and 11 pages.
		assertEquals(films.getChildCount() / 2 + 1, pages);
		assertEquals(pages, ((ViewGroup) home.findViewById(R.id.poster_index)).getChildCount());

		// A reload asked for before the failed load's thread waits is kept.
		List<Object> got = new ArrayList<>();
		// A bare fragment that only records what the task hands to fillLive.
		ChannelRecommendTask task = new ChannelRecommendTask(new ItvFragment() {
			@Override
			public boolean onKeyBack(int keyCode, KeyEvent event) {
				return false;
			}

			@Override
			public void fillLive(Object objs) {
				got.add(objs);
			}
		});
		shadowOf(cm).setActiveNetworkInfo(null);
		// The test holds the task's lock from start until continueLoad, while the first, failed
		// result comes in.
		synchronized (task) {
			task.start();
			// One result means the load without a network has already failed.
			waitFor(() -> got.size() == 1);
			shadowOf(cm).setActiveNetworkInfo(on);
			task.continueLoad();
		}
		// The second result is the parsed reply from the server.
		waitFor(() -> got.size() == 2);
		assertTrue(got.get(1) instanceof XMLHandler);
	}

	@Test
	public void liveRecommendedProgrammeOpensIt() throws Exception {
		ActivityItvMain home = home();
		ListView list = live(home).liveComListView;
		// After start-up the live tab's recommend list uses LiveRecommendAdapter.
		assertTrue(list.getAdapter() instanceof LiveRecommendAdapter);
		CommendChannel c = (CommendChannel) list.getItemAtPosition(0);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(c.getChanneName(), text(row, R.id.index_live_channel));
		assertEquals(c.getProgramName(), text(row, R.id.index_live_name));

		list.performItemClick(row, 0, 0);
		Intent open = next(home, ActivityChannelRecommend.class);
		assertEquals(c.getProgramId(), ((CommendChannel) open.getSerializableExtra("ExtraName_CommendChannel")).getProgramId());
	}

	@Test
	public void channelListShowsNowAndNextWithLogos() throws Exception {
		ListView channels = channels(live(home()));
		ChannelScheduleList ch = (ChannelScheduleList) channels.getItemAtPosition(0);
		View row = channels.getChildAt(0);
		// Each channel row prefixes the current and next programme names.
		assertEquals("正在播出：" + ch.getCurrentScheduleName(), text(row, R.id.current));
		assertEquals("即将播出：" + ch.getNextScheduleName(), text(row, R.id.next));
		// An adapter begun without channels shows those added later.
		ChannelAdapter later = new ChannelAdapter(new ArrayList<>());
		later.addList(new ArrayList<>(Arrays.asList(ch)));
		assertEquals(1, later.getCount());
		ImageView logo = (ImageView) row.findViewById(R.id.logo);
		// The logo loads in the background into the image itself.
		waitFor(() -> logo.getDrawable() instanceof BitmapDrawable);

		// A full first page ends in "更多>>", which loads the next one.
		assertEquals(10, channels.getAdapter().getCount() - 1);
		View more = channels.getAdapter().getView(10, null, channels);
		assertEquals("更多>>", text(more, R.id.info));
		more.performClick();
		// Afterwards position 10 holds a channel instead of the "更多>>" row.
		waitFor(() -> channels.getAdapter().getCount() == 11 && channels.getItemAtPosition(10) instanceof ChannelScheduleList);
	}

	@Test
	public void channelScheduleShowsThreeDaysMarksTheProgrammeOnAirAndCachesTheDay() throws Exception {
		ActivityItvMain home = home();
		Fragment3 live = live(home);
		LiveDateTab tab = openChannel(live, 0);
		// Labels such as "3月7日": no zero padding, month then day.
		SimpleDateFormat label = new SimpleDateFormat("M月d日");
		long now = System.currentTimeMillis();
		assertEquals(label.format(new Date(now)), text(tab, R.id.text_today));
		// 86400000 ms is one day, so yesterday and the day before are one and two days back.
		assertEquals(label.format(new Date(now - 86400000L)), text(tab, R.id.text_yesterday));
		assertEquals(label.format(new Date(now - 2 * 86400000L)), text(tab, R.id.text_the_day_befor_yesterday));
		ListView list = scheduleList(tab);
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date(now));
		// With the clock at about 14:30, exactly one of today's programmes is on air.
		assertEquals(1, marked(list, today));

		tab.findViewById(R.id.tab_yesterday).performClick();
		String yesterday = new SimpleDateFormat("yyyyMMdd").format(new Date(now - 86400000L));
		waitFor(() -> list.getItemAtPosition(0) instanceof Schedule
				&& ((Schedule) list.getItemAtPosition(0)).getStart().startsWith(yesterday));
		// Yesterday's programmes are all over, so none is marked.
		assertEquals(0, marked(list, yesterday));

		// A day read once comes from the local cache, even without a network.
		int count = MyApplication.cDataHelper.getSchedule(tab.getChannel().getChannelId(), today).size();
		assertTrue(count > 0);
		// The lists' 3 s refresh is still queued when the page closes.
		Thread.sleep(3500);
		live.onKeyBack(KeyEvent.KEYCODE_BACK, null);
		ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no network the next page can fill only from the cache.
		shadowOf(cm).setActiveNetworkInfo(null);
		LiveDateTab offline = openChannel(live, 0);
		ListView again = scheduleList(offline);
		// Same count offline as online, so the whole day came from the cache.
		assertEquals(count, again.getAdapter().getCount());

		// A day that failed to load waits for a retry; leaving the page ends its thread.
		offline.findViewById(R.id.tab_the_day_befor_yesterday).performClick();
		// The thread loading the day before yesterday, read from the page's tbyTask field.
		Thread failed = ReflectionHelpers.getField(offline, "tbyTask");
		// WAITING means the failed load is waiting for a retry.
		waitFor(() -> failed.getState() == Thread.State.WAITING);
		live.onKeyBack(KeyEvent.KEYCODE_BACK, null);
		failed.join(2000);
		// Back ends the waiting thread, so it is gone within 2 s.
		assertFalse(failed.isAlive());
	}

	@Test
	public void futureProgrammeMenuSetsAndCancelsItsReminderAndAlarm() throws Exception {
		ActivityItvMain home = home();
		Fragment3 live = live(home);
		ListView list = scheduleList(openChannel(live, 0));
		int p = 0;
		// Skips programmes that have started; the shifted clock leaves later ones today, so the
		// loop ends inside the list.
		while (start((Schedule) list.getItemAtPosition(p)) <= System.currentTimeMillis()) {
			p++;
		}
		Schedule sc = (Schedule) list.getItemAtPosition(p);
		// With no reminder stored, the menu offers 设置提醒.
		assertEquals("设置提醒", menu(list, p));
		assertEquals("设置提醒成功", ShadowToast.getTextOfLatestToast());
		assertEquals(sc.getSCid(), reminders(home).get(0).getSCid());
		ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		// The alarm fires at the programme's start.
		assertEquals(start(sc), alarm.getTriggerAtMs());
		// The alarm's intent carries the programme name as msg.
		assertEquals(sc.getSCName(), shadowOf(alarm.operation).getSavedIntent().getStringExtra("msg"));

		// Opened again, the menu follows the stored reminder.
		live.onKeyBack(KeyEvent.KEYCODE_BACK, null);
		list = scheduleList(openChannel(live, 0));
		// With a reminder stored, the same row offers 取消提醒, which removes both the reminder and
		// the alarm.
		assertEquals("取消提醒", menu(list, p));
		assertEquals("取消提醒成功", ShadowToast.getTextOfLatestToast());
		assertTrue(reminders(home).isEmpty());
		assertTrue(alarms().getScheduledAlarms().isEmpty());
	}

	@Test
	public void channelRecommendSetsAndCancelsAReminderButNotWithinTenMinutes() throws Exception {
		ActivityItvMain home = home();
		// A programme more than ten minutes ahead, which can still get a reminder.
		CommendChannel c = recommended(home, true).get(0);
		ActivityChannelRecommend page = recommendPage(home, c);
		assertEquals(c.getProgramName(), text(page, R.id.textview_tv_program_name));
		assertEquals(c.getChanneName(), text(page, R.id.textview_channel_name));
		assertEquals(hhmm(c.getProgramStartTime()) + " - " + hhmm(c.getProgramEndTime()), text(page, R.id.textview_channel_time));
		ImageView button = (ImageView) page.findViewById(R.id.set_reminder);

		// The first click stores the reminder, schedules its alarm and swaps the icon to cancel.
		button.performClick();
		Schedule stored = reminders(page).get(0);
		assertEquals(c.getProgramId(), stored.getSCid());
		assertEquals(c.getChanneName(), stored.getcName());
		assertEquals(start(c.getProgramStartTime()), alarms().peekNextScheduledAlarm().getTriggerAtMs());
		assertIcon(R.drawable.ui1209_selector_button_cancel_reminder, button);
		// Stored again, a reminder already kept is updated in place and reported as stored.
		LocalRImpl store = new LocalRImpl(page);
		// addLocal returns true even when the reminder exists, and the count stays at one.
		assertTrue(store.addLocal(stored));
		store.close();
		assertEquals(1, reminders(page).size());

		// The second click removes both and restores the set icon.
		button.performClick();
		assertTrue(reminders(page).isEmpty());
		assertTrue(alarms().getScheduledAlarms().isEmpty());
		assertIcon(R.drawable.ui1209_selector_button_set_reminder, button);

		// The programme on air can no longer get a reminder.
		button = (ImageView) recommendPage(home, recommended(home, false).get(0)).findViewById(R.id.set_reminder);
		// On air, the button shows the cannot-remind icon and has no click listener.
		assertIcon(R.drawable.ui1209_selector_button_cant_reminder, button);
		assertFalse(button.hasOnClickListeners());

		// A programme that gives no start time still opens, and can get a reminder.
		c.setProgramStartTime(null);
		Intent open = new Intent(home, ActivityChannelRecommend.class).putExtra(ActivityChannelRecommend.EXTR_NAME_CHANNEL_RECOMMEND, c);
		assertTrue(Robolectric.buildActivity(ActivityChannelRecommend.class, open).setup().get().findViewById(R.id.set_reminder).hasOnClickListeners());
	}

	@Test
	public void reminderListLongPressDeletesOneAndCancelsItsAlarm() throws Exception {
		ActivityItvMain home = home();
		// Each of the three programmes ahead gets a reminder from its own page.
		for (CommendChannel c : recommended(home, true)) {
			recommendPage(home, c).findViewById(R.id.set_reminder).performClick();
		}
		assertEquals(3, alarms().getScheduledAlarms().size());

		ItvReminder reminders = Robolectric.buildActivity(ItvReminder.class).setup().get();
		ListView list = (ListView) reminders.findViewById(R.id.list);
		assertEquals(3, list.getCount());
		Schedule first = (Schedule) list.getItemAtPosition(0);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(first.getSCName(), text(row, R.id.scheduleName));
		assertEquals(hhmm(first.getStart()), text(row, R.id.startTime));

		// Long-pressing the first row opens a dialog whose item 0 deletes it.
		list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// The list drops to two rows, and store and alarms follow.
		assertEquals(2, list.getAdapter().getCount());
		List<Schedule> left = reminders(reminders);
		assertEquals(2, left.size());
		assertEquals(2, alarms().getScheduledAlarms().size());
		for (int i = 0; i < 2; i++) {
			assertFalse(first.getSCid().equals(left.get(i).getSCid()));
			// No remaining alarm carries the deleted reminder's id as cid.
			String cid = shadowOf(alarms().getScheduledAlarms().get(i).operation).getSavedIntent().getStringExtra("cid");
			assertFalse(first.getSCid().equals(cid));
		}
	}

	@Test
	public void alarmAtTheStartOpensTheAlertAndRemovesTheReminder() throws Exception {
		ActivityItvMain home = home();
		CommendChannel c = recommended(home, true).get(0);
		ActivityChannelRecommend page = recommendPage(home, c);
		page.findViewById(R.id.set_reminder).performClick();

		ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		// Firing the alarm starts ItvAlarmAlert from the application.
		alarms().fireAlarm(alarm);
		Intent fired = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ItvAlarmAlert.class.getName(), fired.getComponent().getClassName());
		// Building the alert with the fired intent shows its message dialog.
		Robolectric.buildActivity(ItvAlarmAlert.class, fired).setup();
		assertEquals("尊敬的用户，iTV上“" + c.getChanneName() + "”频道的直播节目《" + c.getProgramName() + "》已经开始，请收看！",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Once the alert has run, the reminder is gone from the store.
		assertTrue(reminders(page).isEmpty());
	}

	/** Opens the home screen and waits until its recommendations and hot films are in. */
	private static ActivityItvMain home() throws Exception {
		ActivityItvMain home = TestServer.home();
		// Screens started while loading are dropped, so next sees only those the test starts.
		shadowOf(home).clearNextStartedActivities();
		return home;
	}

	/** The home screen's recommended programmes that start more than ten minutes ahead, or those on air. */
	private static List<CommendChannel> recommended(ActivityItvMain home, boolean ahead) throws Exception {
		ViewGroup rows = (ViewGroup) home.findViewById(R.id.index_live_list);
		long now = System.currentTimeMillis();
		List<CommendChannel> list = new ArrayList<>();
		for (int i = 0; i < rows.getChildCount(); i++) {
			Object tag = rows.getChildAt(i).getTag();
			if (tag instanceof CommendChannel) {
				long start = start(((CommendChannel) tag).getProgramStartTime());
				// 600000 ms is ten minutes; ahead means starting later than that, otherwise
				// started already; programmes within ten minutes fit neither.
				if (ahead ? start > now + 600000 : start <= now) {
					list.add((CommendChannel) tag);
				}
			}
		}
		return list;
	}

	/** Taps the programme's row on the home screen and opens the page it starts. */
	private static ActivityChannelRecommend recommendPage(ActivityItvMain home, CommendChannel c) {
		ViewGroup rows = (ViewGroup) home.findViewById(R.id.index_live_list);
		// findViewWithTag finds the row whose tag equals the programme.
		rows.findViewWithTag(c).performClick();
		return Robolectric.buildActivity(ActivityChannelRecommend.class, next(home, ActivityChannelRecommend.class)).setup().get();
	}

	/** Taps a schedule row, checks the menu's second item and picks its first; returns the first item. */
	private static String menu(ListView list, int p) {
		// Taps row p and reads the dialog that opens; item 1 must be 取消 and item 0 is clicked.
		list.performItemClick(list.getAdapter().getView(p, null, list), p, p);
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("取消", dialog.getItems()[1]);
		String first = dialog.getItems()[0].toString();
		dialog.clickOnItem(0);
		return first;
	}

	private static List<Schedule> reminders(Activity activity) {
		// A new store per call, closed after the reminders are read.
		LocalRImpl store = new LocalRImpl(activity);
		List<Schedule> list = new ArrayList<>();
		for (Object o : store.getLocal()) {
			list.add((Schedule) o);
		}
		store.close();
		return list;
	}

	private static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
	}

	private static long start(Schedule s) throws Exception {
		return start(s.getStart());
	}

	private static long start(String stamp) throws Exception {
		// The stamp is parsed with the app's own date parser, so it is read in the shifted zone.
		return ItvDateUtil.parseDateTime(stamp).getTime();
	}

	private static void assertIcon(int res, ImageView view) {
		// Compares the resource the image was created from, not the bitmap itself.
		assertEquals(res, shadowOf(view.getDrawable()).getCreatedFromResId());
	}

	private static Fragment3 live(ActivityItvMain home) throws InterruptedException {
		home.findViewById(R.id.textView3).performClick();
		// idle(0) lets the tab switch finish before the fragment is looked up.
		idle(0);
		return (Fragment3) home.getSupportFragmentManager().findFragmentById(R.id.fragment_3);
	}

	/** The live tab's channel list, once its first page is in. */
	private static ListView channels(Fragment3 live) throws InterruptedException {
		ListView channels = (ListView) live.con.getChildAt(1);
		// Waits until a row is laid out and position 0 holds a channel, not a placeholder.
		waitFor(() -> channels.getChildCount() > 0 && channels.getItemAtPosition(0) instanceof ChannelScheduleList);
		return channels;
	}

	/** Taps a channel row and returns the schedule page it opens. */
	private static LiveDateTab openChannel(Fragment3 live, int position) throws InterruptedException {
		ListView channels = channels(live);
		// The laid-out child at position is the view passed to the click.
		channels.performItemClick(channels.getChildAt(position), position, position);
		idle(0);
		// The schedule page is the newest child of the container.
		return (LiveDateTab) live.con.getChildAt(live.con.getChildCount() - 1);
	}

	/** The schedule page's list, once today's programmes are in. */
	private static ListView scheduleList(LiveDateTab tab) throws InterruptedException {
		// The list is the first child of listview_linear.
		ListView list = (ListView) ((ViewGroup) tab.findViewById(R.id.listview_linear)).getChildAt(0);
		waitFor(() -> list.getCount() > 0 && list.getItemAtPosition(0) instanceof Schedule);
		return list;
	}

	/** How many rows of the list are marked as on air, checking that each lies on the given day and is on air now. */
	private static int marked(ListView list, String day) throws Exception {
		int n = 0;
		long now = System.currentTimeMillis();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Schedule s = (Schedule) list.getItemAtPosition(i);
			// Every row must lie on the given day.
			assertTrue(s.getStart().startsWith(day));
			if (list.getAdapter().getView(i, null, list).findViewById(R.id.textView_playing).getVisibility() == View.VISIBLE) {
				// A marked row must have started and not yet ended.
				assertTrue(start(s) <= now && start(s.getEnd()) > now);
				n++;
			}
		}
		return n;
	}

	private static String text(Object root, int id) {
		// Works on an Activity or a View; the found view must be a TextView.
		View v = root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	private static String hhmm(String stamp) {
		// Characters 8–9 and 10–11, the hour and minute after the eight-digit day, give HH:mm,
		// e.g. a stamp continuing "1430" gives 14:30.
		return stamp.substring(8, 10) + ":" + stamp.substring(10, 12);
	}

	private static void assertDot(ViewGroup dots, int on) {
		for (int i = 0; i < dots.getChildCount(); i++) {
			int res = shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId();
			// The current page's dot uses ui1209_poster_index_2 and every other dot
			// ui1209_poster_index_1.
			assertEquals("dot " + i, i == on ? R.drawable.ui1209_poster_index_2 : R.drawable.ui1209_poster_index_1, res);
		}
	}
}
