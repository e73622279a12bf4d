/*
 * A ScrollView that never intercepts a touch landing within the poster view's height from the top
 * of its content, and intercepts other touches as usual.
 */
package com.huawei.itv.ui1209.custumviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.huawei.itv.view.R;

public class VerticalOnlyScrollView extends ScrollView {
	View switcher;

	public VerticalOnlyScrollView(Context context) {
		super(context);
	}

	public VerticalOnlyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		//获取纵向滚动距离
		int scY = getScrollY();
		//获取触摸位置的y坐标
		float thY = ev.getY();
		
		// The poster is looked up once and cached; without it, every touch is handled normally.
		if(switcher == null) {
			switcher = this.findViewById(R.id.index_poster);
		}
		// 触摸落在海报区域内时不拦截，交给子控件处理
		if(switcher != null) {
			int swH = switcher.getHeight();
			if((scY + thY) < swH) {
				return false;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

}
