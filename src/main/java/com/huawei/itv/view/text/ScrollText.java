package com.huawei.itv.view.text;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that always reports itself as focused, so marquee text keeps scrolling.
 */
public class ScrollText extends TextView {
	
	public ScrollText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public ScrollText(Context context) {
		super(context);
	}
	
	public ScrollText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * TextView runs its marquee only while focused. Returning true keeps it scrolling even when
	 * another view holds real focus.
	 */
	@Override
	public boolean isFocused() {
		return true;
	}
}
