/*
 * Stores programme reminders as Schedule objects in the reminder table, keyed by cid. insert acts
 * as an upsert: it first updates the rows with the schedule's cid and inserts a new row only when
 * none matched. getList maps rows back by position, reminderExist checks whether a cid is stored,
 * and deleteById removes it.
 */
package com.huawei.itv.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.huawei.itv.model.Schedule;

import java.util.ArrayList;
import java.util.List;

public class OperatorR
  implements Operator
{
  private DBHelper helper = null;

  public OperatorR(Context context) {
    this.helper = new DBHelper(context);
  }

  public Object getById(int id) {
    return null;
  }

  public List<Object> getList() {
        Schedule schedule;
        String sql = "select * from reminder";
        Cursor cursor = null;
        List list = new ArrayList();
        // Any exception while reading is swallowed, so a failure part way through returns the rows
        // collected up to that point.
        try {
            // Column 0 is the id, so the schedule fields begin at index 1, and channel_name is at
            // index 6.
            cursor = this.helper.openRead().rawQuery(sql, null);
            while (cursor.moveToNext()) {
                schedule = new Schedule();
                schedule.setSCid(cursor.getString(1));
                schedule.setSCName(cursor.getString(2));
                schedule.setStart(cursor.getString(3));
                schedule.setRun(cursor.getString(4));
                schedule.setEnd(cursor.getString(5));
                try {
                    // The inner try keeps a row that lacks column 6 from ending the whole loop.
                    schedule.setcName(cursor.getString(6));
                } catch (Exception ex) {
                    // 数据库新增的字段，兼容性考虑（升级的过程中，如果有新增字段感觉解决有待改善）
                }
                list.add(schedule);

            }
        } catch (Exception ex) {
        } finally {
            cursor.close();

        }
        return list;
    }

  public boolean deleteById(String id) {
    // Returns true when at least one reminder with that cid was removed.
    return this.helper.openWrite().delete("reminder", "cid = ?", new String[] { String.valueOf(id) }) > 0;
  }

  public boolean exist(Object object)
  {
    return false;
  }

  public boolean insert(Object object) {
    boolean flag = false;

    if (object instanceof Schedule) {
      Schedule schedule = (Schedule)object;
      ContentValues cv = new ContentValues();
      cv.put("cid", schedule.getSCid());
      cv.put("name", schedule.getSCName());
      cv.put("start", schedule.getStart());
      cv.put("run", schedule.getRun());
      cv.put("end", schedule.getEnd());
            cv.put(DBHelper.TB_C_channel_name, schedule.getcName());
      // For example, a Schedule with cid "101" that is already stored updates that row, update
      // returns 1 and the method reports true. A new cid gives 0, so the row is inserted instead.
      int update = this.helper.openWrite().update("reminder",
              cv,
              "cid=?",
              new String[] { String.valueOf(schedule.getSCid()) });
      if (update < 1) {
        this.helper.openWrite().insert("reminder", null, cv);
                // This branch reports true whatever insert returns.
                flag = true;

      } else {
        flag = update > 0;
      }
    }

    return flag;
  }

    public boolean reminderExist(String cid) {

        String sql = "select * from " + DBHelper.TB_reminder + " where cid=?";
        // getCount counts the matching rows, and any count above zero means the cid is stored.
        Cursor c = this.helper.openWrite().rawQuery(sql, new String[] { String.valueOf(cid) });
        boolean flag = false;
        if (c != null && c.getCount() > 0) {
            flag = true;
        }
        c.close();

        return flag;
    }

  public boolean update(Object object)
  {
    return false;
  }

  /**
   * Closes only the connection held in DBHelper's static field.
   */
  public void close() {
    this.helper.close();
  }
}
