/*
 * Lists ranked films, ten at a time, for the cid and flag passed in the intent. Each
 * DataLoadingTask writes start, count, cid and type into the shared bundle and calls
 * DataServices.getRank off the UI thread, then onPostExecute appends the page to the FilmAdapter.
 * The loading footer also serves as the more button. It loses its click listener while a page
 * loads and gets it back when a page arrives, so a click on it starts the next page. Tapping a
 * film opens ItvDetail, and exit asks for confirmation in a dialog before closing.
 */
package com.huawei.itv.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.huawei.itv.ItvBaseActivity;
import com.huawei.itv.adapter.FilmAdapter;
import com.huawei.itv.dao.DataServices;
import com.huawei.itv.model.Film;
import com.huawei.itv.xml.openapi.XMLHandler;

/**
 * activity of the hot film ranking list
 */
public class ItvHotPlay extends ItvBaseActivity  implements View.OnClickListener,AdapterView.OnItemClickListener{
	private String cid;
	private String type;
	private Compenents compenents=new Compenents();
	/**
	 * Counts pages requested so far. doInBackground increments it before each request, and it sets
	 * the next start offset and decides between hiding the footer and showing the empty message.
	 */
	private int index;
	private Bundle bundle=new Bundle();
	
	/**
	 * set content view
	 */
	@Override
	protected void setContentView() {
        setContentView(R.layout.videos);
	}

	/**
	 * initialize view
	 */
	@Override
	protected void initializeComponents() {
		compenents.adapter=new FilmAdapter(this);
		compenents.loading=getLayoutInflater().inflate(R.layout.loading, null);
		compenents.info=(TextView)compenents.loading.findViewById(R.id.info);
		compenents.pBar=(ProgressBar)compenents.loading.findViewById(R.id.pBar);
		compenents.listView=(ListView)findViewById(R.id.list);
		compenents.listView.setOnItemClickListener(this);
		compenents.listView.addFooterView(compenents.loading);
		compenents.listView.setAdapter(compenents.adapter);
	}

	/**
	 * initialize params
	 */
	@Override
	protected void initializeParams() {
		cid=this.getIntent().getStringExtra("cid");
		type=this.getIntent().getStringExtra("flag");
	}

	/**
	 * load data here
	 */
	@Override
	protected void loadApplicationData() {
		DataLoadingTask task=new DataLoadingTask();
		task.execute("0","10");
	}

	/**
	 * load the next page when the footer is clicked
	 */
	@Override
	public void onClick(View v) {
		if(v==compenents.loading){
			// The next start is index*10+1; for example, after two pages index is 2, so the
			// request asks for ten items starting at 21.
			int start=(index*10)+1;
			DataLoadingTask task=new DataLoadingTask();
			task.execute(""+start,"10");
		}
	}
	
	/**
	 * @title DataLoadingTask
	 *
	 */
	private class DataLoadingTask extends AsyncTask<String,Integer,Object>{
		@Override
		protected void onPreExecute() {
			compenents.pBar.setVisibility(View.VISIBLE);
			compenents.info.setVisibility(View.VISIBLE);
			compenents.info.setText("正在加载,请稍候");
			compenents.loading.setVisibility(View.VISIBLE);
			// Removing the listener stops a second click from starting another load while this one
			// runs.
			compenents.loading.setOnClickListener(null);
		}
		
		@Override
		protected Object doInBackground(String... params) {
			Object obj=null;
			try{
				index++;
				// The same bundle is reused, and every request overwrites its values.
				bundle.putString("start", params[0]);
				bundle.putString("count", params[1]);
				bundle.putString("cid", cid);
				bundle.putString("type", type);
				obj=DataServices.getRank(ItvHotPlay.this,"",bundle);
			}catch(Exception e){
				obj=e;
			}
			return obj;
		}
		
		protected void onPostExecute(Object obj){
			if(obj instanceof Exception){
				compenents.info.setText("数据请求失败！");
				compenents.pBar.setVisibility(View.GONE);
			}else if(obj instanceof XMLHandler){
				XMLHandler handler=(XMLHandler)obj;
				compenents.pBar.setVisibility(View.GONE);
				compenents.info.setTextSize(18);
				compenents.info.setText("更多>>");
				compenents.loading.setOnClickListener(ItvHotPlay.this);
				// A page with fewer than ten items is taken as the last one, so the footer is
				// removed and no further loads can start.
				if(handler.getList().size()<10){
					compenents.listView.removeFooterView(compenents.loading);
				}
				compenents.adapter.setListView(compenents.listView);
				compenents.adapter.addList(handler.getList());
				compenents.adapter.notifyDataSetChanged();
			}else{
				// A result that is neither an exception nor an XMLHandler only hides the footer
				// after the first page; on the first page it shows the no-films message instead.
				if(index>1){
					compenents.loading.setVisibility(View.GONE);
				}else{
					compenents.info.setText("暂无热门影片！");
					compenents.pBar.setVisibility(View.GONE);
				}
			}
		}
	}
	
	/**
	 * components
	 *
	 */
	private class Compenents{
		TextView info;
		ListView listView;
		ProgressBar pBar;
		View loading;
		FilmAdapter adapter;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object _obj=parent.getItemAtPosition(position);
		if(_obj instanceof Film){
			Film film=(Film)_obj;
			Intent intent=new Intent();
			intent.setClass(this, ItvDetail.class);
			intent.putExtra("film", film);
			startActivity(intent);
		}
	}
	
	@Override
	public void exit() {
		// Built on the parent activity, so this screen must be hosted inside one. Finishing this
		// screen finishes the parent that hosts it.
		AlertDialog.Builder builder=new AlertDialog.Builder(getParent());
		builder.setMessage("确认退出程序？");
		builder.setTitle("提示");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ItvHotPlay.this.finish();
			}
		});
		// With a null listener the cancel button just dismisses the dialog.
		builder.setNegativeButton("取消",null);
		builder.create().show();
	}
}
