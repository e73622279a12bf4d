/*
 * The activity shows the incoming intent's scheme as its own content, maps the two known schemes
 * to a system settings component and starts it, then closes itself. If no activity matches, it
 * stays open behind an error dialog whose button finishes it.
 */
package com.huawei.itv.ui1209;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * 根据Intent的scheme打开系统无线网络设置或手机网络设置的中转Activity。
 * 
 */
public class ActivitySettings extends Activity {

	/**
	 * Compared with the scheme of the launching intent; any other scheme leaves the target class
	 * unset.
	 */
	public static final String SCHEME_WIFI_SITTINGS = "itvwifisettings";
	public static final String SCHEME_MOBILE_SITTINGS = "itvmobilesettings";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		ScrollView sc = new ScrollView(this);
		TextView t = new TextView(this);
		t.setPadding(5, 0, 0, 0);
		String scheme = intent.getScheme();
		t.setText(scheme == null ? "No Scheme" : scheme);
		sc.addView(t);
		setContentView(sc);
		
		String startAcName = null;
		String startPkgName = null;
		// Wi-Fi uses the Settings app's WifiSettings page, and mobile uses the phone app's network
		// settings.
		if (SCHEME_WIFI_SITTINGS.equals(scheme)) {
			startAcName = "com.android.settings.wifi.WifiSettings";
			startPkgName = "com.android.settings";
		} else if (SCHEME_MOBILE_SITTINGS.equals(scheme)) {
			startAcName = "com.android.phone.Settings";
			startPkgName = "com.android.phone";
		}
		Intent settingIntent = new Intent();
		// With any other scheme the empty intent finds no page, and the dialog below shows.
		if (startPkgName != null)
			settingIntent.setClassName(startPkgName, startAcName);
		// finish() runs only after a successful start, so on failure this screen stays visible
		// under the dialog.
		try {
			startActivity(settingIntent);
			finish();
		} catch (ActivityNotFoundException ex) {
			// 指定的包和类名不存在，向用户抛出个错误提示，取消页面。
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			String s = "无法打开手机wifi/网络设置页面，请手动打开手机设置，关闭wifi网络并打开移动网络。";
			
			TextView msgText = new TextView(this);
			msgText.setTextColor(Color.WHITE);
			msgText.setPadding(5, 0, 0, 0);
			msgText.setText(s);
			
			builder.setView(msgText);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ActivitySettings.this.finish();
				}
			});
			builder.create().show();
		}
	}
}
