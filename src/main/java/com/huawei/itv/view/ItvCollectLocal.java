/*
 * Shows the favourites kept on the device as a list with the newest first, and lets the user open
 * one or delete one or all of them. Records come from LocalCImpl and go into a FilmAdapter. The
 * delete dialog edits that adapter's list directly, so the store and the screen change together
 * without a reload. A loading footer sits under the list until the data is set. It is then removed
 * if there are entries, or turned into an empty-state message if there are none.
 */
package com.huawei.itv.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.huawei.itv.ItvBaseActivity;
import com.huawei.itv.view.R;
import com.huawei.itv.adapter.FilmAdapter;
import com.huawei.itv.dao.LocalCImpl;
import com.huawei.itv.model.Film;

import java.util.Collections;
import java.util.List;

public class ItvCollectLocal extends ItvBaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private Compenents compenents = new Compenents();
	/**
	 * One LocalCImpl instance serves both loading and deleting.
	 */
	private LocalCImpl lImpl = new LocalCImpl(this);

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.videos);
	}

	@Override
	protected void initializeComponents() {
		compenents.adapter = new FilmAdapter(this);
		compenents.loading = getLayoutInflater().inflate(R.layout.loading, null);
		compenents.listView = (ListView) findViewById(R.id.list);
		// The footer is added before setAdapter, because older ListView versions accept footers
		// only in that order.
		compenents.listView.addFooterView(compenents.loading);
		compenents.listView.setAdapter(compenents.adapter);
		compenents.listView.setOnItemClickListener(this);
		compenents.listView.setOnItemLongClickListener(this);

		compenents.info = (TextView) compenents.loading.findViewById(R.id.info);
		compenents.pBar = (ProgressBar) compenents.loading.findViewById(R.id.pBar);

	}

	@Override
	protected void initializeParams() {
		CURRENT_ACTIVITY_MATCH_OPTION = 4;
	}

	@Override
	protected void loadApplicationData() {
		List<Object> list = lImpl.getLocal();
		// Reverses the order that getLocal returns, so the last stored entry is shown first; for
		// example, [A, B, C] becomes [C, B, A].
		Collections.reverse(list);
		compenents.adapter.setListView(compenents.listView);
		compenents.adapter.setList(list);
		compenents.adapter.notifyDataSetChanged();
		// With entries, the footer is dropped. With none, it stays as a message with its progress
		// bar hidden.
		if (!list.isEmpty()) {
			compenents.listView.removeFooterView(compenents.loading);
		} else {
			compenents.info.setText("暂无本地收藏！");
			compenents.pBar.setVisibility(View.GONE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The footer row yields no Film, so the instanceof check ignores taps on it.
		Object o = parent.getItemAtPosition(position);
		if (o instanceof Film) {
			Film film = (Film) o;
			Intent intent = new Intent();
			intent.setClass(ItvCollectLocal.this, ItvDetail.class);
			// The Film travels as a Serializable extra under "film", the key that ItvDetail reads
			// back.
			intent.putExtra("film", film);
			startActivity(intent);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> av, View view, int position, long id) {
		Object o = av.getItemAtPosition(position);
		if (o instanceof Film) {
			showItems((Film) o);
		}
		// Returning true consumes the long press, so it does not also fire onItemClick.
		return true;
	}

	private void showItems(final Film film) {
		String[] s = { "删除该条记录", "删除所有记录" };
		AlertDialog.Builder builder = new AlertDialog.Builder(ItvCollectLocal.this);
		builder.setItems(s, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					// Removes the entry from the store first, then from the adapter's list, then
					// redraws.
					lImpl.deleteLocal(film);
					compenents.adapter.list.remove(film);
					compenents.adapter.notifyDataSetChanged();
					break;
				case 1:
					// Deletes every shown entry from the store before clearing the list; the cast
					// expects the adapter to hold only Film objects.
					for (Object o : compenents.adapter.list) {
						lImpl.deleteLocal((Film) o);
					}
					compenents.adapter.list.clear();
					compenents.adapter.notifyDataSetChanged();
					break;
				}
			}
		}).show();
	}

	class Compenents {
		TextView title;
		ListView listView;
		FilmAdapter adapter;

		View loading;
		TextView info;
		ProgressBar pBar;
	}

}
