/*
 * Holds one recommended live program: the channel it airs on, the program's name and id, and start
 * and end times. The times are kept as raw yyyyMMddHHmmss strings, which ItvDateUtil.formatTime
 * can turn into HH:mm for display.
 */
package com.huawei.itv.model;

/**
 * 推荐的直播节目 (filled by XMLRecommendChannelHandler; times are yyyyMMddHHmmss)
 */
public class CommendChannel extends BaseBean {

    private static final long serialVersionUID = 1L;

    private String channelId;

    /**
     * The accessors keep the same spelling, getChanneName and setChanneName.
     */
    private String channeName;

    private String programName;

    /**
     * Kept as text, so a null or malformed value formats to an empty string through
     * ItvDateUtil.formatTime instead of throwing.
     */
    private String programStartTime;

    private String programEndTime;

    /**
     * Kept apart from channelId, since one channel carries many programs.
     */
    private String programId;

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getChanneName() {
        return channeName;
    }

    public void setChanneName(String channeName) {
        this.channeName = channeName;
    }

    public String getProgramName() {
        return programName;
    }

    public void setProgramName(String programName) {
        this.programName = programName;
    }

    public String getProgramStartTime() {
        return programStartTime;
    }

    public void setProgramStartTime(String programStartTime) {
        this.programStartTime = programStartTime;
    }

    public String getProgramEndTime() {
        return programEndTime;
    }

    public void setProgramEndTime(String programEndTime) {
        this.programEndTime = programEndTime;
    }

    public String getProgramId() {
        return programId;
    }

    public void setProgramId(String programId) {
        this.programId = programId;
    }
}
