/*
 * Builds the on-demand screen as a SwitchTab with three tabs: new releases, the category list and
 * most played, in that order. Tab index 1 is the category container. While it is selected, its
 * title shows the container's type path, the back key goes to the container, and the back button
 * shows only when the container is below its top level.
 */
package com.huawei.itv.ui1209;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;

import com.huawei.itv.ui1209.custumviews.DianboTab;
import com.huawei.itv.ui1209.custumviews.ItvSwitcher;
import com.huawei.itv.ui1209.custumviews.SwitchTab;
import com.huawei.itv.ui1209.custumviews.VideoTypeAndFilmListContainer;
import com.huawei.itv.view.R;

public class Fragment2 extends ItvFragment implements AdapterView.OnItemClickListener,
		ItvSwitcher.OnScreenSwitchListener {

	private SwitchTab st;
	private VideoTypeAndFilmListContainer videoListContainer;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		st = (SwitchTab) inflater.inflate(R.layout.ui1209_switch_tab, null);
		// The tab host is initialised before any tab is added; the order of addTab calls fixes the
		// indices, so the category list is index 1.
		st.init();
		st.setOnScreenSwitchListener(this);
		/**
		 * 添加新上线
		 */
		DianboTab newTab = (DianboTab) inflater.inflate(
				R.layout.ui1209_custom_tab, null);
		newTab.initComponent();
		newTab.fillNewTabs();
		newTab.setCurrentTab(0);
		st.addTab("新上线", newTab);
		/**
		 * 添加分类列表
		 */
		videoListContainer = new VideoTypeAndFilmListContainer(this);
		st.addTab("分类列表", videoListContainer);
		/**
		 * 添加最热播
		 */
		DianboTab htTabs = (DianboTab) inflater.inflate(
				R.layout.ui1209_custom_tab, null);
		htTabs.initComponent();
		htTabs.fillHotPlayTabs();
		htTabs.setCurrentTab(0);

		st.addTab("最热播", htTabs);
		return st;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	/**
	 * Replaces the title of tab 1 with the container's current type path.
	 */
	public void setTypePath() {
		st.changeTabTitle(1, videoListContainer.getTypePath());
	}

	/**
	 * Back is consumed only when the category tab is showing and the container handles it; the
	 * back button is then updated for the new level.
	 */
	@Override
	public boolean onKeyBack(int keyCode, KeyEvent event) {
		boolean flGetKeyEvent = false;
		boolean flIsListShowing = st.getCurrentIndex() == 1 ? true : false;
		if (flIsListShowing) {
			flGetKeyEvent = videoListContainer.onKeyBack(keyCode, event);
			checkBackButtonState();
		}
		return flGetKeyEvent;
	}

	@Override
	public void setBackButton(ImageButton backButton) {
		super.setBackButton(backButton);
		checkBackButtonState();
	}

	/**
	 * The button is visible only while tab 1 is showing and the container is not at its top level;
	 * it is hidden otherwise, and nothing happens before a button is set.
	 */
	@Override
	public void checkBackButtonState() {
		boolean flIsListShowing = st.getCurrentIndex() == 1 ? true : false;
		boolean flIsAtTop = videoListContainer.isTop();
		if (backButton != null) {
			if (!flIsAtTop && flIsListShowing) {
				backButton.setVisibility(View.VISIBLE);
			} else {
				backButton.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public void onSwitchEnd(int screen) {
	}

	/**
	 * Leaving tab 1 resets its title to the fixed label, and returning to it shows the type path
	 * again.
	 */
	@Override
	public void onScreenSwitched(int from, int screen) {
		checkBackButtonState();
		if (screen != 1) {
			st.changeTabTitle(1, "分类列表");
		} else {
			setTypePath();
		}
	}
}
