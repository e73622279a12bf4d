/*
 * Builds a strip of four icon tabs, each tagged with a content id, and shows a film list below for
 * the tapped tab. fillHotPlayTabs or fillNewTabs chooses which id array the tabs use and how their
 * data is fetched. Each tab's list view and loading task are created on its first selection and
 * then cached by id. initComponent must be called before filling or selecting tabs.
 */
package com.huawei.itv.ui1209.custumviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.huawei.itv.ui1209.ActivityItvMain;
import com.huawei.itv.ui1209.tasks.FilmTask;
import com.huawei.itv.view.R;

import java.util.HashMap;
import java.util.Random;

public class DianboTab extends LinearLayout implements View.OnClickListener {

	public static final String[] NEW_VIDEO_CIDS = new String[] {
			"00000100000000090000000000011515",
			"00000100000000090000000000013670",

			"00000100000000090000000000013498",
			"00000100000000090000000000012031" };

	public static final String[] NEW_VIDEO_NAMES = new String[] { "首映",
			"电视剧", "电影", "看大片"
	};

	public static final String[] HOT_VIDEO_CIDS = new String[] {
			"00000100000000090000000000011515",
			"00000100000000090000000000011530",
			"00000100000000090000000000011529",
			"00000100000000090000000000012031" };

	/**
	 * Picked at random once, when the class is loaded. This hot-list id reuses the main screen's
	 * existing film task instead of starting a new one.
	 */
	public static final String POSTER_HOT_VIDEO_CID = HOT_VIDEO_CIDS[new Random()
			.nextInt(HOT_VIDEO_CIDS.length)];
	public static final String[] HOT_VIDEO_NAMES = new String[] { "首映",
			"电视剧", "电影", "看大片"
	};

	public static final int[] VIDEO_ICONS_RES = new int[] {
			R.drawable.ui1209_dianbo_tab_sy, R.drawable.ui1209_dianbo_tab_ds,
			R.drawable.ui1209_dianbo_tab_dy, R.drawable.ui1209_dianbo_tab_dp };

	private LinearLayout tabHead;
	private FrameLayout tabBody;

	private HashMap<String, ListView> listViews = new HashMap<String, ListView>();
	private Context context;

	private int currentTabIndex;

	private FilmItemClickListener fItemClickListener = new FilmItemClickListener();
	/**
	 * Holds the array used by the last fill call; onClick compares it by reference to choose the
	 * data interface.
	 */
	private String[] cids;

	public DianboTab(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public DianboTab(Context context) {
		super(context);
		this.context = context;
	}

	public void initComponent() {
		tabHead = (LinearLayout) findViewById(R.id.tab_head);
		tabBody = (FrameLayout) findViewById(R.id.tab_body);
	}

	public void setCurrentTab(int index) {
		currentTabIndex = index;
		// If that tab does not exist yet, only the index is stored and nothing is shown.
		if (tabHead.getChildCount() > index) {
			onClick(tabHead.getChildAt(currentTabIndex));
		}
	}

	public int getCurrentTab() {
		return currentTabIndex;
	}

	public void fillHotPlayTabs() {
		cids = HOT_VIDEO_CIDS;
		for (int i = 0; i < HOT_VIDEO_CIDS.length; i++) {
			addTab(i, HOT_VIDEO_CIDS[i]);
		}
	}

	public void fillNewTabs() {
		cids = NEW_VIDEO_CIDS;
		for (int i = 0; i < NEW_VIDEO_CIDS.length; i++) {
			addTab(i, NEW_VIDEO_CIDS[i]);
		}
	}

	private void addTab(int i, String cid) {
		ImageView img = new ImageView(getContext());
		// The icon comes from the same position, so VIDEO_ICONS_RES needs an entry for each id in
		// the chosen array.
		img.setImageResource(VIDEO_ICONS_RES[i]);
		img.setTag(cid);
		img.setScaleType(ImageView.ScaleType.CENTER);
		img.setOnClickListener(this);
		int count = tabHead.getChildCount();
		// Raising the weight sum by one for each added tab keeps the tabs equal, e.g. 1/4 each
		// after four tabs.
		tabHead.setWeightSum(count + 1);
		tabHead.addView(img, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f));
	}

	@Override
	public void onClick(View v) {
		Object obj = v == null ? null : v.getTag();
		if (obj != null && obj instanceof String) {
			String cid = (String) obj;
			// The tag is the id string itself, so tabs with the same id share one cached list.
			ListView listView = this.listViews.get(cid);

			heightLineCurrentTab(v);

			if (listView == null) {
				listView = new VerticalTouchListView(this.context);
				listView.setOnItemClickListener(fItemClickListener);
				this.listViews.put(cid, listView);
				FilmTask task = null;
				if (cids == HOT_VIDEO_CIDS) {
					// 海报所用的分类复用主界面已创建的任务
					if (cid == POSTER_HOT_VIDEO_CID) {
						task = ActivityItvMain.HOT_FILM_TASK;
						task.setListView(listView);
					}
					else {
						task = new FilmTask(context, cid, listView,
								FilmTask.DataInterfaceType.getRank);
					}

				} else if (cids == NEW_VIDEO_CIDS) {
					task = new FilmTask(context, cid, listView,
							FilmTask.DataInterfaceType.getContents);
				}
				// Runs only on a tab's first selection; later taps just show the cached list
				// again.
				task.execute();
			}
			// The body holds one list at a time, replaced on every tap.
			this.tabBody.removeAllViews();
			this.tabBody.addView(listView);

		}
	}

	private void heightLineCurrentTab(View c) {

		int count = tabHead.getChildCount();
		for (int i = 0; i < count; i++) {
			View v = tabHead.getChildAt(i);

			boolean viewCurrent = v == c;

			if (viewCurrent) {
				v.setBackgroundResource(R.drawable.ui1209_live_type_tab_1);
			} else {
				v.setBackgroundResource(R.drawable.ui1209_live_type_tab_2);
			}

		}
	}
}
