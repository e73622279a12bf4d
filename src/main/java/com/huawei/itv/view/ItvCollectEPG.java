/*
 * Lists the user's favorite films page by page and lets the user open one, delete one, or delete
 * all of them. DataLoadingTask builds a paged favorites URL from the start index and page size it
 * receives and hands the parsed list to FilmAdapter. A tap opens ItvDetail with the film, and a
 * long press offers deletion. Each delete sends an HTTP DELETE and removes the film from
 * adapter.list only when the request succeeds. onDestroy tells a running task to exit.
 */
package com.huawei.itv.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.itv.ItvBaseActivity;
import com.huawei.itv.view.R;
import com.huawei.itv.adapter.FilmAdapter;
import com.huawei.itv.dao.DataOpenAPI;
import com.huawei.itv.exception.NoSignalException;
import com.huawei.itv.model.Film;
import com.huawei.itv.model.Session;
import com.huawei.itv.ui1209.tasks.ListViewDataLoadTask;
import com.huawei.itv.util.ItvHttpUtil;
import com.huawei.itv.util.ItvURL;
import com.huawei.itv.xml.openapi.XMLHandler;

import java.util.ArrayList;
import java.util.List;

/** 节目收藏 */
public class ItvCollectEPG extends ItvBaseActivity implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private DataLoadingTask task;
	/**
	 * The same bundle is passed to every getContents call, for every page.
	 */
	private Bundle bundle = new Bundle();
	private int index;
	private Compenents compenents = new Compenents();

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (task != null) {
			task.postTaskExit();
		}
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.videos);
	}

	@Override
	protected void initializeComponents() {
		compenents.adapter = new FilmAdapter(this);
		compenents.listView = (ListView) findViewById(R.id.list);
		compenents.listView.setOnItemClickListener(this);
		compenents.listView.setOnItemLongClickListener(this);
	}

	@Override
	protected void initializeParams() {
		CURRENT_ACTIVITY_MATCH_OPTION = 4;

	}

	@Override
	protected void loadApplicationData() {
		task = new DataLoadingTask(this, compenents.listView);
		task.execute();

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Object obj = parent.getItemAtPosition(position);
		if (obj instanceof Film) {
			Film film = (Film) obj;
			Intent intent = new Intent();
			intent.setClass(this, ItvDetail.class);
			intent.putExtra("film", film);
			startActivity(intent);
		}

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> av, View v, int index,
			long id) {
		Object obj = av.getItemAtPosition(index);
		if (obj instanceof Film) {
			Film film = (Film) obj;
			showItems(film);
		}
		// Returning true consumes the long press, so no ordinary click follows it.
		return true;
	}

	private void showItems(final Film film) {
		final CharSequence[] items = new CharSequence[] { "删除该条记录", "删除所有记录" };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, final int which) {
				switch (which) {
				case 0:
					delete(film);
					break;
				case 1:
					// The list is copied because delete removes from adapter.list. Iterating the
					// live list while removing from it would throw
					// ConcurrentModificationException.
					List<Object> filmList = new ArrayList<Object>();
					filmList.addAll(compenents.adapter.list);
					Film f;
					for (Object obj : filmList) {
						f = (Film) obj;
						// Each film is a separate request. A film whose delete fails stays in the
						// list, and each failure shows its own toast.
						delete(f);
					}
					break;
				}
			}
		}).show();
	}

	class Compenents {

		TextView title;
		ListView listView;
		FilmAdapter adapter;
	}

	/**
	 * 节目收藏数据加载任务
	 * 
	 */
	private class DataLoadingTask extends ListViewDataLoadTask {

		public DataLoadingTask(Context con, ListView listView) {
			super(con, listView, true);
		}

		@Override
		public Object getListData(int startIndex, int maxSize) {
			Object result = "";
			try {
				ItvCollectEPG.this.index++;
				StringBuffer buf = new StringBuffer();
				buf.append(ItvURL.FAVORITES_URL());
				// For start 0 and size 20 the URL ends with "?start-index=0&max-results=20".
				buf.append("?start-index=");
				buf.append(startIndex);
				buf.append("&max-results=");
				buf.append(maxSize);
				result = DataOpenAPI.getContents(ItvCollectEPG.this, buf
						.toString(), ItvCollectEPG.this.bundle, true);
			} catch (Exception e) {
				result = e;
			}
			return result;
		}

		@Override
		public void dataLoaded(XMLHandler result) {

			// Each loaded page sets the adapter on the list again and adds that page's items.
			compenents.listView.setAdapter(compenents.adapter);
			compenents.adapter.setListView(compenents.listView);
			compenents.adapter.addList(result.getList());
			compenents.adapter.notifyDataSetChanged();

		}
	}

	/** 删除收藏的点播信息 */
	private void delete(Film film) {
		try {
			StringBuffer urlStr = new StringBuffer();
			urlStr.append(ItvURL.OPENAPI_BASE_URL());
			// The resulting URL is base + "/favorite/" + user id + "," + content id + "/entry".
			urlStr.append("/favorite/");
			/** 当前用户编号 */
			urlStr.append(Session.getUser(this).getUid());
			urlStr.append(",");
			/** 内容编号 */
			urlStr.append(film.getCid());
			urlStr.append("/entry");
			boolean isSuccess = ItvHttpUtil.doDelete(this, urlStr.toString());
			if (isSuccess) {
				// Removal uses the Film's equals, so the item is dropped locally without
				// reloading.
				compenents.adapter.list.remove(film);
				compenents.adapter.notifyDataSetChanged();
			} else {
				Toast.makeText(getApplicationContext(), "删除失败",
						Toast.LENGTH_SHORT).show();
			}
		} catch (NoSignalException e) {
			Toast.makeText(getApplicationContext(), "无网络信号", Toast.LENGTH_SHORT)
					.show();
		} catch (Exception ex) {
			Toast.makeText(getApplicationContext(), "删除失败", Toast.LENGTH_SHORT)
					.show();
		}
	}

}
