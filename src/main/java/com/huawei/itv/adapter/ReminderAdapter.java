/*
 * Lists Schedule entries as rows of start time and name from the schedule_item layout. setContext
 * must supply the Activity before the first row is inflated, because the constructor leaves
 * activity null and getView uses it to get the inflater.
 */
package com.huawei.itv.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.huawei.itv.model.Schedule;
import com.huawei.itv.util.ItvDateUtil;
import com.huawei.itv.view.R;

import java.util.ArrayList;
import java.util.List;

public class ReminderAdapter extends BaseAdapter
{
    public List<Object> list;
    
    public Activity activity;
    
    public ReminderAdapter()
    {
        list = new ArrayList<Object>();
    }
    
    public void addList(List<Object> list)
    {
        this.list.addAll(list);
    }
    
    public void setContext(Activity activity)
    {
        this.activity = activity;
    }
    
    public int getCount()
    {
        return list.size();
    }
    
    public Object getItem(int position)
    {
        return list.get(position);
    }
    
    public long getItemId(int position)
    {
        return position;
    }
    
    /**
     * Recycled views are reused, but both TextViews are looked up on every call because no holder
     * is kept as the tag. Each call overwrites both texts, so nothing from the previous schedule
     * remains on the row.
     */
    public View getView(int position, View view, ViewGroup parent)
    {
        Schedule schedule = (Schedule)list.get(position);
        if (view == null)
        {
            LayoutInflater layoutInflater = activity.getLayoutInflater();
            view = layoutInflater.inflate(R.layout.schedule_item, null);
        }
        // getStart is formatted by ItvDateUtil.formatTime for display.
        String start = ItvDateUtil.formatTime(schedule.getStart());
        TextView start_time = (TextView)view.findViewById(R.id.startTime);
        TextView schedule_name = (TextView)view.findViewById(R.id.scheduleName);
        start_time.setText(start);
        schedule_name.setText(schedule.getSCName());
        return view;
    }
    
}
