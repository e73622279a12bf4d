/*
 * Shows live-channel categories as a column of text rows in a dialog near the top of the window,
 * and reports the row the user taps. Categories are fetched on a background thread and stored in
 * the shared static CATEGORIES list. The rows are then rebuilt on the thread whose Handler was
 * made in the constructor, and the remembered index is highlighted again. A nested SAX handler
 * turns the category XML into ChannelCategory objects. A listener interface receives the previous
 * and the new category on each tap.
 */
package com.huawei.itv.ui1209.custumviews;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.itv.dao.DataServices;
import com.huawei.itv.view.R;
import com.huawei.itv.xml.openapi.XMLHandler;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 直播频道类别Dialog
 * 
 *
 */
public class ChannelChangeDialog extends Dialog implements
		View.OnClickListener {

	private LinearLayout dialogLinear;
	private Context context;
	public static List<Object> CATEGORIES;

	private ChannelCategory currentCategory;
	private Handler hdler;
	private int currentIndex;

	private ChannelDialogInterface channelDialogInterface;

	private int itemBgId = R.drawable.ui1209_live_type_button_bg;

	/**
	 * 构造方法
	 * 
	 * @param context
	 *            上下文对象
	 * @param theme
	 *            主题
	 * @param y
	 *            窗口纵向位置
	 * @param w
	 *            窗口宽度
	 */
	public ChannelChangeDialog(Context context, int theme, int y, int w) {
		super(context, theme);
		this.context = context;
		setContentView(R.layout.ui1209_live_type_dialog);
		
		Window win = this.getWindow();
		WindowManager.LayoutParams params = win.getAttributes();
		params.y=y;
		params.width = w;
		// With TOP gravity, the y set above is measured from the top edge, while CENTER_HORIZONTAL
		// centres the dialog of width w.
		params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
		win.setAttributes(params);
		
		// 获取线性布局容器
		dialogLinear = (LinearLayout) findViewById(R.id.dialog_linear_channel_change);
		this.setCanceledOnTouchOutside(true);
		// Created on the constructing thread, so the rebuild posted from the download thread runs
		// there and may touch views.
		hdler = new Handler();
	}

	/**
	 * 设置当前选中项
	 * 
	 * @param index
	 *            索引
	 */
	private void setCurrentSlectedIndex(int index) {
		// The chosen row gets the item background and black text, and every other row gets a
		// transparent background and white text. An index outside 0..count-1 leaves no row
		// highlighted but is still stored.
		int count = dialogLinear == null ? 0 : dialogLinear.getChildCount();
		for (int i = 0; i < count; i++) {
			View v = dialogLinear.getChildAt(i);
			boolean flag = i == index;
			int color = Color.WHITE;
			if (flag) {
				v.setBackgroundResource(itemBgId);
				color = Color.BLACK;
			} else {
				v.setBackgroundColor(Color.TRANSPARENT);
			}
			if (v instanceof TextView) {
				((TextView) v).setTextColor(color);
			}
		}
		currentIndex = index;
	}

	/**
	 * 初始化数据
	 */
	private void initCategories() {
		// Reads the static CATEGORIES, so it must only run after a list has been assigned. Entries
		// that are not ChannelCategory objects are skipped and get no row.
		if (this.dialogLinear != null) {
			this.dialogLinear.removeAllViews();
			int size = CATEGORIES.size();
			for (int i = 0; i < size; i++) {
				Object obj = CATEGORIES.get(i);
				if (obj instanceof ChannelCategory) {
					ChannelCategory cte = (ChannelCategory) obj;
					TextView tv = new TextView(context);
					// 添加点击事件
					tv.setOnClickListener(this);
					// 设置文本
					tv.setText(cte.getCategoryName());
					// 设置Tag为ChannelCategory对象
					tv.setTag(cte);
					// 设置文本对齐方式为居中
					tv.setGravity(Gravity.CENTER);

					// Each row fills the width with weight 1, so rows share any spare height
					// equally.
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);

					this.dialogLinear.addView(tv, lp);
				}
			}

		}
	}

	/**
	 * 从网络上更新数据
	 */
	public void updateCategoriesFromInternet() {
		Thread t = new Thread() {
			public void run() {
				try {
					XMLHandler xmlhandler = DataServices
							.getChannelsCategory();
					List<Object> list = xmlhandler.getList();
					// A null or empty result leaves the existing items on screen and in
					// CATEGORIES, so a rebuild already posted still finds them.
					if (list != null && list.size() > 0) {
						// Assigned on the worker thread before the post, so the posted rebuild
						// sees the new list.
						CATEGORIES = list;
						hdler.post(new Runnable() {
							public void run() {
								initCategories();
								// Restores the highlight by position. currentIndex starts at 0, so
								// after the first load the first row is highlighted while
								// currentCategory stays null until a tap.
								setCurrentSlectedIndex(currentIndex);
							}
						});
					}
				} catch (Exception e) {
					// Any failure while fetching or parsing is only printed, and the dialog stays
					// as it was.
					e.printStackTrace();
				}

			}
		};
		t.start();
	}

	/**
	 * 
	 * 直播频道内容分类。
	 * 
	 *
	 */
	public static class ChannelCategory {
		/**
		 * 频道类别
		 */
		public static final String CATEGORY = "category";
		/**
		 * categoryId标签
		 */
		public static final String CATEGORY_ID = "categoryId";
		/**
		 * categoryName标签
		 */
		public static final String CATEGORY_NAME = "categoryName";

		private String categoryId;
		private String categoryName;

		public String getCategoryId() {
			return categoryId;
		}

		public void setCategoryId(String categoryId) {
			this.categoryId = categoryId;
		}

		public String getCategoryName() {
			return categoryName;
		}

		public void setCategoryName(String categoryName) {
			this.categoryName = categoryName;
		}
	}

	/**
	 * Each category element adds a new ChannelCategory to list. Text inside a categoryId or
	 * categoryName element fills the matching field, joined when it comes in several pieces.
	 */
	public static class XMLChannelCategoryHandler extends XMLHandler {
		private static final long serialVersionUID = 1L;
		ChannelCategory cCate;
		private String localName;

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			String data = new String(ch, start, length);
			// Text outside a category element is ignored, and inside one only text directly under
			// categoryId or categoryName is kept. For example, a name delivered as "Sp" then
			// "orts" ends up as "Sports".
			if (cCate != null) {
				if (ChannelCategory.CATEGORY_ID.equals(localName)) {
					cCate.setCategoryId(cCate.getCategoryId() == null ? data : cCate.getCategoryId() + data);
				}
				else if (ChannelCategory.CATEGORY_NAME.equals(localName)) {
					cCate.setCategoryName(cCate.getCategoryName() == null ? data : cCate.getCategoryName() + data);
				}
				super.characters(ch, start, length);
			}
		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			if (ChannelCategory.CATEGORY.equals(localName)) {
				cCate = new ChannelCategory();
				// The object goes into the inherited list at once and is filled in by later
				// characters calls.
				list.add(cCate);
			}

			this.localName = localName;
			super.startElement(uri, localName, qName, attributes);
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			if (ChannelCategory.CATEGORY.equals(localName)) {
				cCate = null;
			}
			// Clearing the element name keeps whitespace after a closing categoryId or
			// categoryName tag out of that field.
			this.localName = null;
			super.endElement(uri, localName, qName);
		}

		@Override
		public int getTotal() {
			return list.size();
		}

		@Override
		public Object getObject() {
			return null;
		}

		@Override
		public List<Object> getList() {
			return list;
		}
	}

	@Override
	public void onClick(View v) {
		int count = this.dialogLinear == null ? 0 : this.dialogLinear
				.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = this.dialogLinear.getChildAt(i);
			// Rows are matched by identity, and the row's position becomes the new selection; the
			// tag set in initCategories supplies the category.
			if (child == v) {
				currentIndex = i;
				ChannelCategory oldCC = currentCategory;
				ChannelCategory newCC = (ChannelCategory) v.getTag();
				currentCategory = newCC;
				setCurrentSlectedIndex(currentIndex);
				if (channelDialogInterface != null) {
					// The listener gets the previous category, which is null on the first tap,
					// together with the new one.
					channelDialogInterface.onChannelChange(oldCC, newCC);
				}
				break;
			}
		}
	}

	public void removeChannelDialogInterface() {
		channelDialogInterface = null;
	}

	public void setChannelDialogInterface(
			ChannelDialogInterface channelDialogInterface) {
		this.channelDialogInterface = channelDialogInterface;
	}

	public interface ChannelDialogInterface {
		public void onChannelChange(ChannelCategory oldChannel,
				ChannelCategory newChannel);
	}

}
