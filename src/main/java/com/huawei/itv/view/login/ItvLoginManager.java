/*
 * Performs the HTTP requests behind phone-number login and keeps the last redirect location or
 * response body in the static url field for later parsing. getPwd posts the number to the
 * authenticate endpoint, saves the session cookie through MyApplication and records the redirect.
 * login posts the number and the code to the same endpoint with that session id appended, and
 * succeeds when the redirect contains access_token. saveUser must follow a successful login,
 * because it cuts the tokens out of that redirect. refresh leaves its JSON body in url for
 * refreshUser.
 */
package com.huawei.itv.view.login;

import android.content.Context;

import com.huawei.itv.MyApplication;
import com.huawei.itv.dao.DataOpenAPI;
import com.huawei.itv.exception.NoSignalException;
import com.huawei.itv.exception.OpenApiException;
import com.huawei.itv.model.Session;
import com.huawei.itv.model.User;
import com.huawei.itv.util.ItvHttpUtil;
import com.huawei.itv.util.ItvTextUtil;
import com.huawei.itv.util.ItvURL;
import com.huawei.itv.util.Log;
import com.huawei.itv.xml.openapi.XMLHandler;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;
import org.apache.http.HttpException;
import org.json.JSONException;
import org.json.JSONObject;

public class ItvLoginManager {
    /**
     * Shared result of the last request: the Location header for getPwd and login, or the response
     * body for refresh. saveUser and refreshUser parse it.
     */
    public static String url = "";

    public static final int NOT_LOGIN_STATUS = 0;
    public static final int IS_LOGIN_STATUS = 1;
    public static final int UPDATE_LOGIN_STATUS = 2;
    /**
     * Name prefixes passed to saveResponseToSdcard to label each kind of response.
     */
    public static final String LOG_TYPE_POST = "post_";
    public static final String LOG_TYPE_GETPWD = "getPwd_";
    public static final String LOG_TYPE_LOGIN = "login_";
    public static final String LOG_TYPE_REFRESH = "refresh_";
    public static final String LOG_TYPE_USER_DATA = "user_data_";
    public static final String LOG_TYPE_USER_ERROR = "user_error_";

    /**
     * Returns true only when the status is 302 and url contains restLogin.jsp at a position after
     * index 0. A connection failure calls ItvHttpUtil.edsAndSave and then rethrows the
     * IOException.
     */
    public static boolean getPwd(String mobile) throws HttpException, IOException {
        StringBuffer sbURL = new StringBuffer();
        sbURL.append(ItvURL.URL_AUTHENTICATE());
        HttpClient client = new HttpClient();
        PostMethod post = new PostMethod(sbURL.toString());
        post.addParameter("uid",mobile);
        post.addParameter("response_type","token");
        post.addParameter("operate","authenticate");
        post.addParameter("state","sss");
        post.addParameter("client_id", "YOUR_CLIENT_ID");
        post.addParameter("GenCode", "YES");

        // The connect and read timeouts are both 20 seconds.
        HttpConnectionManagerParams managerParams = client
                .getHttpConnectionManager().getParams();//获取连接参数
        // Set timeout取得连接的超时时间
        managerParams.setConnectionTimeout(20000);
        // Set timeout读取数据超时时间
        managerParams.setSoTimeout(20000);

        try {
            client.executeMethod(post);
        } catch (IOException e) {
            ItvHttpUtil.edsAndSave();
            throw e;
        }

        ItvHttpUtil.checkIfMethodTimout(client, post);
        saveResponseToSdcard(LOG_TYPE_GETPWD, post);

        // 获取跳转URL
        Header location = post.getResponseHeader("Location");
        if (location != null) {
            url = location.getValue();
        }

        //解析jsessionid，保存jsessionid以及获取时间
        Header setCooki = post.getResponseHeader("Set-Cookie");
        if(setCooki != null){
            // Keeps only the first cookie attribute and lowercases the name, so "JSESSIONID=abc;
            // Path=/" becomes "jsessionid=abc". login appends that form after ";" in its URL. The
            // id is saved with the current epoch milliseconds as a string.
            String[] values = setCooki.getValue().split(";");
            if(values != null && values.length > 0 && values[0] != null){
                String jsessionId = values[0].replace("JSESSIONID", "jsessionid");
                String beginTime = System.currentTimeMillis()+"";
                MyApplication.saveJsessionId(beginTime, jsessionId);
            }
        }

        // 如果响应码为302跳转至restLogin.jsp，返回true
        if (post.getStatusCode() == 302 && url != null && url.indexOf("restLogin.jsp") > 0) {
            return true;
        }
        return false;
    }

    /**
     * Appends the session id from getPwd to the URL as a ";jsessionid=..." path parameter. Returns
     * true when the Location header contains access_token anywhere. Connection failures are
     * handled as in getPwd.
     */
    public static boolean login(String mobile,String pwd,String jsessionId)throws HttpException, IOException{
        StringBuffer sbPsswordURL = new StringBuffer();
        sbPsswordURL.append(ItvURL.URL_AUTHENTICATE());
        sbPsswordURL.append(";"+jsessionId);
        HttpClient client = new HttpClient();
        // 登陆请求
        PostMethod post = new PostMethod(sbPsswordURL.toString());
        post.addParameter("uid", mobile);
        post.addParameter("pwd", pwd);
        post.addParameter("response_type", "token");
        post.addParameter("operate","authenticate");
        post.addParameter("state", "sss");
        post.addParameter("client_id", "YOUR_CLIENT_ID");

        HttpConnectionManagerParams managerParams = client
                .getHttpConnectionManager().getParams();//获取连接参数
        // Set timeout取得连接的超时时间
        managerParams.setConnectionTimeout(20000);
        // Set timeout读取数据超时时间
        managerParams.setSoTimeout(20000);
        try {
            client.executeMethod(post);
        } catch (IOException e) {
            ItvHttpUtil.edsAndSave();
            throw e;
        }

        ItvHttpUtil.checkIfMethodTimout(client, post);
        Header location = post.getResponseHeader("Location");
        url = location.getValue();
        saveResponseToSdcard(LOG_TYPE_LOGIN, post);
        Pattern pattern = Pattern.compile("access_token");
        Matcher matcher = pattern.matcher(url);
        if(matcher.find()){
            return true;
        }
        return false;
    }

    /**
     * Cuts both tokens out of the redirect left in url: the access token lies between
     * "access_token=" and "&expires_in=", and the refresh token between "refresh_token=" and
     * "&state=". For example, "...access_token=A1&expires_in=3600&refresh_token=R9&state=sss"
     * stores A1 and R9. If the markers come in another order, substring throws, and LoginTask
     * reports that as a failed login. When url lacks access_token, nothing is stored.
     */
    public static void saveUser(Context context, boolean isRemember) throws NoSignalException, HttpException,
            IOException {
        Pattern pattern = Pattern.compile("access_token");
        Matcher matcher = pattern.matcher(url);
        if(matcher.find()){
            int s = url.indexOf("access_token=");
            int e = url.indexOf("&expires_in=");

            String access_code = url.substring(s+"access_token=".length(),e);

            s = url.indexOf("refresh_token=");
            e = url.indexOf("&state=");
            String refresh_code = url.substring(s+"refresh_token=".length(),e);

            Log.d("access_code","access_token parsed");
            Log.d("refresh_code","refresh_code parsed");
            Session.setAccessToken(context, access_code);
            Session.setRefreshToken(context,refresh_code);
        }
    }

    /**
     * Parses url as the JSON body left by refresh and stores both tokens when access_token is not
     * empty. A body that is not JSON, or that lacks either key, raises JSONException, which is
     * swallowed, and the stored tokens stay as they were.
     */
    public static void refreshUser(Context context) {
        try {
            JSONObject obj = new JSONObject(url);
            Log.d("ItvLoginManager","url received");
            String access_token = (String) obj.get("access_token");
            Log.d("ItvLoginManager","access_token received");
            String refresh_token = (String) obj.get("refresh_token");
            Log.d("ItvLoginManager","refresh_token received");
            if (!ItvTextUtil.isEmpty(access_token)) {
                Log.d("ItvLoginManager", "保存数据");
                Session.setAccessToken(context, access_token);
                Session.setRefreshToken(context,refresh_token);
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Overwrites both tokens with fixed marker strings instead of removing them.
     */
    public static void clearUser(Context context) {
        Session.setAccessToken(context, "no_access_token");
        Session.setRefreshToken(context,"no_refresh_token");
    }

    /**
     * Posts the refresh token to the token endpoint. A reply with any status other than 200 clears
     * the stored tokens through clearUser. Connection failures and other exceptions return false
     * and leave the tokens as they are.
     */
    public static boolean refresh(String refresh_code){
        PostMethod post = null;
        try {
            StringBuffer sbTokenURL = new StringBuffer();
            sbTokenURL.append(ItvURL.URL_TOKEN());
            HttpClient client = new HttpClient();
            // 刷新Token
            post = new PostMethod(sbTokenURL.toString());
            post.addParameter("grant_type","refresh_token");
            post.addParameter("client_id", "YOUR_CLIENT_ID");
            post.addParameter("client_secret", "YOUR_CLIENT_SECRET");
            post.addParameter("refresh_token", refresh_code);

            HttpConnectionManagerParams managerParams = client
                    .getHttpConnectionManager().getParams();//获取连接参数
            // Set timeout取得连接的超时时间
            managerParams.setConnectionTimeout(20000);
            // Set timeout读取数据超时时间
            managerParams.setSoTimeout(20000);
            try {
                client.executeMethod(post);
            } catch (IOException e) {
                return false;
            }

            ItvHttpUtil.checkIfMethodTimout(client, post);
            // The body is stored before the status is checked, so an error reply also replaces
            // url.
            url = post.getResponseBodyAsString();
            saveResponseToSdcard(LOG_TYPE_REFRESH, post);
            // 返回200代表成功
            if(post.getStatusCode() != 200){
                //清除用户Token
                ItvLoginManager.clearUser(MyApplication.getInstance());
            }
        } catch(Exception e){
            return false;
        }
        // Returns false when the request failed or its reply could not be read; otherwise success
        // is exactly a 200 status.
        return (post == null) ? false : (post == null ? false
                : post.getStatusCode() == 200);
    }

    /**
     * Fetches the user information from ItvURL.USERINFO_URL and casts the handler's parsed object
     * to User.
     */
    public static User getUser(Context context) throws NoSignalException, HttpException, IOException, OpenApiException {
        XMLHandler handler = DataOpenAPI.getUser(context, ItvURL.USERINFO_URL(), null);
        return (User) handler.getObject();
    }

    public static void saveResponseToSdcard(String fileName, HttpMethod post) {
    }

}
