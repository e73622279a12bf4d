/*
 * Holds one channel's id, number and name, its current and next programme values, a click count
 * and the time a schedule was last requested for it. getCurrent and getNext put the DEFAULT
 * placeholder in place of null or empty values, while isLoad reports whether current was ever set.
 * compareTo orders channels by lastRequestScheduleTime, most recent first, and the
 * CHANNEL_COL_NAME_* constants hold column names spelled like the fields.
 */
package com.huawei.itv.model;

/**
 * 频道
 *
 */
public class Channel extends BaseBean implements Comparable<Channel>
{

  private static final long serialVersionUID = 1L;

  public static final String CHANNEL_COL_NAME_CHANNEL_ID = "channel_id";

  public static final String CHANNEL_COL_NAME_CHANNEL_NUMBER = "channel_number";

  public static final String CHANNEL_COL_NAME_CHANNEL_NAME = "channal_name";

  public static final String CHANNEL_COL_NAME_LAST_UPDATE_TIME = "latest_update_time";

  public static final String CHANNEL_COL_NAME_CHANNEL_CLICK_TIMES = "channel_click_times";

  public static final String CHANNEL_COL_NAME_LAST_UPDATE_TIME_FORMAT = "latest_update_time_format";

  /**
   * 频道ID, etc:CCTV1/CCTV3
   */
  private String channel_id;

  /**
   * 频道号
   */
  private String channel_number;

  /**
   * 频道名字
   */
  private String channal_name;

  /**
   * 最近更新时间
   */
  private long latest_update_time;

  private String channel_click_times; // 频道点击次数

  /**
   * Sort key for compareTo; it stays 0 until set, so a channel never requested sorts after every
   * channel with a larger value.
   */
  private long lastRequestScheduleTime;

  private String next;

  private static final String DEFAULT = "加载中..";

  /**
   * 是否是当前频道
   */
  private boolean currentChannel;

  public String getCid()
  {
    return channel_id;
  }

  public void setCid(String cid)
  {
    this.channel_id = cid;
  }

  public String getName()
  {
    return channal_name;
  }

  public void setName(String name)
  {
    this.channal_name = name;
  }

  public String getChannelNo()
  {
    return channel_number;
  }

  public void setChannelNo(String channelNo)
  {
    this.channel_number = channelNo;
  }

  public long getLatest_update_time()
  {
    return latest_update_time;
  }

  public void setLast_update_time(long last_update_time)
  {
    this.latest_update_time = last_update_time;
  }

  private String current;

  /**
   * True once setCurrent received any non-null value, even an empty string, for which getCurrent
   * still shows DEFAULT.
   */
  public boolean isLoad()
  {
    return this.current != null;
  }

  public String getCurrent()
  {
    // Null and empty both map to DEFAULT, so callers never see null or an empty value here.
    return current == null || "".equals(current) ? DEFAULT : current;
  }

  public long getLastRequestScheduleTime()
  {
    return lastRequestScheduleTime;
  }

  public void setLastRequestScheduleTime(long lastRequestScheduleTime)
  {
    this.lastRequestScheduleTime = lastRequestScheduleTime;
  }

  public void setCurrent(String current)
  {
    this.current = current;
  }

  /**
   * Same fallback as getCurrent, but next has no loaded flag, so an unset next and an empty next
   * look alike.
   */
  public String getNext()
  {
    return next == null || "".equals(next) ? DEFAULT : next;
  }

  public void setNext(String next)
  {
    this.next = next;
  }

  /**
   * Sorts by lastRequestScheduleTime, latest first. For example, this=1000 and another=3000 gives
   * a positive result, so this sorts after. A null argument returns 1.
   */
  @Override
  public int compareTo(Channel another)
  {
    return another == null ? 1 : Long.valueOf(another.lastRequestScheduleTime).compareTo(lastRequestScheduleTime);
  }

  public boolean isCurrentChannel()
  {
    return currentChannel;
  }

  public void setCurrentChannel(boolean currentChannel)
  {
    this.currentChannel = currentChannel;
  }

  public String getChannel_click_times()
  {
    return channel_click_times;
  }

  public void setChannel_click_times(String channel_click_times)
  {
    this.channel_click_times = channel_click_times;
  }

}
