package com.huawei.itv.view;

import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.huawei.itv.ItvBaseActivity;
import com.huawei.itv.view.custumview.ItvSwitcher;
import com.huawei.itv.view.custumview.ItvSwitcher.OnScreenSwitchListener;

/**
 * full screen image slideshow, closes after the last image
 */
public class ItvDisplay_1 extends ItvBaseActivity {
	/**
	 * One ImageView is created per id, in this order, and the switcher shows them in the same
	 * order.
	 */
	private int[] imgIds = {
			R.drawable.display1,
			R.drawable.display2,
			R.drawable.display3,
			R.drawable.display4,
			R.drawable.display5,
			R.drawable.display6
	};
	
	private ItvSwitcher flipper;
	
	/**
	 * set content view
	 */
	@Override
	protected void setContentView() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		flipper=new ItvSwitcher(ItvDisplay_1.this);
		flipper.setPadding(20,20,20,20);
		setContentView(flipper);
	}
	
	/**
	 * initialize view
	 */
	@Override
	protected void initializeComponents() {}
	
	/**
	 * initialize params
	 */
	@Override
	protected void initializeParams() {
		for(int id:imgIds){
			ImageView v=new ImageView(this);
			// only the first two images are loaded up front, the rest on switching
			if(imgIds.length>2){
				// Ids are compared by value, so an id that repeats one of the first two entries is
				// also loaded up front.
				if(id==imgIds[0]||id==imgIds[1]){
					v.setBackgroundResource(id);
				}
			}else{
				v.setBackgroundResource(id);
			}
			
			flipper.addView(v);
		}
		
		flipper.setOnScreenSwitchListener(new OnScreenSwitchListener() {
			
			@Override
			public void onScreenSwitched(int beforeIndex, int nowIndex) {
				if(beforeIndex!=nowIndex){
					// The interval is +1 going forward and -1 going back. For example, moving from
					// 2 to 3 clears child 1 and loads child 4.
					int interval=nowIndex-beforeIndex;
					// release the image left behind and preload the one ahead
					View v=flipper.getChildAt(beforeIndex - interval);
					if(v!=null){
						v.setBackgroundColor(Color.TRANSPARENT);
					}
					
					int nextIndex=nowIndex+interval;
					// Bounds check needed because the first and last screens have no neighbour
					// beyond them.
					if(nextIndex<imgIds.length&&nextIndex>=0){
						flipper.getChildAt(nextIndex).setBackgroundResource(imgIds[nextIndex]);
					}
				}
			}

			@Override
			public void onSwitchEnd(int nowIndex) {
				// Reaching the end of the switcher closes the slideshow.
				finish();
			}
		});
	}
	
	
	/**
	 * load data here
	 */
	@Override
	protected void loadApplicationData() {
		initBottom();
	}
}
