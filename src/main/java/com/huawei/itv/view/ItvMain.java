/*
 * Startup screen that does the first-run work and then opens ActivityItvMain. loadApplicationData
 * sends a start broadcast, runs LoadingTask off the UI thread and starts a watchdog thread. After
 * sixty one-second sleeps, the watchdog posts a forced move to the main screen. The two race each
 * other. LoadingTask's onPostExecute interrupts the watchdog and skips its own navigation if
 * forceFinish is already set. The handler's posts and onPostExecute both run on the UI thread, so
 * forceFinish is written and read there.
 */
package com.huawei.itv.view;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.huawei.itv.ItvBaseActivity;
import com.huawei.itv.MyApplication;
import com.huawei.itv.dao.DataServices;
import com.huawei.itv.model.APN;
import com.huawei.itv.model.Session;
import com.huawei.itv.ui1209.ActivityItvMain;
import com.huawei.itv.ui1209.ActivityShareItv;
import com.huawei.itv.util.ItvHttpUtil;
import com.huawei.itv.util.ItvStatistics;
import com.huawei.itv.util.ItvTextUtil;
import com.huawei.itv.view.bluetooth.BluetoothServer;

public class ItvMain extends ItvBaseActivity {
    /**
     * Status strings shown in info as startup goes on.
     */
    public static final String CHECK_NET = "正在检查网络…";
    public static final String CONNECTING_FMC = "正在连接服务器…";
    public static final String CONNECTING_COMPLETE = "连接完毕！";
    public static final String CONNECTING_NONE = "无网络连接！";

    TextView info = null;
    private int showHideToolTiggerCount = 0;

    private boolean forceFinish = false;
    private Thread ForceFinishThread = null;
    /**
     * Created while the activity is built on the main thread, so the watchdog's posted Runnable
     * runs on the UI thread.
     */
    private Handler handler = new Handler();

    @Override
    protected void setContentView() {
        this.setContentView(R.layout.main);
    }

    @Override
    protected void initializeComponents() {
        info = (TextView) findViewById(R.id.text_main_info);
    }

    @Override
    protected void initializeParams() {
        CURRENT_ACTIVITY_MATCH_OPTION = -1;
    }

    @Override
    protected void loadApplicationData() {
        // The extra marks this broadcast as sent at startup.
        Intent intent = new Intent("com.huawei.itv.ACTION_ITV_CRASH");
        intent.putExtra("broadcast_when_start", true);
        sendBroadcast(intent);
        LoadingTask task = new LoadingTask();
        task.execute();
        this.ForceFinishThread = new Thread() {
            public void run() {
                // Sixty iterations of 1000 ms give 60 s in total. An interrupt during any sleep
                // makes sleep throw, and the thread returns without posting.
                for (int i = 0; i < 60; i++) // 强制60S后进首页
                    try {
                        Thread.sleep(1000L);
                    } catch (Exception e) {
                        return;
                    }
                handler.post(new Runnable() {
                    public void run() {
                        // Set before finishing, so a LoadingTask that completes afterwards sees
                        // the flag and does nothing.
                        ItvMain.this.forceFinish = true;
                        ItvMain.this.finish();
                        MyApplication.postToast("网络访问速度比较慢，请检查网络！");
                        startActivity(new Intent(ItvMain.this,
                                ActivityItvMain.class));
                    }
                });
            }
        };
        this.ForceFinishThread.start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Counts MENU presses, and the key event is still passed on to the base class.
        if (keyCode == KeyEvent.KEYCODE_MENU)
            showHideToolTiggerCount += 1;

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    private class LoadingTask extends AsyncTask<String, String, Object> {

        @Override
        protected Object doInBackground(String... params) {
            // publishProgress hands the text to onProgressUpdate, which sets it on info from the
            // UI thread.
            publishProgress(CHECK_NET);

            // 获取分享iTV活动状态
            MyApplication.shareItving = DataServices
                    .getShareItvActivityStatus();
            // Share-activity setup happens only when the server reports the activity as on. The
            // phone number lookup runs only if the session's number is not a valid mobile number.
            if (MyApplication.shareItving) {
                if (!ItvTextUtil.isAvalibleMobile(Session.getPhone()))
                    APN.tryToGetPhoneNumberIfNotBusy(ItvMain.this);
                ActivityShareItv.affirmOpen(ItvMain.this);
            }

            publishProgress(CONNECTING_FMC);
            ItvHttpUtil.eds();
            // 设置imei
            ItvStatistics.setIMEI(ItvMain.this);
            // 已登录
            if (Session.isLogin()) {
                // 提交(登录状态)手机号码
                ItvStatistics.setPhoneNum(ItvMain.this, Session
                        .getUser(ItvMain.this).getPhoneNum(), 2);
            }
            return null;
        }

        protected void onProgressUpdate(String... values) {
            try {
                info.setText(values[0]);
            } catch (Exception e) {
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            // The watchdog has already moved to the main screen, so repeating the navigation is
            // skipped.
            if (ItvMain.this.forceFinish)
                return;
            // The interrupt makes the watchdog's sleep throw, so it ends without posting its
            // forced move.
            ItvMain.this.ForceFinishThread.interrupt();
            boolean con = MyApplication.haseNetWork();
            info.setText(con ? CONNECTING_COMPLETE : CONNECTING_NONE);
            // Bluetooth auto-connects only when it is not connected, an adapter exists and that
            // adapter is enabled. The null check comes before isEnabled is called.
            if ((BluetoothServer.isNonConnect(ItvMain.this))
                    && (BluetoothServer.getBluetoothAdapter() != null)
                    && (BluetoothServer.getBluetoothAdapter().isEnabled())) {
                BluetoothServer.autoConnect(ItvMain.this);
            }
            finish();
            startActivity(new Intent(ItvMain.this, ActivityItvMain.class));
        }
    }
}
