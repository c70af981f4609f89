/*
 * Keeps GPS points that the server has not yet confirmed in a local SQLite table, split by a temp
 * flag. A temp value of 0 marks cached points waiting for a batch upload, and 1 marks points
 * already sent with a heartbeat. A heartbeat reply either deletes the temp rows or turns them into
 * cached rows. Uploads read the oldest batch of cached rows and then delete every cached row up to
 * a given time. Every public method is synchronized on the class and opens and closes its own
 * database handle, so no handle is shared between calls.
 */
package com.ralsadex.navigator.connectionService.action.imp.location;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralsadex.navigator.androidlib.tools.Logger;
import com.ralsadex.navigator.connectionService.App;

import java.util.ArrayList;
import java.util.List;

/**
 * 尚未上报成功的GPS点, 存在应用自己的数据库中</br>
 * 缓存点(temp=0)等待CachedLocationAction上传; 临时点(temp=1)已随心跳发出, 等待心跳响应
 */
public class LocationCache {
    private static final String tag = "LocationCache";

    private static final String TABLE = "t_location";
    // 每次最多上传的点数
    private static final int MAX_UPLOAD_COUNT = 100;

    /**
     * Builds a new helper on every call; on the first open, CacheHelper.onCreate creates the
     * table.
     */
    private static SQLiteDatabase open() {
        return new CacheHelper(App.getContext()).getWritableDatabase();
    }

    public static synchronized void addCacheLocation(LocationReport location) {
        insert(location, 0);
    }

    public static synchronized void addTempLocation(LocationReport location) {
        insert(location, 1);
    }

    /**
     * 心跳已响应, 临时点已送达
     */
    public static synchronized void deleteTempLocation() {
        SQLiteDatabase db = open();
        try {
            db.delete(TABLE, "temp = ?", new String[] { "1" });
        } finally {
            db.close();
        }
    }

    /**
     * 心跳未响应, 临时点转为缓存点, 稍后再上传
     */
    public static synchronized void moveTempToCache() {
        ContentValues values = new ContentValues();
        values.put("temp", 0);
        SQLiteDatabase db = open();
        try {
            // All temp rows become cached rows in one update, so the next getUnuploadLocations can
            // return them; count is 0 when no heartbeat points were pending.
            int count = db.update(TABLE, values, "temp = ?", new String[] { "1" });
            Logger.d(tag, "moveTempToCache: " + count);
        } finally {
            db.close();
        }
    }

    /**
     * 最早的一批缓存点, 按时间升序
     */
    public static synchronized List<LocationReport> getUnuploadLocations() {
        List<LocationReport> result = new ArrayList<LocationReport>();
        SQLiteDatabase db = open();
        // The limit caps the batch at MAX_UPLOAD_COUNT rows, and the ascending time order means
        // the last element carries the largest time in the batch.
        Cursor cursor = db.query(TABLE, new String[] { "lat", "lng", "speed", "time" },
                "temp = ?", new String[] { "0" }, null, null, "time ASC", String.valueOf(MAX_UPLOAD_COUNT));
        try {
            while (cursor.moveToNext()) {
                result.add(new LocationReport(cursor.getDouble(0), cursor.getDouble(1), cursor.getInt(2), cursor.getLong(3)));
            }
        } finally {
            cursor.close();
            db.close();
        }
        return result;
    }

    /**
     * 删除time及之前的缓存点
     */
    public static synchronized void deleteUploadedLocations(long time) {
        SQLiteDatabase db = open();
        try {
            // Deletes by time, not by _id, so every cached row whose time is not later than the
            // argument goes, including rows added after the batch was read. Example: batch times
            // 100 to 250, a later row at 240 also present; deleteUploadedLocations(250) removes
            // all of them.
            int count = db.delete(TABLE, "temp = ? AND time <= ?", new String[] { "0", String.valueOf(time) });
            Logger.d(tag, "deleteUploadedLocations: " + count);
        } finally {
            db.close();
        }
    }

    public static synchronized boolean hasCache() {
        SQLiteDatabase db = open();
        try {
            // Counts only cached rows; temp rows waiting for a heartbeat reply do not make this
            // true.
            return DatabaseUtils.queryNumEntries(db, TABLE, "temp = ?", new String[] { "0" }) > 0;
        } finally {
            db.close();
        }
    }

    /**
     * Not synchronized itself; its only callers are the two synchronized add methods.
     */
    private static void insert(LocationReport location, int temp) {
        ContentValues values = new ContentValues();
        values.put("lat", location.getLatitude());
        values.put("lng", location.getLongitude());
        values.put("speed", location.getSpeed());
        values.put("time", location.getTime());
        values.put("temp", temp);
        SQLiteDatabase db = open();
        try {
            db.insert(TABLE, null, values);
        } finally {
            db.close();
        }
    }

    private static class CacheHelper extends SQLiteOpenHelper {

        CacheHelper(Context context) {
            super(context, "location_cache.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // temp defaults to 0. speed holds the whole-number km/h from LocationReport.
            db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY, lat REAL, lng REAL, speed INTEGER, time INTEGER, temp INTEGER DEFAULT 0);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
