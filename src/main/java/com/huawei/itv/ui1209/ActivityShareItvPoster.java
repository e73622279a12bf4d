/*
 * Shows the poster layout with a share button and a back button, with the activity itself handling
 * both clicks.
 */
package com.huawei.itv.ui1209;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.huawei.itv.model.APN;
import com.huawei.itv.util.ItvMessage;
import com.huawei.itv.view.R;

/**
 * Poster screen of the "推荐有礼" campaign. Its button goes to ItvMessage.shareItv, which finishes
 * this screen when it moves on to ActivityShareItv.
 */
public class ActivityShareItvPoster extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui1209_share_itv_poster);
		findViewById(R.id.button1).setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button1:
			// Sharing is skipped while a number detection is running, as in MoreItemLinear.
			if (!APN.isTrying()) {
				ItvMessage.shareItv(this);
			}
			break;
		case R.id.btn_back:
			// Back only closes this screen and returns nothing to the caller.
			finish();
			break;
		default:
			break;
		}
	}
}
