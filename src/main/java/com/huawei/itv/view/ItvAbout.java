/*
 * An about screen that fills its title and a version label during the base activity's component
 * setup, reading the version name from the package manager through the static getVersion.
 */
package com.huawei.itv.view;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.huawei.itv.ItvBaseActivity;
import com.huawei.itv.view.R;

/** 关于界面 **/
public class ItvAbout extends ItvBaseActivity {

	Compenents compenents = new Compenents();

	@Override
	protected void setContentView() {
		setContentView(R.layout.about);
	}

	@Override
	protected void initializeComponents() {
		compenents.title = (TextView) findViewById(R.id.title);
		compenents.title.setText(getString(R.string.options_about));
		compenents.version = (TextView) findViewById(R.id.itv_version);
		// getVersion falls back to a placeholder text when the package lookup fails, so the label
		// is always filled.
		compenents.version.setText("版本号：" + getVersion(this) + " ");
	}

	/**
	 * 获取版本号
	 * 
	 * @return 当前应用的版本号
	 */
	public static String getVersion(Context con) {
		try {
			PackageManager manager = con.getPackageManager();
			PackageInfo info = manager.getPackageInfo(con.getPackageName(), 0);
			return info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "未知";
		}
	}

	@Override
	protected void loadApplicationData() {
		initBottom();
	}

	@Override
	protected void initializeParams() {
		CURRENT_ACTIVITY_MATCH_OPTION = 8;
	}

	class Compenents {
		/** 版本号 */
		TextView version;

		TextView title;
	}
}
