/*
 * Reads and writes report rows in the t_report table, mapping the _id, title, content, date, read,
 * type and data1 columns to Report fields, with data1 carried as the tid. Each method opens its
 * own database handle through DatabaseHelper and closes it before returning, so no connection is
 * shared between calls. Deletions and inserts run inside a transaction that commits only if the
 * statement or statements succeed. Every method except getReportList prints and swallows
 * exceptions and then returns an empty or partial list, zero, null or nothing instead.
 */
package com.zaldevex.navigator.phone.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.zaldevex.navigator.phone.data.Report;
import com.zaldevex.navigator.phone.storage.DatabaseHelper;

import java.util.ArrayList;

public class ReportUtil {

    public static final String TAG = "ReportUtil";

    /**
     * Returns reports newest first by _id. A type above zero filters to that type; zero or a
     * negative type reads every row. This method has no catch, so a query failure reaches the
     * caller after the finally block has closed the database.
     */
    public static ArrayList<Report> getReportList(Context context, int type) {
        ArrayList<Report> result = new ArrayList<Report>();
        SQLiteDatabase db = null;
        try {
            db = new DatabaseHelper(context).getReadableDatabase();
            String sql = "SELECT _id, title, content, date, read, type, data1 FROM t_report";
            if (type > 0) {
                sql += " WHERE type=" + type;
            }
            sql += " ORDER BY _id DESC";
            Cursor cursor = db.rawQuery(sql, null);
            int count = 0;
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String content = cursor.getString(cursor.getColumnIndex("content"));
                long date = cursor.getLong(cursor.getColumnIndex("date"));
                int read = cursor.getInt(cursor.getColumnIndex("read"));
                int rowType = cursor.getInt(cursor.getColumnIndex("type"));
                String tid = cursor.getString(cursor.getColumnIndex("data1"));
                Report report = new Report();
                report.setId(id);
                report.setTitle(title);
                report.setContent(content);
                report.setRead(read);
                report.setType(rowType);
                report.setDate(date);
                report.setTid(tid);
                result.add(report);
                
                // type 2 lists are limited to 12 entries
                if (type == 2) {
                    count++;
                    // The count only advances for type 2, so other types read every matching row;
                    // with 20 rows of type 2, the loop stops after the 12th newest.
                    if (count == 12) {
                    	break ;
                    }
                }
            }
            cursor.close();
        } finally {
        	if (db != null)
        	    db.close();
        }
        return result;
    }

    /**
     * Deletes each given report by its _id in one transaction, so either all deletions commit or,
     * if any statement throws, none do. The caller's list is cleared afterwards whether or not the
     * deletion succeeded, and a null list does nothing.
     */
    public static void delReport(Context context, ArrayList<Report> reports) {
    	if (reports != null) {
    		SQLiteDatabase db = null;
        	try {
        		db = new DatabaseHelper(context).getWritableDatabase();
        		db.beginTransaction();
        		for (Report report : reports) {
            		String sql = "DELETE FROM t_report WHERE _id=" + report.getId();
            		LogUtil.debug(TAG, sql);
            		db.execSQL(sql);
            	}
        		db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					// endTransaction runs before close; if setTransactionSuccessful was not
					// reached, it rolls the deletes back.
					db.endTransaction();
					db.close();
				}
			}
    		reports.clear();
    	}
    }
    
    /**
     * Deletes every row of the given type, or every row in the table when type is 0. A negative
     * type is used as a literal filter and matches only rows with that type.
     */
    public static void delReport(Context context, int type) {
    	SQLiteDatabase db = null;
    	try {
    		db = new DatabaseHelper(context).getWritableDatabase();
    		db.beginTransaction();
    		String sql = "DELETE FROM t_report WHERE type=" + type;
    		if (type == 0) {
    			sql = "DELETE FROM t_report";
    		}
			LogUtil.debug(TAG, sql);
			db.execSQL(sql);
			db.setTransactionSuccessful();
    	} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
    }

    /**
     * Inserts a row with title, content, date and type only, so _id, read and data1 are left to
     * the table's defaults. bindString throws on a null value, so a null title or content makes
     * the insert roll back, and the error is printed.
     */
    public static void insertReport(Context context, Report report) {
    	if (report != null) {
    		SQLiteDatabase db = null;
    		SQLiteStatement stmt = null;
        	try {
        		db = new DatabaseHelper(context).getWritableDatabase();
        		db.beginTransaction();
        		String sql = "INSERT INTO t_report (title, content, date, type) VALUES (?, ?, ?, ?)";
        		stmt = db.compileStatement(sql);
        		stmt.bindString(1, report.getTitle());
        		stmt.bindString(2, report.getContent());
        		stmt.bindLong(3, report.getDate());
        		stmt.bindLong(4, report.getType());
        		stmt.executeInsert();
        		db.setTransactionSuccessful();
        	} catch (Exception e) {
    			e.printStackTrace();
    		} finally {
    			if (stmt != null) {
    				stmt.close();
    			}
    			if (db != null) {
    				db.endTransaction();
    				db.close();
    			}
    		}
    	}
    }
    
    /**
     * Performs the same insert as the two-argument version but also stores tid in data1, which
     * updateReadReportByTid later matches on. The tid comes from the parameter, not from the
     * report.
     */
    public static void insertReport(Context context, Report report,String tid) {
    	if (report != null) {
    		SQLiteDatabase db = null;
    		SQLiteStatement stmt = null;
        	try {
        		db = new DatabaseHelper(context).getWritableDatabase();
        		db.beginTransaction();
        		String sql = "INSERT INTO t_report (title, content, date, type, data1) VALUES (?, ?, ?, ?, ?)";
        		stmt = db.compileStatement(sql);
        		stmt.bindString(1, report.getTitle());
        		stmt.bindString(2, report.getContent());
        		stmt.bindLong(3, report.getDate());
        		stmt.bindLong(4, report.getType());
        		stmt.bindString(5, tid);
        		stmt.executeInsert();
        		db.setTransactionSuccessful();
        	} catch (Exception e) {
    			e.printStackTrace();
    		} finally {
    			if (stmt != null) {
    				stmt.close();
    			}
    			if (db != null) {
    				db.endTransaction();
    				db.close();
    			}
    		}
    	}
    }
    
    /**
     * Marks as read every row whose data1 equals tid, so several reports sharing one tid are all
     * updated. An empty or null tid does nothing.
     */
    public static void updateReadReportByTid(Context context, String tid) {
    	if (!TextUtils.isEmpty(tid)) {
    		SQLiteDatabase db = null;
        	try {
        		db = new DatabaseHelper(context).getWritableDatabase();
        		String sql = "UPDATE t_report SET read=1 WHERE data1=?";
        		LogUtil.debug(TAG, sql);
        		db.execSQL(sql, new Object[] { tid });
        	} catch (Exception e) {
    			e.printStackTrace();
    		} finally {
    			if (db != null) {
    				db.close();
    			}
    		}
    	}
    }
    
    /**
     * Sets read to 1 only in the database row with the report's _id; this method does not touch
     * the Report object's own read value.
     */
    public static void updateReadReport(Context context, Report report) {
    	if (report != null) {
    		SQLiteDatabase db = null;
        	try {
        		db = new DatabaseHelper(context).getWritableDatabase();
        		
        		String sql = "UPDATE t_report SET read=1 WHERE _id=" + report.getId();
        		db.execSQL(sql);
        	} catch (Exception e) {
    			e.printStackTrace();
    		} finally {
    			if (db != null) {
    				db.close();
    			}
    		}
    	}
    }
    
    /**
     * Performs the same update keyed by an _id given as a string and bound as an argument. An
     * empty or null id does nothing.
     */
    public static void updateReadReport(Context context, String id) {
    		if (!TextUtils.isEmpty(id)) {
    			SQLiteDatabase db = null;
    	    	try {
    	    		db = new DatabaseHelper(context).getWritableDatabase();
    	    		String sql = "UPDATE t_report SET read=1 WHERE _id=?";
    	    		LogUtil.debug(TAG, sql);
    	    		db.execSQL(sql, new Object[] { id });
    	    	} catch (Exception e) {
    				e.printStackTrace();
    			} finally {
    				if (db != null) {
    					db.close();
    				}
    			}
    		}
    	}
    
    /**
     * Returns the number of rows of a type above zero, or of all rows for zero or a negative type.
     * Any failure is printed and yields 0, so a result of 0 can mean either no rows or an error.
     */
    public static int getReportCount(Context context, int type) {
        SQLiteDatabase db = null;
        try {
        	db = new DatabaseHelper(context).getWritableDatabase();
        	String sql = "SELECT COUNT(*) AS count FROM t_report";
        	if (type > 0) {
        		sql += " WHERE type=" + type;
        	}
        	LogUtil.debug(TAG, sql);
        	Cursor cursor = db.rawQuery(sql, null);
        	int count = 0;
        	if (cursor.moveToFirst()) {
        		count = cursor.getInt(cursor.getColumnIndex("count"));
        	}
        	LogUtil.debug(TAG, "数据库里有该类型的报告记录条数为：" + count);
        	cursor.close();
        	// Returning here still runs the finally block, so the database is closed before the
        	// count reaches the caller.
        	return count;
        } catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
        return 0;
    }

    /**
     * Returns reports of exactly this type whose _id is greater than id, newest first. For
     * example, with rows 3, 5 and 8 of the type and id 5, only row 8 comes back. On failure, the
     * rows mapped before the exception are still returned.
     */
    public static ArrayList<Report> getRecentlyReport(Context context, int type, int id) {
        SQLiteDatabase db = null;
        ArrayList<Report> result = new ArrayList<Report>();
        try {
            db = new DatabaseHelper(context).getReadableDatabase();
            String sql = "SELECT _id, title, content, date, read, type, data1 FROM t_report WHERE type=" + type +
                    " AND _id>" + id;
            sql += " ORDER BY _id DESC";
            LogUtil.debug(TAG, sql);
            Cursor cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                int rowId = cursor.getInt(cursor.getColumnIndex("_id"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String content = cursor.getString(cursor.getColumnIndex("content"));
                long date = cursor.getLong(cursor.getColumnIndex("date"));
                int read = cursor.getInt(cursor.getColumnIndex("read"));
                int rowType = cursor.getInt(cursor.getColumnIndex("type"));
                String tid = cursor.getString(cursor.getColumnIndex("data1"));
                Report report = new Report();
                report.setId(rowId);
                report.setTitle(title);
                report.setContent(content);
                report.setRead(read);
                report.setType(rowType);
                report.setDate(date);
                report.setTid(tid);
                result.add(report);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return result;
    }
    
    /**
     * Returns the newest report of the type by _id, or null when no row matches or the query
     * throws.
     */
    public static Report getLatestReport(Context context, int type) {
    	Report report = null;
    	SQLiteDatabase db = null;
    	try {
    		db = new DatabaseHelper(context).getReadableDatabase();
    		String sql = "SELECT _id, title, content, date, read, type, data1 FROM t_report WHERE type=" + type;
    		sql += " ORDER BY _id DESC limit 1";
    		LogUtil.debug(TAG, sql);
    		Cursor cursor = db.rawQuery(sql, null);
    		if (cursor.moveToNext()) {
    			int id = cursor.getInt(cursor.getColumnIndex("_id"));
    			String title = cursor.getString(cursor.getColumnIndex("title"));
                String content = cursor.getString(cursor.getColumnIndex("content"));
                long date = cursor.getLong(cursor.getColumnIndex("date"));
                int read = cursor.getInt(cursor.getColumnIndex("read"));
                int rowType = cursor.getInt(cursor.getColumnIndex("type"));
                String tid = cursor.getString(cursor.getColumnIndex("data1"));
                report = new Report();
                report.setId(id);
                report.setTitle(title);
                report.setContent(content);
                report.setRead(read);
                report.setType(rowType);
                report.setDate(date);
                report.setTid(tid);
    		}
    		cursor.close();
    	} catch (Exception e) {
			e.printStackTrace();
			// Resetting here means the caller sees null for any failure, even one thrown after the
			// row was already mapped, such as by cursor.close.
			report = null;
		} finally {
			if (db != null) {
				db.close();
			}
		}
    	return report;
    }
}
