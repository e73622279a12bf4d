/*
 * Fetches the share history on an AsyncTask worker and passes the result, or the exception that
 * stopped the fetch, to the activity's historyLoad on the UI thread.
 */
package com.huawei.itv.ui1209.tasks;

import android.os.AsyncTask;
import android.widget.ListView;

import com.huawei.itv.dao.DataServices;
import com.huawei.itv.ui1209.ActivityShareItv;

public class ShareHistoryTask extends AsyncTask<Object, Object, Object> {
	ActivityShareItv context;
	public ShareHistoryTask(ActivityShareItv context, ListView listView) {
		this.context = context;
	}

	@Override
	protected Object doInBackground(Object... params) {
		Object result = null;
		
		try {
			result = DataServices.getShareHistory();
		} catch (Exception e) {
			result = e;
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		if ( context != null) {
			context.historyLoad(result);
		}
	}

	/**
	 * Clearing the activity makes a result arriving later be dropped in onPostExecute.
	 */
	public void postTaskExit() {
		context = null;
	}
}
