/*
 * Lets the user pick friends and recommend a film to them. initializeParams reads the Film extra
 * and clears the static selectMap. loadApplicationData starts DataLoadingTask, which fetches the
 * friend list and fills the adapter. Tapping a row toggles its checkbox and records the checked
 * position in selectMap. Confirming posts one share request per selected friend, then closes the
 * screen.
 */
package com.huawei.itv.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.huawei.itv.ItvBaseActivity;
import com.huawei.itv.view.R;
import com.huawei.itv.adapter.FriendChoiceAdapter;
import com.huawei.itv.dao.DataOpenAPI;
import com.huawei.itv.model.Film;
import com.huawei.itv.model.Friend;
import com.huawei.itv.model.Session;
import com.huawei.itv.ui1209.tasks.ListViewDataLoadTask;
import com.huawei.itv.util.ItvHttpUtil;
import com.huawei.itv.util.ItvURL;
import com.huawei.itv.util.Log;
import com.huawei.itv.xml.openapi.XMLHandler;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/** 分享给朋友 */
public class ItvChoice extends ItvBaseActivity implements View.OnClickListener {

	private Film film;

	private Compenents compenents = new Compenents();

	private DataLoadingTask task;

	/**
	 * Static, so it outlives each activity instance. It is keyed by list position and holds only
	 * checked rows.
	 */
	public static Map<Integer, Boolean> selectMap = new HashMap<Integer, Boolean>();

	@Override
	protected void setContentView() {
		setTitle("推荐给好友");
		setContentView(R.layout.choice);
	}

	@Override
	protected void initializeComponents() {
		compenents.adapter = new FriendChoiceAdapter(this);
		compenents.listView = (ListView) findViewById(R.id.list);
		compenents.listView.setOnItemClickListener(iListener);
		compenents.sure = (Button) findViewById(R.id.sure);
		compenents.cancel = (Button) findViewById(R.id.cancel);
		compenents.cancel.setOnClickListener(this);
		compenents.sure.setOnClickListener(this);
	}

	private AdapterView.OnItemClickListener iListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> av, View view, int position,
				long id) {
			FriendChoiceAdapter.ViewHolder vHolder = (FriendChoiceAdapter.ViewHolder) view
					.getTag();
			// Rows without a ViewHolder tag ignore the tap.
			if (vHolder != null) {
				vHolder.cb.toggle();

				boolean isCheck = vHolder.cb.isChecked();
				if (isCheck) {
					selectMap.put(position, isCheck);
				} else {
					// Unchecked rows are removed rather than stored as false, so selectMap.isEmpty
					// tells the confirm button whether anyone is chosen.
					selectMap.remove(position);
				}
			}
		}
	};

	@Override
	protected void loadApplicationData() {
		task = new DataLoadingTask(this, compenents.listView);
		task.execute();

	}

	@Override
	protected void initializeParams() {
		CURRENT_ACTIVITY_MATCH_OPTION = -1;
		film = (Film) getIntent().getSerializableExtra("film");
		// Clearing here drops selections left in the static map by an earlier instance.
		selectMap.clear();

	}

	class Compenents {
		ListView listView;

		Button sure;

		Button cancel;

		FriendChoiceAdapter adapter;
	}

	/**
	 * 加载好友信息的任务线程
	 * 
	 */
	private class DataLoadingTask extends ListViewDataLoadTask {

		public DataLoadingTask(Context con, ListView listView) {
			super(con, listView, false);
		}

		@Override
		public Object getListData(int startIndex, int maxSize) {
			// Returns either the API result or the caught exception, so a failure is reported
			// through the return value instead of being thrown.
			Object result = "";
			Bundle param = new Bundle();
			try {
				result = DataOpenAPI.getFriends(ItvChoice.this,
						ItvURL.FRIEND_URL(), param);
			} catch (Exception e) {
				result = e;
			}
			return result;
		}

		@Override
		public void dataLoaded(XMLHandler result) {

			if (XMLHandler.isAvailableXMLHandler(result)) {
				compenents.listView.setAdapter(compenents.adapter);
				compenents.adapter.setListView(compenents.listView);
				compenents.adapter.addList(result.getList());
				compenents.adapter.notifyDataSetChanged();
			} else {
				// With no usable result the screen shows the no-friends text and hides the
				// progress bar. A user who is not logged in is taken off the screen by finishing
				// it.
				info.setText("你还没有添加好友！");
				pBar.setVisibility(View.GONE);
				if (!Session.isLogin()) {
					ItvChoice.this.finish();
				}
			}

		}
	}

	/** 发送分享信息 */
	private void sendFilmToFriend() {
		boolean isSuccess = false;
		boolean failed = false;
		try {
			/** 发送推送信息 */
			JSONObject jsonObject = new JSONObject();
			/** 内容编号 */
			jsonObject.put("cid", film.getCid());
			/** 发送用户编号，即当前用户编号 */
			jsonObject.put("fromuser", Session.getUser(this).getUid());
			// Keys are positions in adapter.list, so they only match while the list keeps its
			// loaded order.
			Set<Map.Entry<Integer, Boolean>> entrySet = selectMap.entrySet();
			for (Iterator<Map.Entry<Integer, Boolean>> it = entrySet.iterator(); it
					.hasNext();) {
				Map.Entry<Integer, Boolean> entry = it.next();
				Integer key = entry.getKey();
				Boolean value = entry.getValue();
				if (value) {
					/** 被推荐的好友编号 */
					jsonObject.put("touser", ((Friend) this.compenents.adapter
							.list.get(key)).getUid());
					Log.d("ItvChoice",
							"jsonObject = " + jsonObject.toString());
					Integer statusCode = ItvHttpUtil.doPost(this,
							ItvURL.SHARE_URL(), jsonObject.toString());
					// One failed post makes the whole recommendation fail.
					if (statusCode == 201) {
						isSuccess = !failed;
					} else {
						isSuccess = false;
						failed = true;
					}
				}
			}
			if (isSuccess) {
				Toast.makeText(getApplicationContext(), "推荐成功", Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(getApplicationContext(), "推荐失败", Toast.LENGTH_SHORT)
						.show();
			}
		} catch (Exception ex) {
			Toast.makeText(getApplicationContext(), "推荐失败", Toast.LENGTH_SHORT)
					.show();
		}

	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.sure) {
			// With nothing selected the screen stays open and the title prompts for a choice.
			if (selectMap.isEmpty()) {
				Toast.makeText(this, "请选择好友", Toast.LENGTH_SHORT).show();
				super.setTitle("请选择好友");
			} else {
				// The share posts run one after another on this thread before the activity
				// finishes.
				sendFilmToFriend();
				finish();
			}
		}
		if (v.getId() == R.id.cancel) {
			finish();
		}

	}
}
