/*
 * Item-click handler that any list of films can share. It takes the item at the clicked position
 * from the adapter and starts ItvDetail with it as the "film" extra.
 */
package com.huawei.itv.ui1209.custumviews;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.huawei.itv.model.Film;
import com.huawei.itv.view.ItvDetail;

/**
 * Opens the detail page of the clicked film. Rows that hold no Film (footers) are ignored.
 */
public class FilmItemClickListener implements AdapterView.OnItemClickListener {

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object o = parent.getItemAtPosition(position);
		if (o instanceof Film) {
			Intent intent = new Intent();
			intent.setClass(parent.getContext(), ItvDetail.class);
			intent.putExtra("film", (Film) o);
			parent.getContext().startActivity(intent);
		}
	}

}
