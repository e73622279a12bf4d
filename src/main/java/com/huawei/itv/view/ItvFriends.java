/*
 * Displays a friend list. The layout and a loading footer are wired up first, then
 * loadApplicationData starts a background task that fetches friends through DataOpenAPI.getFriends
 * and returns the result to onPostExecute on the UI thread. That result is either an exception, a
 * usable XMLHandler whose list fills the FriendAdapter, or anything else, which is treated as
 * having no friends. The Compenents holder keeps the views that setup and the task share, and
 * onDestroy cancels the task unless it was already cancelled.
 */
package com.huawei.itv.view;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.huawei.itv.ItvBaseActivity;
import com.huawei.itv.adapter.FriendAdapter;
import com.huawei.itv.dao.DataOpenAPI;
import com.huawei.itv.model.Session;
import com.huawei.itv.util.ItvURL;
import com.huawei.itv.view.login.ItvLogin;
import com.huawei.itv.xml.openapi.XMLHandler;

/**
 * @title FriendListActivity
 */
public class ItvFriends extends ItvBaseActivity {
	private Compenents compenents=new Compenents();
	/**
	 * Kept in a field so onDestroy can reach and cancel the running load.
	 */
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
		compenents.title=(TextView)findViewById(R.id.title);
		compenents.title.setText(getString(R.string.title_14));
		compenents.adapter=new FriendAdapter(this);
		compenents.loading=getLayoutInflater().inflate(R.layout.loading, null);
		compenents.info=(TextView)compenents.loading.findViewById(R.id.info);
		compenents.pBar=(ProgressBar)compenents.loading.findViewById(R.id.pBar);
		compenents.listView=(ListView)findViewById(R.id.list);
		// The footer holds the progress bar and the info text used for the error and empty states,
		// and it is added before setAdapter, which older Android versions require for footer
		// views.
		compenents.listView.addFooterView(compenents.loading);
		compenents.listView.setAdapter(compenents.adapter);
	}
	
	/**
	 * initialize params
	 */
	@Override
	protected void initializeParams() {
		CURRENT_ACTIVITY_MATCH_OPTION=4;
	}
	
	/**
	 * load data here
	 */
	@Override
	protected void loadApplicationData() {
		initBottom();
		task=new DataLoadingTask();
		task.execute();
	}
	
	
	/**
	 * @title DataLoadingTask
	 */
	private class DataLoadingTask extends AsyncTask<String,Integer,Object>{
		@Override
		protected Object doInBackground(String... params) {
			Object _obj=null;
			try{
				Bundle _bundle=new Bundle();
				// The empty Bundle is passed as is, and any exception is returned as the result
				// instead of thrown so onPostExecute can report it on the UI thread.
				_obj=DataOpenAPI.getFriends(ItvFriends.this,ItvURL.FRIEND_URL(),_bundle);
			}catch(Exception e){
				_obj=e;
			}
			return _obj;
		}
		
		/**
		 * deal with data here
		 */
		protected void onPostExecute(Object obj){
			if(obj instanceof Exception){
				compenents.info.setText("数据请求失败！");
				compenents.pBar.setVisibility(View.GONE);
			}else if(XMLHandler.isAvailableXMLHandler(obj)){
				XMLHandler _handler=(XMLHandler)obj;
				compenents.adapter.addList(_handler.getList());
				compenents.adapter.setListView(compenents.listView);
				compenents.adapter.notifyDataSetChanged();
				// On success the footer is removed, so the spinner and info text go with it.
				compenents.listView.removeFooterView(compenents.loading);
			}else{
				compenents.info.setText("你还没有添加好友！");
				compenents.pBar.setVisibility(View.GONE);
				// An empty or unrecognised result for a user who is not logged in opens ItvLogin
				// and closes this screen.
				if(!Session.isLogin()){
					startActivity(new Intent(ItvFriends.this,ItvLogin.class));
					ItvFriends.this.finish();
				}
			}
		};
		
	}
	
	/**
	 * components
	 *
	 */
	class Compenents{
		TextView title;
		ListView listView;
		ProgressBar pBar;
		TextView info;
		View loading;
		FriendAdapter adapter;
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(!task.isCancelled()){
			task.cancel(true);
		}
	}
}
