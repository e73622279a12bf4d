/*
 * Supplies a list view with one text row per Node, showing its name in the s_type_item layout and
 * reusing rows the list hands back.
 */
package com.huawei.itv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.huawei.itv.model.Node;
import com.huawei.itv.view.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the sub-categories (Node) of a category by name. It starts empty until setList.
 */
public class NodeAdapter extends BaseAdapter
{
    private List<Object> list = new ArrayList<Object>();
    
    private Context context;
    
    public NodeAdapter(Context context)
    {
        this.context = context;
    }
    
    public void setList(List<Object> list)
    {
        // Keeps the caller's list itself, not a copy, so later changes to it show after a refresh;
        // it must not be null, since getCount calls size on it.
        this.list = list;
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
    
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.s_type_item, null);
        }
        TextView name = (TextView)convertView.findViewById(R.id.name);
        // Elements are cast to Node, and getName never returns null, so the row text is at worst
        // empty.
        name.setText(((Node)list.get(position)).getName());
        return convertView;
    }
    
}
