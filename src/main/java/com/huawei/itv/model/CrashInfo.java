/*
 * Captures one crash report as strings: time, screen size from MyApplication, device build fields,
 * subscriber id, app name, message and stack trace. The Context-and-Throwable constructor fills
 * them in two try blocks that swallow errors, so a failure leaves every field not yet assigned at
 * its empty-string default instead of throwing. getGetParamString then pairs COLS with the field
 * values in the same order and joins them through getKVPaire into a URL query string. The
 * remaining constants name a database file, a table and its create statement, and report-result
 * keys.
 */
package com.huawei.itv.model;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.huawei.itv.CrashHandler;
import com.huawei.itv.MyApplication;

import java.io.Serializable;
import java.net.URLEncoder;

public class CrashInfo
  implements Serializable
{
  private static final long serialVersionUID = -687754544455887225L;

  public static final String DB_NAME_CRASH_INFO = "ItvCrashInfo2.sqlite";

  public static final String ITV_CRASH_INFO = "itv_crash_info";

  public static final String CRASH_TIME = "crash_time";

  public static final String SCREEN_WIDTH = "screen_width";

  public static final String SCREEN_HEIGHT = "screen_height";

  public static final String CRASH_TRACE = "crash_trace";

  public static final String CRASH_MSG = "crash_msg";

  public static final String BUILD_MODEL = "build_model";

  public static final String BUILD_VERSION_RELEASE = "build_version_release";

  public static final String BUILD_FINGER_PRINT = "build_finger_print";

  public static final String BUILD_DEVICE = "build_device";

  public static final String IMSI = "imsi";

  public static final String APP_NAME = "app_name";

  public static final String APP_VERSION = "app_version";

  public static final String EXCEPTION_DESCRIPTION = "exception_description";
  
  public static final String REPORT_RESULT_NAME = "report_result";
  
  public static final String REPORT_RESULT_OK = "report_ok";
  
  public static final String REPORT_RESULT_FAIL = "report_fail";

  public static final String CREATE_SQL = "create table itv_crash_info (crash_time           datetime,screen_width         integer,screen_height        integer,crash_trace          varchar(2000),crash_msg            varchar(1000),build_model          varchar(100),build_version_release varchar(100),build_finger_print   varchar(300),build_device         varchar(100),imsi         \t\tvarchar(50),app_name         \tvarchar(20))";

  /**
   * Must stay index for index with the vs array in getGetParamString, 13 entries each; a
   * reordering puts values under the wrong keys, and a longer COLS overruns vs.
   */
  public static final String[] COLS = {CRASH_TIME, SCREEN_WIDTH, SCREEN_HEIGHT, CRASH_TRACE, CRASH_MSG, BUILD_MODEL,
                                       BUILD_VERSION_RELEASE, BUILD_FINGER_PRINT, BUILD_DEVICE, IMSI, APP_NAME, APP_VERSION,
                                       EXCEPTION_DESCRIPTION};

  /**
   * Every field starts empty rather than null; getKVPaire sends empty and null alike as an empty
   * value.
   */
  private String crashTime = ""; // 崩溃时间（毫秒）
  private String screenWidth = ""; // 屏幕宽度
  private String screenHeight = ""; // 屏幕高度
  private String crashTrace = "";// 异常的堆栈信息
  private String crashMsg = "";// 异常信息
  private String buildModel = "";// 手机型号
  private String buildVersionRelease = "";// android系统版本
  private String buildFingerPrint = "";// 系统指纹
  private String buildDevice = "";// 设备名
  private String imsi = "";// imsi
  private String appName = "";// APP NAME
  private String appVersion = "";// APP VERSION
  private String exceptionDescription = "";// 异常类型

  public CrashInfo() {
    super();
  }

  public CrashInfo(Context context, Throwable throwable) {
    // Kept in its own try so a missing telephony service or a SecurityException from
    // getSubscriberId does not stop the capture below.
    try {

      TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
      String subscriberId = telephonyManager.getSubscriberId();
      // A null id keeps the empty default.
      this.imsi = subscriberId == null ? this.imsi : subscriberId;

    } catch (Exception e) {

    }

    try {
      // A null here or from getMessage below is stored as is; getKVPaire later sends it as an
      // empty value.
      this.appName = context.getApplicationInfo().name;
      // Epoch milliseconds as a decimal string.
      this.crashTime = "" + System.currentTimeMillis();
      this.screenWidth = "" + MyApplication.WIDTH;
      this.screenHeight = "" + MyApplication.HEIGHT;
      // A null throwable throws here and lands in the catch, leaving crashMsg and every later
      // field in this block empty while those above keep their values.
      this.crashMsg = throwable.getMessage();
      this.buildModel = Build.MODEL;
      this.buildVersionRelease = Build.VERSION.RELEASE;
      this.buildFingerPrint = Build.FINGERPRINT;
      this.buildDevice = Build.DEVICE;
      this.crashTrace = CrashHandler.resoveStackTrace(throwable);
    } catch (Exception e) {

    }
  }

  /**
   * Writes the same field as setExceptionDescription, which becomes the last pair of the query.
   */
  public void setType(String type) {
    this.exceptionDescription = type;
  }

  public String getGetParamString() {

    // The result holds only the query part and begins with "?", e.g.
    // ?crash_time=1000&screen_width=720&... with each value encoded.
    StringBuffer sb = new StringBuffer();

    String[] vs = {crashTime, screenWidth, screenHeight, crashTrace, crashMsg, buildModel, buildVersionRelease,
                   buildFingerPrint, buildDevice, imsi, appName, appVersion, exceptionDescription};

    for (int i = 0; i < COLS.length; i++) {
      sb.append(getKVPaire(i == 0, COLS[i], vs[i]));
    }

    return sb.toString();
  }

  /**
   * first marks the first pair and picks "?" over "&". Only the value is URL-encoded, and a null value
   * becomes empty, so (false, "crash_msg", null) gives "&crash_msg=".
   */
  public static String getKVPaire(boolean first, String k, String v) {
    StringBuffer sb = new StringBuffer();
    // The one-argument encode uses the platform default charset and turns spaces into "+".
    v = v == null ? "" : URLEncoder.encode(v);
    return sb.append(first ? "?" : "&").append(k).append("=").append(v).toString();
  }

  public String getCrashTime() {
    return crashTime;
  }

  public void setCrashTime(String crashTime) {
    this.crashTime = crashTime;
  }

  public String getScreenWidth() {
    return screenWidth;
  }

  public void setScreenWidth(String screenWidth) {
    this.screenWidth = screenWidth;
  }

  public String getScreenHeight() {
    return screenHeight;
  }

  public void setScreenHeight(String screenHeight) {
    this.screenHeight = screenHeight;
  }

  public String getCrashTrace() {
    return crashTrace;
  }

  public void setCrashTrace(String crashTrace) {
    this.crashTrace = crashTrace;
  }

  public String getCrashMsg() {
    return crashMsg;
  }

  public void setCrashMsg(String carshMsg) {
    this.crashMsg = carshMsg;
  }

  public String getBuildModel() {
    return buildModel;
  }

  public void setBuildModel(String buildModel) {
    this.buildModel = buildModel;
  }

  public String getBuildVersionRelease() {
    return buildVersionRelease;
  }

  public void setBuildVersionRelease(String buildVersionRelease) {
    this.buildVersionRelease = buildVersionRelease;
  }

  public String getBuildFingerPrint() {
    return buildFingerPrint;
  }

  public void setBuildFingerPrint(String buildFingerPrint) {
    this.buildFingerPrint = buildFingerPrint;
  }

  public String getBuildDevice() {
    return buildDevice;
  }

  public void setBuildDevice(String buildDevice) {
    this.buildDevice = buildDevice;
  }

  public String getImsi() {
    return imsi;
  }

  public void setImsi(String imsi) {
    this.imsi = imsi;
  }

  public String getAppName() {
    return appName;
  }

  public void setAppName(String appName) {
    this.appName = appName;
  }

  public String getAppVersion() {
    return appVersion;
  }

  public void setAppVersion(String appVersion) {
    this.appVersion = appVersion;
  }

  public String getExceptionDescription() {
    return exceptionDescription;
  }

  public void setExceptionDescription(String exceptionDescription) {
    this.exceptionDescription = exceptionDescription;
  }

}
