/*
 * Searches films by keyword and shows them in a list view, leaving out any film whose name holds a
 * bracketed number. The list starts with a blank adapter. The first page with results creates a
 * FilmAdapter; a page with no results shows a not-found message in the footer instead.
 */
package com.huawei.itv.ui1209.tasks;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.huawei.itv.adapter.FilmAdapter;
import com.huawei.itv.dao.DataOpenAPI;
import com.huawei.itv.model.Film;
import com.huawei.itv.xml.openapi.XMLHandler;

import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// 按关键字搜索影片
public class FilmSearchTask extends ListViewDataLoadTask {
	ListView listView;
	String keyWord;
	private Context context;

	public FilmSearchTask(Context context, ListView listView, String keyWord) {
		super(context, listView, false);
		this.listView = listView;
		this.keyWord = keyWord;
		this.context = context;
		listView.setAdapter(blankAdapter);
	}

	@Override
	public Object getListData(int startIndex, int maxResult) {
		Object o;
		Bundle bundle = new Bundle();

		// 查询结果从第0条开始
		bundle.putString("start", "0");
		// 最多返回100条
		bundle.putString("count", "100");

		// 关键字搜索
		bundle.putString("search", URLEncoder.encode(keyWord));
		// URLEncoder.encode without a charset argument uses the platform default encoding.
		try {
			o = DataOpenAPI.getSearch(null, "", bundle);

		} catch (Exception e) {
			e.printStackTrace();
			o = e;
		}
		return o;
	}

	@Override
	public void dataLoaded(XMLHandler handler) {
		List<Object> list = new LinkedList<Object>();
		for (Object object : handler.getList()) {
			if (object instanceof Film) {
				Film film = (Film) object;
				// A name such as "Film [2]" contains a match and is left out, while "Film 2" is
				// kept.
				Pattern pattern = Pattern.compile("\\[\\d+\\]");
				Matcher matcher = pattern.matcher(film.getName());
				if (!matcher.find()) {
					list.add(object);
				}
			}
		}

		// For a non-empty list the instanceof check always holds, since only Film objects were
		// added.
		if (list.size() > 0 && list.get(0) instanceof Film) {
			if (adapter == null) {
				FilmAdapter adapter = new FilmAdapter(context);
				if (listView != null) {
					adapter.setListView(listView);
					listView.setAdapter(adapter);
				}
				this.adapter = adapter;
			}
			// The loading footer is removed before the new rows are appended.
			listView.removeFooterView(loading);
			((FilmAdapter) adapter).addList(list);
			adapter.notifyDataSetChanged();
		} else {
			info.setText("未找到相关影片！");
			listView.addFooterView(loading);
			loading.setVisibility(View.VISIBLE);
			info.setVisibility(View.VISIBLE);
			pBar.setVisibility(View.INVISIBLE);
		}

	}
}
