/*
 * Draws tab titles by hand, one per view width of scroll, scaling each title by its distance from
 * scrollX, colouring the one at titleIndex, and clipping each to a band a third of the width wide.
 * Four parallel lists hold each title's text and marquee state, and addTabTitle and
 * resetTitleMoving keep them the same length. Because onDraw posts another invalidate every time
 * it runs, titles wider than their band move one pixel per frame through getTitleMoveRange and
 * bounce between their ends.
 */
package com.huawei.itv.ui1209.custumviews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.huawei.itv.ui1209.tasks.ExceptionReportTask;

import java.lang.reflect.Method;
import java.util.LinkedList;

/**
 * 该控件用于绘制切换标签的头部
 */
public class SwitchTabHead extends LinearLayout {
	/** 标题内容 */
	private LinkedList<String> tabTitles = new LinkedList<String>();
	/** 标题滚动的偏移量，保存了多个标题的滚动位置 */
	private LinkedList<Integer> titleWOs = new LinkedList<Integer>();
	/** 标题移动方向的控制，用于标题移动时的幅度计算 */
	private LinkedList<Boolean> titleMoveDirect = new LinkedList<Boolean>();
	/** 标题的移动标记，用于判断是否为第一次移动，用于开始计算 */
	private LinkedList<Boolean> ttFirstMove = new LinkedList<Boolean>();
	/** 当前选中的标题项 */
	private int titleIndex;
	/** 切换视图的移动位置 */
	private int scrollX;
	
	/**
	 * setLayerType is called by reflection only above API level 10. Any failure is passed to an
	 * ExceptionReportTask rather than thrown, which leaves the default layer type in place.
	 */
	public SwitchTabHead(Context context, AttributeSet attrs) {
		super(context, attrs);
		try {
			// 通过反射关闭硬件加速，使用软件绘制
			if (Build.VERSION.SDK_INT > 10) {
				@SuppressWarnings("rawtypes")
				Class c1 = this.getClass();
				@SuppressWarnings("unchecked")
				Method m = c1.getMethod("setLayerType", int.class, Paint.class);
				if (m != null) {
					m.invoke(this, View.LAYER_TYPE_SOFTWARE, null);
				}
			}
		} catch (Exception e) {
			ExceptionReportTask t = new ExceptionReportTask(context, e, "关闭硬件加速");
			t.start();
		}
	}

	/**
	 * With width 300 and scrollX 150, titles 0 and 1 both get a size halfway between smallSize and
	 * bigSize. Title 2 gets a negative factor and so a size below smallSize.
	 */
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		// 计算标题文字高度
		float smallSize = measureTitleHeight(0.5833333f);
		float bigSize = measureTitleHeight(0.75f);

		Paint paint = new Paint();
		paint.setAntiAlias(true);

		// 获取宽度
		int width = getWidth();
		int tabHeight = getHeight();

		// 获取标题项数量
		int count = tabTitles.size();
		// 获取当前滚动位置
		int sX = scrollX;

		for (int i = 0; i < count; i++) {
			// 计算标题项此时位置，0，width，2*width，3*width…
			int cX = i * width;
			// 判定是否为当前标题项
			boolean isCurrent = i == titleIndex ? true 
							: false;
			// 按与滚动位置的距离线性调整字体大小——越接近当前位置字体越大
			float size = smallSize + (bigSize - smallSize)
							* (1 - Math.abs(((sX - cX) * 1.0f) / width));
			// 设置字体大小
			paint.setTextSize(size);
			// 获取标题字符串并计算字体位置
			String title = tabTitles.get(i);
			Rect rect = new Rect();
			paint.getTextBounds(title, 0, title.length(), rect);
			int tWidth = rect.width();
			int tHeight = rect.height();
			// 计算文字坐标
			int y = tHeight + (tabHeight - tHeight) / 4;
			// A third of this is (cX - sX)/3 + (width - tWidth)/2, which centres a title narrower
			// than width/3 inside its clip band.
			int x = cX - sX + (int) (1.5 * (width - tWidth));

			// 判断是否为当前项，设置不同的字体颜色
			paint.setColor(isCurrent ? 0xFF17A8E7 : Color.WHITE);
			// Restoring after each title keeps one title's clip from narrowing the next one.
			canvas.save();

			// This is the left edge of the band, counted in thirds. With width 300 and scrollX 0,
			// titles 0, 1 and 2 start at 100, 200 and 300, so the current title fills the middle
			// third.
			int px = (cX - sX + width) / 3;
			// 标题宽度小于标题项，居中显示
			int tX = tWidth < (width / 3) ? x / 3
					 		// 大于，向左或右移动
							: getTitleMoveRange(i, tWidth, px);
			// 设剪切区域
			Path path = new Path();
			path.moveTo(px, 0);
			path.lineTo(width / 3 + px, 0);
			path.lineTo(width / 3 + px, tabHeight);
			path.lineTo(px, tabHeight);
			path.close();
			canvas.clipPath(path);
			// 绘制文字
			canvas.drawText(title, tX, y, paint);

			canvas.restore();
		}
		// 绘制完成后刷新
		postInvalidate();
		// 调用超类绘制方法
		super.onDraw(canvas);
	}

	/**
	 * 向当前标题控制器（LinearLayout）中添加标题内容
	 * @param title 指定新添加的标题内容
	 */
	public void addTabTitle(String title) {
		// 添加文字
		tabTitles.add(title);
		// 添加用于标记标题的滚动位置
		// 添加用于标记标题移动方向的标记
		// 添加用于标记标题是否为初次滚动的标记
		titleWOs.add(0);
		titleMoveDirect.add(true);
		ttFirstMove.add(true);
	}

	/**
	 * 对标题内容滚动信息进行重置
	 */
	public void resetTitleMoving() {
		// 重置滚动位置位置
		int size = titleWOs.size();
		titleWOs.clear();
		for (int i = 0; i < size; i++) {
			titleWOs.add(0);
		}
		// 重置移动方向记录
		size = titleMoveDirect.size();
		titleMoveDirect.clear();
		for (int i = 0; i < size; i++) {
			titleMoveDirect.add(true);
		}
		// 重置标记
		size = ttFirstMove.size();
		ttFirstMove.clear();
		for (int i = 0; i < size; i++) {
			ttFirstMove.add(true);
		}
	}

	/**
	 * 更新指定标题的内容
	 * @param index 指定索引位置
	 * @param title 被替换的标题内容
	 */
	public void changeTabTitle(int index, String title) {
		// 替换
		tabTitles.remove(index);
		// Only the text is replaced; the title keeps the marquee state that was computed for the
		// old text width.
		tabTitles.add(index, title);
	}

	/**
	 * 计算当前标题控制器所需要的字体大小，
	 * 使得在固定的大小之内，填满标题控制的固定空间
	 * @param heightRate 字体占标题控制器高度的比例
	 * @return 返回标题控制器的字体大小，单位为像素
	 */
	private int measureTitleHeight(float heightRate) {
		// 获取当前标题控制器高度
		int tabHeight = getHeight();
		// 标题内容测试字符串
		String title = "标题";

		Rect rect = new Rect();
		Paint paint = new Paint();

		// Returns one below the first size from 5 to 49 whose sample text height exceeds tabHeight
		// * heightRate. That gives 4 when even size 5 is too tall, as at zero height before
		// layout, and 49 when no size is.
		int size = 5;
		// 循环，逐渐增大字体大小，测试为标题控制器所能容纳的最大字体大小
		for (; size < 50; size++) {
			// 设置字体大小
			paint.setTextSize(size);
			// 填充字符串，以获取字体大小
			paint.getTextBounds(title, 0, title.length(), rect);
			// 结束判定——如果当前测试的字体占标题控制器高度比例
			// 大于所给定的比例时，退出循环
			boolean state = (rect.height() <= (tabHeight * heightRate)) ? true
					: false;
			if (!state)
				break;

		}
		// 返回大小：最后一个未超出比例的大小
		return size - 1;
	}

	/**
	 * 计算超宽标题来回滚动时的绘制横坐标，并更新其滚动状态
	 * 
	 * @param index 标题索引
	 * @param tWidth 标题文字宽度
	 * @param px 标题项剪切区域的左边界
	 * @return 标题文字的绘制横坐标
	 */
	private int getTitleMoveRange(int index, int tWidth, int px) {
		// Example: width 300 gives a 100-pixel band, which a 160-pixel title overflows by 60. The
		// saved offset starts at 70 and steps by one toward -10 and back, so px - offset moves the
		// text between showing its end and its start 10 pixels inside the band.
		boolean first = ttFirstMove.get(index);
		int WOs = first ? (tWidth - (getWidth() / 3)) + 10 : titleWOs.get(index);

		titleWOs.remove(index);
		if (first) {
			ttFirstMove.remove(index);
			ttFirstMove.add(index, !first);
		}
		// 判定移动方向，向右还向左
		boolean direct = titleMoveDirect.get(index);
		//移动
		WOs = direct ? WOs - 1 : WOs + 1;
		// 超过字体+或-10的范围，改变移动方向
		if (WOs <= -10
				|| WOs >= ((tWidth - (getWidth() / 3)) + 10)) {
			titleMoveDirect.remove(index);
			titleMoveDirect.add(index, !direct);
		}

		// 保存滚动的距离
		titleWOs.add(index, WOs);
		// 返回移动距离
		return px - WOs;
	}

	/**
	 * 设置滚动视图的滚动位置
	 * @param scrollX 滚动的x轴位置
	 */
	public void setSwitchTabScrollX(int scrollX) {
		this.scrollX = scrollX;
	}

	/**
	 * 设置当前标题项的索引位置
	 * @param index 当前标题项的索引位置
	 */
	public void setCurrentTitleIndex(int index) {
		this.titleIndex = index;
	}

}
