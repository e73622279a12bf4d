/*
 * Records an uncaught exception and then ends the process. The constructor installs the handler as
 * the JVM-wide default. When a thread dies, uncaughtException turns the throwable and its cause
 * chain into text through resoveStackTrace and getTraceAsString, and appends that text to a log
 * file on external storage. It then schedules a crash broadcast for one second later and stores a
 * CrashInfo record through CrashHelper. getLogPath and createLogFileIfNotExists supply the log
 * path and create the directory and file on demand.
 */
package com.huawei.itv;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.huawei.itv.db.CrashHelper;
import com.huawei.itv.model.CrashInfo;
import com.huawei.itv.ui1209.CrashReportReceiver;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Log日志及异常处理
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	/** 默认日志名称 **/
	public static final String ITV_CRASH_LOG = "itv_crash_log.txt";
	/** 上下文引用 **/
	private Context context;
	/** 系统默认的UncaughtException处理类 **/
	private Thread.UncaughtExceptionHandler defaultHandler;

	/**
	 * 构造方法。
	 * 
	 * @param context
	 *            上下文
	 * @param defaultHandler
	 *            默认的异常处理对象
	 */
	public CrashHandler(Context context, Thread.UncaughtExceptionHandler defaultHandler) {
		// The stored defaultHandler is kept as a field, but no method here calls it.
		this.context = context;
		this.defaultHandler = defaultHandler;
		// 设置该CrashHandler为程序的默认处理器
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	/**
	 * Any exception in the try block is swallowed, so a failure in one step skips only the steps
	 * after it. The finally block still ends the process with status 10 whether reporting
	 * succeeded or not.
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {

		try {
			String crashInfo = resoveStackTrace(ex);

			CrashInfo cInfo = new CrashInfo(context, ex);
			
			// The three leading newlines separate this report from earlier reports already
			// appended to the same file.
			saveToSdcard("\n\n\n" + crashInfo);
			
			//1.一秒后发送崩溃广播
		        Intent intent = new Intent();
			intent.setAction(CrashReportReceiver.ACTION_ITV_CRASH);
			Application application = MyApplication.getInstance();
			
			// The broadcast goes through AlarmManager rather than being sent directly, so the
			// system delivers it one second later, after System.exit below has ended this process.
			PendingIntent reportIntent = PendingIntent.getBroadcast(application, 0, intent, 0);
			
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());
			calendar.add(Calendar.SECOND, 1);
			
			AlarmManager alarmMgr = (AlarmManager) application.getSystemService(Context.ALARM_SERVICE);
			//AlarmManager.RTC_WAKEUP定时唤醒
		        alarmMgr.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), reportIntent);
		        
		        //2.记录异常信息
			CrashHelper ch = new CrashHelper(context);
			// The database insert runs after the alarm is set, so an insert failure does not stop
			// the broadcast from being scheduled.
			ch.insertCrashInfo(cInfo);
			
		} catch (Exception e) {
			
		}finally{
			System.exit(10);  
		}

	}

	/**
	 * 解析异常，包括起始点
	 * 
	 * @param ex
	 *            Throwable异常实例
	 * @return
	 */
	public static String resoveStackTrace(Throwable ex) {
		// Walks the cause chain recursively. Each level adds its own timestamp line, message line
		// and stack frames, and causes are joined with a "起因:" label. For example, an exception
		// wrapping one cause yields two such blocks. A null message is printed as "null".
		StringBuffer sb = new StringBuffer();

		String msg = ex.getMessage();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d H:mm:ss.SSS");// 设置日期格式
		String time = sdf.format(new java.util.Date());// 当前时间

		sb.append(time);
		sb.append("\n");
		sb.append("异常描述：" + msg);
		sb.append("\n");

		sb.append(getTraceAsString(ex));
		Throwable cause = ex.getCause();
		if (null != cause) {
			sb.append("\n起因:");
			sb.append(resoveStackTrace(cause));
		}

		return sb.toString();
	}

	/**
	 * 获得栈信息
	 * 
	 * @param e
	 *            Throwable异常实例
	 * @return 栈信息
	 */
	public static String getTraceAsString(Throwable e) {
		StringBuffer sb = new StringBuffer();

		StackTraceElement[] stack = e.getStackTrace();
		for (StackTraceElement element : stack) {

			String fileName = element.getFileName();
			int lineNumber = element.getLineNumber();
			String methodName = element.getMethodName();
			String className = element.getClassName();

			sb.append(className != null && className.contains("huawei") ? "项目位置:" : "");
			sb.append(fileName);
			sb.append("第");
			sb.append(lineNumber);
			sb.append("行");
			sb.append("，方法:");
			sb.append(methodName);
			sb.append("\n");
		}

		return sb.toString();
	}

	/**
	 * 保存日志到sd卡
	 * 
	 * @param result
	 */
	private void saveToSdcard(String result) {
		String logPath = getLogPath();
		// A null path means external storage is unmounted or the file could not be created, and
		// the report is dropped without error.
		if (logPath == null) {
			return;
		}
		File logFile = new File(logPath);
		try {
			// The true argument opens the file in append mode, so each report is added after
			// earlier ones.
			FileWriter fw = new FileWriter(logFile, true);// 这里构造方法多了一个参数true,表示在原来的文件上续写而不是覆盖
			fw.append(result);
			fw.close();

		} catch (IOException e) {

		}
	}

	/**
	 * 获得日志文件路径
	 * 
	 * @return 日志文件路径
	 */
	public String getLogPath() {
		String dataPath = null;

		// The path is returned only after the file has been confirmed or created, so callers
		// either get null or a path that existed at check time. The result is <external
		// storage>/Android/<package name>/itv_crash_log.txt.
		if (createLogFileIfNotExists()) {
			File sdFile = Environment.getExternalStorageDirectory();
			String pkgDataPath = sdFile + File.separator + "Android"
					+ File.separator + MyApplication.getItvPackageName();

			dataPath = pkgDataPath + File.separator + ITV_CRASH_LOG;
		}

		return dataPath;
	}

	/**
	 * 如果日志文件存在，则直接返回true；如果日志文件不存在就创建一个，如果创建成功就返回true，失败则返回false。
	 * 
	 * @return 存在或创建成功返回true，创建失败返回false
	 */
	public boolean createLogFileIfNotExists() {
		boolean isCreateSuccess = false;

		String externalStorageState = Environment.getExternalStorageState();
		// Only a mounted external storage state is accepted. Any other state returns false without
		// touching the file system.
		if (Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
			File sdFile = Environment.getExternalStorageDirectory();
			String pkgDataPath = sdFile + File.separator + "Android"
					+ File.separator + MyApplication.getItvPackageName();

			File pkgDataFile = new File(pkgDataPath);
			if (!pkgDataFile.exists()) {
				pkgDataFile.mkdirs();
			}

			// mkdirs can fail, so existence is checked again before building the file path.
			if (pkgDataFile.exists()) {
				String dataPath = pkgDataPath + File.separator
						+ ITV_CRASH_LOG;

				File dataFile = new File(dataPath);

				if (!dataFile.exists()) {
					try {
						dataFile.createNewFile();
					} catch (IOException e) {
					}
				}

				// The result comes from exists() rather than from createNewFile, so a file that
				// already existed and one that was just created both yield true.
				isCreateSuccess = dataFile.exists();
			}
		}
		return isCreateSuccess;
	}
}
