/*
 * A search screen with two modes: a keyword cloud filled by a background task when the view is
 * created, and a result list filled by a FilmSearchTask. Tapping a keyword or pressing the search
 * button switches to the result list and starts a search. The back key switches from results back
 * to the cloud. keyWordTaskEnd records whether keywords have arrived, so returning to the cloud
 * shows the loading view only while they are still pending. The back button is visible exactly
 * while results are shown.
 */
package com.huawei.itv.ui1209;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.huawei.itv.MyApplication;
import com.huawei.itv.dao.DataServices;
import com.huawei.itv.ui1209.custumviews.FilmItemClickListener;
import com.huawei.itv.ui1209.tasks.FilmSearchTask;
import com.huawei.itv.ui1209.tasks.ListViewDataLoadTask;
import com.huawei.itv.view.R;
import com.huawei.itv.view.search.ItvKeywordsFlow;
import com.huawei.itv.xml.openapi.XMLHandler;

import java.util.List;

public class Fragment4 extends ItvFragment implements View.OnClickListener{
    
    private ItvKeywordsFlow keyWF;
    private ListView resultList;
    private Button searchButton;
    private AutoCompleteTextView keyTextView;
    private View loading;
    private TextView loadInfo;
    private ProgressBar pBar;
    private FilmSearchTask searchTask;
    /**
     * This is set once keywords are delivered; justShowKeyWord reads it to decide whether the
     * loading view should reappear.
     */
    private boolean keyWordTaskEnd = false;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.ui1209_search, null);
        loading = v.findViewById(R.id.loading);
        loadInfo = (TextView) v.findViewById(R.id.info);
        pBar = (ProgressBar) v.findViewById(R.id.pBar);
        keyWF = (ItvKeywordsFlow) v.findViewById(R.id.keywordsFlow);
        resultList = (ListView) v.findViewById(R.id.list);
        keyTextView = (AutoCompleteTextView) v.findViewById(R.id.searchTxt);
        searchButton = (Button) v.findViewById(R.id.searchBtn);
        searchButton.setOnClickListener(this);
        keyWF.setDuration(800L);
        // The fragment listens both to the search button and to the keyword cloud; onClick tells
        // them apart by view id and type.
        keyWF.setOnItemClickListener(this);
        // Results stay hidden until the first search.
        resultList.setVisibility(View.GONE);
        resultList.setOnItemClickListener(new FilmItemClickListener());
        // A new keyword task runs each time the view is created.
        KeyWordsTask task = new KeyWordsTask(getActivity());
        task.execute();
        return v;
    }

    @Override
    public boolean onKeyBack(int keyCode, KeyEvent event) {
        // The key is consumed only while results are visible, which switches back to the keyword
        // cloud; on the cloud it returns false.
        boolean backParent = resultList.getVisibility()==View.VISIBLE;
        if(backParent){
            justShowKeyWord();
        }
        checkBackButtonState();
        return backParent;
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.searchBtn){
            // Concatenating with "" turns the field's text into a String for the length check.
            String keyWord = ""+keyTextView.getText();
            if(keyWord.length()<1){
                MyApplication.toast("请输入关键字。");
                return;
            }
            search(keyWord);
            return;
        }
        // Any other TextView click is taken as a keyword from the cloud. It is copied into the
        // search box with the cursor at its end, then searched.
        if(v instanceof TextView){
            String keyWord = ""+((TextView)v).getText();
            keyTextView.setText(keyWord);
            keyTextView.setSelection(keyWord.length());
            search(keyWord);
        }
    }
    
    private void justShowKeyWord(){
        keyWF.setVisibility(View.VISIBLE);
        resultList.setVisibility(View.GONE);
        // For example, if the keyword task is still running, the loading view becomes visible
        // again when returning from results.
        loading.setVisibility(keyWordTaskEnd?View.INVISIBLE:View.VISIBLE);
    }
    
    private void justShowResultList(){
        keyWF.setVisibility(View.GONE);
        resultList.setVisibility(View.VISIBLE);
        loading.setVisibility(View.INVISIBLE);
    }
    
    private void search(String keyWord){
        justShowResultList();
        if(searchTask!=null){
            // Before a new search starts, the previous task is told to clear its UI callbacks.
            searchTask.clearUICallBacks();
        }
        searchTask = new FilmSearchTask(getActivity(), resultList, keyWord);
        searchTask.setNoDataMessage("暂无搜索结果！");
        searchTask.execute();
        // The result list has just become visible, so the back button is shown.
        checkBackButtonState();
    }
    
    class KeyWordsTask extends ListViewDataLoadTask{

        public KeyWordsTask(Context context) {
            super(context, null, false);
        }

        @Override
        public Object getListData(int startIndex, int maxResult) {
            Object keywords = null;
            try {
                // Any exception is returned as the value rather than thrown; onProgressUpdate
                // below detects it with instanceof Exception.
                keywords = DataServices.getKeywords(null, "", null);
            } catch (Exception e) {
                keywords = e;
            }
            return keywords;
        }

        @Override
        public void dataLoaded(XMLHandler handler) {
        }
        
        @Override
        protected void onProgressUpdate(Object o) {
            // There are three outcomes. A usable handler feeds each keyword (each cast to String)
            // into the cloud, shows it, marks loading done and hides the loading view. An
            // exception turns the loading view into a retry button. Anything else shows the
            // no-data message.
            if(XMLHandler.isAvailableXMLHandler(o)){
                XMLHandler handler = (XMLHandler)o;
                List<Object> keywords = handler.getList();
                for(Object object : keywords){
                    keyWF.feedKeyword((String) object);
                }
                keyWF.go2Show(1);
                keyWordTaskEnd = true;
                Fragment4.this.loading.setVisibility(View.GONE);
                // The retry listener from an earlier failure is removed so the hidden view no
                // longer reloads.
                Fragment4.this.loading.setOnClickListener(null);
            }else{
                if(o!=null&&o instanceof Exception){
                    Fragment4.this.pBar.setVisibility(View.GONE);
                    loadInfo.setText(R.string.text_main_fail_reload);
                    // Tapping the failed loading view restores the loading text and progress bar,
                    // then calls continueLoad to try again.
                    Fragment4.this.loading.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadInfo.setText(R.string.text_main_loading);
                            Fragment4.this.pBar.setVisibility(View.VISIBLE);
                            continueLoad();
                        }
                    });
                }else{
                    Fragment4.this.pBar.setVisibility(View.GONE);
                    loadInfo.setText(noDataMsg);
                }
            }
        }
        
    }

    @Override
    public void setBackButton(ImageButton backButton) {
        super.setBackButton(backButton);
        checkBackButtonState();
    }

    @Override
    public void checkBackButtonState() {
        // The button's visibility mirrors the result list.
        boolean res = resultList.getVisibility()==View.VISIBLE;
        if(backButton!=null){
            backButton.setVisibility(res?View.VISIBLE:View.INVISIBLE);
        }
    }
    
}
