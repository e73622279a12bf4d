/*
 * Sends GET, POST and DELETE requests to the open API. Each target is the stored base address plus
 * a partial path, and the session access token goes in an Authorization header. Every call builds
 * its own HttpClient with 20-second connect and read timeouts, refuses to start without a network,
 * and releases its connection in a finally block. When a GET fails for a reason other than lack of
 * signal, edsAndSave posts to the authentication endpoint, saves the host and port from the
 * returned Location header as the new base address, and the GET is tried once more.
 */
package com.huawei.itv.util;

import android.content.Context;

import com.huawei.itv.MyApplication;
import com.huawei.itv.exception.NoSignalException;
import com.huawei.itv.exception.OpenApiException;
import com.huawei.itv.model.Session;
import com.huawei.itv.view.login.ItvLoginManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.methods.DeleteMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;

public class ItvHttpUtil {
	/**
	 * The server root comes from the itv.server system property, falling back to the built-in
	 * default; the login action path is always appended.
	 */
	public static final String EPG_EDS_URL = System.getProperty("itv.server", "http://203.0.113.10:8082") + "/EDS/jsp/AuthenticationURL?Action=Login";
	public static final String EDS_FAIL = "infoDisplay.jsp";
	public static final String TAG = "ItvHttpUtil";

	/**
	 * Returns null without any request when no user is logged in; otherwise the first digit of the
	 * status picks the outcome, so "200" returns the body, "401" clears the stored user and
	 * returns null, "503" throws OpenApiException, and anything else returns null.
	 */
	public static String doGetForLogin(Context context, String partUrl)
			throws HttpException, IOException, NoSignalException, OpenApiException {
		String[] responseDatas = null;
		String response = null;
		if (!Session.isLogin())
			return response;
		responseDatas = doGetAndCheck(context, partUrl, true);
		String responseCode = responseDatas[0];
		response = responseDatas[1];
		if (responseCode.startsWith("2")) {
			return response;
		} else if (responseCode.startsWith("4")) {
			ItvLoginManager.clearUser(context);
			return null;
		} else if (responseCode.startsWith("5")) {
			throw new OpenApiException();
		}else {
			
			return null;
		}
	}

	/**
	 * A NoSignalException is rethrown at once because address discovery cannot help offline; any
	 * other failure refreshes the base address and retries once, and an exception from that retry
	 * reaches the caller.
	 */
	public static String[] doGetAndCheck(Context context, String partUrl,
			boolean addToken) throws NoSignalException, HttpException,
			IOException {
		try {
			return doGet(context, partUrl, addToken);
		} catch (NoSignalException e) {
			throw e;
		} catch (Exception e) {
			edsAndSave();
			return doGet(context, partUrl, addToken);
		}
	}

	/**
	 * Sends no token and returns only the body, or an empty string if the result array is missing
	 * or short.
	 */
	public static String doGetAndCheck(Context context, String partUrl)
			throws NoSignalException, HttpException, IOException {
		String[] sArr = doGetAndCheck(context, partUrl, false);
		return (sArr != null && sArr.length >= 2) ? sArr[1] : "";
	}

	public static String[] doGet(Context context, String partUrl,
			boolean addToken) throws NoSignalException, HttpException,
			IOException {
		GetMethod getMethod = null;
		try {
			if (!MyApplication.haseNetWork()) {
				throw new NoSignalException();
			}
			HttpClient client = new HttpClient();
			// A full http or https URL is used as given, while a path such as "/x" becomes the
			// open API base followed by "/x".
			boolean isComplete = partUrl.startsWith("http://")
					|| partUrl.startsWith("https://");
			String address = isComplete ? "" : ItvURL.OPENAPI_ADDRESS;
			address += partUrl;
			getMethod = new GetMethod(address);
			HttpConnectionManagerParams connectionParams = client
					.getHttpConnectionManager().getParams();
			connectionParams.setConnectionTimeout(CONNECT_TIME_OUT);
			connectionParams.setSoTimeout(SO_TIME_OUT);
			if (addToken) {
				getMethod.addRequestHeader("Authorization",
						Session.getAccessToken());
			}
			client.executeMethod(getMethod);
			int responseCode = getMethod.getStatusCode();
			// The body is read here, before the finally block releases the connection.
			return new String[] { String.valueOf(responseCode),
					getMethod.getResponseBodyAsString() };
		} finally {
			if (getMethod != null) {
				getMethod.releaseConnection();
			}
		}
	}

	public static final int CONNECT_TIME_OUT = 20000;
	public static final int SO_TIME_OUT = 20000;

	/**
	 * Unlike doGet, the path is always appended to the base address, and the token is sent only
	 * while logged in.
	 */
	public static Integer doPost(Context context, String partUrl, String jason)
			throws NoSignalException, HttpException, IOException {
		PostMethod post = null;
		int responseCode = 0;
		try {
			if (!MyApplication.haseNetWork()) {
				throw new NoSignalException();
			}
			HttpClient client = new HttpClient();
			HttpConnectionManagerParams connectionParams = client
					.getHttpConnectionManager().getParams();
			connectionParams.setConnectionTimeout(CONNECT_TIME_OUT);
			connectionParams.setSoTimeout(SO_TIME_OUT);

			post = new PostMethod(ItvURL.OPENAPI_ADDRESS + partUrl);
			if (Session.isLogin()) {
				post.addRequestHeader("Authorization", Session.getAccessToken());
			}
			StringRequestEntity requestEntity = new StringRequestEntity(jason,
					"application/json;charset=utf-8", "utf-8");

			post.setRequestEntity(requestEntity);
			// Execution failures are only logged, so the method goes on to save the response and
			// report a status instead of throwing.
			try {
				client.executeMethod(post);
				Log.v("doPost", post.getResponseBodyAsString());
			} catch (Exception e) {
				Log.v(TAG, "Post 异常");
			}
		
			ItvLoginManager.saveResponseToSdcard("user_data_", post);
			
			// no status line is available when the request failed
			try {
				responseCode = post.getStatusCode();
			} catch (Exception e) {
				responseCode = 0;
			}

			return responseCode;
		} finally {
			if (post != null) {
				try {
					post.releaseConnection();
				} catch (Exception e) {
				}
			}
		}
	}

	public static boolean doDelete(Context context, String partUrl)
			throws NoSignalException, HttpException, IOException,
			NoSignalException {
		DeleteMethod delete = null;
		try {
			if (!MyApplication.haseNetWork()) {
				throw new NoSignalException();
			}
			HttpClient client = new HttpClient();
			HttpConnectionManagerParams connectionParams = client
					.getHttpConnectionManager().getParams();
			connectionParams.setConnectionTimeout(CONNECT_TIME_OUT);
			connectionParams.setSoTimeout(SO_TIME_OUT);
			delete = new DeleteMethod(ItvURL.OPENAPI_ADDRESS + partUrl);
			if (Session.isLogin()) {
				delete.addRequestHeader("Authorization",
						Session.getAccessToken());
			}
			try {
				client.executeMethod(delete);
			} catch (Exception e) {
				Log.v(TAG, "Delete 异常");
				// Unlike doPost, a failed execution is rethrown after logging.
				throw e;
			}
			int responseCode = delete.getStatusCode();
			Log.v("replaceEarliestCollection", "delete response code:"
					+ responseCode);
			// True only for status 201, so a 200 or 204 reply returns false.
			return responseCode == HttpURLConnection.HTTP_CREATED;
		} finally {
			if (delete != null) {
				delete.releaseConnection();
			}
		}
	}

	public static void checkIfMethodTimout(HttpClient client,
			HttpMethodBase method) {
	}

	public static void edsAndSave() {
		HttpClient edsClient = new HttpClient();
		HttpConnectionManagerParams connectionParams = edsClient
				.getHttpConnectionManager().getParams();
		connectionParams.setConnectionTimeout(CONNECT_TIME_OUT);
		connectionParams.setSoTimeout(SO_TIME_OUT);
		PostMethod edsget = new PostMethod(EPG_EDS_URL);
		try {
			long before = System.currentTimeMillis(); // 记录发送前时间毫秒数
			edsClient.executeMethod(edsget);
			long during = System.currentTimeMillis() - before; // 耗时
			Log.v("getFriends", "eds excute 耗时：" + during);
			
			Header locationHeader = edsget.getResponseHeader("Location");
			
			
			String url;
			// Without a Location header, or with a value of one character or less, nothing is
			// saved and the current base address stays.
			if (locationHeader == null
					|| (url = locationHeader.getValue()) == null
					|| url.length() <= 1) {
				return;
			}
			URL u = null;
			try {
				u = new URL(url);
			} catch (MalformedURLException e) {
			}
			// A malformed Location leaves u null, so nothing is saved.
			if (u != null) {
				String host = u.getHost();
				// When the Location URL gives no port, the scheme's default is used, for example
				// 443 for https; the saved base always uses http with that port.
				int port = u.getPort() != -1 ? u.getPort() : u.getDefaultPort();
				String address = "http://" + host + ":" + port;
				MyApplication.saveOpenAPIBaseAddress(address);
			}
		} catch (Exception e) {
		} finally {
			if (edsClient != null) {
				edsget.releaseConnection();
			}
		}
	}

	/**
	 * Discovery runs when no base address is stored, and also whenever no user is logged in, even
	 * if an address exists.
	 */
	public static void eds() {
		boolean exist = MyApplication.checkOpenAPIBaseAddress();
		if (!exist || !Session.isLogin()) {
			edsAndSave();
		}
	}
}
