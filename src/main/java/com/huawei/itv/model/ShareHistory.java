/*
 * Plain holder for one phone number's share history: a points balance, the points used, and a list
 * of Share records. Each Share gives a recipient, a status code and three date strings. The string
 * constants are never read by this class itself, and nothing here parses or validates values.
 */
package com.huawei.itv.model;

import java.util.LinkedList;
import java.util.List;

public class ShareHistory {

	public static final String XML_NAME_shareHistory = "ShareHistory";
	public static final String XML_NAME_points = "Points";
	public static final String XML_NAME_USED_points = "UsedPoints";
	public static final String XML_NAME_shareFrom = "ShareFrom";
	
	private String phoneNumber;
	
	/**
	 * Starts at -1, not 0, so a caller can tell an unset value apart from a zero balance.
	 */
	private int points = -1;
	
	private int usedPoints;
	
	public int getUsedPoints() {
		return usedPoints;
	}

	public void setUsedPoints(int usedPoints) {
		this.usedPoints = usedPoints;
	}

	/**
	 * Starts empty rather than null, and getShareList returns this same list, so a caller's edits
	 * change this object; setShareList may replace it with null.
	 */
	private LinkedList<Share> shareList = new LinkedList<ShareHistory.Share>();

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public int getPoints() {
		return points;
	}

	public void setPoints(int points) {
		this.points = points;
	}

	public List<Share> getShareList() {
		return shareList;
	}

	public void setShareList(LinkedList<Share> shareList) {
		this.shareList = shareList;
	}
	
	public static class Share{
		public static final String XML_NAME_Share = "Share";
		public static final String XML_NAME_shareTo = "ShareTo";
		public static final String XML_NAME_shareStatus = "ShareStatus";
		public static final String XML_NAME_shareDate = "ShareDate";
		public static final String XML_NAME_downloadDate= "DownloadDate";
		public static final String XML_NAME_openDate = "OpenDate";
		
		/**
		 * Status codes paired with the labels below: 0 is share sent, 1 is share downloaded, 2 is
		 * share succeeded.
		 */
		public static final String STATUS_SHARE = "0";
		public static final String STATUS_DOWNLOAD = "1";
		public static final String STATUS_OPEN = "2";
		
		public static final String STATUS_NAME_SHARE = "分享已发出";
		public static final String STATUS_NAME_DOWNLOAD = "分享已被下载";
		public static final String STATUS_NAME_OPEN = "分享成功";
		
		private String shareTo;
		
		private String shareStatus;
		
		/**
		 * Dates stay as raw strings; no format is checked here.
		 */
		private String shareDate;
		
		private String downloadDate;
		
		private String openDate;

		public String getShareTo() {
			return shareTo;
		}

		public void setShareTo(String shareTo) {
			this.shareTo = shareTo;
		}

		public String getShareStatus() {
			return shareStatus;
		}

		public void setShareStatus(String shareStatus) {
			this.shareStatus = shareStatus;
		}

		public String getShareDate() {
			return shareDate;
		}

		public void setShareDate(String shareDate) {
			this.shareDate = shareDate;
		}

		public String getDownloadDate() {
			return downloadDate;
		}

		public void setDownloadDate(String downloadDate) {
			this.downloadDate = downloadDate;
		}

		public String getOpenDate() {
			return openDate;
		}

		public void setOpenDate(String openDate) {
			this.openDate = openDate;
		}
		
		
		
	}
	
}
