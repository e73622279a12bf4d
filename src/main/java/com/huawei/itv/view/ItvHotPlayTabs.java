/*
 * Builds a three-page ranking screen whose pages are day, week and month. onCreate first sets up
 * the header and the label views, then adds three TabHost pages. Each page launches ItvHotPlayType
 * with a "flag" extra equal to its tab tag. Clicking a label switches the TabHost by index,
 * recolours the labels and moves the tabflag background, so onClick's indices must follow the
 * order of the addTab calls.
 */
package com.huawei.itv.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.huawei.itv.ItvBaseTab;

public class ItvHotPlayTabs extends ItvBaseTab
        implements View.OnClickListener {

    /**
     * Each tag is also sent as the "flag" extra, so the child activity sees the same string as the
     * tab's tag.
     */
    private static final String TAB_1 = "day";
    private static final String TAB_2 = "week";
    private static final String TAB_3 = "month";

    /**
     * Holds the views found in initCompenets so that onClick can recolour them without looking
     * them up again.
     */
    private class Compenents{
        TextView title;
        TextView tv1;
        TextView tv2;
        TextView tv3;
        View view;
    }

    private Compenents compenents = new Compenents();

    /** Called when the activity is first created. */
    @Override
    protected void onCreate( Bundle savedInstanceState ){
        // initCompenets runs after the base class's onCreate, so the view lookups use whatever
        // that setup has prepared.
        super.onCreate( savedInstanceState );
        // 初始化组件
        initCompenets();
        // 创建Intent对象，该对象用于启动一个Activity
        Intent intentDay = new Intent();
        // All three pages target the same activity, and only the flag extra differs, so
        // ItvHotPlayType decides from it which ranking to show.
        intentDay.setClass( this, ItvHotPlayType.class );
        intentDay.putExtra("flag", TAB_1);

        Intent intentWeek = new Intent();
        intentWeek.setClass( this, ItvHotPlayType.class );
        intentWeek.putExtra("flag", TAB_2);

        Intent intentMonth = new Intent();
        intentMonth.setClass( this, ItvHotPlayType.class );
        intentMonth.putExtra("flag", TAB_3);

        // 获取该Activity里面的TabHost组件
        TabHost tabHost = getTabHost();
        // 创建TabHost的标签。
        TabSpec spec;
        // 创建第1个Tab页：空标签和Intent
        spec = tabHost.newTabSpec(TAB_1).setIndicator("")
                .setContent(intentDay);
        // Tabs are indexed in the order they are added (day 0, week 1, month 2), and the
        // setCurrentTab calls in onClick rely on that. The indicators are blank because the
        // visible labels are the TextViews.
        tabHost.addTab(spec);

        // 创建第2个Tab页：空标签和Intent
        spec = tabHost.newTabSpec(TAB_2).setIndicator("")
                .setContent(intentWeek);
        tabHost.addTab(spec);

        // 创建第3个Tab页：空标签和Intent
        spec = tabHost.newTabSpec(TAB_3).setIndicator("")
                .setContent(intentMonth);
        tabHost.addTab(spec);
    }

    /**
     * 初始化组件
     */
    protected void initCompenets(){
        compenents.title = (TextView)findViewById(R.id.title);
        compenents.title.setText(this.getString(R.string.title_3));

        compenents.tv1 = (TextView)this.findViewById(R.id.tv01);
        compenents.tv1.setText("日排行");
        // The labels share this activity as their click listener, and onClick tells them apart by
        // view id.
        compenents.tv1.setOnClickListener(this);
        compenents.tv2 = (TextView)this.findViewById(R.id.tv02);
        compenents.tv2.setText("周排行");
        compenents.tv2.setOnClickListener(this);
        compenents.tv3.setText("月排行");
        compenents.tv3.setOnClickListener(this);

        // onClick swaps tabflag's background to show which label is selected.
        compenents.view = this.findViewById(R.id.tabflag);
    }

    @Override
    public void onClick(View v) {
        // The ids are distinct, so at most one of these separate if blocks runs per click.
        if (v.getId() == R.id.tv01) {
            this.getTabHost().setCurrentTab(0);
            compenents.tv1.setTextColor(Color.WHITE);
            compenents.tv2.setTextColor(Color.BLACK);
            compenents.tv3.setTextColor(Color.BLACK);
            // The selected label turns white, the others black, and the left-hand marker
            // background is shown.
            compenents.view.setBackgroundResource(R.drawable.tab_left);
        }
        if (v.getId() == R.id.tv02) {
            this.getTabHost().setCurrentTab(1);
            compenents.tv1.setTextColor(Color.BLACK);
            compenents.tv2.setTextColor(Color.WHITE);
            compenents.tv3.setTextColor(Color.BLACK);
            compenents.view.setBackgroundResource(R.drawable.tab_center);
        }
    }

    /**
     * Only delegates to the base class.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
