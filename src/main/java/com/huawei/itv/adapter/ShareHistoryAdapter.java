/*
 * Shows a share history as rows of recipient number, share status and send time, working on the
 * list reference given to the constructor. Rows whose status is "2" get a translucent white
 * background and all others a transparent one.
 */
package com.huawei.itv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.itv.MyApplication;
import com.huawei.itv.model.ShareHistory;
import com.huawei.itv.util.ItvDateUtil;
import com.huawei.itv.view.R;

import java.util.List;

public class ShareHistoryAdapter extends BaseAdapter {

	List<ShareHistory.Share> shareList;

	public ShareHistoryAdapter(List<ShareHistory.Share> shareL) {

		shareList = shareL;
	}

	public int getCount() {
		return shareList.size();
	}

	/**
	 * Returns null for positions at or past the end instead of throwing; negative positions still
	 * reach get.
	 */
	public Object getItem(int position) {
		if (position < shareList.size())
			return shareList.get(position);
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		final ShareHistory.Share share = shareList.get(position);

		// Inflates through the application instance from MyApplication, so rows do not depend on
		// an Activity.
		if (convertView == null) {
			LayoutInflater inflate = (LayoutInflater) MyApplication
					.getInstance().getSystemService(
							Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflate.inflate(R.layout.ui1209_share_itv_history_item, null);
		}

		LinearLayout item = (LinearLayout) convertView;
		TextView toMobile = (TextView) item.findViewById(R.id.to_mobile);
		TextView status = (TextView) item.findViewById(R.id.status);
		TextView shareDate = (TextView) item.findViewById(R.id.share_date);

		String to = share.getShareTo();
		String st = share.getShareStatus();
		// Only the status string "2" counts as success; null or any other value shows the
		// in-progress label.
		String stName = "2".equals(st) ? "分享成功" : "分享进行中…";

		String sd = share.getShareDate();
		String dd = share.getDownloadDate();
		String cd = share.getOpenDate();

		String sFd = formatDate(sd);
		formatDate(dd);
		formatDate(cd);

		// A null recipient shows the unknown label in place of the number.
		toMobile.setText("号码：" + (to == null ? "未知" : to));
		status.setText("分享状态：" + stName);
		
		// An empty formatted date also falls back to the unknown label.
		shareDate.setText("分享发出时间：" + (sFd.length() == 0 ? "未知" : sFd));
		
		// 0x55ffffff is white at alpha 0x55, a light tint for successful shares; 0x00000000
		// removes the tint from recycled rows.
		convertView.setBackgroundColor(stName.equals("分享成功") ? 0x55ffffff
				: 0x00000000);

		return convertView;
	}

	/**
	 * Converts a yyyyMMddHHmmss timestamp into the short month, day, hour and minute display
	 * pattern.
	 */
	private String formatDate(String dateStr) {
		return ItvDateUtil.formatDateFomPattern("yyyyMMddHHmmss",
				"M月d日 H时mm分", dateStr);
	}
}
