/*
 * Hosts the app's five main tabs as fragments declared in the layout and shows exactly one at a
 * time through showItvFragment, driven by the tab views and the fragments' own title callbacks.
 * onCreate must run in order: the layout creates the fragments, they are wired into fg, then tab 0
 * is shown and the background work starts (hot films, channel recommendations, a silent version
 * check, the logo list thread). The shared state is currendFagmentIndex, which routes the header
 * back button and the Back key to the visible fragment, plus the static CR_TASK and HOT_FILM_TASK.
 * The options menu uses string resource ids as item ids, and login-only entries send a guest to
 * ItvLogin.
 */
package com.huawei.itv.ui1209;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.itv.MyApplication;
import com.huawei.itv.exception.NoSignalException;
import com.huawei.itv.model.Session;
import com.huawei.itv.ui1209.custumviews.ChannelChangeDialog;
import com.huawei.itv.ui1209.custumviews.DianboTab;
import com.huawei.itv.ui1209.tasks.ChannelRecommendTask;
import com.huawei.itv.ui1209.tasks.FilmTask;
import com.huawei.itv.util.ItvHttpUtil;
import com.huawei.itv.util.ItvMessage;
import com.huawei.itv.util.ItvURL;
import com.huawei.itv.util.VersionTask;
import com.huawei.itv.view.ItvAbout;
import com.huawei.itv.view.ItvCollectTabs;
import com.huawei.itv.view.ItvDisplay_1;
import com.huawei.itv.view.ItvFriends;
import com.huawei.itv.view.ItvGuess;
import com.huawei.itv.view.ItvHelp;
import com.huawei.itv.view.ItvInfo;
import com.huawei.itv.view.ItvRecommand;
import com.huawei.itv.view.ItvReminder;
import com.huawei.itv.view.R;
import com.huawei.itv.view.bluetooth.BluetoothControl;
import com.huawei.itv.view.bluetooth.BluetoothShake;
import com.huawei.itv.view.login.ItvLogin;
import com.huawei.itv.view.login.ItvLoginManager;
import com.huawei.itv.xml.openapi.XMLOChannelHandler;
import com.huawei.itv.xml.openapi.XMLUtil;
import com.huawei.itv.xml.services.XMLLogoListHandler;

import java.io.IOException;
import java.util.List;

public class ActivityItvMain extends FragmentActivity implements View.OnClickListener, TitleInterface {
	public static final String ACTION_HOT_FILM_LOAD = "com.huawei.itv.ACTION_HOT_FILM_LOAD";

	/**
	 * Entry 0 becomes the submenu title; the rest are top-level items whose item id is the string
	 * resource id itself, which is why onOptionsItemSelected switches on R.string values.
	 */
	private static final int[] menuStrRes = { R.string.title_8, R.string.options_controller, R.string.options_update,
			R.string.options_logout, R.string.options_exit, R.string.options_feed_back, R.string.options_about,
			R.string.options_help };

	/**
	 * Items placed inside the submenu built from menuStrRes[0], again using the string resource id
	 * as the item id.
	 */
	private static final int[] userStrRes = { R.string.title_9, R.string.title_10, R.string.title_14, R.string.title_12, R.string.title_15,
			R.string.title_16 };

	/**
	 * Index i matches MAIN_TITES[i] and tab view textView(i+1); index 2 is the live tab and is
	 * cast to Fragment3 and ChannelDialogInterface.
	 */
	private ItvFragment fg[] = new ItvFragment[5];
	
	private FragmentManager fManager;
	/**
	 * Index of the visible fragment, set by showItvFragment and read by the back button and
	 * onKeyDown.
	 */
	private int currendFagmentIndex;
	private ChannelChangeDialog channelTypeDialog;
	private TextView title;
	private ImageButton backButton;
	private ImageView logoImg;
	private ImageButton shareButton;
	private ImageButton liveTypeChangeButton;

	public static final String[] MAIN_TITES = { "精彩推荐", "点播", "直播", "搜索", "更多" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/**
		 * 获取热门影片
		 */
		HOT_FILM_TASK = new FilmTask(ActivityItvMain.this, DianboTab.POSTER_HOT_VIDEO_CID, null, FilmTask.DataInterfaceType.getRank);
		HOT_FILM_TASK.execute();
		setContentView(R.layout.ui1209_activity_itv_main);

		shake = new BluetoothShake(this);

		title = (TextView) findViewById(R.id.main_title);
		backButton = (ImageButton) findViewById(R.id.main_back_button);
		logoImg = (ImageView) findViewById(R.id.main_logo);
		shareButton = (ImageButton) findViewById(R.id.main_share_button);
		shareButton.setOnClickListener(this);
		backButton.setOnClickListener(this);

		// 获取并开启Fragment
		fManager = getSupportFragmentManager();
		// The fragments come from the inflated layout, so these lookups only work after
		// setContentView above.
		fg[0] = (ItvFragment) fManager.findFragmentById(R.id.fragment_1);
		fg[1] = (ItvFragment) fManager.findFragmentById(R.id.fragment_2);
		fg[2] = (ItvFragment) fManager.findFragmentById(R.id.fragment_3);
		fg[3] = (ItvFragment) fManager.findFragmentById(R.id.fragment_4);
		fg[4] = (ItvFragment) fManager.findFragmentById(R.id.fragment_5);
		for (int i = 0; i < fg.length; i++) {
			fg[i].setTitleInterface(this);
			fg[i].setMainTitle(MAIN_TITES[i]);
		}
		liveTypeChangeButton = (ImageButton) findViewById(R.id.live_type_change_button);
		// The live fragment gets the header button so it can control the button's visibility
		// itself.
		fg[2].channelTypeButton = liveTypeChangeButton;
		liveTypeChangeButton.setOnClickListener(this);
		/**
		 * 通过模拟点击显示pindex＝0的精彩推荐界面。
		 */
		findViewById(R.id.textView1).performClick();
		// Posted so it runs after layout, when getLocationOnScreen and getWidth return real
		// values; the dialog is built only once.
		liveTypeChangeButton.post(new Runnable() {

			@Override
			public void run() {
				if (channelTypeDialog == null) {
					int[] loc = new int[4];
					liveTypeChangeButton.getLocationOnScreen(loc);

					int top = liveTypeChangeButton.getBottom();

					int btnWidth = liveTypeChangeButton.getWidth();

					// The button's right-side gap is subtracted from both sides, so the dialog is
					// centered and its right edge lines up with the button's. Example: WIDTH 720,
					// button width 60, x 600 gives gap 60 and width 720 - 120 = 600.
					int width = MyApplication.WIDTH - (MyApplication.WIDTH - btnWidth - loc[0]) * 2;

					channelTypeDialog = new ChannelChangeDialog(ActivityItvMain.this, R.style.channel_change_dialog, top, width);
					channelTypeDialog.updateCategoriesFromInternet();
					// fg[2] must implement ChannelDialogInterface or this cast throws
					// ClassCastException.
					channelTypeDialog.setChannelDialogInterface((ChannelChangeDialog.ChannelDialogInterface) fg[2]);
				}
				channelTypeDialog.updateCategoriesFromInternet();
			}
		});

		// 显示精彩推荐界面
		showItvFragment(0);

		// One task feeds both the recommendation tab and the live tab.
		CR_TASK = new ChannelRecommendTask(fg[0], fg[2]);
		CR_TASK.start();

		// check version, 用户无感知
		VersionTask task = new VersionTask(this);
		task.execute();

		// check Logo, 获取频道LOGO信息
		new CheckLogoThread().start();

		// 显示引导页面
		displayNavigation();
	}

	/**
	 * 用于检查Logo信息的线程。
	 *
	 */
	private class CheckLogoThread extends Thread {
		@Override
		public void run() {
			// Both exceptions are swallowed and ret stays empty, so a failed request skips parsing
			// and keeps the previous logo ids.
			String ret = "";
			try {
				ret = ItvHttpUtil.doGetAndCheck(ActivityItvMain.this, ItvURL.LOGO_LIST_URL());
			} catch (NoSignalException ex) {
			} catch (IOException e) {
			}
			if (ret != null && ret.length() > 0) {
				XMLLogoListHandler logoHandler = new XMLLogoListHandler();
				XMLUtil.parseXML(ret, logoHandler);
				List<String> l = logoHandler.getLogoList();
				// The shared list is replaced only when more than one entry was parsed; otherwise
				// the existing ids stay.
				if (l != null && l.size() > 1) {
					// 静态变量，如果是多线程还需要加锁。
					XMLOChannelHandler.ids = l;
				}
			}
			super.run();
		}
	}

	protected BluetoothShake shake;

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.textView1:
			showItvFragment(0);
			break;
		case R.id.textView2:
			showItvFragment(1);
			break;
		case R.id.textView3:
			showItvFragment(2);
			break;
		case R.id.main_back_button:
			// The header back button goes through the same onKeyBack as the Back key but passes a
			// null event, so fragments must accept null.
			fg[currendFagmentIndex].onKeyBack(KeyEvent.KEYCODE_BACK, null);
			break;
		case R.id.live_type_change_button:
			// Relies on the runnable posted in onCreate having already created channelTypeDialog.
			channelTypeDialog.show();
			break;
		case R.id.main_share_button:
			ItvMessage.share(this);
			break;
		case R.id.textView4:
			showItvFragment(3);
			break;
		case R.id.textView5:
			showItvFragment(4);
			break;
		default:
			break;
		}
	}

	public int getCurrentIndex() {
		return currendFagmentIndex;
	}

	/**
	 * 显示指定的itvFragment
	 */
	private void showItvFragment(int index) {
		// Stored first so Back and the header button follow the new tab at once.
		currendFagmentIndex = index;
		FragmentTransaction ft = fManager.beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		// Only the shown fragment holds the back button; every hidden one has it removed.
		for (int i = 0; i < fg.length; i++) {
			if (i == index) {
				ft.show(fg[i]);
				fg[i].setBackButton(backButton);
				onTitleChange(fg[i].getMainTitle());
			} else {
				ft.hide(fg[i]);
				fg[i].removeBackButton();
			}
		}
		// The logo and share button appear only on the recommendation tab.
		int vis = index == 0 ? View.VISIBLE : View.INVISIBLE;
		logoImg.setVisibility(vis);
		shareButton.setVisibility(vis);

		// 加速度传感器仅在直播上工作
		if (index == 2) {
			((Fragment3) fg[2]).checkChannelTypeButtonState();
			shake.setOnShakeListener((Fragment3) fg[2]);
		} else {
			liveTypeChangeButton.setVisibility(View.INVISIBLE);
			shake.setOnShakeListener(null);
		}
		ft.commit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		if (!b && keyCode == KeyEvent.KEYCODE_BACK) {
			// The current fragment gets the first chance to consume Back. If it declines, the exit
			// prompt appears and consumes the key, so only its "确定" leaves.
			b = fg[currendFagmentIndex].onKeyBack(keyCode, event);
			if (!b) {
				// 显示退出提醒
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("确认退出程序？");
				builder.setTitle("提示");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ActivityItvMain.this.finish();
					}
				});
				builder.setNegativeButton("取消", null);
				builder.create().show();
				return true;
			}
		}
		// A consumed Back returns true; every other key goes to the default handling.
		return b ? b : super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// DOWN and MOVE add points and any other action clears them, so each gesture starts from
		// an empty set; the event is still passed on to the views.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			MotionEventAnalyzer.addPoint(ev);
			break;

		case MotionEvent.ACTION_MOVE:
			MotionEventAnalyzer.addPoint(ev);
			break;

		default:
			MotionEventAnalyzer.clearPoints();
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onTitleChange(String title) {
		this.title.setText(title);
	}

	/**
	 * 显示引导界面
	 */
	private void displayNavigation() {
		// Stays -1 if the lookup fails, so with the stored default of 0 the version test is false
		// and the guide depends only on "read".
		int vc = -1;
		try {
			PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
			vc = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// NEVER happen
		}
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		boolean read = preferences.getBoolean("read", false);
		int spvc = preferences.getInt("version", 0);
		boolean showShare = preferences.getBoolean("ShareShow", false);
		// The referral prompt takes priority and is shown at most once; the flag is saved as soon
		// as it appears, whatever the user picks, and that launch skips the guide page.
		if (!showShare && MyApplication.shareItving) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("快来参与“推荐有礼”活动吧！");
			builder.setMessage("您好，“推荐有礼”活动正在进行中，如果您是好友推荐您安装本客户端的，建议您在3G网络链接下打开本客户端一次，以准确统计您的好友所推荐的好友个数。");
			builder.setPositiveButton("参加", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(ActivityItvMain.this, ActivityShareItvPoster.class);
					startActivity(intent);
				}
			});
			builder.setNegativeButton("暂不参加", null);
			builder.show();
			preferences.edit().putBoolean("ShareShow", true).commit();
			
		} else if (!read || spvc < vc) {
			preferences.edit().putBoolean("read", true).commit();
			preferences.edit().putInt("version", vc).commit();
			startActivity(new Intent(this, ItvDisplay_1.class));
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the whole process after the activity is destroyed, so background threads and static
		// fields such as CR_TASK do not outlive it.
		System.exit(0);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		SubMenu uSb = menu.addSubMenu(Menu.NONE, Menu.NONE, 1, getString(menuStrRes[0]));
		for (int i = 1; i < menuStrRes.length; i++) {
			menu.add(Menu.NONE, menuStrRes[i], Menu.FIRST, menuStrRes[i]);
		}
		for (int i = 0; i < userStrRes.length; i++) {
			uSb.add(Menu.FIRST, userStrRes[i], Menu.FIRST, userStrRes[i]);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Ids here are the string resource ids registered in onCreateOptionsMenu.
		switch (item.getItemId()) {
		case R.string.title_9:
			// Login-only entries open ItvLogin when there is no session.
			if (Session.isLogin()) {
				startActivity(new Intent(this, ItvInfo.class));
			} else {
				startActivity(new Intent(this, ItvLogin.class));
			}
			break;
		case R.string.title_10:
			startActivity(new Intent(this, ItvCollectTabs.class));
			break;
		case R.string.title_12:
			startActivity(new Intent(this, ItvReminder.class));
			break;
		case R.string.title_14:
			if (Session.isLogin()) {
				startActivity(new Intent(this, ItvFriends.class));
			} else {
				startActivity(new Intent(this, ItvLogin.class));
			}
			break;
		case R.string.title_15:
			if (Session.isLogin()) {
				startActivity(new Intent(this, ItvGuess.class));
			} else {
				startActivity(new Intent(this, ItvLogin.class));
			}
			break;
		case R.string.title_16:
			if (Session.isLogin()) {
				startActivity(new Intent(this, ItvRecommand.class));
			} else {
				startActivity(new Intent(this, ItvLogin.class));
			}
			break;
		case R.string.options_controller:
			startActivity(new Intent(this, BluetoothControl.class));
			break;
		case R.string.options_update:
			// check version, 用户知晓
			VersionTask task = new VersionTask(this);
			task.setUpdateByUser();
			task.execute();
			break;
		case R.string.options_logout:
			// The confirm dialog appears only for a logged-in user; ItvLoginManager.clearUser runs
			// only after "确定".
			if (Session.isLogin()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("确认注销登录信息？");
				builder.setTitle("提示");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ItvLoginManager.clearUser(ActivityItvMain.this);
					}
				});
				builder.setNegativeButton("不注销", null);
				builder.create().show();
			} else {
				MyApplication.toast("无登录信息！");
			}
			break;
		case R.string.options_exit:
			ActivityItvMain.this.finish();
			break;
		case R.string.options_feed_back:
			startActivity(new Intent(this, ActivityFeedBack.class));
			break;
		case R.string.options_about:
			startActivity(new Intent(this, ItvAbout.class));
			break;
		case R.string.options_help:
			startActivity(new Intent(this, ItvHelp.class));
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Static and replaced on every onCreate, so it always points at the latest activity's task.
	 */
	public static ChannelRecommendTask CR_TASK;
	public static FilmTask HOT_FILM_TASK;
}
