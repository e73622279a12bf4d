/*
 * Shows an intro screen whose single checkbox is bound to the boolean preference default_toggle in
 * the default shared preferences. The box starts from the stored value, and both ticking it and
 * tapping the bluetooth row write the new value back.
 */
package com.huawei.itv.ui1209;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.huawei.itv.view.R;

public class ActivityShuaipingIntro extends  Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{
	
	
	private CheckBox shuaiping;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.ui1209_shuaiping_intro);
		findViewById(R.id.more_option_bluetooth).setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
		
		View pullup = findViewById(R.id.check_blutooth_shuaiping);
		if (pullup != null) {
			// Defaults to false when the preference has never been saved.
			boolean useDes = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("default_toggle", false);
			shuaiping = (CheckBox) pullup;
			shuaiping.setChecked(useDes);
			shuaiping.setOnCheckedChangeListener(this);
		}
		super.onCreate(savedInstanceState);
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.more_option_bluetooth:
			if (shuaiping != null) {
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ActivityShuaipingIntro.this);
				boolean useDes = sp.getBoolean("default_toggle", false);
				// setChecked fires onCheckedChanged, which stores the same inverted value, so the
				// value is written twice.
				shuaiping.setChecked(!useDes);
				sp.edit().putBoolean("default_toggle", !useDes).commit();
			}
			break;
		case R.id.btn_back:
			finish();
		default:
			break;
		}
	}

	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ActivityShuaipingIntro.this);
		sp.edit().putBoolean("default_toggle", isChecked).commit();
	}
	
}
