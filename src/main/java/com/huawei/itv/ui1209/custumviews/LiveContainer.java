/*
 * Stacks the live-TV views in one frame. A background panel and the channel list sit at indices 0
 * and 1, and each tapped channel pushes a LiveDateTab on top. While pages are stacked only the top
 * child is visible, and the back key pops pages until only the base two remain. Channel data is
 * loaded by a ChannelTask bound to the list, created with or without a ChannelChangeDialog
 * category.
 */
package com.huawei.itv.ui1209.custumviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.huawei.itv.MyApplication;
import com.huawei.itv.model.ChannelScheduleList;
import com.huawei.itv.ui1209.Fragment3;
import com.huawei.itv.ui1209.ItvFragment;
import com.huawei.itv.ui1209.KeyBackInterface;
import com.huawei.itv.ui1209.tasks.ChannelTask;
import com.huawei.itv.view.R;

public class LiveContainer extends FrameLayout implements KeyBackInterface,
		AdapterView.OnItemClickListener {

	private ListView channelListView;
	private FrameLayout bagroundFrame;
	private ChannelTask cTask;
	private ItvFragment fg;

	public LiveContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LiveContainer(ItvFragment fragment) {
		super(fragment.getActivity());
		this.fg = fragment;
		init();
	}

	private void init() {
		bagroundFrame = new FrameLayout(this.getContext());

		// The background panel takes a third of the app width, e.g. 240 px when WIDTH is 720.
		int w = MyApplication.WIDTH / 3;
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w,
				LayoutParams.MATCH_PARENT);
		bagroundFrame.setBackgroundResource(
				R.drawable.ui1209_live_channel_list_bg);
		addView(bagroundFrame, lp);

		channelListView = new VerticalTouchListView(getContext());
		channelListView.setOnItemClickListener(this);
		lp = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		channelListView.setLayoutParams(lp);
		addView(channelListView);
	}

	public void startLoadData() {
		if (cTask == null) {
			// The first task is kept and executed again on later calls to this overload.
			cTask = new ChannelTask(getContext(), channelListView, null);
		}
		cTask.execute();
	}

	public void startLoadData(ChannelChangeDialog.ChannelCategory cate) {
		if (cTask != null) {
			// The previous task has its UI callbacks cleared before a new task for the category
			// replaces it.
			cTask.clearUICallBacks();
		}
		cTask = new ChannelTask(getContext(), channelListView, cate);
		cTask.execute();
	}

	@Override
	public boolean onKeyBack(int keyCode, KeyEvent event) {
		int cCount = this.getChildCount();
		// Two or fewer children means only the base panel and list are left, so the key is not
		// consumed.
		boolean onlyChildYet = cCount <= 2;
		// 如果还拥有多个子元素
		if (!onlyChildYet) {
			// 获取最顶层的子元素
			View child = this.getChildAt(cCount - 1);
			if (child != null) {
				if (child instanceof LiveDateTab) {
					((LiveDateTab) child).onExit();
				}
				this.removeView(child);
				setLastChildVisile();
				return true;
			}

		}
		return false;
	}

	public void setLastChildVisile() {
		int cCount = getChildCount();
		for (int i = 0; i < cCount; i++) {
			View cview = this.getChildAt(i);
			// With exactly two children both stay visible; otherwise only the last one does. For
			// example, with three children indices 0 and 1 are hidden and 2 is shown.
			boolean ifLastChild = i == cCount - 1;
			boolean ifSpecial = cCount == 2;
			int visi = View.GONE;
			if (ifLastChild || ifSpecial) {
				visi = View.VISIBLE;
			}
			cview.setVisibility(visi);
		}
	}

	public String getCurrenChannelIdAndNumber() {
		String idAndNumber = null;
		int cCount = getChildCount();
		for (int i = 0; i < cCount; i++) {
			View cview = this.getChildAt(i);
			if (cview != null && cview instanceof LiveDateTab) {
				ChannelScheduleList inst = ((LiveDateTab) cview).getChannel();
				String id = inst == null ? null : inst.getChannelId();

				String number = inst == null ? null : inst.getChannelNo();
				// The last LiveDateTab found wins, and a null field becomes the text "null" in the
				// joined value. Null is returned when no tab is open.
				idAndNumber = id + "@" + number;
			}
		}
		return idAndNumber;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		if (parent == channelListView) {
			LayoutInflater inflater = (LayoutInflater) this.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.ui1209_live_date_tab, null);
			ChannelScheduleList channel = (ChannelScheduleList) parent.getItemAtPosition(position);
			((LiveDateTab) v).setChannel(channel);

			((LiveDateTab) v).init();

			addView(v);

			setLastChildVisile();
		}
		// Afterwards the fragment re-checks its buttons; fg must be a Fragment3 here, set through
		// the fragment constructor.
		fg.checkBackButtonState();
		((Fragment3) fg).checkChannelTypeButtonState();
	}

	public boolean isTop() {
		return getChildCount() <= 2;
	}

}
