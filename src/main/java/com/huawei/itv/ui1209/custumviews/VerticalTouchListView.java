/*
 * A ListView configured entirely in its constructor, with a transparent cache colour hint, no
 * fading edge and a fixed divider drawable.
 */
package com.huawei.itv.ui1209.custumviews;

import android.content.Context;
import android.graphics.Color;
import android.widget.ListView;

import com.huawei.itv.view.R;

public class VerticalTouchListView extends ListView {

	public VerticalTouchListView(Context context) {
		super(context);
		setCacheColorHint(Color.TRANSPARENT);
		setFadingEdgeLength(0);
		setDivider(getContext().getResources().getDrawable(R.drawable.ui1209_main_devider));
	}

}
