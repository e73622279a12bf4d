/*
 * A "more" menu: it wires the personal-menu items to this fragment and hides the activity section
 * unless sharing is enabled. It loads announcements in the background and places one clickable
 * line per announcement in a ViewFlipper that cycles through them. onMoreItemClick maps item ids
 * to screens, sending users who are not logged in to the login screen for the items that need an
 * account. The back key is never consumed here.
 */
package com.huawei.itv.ui1209;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.huawei.itv.MyApplication;
import com.huawei.itv.dao.DataServices;
import com.huawei.itv.exception.NoSignalException;
import com.huawei.itv.model.Gonggao;
import com.huawei.itv.model.Session;
import com.huawei.itv.ui1209.custumviews.MoreItemLinear;
import com.huawei.itv.util.ItvMessage;
import com.huawei.itv.view.ItvCollectTabs;
import com.huawei.itv.view.ItvFriends;
import com.huawei.itv.view.ItvGonggao;
import com.huawei.itv.view.ItvGuess;
import com.huawei.itv.view.ItvInfo;
import com.huawei.itv.view.ItvRecommand;
import com.huawei.itv.view.ItvReminder;
import com.huawei.itv.view.R;
import com.huawei.itv.view.login.ItvLogin;
import com.huawei.itv.xml.openapi.XMLHandler;

import java.io.IOException;
import java.util.List;

import org.apache.commons.httpclient.HttpException;

public class Fragment5 extends ItvFragment{
    FrameLayout moreFrame;
    MoreItemLinear moreInfoItem;
    MoreItemLinear moreCollectionItem;
    MoreItemLinear moreGuessItem;
    MoreItemLinear moreRecommendItem;
    MoreItemLinear moreFriendListItem;
    MoreItemLinear moreReminderItem;
    MoreItemLinear moreShuaipingItem;
    LinearLayout moreActivity;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.ui1209_more_frame, null);
        moreFrame = (FrameLayout) v.findViewById(R.id.more_container);
        moreInfoItem = (MoreItemLinear)v.findViewById(R.id.more_personal_info);
        moreCollectionItem = (MoreItemLinear)v.findViewById(R.id.more_personal_collection);
        moreRecommendItem = (MoreItemLinear)v.findViewById(R.id.more_personal_recommend);
        moreFriendListItem = (MoreItemLinear) v.findViewById(R.id.more_personal_friends_list);
        moreGuessItem = (MoreItemLinear) v.findViewById(R.id.more_personal_guess);
        moreReminderItem = (MoreItemLinear) v.findViewById(R.id.more_personal_reminder);
        moreShuaipingItem = (MoreItemLinear) v.findViewById(R.id.more_option_bluetooth);
        moreActivity = (LinearLayout) v.findViewById(R.id.more_activity);
        // The activity section is shown only when MyApplication.shareItving is true.
        if(!MyApplication.shareItving){
            moreActivity.setVisibility(View.GONE);
        }
        // The six menu items get a reference to this fragment; the Bluetooth item is set up with
        // init() instead.
        moreInfoItem.setFragment5(this);
        moreCollectionItem.setFragment5(this);
        moreRecommendItem.setFragment5(this);
        moreFriendListItem.setFragment5(this);
        moreGuessItem.setFragment5(this);
        moreReminderItem.setFragment5(this);
        moreShuaipingItem.init();
        initGonggaoBottom();
        return v;
    }
    
    public void initGonggaoBottom(){
        // A new task is created per call because an AsyncTask instance can be executed only once.
        DataLoadTask task = new DataLoadTask();
        task.execute();
    }
    
    private class DataLoadTask extends AsyncTask<String, Integer, Object> {
        private XMLHandler handler;
        @Override
        protected Object doInBackground(String... params) {
            // A failure is returned as the result, so onPostExecute runs on the UI thread either
            // way.
            try {
                handler = getGonggaos();
            } catch (Exception e) {
                return e;
            }
            return handler;
        }

        @Override
        protected void onPostExecute(Object result) {
            // Failures and results that are not handlers are dropped without any message; the
            // flipper stays empty.
            if (!(result instanceof Exception)) {
                if (result instanceof XMLHandler) {
                    initGonggao((XMLHandler) result);
                }
            }
        }

    }
    
    private XMLHandler getGonggaos() throws HttpException, IOException,
    NoSignalException {
        return DataServices.getGonggaos(getActivity());
    }

    /**
     * position must be the Integer position and handler the XMLHandler, as tagged in initGonggao.
     */
    private void show(Object position,Object handler){
        Intent intent = new Intent();
        intent.setClass(getActivity(), ItvGonggao.class);
        intent.putExtra("position", (Integer)position);
        // This putExtra overload means XMLHandler must be Serializable or Parcelable.
        intent.putExtra("handler", (XMLHandler)handler);
        startActivity(intent);
    }
    
    private void share(){
        ItvMessage.share(getActivity());
    }
    
    /**
     * This one listener is shared by every announcement line: a TextView opens that announcement's
     * details and an ImageView starts sharing. The two classes are unrelated, so at most one
     * branch runs.
     */
    private View.OnClickListener listener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            if(v instanceof TextView){
                TextView tv = (TextView)v;
                show(tv.getTag(R.id.tag_first),tv.getTag(R.id.tag_second));
            }
            if(v instanceof ImageView){
                share();
            }
        }
        
    };
    
    protected void initGonggao(XMLHandler handler) {
        Activity act = getActivity();
        // The task may finish after the fragment has been detached, and the flipper is looked up
        // in the activity's layout rather than this fragment's view, so either being absent ends
        // the call.
        if(act==null){
            return;
        }
        ViewFlipper flipper = (ViewFlipper) act.findViewById(R.id.viewFlipper1);
        if(flipper==null){
            return;
        }
        flipper.setInAnimation(AnimationUtils
                .loadAnimation(getActivity(), R.anim.fade_in));
        flipper.setOutAnimation(AnimationUtils.loadAnimation(getActivity(),
                R.anim.fade_out));
        List<Object> list = handler.getList();
        // Each announcement becomes a TextView tagged with its index and the shared handler. For
        // example, the third line carries tag_first 2, so tapping it opens ItvGonggao at position
        // 2.
        for (int i = 0; i < list.size(); i++) {
            // The cast assumes every list item is a Gonggao.
            Gonggao gonggao = (Gonggao) list.get(i);
            TextView tv = new TextView(getActivity());
            tv.setOnClickListener(listener);
            tv.setText(gonggao.getTitle());
            tv.setTag(R.id.tag_first, i);
            tv.setTag(R.id.tag_second, handler);
            flipper.addView(tv);
        }
        flipper.startFlipping();
     }
    
    @Override
    public boolean onKeyBack(int keyCode, KeyEvent event) {
        // Always false, so the back key goes to the caller.
        return false;
    }

    public void onMoreItemClick(View v) {
        // A null view maps to -1 and falls through to the default branch.
        int vId = v == null ? -1 : v.getId();
        boolean isLogin = Session.isLogin();
        Activity activity = getActivity();
        switch (vId) {
        // Info, friends, guess and recommend open the login screen when no one is logged in;
        // collection and reminder open without that check.
        case R.id.more_personal_info:
            if (isLogin)
                startActivity(new Intent(activity, ItvInfo.class));
            else
                startActivity(new Intent(activity, ItvLogin.class));
            break;
        case R.id.more_personal_collection:
            startActivity(new Intent(activity, ItvCollectTabs.class));
            break;
        case R.id.more_personal_reminder:
            startActivity(new Intent(activity, ItvReminder.class));
            break;
        case R.id.more_personal_friends_list:
            if (isLogin)
                startActivity(new Intent(activity, ItvFriends.class));
            else
                startActivity(new Intent(activity, ItvLogin.class));
            break;
        case R.id.more_personal_guess:
            if(Session.isLogin())
                startActivity(new Intent(activity, ItvGuess.class));
            else
                startActivity(new Intent(activity, ItvLogin.class));
            break;
        case R.id.more_personal_recommend:
            if (isLogin)
                startActivity(new Intent(activity, ItvRecommand.class));
            else
                startActivity(new Intent(activity, ItvLogin.class));
            break;
        // Any other id does nothing here.
        default:
                break;
        }
    }
}
