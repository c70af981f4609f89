/*
 * Creates and versions the local SQLite database obd.db, which holds one t_report table. On first
 * open onCreate builds the table. When the version number rises, onUpgrade drops t_report inside a
 * transaction and then builds it again, so stored reports are discarded rather than migrated.
 */
package com.zaldevex.navigator.phone.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zaldevex.navigator.phone.utils.LogUtil;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String TAG = "DatabaseHelper";

    private static final String DATABASE_NAME = "obd.db";

    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade on existing installs, which empties
     * t_report.
     */
    private static final int DATABASE_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtil.debug(TAG, ">>>>>>>> onUpgrade DB ");
        db.beginTransaction();
        try {
        	// Drop the reports table
            String dropTable = "DROP TABLE t_report";
            // Runs inside the transaction, so the drop is committed only when
            // setTransactionSuccessful is reached before endTransaction.
            db.execSQL(dropTable);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            LogUtil.debug(TAG, ">>>>>>>> DROP TABLE Successful");
        }
        // Rebuilds the table after the transaction has ended, so the schema matches the current
        // createTables definition.
        onCreate(db);
    }

    /**
     * create all tables
     * 
     * @param db
     */
    private void createTables(SQLiteDatabase db){
    	// _id declared as INTEGER PRIMARY KEY stands in for the SQLite rowid and is filled in
    	// automatically when an insert leaves it out; read starts at 0 unless set.
    	String sql = "CREATE TABLE t_report (_id INTEGER PRIMARY KEY,title TEXT,content TEXT,date INTEGER,read INTEGER DEFAULT 0,count INTEGER,type INTEGER,extra TEXT,data1 TEXT,data2 TEXT,data3 TEXT);";
    	LogUtil.debug(TAG, sql);
    	db.execSQL(sql);
    }

    /**
     * Initial data
     * @param db
     */
    private void initData(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            String query = "INSERT INTO t_data (data_id, name, unit, meter_flag) " +
            		   "VALUES (1, '车速', '公里/小时', 1);";
            db.execSQL(query);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
