/*
 * Shows one film's details and offers collect, recommend, share and play, plus sending the film to
 * a Bluetooth peer on shake. The film comes in as a Serializable "film" extra. Collecting goes to
 * the server favourites when a session is logged in, and to the local store otherwise. The
 * server's reply code decides whether to confirm, to replace the earliest server favourite, or to
 * clear the user and retry. Network work runs in AsyncTask subclasses whose doInBackground returns
 * either a result or the caught exception, and each onPostExecute branches on the result's type.
 */
package com.huawei.itv.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.itv.ItvBaseBluetooth;
import com.huawei.itv.MyApplication;
import com.huawei.itv.view.R;
import com.huawei.itv.bitmap.BitmapAsyncLoader;
import com.huawei.itv.dao.LocalCImpl;
import com.huawei.itv.exception.NoSignalException;
import com.huawei.itv.model.Film;
import com.huawei.itv.model.Session;
import com.huawei.itv.util.ItvHttpUtil;
import com.huawei.itv.util.ItvMessage;
import com.huawei.itv.util.ItvURL;
import com.huawei.itv.util.Log;
import com.huawei.itv.util.PhoneUtil;
import com.huawei.itv.util.ProgressbarTask;
import com.huawei.itv.view.bluetooth.BluetoothChatService;
import com.huawei.itv.view.bluetooth.BluetoothServer;
import com.huawei.itv.view.login.ItvLogin;
import com.huawei.itv.view.login.ItvLoginManager;
import com.huawei.itv.view.text.ScrollText;
import com.huawei.itv.xml.openapi.XMLOFilmHandler;
import com.huawei.itv.xml.openapi.XMLUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.List;

import org.apache.commons.httpclient.HttpException;
import org.json.JSONException;
import org.json.JSONObject;

public class ItvDetail extends ItvBaseBluetooth implements View.OnClickListener {

	private Compenents compenents = new Compenents();

	private Film film;

	/**
	 * This contact picker is set up in initializeParams and used to choose the recommendation
	 * recipient.
	 */
	PhoneUtil pUtil;

	Drawable drawable = null;

	@Override
	public void onClick(View v) {
		// Each view id is checked in turn; the ids differ, so at most one branch runs per click.
		if (v.getId() == R.id.btnColl) {
			DataLoadingTask dlTask = new DataLoadingTask();
			dlTask.execute();
		}

		if (v.getId() == R.id.btnComd) {
			if (Session.isLogin()) {
				showRecommand();
			} else {
				// Without a login, the picker opens directly, skipping the two-choice dialog that
				// logged-in users get.
				pUtil.show();
			}
		}

		if (v.getId() == R.id.btnShare) {
			ShareTask task = new ShareTask();
			task.execute();
		}

		if (v.getId() == R.id.btnPlay) {
			startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(film.getPlayUrl()), "video/*"));
		}
	}

	/**
	 * Downloads the large picture to external storage so it can go with the share; if anything
	 * fails, the film is still shared, without an image.
	 */
	private class ShareTask extends AsyncTask<String, Integer, Object> {

		ProgressDialog dialog = null;

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(ItvDetail.this);
			dialog.setTitle("提示");
			dialog.setMessage("准备分享，请稍候..");
			dialog.show();
		}

		@Override
		protected void onPostExecute(Object result) {
			dialog.dismiss();

			if (result instanceof Exception) {
				ItvMessage.shareFilm(ItvDetail.this, film, null);
			}

			if (result instanceof File) {
				File f = (File) result;
				ItvMessage.shareFilm(ItvDetail.this, film, f);
			}
		}

		@Override
		protected Object doInBackground(String... params) {
			try {
				File sdcardPath = Environment.getExternalStorageDirectory();
				// The file is named after the content id, so cid "123" gives "123.jpg" in the
				// storage root, and sharing the same film again overwrites it.
				File imagePath = new File(sdcardPath, film.getCid() + ".jpg");
				URL imageURL = new URL(film.getLargePicUrl());
				HttpURLConnection urlConn = (HttpURLConnection) imageURL.openConnection();
				InputStream is = urlConn.getInputStream();
				OutputStream outstream = new FileOutputStream(imagePath);
				byte[] buffer = new byte[1024];
				int count = 0;
				// Copies in 1024-byte chunks until read returns -1 at the end of the stream.
				while (true) {
					count = is.read(buffer);
					if (count == -1) {
						break;
					}
					outstream.write(buffer, 0, count);
				}
				outstream.close();
				is.close();

				return imagePath;
			} catch (Exception e) {
				return e;
			}
		}

	}

	/**
	 * Adds the film to favourites. When logged in, the result is whatever add returns; otherwise
	 * it comes from the local store.
	 */
	private class DataLoadingTask extends AsyncTask<String, Integer, Object> {

		LocalCImpl lc = new LocalCImpl(ItvDetail.this);
		ProgressDialog dialog = null;

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(ItvDetail.this);
			dialog.setTitle("提示");
			dialog.setMessage("正在进行收藏，请稍候");
			dialog.show();
		}

		@Override
		protected Object doInBackground(String... params) {
			boolean isLogin = Session.isLogin();
			if (isLogin) {
				return add(film);
			} else {
				// An entry that already exists locally counts as success and is not added again;
				// otherwise addLocal's result is passed on.
				return lc.isExist(film) ? true : lc.addLocal(film);
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			dialog.cancel();

			if (result instanceof HttpException) {
				ItvMessage.setMessage("数据请求失败！", ItvDetail.this);
			} else if (result instanceof IOException) {
				ItvMessage.setMessage("数据请求失败！", ItvDetail.this);
			} else if (result instanceof SocketTimeoutException) {
				ItvMessage.setMessage("数据请求超时！", ItvDetail.this);
			} else if (result instanceof NoSignalException) {
				ItvMessage.setMessage("没有可用的网络！", ItvDetail.this);
			} else {
				// A Boolean comes from the local path or from add's failure path, and it picks the
				// success or failure dialog.
				if (result instanceof Boolean) {
					showCollectDialog((Boolean) result, Session.isLogin());
				}

				if (result instanceof Integer) {
					// The Integer is the server reply from add: 201 shows success, 499 replaces
					// the earliest server favourite, and 401 clears the stored user.
					if (result.equals(201)) {
						showCollectDialog(true, Session.isLogin());
					} else if (result.equals(499)) {
						// 替换最早的一条收藏
						replaceEarliestCollection();
					} else if (result.equals(401)) {
						// 未授权时清除登录用户，再次收藏
						ItvLoginManager.clearUser(ItvDetail.this);
						// Re-clicking starts a new DataLoadingTask, which reads Session.isLogin()
						// again, so the retry follows whatever login state clearUser leaves.
						compenents.btnColl.performClick();
					} else {
						// Any other Integer code shows the failure dialog; a result that is
						// neither a Boolean nor an Integer shows nothing.
						showCollectDialog(false, Session.isLogin());
					}
				}
			}

		}

	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.film);
	}

	@Override
	protected void initializeComponents() {

		compenents.title = (TextView) findViewById(R.id.title);
		compenents.title.setText(getString(R.string.title_17));

		compenents.filmLogo = (ImageView) findViewById(R.id.logo);
		compenents.filmName = (TextView) findViewById(R.id.name);
		compenents.filmDesc = (TextView) findViewById(R.id.desc);
		compenents.filmDirect = (TextView) findViewById(R.id.director);
		compenents.filmActor = (ScrollText) findViewById(R.id.actor);
		compenents.filmView = (TextView) findViewById(R.id.views);
		compenents.filmDuration = (TextView) findViewById(R.id.duration);
		compenents.filmPath = (ScrollText) findViewById(R.id.path);

		// Film must already be set by initializeParams before this runs.
		compenents.filmName.setText(film.getName());
		compenents.filmDesc.setText(film.getDesc());
		compenents.filmDirect.setText(film.getDirect());
		compenents.filmActor.setText(film.getActor());
		compenents.filmView.setText(film.getViews());
		compenents.filmPath.setText(film.getPath());

		String duration = film.getDuration();
		// A null or "0" duration hides both the label and the value; otherwise "95" is shown as
		// "95分钟".
		if (duration == null || "0".equals(duration)) {
			findViewById(R.id.dtv).setVisibility(View.GONE);
			compenents.filmDuration.setVisibility(View.GONE);
		} else {
			compenents.filmDuration.setText(new StringBuilder().append(duration).append("分钟").toString());
		}

		compenents.btnColl = (ImageView) findViewById(R.id.btnColl);
		compenents.btnColl.setOnClickListener(this);

		compenents.btnComd = (ImageView) findViewById(R.id.btnComd);
		compenents.btnComd.setOnClickListener(this);

		compenents.btnPlay = (ImageView) findViewById(R.id.btnPlay);
		compenents.btnPlay.setOnClickListener(this);

		compenents.btnShare = (ImageView) findViewById(R.id.btnShare);
		compenents.btnShare.setOnClickListener(this);
	}

	@Override
	protected void initializeParams() {
		// The key matches the one ItvCollectLocal uses when it starts this screen.
		film = (Film) getIntent().getSerializableExtra("film");

		pUtil = new PhoneUtil(this, false);
		pUtil.setDialogInfo("请从以下号码选择一个", "通讯录尚未添加联系人", "您的通讯录中没有联系人，您下一步可以直接输入号码然后推荐。");
		// Picking a contact sends the recommendation for this film to that person through
		// ItvMessage.recommand.
		pUtil.setOnPhoneSelectedListener(new PhoneUtil.PhoneUtilListener() {

			@Override
			public void onPhoneSelected(PhoneUtil.People p) {
				ItvMessage.recommand(ItvDetail.this, film, p);
			}
		});
	}

	@Override
	protected void loadApplicationData() {
		initBottom();
		ImageLoadingTask task = new ImageLoadingTask();
		task.execute();
	}

	private class ImageLoadingTask extends AsyncTask<String, Integer, Object> {

		@Override
		protected Object doInBackground(String... params) {
			try {
				// Passes the large, middle and small picture URLs to the loader; any exception is
				// returned so that onPostExecute can fall back to the default image.
				return BitmapAsyncLoader.load(film.getLargePicUrl(), film.getMiddlePicUrl(), film.getSmallPicUrl());
			} catch (Exception e) {
				return e;
			}

		}

		@Override
		protected void onPostExecute(Object result) {
			// An exception or any non-Bitmap result leaves default1 as the logo background.
			if (result instanceof Exception) {
				compenents.filmLogo.setBackgroundResource(R.drawable.default1);
			} else if (result instanceof Bitmap) {
				if (result == null) {
					compenents.filmLogo.setBackgroundResource(R.drawable.default1);
				} else {
					Bitmap bitmap = (Bitmap) result;
					BitmapDrawable bd = new BitmapDrawable(bitmap);
					compenents.filmLogo.setBackgroundDrawable(bd);
				}
			} else {
				compenents.filmLogo.setBackgroundResource(R.drawable.default1);
			}

		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After a login screen returns RESULT_EXTRA_NAME as true, collecting runs again.
		// requestCode is not checked, so any returning screen with that extra set triggers it.
		if (data != null) {
			boolean isSuccess = data.getBooleanExtra(ItvLogin.RESULT_EXTRA_NAME, false);
			if (isSuccess) {
				DataLoadingTask task = new DataLoadingTask();
				task.execute();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * result chooses success or failure. isLogin then chooses between a server-favourite success
	 * with a single button and a local success that offers to log in.
	 */
	private void showCollectDialog(boolean result, boolean isLogin) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ItvDetail.this);
		builder.setTitle("提示");

		if (result) {
			if (isLogin) {
				builder.setMessage(R.string.set_epgfavor_success);
				builder.setNegativeButton("确定", null);
			} else {
				builder.setMessage(R.string.set_localfavor_success);
				// Opens ItvLogin for a result with request code 2. On a successful login,
				// onActivityResult repeats the collect, which this time goes to the server.
				builder.setPositiveButton("是", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(ItvDetail.this, ItvLogin.class);
						startActivityForResult(intent, 2);
					}
				});

				builder.setNegativeButton("否", null);
			}
		} else {

			builder.setMessage("收藏失败");
			builder.setNegativeButton("关闭", null);
		}

		builder.show();
	}

	private void showRecommand() {
		AlertDialog.Builder builder = new AlertDialog.Builder(ItvDetail.this);
		// Item 0 opens ItvChoice with the film; item 1 opens the phone picker.
		String s[] = { "选择好友", "输入号码" };
		builder.setItems(s, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					Intent intent = new Intent();
					intent.putExtra("film", film);
					intent.setClass(ItvDetail.this, ItvChoice.class);
					startActivity(intent);
				} else {
					pUtil.show();
				}
			}
		});

		builder.show();
	}

	private class Compenents {
		TextView title;

		ImageView filmLogo;
		TextView filmName;
		TextView filmDesc;
		TextView filmDirect;
		ScrollText filmActor;
		TextView filmView;
		TextView filmDuration;
		ScrollText filmPath;

		ImageView btnColl;
		ImageView btnComd;
		ImageView btnPlay;
		ImageView btnShare;
	}

	@Override
	public void onShake() {
		// Acts only when the "default_toggle" preference is true and a Bluetooth service exists;
		// otherwise it returns silently.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		boolean isFilmState = prefs.getBoolean("default_toggle", false);
		BluetoothChatService bluetoothService = BluetoothServer.getBluetoothChatService(this);
		if (!isFilmState || bluetoothService == null) {
			return;
		}

		if (bluetoothService.getState() == BluetoothChatService.STATE_CONNECTED) {
			// The suffix depends on the term: cid "42" sends "42@0@0" when the term is "video" and
			// "42@0@1" otherwise, with "1" as send's second argument.
			if ("video".equals(film.getTerm())) {
				send(film.getCid() + "@0@0", "1");
			} else {
				send(film.getCid() + "@0@1", "1");
			}

		} else {
			// Reached when the service exists but is not connected.
			Toast.makeText(ItvDetail.this, "请您先连接蓝牙再使用甩屏功能", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Posts {"cid": <cid>} to the favourites URL and returns doPost's result, which the caller
	 * compares against 201, 499 and 401. Returns false after a toast on HTTP, JSON, network or I/O
	 * failure. It runs on worker threads, so the toast is posted to the main thread.
	 */
	public Object add(Object obj) {

		Object object = null;

		try {
			Film film = (Film) obj;
			JSONObject jo = new JSONObject();
			jo.put("cid", film.getCid());

			object = ItvHttpUtil.doPost(this, ItvURL.FAVORITES_URL(), jo.toString());
		} catch (HttpException e) {
			object = false;
			MyApplication.postToast("添加失败");
		} catch (JSONException e) {
			object = false;
			MyApplication.postToast("添加失败");
		} catch (NoSignalException e) {
			object = false;
			MyApplication.postToast("无可用网络");
		} catch (IOException e) {
			object = false;
			MyApplication.postToast("添加失败");
		}

		return object;
	}

	/**
	 * Fetches up to 100 server favourites from index 1, treats the last entry of the parsed list
	 * as the one to remove, deletes it, and then adds the current film again.
	 */
	private void replaceEarliestCollection() {
		ProgressbarTask task = new ProgressbarTask(this) {

			@Override
			protected Object doInBackground(String... params) {
				try {
					StringBuffer url = new StringBuffer();
					url.append(ItvURL.FAVORITES_URL());
					url.append("?start-index=1&max-results=100");

					String content = ItvHttpUtil.doGetForLogin(ItvDetail.this, url.toString());
					Log.v("replaceEarliestCollection", "getContents url:" + url + "\n response:" + content);

					XMLOFilmHandler handler = new XMLOFilmHandler();
					XMLUtil.parseXML(content, handler);

					List<Object> collections = handler.getList();
					// An empty or missing list ends the task with false, which onPostExecute
					// reports as a failure.
					if (collections == null || collections.size() < 1) {
						return false;
					}
					Log.v("replaceEarliestCollection", "collections size:" + collections.size());

					Object object = collections.get(collections.size() - 1);
					Film earliestFilm = null;
					if (object != null && object instanceof Film) {
						earliestFilm = (Film) object;
					}
					if (earliestFilm == null) {
						return false;
					}
					Log.v("replaceEarliestCollection", "earliest collection:" + earliestFilm.getName());

					StringBuffer delUrl = new StringBuffer();
					// Builds <base>/favorite/<uid>,<cid>/entry; for example, uid 7 and cid 42 give
					// .../favorite/7,42/entry.
					delUrl.append(ItvURL.OPENAPI_BASE_URL());
					delUrl.append("/favorite/");
					delUrl.append(Session.getUser(ItvDetail.this).getUid());
					delUrl.append(",");
					delUrl.append(earliestFilm.getCid());
					delUrl.append("/entry");

					boolean delResult = ItvHttpUtil.doDelete(ItvDetail.this, delUrl.toString());
					// The film is re-added only if the delete succeeded, and add's result becomes
					// the task result.
					if (delResult) {
						// 重新添加收藏
						return add(film);
					}
				} catch (Exception e) {
					// An exception, or a delete that fails, ends with null.
					e.printStackTrace();
				}

				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				// Only an Integer 201 from the re-add counts as success; false, null or any other
				// code shows "替换失败".
				if (new Integer(201).equals(result)) {
					String succ = MyApplication.getStringFromRes(R.string.set_epgfavor_success);
					showExcuteRusultDialog(succ);
				} else {
					showExcuteRusultDialog("替换失败");
				}

				Log.v("replaceEarliestCollection", "result:" + result);

				// The superclass handler runs after the result dialog has been shown.
				super.onPostExecute(result);
			}

		};
		// Hands the in-progress text to ProgressbarTask before execute starts it.
		task.setPreExcuteInfo("正在替换，请稍后…");
		task.execute();
	}

}
