/*
 * Stores crash reports in a local SQLite table and reads or removes them again. The constructor
 * binds the helper to one database file and version, and onCreate builds the single table the
 * first time a connection is opened. Each public method gets a connection through openDb, runs one
 * insert, query or delete, and closes that connection before returning, so the next call opens a
 * fresh one. Rows are read back by column position, so the column order in the create statement
 * and the indexes in getAllSavedCrashInfo must stay in step.
 */
package com.huawei.itv.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.huawei.itv.model.CrashInfo;

import java.util.LinkedList;

/**
 * Crash信息保存到数据库
 */
public class CrashHelper extends SQLiteOpenHelper {

    /**
     * Connection cached by openDb; every public method closes it at the end, so between calls it
     * is normally closed and gets reopened.
     */
    private SQLiteDatabase db;

    public CrashHelper(Context context) {
        super(context, CRASH_DB_NAME, null, CRASH_DB_VER);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // This column order fixes the positions 0 to 10 read in getAllSavedCrashInfo; adding or
        // moving a column shifts those indexes. No primary key is declared, so several rows may
        // share the same crash_time.
        String SQL_CREATE_MAIN = "create table itv_crash_info ("
                + "crash_time           datetime," 
                + "screen_width         integer," 
                + "screen_height        integer," 
                + "crash_trace          varchar(" + CRASH_TRACE_MAX_LEN + ")," 
                + "crash_msg            varchar(" + CRASH_MSG_MAX_LEN + ")," 
                + "build_model          varchar(100)," 
                + "build_version_release varchar(100)," 
                + "build_finger_print   varchar(300)," 
                + "build_device         varchar(100)," 
                + "imsi         \t\tvarchar(50)," 
                + "app_name         \tvarchar(20))";
        db.execSQL(SQL_CREATE_MAIN);
    }

    /**
     * The body is empty, so raising CRASH_DB_VER leaves an existing table exactly as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    private SQLiteDatabase openDb() {
        // Reopens when no connection exists yet or when an earlier public method has already
        // closed it.
        if (db == null || (db != null && !db.isOpen())) {
            db = this.getWritableDatabase();
        }
        return db;
    }

    /**
     * 插入CrashInfo
     * 
     * @param cInfo
     */
    public void insertCrashInfo(CrashInfo cInfo) {
        SQLiteDatabase db = openDb();
        ContentValues cv = new ContentValues();
        cv.put(CRASH_TIME, cInfo.getCrashTime());
        cv.put(SCREEN_WIDTH, cInfo.getScreenWidth());
        cv.put(SCREEN_HEIGHT, cInfo.getScreenHeight());
        cv.put(CRASH_TRACE, cInfo.getCrashTrace());
        cv.put(CRASH_MSG, cInfo.getCrashMsg());
        cv.put(BUILD_MODEL, cInfo.getBuildModel());
        cv.put(BUILD_VERSION_RELEASE, cInfo.getBuildVersionRelease());
        cv.put(BUILD_FINGER_PRINT, cInfo.getBuildFingerPrint());
        cv.put(BUILD_DEVICE, cInfo.getBuildDevice());
        cv.put(IMSI, cInfo.getImsi());
        cv.put(APP_NAME, cInfo.getAppName());
        // SQLiteDatabase.insert returns the new row id or -1 on failure; that result is discarded,
        // so the caller cannot tell whether the row was stored.
        db.insert(CRASH_INFO_TABLE, null, cv);
        db.close();
    }

    /**
     * 查询表中的所有Crash记录
     */
    public LinkedList<CrashInfo> getAllSavedCrashInfo() {
        LinkedList<CrashInfo> infos = new LinkedList<CrashInfo>();
        SQLiteDatabase db = openDb();
        // Passing null for the columns selects every column in table order, which the fixed
        // indexes below rely on.
        Cursor cs = db.query(CRASH_INFO_TABLE, null, null, null, null, null, null);
        while (cs != null && cs.moveToNext()) {
            CrashInfo cInfo = new CrashInfo();
            cInfo.setCrashTime(cs.getString(0));
            // Width and height are integer columns, but they are read as strings and getString
            // converts them.
            cInfo.setScreenWidth(cs.getString(1));
            cInfo.setScreenHeight(cs.getString(2));
            cInfo.setCrashTrace(cs.getString(3));
            cInfo.setCrashMsg(cs.getString(4));
            cInfo.setBuildModel(cs.getString(5));
            cInfo.setBuildVersionRelease(cs.getString(6));
            cInfo.setBuildFingerPrint(cs.getString(7));
            cInfo.setBuildDevice(cs.getString(8));
            cInfo.setImsi(cs.getString(9));
            cInfo.setAppName(cs.getString(10));
            infos.add(cInfo);
        }
        if (cs != null) {
            cs.close();
        }
        db.close();
        return infos;
    }

    /**
     * 删除表中的某条数据
     * 
     * @param cInfo
     */
    public void deleteCrashInfo(CrashInfo cInfo) {
        SQLiteDatabase db = openDb();
        // Matches on crash_time alone, so two reports with the same time are removed together.
        db.delete(CRASH_INFO_TABLE, "crash_time=?", new String[] { cInfo.getCrashTime() });
        db.close();
    }

    /** 数据库名称，版本 */
    private static final String CRASH_DB_NAME = "ItvCrashInfo2.sqlite";
    /**
     * On devices that already have the file, changing this runs onUpgrade instead of onCreate.
     */
    private static final int CRASH_DB_VER = 1;

    /** Crash表名 */
    private static final String CRASH_INFO_TABLE = "itv_crash_info";

    /** 各字段名称 */
    private static final String CRASH_TIME = "crash_time";
    private static final String SCREEN_WIDTH = "screen_width";
    private static final String SCREEN_HEIGHT = "screen_height";
    private static final String CRASH_TRACE = "crash_trace";
    private static final String CRASH_MSG = "crash_msg";
    private static final String BUILD_MODEL = "build_model";
    private static final String BUILD_VERSION_RELEASE = "build_version_release";
    private static final String BUILD_FINGER_PRINT = "build_finger_print";
    private static final String BUILD_DEVICE = "build_device";
    private static final String IMSI = "imsi";
    private static final String APP_NAME = "app_name";

    /** 各字段最大长度 */
    private static final int CRASH_TRACE_MAX_LEN = 2000;
    private static final int CRASH_MSG_MAX_LEN = 1000;
}
