/*
 * Adapts a list of recommended channels to rows showing the channel name, programme name, start
 * and end times, and channel logo. getView reuses a recycled row or inflates a new one, fills the
 * text from a CommendChannel and asks the loader for the logo. A logo returned at once is applied
 * directly. Otherwise the row shows a default colour until the callback finds the tagged logo
 * inside that same row.
 */
package com.huawei.itv.ui1209.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.itv.MyApplication;
import com.huawei.itv.bitmap.BitmapAsyncLoader;
import com.huawei.itv.bitmap.BitmapAsyncLoader.ImageCallback;
import com.huawei.itv.model.CommendChannel;
import com.huawei.itv.util.ItvDateUtil;
import com.huawei.itv.util.ItvURL;
import com.huawei.itv.view.R;

import java.util.List;

/**
 * @ClassName: LiveRecommendAdapter
 * @Description: 推荐频道 Adapter
 */
public class LiveRecommendAdapter extends BaseAdapter {

	private BitmapAsyncLoader loader = new BitmapAsyncLoader();
	private List<Object> channels;
	private Context context;
	
	/**
	 * Keeps the caller's list object as given, with no type check; getCount follows its current
	 * size.
	 */
	public LiveRecommendAdapter(Context context,List<Object> channels) {
		super();
		this.context = context;
		this.channels = channels;
	}

	@Override
	public int getCount() {
		return channels == null ? 0 : channels.size() ;
	}

	@Override
	public Object getItem(int position) {
		// No bounds or null check; a bad position throws from the list.
		return channels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled convertView is assumed to be a LinearLayout inflated from this layout.
		LinearLayout  liveItem = null;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			liveItem = (LinearLayout) inflater.inflate(R.layout.ui1209_index_live_item, null);
			convertView = liveItem ;
		}else{
			liveItem = (LinearLayout) convertView;
		}
		Object oj = channels.get(position);
		CommendChannel cChannel = null;
		// An element of any other type leaves cChannel null, and the getters below then throw
		// NullPointerException.
		if( oj instanceof CommendChannel ){
			cChannel = (CommendChannel) oj;
		}
		TextView from = (TextView) liveItem.findViewById(R.id.index_live_time_from);
		TextView to = (TextView) liveItem.findViewById(R.id.index_live_time_to);
		TextView channel = (TextView) liveItem.findViewById(R.id.index_live_channel);
		TextView program = (TextView) liveItem.findViewById(R.id.index_live_name);
		final ImageView cLogo = (ImageView) liveItem.findViewById(R.id.index_live_channel_logo);
		// A final copy lets the callback search only this row for the tag, so it needs no
		// reference to the list view.
		final LinearLayout layout = liveItem ;
		LayoutParams params = cLogo.getLayoutParams();
		// With WIDTH 720 the logo is 180 by 90.
		params.width = MyApplication.WIDTH/4;			//控制LOGO 宽度
		params.height = MyApplication.WIDTH/8;			//控制LOGO 高度
		cLogo.setLayoutParams(params);
		
		String timeFrom = ItvDateUtil.formatTime(cChannel.getProgramStartTime());
		String timeTo = ItvDateUtil.formatTime(cChannel.getProgramEndTime());
		channel.setText(cChannel.getChanneName());
		program.setText(cChannel.getProgramName());
		from.setText(timeFrom);
		to.setText(timeTo);
		
		// The array object is the tag. Because arrays are equal only to themselves, a recycled row
		// that gets a new array is not matched by an older request's callback.
		String[] imageUrl=new  String[1];
		imageUrl[0]= ItvURL.CHANNEL_LOGO_PATH() + cChannel.getChannelId() + ".jpg";
		
		cLogo.setTag(imageUrl);
		Bitmap bitmap = loader.loadDrawable(new ImageCallback(){
			@Override
			public void imageLoaded(Bitmap bitmap, Object imageUrlTags) {
				// 局部刷新单个LOGO图片；并更新；
					ImageView imageViewByTag = (ImageView) layout.findViewWithTag(imageUrlTags);
					if (imageViewByTag != null && bitmap != null ) {
						// The logo is set as a background, matching the direct path below.
						imageViewByTag.setBackgroundDrawable(new BitmapDrawable(bitmap));
					}
			}
		}, imageUrl);
		if( bitmap != null ){
			cLogo.setBackgroundDrawable(new BitmapDrawable(bitmap));
		} else {
			// A recycled row drops the previous channel's logo until this one loads.
			cLogo.setBackgroundResource(R.color.defaultcolor);
		}
		
		return convertView;
	}
}
