/*
 * Wraps an inflated layout holding a description text and two divider images, letting callers set
 * the text, hide either divider, and receive taps on the text as clicks on the whole item.
 */
package com.huawei.itv.ui1209.custumviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.itv.view.R;

/**
 * 奖品项。
 * 
 *
 */
public class AwardItem extends LinearLayout implements View.OnClickListener {

	// 描述文本
	private TextView description;
	// 顶部分隔线
	private ImageView topDevider;
	// 底部分隔线
	private ImageView bottomDivider;

	public AwardItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Must run once the child views exist and before any other method here, since every other
	 * method uses the fields it assigns.
	 */
	public void initItem() {
		// 实例化视图
		description = (TextView) findViewById(R.id.award_description);
		topDevider = (ImageView) findViewById(R.id.divider_top);
		bottomDivider = (ImageView) findViewById(R.id.divider_bottom);

		// 添加监听
		description.setOnClickListener(this);
		
	}

	/**
	 * 隐藏顶部分隔线
	 * 
	 * @param flag
	 *            true:隐藏，false:显示
	 */
	public void hideTopDivider(boolean flag) {
		topDevider.setVisibility(flag ? View.GONE : View.VISIBLE);
	}

	/**
	 * 隐藏底部分隔线
	 * 
	 * @param flag
	 *            true:隐藏，false:显示
	 */
	public void hideBottomDivider(boolean flag) {
		bottomDivider.setVisibility(flag ? View.GONE : View.VISIBLE);
	}

	public void setDescription(String str)
	{
		description.setText(str);
	}
	
	@Override
	public void onClick(View v) {

		if (v.equals(description)) {
			// Re-fires the click on the item itself, so a listener set on the AwardItem also sees
			// taps on the description.
			this.performClick();
		}

	}

}
