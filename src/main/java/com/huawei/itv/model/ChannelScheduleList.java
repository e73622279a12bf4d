/*
 * Plain holder for one channel and two of its programmes, each programme described by id, name,
 * start, end and run, all kept as strings. Apart from NODE_channel, each NODE_* constant holds the
 * exact name of one field. Nothing is parsed, validated or defaulted, so any field never set reads
 * back as null.
 */
package com.huawei.itv.model;

/**
 * Has no equals or hashCode, so two instances with the same values are still distinct in a set or
 * map.
 */
public class ChannelScheduleList {

	/**
	 * The only NODE_* constant with no field of the same name.
	 */
	public static final String NODE_channel = "channel";
	
	public static final String NODE_channelId = "channelId";
	
	public static final String NODE_channelName = "channelName";
	
	public static final String NODE_channelNo = "channelNo";
	
	public static final String NODE_currentScheduleId = "currentScheduleId";
	
	public static final String NODE_currentScheduleName = "currentScheduleName";
	
	public static final String NODE_currentScheduleStart = "currentScheduleStart";
	
	public static final String NODE_currentScheduleEnd = "currentScheduleEnd";
	
	public static final String NODE_currentScheduleRun = "currentScheduleRun";
	
	public static final String NODE_nextScheduleId = "nextScheduleId";
	
	public static final String NODE_nextScheduleName = "nextScheduleName";
	
	public static final String NODE_nextScheduleStart = "nextScheduleStart";
	
	public static final String NODE_nextScheduleEnd = "nextScheduleEnd";
	
	public static final String NODE_nextScheduleRun = "nextScheduleRun";
	
	/**
	 * Times are Strings too, so a malformed start or end is stored as given and any parsing falls
	 * to the caller.
	 */
	private String channelId;
	
	private String channelName;
	
	private String channelNo;
	
	/**
	 * The current* group and the next* group hold the same five fields, each with a NODE_*
	 * constant of the same name.
	 */
	private String currentScheduleId;
	
	private String currentScheduleName;
	
	private String currentScheduleStart;
	
	private String currentScheduleEnd;
	
	private String currentScheduleRun;
	
	private String nextScheduleId;
	
	private String nextScheduleName;

	private String nextScheduleStart;

	private String nextScheduleEnd;

	private String nextScheduleRun;

	/**
	 * Every accessor below reads or assigns its field directly, with no null check, trimming or
	 * default.
	 */
	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getChannelName() {
		return channelName;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public String getChannelNo() {
		return channelNo;
	}

	public void setChannelNo(String channelNo) {
		this.channelNo = channelNo;
	}

	public String getCurrentScheduleId() {
		return currentScheduleId;
	}

	public void setCurrentScheduleId(String currentScheduleId) {
		this.currentScheduleId = currentScheduleId;
	}

	public String getCurrentScheduleName() {
		return currentScheduleName;
	}

	public void setCurrentScheduleName(String currentScheduleName) {
		this.currentScheduleName = currentScheduleName;
	}

	public String getCurrentScheduleStart() {
		return currentScheduleStart;
	}

	public void setCurrentScheduleStart(String currentScheduleStart) {
		this.currentScheduleStart = currentScheduleStart;
	}

	public String getCurrentScheduleEnd() {
		return currentScheduleEnd;
	}

	public void setCurrentScheduleEnd(String currentScheduleEnd) {
		this.currentScheduleEnd = currentScheduleEnd;
	}

	public String getCurrentScheduleRun() {
		return currentScheduleRun;
	}

	public void setCurrentScheduleRun(String currentScheduleRun) {
		this.currentScheduleRun = currentScheduleRun;
	}

	public String getNextScheduleId() {
		return nextScheduleId;
	}

	public void setNextScheduleId(String nextScheduleId) {
		this.nextScheduleId = nextScheduleId;
	}

	public String getNextScheduleName() {
		return nextScheduleName;
	}

	public void setNextScheduleName(String nextScheduleName) {
		this.nextScheduleName = nextScheduleName;
	}

	public String getNextScheduleStart() {
		return nextScheduleStart;
	}

	public void setNextScheduleStart(String nextScheduleStart) {
		this.nextScheduleStart = nextScheduleStart;
	}

	public String getNextScheduleEnd() {
		return nextScheduleEnd;
	}

	public void setNextScheduleEnd(String nextScheduleEnd) {
		this.nextScheduleEnd = nextScheduleEnd;
	}

	public String getNextScheduleRun() {
		return nextScheduleRun;
	}

	public void setNextScheduleRun(String nextScheduleRun) {
		this.nextScheduleRun = nextScheduleRun;
	}
	
	
}
