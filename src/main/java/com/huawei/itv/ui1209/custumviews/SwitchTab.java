/*
 * Pairs a swipeable ItvSwitcher of pages with a SwitchTabHead title strip and previous/next
 * arrows. init must run after the children are inflated: it scales the header height to the screen
 * width and wires the arrows, their frames and the switch listener. addTab adds a title and a page
 * together, onScreenSwitched updates the arrow images, forwards the event and moves the title
 * highlight, and onDraw passes the switcher's scroll offset to the header.
 */
package com.huawei.itv.ui1209.custumviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.huawei.itv.MyApplication;
import com.huawei.itv.view.R;

/**
 * 滑动切换的界面(切换+标题头)
 */
public class SwitchTab extends LinearLayout implements View.OnClickListener, ItvSwitcher.OnScreenSwitchListener, View.OnTouchListener{
	private ItvSwitcher switcher;
	private SwitchTabHead tabs; 
	private ImageView pre,next;
	private FrameLayout preFrame, nextFrame;
	/**
	 * Optional; it receives every onScreenSwitched after the arrows are updated and before the
	 * title index moves.
	 */
	private ItvSwitcher.OnScreenSwitchListener outerListener;
	private Bitmap headBitmap;
	private Context context;
	public SwitchTab(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	public void init(){
		switcher = (ItvSwitcher)findViewById(R.id.tab_container);
		tabs = (SwitchTabHead)findViewById(R.id.tab_head);
        // The header keeps the bitmap's aspect ratio at full screen width; for example, a 640x100
        // bitmap gives a scale of 6.4, so a width of 720 makes the header 720/6.4 = 112.5, cut to
        // 112.
        headBitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.ui1209_dianbo_head);
		int headW = MyApplication.WIDTH;
		int bW = headBitmap.getWidth();
		int bH = headBitmap.getHeight();
		float bScale = (float)bW/(float)bH;

		int newH = (int)(headW/bScale);
		ViewGroup.LayoutParams params = tabs.getLayoutParams();
		params.height = newH;
		tabs.setLayoutParams(params);
		tabs.invalidate();
		
		pre = (ImageView)findViewById(R.id.img_pre);
		next = (ImageView)findViewById(R.id.img_next);
		preFrame = (FrameLayout)findViewById(R.id.frame_pre);
		nextFrame = (FrameLayout)findViewById(R.id.frame_next);

		pre.setOnClickListener(this);
		next.setOnClickListener(this);
		preFrame.setOnClickListener(this);
		nextFrame.setOnClickListener(this);
		
		preFrame.setOnTouchListener(this);
		nextFrame.setOnTouchListener(this);
		
		switcher.setOnScreenSwitchListener(this);
	}
	
	public void addTab(String tabTitle, View v){
		tabs.addTabTitle(tabTitle);
		switcher.addView(v);
		// From the second page on, every addTab jumps to screen 1 and runs onScreenSwitched(0, 1)
		// itself; with only one page, neither the current screen nor the arrow images are set
		// here.
		if(switcher.getChildCount() >= 2){
			switcher.setCurrentScreen(1);
			onScreenSwitched(0, 1);
		}
	}
	
	public void changeTabTitle(int index,String tabTitle){
		// The title's moving state is reset before the text changes.
		tabs.resetTitleMoving();
		tabs.changeTabTitle(index,tabTitle);
	}
	
	public void setOnScreenSwitchListener(ItvSwitcher.OnScreenSwitchListener listener){
		outerListener = listener;
	}
	
	public int getCurrentIndex(){
		return switcher.getCurrentScreen();
	}
	@Override
	protected void onDraw(Canvas canvas) {
		// Passing the scroll offset on each draw keeps the title strip in step with the page being
		// swiped.
		tabs.setSwitchTabScrollX(switcher.getScrollX());
		super.onDraw(canvas);
	}

	@Override
	public void onClick(View v) {
		// An arrow and its frame share a case; the bounds checks make previous on the first page
		// and next on the last page do nothing.
		int current = switcher.getCurrentScreen();
		switch (v.getId()) {
		case R.id.img_pre:
		case R.id.frame_pre:
			if(current > 0){
				switcher.snapToScreen(current - 1);
			}
			break;
		case R.id.img_next:
		case R.id.frame_next:
			if(current < switcher.getChildCount() - 1){
				switcher.snapToScreen(current + 1);
			}
		}
	}

	@Override
	public void onSwitchEnd(int screen) {

	}

	@Override
	public void onScreenSwitched(int from, int screen) {
		int count = switcher.getChildCount();
		// The count == 1 case is tested first because a single page is both first and last; for
		// example, with 3 pages and screen 2 only the previous arrow is shown.
		boolean first = screen == 0 ? true : false;
		boolean last = screen == count - 1 ? true : false;
		if(count == 1){
			pre.setImageResource(R.drawable.ui1209_transparent);
			next.setImageResource(R.drawable.ui1209_transparent);
		}else if(first){
			pre.setImageResource(R.drawable.ui1209_transparent);
			next.setImageResource(R.drawable.ui1209_switch_tab_next);
		}else if(last){
			pre.setImageResource(R.drawable.ui1209_switch_tab_pre);
			next.setImageResource(R.drawable.ui1209_transparent);
		}else{
			pre.setImageResource(R.drawable.ui1209_switch_tab_pre);
			next.setImageResource(R.drawable.ui1209_switch_tab_next);
		}
		
		if(outerListener != null){
			outerListener.onScreenSwitched(from, screen);
		}
		tabs.setCurrentTitleIndex(screen);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only the two frames map to an arrow, which is shown pressed during ACTION_MOVE and
		// released on any other action; returning false lets the click listener still fire.
		View btn = null;
		switch (v.getId()) {
		case R.id.frame_pre:
			btn = pre;
			break;
		case R.id.frame_next:
			btn = next;
			break;
		default:
			break;
		}
		if(btn != null){
			if(event.getAction() == MotionEvent.ACTION_MOVE){
				btn.setPressed(true);
			}else{
				btn.setPressed(false);
			}
		}
		return false;
	}
}
