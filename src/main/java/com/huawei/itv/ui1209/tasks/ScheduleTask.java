/*
 * Loads one channel's programme schedule for one date as a single-page load. It reads the
 * application's local cache first and goes to the open API only when the cache has no entries,
 * storing what it fetched. The first usable result creates a ScheduleAdapter on the list.
 * postTaskExit lets that adapter finish before the base class drops its references.
 */
package com.huawei.itv.ui1209.tasks;

import android.content.Context;
import android.widget.ListView;

import com.huawei.itv.MyApplication;
import com.huawei.itv.dao.DataOpenAPI;
import com.huawei.itv.model.ChannelScheduleList;
import com.huawei.itv.model.Schedule;
import com.huawei.itv.ui1209.adapters.ScheduleAdapter;
import com.huawei.itv.util.ItvURL;
import com.huawei.itv.xml.openapi.XMLHandler;
import com.huawei.itv.xml.openapi.XMLOScheduleHandler;

import java.util.Iterator;
import java.util.List;

public class ScheduleTask extends ListViewDataLoadTask{

	private ChannelScheduleList channel;
	private String date;
	
	public ScheduleTask(Context context, ListView listView, ChannelScheduleList channel, String date) {
		super(context, listView, false);
		this.date = date;
		this.channel = channel;
	}
	

	@Override
	public Object getListData(int startIndex, int maxResult) {
		Object result = null;
		try {
			StringBuffer url = new StringBuffer();
			url.append(ItvURL.OPENAPI_BASE_URL());
			url.append("/channel/");
			url.append(channel.getChannelId());
			url.append("/schedule?");
			url.append("date="+date);
			// The start index and max-results are fixed, so the page values from the base loop are
			// ignored and the day comes in one request of up to 250 entries.
			url.append("&start-index=0&max-results=250");
			
			// A cache hit needs at least one stored entry. A null or empty list falls through to
			// the network.
			List<Object> data = MyApplication.cDataHelper.getSchedule(channel.getChannelId(), date);
			if (data != null && data.size() >= 1) {
				XMLOScheduleHandler scHandler = new XMLOScheduleHandler();
				scHandler.setList(data);
				result = scHandler;
			} else {
				XMLHandler handler = DataOpenAPI.getSchedules(
						channel.getChannelName(), null, url.toString(), null);
				// The fetched list is stored under this date and channel id, so the next load for
				// the same day reads the cache.
				MyApplication.cDataHelper.insertSchedule(date, channel.getChannelId(), channel.getChannelName(), handler.getList());
				result = handler;
			}
		} catch (Exception e) {
			// Any exception, from the cache, the network or the insert, becomes the result, which
			// makes the base show its reload text.
			result = e;
		}

		return result;
	}

	@Override
	public void dataLoaded(XMLHandler handler) {
		// Only the first element's type is checked. An empty list, or one not starting with a
		// Schedule, leaves the list unchanged.
		List<Object> list = handler.getList();
		Iterator<Object> it = list.iterator();
		if (it.hasNext()) {
			Object obj = it.next();
			//处理节目单数据加载
			if (obj instanceof Schedule) {
				// The adapter is built once from the first usable list. Later calls put the
				// existing adapter back on the list.
				if (adapter == null) {
					adapter = new ScheduleAdapter(list);
					if (listView != null) {
						listView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
						return;
					}
				}
				if (listView != null) {
					listView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	@Override
	public void postTaskExit() {
		// onExit runs before super.postTaskExit(), which sets adapter to null.
		if (adapter != null && adapter instanceof ScheduleAdapter) {
			((ScheduleAdapter) adapter).onExit();
		}
		super.postTaskExit();
	}
}
