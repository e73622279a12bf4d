/*
 * Keeps a local SQLite store of channels and of per-day program schedules, held in two tables that
 * are built when the database file is first created. insertChannels and insertSchedule update a
 * row by its key and insert only when nothing matched, so loading the same data again refreshes
 * rows instead of duplicating them. Reads rebuild Channel and Schedule objects from cursors
 * through two column-name helpers. Each data method holds this helper's monitor for its whole
 * body, opens the database, closes it before leaving and then calls notifyAll.
 */
package com.huawei.itv.ui1209.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.huawei.itv.model.Channel;
import com.huawei.itv.model.Schedule;
import com.huawei.itv.xml.openapi.XMLOScheduleHandler;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * 存储频道的基本数据，以及频道单日节目单数据
 * 
 */
public class ChannelDataHelper extends SQLiteOpenHelper {
	public static final String DB_NAME = "ItvChannelData.sqlite";
	public static final int DB_VERSION = 1;
	public static final String TB_NAME_CHANNEL = "Channels";
	public static final String TB_NAME_SCHEDULE = "Schedules";
	private Context context;
	public ChannelDataHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.context=context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// onCreate runs only when the database file does not exist yet, and onUpgrade is empty, so
		// the schema built here is the one every later call reads and writes.
		String sql = channelCreateTableSQL();
		db.execSQL(sql);
		sql=scheduleCreateTableSQL();
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	// =========================List of Channels start=========================
	private static String channelCreateTableSQL() {
		// Column names are repeated as local strings in each method; a rename here must also be
		// made in insertChannels and getAllChannels, which use the same literals.
		String id = "channel_id";
		String name = "channal_name";
		String time = "latest_update_time";
		String number = "channel_number";

		String timeformat = "latest_update_time_format";
		String times = "channel_click_times";

		// channel_id is the integer primary key, and the update time is kept twice: once as the
		// raw millisecond count in text and once as a formatted string.
		String sql = "create table " + TB_NAME_CHANNEL + "('" + id
				+ "' integer primary key," + "'" + name + "' varchar," + "'"
				+ time + "' varchar," + "'" + timeformat + "' varchar,'"
				+ times + "' integer," + "'" + number + "' varchar)";
		return sql;
	}

	// =========================Channels end=========================

	// =========================Schedule of Channel start=========================
	private static String scheduleCreateTableSQL() {

		// insertSchedule and getSchedule spell these same column names and must stay in step with
		// them.
		String cName = "channal_name";
		String cId = "channel_id";
		String scId = "tv_program_id";
		String scDate = "tv_program_date";
		String scName = "tv_program_name";
		String scStart = "tv_program_start_time";
		String scRun = "tv_program_run_time";
		String scStatus = "tv_program_status";
		String scPlain = "tv_program_plain";
		String scRating = "tv_program_rating";

		// tv_program_id alone is the primary key, so a program id is unique across all channels
		// and dates in this table.
		String sql = "create table " + TB_NAME_SCHEDULE + "('" + scId
				+ "' integer primary key," + "'" + scName + "' varchar," + "'"
				+ cId + "' integer," + "'" + cName + "' varchar," + "'"
				+ scDate + "' varchar," + "'" + scStart + "' varchar,'" + scRun
				+ "' varchar,'" + scStatus + "' integer,'" + scPlain
				+ "' varchar," + "'" + scRating + "' varchar)";
		return sql;
	}

	// =========================Schedule of Channel end=========================

	/**
	 * 向数据库中插入所有的频道信息
	 * 
	 * @param channels
	 */
	public void insertChannels(List<Object> channels) {
		synchronized (this) {
			SQLiteDatabase db = getWritableDatabase();
			String id = "channel_id";
			String name = "channal_name";
			String time = "latest_update_time";
			String timefm = "latest_update_time_format";
			String number = "channel_number";

			// Items that are not Channel instances are skipped; an empty list only opens and
			// closes the database.
			for (Object o : channels) {
				if (o instanceof Channel) {
					Channel channel = (Channel) o;

					String cid = channel.getCid();
					long update_time = channel.getLatest_update_time();
					// The formatted text is stored for display only; getAllChannels does not read
					// it back.
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy年M月d日 H时mm分s秒SSS");
					String update_time_format = sdf.format(new Date(update_time));

					ContentValues cv = new ContentValues();
					cv.put(name, channel.getName());
					// The millisecond value is stored as decimal text, so 1500 becomes "1500",
					// which getAllChannels turns back into a long with Long.parseLong.
					cv.put(time, update_time + "");
					cv.put(timefm, update_time_format);
					cv.put(number, channel.getChannelNo());

					// First half of the upsert: update the row whose channel_id equals cid. The id
					// is not in cv yet, so an existing row keeps its key.
					int updateRes = db.update(TB_NAME_CHANNEL, cv, id + "=?",
							new String[] { cid });

					// Zero rows updated means the channel is new, so the id is added to the same
					// values and a row is inserted.
					if (updateRes < 1) {
						cv.put(id, cid);
						db.insert(TB_NAME_CHANNEL, null, cv);
					}
				}
			}
			db.close();
			// Wakes any thread waiting on this helper's monitor once the whole batch is stored.
			this.notifyAll();

		}
	}

	/**
	 * 取出所有的频道信息
	 * 
	 * @return
	 */

	public List<Object> getAllChannels() {
		String id = "channel_id";
		String name = "channal_name";
		String time = "latest_update_time";

		List<Object> channels = new LinkedList<Object>();
		synchronized (this) {
			SQLiteDatabase db = getWritableDatabase();
			Cursor cursor = db.query(TB_NAME_CHANNEL, null, null, null, null,
					null, null);
			int count = cursor == null ? 0 : cursor.getCount();

			for (int i = 0; i < count; i++) {
				cursor.moveToPosition(i);

				Channel channel = new Channel();
				// channel_id is read as an int and turned back into text, so a stored id 7 comes
				// back as "7".
				channel.setCid("" + getIntFromCursor(cursor, id));
				channel.setName(getStringFromCursor(cursor, name));
				// Long.parseLong needs numeric text here; rows written by insertChannels always
				// hold the decimal text of a long.
				long update_time = Long.parseLong(getStringFromCursor(cursor,
						time));
				channel.setLast_update_time(update_time);

				channels.add(channel);
			}
			cursor.close();

			db.close();
			this.notifyAll();
		}

		return channels;
	}

	/**
	 * getColumnIndex returns -1 for a name the cursor lacks, so callers must pass a column that
	 * the query returns.
	 */
	private static String getStringFromCursor(Cursor cursor, String columnName) {
		int index = cursor.getColumnIndex(columnName);
		return cursor.getString(index);
	}

	private static int getIntFromCursor(Cursor cursor, String columnName) {
		int index = cursor.getColumnIndex(columnName);
		return cursor.getInt(index);
	}

	/**
	 * 取出特定频道当日的节目单
	 * 
	 * @param cid
	 * @param date
	 * @return
	 */
	public List<Object> getSchedule(String cid, String date) {
		List<Object> schedules = new LinkedList<Object>();

		String cName = "channal_name";
		String cId = "channel_id";

		String scId = "tv_program_id";
		String scName = "tv_program_name";
		String scDate = "tv_program_date";
		String scStart = "tv_program_start_time";
		String scRun = "tv_program_run_time";
		String scStatus = "tv_program_status";

		synchronized (this) {
			SQLiteDatabase db = getReadableDatabase();

			String sql = "select * from " + TB_NAME_SCHEDULE + " where " + cId
					+ "=? and " + scDate + "=?";

			// Channel id and date must both match the stored text exactly, so the date must be in
			// the same form that was passed to insertSchedule.
			Cursor cursor = db.rawQuery(sql, new String[] { cid, date });
			int count = cursor == null ? 0 : cursor.getCount();

			for (int i = 0; i < count; i++) {
				cursor.moveToPosition(i);

				Schedule schedule = new Schedule();

				schedule.setcName(getStringFromCursor(cursor, cName));
				// The plain and rating columns are stored but are not copied into the Schedule
				// here.
				schedule.setSCid(getStringFromCursor(cursor, scId));
				schedule.setSCName(getStringFromCursor(cursor, scName));
				schedule.setStart(getStringFromCursor(cursor, scStart));
				schedule.setStatus(getIntFromCursor(cursor, scStatus));
				schedule.setRun(getStringFromCursor(cursor, scRun));
				schedule.setScDate(getStringFromCursor(cursor, scDate));
				// The end time is not stored; it is derived from the start and run values on every
				// read.
				String end = XMLOScheduleHandler.getEndByStart(
						schedule.getStart(), schedule.getRun());
				schedule.setEnd(end);

				schedules.add(schedule);
			}

			cursor.close();

			db.close();
			this.notifyAll();
		}

		return schedules;

	}

	/**
	 * 向数据库中存储特定频道某天节目单数据 节目单数据不为空才进行插入或替换操作
	 */
	public void insertSchedule(String date, String cid, String channelName,
			List<Object> schedules) {
		synchronized (this) {
			SQLiteDatabase db = getWritableDatabase();

			String cId = "channel_id";
			String cName = "channal_name";

			String scId = "tv_program_id";
			String scName = "tv_program_name";
			String scDate = "tv_program_date";
			String scStart = "tv_program_start_time";
			String scRun = "tv_program_run_time";
			String scStatus = "tv_program_status";
			String scPlain = "tv_program_plain";
			String scRating = "tv_program_rating";

			for (Object o : schedules) {
				if (o instanceof Schedule) {
					Schedule schedule = (Schedule) o;

					ContentValues cv = new ContentValues();
					// Every column, including the program id, goes into cv before the update, so
					// the insert below needs no extra put.
					cv.put(cId, cid);
					cv.put(cName, channelName);
					cv.put(scId, schedule.getSCid());
					cv.put(scName, schedule.getSCName());
					cv.put(scDate, date);
					cv.put(scStart, schedule.getStart());
					cv.put(scRun, schedule.getRun());
					cv.put(scStatus, schedule.getStatus());
					cv.put(scPlain, schedule.getPlain());
					cv.put(scRating, schedule.getRating());

					// Rows are matched by program id only, so a program already stored under
					// another channel or date is rewritten with this cid and date.
					int updateLine = db.update(TB_NAME_SCHEDULE, cv, scId
							+ "=?", new String[] { schedule.getSCid() });

					if (updateLine < 1) {
						db.insert(TB_NAME_SCHEDULE, null, cv);
					}
				}
			}

			db.close();
			this.notifyAll();
		}
	}
}
