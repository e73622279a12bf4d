/*
 * Shows the current user's profile. loadApplicationData starts DataLoadingTask, which fetches the
 * user off the UI thread and returns either the parsed XMLHandler or the thrown exception as a
 * single Object. onPostExecute turns each exception type into a status message. For a user with a
 * uid, it swaps the loading view for the profile and starts ImageLoadingTask for the avatar. With
 * no usable user and no login session, it opens ItvLogin and closes this screen. Both tasks touch
 * the shared compenents views only in onPostExecute, which runs on the UI thread.
 */
package com.huawei.itv.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.huawei.itv.ItvBaseActivity;
import com.huawei.itv.bitmap.BitmapAsyncLoader;
import com.huawei.itv.dao.DataOpenAPI;
import com.huawei.itv.exception.NoSignalException;
import com.huawei.itv.exception.OpenApiException;
import com.huawei.itv.model.Session;
import com.huawei.itv.model.User;
import com.huawei.itv.util.ItvURL;
import com.huawei.itv.view.login.ItvLogin;
import com.huawei.itv.xml.openapi.XMLHandler;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.apache.commons.httpclient.HttpException;

/**
 * 用户信息查询
 */
public class ItvInfo extends ItvBaseActivity{

    private DataLoadingTask task;

    /**
     * Filled in initializeComponents and read by both tasks' onPostExecute methods, so the lookups
     * must be done before any task finishes.
     */
    class Compenents{
        TextView title;
        TextView info;
        ProgressBar pBar;
        View loading;
        View userview;

        /** 手机号 */
        TextView phoneNum;
        /** 昵称 */
        TextView nickName;
        /** 头像图标 */
        ImageView headPic;
        Button update;
    }

    private Compenents compenents = new Compenents();

    @Override
    protected void setContentView() {
        this.setContentView(R.layout.user);
    }

    @Override
    protected void initializeComponents() {
        compenents.title = (TextView)findViewById(R.id.title);
        compenents.title.setText(this.getString(R.string.title_9));
        compenents.info = (TextView)findViewById(R.id.info);
        compenents.pBar = (ProgressBar)findViewById(R.id.pBar);

        compenents.loading = findViewById(R.id.loading);
        compenents.userview = findViewById(R.id.userinfo);

        compenents.phoneNum = (TextView)findViewById(R.id.phoneNum);
        compenents.nickName = (TextView)findViewById(R.id.nickName);
        compenents.headPic = (ImageView)findViewById(R.id.headPic);
    }

    @Override
    protected void loadApplicationData() {
        // 初始化底部导航栏
        initBottom();
        // A new task is made each time because an AsyncTask instance can be executed only once.
        task = new DataLoadingTask();
        task.execute();
    }

    @Override
    protected void initializeParams() {
        CURRENT_ACTIVITY_MATCH_OPTION = 4;
    }

    /**
    * ****************
    *  异步加载用户信息
    */
    private class DataLoadingTask extends AsyncTask<String, Integer, Object>{
        @Override
        protected Object doInBackground(String... params) {
            // Failures are returned rather than thrown, so the UI-thread onPostExecute decides
            // what to show. The broad catch sends any exception there.
            Object result = null;
            try{
                result = DataOpenAPI.getUser(ItvInfo.this, ItvURL.USERINFO_URL(), null);
            }catch(Exception e){result = e;}
            return result;
        }

        @Override
        protected void onPostExecute(Object result) {
            // HTTP异常
            if(result instanceof HttpException){
                // In this HTTP library HttpException is also an IOException, so the IOException
                // branch below runs as well and sets the same text again.
                compenents.info.setText("数据请求失败！");
                compenents.pBar.setVisibility(View.GONE);
            }
            // IO异常
            if(result instanceof IOException){
                compenents.info.setText("数据请求失败！");
                compenents.pBar.setVisibility(View.GONE);
            }
            // 超时异常
            if(result instanceof SocketTimeoutException){
                // SocketTimeoutException is an IOException, so the IOException branch has already
                // run and this later setText replaces its message. This check must stay after that
                // one.
                compenents.info.setText("数据请求超时！");
                compenents.pBar.setVisibility(View.GONE);
            }
            // 无可用网络
            if(result instanceof NoSignalException){
                compenents.info.setText("没有可用的网络！");
                compenents.pBar.setVisibility(View.GONE);
            }
            // 服务器异常
            if(result instanceof OpenApiException){
                compenents.info.setText("服务器异常！");
                compenents.pBar.setVisibility(View.GONE);
            }
            // A successful fetch returns the handler, and its parsed object is cast to User.
            if(result instanceof XMLHandler){
                User user = (User)((XMLHandler)result).getObject();
                // A user counts as loaded only if it is non-null and has a non-empty uid.
                // Otherwise the code falls through to the login check.
                if(user!=null && user.getUid()!=null && user.getUid().length()>0){
                    compenents.loading.setVisibility(View.GONE);
                    compenents.userview.setVisibility(View.VISIBLE);
                    compenents.nickName.setText(user.getNickName());
                    compenents.phoneNum.setText(user.getPhoneNum());
                    // 加载头像
                    ImageLoadingTask itask = new ImageLoadingTask();
                    itask.execute(user.getImg());
                }else if(!Session.isLogin()){
                    Intent intent = new Intent(ItvInfo.this,ItvLogin.class);
                    startActivity(intent); finish();
                }
            }
        }
    }

    /**
    * ****************
    *  声明一个内部类来实现异步加载头像
    */
    class ImageLoadingTask extends AsyncTask<String, Integer, Object>{
        @Override
        protected Object doInBackground(String... params) {
            Object result = null;
            try{
                // params[0] is the user's image path. A path not starting with "http" is prefixed
                // with the API address and a fixed directory. A null path makes startsWith throw,
                // which is caught and leads to the default image.
                String url = params[0];
                if(!url.startsWith("http")){
                    url = ItvURL.OPENAPI_ADDRESS + "/jsp/defaultwg/en/hsmh/" + url;
                }
                result = BitmapAsyncLoader.load(url);
            }catch(Exception e){result = e;}
            return result;
        }

        @Override
        protected void onPostExecute(Object result) {
            // An exception, or any result that is not a Bitmap (null included), falls back to the
            // bq11 drawable.
            if(result instanceof Exception){
                compenents.headPic.setImageResource(R.drawable.bq11);
            }else if(result instanceof Bitmap && result!=null){
                Bitmap bitmap = (Bitmap)result;
                compenents.headPic.setImageBitmap(bitmap);
            }else{
                compenents.headPic.setImageResource(R.drawable.bq11);
            }
        }
    };
}
