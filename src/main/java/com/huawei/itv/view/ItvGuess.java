/*
 * Shows a paged list of related films. loadApplicationData attaches the FilmAdapter and runs a
 * ListViewDataLoadTask subclass, which calls getListData for each range and passes a parsed
 * XMLHandler to dataLoaded, where the films are appended to the adapter. The task is built with
 * its more-loading flag set and is given a message for when no data comes back. Tapping a row
 * whose item is a Film opens ItvDetail with that film as the "film" extra.
 */
package com.huawei.itv.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.itv.ItvBaseActivity;
import com.huawei.itv.adapter.FilmAdapter;
import com.huawei.itv.dao.DataOpenAPI;
import com.huawei.itv.model.Film;
import com.huawei.itv.ui1209.tasks.ListViewDataLoadTask;
import com.huawei.itv.util.ItvURL;
import com.huawei.itv.xml.openapi.XMLHandler;

/**
 * @title ItvGuess
 */
public class ItvGuess extends ItvBaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * An empty bundle that is passed with every request.
	 */
	private Bundle bundle = new Bundle();
	private Compenents compenents = new Compenents();
	private DataLoadingTask task;

	/**
	 * set content view
	 */
	@Override
	protected void setContentView() {
		setContentView(R.layout.user_list);
	}

	/**
	 * initialize view
	 */
	@Override
	protected void initializeComponents() {
		compenents.adapter = new FilmAdapter(this);
		compenents.listView = (ListView) findViewById(R.id.list);
		compenents.listView.setOnItemClickListener(this);

		((TextView) findViewById(R.id.title)).setText(R.string.title_15);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * initialize params
	 */
	@Override
	protected void initializeParams() {
		CURRENT_ACTIVITY_MATCH_OPTION = 4;
	}

	/**
	 * load data here
	 */
	@Override
	protected void loadApplicationData() {
		initBottom();

		task = new DataLoadingTask(this, compenents.listView,true);
		compenents.listView.setAdapter(compenents.adapter);
		task.setNoDataMessage("我的猜猜暂时无数据！");
		task.execute();
	}

	/**
	 * open the detail page of the clicked film
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Object _obj = parent.getItemAtPosition(position);
		// Rows whose item is not a Film are ignored.
		if (_obj instanceof Film) {
			Film film = (Film) _obj;
			Intent intent = new Intent();
			intent.setClass(this, ItvDetail.class);
			intent.putExtra("film", film);
			startActivity(intent);
		}
	}

	/**
	 * @title DataLoadingTask method
	 */
	private class DataLoadingTask extends ListViewDataLoadTask {
		public DataLoadingTask(Context context, ListView view,	boolean isMoreAble) {
			super(context, view, isMoreAble);
		}

		@Override
		public Object getListData(int begin, int end) {
			Object _obj = null;
			try {
				// begin and end go into the query unchanged as start-index and max-results; begin
				// 1 and end 10 give RELATED_URL followed by ?start-index=1&max-results=10.
				StringBuffer _url = new StringBuffer();
				_url.append(ItvURL.RELATED_URL());
				_url.append("?start-index=");
				_url.append(begin);
				_url.append("&max-results=");
				_url.append(end);
				_obj = DataOpenAPI.getContents(ItvGuess.this,_url.toString(), bundle,true);
			} catch (Exception e) {
				// The exception is returned instead of thrown, so the base task decides how to
				// report it.
				_obj = e;
			}
			return _obj;
		}

		@Override
		public void dataLoaded(XMLHandler handler) {
			// Items are appended, so each loaded range extends the list instead of replacing it.
			compenents.adapter.setListView(compenents.listView);
			compenents.adapter.addList(handler.getList());
			compenents.adapter.notifyDataSetChanged();
		}
	}

	/**
	 * components
	 * 
	 */
	class Compenents {
		ListView listView;
		FilmAdapter adapter;
	}
}
