/*
 * Login screen that signs a user in with a mobile number and a code sent by text message. The
 * get-code button checks the number, stores it in the operator's history and runs GetPwdTask,
 * which calls ItvLoginManager.getPwd off the main thread; that call also saves a session id
 * through MyApplication. The login button reads MyApplication.getJsessionIdAndTime and, when it
 * holds an id, runs LoginTask, which calls ItvLoginManager.login. On success it saves the tokens,
 * records the phone number, clears the session id and finishes with result code 2. Focusing the
 * number field fills a dropdown with the stored numbers.
 */
package com.huawei.itv.view.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.itv.ItvBaseActivity;
import com.huawei.itv.MyApplication;
import com.huawei.itv.db.Operator;
import com.huawei.itv.db.OperatorM;
import com.huawei.itv.exception.NoSignalException;
import com.huawei.itv.util.ItvMessage;
import com.huawei.itv.util.ItvStatistics;
import com.huawei.itv.util.ItvTextUtil;
import com.huawei.itv.view.R;

import java.util.List;

public class ItvLogin extends ItvBaseActivity implements View.OnClickListener {
    public static final String RESULT_EXTRA_NAME = "is_login_success";
    private Operator operator = new OperatorM(this);
    /**
     * Holds the view references that initializeComponents fills in. onClick and the field
     * initialisers of both tasks read these views, so that setup must run first.
     */
    private Compenents compenents = new Compenents();

    @Override
    protected void setContentView() {
        setContentView(R.layout.login);
    }

    @Override
    protected void initializeComponents() {
        compenents.title = (TextView) findViewById(R.id.title);
        compenents.title.setText(getString(R.string.title_8));
        compenents.passTxt = (EditText) findViewById(R.id.codeTxt);
        compenents.saveBox = (CheckBox) findViewById(R.id.checkBox);
        compenents.login = (ImageButton) findViewById(R.id.login);
        compenents.login.setOnClickListener(this);
        compenents.getPwd = (ImageButton) findViewById(R.id.getcode);
        compenents.getPwd.setOnClickListener(this);
        compenents.userTxt = (AutoCompleteTextView) findViewById(R.id.phoneTxt);
        // Rebuilds the suggestions on every focus change, whether focus is gained or lost, and
        // opens the dropdown each time.
        compenents.userTxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                List<Object> list = operator.getList();
                int len = list.size();
                String[] names = new String[len];
                // Copies the stored numbers in reverse order: the entries [a, b, c] give names [c,
                // b, a].
                for (int i = len - 1; i >= 0; i--) {
                    names[i] = (String) list.get(len - 1 - i);
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(),
                        android.R.layout.simple_dropdown_item_1line,
                        names);
                compenents.userTxt.setAdapter(adapter);
                compenents.userTxt.showDropDown();
            }
        });
    }

    @Override
    protected void initializeParams() {
        CURRENT_ACTIVITY_MATCH_OPTION = 4;
    }

    @Override
    protected void loadApplicationData() {
        initBottom();
    }

    @Override
    public void onClick(View v) {
        String mobile = compenents.userTxt.getText().toString();
        String code = compenents.passTxt.getText().toString();
        if (v.getId() == R.id.getcode) {
            if (ItvTextUtil.isEmpty(mobile)) {
                ItvMessage.setMessage("手机号码不能为空", this);
                return;
            }
            // The number is saved before its format is checked, so a number rejected below still
            // joins the dropdown history.
            checkAndSaveMobile();//点击获取时保存手机号码
            boolean isCorrect = ItvTextUtil.isAvalibleMobile(mobile);
            if (!isCorrect) {
                ItvMessage.setMessage("请输入正确的电信手机号码！", this);
                return;
            }
            // 获取验证码
            GetPwdTask task = new GetPwdTask();
            // GetPwdTask reads the number from the field when it is constructed, not from this
            // argument.
            task.execute(mobile);
        }
        if (v.getId() == R.id.login) {
            if (ItvTextUtil.isEmpty(code)) {
                ItvMessage.setMessage("验证码不能为空", this);
            } else {
                // The result is either one of the two marker strings checked below or the session
                // id passed on to the login request.
                String jsesionIdTime = MyApplication.getJsessionIdAndTime();
                boolean isNoJsessionId = "NoJsessionId".equals(jsesionIdTime);
                boolean isJsessionIdTimeOut = "JsessionIdTimeOut".equals(jsesionIdTime);
                if (isNoJsessionId) {
                    String msg = MyApplication.getStringFromRes(R.string.jsession_null);
                    ItvMessage.setMessage(msg, this);
                } else if (isJsessionIdTimeOut) {
                    String msg = MyApplication.getStringFromRes(R.string.jsession_time_out);
                    ItvMessage.setMessage(msg, this);
                } else {
                    LoginTask task = new LoginTask(jsesionIdTime);
                    // LoginTask takes the number, the code and the checkbox state from the views
                    // when it is constructed, so no arguments are passed.
                    task.execute(new String[0]);
                }
            }
        }
    }

    /*
     * 检查手机号并保存
     */
    private void checkAndSaveMobile() {
        // The number is trimmed before it is inserted; blank input is not stored.
        String txt = compenents.userTxt.getText().toString().trim();

        if (!ItvTextUtil.isEmpty(txt)) {
            operator.insert(txt);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        operator.close();
    }

    // 组件
    class Compenents {
        TextView title;
        EditText passTxt;
        CheckBox saveBox;
        ImageButton login;
        ImageButton getPwd;
        AutoCompleteTextView userTxt;
    }

    // 获取验证码
    private class GetPwdTask extends AsyncTask<String, Integer, Object> {

        ProgressDialog dialog = null;
        /**
         * Captured on the main thread when onClick creates the task, so doInBackground does not
         * touch the view.
         */
        String mobile = compenents.userTxt.getText().toString();

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(ItvLogin.this);
            dialog.setMessage("正在获取验证码，请您稍候");
            dialog.show();
            // The button is disabled while the request runs and re-enabled only on failure, so a
            // successful send leaves it off.
            compenents.getPwd.setEnabled(false);
        }

        @Override
        protected Object doInBackground(String... params) {
            Object result;
            try {
                // Any exception becomes the result, so that onPostExecute can report it on the
                // main thread.
                result = ItvLoginManager.getPwd(mobile);
            } catch (Exception e) {
                result = e;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Object result) {
            dialog.dismiss();
            // 网络异常，获取失败
            if (result instanceof Exception) {
                ItvMessage.setMessage("获取验证码失败", ItvLogin.this);
                compenents.getPwd.setEnabled(true);
            }
            // false means the server did not answer with the expected redirect, which the message
            // treats as a number that has not been registered.
            if (result instanceof Boolean) {
                boolean isSuccess = (Boolean) result;
                if (!isSuccess) {
                    ItvMessage.setMessage("此手机号码还没在机顶盒EPG的个人中心内注册（EPG首页－个人），请注册后再尝试。", ItvLogin.this);
                    compenents.getPwd.setEnabled(true);
                } else {
                    // 获取成功，发送验证码
                    ItvMessage.setMessage("验证码已发送,请查看您的手机短信", ItvLogin.this);
                }
            }
        }
    }

    // 获取服务器响应，保存Token
    private class LoginTask extends AsyncTask<String, Integer, Object> {

        ProgressDialog dialog = null;
        /**
         * All inputs are read from the views at construction, on the main thread.
         */
        boolean isRemember = compenents.saveBox.isChecked();
        String mobile = compenents.userTxt.getText().toString();
        String code = compenents.passTxt.getText().toString();
        String jsesssionId;

        public LoginTask(String jsessionId) {
            jsesssionId = jsessionId;
        }

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(ItvLogin.this);
            dialog.setMessage("正在登陆，请您稍候");
            dialog.show();
        }

        @Override
        protected Object doInBackground(String... params) {
            Object result;
            try {
                result = ItvLoginManager.login(mobile, code, jsesssionId);
            } catch (Exception e) {
                result = e;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Object result) {
            dialog.dismiss();
            // 网络异常，登陆失败
            if (result instanceof Exception) {
                // Re-enables the get-code button so that a new code can be requested after a
                // failed login.
                ItvMessage.setMessage("登陆失败,验证码错误或用户账号存在异常。", ItvLogin.this);
                compenents.getPwd.setEnabled(true);
            }
            // 登陆成功，返回结果并关闭页面
            if (result instanceof Boolean) {
                // saveUser can throw. If it does, the catches below report the error, and the
                // result and finish steps are skipped, so the screen stays open.
                try {
                    boolean isSuccess = (Boolean) result;
                    if (!isSuccess) {
                        ItvMessage.setMessage("登陆失败,验证码错误或用户账号存在异常", ItvLogin.this);
                        compenents.getPwd.setEnabled(true);
                    } else {
                        Toast.makeText(ItvLogin.this, "登陆成功", Toast.LENGTH_SHORT).show();
                        // 保存Token
                        ItvLoginManager.saveUser(ItvLogin.this, isRemember);
                        ItvStatistics.setPhoneNum(ItvLogin.this, mobile, 0);
                        // Clears the stored session id once it has been used for this login.
                        MyApplication.clearJsessionId();
                        Intent intent = new Intent();
                        intent.putExtra(RESULT_EXTRA_NAME, true);
                        // Result code 2 is returned with RESULT_EXTRA_NAME set to true in the
                        // intent.
                        ItvLogin.this.setResult(2, intent);
                        finish();
                    }
                } catch (NoSignalException e) {
                    ItvMessage.setMessage("无网络信号", ItvLogin.this);
                    compenents.getPwd.setEnabled(true);
                } catch (Exception e) {
                    ItvMessage.setMessage("登陆失败,验证码错误或用户账号存在异常", ItvLogin.this);
                    compenents.getPwd.setEnabled(true);
                }
            }
        }
    }
}
