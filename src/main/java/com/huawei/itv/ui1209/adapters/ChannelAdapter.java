/*
 * Adapts a list of channel schedule entries to ListView rows, each showing a channel logo with the
 * names of the current and next programmes. The constructor keeps the list only when its first
 * element is a ChannelScheduleList, and addList can start or extend it later. getView sizes the
 * row from the screen width, fills the text and asks the shared loader for the logo. A logo that
 * is not returned at once arrives through a callback that searches the ListView given to
 * setListView.
 */
package com.huawei.itv.ui1209.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.itv.MyApplication;
import com.huawei.itv.bitmap.BitmapAsyncLoader;
import com.huawei.itv.bitmap.BitmapAsyncLoader.ImageCallback;
import com.huawei.itv.model.ChannelScheduleList;
import com.huawei.itv.util.ItvURL;
import com.huawei.itv.view.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: ChannelAdapter
 * @Description: 频道列表ListView Adapter
 */
public class ChannelAdapter extends BaseAdapter{
	
	List<Object> channels;
	private ListView listView;
	
	/**
	 * Only the first element is type-checked. getView casts whichever element its row shows, so
	 * every element must be a ChannelScheduleList. A null, empty or mistyped list leaves channels
	 * null and getCount at 0.
	 */
	public ChannelAdapter(List<Object> channels) {
		super();
		if( channels != null && channels.size() > 0  
				&& channels.get(0) instanceof ChannelScheduleList){
			this.channels = channels;
		}
	}

	@Override
	public int getCount() {
		return channels == null ? 0 : channels.size();
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}
	
	public void addList(List<Object> listadd) {
		// Appends to the same list object the constructor received, so the caller's list grows
		// too. An adapter that kept no list starts one here.
		if (this.channels == null)
			this.channels = new ArrayList<Object>();
		this.channels.addAll(listadd);
	}

	@Override
	public Object getItem(int position) {
		// Returns null instead of throwing for a position outside 0..size-1 or when no list is
		// held.
		boolean haveObj = channels != null 
				&& channels.size() > position 
				&& position >= 0;
		return haveObj ? channels.get(position) : null ;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	//加载 图片、文字资源
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		//如果是第一次加载则创建新视图，否则直接复用旧视图
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) MyApplication.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.ui1209_channel_item, null);
		}		
		//首先获得当前item状态对应的原始数据
		final ChannelScheduleList ch = (ChannelScheduleList) channels.get(position);
		FrameLayout fram = (FrameLayout) convertView.findViewById(R.id.live_channel_item_logo_bg);
		// Sizes scale with screen width: with WIDTH 720 the logo frame is 240 by 120 and the logo
		// itself is 180 by 90.
		int w = MyApplication.WIDTH/3;
		int h = (int)(w/2f); 
		LayoutParams param = fram.getLayoutParams();
		param.width = w; param.height = h;
		fram.setLayoutParams(param);
		
		
		ImageView logo= (ImageView)convertView.findViewById(R.id.logo);
		TextView current= (TextView)convertView.findViewById(R.id.current);
		TextView next= (TextView)convertView.findViewById(R.id.next);
		LayoutParams params = logo.getLayoutParams();
		params.width = MyApplication.WIDTH/4; // 控制LOGO 宽度
		params.height = MyApplication.WIDTH/8; // 控制LOGO 高度
		logo.setLayoutParams(params);
		
		String currName = ch.getCurrentScheduleName();
		// A name that is null, empty or the literal text "null" in any case is shown as 未知.
		boolean curNull= currName == null || currName.length() < 1 || "null".equalsIgnoreCase(currName);
		String nxtName = ch.getNextScheduleName();
		boolean nextNull= nxtName == null || nxtName.length() < 1 || "null".equalsIgnoreCase(nxtName);
		current.setText("正在播出：" + (curNull ? "未知" : currName) );
		next.setText("即将播出：" + (nextNull ? "未知" : nxtName) );
		
		// The same array object is both the view's tag and the loader's argument. findViewWithTag
		// compares with equals, which for an array is identity, so the callback finds this logo
		// only if it gets back this exact object. A row rebound since then carries a new array and
		// is left alone.
		final String[] imageUrl=new  String[1];
		imageUrl[0]= ItvURL.CHANNEL_LOGO_PATH() + ch.getChannelId() + ".jpg";
		logo.setTag(imageUrl);// 为img设置TAG标签，便于插入图片
		
		//图片
		Bitmap bitmap = loader.loadDrawable(new ImageCallback() {
			
			@Override
			public void imageLoaded(Bitmap bitmap, Object imageUrlTags) {
				// 局部刷新ListView中单个LOGO图片；并更新；
				if(listView != null){
					ImageView imageViewByTag = (ImageView) listView
							.findViewWithTag(imageUrlTags);
					if (imageViewByTag != null && bitmap != null) {
						imageViewByTag.setImageBitmap(bitmap);
					}
				}				
			}
		}, imageUrl);
		if(bitmap != null){
			logo.setImageBitmap(bitmap);
		}
		return convertView;
	}

	/**
	 * One loader serves every row of this adapter.
	 */
	public BitmapAsyncLoader loader = new BitmapAsyncLoader();
}
