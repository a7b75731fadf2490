/*
 * Opens and shapes the SQLite database "taibai.db" at schema version 1, and hands out one shared
 * helper. onCreate makes four tables: huangli and huanglihour hold ji and yi texts with gz plus jx
 * or sc, huanglitrans holds key-value pairs, and tableInfo holds a version and times per table
 * name. getInstance creates the helper on first use, and releaseInstance closes and clears it so
 * the next getInstance builds a fresh one. An upgrade changes nothing, while a downgrade drops all
 * four tables and recreates them empty.
 */
package com.dorvevan.tbms.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.dordenia.library.util.SystemUtils;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "taibai.db";
    private static DatabaseHelper instance = null;

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    public static int countRows(SQLiteDatabase db, String tableName) {
        return countRowsWhere(db, tableName, null);
    }

    /**
     * where must carry its own keyword, since it is appended after a space: "WHERE jx = 1" on
     * huangli gives SELECT COUNT(*) FROM huangli WHERE jx = 1. Any error, or an empty result,
     * yields 0.
     */
    public static int countRowsWhere(SQLiteDatabase db, String tableName, String where) {
        int count = 0;
        where = TextUtils.isEmpty(where) ? "" : " " + where;
        String sql = "SELECT COUNT(*) FROM " + tableName + where;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                count = cursor.getInt(0);
            }
        } catch (Exception ignored) {
        } finally {
            SystemUtils.closeCursor(cursor);
        }

        return count;
    }

    public static DatabaseHelper getInstance(Context context) {
        // The second null check inside the lock stops two threads that both saw null from each
        // creating a helper.
        if (instance == null) {
            synchronized (DatabaseHelper.class) {
                if (instance == null) {
                    instance = new DatabaseHelper(context);
                }
            }
        }
        return instance;
    }

    public static void releaseInstance() {
        synchronized (DatabaseHelper.class) {
            if (instance != null) {
                try {
                    instance.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                instance = null;
            }
        }
    }

    private void createHuangliTable(SQLiteDatabase db) {
        String sql = "CREATE TABLE huangli (id INTEGER NOT NULL, jx INTEGER NOT NULL, gz INTEGER NOT NULL, ji TEXT, yi TEXT, PRIMARY KEY(id));";
        execSafely(db, sql);
    }

    private void createHuangliHourTable(SQLiteDatabase db) {
        String sql = "CREATE TABLE huanglihour (id INTEGER NOT NULL, sc INTEGER NOT NULL, gz INTEGER NOT NULL, ji TEXT, yi TEXT, PRIMARY KEY(id));";
        execSafely(db, sql);
    }

    /**
     * Errors are printed and swallowed, so a failed statement does not stop the remaining creates
     * or drops.
     */
    private void execSafely(SQLiteDatabase db, String sql) {
        if (db == null || TextUtils.isEmpty(sql)) {
            return;
        }
        try {
            db.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void createTransTable(SQLiteDatabase db) {
        String sql = "CREATE TABLE huanglitrans (id INTEGER NOT NULL, key TEXT, value TEXT, PRIMARY KEY(id));";
        execSafely(db, sql);
    }

    private void createTableInfoTable(SQLiteDatabase db) {
        String sql = "CREATE TABLE tableInfo (id INTEGER NOT NULL, tableName TEXT NOT NULL, version TEXT NOT NULL, updateTime TEXT DEFAULT '0', expirationTime TEXT DEFAULT '0', PRIMARY KEY(id));";
        execSafely(db, sql);
    }

    private void dropAllTables(SQLiteDatabase db) {
        execSafely(db, "DROP TABLE IF EXISTS huangli");
        execSafely(db, "DROP TABLE IF EXISTS huanglihour");
        execSafely(db, "DROP TABLE IF EXISTS huanglitrans");
        execSafely(db, "DROP TABLE IF EXISTS tableInfo");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        this.createHuangliTable(db);
        this.createHuangliHourTable(db);
        this.createTransTable(db);
        this.createTableInfoTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping first matters because onCreate issues plain CREATE TABLE statements, which fail
        // on tables that still exist.
        dropAllTables(db);
        onCreate(db);
    }
}
