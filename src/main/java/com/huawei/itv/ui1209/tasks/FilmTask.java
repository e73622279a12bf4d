/*
 * Loads pages of films for a list view from one of two sources chosen by DataInterfaceType: the
 * daily ranking for a category id, or the contents of a category fetched by URL. Each page of Film
 * items is appended to one FilmAdapter, which is created on the first successful page. getSearch
 * has no branch here, so that type yields a null result.
 */
package com.huawei.itv.ui1209.tasks;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.huawei.itv.adapter.FilmAdapter;
import com.huawei.itv.dao.DataOpenAPI;
import com.huawei.itv.dao.DataServices;
import com.huawei.itv.model.Film;
import com.huawei.itv.ui1209.custumviews.DianboTab;
import com.huawei.itv.util.ItvURL;
import com.huawei.itv.xml.openapi.XMLHandler;

import java.util.List;

public class FilmTask extends ListViewDataLoadTask {
	public static enum DataInterfaceType {
		getRank, getContents, getSearch,
	};

	private String cid;
	private DataInterfaceType type;

	public FilmTask(Context context, String cid, ListView listView,
			DataInterfaceType type) {
		super(context, listView, true);
		this.type = type;
		this.cid = cid;
	}

	@Override
	public Object getListData(int startIndex, int maxResult) {
		Object o = null;
		StringBuffer url;
		switch (type) {
		case getRank: {// 获取热销影片
			try {
				Bundle bundle = new Bundle();
				// Both sources receive startIndex minus one, so startIndex 1 requests from
				// position 0.
				bundle.putString("start", (startIndex - 1) + "");
				bundle.putString("count", maxResult + "");
				bundle.putString("cid", cid);
				bundle.putString("type", "day");
				o = DataServices.getRank(null, "", bundle);
			} catch (Exception e) {
				o = e;
			}
			break;
		}
		case getContents: {// 根据分类ID获取对应影片
			url = new StringBuffer();
			url.append(ItvURL.OPENAPI_BASE_URL());
			url.append("/category/");
			url.append(cid);
			url.append("/contents?");
			url.append("start-index=");
			// For example, cid 12, startIndex 1 and maxResult 20 give
			// /category/12/contents?start-index=0&max-results=20 after the base URL.
			url.append(startIndex - 1);
			url.append("&max-results=");
			url.append(maxResult);
			try {
				o = DataOpenAPI.getContents(null, url.toString(), null, false);
			} catch (Exception e) {
				o = e;
			}
			break;
		}
		default: {
			break;
		}
		}
		return o;
	}

	@Override
	protected void onProgressUpdate(Object value) {
		super.onProgressUpdate(value);
		// cid is compared by reference, so the broadcast goes out only when cid is the same String
		// object as DianboTab.POSTER_HOT_VIDEO_CID.
		if (cid == DianboTab.POSTER_HOT_VIDEO_CID) {
			Intent intent = new Intent();
			intent.setAction("com.huawei.itv.ACTION_HOT_FILM_LOAD");
			context.sendBroadcast(intent);
		}
	}

	@Override
	public void dataLoaded(XMLHandler handler) {
		List<Object> list = handler.getList();
		// Only the first item decides whether the page succeeded; the whole list is then appended.
		if (list.get(0) instanceof Film) {// 成功条件
			if (adapter == null) {
				FilmAdapter adapter = new FilmAdapter(context);
				if (listView != null) {
					adapter.setListView(listView);
					listView.setAdapter(adapter);
				}
				this.adapter = adapter;
			}
			((FilmAdapter) adapter).addList(list);
			adapter.notifyDataSetChanged();
		}
	}
}
