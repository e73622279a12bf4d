/*
 * A nested TabActivity that adds one tab per entry in cids. Each tab launches ItvHotPlay with that
 * cid and with the "flag" extra passed down unchanged from this activity's own intent. A Gallery
 * fed by MyAdapter acts as the visible selector. Selecting gallery position p switches the TabHost
 * to tab p, and this works because the gallery count and the tabs both come from the same cids
 * array in the same order. initCompenets must run before the tabs are added, because it wires the
 * gallery and its listeners.
 */
package com.huawei.itv.view;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;

import com.huawei.itv.util.Log;

public class ItvHotPlayType extends TabActivity
        implements View.OnClickListener,AdapterView.OnItemSelectedListener {

    private class Compenents{
        Gallery gallery;
        ImageView privous;
        ImageView next;
        MyAdapter adapter;
    }

    /**
     * The count and items come from cids, so the gallery has exactly as many positions as onCreate
     * adds tabs. The image for a position is read from icons at the same index.
     */
    private class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return cids.length;
        }

        @Override
        public Object getItem(int position) {
            return cids[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            // Reuses the recycled view when one is passed in, and creates a new ImageView only
            // when there is none to reuse.
            if(convertView == null) {
                imageView = new ImageView(ItvHotPlayType.this);
            }else {
                imageView = (ImageView)convertView;
            }
            imageView.setImageResource(icons[position]);
            return imageView;
        }
    }

    private Integer[] icons = {
    };

    /**
     * These are sent as the "cid" extra. Index i here is both tab i and gallery position i, so
     * reordering the array changes both together.
     */
    private String[] cids = {
        "00000100000000090000000000011530",
        "00000100000000090000000000011529",
        "00000100000000090000000000012031",
        "00000100000000090000000000011515",
        ""
    };

    private Compenents compenents = new Compenents();

    /** Called when the activity is first created. */
    @Override
    protected void onCreate( Bundle savedInstanceState ){
        super.onCreate( savedInstanceState );
        // 初始化组件
        initCompenets();
        // 获取该Activity里面的TabHost组件
        TabHost tabHost = getTabHost();

        // Tabs get the tags "TAB0", "TAB1" and so on. Switching happens by index in
        // onItemSelected, not by tag.
        for(int i=0;i<cids.length;i++){
            // 创建Intent对象，该对象用于启动一个Activity
            Intent intent= new Intent();
            intent.setClass( this, ItvHotPlay.class );
            // Forwards the parent's flag, so every child page sees the day, week or month choice
            // made in ItvHotPlayTabs.
            intent.putExtra("flag", this.getIntent().getStringExtra("flag"));
            intent.putExtra("cid", cids[i]);
            // 创建TabHost的标签。
            TabSpec spec;
            // 为每个栏目创建一个Tab页：空标签和Intent
            spec = tabHost.newTabSpec("TAB"+i).setIndicator("")
                           .setContent(intent);
            tabHost.addTab(spec);
        }
    }

    /**
     * 初始化组件
     */
    protected void initCompenets(){
        //Gallery控件初始化
        compenents.adapter = new MyAdapter();
        compenents.gallery.setAdapter(compenents.adapter);
        // The gallery starts on its third position, index 2.
        compenents.gallery.setSelection(2);
        compenents.gallery.setOnItemSelectedListener(this);

        compenents.privous.setOnClickListener(this);
        compenents.next.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        Log.d("=====", "你选中了 第"+position+"个tab");
        // The gallery position is used directly as the tab index, for example position 3 shows the
        // tab for cids[3].
        this.getTabHost().setCurrentTab(position);
    }

    /**
     * When nothing is selected, the current tab stays as it is.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {}
}
