/*
 * Stores user feedback entries in one local SQLite table with columns for content, mobile number,
 * version and date. The table has no key column, so update and delete find rows by matching the
 * full feedback content text. Each operation holds the helper's monitor, opens the database and
 * closes it before returning.
 */
package com.huawei.itv.ui1209.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.huawei.itv.ui1209.ActivityFeedBack;

import java.util.LinkedList;

/**
 * 此类用于建立、更新、保存反馈意见本地数据库
 */
public class FeedBackHandler extends SQLiteOpenHelper {
	public static final String DB_NAME = "feedback.sqlite";
	public static final int DB_VERSION = 1;
	/**
	 * Column order matters: getAllFeedBack reads columns by position 0 to 3 in exactly this order.
	 */
	private static final String SQL = "create table fmc_feed_back ("
			+ "feed_back_content    varchar(1000)," + // 反馈内容
			"feed_back_mobile     varchar(11)," + // 手机号
			"feed_back_version    varchar(10)," + // 版本号
			"feed_back_date \t\tdate);"; // 日期

	Context context;

	public FeedBackHandler(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * 保存记录
	 * 
	 * @param feed
	 */
	public void saveFeedBack(ActivityFeedBack.FeedBack feed) {
		synchronized (this) {
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("feed_back_content", feed.getContent());
			cv.put("feed_back_mobile", feed.getMobile());
			cv.put("feed_back_version", feed.getVersion());
			cv.put("feed_back_date", feed.getDate());
			db.insert("fmc_feed_back", null, cv);
			db.close();
		}
	}

	/**
	 * 更新反馈记录,根据反馈内容
	 * 
	 * @param feed
	 */
	public boolean updateFeedBack(ActivityFeedBack.FeedBack feed) {
		synchronized (this) {
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("feed_back_content", feed.getContent());
			cv.put("feed_back_mobile", feed.getMobile());
			cv.put("feed_back_version", feed.getVersion());
			cv.put("feed_back_date", feed.getDate());
			// Every row whose content equals the given content gets all four fields rewritten; the
			// method returns true when at least one row changed.
			int count = db.update("fmc_feed_back", cv,
					"feed_back_content=? ", new String[] { feed.getContent() });
			db.close();
			return count > 0;
		}
	}

	/**
	 * 获取所有的保存的历史反馈
	 * 
	 * @return 按日期倒序排列的反馈集合
	 */
	public LinkedList<ActivityFeedBack.FeedBack> getAllFeedBack() {
		LinkedList<ActivityFeedBack.FeedBack> feeds = new LinkedList<ActivityFeedBack.FeedBack>();
		synchronized (this) {
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cursor = db.query("fmc_feed_back", null, null, null, null,
					null, "feed_back_date DESC");
			while (cursor != null && cursor.moveToNext()) {
				ActivityFeedBack.FeedBack feed = new ActivityFeedBack.FeedBack();
				String content = cursor.getString(0);
				String mobile = cursor.getString(1);
				String version = cursor.getString(2);
				// The date is read back with getLong, matching the long passed to setDate.
				long date = cursor.getLong(3);

				feed.setContent(content);
				feed.setMobile(mobile);
				feed.setVersion(version);
				feed.setDate(date);

				feeds.add(feed);
			}
			cursor.close();
			db.close();
		}
		return feeds;
	}

	/**
	 * 删除单条信息
	 * 
	 * @param feed
	 *            要删除的反馈
	 */
	public void deleteFeedBack(ActivityFeedBack.FeedBack feed) {
		synchronized (this) {
			SQLiteDatabase db = this.getWritableDatabase();
			// All rows with identical content are removed, not only one entry.
			db.delete("fmc_feed_back", "feed_back_content=?", new String[] { feed.getContent() });
			db.close();
		}
	}
}
