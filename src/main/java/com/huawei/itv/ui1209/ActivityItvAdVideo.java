package com.huawei.itv.ui1209;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import com.huawei.itv.MyApplication;
import com.huawei.itv.dao.DataOpenAPI;
import com.huawei.itv.model.Film;
import com.huawei.itv.util.ItvURL;
import com.huawei.itv.xml.openapi.XMLHandler;

import java.util.List;

/**
 * Sets no layout; it fetches the ad video's entry in the background, hands its play URL to the
 * phone's video player and closes.
 */
public class ActivityItvAdVideo extends Activity {

	private int adVideoId;
	public static final String EXTRA_VIDEO_ID = "com.huawei.itv.EXTRA_AD_VIDEO_ID";
	
	public static final int VIDEO_ID_WHAT_IS_ITV_CHILDREN = 1409935;
	
	public static final int VIDEO_ID_WHAT_IS_ITV_FAMILY = 1409939;
	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if(intent != null)
        {
        	int vId = intent.getIntExtra(EXTRA_VIDEO_ID, 0);
        	// A missing extra reads as 0, so no task starts and the activity stays open with no
        	// layout.
        	if(vId != 0)
        	{
        		VideoTask vTask = new VideoTask(vId);
				vTask.execute();
        	}
        }
        
    }
    
    class VideoTask extends AsyncTask<Object,Object,Object>{
		private int videoId;
		public VideoTask(int id){
			this.videoId = id;
		}
		@Override
		protected Object doInBackground(Object... params) {
			Object result = null;
			String finalUrl = ItvURL.AD_VIDEO_URL(videoId);
			try {
				result = DataOpenAPI
						.getContents(null,finalUrl, null,true);
			} catch (Exception e) {
				// Returning the exception hands the failure to onPostExecute, which treats it like
				// an empty result.
				result = e;
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// Only an XMLHandler result is read; anything else becomes null.
			List<Object> films = result instanceof XMLHandler ? ((XMLHandler) result).getList() : null;
			if (films == null || films.isEmpty()) {
				MyApplication.toast("获取视频失败！");
			} else {
				Intent play = new Intent(Intent.ACTION_VIEW);
				play.setDataAndType(Uri.parse(((Film) films.get(0)).getPlayUrl()), "video/*");
				startActivity(play);
			}
			// Finishes after both success and failure.
			finish();
		}
		
		
		
	}
}
