/*
 * Reads and writes the per-table version rows in tableInfo through the shared DatabaseHelper's
 * writable database. getOrInitVersion returns a table's stored version, inserting a "0.0" row when
 * none exists. updateVersion later overwrites that row's version and update time. refreshTables
 * hands the database to AlmanacDao.importHuangli, and endTransactionSafely ends a transaction,
 * releasing the shared helper if that fails.
 */
package com.dorvevan.tbms.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dorvevan.tbms.dao.AlmanacDao;
import com.dordenia.library.util.SystemUtils;

public class TableInfoDao {
    public static String getOrInitVersion(Context context, SQLiteDatabase db, String tableName) {
        // The lookup uses the shared helper's database, while the insert uses the db passed in.
        String version = TableInfoDao.queryVersion(context, tableName);
        if (!TextUtils.isEmpty(version)) {
            return version;
        }
        try {
            version = "0.0";
            ContentValues cv = new ContentValues();
            cv.put("tableName", tableName);
            cv.put("version", version);
            cv.put("updateTime", "0");
            cv.put("expirationTime", "0");
            db.insert("tableInfo", null, cv);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // "0.0" is returned even when the insert throws, so callers cannot tell whether the row
        // exists.
        return version;
    }

    public static String queryVersion(Context context, String tableName) {
        DatabaseHelper helper = DatabaseHelper.getInstance(context);
        if (helper == null) {
            return null;
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        if (db == null) {
            return null;
        }
        String version = null;
        String sql = "SELECT * FROM tableInfo WHERE tableName=?";
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, new String[]{tableName});
            // Only the first matching row is read; if there is none, or an error occurs, the
            // result stays null.
            if (cursor.moveToNext()) {
                version = cursor.getString(cursor.getColumnIndex("version"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            SystemUtils.closeCursor(cursor);
        }
        return version;
    }



    /**
     * 刷新数据表
     */
    public static void refreshTables(Context context) {
        DatabaseHelper helper = DatabaseHelper.getInstance(context);
        if (helper == null) {
            return;
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        if (db == null) {
            return;
        }
        // 导入数据
        AlmanacDao.importHuangli(context, db);
    }

    public static void updateVersion(Context context, String tableName, String version, long updateTime) {
        DatabaseHelper helper = DatabaseHelper.getInstance(context);
        if (helper == null) {
            return;
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        if (db == null) {
            return;
        }
        ContentValues cv = new ContentValues();
        cv.put("version", version);
        cv.put("updateTime", String.valueOf(updateTime));

        try {
            // Rows are matched by tableName, and with no row for that name nothing changes. The
            // row must therefore exist first, as getOrInitVersion arranges.
            db.update("tableInfo", cv, "tableName = ?", new String[]{tableName});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void endTransactionSafely(SQLiteDatabase db) {
        if (db == null) return;
        try {
            db.endTransaction();
        } catch (Throwable t) {
            // Releasing the helper makes the next getInstance open a new one instead of reusing
            // this one.
            DatabaseHelper.releaseInstance();
            t.printStackTrace();
        }
    }

    public static SQLiteDatabase getWritableDb(Context context) {
        // A null context gives null rather than an exception.
        if (context == null) {
            return null;
        }
        DatabaseHelper helper = DatabaseHelper.getInstance(context);
        if (helper == null) {
            return null;
        }
        return helper.getWritableDatabase();
    }
}
