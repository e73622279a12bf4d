/*
 * Holds one programme entry: date, id, name, channel name, start, run and end, status, plain and
 * rating, all text except the int status. getSCName puts DEFAULT in place of a null or empty name,
 * setStart appends to any start already set instead of replacing it, and equals and hashCode go by
 * scid only. The SCHEDULE_COL_NAME_* constants hold column names.
 */
package com.huawei.itv.model;

public class Schedule extends BaseBean
{

  private static final long serialVersionUID = 1L;

  public static final String SCHEDULE_COL_NAME_DATE = "tv_program_date";

  public static final String SCHEDULE_COL_NAME_START_TIME = "tv_program_start_time";

  public static final String SCHEDULE_COL_NAME_RUN = "tv_program_run_time";

  public static final String SCHEDULE_COL_NAME_CHANNEL_ID = "channel_id";

  public static final String SCHEDULE_COL_NAME_CHANNEL_NAME = "channal_name";

  public static final String SCHEDULE_COL_NAME_ACT_ID = "tv_program_id";

  public static final String SCHEDULE_COL_NAME_ACT_NAME = "tv_program_name";

  public static final String SCHEDULE_COL_NAME_STATUS = "tv_program_status";

  public static final String SCHEDULE_COL_NAME_PLAIN = "tv_program_plain";

  public static final String SCHEDULE_COL_NAME_RATING = "tv_program_rating";

  /**
   * Five distinct values 1 to 5; a new Schedule has status 0, which matches none of them.
   */
  public static final int IS_PLAY = 1;

  public static final int IS_NEXT = 2;

  public static final int IS_AFTER = 3;

  public static final int IS_OVER = 4;

  public static final int IS_REMINDER = 5;

  private String scDate;

  /**
   * 节目单ID
   */
  private String scid;

  /**
   * 节目名称
   */
  private String scname;

  // 频道名字
  private String cName;

  /**
   * 节目开始时间
   */
  private String start;

  /**
   * 节目运行时间
   */
  private String run;

  /**
   * 节目结束时间
   */
  private String end;

  /**
   * 节目状态，取值见 IS_PLAY 等常量
   */
  private int status;

  /**
   * 节目期数
   */
  private String plain;

  /**
   * 节目评级
   */
  private String rating;

  private static final String DEFAULT = "未知";

  public String getcName()
  {
    return cName;
  }

  public void setcName(String cName)
  {
    this.cName = cName;
  }

  public String getSCid()
  {
    return scid;
  }

  public void setSCid(String cid)
  {
    this.scid = cid;
  }

  public String getSCName()
  {
    // The fallback is not stored; scname stays null or empty.
    return scname != null && !"".equals(scname) ? scname : DEFAULT;
  }

  public void setSCName(String name)
  {
    this.scname = name;
  }

  public String getStart()
  {
    return start;
  }

  public void setStart(String start)
  {
    // First call stores the value and each later call appends, so setStart("20:") then
    // setStart("30") yields "20:30"; no method clears start, so a fresh value needs a fresh
    // object.
    if (this.start == null) {
      this.start = start;
    } else {
      // A null argument after a value appends the text "null", since StringBuffer.append(String)
      // writes null that way.
      StringBuffer sb = new StringBuffer(this.start);
      sb.append(start);
      this.start = sb.toString();
    }
  }

  public String getRun()
  {
    return run;
  }

  public void setRun(String run)
  {
    this.run = run;
  }

  public String getEnd()
  {
    return end;
  }

  public void setEnd(String end)
  {
    this.end = end;
  }

  public int getStatus()
  {
    return status;
  }

  public void setStatus(int status)
  {
    this.status = status;
  }

  /**
   * Equality and hash use scid alone, so schedules that share a scid collapse to one entry in a
   * HashSet. Schedules without a scid equal each other only.
   */
  @Override
  public boolean equals(Object obj)
  {
    // instanceof also rejects null, so equals(null) is false.
    if (!(obj instanceof Schedule)) {
      return false;
    }
    Schedule s = (Schedule)obj;
    return this.scid == null ? s.scid == null : this.scid.equals(s.scid);
  }

  @Override
  public int hashCode()
  {
    // Agrees with equals: equal schedules share a scid and so a hash, and every scid-less schedule
    // hashes to 0.
    return this.scid == null ? 0 : this.scid.hashCode();
  }

  public String getPlain()
  {
    return plain;
  }

  public void setPlain(String plain)
  {
    this.plain = plain;
  }

  public String getRating()
  {
    return rating;
  }

  public void setRating(String rating)
  {
    this.rating = rating;
  }

  public String getScDate()
  {
    return scDate;
  }

  public void setScDate(String scDate)
  {
    this.scDate = scDate;
  }
}
