/*
 * Creates and versions the shared application database, which holds the collects, reminder, user,
 * token, bluetooth, names and mobiles tables, and hands out connections to the Operator classes.
 * openRead and openWrite store the connection they return in one static field shared by every
 * DBHelper instance, so close shuts only the most recently opened connection.
 */
package com.huawei.itv.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "IPTV2";

	private static final int DATABASE_VERSION = 9;
	public static final String TB_mobiles = "mobiles";
	
	/**
	 * Static, so it is shared across all helpers; each openRead or openWrite call overwrites it.
	 */
	private static SQLiteDatabase db = null;
	
	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table collects("
				+ "id integer primary key autoincrement,"
				+ "cid varchar(50),name varchar(50),desc varchar(200),"
				+ "direct varchar(50),actor varchar(50),views varchar(10),"
				+ "duration varchar(10),smallPicUrl varchar(100),middlePicUrl varchar(100),largePicUrl varchar(100),"
				+ "isSmallExsit Boolean,isMiddleExsit Boolean,isLargeExsit Boolean,"
				+ "playUrl varchar(100),downloadUrl varchar(100),path varchar(100),term varchar(20))");
		// A fresh install creates reminder with channel_name already in place, so onUpgrade is not
		// needed there.
		db.execSQL("create table reminder("
				+ "id integer primary key autoincrement,"
				+ "cid varchar(50),name varchar(50),start varchar(20),"
				+ "run varchar(20),end varchar(20)" + "," + TB_C_channel_name
				+ " VARCHAR)");
		db.execSQL("create table user(uid varchar(50),phoneNum varchar(20),nickName varchar(50),img varchar(500))");
		db.execSQL("create table token(access_token varchar(50),refresh_token varchar(50))");
		db.execSQL("create table bluetooth(flag Boolean,address varchar(100))");
        db.execSQL("create table names(name varchar(50))");
        db.execSQL("create table mobiles(mobile varchar(20))");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Every upgrade adds channel_name to reminder, whatever the old and new versions are;
		// neither parameter is consulted.
		String sql = "ALTER TABLE \"reminder\" ADD COLUMN \"channel_name\" VARCHAR";
		db.execSQL(sql);
	}

	public SQLiteDatabase openRead() {

		db = getReadableDatabase();
		return db;
	}

	public SQLiteDatabase openWrite() {
		db = getWritableDatabase();
		return db;
	}

	/**
	 * Closes only the connection held in the static field, which may have been opened by a
	 * different DBHelper instance.
	 */
	@Override
	public void close() {
		if (db != null && db.isOpen()) {
			db.close();
		}
	}
	public static final String TB_C_channel_name = "channel_name";
	public static final String TB_reminder = "reminder";

}
