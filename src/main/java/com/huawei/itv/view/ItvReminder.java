/*
 * Lists the reminders stored on the device and lets a long press delete one. loadApplicationData
 * reads them once through LocalRImpl. When there are none, the loading footer stays and shows a
 * no-reminders message with its progress bar hidden. Otherwise the rows go to the adapter and the
 * footer is removed. Deleting removes the stored record first, and only if that succeeds does it
 * drop the row and cancel the matching alarm.
 */
package com.huawei.itv.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.itv.ItvBaseActivity;
import com.huawei.itv.adapter.ReminderAdapter;
import com.huawei.itv.dao.LocalRImpl;
import com.huawei.itv.model.Schedule;
import com.huawei.itv.view.clock.ItvAlarmUtil;

import java.util.List;

/**
 * 提醒序列
 * */
public class ItvReminder extends ItvBaseActivity implements
		AdapterView.OnItemLongClickListener {

	class Compenents {
		ReminderAdapter adapter;
		ListView listView;
		TextView title;
		ImageView goBack;
		View loading;
		TextView info;
		ProgressBar pBar;
	}

	private Compenents compenents = new Compenents();

	@Override
	protected void setContentView() {
		setContentView(R.layout.user_list);
	}

	@Override
	protected void initializeComponents() {
		compenents.title = (TextView) findViewById(R.id.title);
		compenents.title.setText(getString(R.string.title_12));
		compenents.adapter = new ReminderAdapter();
		LayoutInflater inflater = getLayoutInflater();
		compenents.loading = inflater.inflate(R.layout.loading, null);
		compenents.listView = (ListView) findViewById(R.id.list);
		// The footer is added before setAdapter, which older Android versions require for a
		// ListView footer to show.
		compenents.listView.addFooterView(compenents.loading);
		compenents.listView.setAdapter(compenents.adapter);
		compenents.listView.setOnItemLongClickListener(this);
		compenents.info = (TextView) compenents.loading.findViewById(R.id.info);
		compenents.pBar = (ProgressBar) compenents.loading
				.findViewById(R.id.pBar);
	}

	@Override
	protected void loadApplicationData() {
		initBottom();
		LocalRImpl ls = new LocalRImpl(this);
		List<Object> list = ls.getLocal();
		if (list.isEmpty()) {
			compenents.info.setText("暂未设置提醒！");
			compenents.pBar.setVisibility(View.GONE);
		} else {
			compenents.adapter.setContext(this);
			compenents.adapter.addList(list);
			compenents.adapter.notifyDataSetChanged();
			compenents.listView.removeFooterView(compenents.loading);
		}
	}

	private void show(final Schedule schedule) {
		String[] items = { "删除", "取消" };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(items, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				// Only index 0 acts; choosing 取消 just closes the dialog.
				switch (which) {
				case 0:
					delete(schedule);
					break;
				}
			}
		});
		builder.show();
	}

	private void delete(Schedule schedule) {
		LocalRImpl ls = new LocalRImpl(this);
		boolean bln = ls.deleteLocal(schedule);
		if (bln) {
			compenents.adapter.list.remove(schedule);
			// The alarm id is the schedule's SCid parsed as an int. A non-numeric SCid throws
			// NumberFormatException here, after the stored record and the row have already been
			// removed.
			ItvAlarmUtil.cancelAlarm(this, Integer.parseInt(schedule
					.getSCid()));
			compenents.adapter.notifyDataSetChanged();
		} else
			Toast.makeText(getApplicationContext(), "删除提醒失败",
					Toast.LENGTH_SHORT).show();
	}

	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Returns true so the long press is consumed. Rows that are not Schedule objects, such as
		// the footer, open no dialog.
		Object object = parent.getItemAtPosition(position);
		if (object instanceof Schedule) {
			Schedule s = (Schedule) object;
			show(s);
		}
		return true;
	}

	@Override
	protected void initializeParams() {
		CURRENT_ACTIVITY_MATCH_OPTION = 4;
	}
}
