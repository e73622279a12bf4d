/*
 * A two-tab screen: tab 0 is a list of recommended channels and tab 1 is a LiveContainer showing
 * live channels. The back key, tab switches and resume all route through the container. Visibility
 * of the back and channel-type buttons depends on which tab is showing and whether the container
 * is at its top level. fillLive replaces the list's loading footer with the recommended channels,
 * dropping entries without usable start and end times. A shake sends the current live channel over
 * Bluetooth.
 */
package com.huawei.itv.ui1209;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.huawei.itv.MyApplication;
import com.huawei.itv.adapter.FilmAdapter;
import com.huawei.itv.model.CommendChannel;
import com.huawei.itv.ui1209.adapters.LiveRecommendAdapter;
import com.huawei.itv.ui1209.custumviews.ChannelChangeDialog;
import com.huawei.itv.ui1209.custumviews.ItvSwitcher;
import com.huawei.itv.ui1209.custumviews.LiveContainer;
import com.huawei.itv.ui1209.custumviews.SwitchTab;
import com.huawei.itv.ui1209.custumviews.VerticalTouchListView;
import com.huawei.itv.util.ItvDateUtil;
import com.huawei.itv.view.R;
import com.huawei.itv.view.bluetooth.BluetoothChatService;
import com.huawei.itv.view.bluetooth.BluetoothEvent;
import com.huawei.itv.view.bluetooth.BluetoothServer;
import com.huawei.itv.view.bluetooth.BluetoothShake;
import com.huawei.itv.xml.services.XMLRecommendChannelHandler;

import java.util.LinkedList;
import java.util.List;

public class Fragment3 extends ItvFragment implements ItvSwitcher.OnScreenSwitchListener,ChannelChangeDialog.ChannelDialogInterface, BluetoothShake.OnShakeListener, AdapterView.OnItemClickListener{
    private SwitchTab st;
    LiveContainer con;
    FilmAdapter blankAdapter;
    ListView liveComListView;
    View loading;
    TextView info;
    ProgressBar pBar;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Activity act = getActivity();
        st = (SwitchTab) inflater.inflate(R.layout.ui1209_switch_tab, null);
        st.init();
        // Registering this fragment means each tab switch calls onScreenSwitched, which refreshes
        // both button states.
        st.setOnScreenSwitchListener(this);
        // A placeholder adapter lets the list show only the loading footer until fillLive installs
        // the real adapter.
        blankAdapter = new FilmAdapter(act);
        liveComListView = new VerticalTouchListView(act);
        liveComListView.setOnItemClickListener(this);
        LayoutInflater inf = (LayoutInflater)act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        loading = inf.inflate(R.layout.loading, null);
        info = (TextView) loading.findViewById(R.id.info);
        pBar = (ProgressBar) loading.findViewById(R.id.pBar);
        if(liveComListView!=null){
            // The footer is added before setAdapter, which older ListView versions require.
            liveComListView.addFooterView(loading);
            liveComListView.setAdapter(blankAdapter);
        }
        // Tab order sets the indexes: the list is index 0 and the LiveContainer is index 1, which
        // every getCurrentIndex() == 1 check in this class relies on.
        st.addTab("推荐节目", liveComListView);
        con = new LiveContainer(this);
        st.addTab("正在播出", con);
        return st;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The container starts loading again on every resume, not only on first display.
        con.startLoadData();
    }

    @Override
    public boolean onKeyBack(int keyCode, KeyEvent event) {
        // The result is true only when tab 1 is showing and the container consumed the key;
        // otherwise it is false, leaving the back key to the caller. Button states are rechecked
        // afterwards because the container may have changed level.
        boolean backParent = false;
        boolean live = st.getCurrentIndex() == 1;
        if(live){
            backParent = con.onKeyBack(keyCode, event);
        }
        checkBackButtonState();
        checkChannelTypeButtonState();
        return backParent;
    }

    @Override
    public void onChannelChange(ChannelChangeDialog.ChannelCategory oldCC, ChannelChangeDialog.ChannelCategory newCC) {
        // If both are null, nothing happens. If only one is null, the new category (null for all
        // channels) is loaded. Otherwise it reloads only when the category id changed, so picking
        // the same category does not fetch again.
        boolean oldNull = oldCC==null;
        boolean newNull = newCC==null;
        if(oldNull&&newNull){
            return;
        }
        if(oldNull||newNull||!oldCC.getCategoryId().equals(newCC.getCategoryId())){
            con.startLoadData(newCC);
        }
    }
    
    @Override
    public void setBackButton(ImageButton backButton) {
        super.setBackButton(backButton);
        // The base method has just made the button invisible, so its state is recomputed from the
        // current tab and container level.
        checkBackButtonState();
    }

    @Override
    public void checkBackButtonState() {
        boolean live = st.getCurrentIndex() == 1;
        boolean atTop = con.isTop();
        if(backButton!=null){
            // The back button shows only on tab 1 while the container is below its top; on tab 0
            // it stays invisible whatever the container's state.
            if((!atTop)&&live){
                backButton.setVisibility(View.VISIBLE);
            }else{
                backButton.setVisibility(View.INVISIBLE);
            }
        }
    }
    
    public void checkChannelTypeButtonState(){
        Activity act = getActivity();
        if(act!=null){
            // The cast assumes the host is an ActivityItvMain; nothing changes unless that
            // activity reports index 2.
            ActivityItvMain aim = (ActivityItvMain)act;
            int index = aim.getCurrentIndex();
            if(index==2){
                boolean live = st.getCurrentIndex() == 1;
                boolean atTop = con.isTop();
                if(channelTypeButton!=null){
                    // This is the opposite of the back button on tab 1: the channel-type button
                    // shows only at the container's top level, and it is hidden on tab 0.
                    if(atTop&&live){
                        channelTypeButton.setVisibility(View.VISIBLE);
                    }else{
                        channelTypeButton.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }

    @Override
    public void onSwitchEnd(int screen) {
    }

    @Override
    public void onScreenSwitched(int from, int screen) {
        checkBackButtonState();
        checkChannelTypeButtonState();
    }

    @Override
    public void fillLive(Object objs) {
        Activity act = getActivity();
        // Calls are ignored once the fragment has no activity, or when the result is not a
        // recommend-channel handler.
        if(act!=null&&objs!=null&&(objs instanceof XMLRecommendChannelHandler)){
            XMLRecommendChannelHandler rc = (XMLRecommendChannelHandler)objs;
            List<Object> list = rc.getList();
            // Entries to drop are collected first and removed after the loop, because removing
            // from the list inside the for-each would throw ConcurrentModificationException.
            LinkedList<Object> removeList = new LinkedList<Object>();
            for(Object o : list){
                CommendChannel cChannel = null;
                if(o instanceof CommendChannel){
                    cChannel = (CommendChannel) o;
                }
                String timeFrom = ItvDateUtil.formatTime(cChannel.getProgramStartTime());
                String timeTo = ItvDateUtil.formatTime(cChannel.getProgramEndTime());
                // An entry is dropped when either formatted time is null or empty; entries with
                // both times present are kept.
                if(timeFrom==null||timeFrom.length()<1||timeTo==null||timeTo.length()<1){
                    removeList.add(o);
                }
            }
            list.removeAll(removeList);
            LiveRecommendAdapter adapter = new LiveRecommendAdapter(act,list);
            // Removing the footer hides the loading row before the filled adapter replaces the
            // placeholder.
            liveComListView.removeFooterView(loading);
            liveComListView.setAdapter(adapter);
        }
    }

    @Override
    public void onShake() {
        String idAndNumber = con.getCurrenChannelIdAndNumber();
        // With no current live channel, a shake does nothing.
        if(idAndNumber==null||idAndNumber.length()<1){
            return;
        }
        Activity act = getActivity();
        boolean toggle = PreferenceManager.getDefaultSharedPreferences(act)
                .getBoolean("default_toggle", false);
        BluetoothChatService bluetoothChatService = BluetoothServer.getBluetoothChatService(act);
        if(toggle&&bluetoothChatService!=null){
            // The sync message is built from the channel id and number and sent only while
            // connected; in every other state the user gets a toast instead.
            if(bluetoothChatService.getState()==BluetoothChatService.STATE_CONNECTED){
                String msg = new BluetoothEvent().getSyncToScreenXML(idAndNumber,"2");
                BluetoothServer.send(act, msg);
            }else{
                MyApplication.toast("请您先连接蓝牙再使用甩屏功能");
            }
        }
        
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // A footer added with addFooterView(View) has null item data, so a tap on the loading row
        // returns here.
        Object o = parent.getItemAtPosition(position);
        if(o==null){
            return;
        }
        if(o instanceof CommendChannel){
            CommendChannel cChannel = (CommendChannel)o;
            Activity act = getActivity();
            Intent intent = new Intent(act,ActivityChannelRecommend.class);
            // For this putExtra overload to compile, CommendChannel must be Serializable or
            // Parcelable.
            intent.putExtra("ExtraName_CommendChannel", cChannel);
            act.startActivity(intent);
        }
    }

}
