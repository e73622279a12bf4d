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
		String localCode = packageInfo.versionName;
		localCode = localCode.replace(".", "");
		String serverCode = serverVersion.getVersionCode();
		serverCode = serverCode.replace(".", "");
		return Long.valueOf(serverCode) > Long.valueOf(localCode);
	}

	public Version getVersion() throws NoSignalException, HttpException,
            IOException {
		XMLHandler xmlHandler = DataServices.getVersion(this.activity,
				ItvURL.VERSION_URL(), null);
		Version version = (Version) xmlHandler.getObject();
		return version;
	}

}
