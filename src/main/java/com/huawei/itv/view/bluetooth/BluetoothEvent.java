/*
 * Builds XML request strings for three commands: a key event, a sync-to-screen of a media item,
 * and a text event. Each builder writes the same envelope of cmd, param and seq. It stamps the
 * request with the static counter seq and then increments it, so the sequence number is shared by
 * all instances and every command kind.
 */
package com.huawei.itv.view.bluetooth;

public class BluetoothEvent {
	/**
	 * Starts at 0 and rises by one per built request; a key event followed by a text event carry
	 * seq 0 and 1.
	 */
	private static int seq ;
	public String getkeyEventXML(String keyCode){
		StringBuffer sb = new StringBuffer();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<request>");
		sb.append("<cmd>KeyEvent</cmd>");
		sb.append("<param>");
		sb.append("<action>0</action >");
		// Values are inserted as given; a null argument appears as the text null.
		sb.append("<keycode>" + keyCode + "</keycode>");
		sb.append("</param>");
		sb.append("<seq>" + seq + "</seq>");
		sb.append("</request>");
		seq++;
		return sb.toString();
	}
	
	public String getSyncToScreenXML(String mediaCode,String mediaType){
		StringBuffer sb = new StringBuffer();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<request>");
		sb.append("<cmd>SyncToScreen</cmd>");
		sb.append("<param>");
		sb.append("<mediaCode>" + mediaCode + "</mediaCode >"); 
		sb.append("<mediaType>" + mediaType + "</mediaType>"); 
		// entryID and playByTime are sent empty and playByBookmark is fixed at 0.
		sb.append("<entryID></entryID><playByBookmark>0</playByBookmark><playByTime></playByTime>");
		sb.append("</param>");
		sb.append("<seq>" + seq + "</seq>");
		sb.append("</request>");
		seq++;
		return sb.toString();
	}
	
	public String getTextEventXML(String text,String inputMode,String encode){
		StringBuffer sb = new StringBuffer();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<request>");
		sb.append("<cmd>TextEvent</cmd>");
		sb.append("<param>");
		sb.append("<text>" + text + "</text >");
		sb.append("<inputMode>" + inputMode + "</inputMode>");
		sb.append("<encode >" + encode + "</encode >");
		sb.append("</param>");
		sb.append("<seq>" + seq + "</seq>");
		sb.append("</request>");
		seq++;
		return sb.toString();
	}
	
	
}
