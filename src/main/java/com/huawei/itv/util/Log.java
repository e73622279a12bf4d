/*
 * Logging methods that are gated or empty, plus saveLog, which appends timestamped entries to a
 * per-day file on external storage under Android/<package name>/. saveLog first calls
 * createLogFileIfNotExists to make the directory and file, then writes to the path from
 * getLogPath. Both methods build the same name from the log_ prefix and the current date in
 * yyyy_M_d form, so the two must be changed together. Failures such as unmounted storage or I/O
 * errors are swallowed rather than reported.
 */
package com.huawei.itv.util;

import android.os.Environment;

import com.huawei.itv.MyApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Log {
	public static final String ITV_LOG = "log_";
	/**
	 * Read by v and isLogInfo; it starts false and no method here assigns it.
	 */
	private static boolean logInfo = false;
	/**
	 * Gates saveLog.
	 */
	private static boolean saveLogToLocal = true;
	
	public static boolean isLogInfo() {
		return logInfo;
	}
	
	public static void v(String tag, String msg){
		if(logInfo){
			"DataServices".equals(tag);
		}
	}
	
	public static void d(String tag, String msg){
	}
	
	public static void i(String tag, String msg){
	}
	
	public static void w(String tag, String msg){
	}
	
	public static void e(String tag, String msg){
	}

	public static void e(String tag, String msg, Throwable tr){
	}
	
	/**
	 * <p>方法名称: saveLog</p>
	 * <p>功能说明: 保存log</p>
	 * @param tag
	 * @param msg
	 */
	public static void saveLog(String tag, String msg){
		if(saveLogToLocal){
			// Its false result is ignored; if storage is not mounted, the FileWriter below fails
			// and the IOException is dropped.
			createLogFileIfNotExists();
			String logPath = getLogPath();
			
			File logFile = new File(logPath);
			try {
				// Only the time of day goes into each entry, since the date is already in the file
				// name; a new formatter per call avoids sharing SimpleDateFormat, which is not
				// thread-safe.
				SimpleDateFormat formetter = new SimpleDateFormat("H:mm:ss.SSS");
				String suffix = "(" + formetter.format(new Date()) + ")";
				// Append mode keeps the entries already written to that day's file.
				FileWriter fw = new FileWriter(logFile, true);
				try {
					fw.append("===========================");
					fw.append("\ntag:" + tag + "  " + suffix + ":\nmsg:" + msg + "\n\n\n");
				} finally {
					fw.close();
				}
			} catch (IOException e) {
			}
		}
	}
	
	
	/**
	 * <p>方法名称: getLogPath</p>
	 * <p>功能说明: 取得log文件路径</p>
	 * @return
	 */
	public static String getLogPath() {
		File sdFile = Environment.getExternalStorageDirectory();
		// M and d are not zero-padded, so single-digit months and days give shorter file names.
		SimpleDateFormat formetter = new SimpleDateFormat("yyyy_M_d");
		String suffix = formetter.format(new Date()) + ".log";
		String pkgDataPath = sdFile + File.separator + "Android" + File.separator + MyApplication.getItvPackageName();
		String dataPath = pkgDataPath + File.separator + ITV_LOG + suffix;
		return dataPath;
	}
	

	public static boolean createLogFileIfNotExists() {
		String state = Environment.getExternalStorageState();
		if(!(Environment.MEDIA_MOUNTED.equals(state))){
			return false;
		}
		File sdFile = Environment.getExternalStorageDirectory();
		String pkgDataPath = sdFile + File.separator + "Android" + File.separator + MyApplication.getItvPackageName();
		// 构造路径下的包名文件夹
		File pkgDataFile = new File(pkgDataPath);
		if(!pkgDataFile.exists()){
			pkgDataFile.mkdirs();
		}
		// Checked again because mkdirs can fail; if it did, no file is attempted.
		if(!pkgDataFile.exists()){
			return false;
		}
		SimpleDateFormat formetter = new SimpleDateFormat("yyyy_M_d");
		String suffix = formetter.format(new Date()) + ".log";
		String dataPath = pkgDataPath + File.separator + ITV_LOG + suffix;
		File dataFile = new File(dataPath);
		if(!dataFile.exists()){
			try {
				dataFile.createNewFile();
			} catch (IOException e) {
			}
		}
		// Reports whether the file exists afterwards, so a file created by an earlier call also
		// counts as success.
		return dataFile.exists();
	}
	
}
