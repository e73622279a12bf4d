/*
 * Keeps a list of mobile numbers in the mobiles table. insert first removes an equal number, found
 * through exist, and then adds it again, so each number is stored only once. getList returns the
 * stored numbers as strings.
 */
package com.huawei.itv.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class OperatorM
  implements Operator
{
  private DBHelper helper = null;

  public OperatorM(Context context) {
    this.helper = new DBHelper(context);
  }

  public Object getById(int id) {
    return null;
  }

  public List<Object> getList()
  {
    String sql = "select * from mobiles";
    Cursor cursor = this.helper.openRead().rawQuery(sql, null);
    List list = new ArrayList();
    // mobile is the table's only column, so it sits at index 0.
    while (cursor.moveToNext())
      list.add(cursor.getString(0));
    cursor.close();
    return list;
  }

  public boolean deleteById(String uid) {
    return false;
  }

  public boolean exist(Object object)
  {
    boolean result = false;
    // A non-String argument returns false without running a query.
    if (object instanceof String) {
      String mobile = (String)object;
      String sql = "select * from mobiles where mobile = ?";
      Cursor cursor = this.helper.openRead().rawQuery(sql, new String[] { mobile });
      result = cursor.moveToNext();
      cursor.close();
    }
    return result;
  }

  public boolean insert(Object object)
  {
    boolean flag = false;

    if (object instanceof String) {
      String mobile = (String)object;
      SQLiteDatabase db = this.helper.openWrite();
      // Deleting and then reinserting keeps a single row per number instead of adding a duplicate.
      if (exist(mobile)) {
        String sql = "delete from mobiles where mobile=?";
        db.execSQL(sql, new Object[] { mobile });
      }
      ContentValues cv = new ContentValues();
      cv.put("mobile", mobile);
      // A positive row id means the insert succeeded.
      flag = db.insert("mobiles", null, cv) > 0L;
    }

    return flag;
  }

  public boolean update(Object object)
  {
    return false;
  }

  public void close() {
    this.helper.close();
  }
}
