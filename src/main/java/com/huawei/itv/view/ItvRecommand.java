/*
 * Shows films that friends have shared, loaded page by page from the open API, with each one
 * labeled by its sender's nickname. loadApplicationData starts a DataLoadingTask. Its getListData
 * fetches one page of shares and the friend list, then dataLoaded appends the page to the adapter
 * held in the Compenents holder. A long press offers deletion, which sends an HTTP DELETE for that
 * share and removes the row on success. A tap opens ItvDetail for the film.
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
import com.huawei.itv.adapter.FilmRecommandAdapter;
import com.huawei.itv.dao.DataOpenAPI;
import com.huawei.itv.exception.NoSignalException;
import com.huawei.itv.model.Film;
import com.huawei.itv.model.Friend;
import com.huawei.itv.ui1209.tasks.ListViewDataLoadTask;
import com.huawei.itv.util.ItvHttpUtil;
import com.huawei.itv.util.ItvURL;
import com.huawei.itv.xml.openapi.XMLHandler;

import java.util.List;

/**
 * 好友推荐
 * */
public class ItvRecommand extends ItvBaseActivity implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	class Compenents {
		FilmRecommandAdapter adapter;
		ListView listView;
	}

	private Compenents compenents = new Compenents();
	private DataLoadingTask task;
	private int index;
	private Bundle bundle = new Bundle();

	@Override
	protected void setContentView() {
		setContentView(R.layout.user_list);
	}

	@Override
	protected void initializeComponents() {
		compenents.listView = (ListView) findViewById(R.id.list);
		compenents.listView.setAdapter(compenents.adapter);
		compenents.listView.setOnItemClickListener(this);
		compenents.listView.setOnItemLongClickListener(this);
		((TextView) findViewById(R.id.title)).setText(R.string.title_16);
	}

	@Override
	protected void loadApplicationData() {
		initBottom();
		task = new DataLoadingTask(this, compenents.listView);
		task.execute();
		task.setNoDataMessage("暂无好友推荐！");
		compenents.adapter = new FilmRecommandAdapter(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// task stays null if the screen is destroyed before loadApplicationData has run.
		if (task != null)
			task.postTaskExit();
	}

	@Override
	protected void initializeParams() {
		CURRENT_ACTIVITY_MATCH_OPTION = 4;
	}

	private class DataLoadingTask extends ListViewDataLoadTask {

		public DataLoadingTask(Context context, ListView list) {
			super(context, list, true);
		}

		/**
		 * Loads one page. orginalCount is the number of rows already shown and loadCount is the
		 * page size, so 20 and 10 append "?start-index=20&max-results=10" to the share URL. The
		 * friend list is fetched again for every page so sender ids can be resolved. Any failure
		 * is returned as the Exception object rather than thrown, so the caller receives either an
		 * XMLHandler or an Exception. This includes a film whose sender id is null reaching
		 * equals.
		 */
		@Override
		public Object getListData(int orginalCount, int loadCount) {
			try {
				index++;
				StringBuffer buffer = new StringBuffer();
				buffer.append(ItvURL.SHARE_URL());
				buffer.append("?start-index=");
				buffer.append(orginalCount);
				buffer.append("&max-results=");
				buffer.append(loadCount);
				XMLHandler handler = DataOpenAPI.getContents(
						ItvRecommand.this, buffer.toString(), bundle, true);
				XMLHandler fHandler = DataOpenAPI.getFriends(
						ItvRecommand.this, ItvURL.FRIEND_URL(), bundle);
				List<?> list = handler.getList();

				List<?> fList = fHandler.getList();
				// Each film is checked against every friend with no early exit, so if two friends
				// share a uid the later nickname wins. Senders not in the list get the anonymous
				// label.
				for (Object object : list) {
					Film film = (Film) object;
					boolean exsit = false;
					for (Object fObject : fList) {
						Friend friend = (Friend) fObject;
						if (film.getFromUid().equals(friend.getUid())) {
							film.setFromName(friend.getNickName());
							exsit = true;
						}
					}
					if (!exsit)
						film.setFromName("匿名好友");
				}
				return handler;
			} catch (Exception e) {
				return e;
			}
		}

		/**
		 * Receives the handler that getListData returned. compenents.adapter is first assigned in
		 * loadApplicationData, so it is bound to the list again here. The page is then appended to
		 * the rows the adapter already holds, and the list redraws.
		 */
		@Override
		public void dataLoaded(XMLHandler handler) {
			compenents.listView.setAdapter(compenents.adapter);
			compenents.adapter.setListView(compenents.listView);
			compenents.adapter.addList(handler.getList());
			compenents.adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Returns true even for rows that are not films, so every long press is consumed and
	 * onItemClick does not also fire for it.
	 */
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		Object object = parent.getItemAtPosition(position);
		if (object instanceof Film) {
			Film film = (Film) object;
			showItems(film);
		}
		return true;
	}

	private void showItems(final Film film) {
		String[] items = { "删除", "取消" };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(items, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					delete(film);
					break;
				}
			}
		}).show();
	}

	/**
	 * Builds the share-entry URL from the sender uid and the content id; uid "u1" and cid "c9"
	 * give base + "/share/u1,c9/entry". Only a true result from doDelete removes the row. A false
	 * result or any exception shows a toast and leaves the list unchanged, and a missing network
	 * signal gets its own message.
	 */
	private void delete(final Film film) {
		try {
			StringBuffer buffer = new StringBuffer();
			buffer.append(ItvURL.OPENAPI_BASE_URL());
			buffer.append("/share/");
			buffer.append(film.getFromUid());
			buffer.append(",");
			buffer.append(film.getCid());
			buffer.append("/entry");
			boolean bln = ItvHttpUtil.doDelete(this, buffer.toString());
			if (bln) {
				compenents.adapter.list.remove(film);
				compenents.adapter.notifyDataSetChanged();
			} else {
				Toast.makeText(getApplicationContext(), "删除失败", Toast.LENGTH_SHORT).show();
			}
		} catch (NoSignalException ne) {
			Toast.makeText(getApplicationContext(), "无网络信号",
					Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "删除失败",
					Toast.LENGTH_SHORT).show();
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Object object = parent.getItemAtPosition(position);
		if (object instanceof Film) {
			Film film = (Film) object;
			Intent intent = new Intent();
			intent.setClass(this, ItvDetail.class);
			intent.putExtra("film", film);
			startActivity(intent);
		}
	}
}
