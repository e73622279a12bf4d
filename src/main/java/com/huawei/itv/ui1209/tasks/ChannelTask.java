/*
 * Loads pages of channel schedules for a list view, optionally limited to one channel category,
 * and appends each page to a single ChannelAdapter. The adapter is created on the first page that
 * holds ChannelScheduleList items and is attached to the list view; later pages are added to it.
 */
package com.huawei.itv.ui1209.tasks;

import android.content.Context;
import android.widget.ListView;

import com.huawei.itv.dao.DataServices;
import com.huawei.itv.model.ChannelScheduleList;
import com.huawei.itv.ui1209.adapters.ChannelAdapter;
import com.huawei.itv.ui1209.custumviews.ChannelChangeDialog;
import com.huawei.itv.xml.openapi.XMLHandler;

import java.util.List;

public class ChannelTask extends ListViewDataLoadTask {
	ChannelChangeDialog.ChannelCategory cate;
	ChannelAdapter adapter;

	public ChannelTask(Context context, ListView listView,
			ChannelChangeDialog.ChannelCategory cate) {
		super(context, listView, true);
		this.cate = cate;
	}

	@Override
	public Object getListData(int startIndex, int maxResult) {
		Object o = null;
		try {
			// A null category sends a null category id. A thrown exception is returned as the
			// result instead of being raised.
			o = DataServices.getChannelsByPage(
					startIndex,
					maxResult,
					cate == null ? null : cate.getCategoryId());
		} catch (Exception e) {
			o = e;
		}
		return o;
	}

	@Override
	public void dataLoaded(XMLHandler handler) {
		List<Object> os = handler.getList();
		// 只根据第一项判断数据类型
		for (Object o : os) {
			if (o instanceof ChannelScheduleList) {
				if (adapter == null) {
					adapter = new ChannelAdapter(os);
					if (listView != null) {
						listView.setAdapter(adapter);
						adapter.setListView(listView);
					}
				} else {
					adapter.addList(os);
				}
				adapter.notifyDataSetChanged();
			}
			// Breaking after the first element means an empty list changes nothing.
			break;
		}
	}
}
