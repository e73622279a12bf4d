/*
 * Bean for one film: ids, descriptive text, picture, play and download links, a term and episode
 * flags. getName, getDesc, getDirect, getActor and getPath never return null or empty, falling
 * back to DEFAULT, and getSmallPicUrl falls back to the cid; getPath and getSmallPicUrl also write
 * their fallback into the field. views starts at the NOT_YET_UPDATE marker so hadUpdateViews can
 * tell an unset count from a received one, and equality and hash rest on cid alone.
 */
package com.huawei.itv.model;

/**
 * 电影信息
 *
 */
public class Film extends BaseBean
{

  private static final long serialVersionUID = 1L;

  /**
   * 电影ID
   */
  private String cid;

  /**
   * 电影名
   */
  private String name;

  /**
   * 描述
   */
  private String desc;

  /**
   * 来源ID
   */
  private String fromUid;

  /**
   * 来源名称： CCTV-1
   */
  private String fromName;

  /**
   * 导演
   */
  private String direct;

  /**
   * 演员
   */
  private String actor;

  /**
   * 播放次数: 78999
   */
  private String views = NOT_YET_UPDATE;

  /**
   * 片长
   */
  private String duration;

  /**
   * 小图 SMALL
   */
  private String smallPicUrl;

  /**
   * MIDDLE
   */
  private String MiddlePicUrl;

  /**
   * 网络图片地址： 大 LARGE
   */
  private String largePicUrl;

  /**
   * 通过该URL可以在线播放 点播地址 mediaURL
   */
  private String playUrl;

  /**
   * 通过该URL可以下载影片 downloadURL
   */
  private String downloadUrl;

  /**
   * 影片存储位置 filePath
   */
  private String path;

  /**
   * week/day/month
   */
  private String term;

  /**
   * 是否是单集
   */
  private boolean episode;

  /**
   * 剧集全集数
   */
  private String episodenum;

  /**
   * 影片是否可以直接点播
   */
  private boolean isPlayEnable;

  /**
   * The value views holds until setViews is called; getViews shows it as an empty string and
   * hadUpdateViews tests for it.
   */
  private static final String NOT_YET_UPDATE = "not_yet_update";

  private static final String DEFAULT = "不详";

  public String getCid()
  {
    return cid;
  }

  public void setCid(String cid)
  {
    this.cid = cid;
  }

  public String getName()
  {
    return name != null && !"".equals(name) ? name : DEFAULT;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public String getDesc()
  {
    return desc != null && !"".equals(desc) ? desc : DEFAULT;
  }

  public void setDesc(String desc)
  {
    this.desc = desc;
  }

  public String getFromUid()
  {
    return fromUid;
  }

  public void setFromUid(String fromUid)
  {
    this.fromUid = fromUid;
  }

  public String getFromName()
  {
    return fromName;
  }

  public void setFromName(String fromName)
  {
    this.fromName = fromName;
  }

  public String getDirect()
  {
    return direct != null && !"".equals(direct) ? direct : DEFAULT;
  }

  public void setDirect(String direct)
  {
    this.direct = direct;
  }

  public String getActor()
  {
    return actor != null && !"".equals(actor) ? actor : DEFAULT;
  }

  public void setActor(String actor)
  {
    this.actor = actor;
  }

  public String getViews()
  {

    // Three cases: null or empty gives "0", the marker gives "", anything else is returned as is;
    // so a new Film reads "" while setViews("") reads "0".
    return views != null && !"".equals(views) ? (NOT_YET_UPDATE.equals(views) ? "" : views) : "0";
  }

  public void setViews(String views)
  {
    this.views = views;
  }

  public boolean hadUpdateViews()
  {
    // True after any setViews call with another value, null included, since only the marker counts
    // as not updated.
    return !NOT_YET_UPDATE.equals(this.views);
  }

  public String getDuration()
  {
    return duration;
  }

  public void setDuration(String duration)
  {
    this.duration = duration;
  }

  public String getSmallPicUrl()
  {
    // Stores the cid as the picture URL, so later calls keep returning it even if the cid changes;
    // a null cid leaves the field null and the check runs again next time.
    if (smallPicUrl == null || "".equals(smallPicUrl)) {
      smallPicUrl = getCid();
    }
    return smallPicUrl;
  }

  public void setSmallPicUrl(String smallPicUrl)
  {
    this.smallPicUrl = smallPicUrl;
  }

  public String getMiddlePicUrl()
  {
    return MiddlePicUrl;
  }

  public void setMiddlePicUrl(String middlePicUrl)
  {
    MiddlePicUrl = middlePicUrl;
  }

  public String getLargePicUrl()
  {
    return largePicUrl;
  }

  public void setLargePicUrl(String largePicUrl)
  {
    this.largePicUrl = largePicUrl;
  }

  public String getPlayUrl()
  {
    return playUrl;
  }

  public void setPlayUrl(String playUrl)
  {
    this.playUrl = playUrl;
  }

  public String getDownloadUrl()
  {
    return downloadUrl;
  }

  public void setDownloadUrl(String downloadUrl)
  {
    this.downloadUrl = downloadUrl;
  }

  public String getPath()
  {
    // Writes DEFAULT into path, so the field stays non-empty from here until setPath is called
    // again.
    if ("".equals(path) || path == null) {
      path = DEFAULT;
    }
    return path;
  }

  public void setPath(String path)
  {
    this.path = path;
  }

  /**
   * 影片代办的日期： day/week/month/{20130821}
   *
   * @return
   */
  public String getTerm()
  {
    return term;
  }

  /**
   * 影片代办的日期： day/week/month/{20130821}
   */
  public void setTerm(String term)
  {
    this.term = term;
  }

  /**
   * setTerm does not check against these three values, so any string is kept as the term.
   */
  public static final String DAY_TYPE = "day";

  public static final String WEEK_TYPE = "week";

  public static final String MONTH_TYPE = "month";

  public boolean isEpisode()
  {
    return episode;
  }

  public void setEpisode(boolean episode)
  {
    this.episode = episode;
  }

  public boolean isPlayEnable()
  {
    return isPlayEnable;
  }

  public void setPlayEnable(boolean isPlayEnable)
  {
    this.isPlayEnable = isPlayEnable;
  }

  @Override
  public boolean equals(Object that)
  {
    if (that == null || !(that instanceof Film)) {
      return false;
    }
    Film other = (Film)that;
    // Both cids must be non-null and equal; a null cid on either side gives false.
    if (other.cid == null) {
      return false;
    }

    if (null != this.cid && this.cid.equals(other.cid)) {
      return true;
    }

    return false;
  }

  @Override
  public int hashCode()
  {
    // Agrees with equals, since equal Films share a cid and so a hash; a null cid hashes to 0.
    return this.cid == null ? 0 : this.cid.hashCode();
  }

  public String getEpisodenum()
  {
    return episodenum;
  }

  public void setEpisodenum(String episodenum)
  {
    this.episodenum = episodenum;
  }

}
