/*
 * Hosts two tabs, local favourites and EPG favourites, each backed by its own activity. The tabs
 * are switched by two text labels instead of the TabHost indicators, which are left empty.
 * Clicking a label switches the tab, swaps the label colours and moves the highlight background.
 * The EPG tab opens only for a logged-in session; otherwise the login screen starts and the
 * current tab stays as it was.
 */
package com.huawei.itv.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.huawei.itv.ItvBaseTab;
import com.huawei.itv.view.R;
import com.huawei.itv.model.Session;
import com.huawei.itv.view.login.ItvLogin;

public class ItvCollectTabs extends ItvBaseTab implements android.view.View.OnClickListener {

	public static final String TAB_1 = "local";
	public static final String TAB_2 = "epg";

	private Compenents compenents = new Compenents();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.tabs_collect);

		// The labels are wired before the tabs are added, and the first tab added (local) is the
		// one shown at start.
		initCompenets();

		Intent intent01 = new Intent();
		intent01.setClass(this, ItvCollectLocal.class);

		Intent intent02 = new Intent();
		intent02.setClass(this, ItvCollectEPG.class);

		TabHost tabHost = getTabHost();

		// The indicators are empty strings because the tv01/tv02 labels act as the visible tab
		// buttons.
		tabHost.addTab(tabHost.newTabSpec(TAB_1).setIndicator("").setContent(intent01));
		tabHost.addTab(tabHost.newTabSpec(TAB_2).setIndicator("").setContent(intent02));
	}

	protected void initCompenets() {
		compenents.title = (TextView) findViewById(R.id.title);
		compenents.title.setText(getString(R.string.title_10));

		compenents.tv1 = (TextView) findViewById(R.id.tv01);
		compenents.tv1.setText("本地收藏");
		compenents.tv1.setOnClickListener(this);

		compenents.tv2 = (TextView) findViewById(R.id.tv02);
		compenents.tv2.setText("EPG收藏");
		compenents.tv2.setOnClickListener(this);

		compenents.view = findViewById(R.id.tabflag);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv01) {
			// Index 0 is TAB_1, the first tab added in onCreate, and index 1 is TAB_2.
			getTabHost().setCurrentTab(0);

			compenents.tv1.setTextColor(Color.WHITE);
			compenents.tv2.setTextColor(Color.BLACK);

			compenents.view.setBackgroundResource(R.drawable.tab_left3);
		}
		if (v.getId() == R.id.tv02) {
			// Without a login, the tab, the colours and the highlight stay unchanged, and ItvLogin
			// opens instead.
			if (Session.isLogin()) {
				getTabHost().setCurrentTab(1);

				compenents.tv1.setTextColor(Color.BLACK);
				compenents.tv2.setTextColor(Color.WHITE);

				compenents.view.setBackgroundResource(R.drawable.tab_right3);
			} else {
				Intent intent = new Intent(this, ItvLogin.class);
				startActivity(intent);
			}
		}
	}

	private class Compenents {
		TextView title;
		TextView tv1;
		TextView tv2;
		View view;
	}
}
