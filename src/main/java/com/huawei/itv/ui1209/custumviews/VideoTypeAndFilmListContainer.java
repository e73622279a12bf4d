/*
 * Hosts a stack of lists for browsing categories. The root list shows fixed category entries, and
 * clicking a root entry or a Node pushes a new list on which a VideoTypeOrFilmListChecker is
 * started; clicking a Film opens ItvDetail instead. Only the top list is visible. typePath holds
 * the breadcrumb of visited names joined by "->", and the owning Fragment2 gets setTypePath after
 * each push or pop and checkBackButtonState after each click. The back key pops one list and one
 * breadcrumb segment until only the root remains.
 */
package com.huawei.itv.ui1209.custumviews;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.itv.MyApplication;
import com.huawei.itv.adapter.FilmAdapter;
import com.huawei.itv.model.Film;
import com.huawei.itv.model.Node;
import com.huawei.itv.ui1209.Fragment2;
import com.huawei.itv.ui1209.ItvFragment;
import com.huawei.itv.ui1209.KeyBackInterface;
import com.huawei.itv.ui1209.tasks.VideoTypeOrFilmListChecker;
import com.huawei.itv.view.ItvDetail;
import com.huawei.itv.view.R;

import java.util.LinkedList;

public class VideoTypeAndFilmListContainer extends FrameLayout implements KeyBackInterface, OnItemClickListener {
	private static final String PATH_SPLIT = "->";
	public static final String VIDEO_TYPE_NAME = "分类列表";
	private ListView videoTypeList;
	/**
	 * Stack of lists in this frame: index 0 is the root list, and the last entry is the only
	 * visible one.
	 */
	private LinkedList<ListView> videoTypeListViewList;
	private FilmAdapter blankAdapter = null;
	/**
	 * Breadcrumb text that starts with the same text as VIDEO_TYPE_NAME. Each push appends a
	 * separator plus a node name, and each back press cuts the path at its last separator.
	 */
	private String typePath = new String("分类列表");
	private Fragment2 fg;
	/**
	 * newIcons, names and cids are parallel by position. MyAdapter's count follows cids.length and
	 * indexes the other two arrays at the same position, and onItemClick also reads names, so each
	 * array needs an entry at every cid position.
	 */
	public static Integer newIcons[] = { R.drawable.ui1209_video_icon_1, R.drawable.ui1209_video_icon_2, R.drawable.ui1209_video_icon_3, R.drawable.ui1209_video_icon_4,
			R.drawable.ui1209_video_icon_5, R.drawable.ui1209_video_icon_6, R.drawable.ui1209_video_icon_7, R.drawable.ui1209_video_icon_8, R.drawable.ui1209_video_icon_9,
			R.drawable.ui1209_video_icon_10, R.drawable.ui1209_video_icon_11, R.drawable.ui1209_video_icon_12, R.drawable.ui1209_video_icon_13, R.drawable.ui1209_video_icon_14,
			R.drawable.ui1209_video_icon_15, R.drawable.ui1209_video_icon_16, R.drawable.ui1209_video_icon_17, R.drawable.ui1209_video_icon_18, R.drawable.ui1209_video_icon_19,
			R.drawable.ui1209_video_icon_20, R.drawable.ui1209_video_icon_3 };
	public static Integer[] names = { R.string.type_1, R.string.type_2, R.string.type_3, R.string.type_4, R.string.type_5, R.string.type_6, R.string.type_7, R.string.type_8,
			R.string.type_9, R.string.type_10, R.string.type_11, R.string.type_12, R.string.type_13, R.string.type_14, R.string.type_15, R.string.type_16, R.string.type_17,
			R.string.type_18, R.string.type_19, R.string.type_20, R.string.type_21, };
	public static String[] cids = { "00000100000000090000000000011515", "00000100000000090000000000011529", "00000100000000090000000000011530",
			"00000100000000090000000000012031", "00000100000000090000000000011527", "00000100000000090000000000011526", "00000100000000090000000000011525",
			"00000100000000090000000000011910", "00000100000000090000000000011524", "00000100000000090000000000011523", "00000100000000090000000000011522",
			"00000100000000090000000000011520", "00000100000000090000000000013642", 
			"00000100000000090000000000011517",
			"10412", 
			"10413",
			"00000100000000090000000000013957",
			"00000100000000090000000000013955",
			"00000100000000090000000000013954",
			"00000100000000090000000000013953",
			"00000100000000090000000000011512" };

	/**
	 * fg must be a Fragment2 because it is cast here. The root list is pushed as the stack's first
	 * entry, and isTop and onKeyBack count from that entry.
	 */
	public VideoTypeAndFilmListContainer(ItvFragment fg) {
		super(fg.getActivity());
		this.fg = (Fragment2) fg;
		videoTypeListViewList = new LinkedList<ListView>();
		videoTypeList = new VerticalTouchListView(getContext());
		videoTypeList.setAdapter(new MyAdapter());
		videoTypeList.setOnItemClickListener(this);
		addView(videoTypeList);
		blankAdapter = new FilmAdapter(getContext());
		videoTypeListViewList.add(videoTypeList);
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object o = parent.getItemAtPosition(position);
		// Root-list items are cid strings, and names[position] supplies the node name by the same
		// position.
		boolean fromRootList = parent.equals(videoTypeList);
		boolean isNode = o instanceof Node;
		boolean isFilm = o instanceof Film;
		// Items of any other type skip both branches and only trigger checkBackButtonState.
		if (fromRootList || isNode) {
			Node node = null;
			if (parent.equals(videoTypeList)) {
				String cid = (String) o;
				node = new Node();
				node.setCid(cid);
				Resources res = getContext().getResources();
				node.setName(res.getString(names[position]));
			} else if (isNode) {
				node = (Node) o;
			}
			// The new list is added and pushed before setOnlyLastVisible, so it becomes the
			// visible top while earlier lists go GONE.
			ListView listView = new VerticalTouchListView(getContext());
			LayoutParams lp = new LayoutParams(
					android.view.ViewGroup.LayoutParams.FILL_PARENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			listView.setLayoutParams(lp);
			VideoTypeOrFilmListChecker checker = new VideoTypeOrFilmListChecker(node, listView);
			listView.setOnItemClickListener(this);
			addView(listView);
			videoTypeListViewList.add(listView);
			setOnlyLastVisible();
			checker.startLoad();
			// The separator is skipped only while the path is empty; for example, path "X" and
			// node "A" give "X->A".
			typePath += typePath.length() < 1 ? "" : PATH_SPLIT;
			typePath += node.getName();
			fg.setTypePath();
			// Every pushed list is given the same shared blankAdapter instance.
			listView.setAdapter(blankAdapter);
		} else if (isFilm) {
			Film film = (Film) o;
			Intent intent = new Intent();
			intent.setClass(getContext(), ItvDetail.class);
			intent.putExtra("film", film);
			getContext().startActivity(intent);
		}
		fg.checkBackButtonState();
	}

	/**
	 * Uses GONE rather than INVISIBLE, so hidden lists take no space in the frame.
	 */
	private void setOnlyLastVisible() {
		int count = videoTypeListViewList.size();
		for (int i = 0; i < count; i++) {
			View v = videoTypeListViewList.get(i);
			v.setVisibility(i == (count - 1) ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Returns true only when a list was popped. At the root, or for keys other than back, it
	 * returns false.
	 */
	@Override
	public boolean onKeyBack(int keyCode, KeyEvent event) {
		boolean b = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (videoTypeListViewList.size() == 1) {
				b = false;
			} else {
				ListView l1 = videoTypeListViewList.getLast();
				videoTypeListViewList.removeLast();
				removeView(l1);
				ListView l2 = videoTypeListViewList.getLast();
				l2.setVisibility(View.VISIBLE);
				setOnlyLastVisible();
				// Cuts the breadcrumb at its last separator, so "X->A->B" becomes "X->A".
				int index = typePath.lastIndexOf(PATH_SPLIT);
				int length = typePath.length();
				int end = index >= length ? length : index;
				typePath = typePath.substring(0, end);
				fg.setTypePath();
				b = true;
			}
		}
		return b;
	}

	public String getTypePath() {
		return typePath;
	}

	private class ViewHolder {
		ImageView img;
		TextView name;
	}

	/**
	 * True when only the root list remains, or when the stack does not exist yet.
	 */
	public boolean isTop() {
		int count = videoTypeListViewList == null ? 0 : videoTypeListViewList.size();
		return count <= 1;
	}

	/**
	 * Serves the root category list: each item is the cid string at its position, and each row
	 * shows the icon and name at that same position.
	 */
	class MyAdapter extends BaseAdapter {

		private MyApplication app = MyApplication.getInstance();

		@Override
		public int getCount() {
			// 返回数量
			return cids.length;
		}

		@Override
		public Object getItem(int position) {
			// 返回数量对应的对象（集合内容）
			return cids[position];
		}

		@Override
		public long getItemId(int position) {
			// 返回数量对应的位置数值
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Rows are inflated once and tagged with a ViewHolder, then reused through
			// convertView, so only the image and text are rebound for each position.
			ViewHolder viewHolder;
			// 只有第一次页面没显示，才会去创建控件，并加载到页面上
			if (convertView == null) {
				// 导入布局文件
				LayoutInflater inflater = (LayoutInflater) app.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.s_type_item, null);
				viewHolder = new ViewHolder();
				viewHolder.img = (ImageView) convertView.findViewById(R.id.img);
				viewHolder.name = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.img.setImageResource(newIcons[position]);
			viewHolder.name.setText(app.getString(names[position]));
			return convertView;

		}

	}
}
