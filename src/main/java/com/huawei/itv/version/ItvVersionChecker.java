/*
 * Reads the installed app's version name and compares it with a version fetched from the server,
 * so callers can decide whether to offer an update. getVersion asks DataServices for the version
 * XML and returns the parsed Version. hasNewVersion then compares that object's dotted code
 * against the local versionName one segment at a time.
 */
package com.huawei.itv.version;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.huawei.itv.dao.DataServices;
import com.huawei.itv.exception.NoSignalException;
import com.huawei.itv.model.Version;
import com.huawei.itv.util.ItvURL;
import com.huawei.itv.xml.openapi.XMLHandler;

import java.io.IOException;

import org.apache.commons.httpclient.HttpException;

/**
 * 版本检查处理
 */

public class ItvVersionChecker
{

	private Context activity;

	public DataServices services = new DataServices();

	public ItvVersionChecker(Context activity)
	{
		this.activity = activity;
	}

	public boolean hasNewVersion(Version serverVersion) throws Exception
	{
		PackageInfo packageInfo = this.activity.getPackageManager()
				.getPackageInfo(this.activity.getPackageName(), 0);
		// Both strings are split on literal dots, and each segment must be a decimal number, or
		// Long.valueOf throws and the exception leaves this method.
		String[] localCode = packageInfo.versionName.split("\\.");
		String[] serverCode = serverVersion.getVersionCode().split("\\.");
		// A missing segment counts as zero, so "1.2" equals "1.2.0". The first differing segment
		// decides: for local 1.9 and server 1.10, 9 is compared with 10 and the result is true.
		for (int i = 0; i < Math.max(localCode.length, serverCode.length); i++) {
			long local = i < localCode.length ? Long.valueOf(localCode[i]) : 0;
			long server = i < serverCode.length ? Long.valueOf(serverCode[i]) : 0;
			if (server != local) {
				return server > local;
			}
		}
		// Equal versions are not an update.
		return false;
	}

	public Version getVersion() throws NoSignalException, HttpException,
            IOException {
		XMLHandler xmlHandler = DataServices.getVersion(this.activity,
				ItvURL.VERSION_URL(), null);
		return (Version) xmlHandler.getObject();
	}

}
