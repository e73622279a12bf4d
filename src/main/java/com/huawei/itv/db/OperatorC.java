/*
 * Reads and writes saved Film favourites in the collects table through a DBHelper that it owns.
 * insert maps a Film onto named columns, getList maps rows back by column position, and deleteById
 * removes rows by cid. The remaining Operator methods return fixed values. Connections are opened
 * on each call and released only through close.
 */
package com.huawei.itv.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.huawei.itv.model.Film;
import com.huawei.itv.util.Log;

import java.util.ArrayList;
import java.util.List;

public class OperatorC implements Operator
{
  private DBHelper helper = null;
  private static final String TAG = "OperatorC";

  public OperatorC(Context context) {
    this.helper = new DBHelper(context);
  }

  /**
   * Returns null without doing any lookup.
   */
  public Object getById(int id)
  {
    return null;
  }

  public List<Object> getList()
  {
    String sql = "select * from collects";
    // Index 0 is the autoincrement id, so the film fields start at 1; indexes 11 to 13, the three
    // Boolean flags, are skipped.
    Cursor cursor = this.helper.openRead().rawQuery(sql, null);
    List list = new ArrayList();
    while (cursor.moveToNext()) {
      Film content = new Film();
      content.setCid(cursor.getString(1));
      content.setName(cursor.getString(2));
      content.setDesc(cursor.getString(3));
      content.setDirect(cursor.getString(4));
      content.setActor(cursor.getString(5));
      content.setViews(cursor.getString(6));
      content.setDuration(cursor.getString(7));
      content.setSmallPicUrl(cursor.getString(8));
      content.setMiddlePicUrl(cursor.getString(9));
      content.setLargePicUrl(cursor.getString(10));
      content.setPlayUrl(cursor.getString(14));
      content.setDownloadUrl(cursor.getString(15));
      content.setPath(cursor.getString(16));
      content.setTerm(cursor.getString(17));
      list.add(content);
    }

    cursor.close();
    return list;
  }

  public boolean deleteById(String id)
  {
    // Returns true when at least one row had that cid; favourites that share a cid are all removed
    // together.
    return this.helper.openWrite().delete("collects", "cid = ?", new String[] { String.valueOf(id) }) > 0;
  }

  public boolean exist(Object object)
  {
    return false;
  }

  public boolean insert(Object object)
  {
    Log.d(TAG, "开始插入收藏到本地数据库");

    boolean flag = false;
    // Any argument that is not a Film is ignored, and the method reports false.
    if (object instanceof Film)
    {
      Log.d(TAG, "开始插入收藏到本地数据库..");

      Film content = (Film)object;
      ContentValues cv = new ContentValues();
      cv.put("cid", content.getCid());
      cv.put("name", content.getName());
      cv.put("desc", content.getDesc());
      cv.put("direct", content.getDirect());
      cv.put("actor", content.getActor());
      cv.put("views", content.getViews());
      cv.put("duration", content.getDuration());
      cv.put("smallPicUrl", content.getSmallPicUrl());
      cv.put("middlePicUrl", content.getMiddlePicUrl());
      cv.put("largePicUrl", content.getLargePicUrl());
      cv.put("playUrl", content.getPlayUrl());
      cv.put("downloadUrl", content.getDownloadUrl());
      cv.put("path", content.getPath());
      cv.put("term", content.getTerm());

      // The insert returns the new row id or -1, so a positive value means the row was stored. No
      // check is made for an existing cid, so inserting the same film twice adds a second row.
      flag = this.helper.openWrite().insert("collects", null, cv) > 0L;
    }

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
