/*
 * Adapts a programme schedule to list rows. Earlier entries are grey; the entry being shown now
 * and the ones after it are white, and the entry that spans the current time gets a playing label.
 * A background thread wakes every three seconds and posts a message. The handler recomputes the
 * playing position on the thread it was created on and redraws the list. onExit must be called to
 * end that thread; afterwards the adapter is unusable.
 */
package com.huawei.itv.ui1209.adapters;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.huawei.itv.MyApplication;
import com.huawei.itv.model.Schedule;
import com.huawei.itv.ui1209.ExitInterface;
import com.huawei.itv.util.ItvDateUtil;
import com.huawei.itv.view.R;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * @ClassName: ScheduleAdapter
 * @Description: 节目单适配器
 */
public class ScheduleAdapter extends BaseAdapter implements ExitInterface {
	private List<Object> list;
	private int playingIndex;
	String playingid;
	
	/**
	 * Created with no Looper argument, so it binds to the constructing thread's Looper, and
	 * refreshes run there.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// A refresh still queued when onExit ran finds no list and does nothing.
			if (list == null)
				return;
			getPlayingIndex();
			notifyDataSetChanged();
		}
	};
	
	public ScheduleAdapter(List<Object> list) {
		super();
		// The new list is replaced at once. The adapter works on the caller's own list, which must
		// be non-null because getPlayingIndex reads it immediately.
		this.list = new ArrayList<Object>();
		this.list = list;
		getPlayingIndex();
		currentScChecker.start();
	}

	/**
	 * Does not recompute the playing position or redraw; the next timer tick, within three
	 * seconds, does.
	 */
	public void setList(List<Object> list) {
		this.list = list;
	}
	
	/**
	 * Finds the first entry whose start is before now and whose end is after now. Then playingid
	 * is its id and playingIndex is the previous entry's index (0 if it is first). For example,
	 * with entries 0 to 3 and entry 2 live, playingIndex is 1 and the label goes on entry 2. If no
	 * entry spans now, playingIndex becomes size, so all rows are grey.
	 */
	private void getPlayingIndex(){
		playingIndex = 0 ;
		int size = list.size();
		for (int i = 0; i < size; i++) {
			Object o = list.get(i);
			if( o != null ){
				Schedule schedule = (Schedule) o;
				playingid = schedule.getSCid();
				try {
					Date from = ItvDateUtil.parseDateTime(schedule.getStart());
					Date to = ItvDateUtil.parseDateTime(schedule.getEnd());
					Date now = new Date();
					if(now.after(from) && now.before(to)){
						break ;
					}else if ( i == size -1) {
						playingIndex = size ;
						break ;
					}else {
						playingIndex = i ;
					}						
				} catch (ParseException e) {
					// An unparsable time stops the scan, keeping the index from earlier entries
					// and this entry's id.
					break;
				}
			}
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class ViewHolder {
		TextView time;
		TextView name;
		TextView playing;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		Schedule schedule = (Schedule) list.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) MyApplication
					.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.ui1209_schedule_item, null);
			holder.time = (TextView) convertView.findViewById(R.id.startTime);
			holder.name = (TextView) convertView
					.findViewById(R.id.scheduleName);
			holder.playing = (TextView) convertView
					.findViewById(R.id.textView_playing); 
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		String from = ItvDateUtil.formatTime(schedule.getStart());
		String to = ItvDateUtil.formatTime(schedule.getEnd());
		holder.time.setText(from + " - " + to);
		holder.name.setText(schedule.getSCName());
		// Rows at or after playingIndex are white, and only the row whose id matches playingid
		// shows the label.
		if (position >= playingIndex) {
			holder.name.setTextColor(Color.WHITE);
			String scid = schedule.getSCid();
			if( scid.equals(playingid)){
				holder.playing.setVisibility(View.VISIBLE);
			} else {
				holder.playing.setVisibility(View.GONE);
			}
		} else {
			holder.playing.setVisibility(View.GONE);
			holder.name.setTextColor(Color.GRAY);
		}
		return convertView;
	}

	private boolean exit = false;
	private Thread currentScChecker = new Thread() {
		public void run() {
			while (!exit) {
				try {
					// The refresh period is 3000 ms.
					sleep(3000);
					// onExit may clear handler at any time, so it is read once.
					Handler h = handler;
					if (exit || h == null)
						return;
					h.sendEmptyMessage(1);
				} catch (InterruptedException e) {
					return;
				}
			}
		};
	};

	@Override
	public void onExit() {
		// Afterwards list is null, so the adapter must not be displayed or queried again. Queued
		// refreshes are dropped.
		exit = true;
		// Message code 1 is the only one the checker thread sends.
		handler.removeMessages(1);
		// This also empties the list object shared with the caller.
		list.clear();
		list = null;
		handler = null;
		// Dropping the reference does not interrupt the thread; it ends after its current sleep
		// when it sees exit.
		currentScChecker = null;
	}
}
