/*
 * Gives a tab activity the same click handling as the base activity. A TextView opens the detail
 * screen with its position and XMLHandler tags, and an ImageView triggers sharing. The tag values
 * must be an Integer and an XMLHandler, or the casts in show throw ClassCastException.
 */
package com.huawei.itv;

import android.app.TabActivity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.itv.util.ItvMessage;
import com.huawei.itv.view.ItvGonggao;
import com.huawei.itv.view.R;
import com.huawei.itv.xml.openapi.XMLHandler;

public class ItvBaseTab extends TabActivity {

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v instanceof TextView) {
				TextView tv = (TextView) v;
				show(tv.getTag(R.id.tag_first), tv.getTag(R.id.tag_second));
			}
			if (v instanceof ImageView) {
				share();
			}
		}
	};

	private void show(Object position, Object handler) {
		Intent intent = new Intent();
		intent.setClass(ItvBaseTab.this, ItvGonggao.class);
		intent.putExtra("position", (Integer) position);
		intent.putExtra("handler", (XMLHandler) handler);
		startActivity(intent);
	}

	private void share() {
		ItvMessage.share(ItvBaseTab.this);
	}

}
