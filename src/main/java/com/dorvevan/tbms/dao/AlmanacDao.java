/*
 * Reads and seeds the almanac tables (huangli, huanglihour, huanglitrans) in the app's SQLite
 * database. The import methods take an already open database, fill a table from a JSON raw
 * resource only when it has no rows, and otherwise may rewrite it once when its stored table
 * version differs from the one expected. The query methods open the database through the
 * DatabaseHelper singleton and return the first matching row, with null standing for "not found or
 * failed". Each import or update runs in a single transaction, so a parse error leaves the table
 * as it was.
 */
package com.dorvevan.tbms.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dorvevan.tbms.R;
import com.dorvevan.tbms.database.DatabaseHelper;
import com.dorvevan.tbms.database.TableInfoDao;
import com.dorvevan.tbms.util.JsonUtils;
import com.dordenia.library.util.SystemUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlmanacDao {

    /**
     * Returns {yi, ji} from the first huangli row matching both integer columns, or null when the
     * helper or database is missing, no row matches, or the query throws; the cursor is closed in
     * the finally block even after the early return inside the loop.
     */
    public static String[] queryHuangli(Context context, int jx, int gz) {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        if(databaseHelper == null) {
            return null;
        }

        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        if(db == null) {
            return null;
        }

        String selection = "SELECT * FROM huangli "
                + "WHERE jx=" + jx + " AND gz=" + gz;

        Cursor cursor = null;
        try {
            cursor = db.rawQuery(selection, null);
            // The loop never runs past its first row, so it acts as "take the first match if any".
            while (cursor.moveToNext()) {
                String yi = cursor.getString(cursor.getColumnIndex("yi"));
                String ji = cursor.getString(cursor.getColumnIndex("ji"));
                return new String[]{yi, ji};
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            SystemUtils.closeCursor(cursor);
        }

        return null;
    }

    /**
     * Looks up the translated text stored under key in huanglitrans; the key is passed as a bound
     * argument, so any string, quotes included, is matched literally. Returns null when there is
     * no row or on any error.
     */
    public static String queryTranslation(Context context, String key) {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        if(databaseHelper == null) {
            return null;
        }

        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        if(db == null) {
            return null;
        }

        String selection = "SELECT * FROM huanglitrans "
                + "WHERE key=?";

        Cursor cursor = null;
        try {
            cursor = db.rawQuery(selection, new String[]{key});
            while (cursor.moveToNext()) {
                return cursor.getString(cursor.getColumnIndex("value"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            SystemUtils.closeCursor(cursor);
        }
        return null;
    }

    /**
     * Seeds huangli once. A non-empty table is left untouched, so calling this again never
     * duplicates rows; its version entry is fetched or initialised first, but no update path
     * exists for this table.
     */
    public static void importHuangli(Context context, SQLiteDatabase db) {
        final String tableName = "huangli";

        TableInfoDao.getOrInitVersion(context, db, tableName);
        // 是否要执行insert
        if(DatabaseHelper.countRows(db, tableName) > 0) {
            return;
        }

        String value = SystemUtils.readRawResource(context, R.raw.huangli);
        if(TextUtils.isEmpty(value)) {
            return;
        }

        try {
            db.beginTransaction();

            // The root is an object keyed by two two-digit numbers, e.g. jx=3, gz=7 gives "0307";
            // with 12 by 60 values at most 720 rows are written, and keys absent from the resource
            // are skipped.
            JSONObject rootJSONObject = new JSONObject(value.trim());
            for (int jx = 0; jx < 12; jx++) {
                for (int gz = 0; gz < 60; gz++) {
                    String key = String.format("%02d%02d", jx, gz);
                    JSONObject subJSONObject = JsonUtils.getJSONObject(rootJSONObject, key);
                    if (subJSONObject == null) {
                        continue;
                    }

                    String yi = JsonUtils.getString(subJSONObject, "Y");
                    String ji = JsonUtils.getString(subJSONObject, "J");
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("jx", jx);
                    contentValues.put("gz", gz);
                    contentValues.put("ji", ji);
                    contentValues.put("yi", yi);
                    db.insert(tableName, null, contentValues);
                }
            }
            // Only reached when every insert ran without throwing; on an exception the transaction
            // stays unmarked, so SQLite's endTransaction rolls back the rows inserted so far.
            db.setTransactionSuccessful();
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            TableInfoDao.endTransactionSafely(db);
        }
    }

    /**
     * Rewrites yi and ji of existing huanglihour rows in place from the huanglihours resource,
     * matching on sc and gz, then records newVersion. Rows with no key in the resource keep their
     * old text, and keys with no row change nothing, since update inserts nothing.
     */
    private static void updateHuangliHours(Context context, SQLiteDatabase db, String newVersion) {
        if(context == null || db == null) {
            return;
        }

        String value = SystemUtils.readRawResource(context, R.raw.huanglihours);
        if(TextUtils.isEmpty(value)) {
            return;
        }

        try {
            db.beginTransaction();

            JSONObject rootJSONObject = new JSONObject(value.trim());
            for (int sc = 0; sc < 12; sc++) {
                for (int gz = 0; gz < 60; gz++) {
                    String key = String.format("%02d%02d", sc, gz);
                    JSONObject subJSONObject = JsonUtils.getJSONObject(rootJSONObject, key);
                    if (subJSONObject == null) {
                        continue;
                    }

                    String yi = JsonUtils.getString(subJSONObject, "Y");
                    String ji = JsonUtils.getString(subJSONObject, "J");
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("ji", ji);
                    contentValues.put("yi", yi);

                    db.update("huanglihour", contentValues, "sc=? AND gz=?",
                            new String[]{String.valueOf(sc), String.valueOf(gz)});
                }
            }
            db.setTransactionSuccessful();

            // record the applied version
            TableInfoDao.updateVersion(context, "huanglihour", newVersion, System.currentTimeMillis());
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            TableInfoDao.endTransactionSafely(db);
        }
    }

    /**
     * Same lookup as queryHuangli against huanglihour, keyed by sc and gz instead of jx and gz;
     * returns {yi, ji} of the first match or null.
     */
    public static String[] queryHuangliHour(Context context, int sc, int gz) {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        if(databaseHelper == null) {
            return null;
        }

        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        if(db == null) {
            return null;
        }

        String selection = "SELECT * FROM huanglihour "
                + "WHERE sc=" + sc + " AND gz=" + gz;

        Cursor cursor = null;
        try {
            cursor = db.rawQuery(selection, null);
            while (cursor.moveToNext()) {
                String yi = cursor.getString(cursor.getColumnIndex("yi"));
                String ji = cursor.getString(cursor.getColumnIndex("ji"));
                return new String[]{yi, ji};
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            SystemUtils.closeCursor(cursor);
        }
        return null;
    }

    /**
     * Seeds huanglihour when empty; when rows already exist it rewrites them once if the stored
     * version is neither empty nor "0.0". For example a stored "1.2" triggers
     * updateHuangliHours(…, "0.0"), which records "0.0", so the next call finds "0.0" and skips
     * the update.
     */
    public static void importHuangliHours(Context context, SQLiteDatabase db) {
        final String tableName = "huanglihour";

        String oldVersion = TableInfoDao.getOrInitVersion(context, db, tableName);
        // 检查是否需要更新
        boolean needUpdateHuangliHourData = !TextUtils.isEmpty(oldVersion)
                && !"0.0".equals(oldVersion);
        // 是否要执行insert
        if(DatabaseHelper.countRows(db, tableName) > 0) {
            if(needUpdateHuangliHourData) {
                // 更新老数据库文件
                updateHuangliHours(context, db, "0.0");
            }
            return;
        }

        String value = SystemUtils.readRawResource(context, R.raw.huanglihours);
        if(TextUtils.isEmpty(value)) {
            return;
        }

        try {
            db.beginTransaction();

            JSONObject rootJSONObject = new JSONObject(value.trim());
            // Same key scheme as huangli: sc=11, gz=59 reads key "1159".
            for (int sc = 0; sc < 12; sc++) {
                for (int gz = 0; gz < 60; gz++) {
                    String key = String.format("%02d%02d", sc, gz);

                    JSONObject subJSONObject = JsonUtils.getJSONObject(rootJSONObject, key);
                    if (subJSONObject == null) {
                        continue;
                    }

                    String yi = JsonUtils.getString(subJSONObject, "Y");
                    String ji = JsonUtils.getString(subJSONObject, "J");
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("sc", sc);
                    contentValues.put("gz", gz);
                    contentValues.put("ji", ji);
                    contentValues.put("yi", yi);

                    db.insert(tableName, null, contentValues);
                }
            }
            db.setTransactionSuccessful();
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            TableInfoDao.endTransactionSafely(db);
        }
    }

    /**
     * Replaces the whole huanglitrans table with the array in the raw resource and records
     * newVersion; delete and inserts share one transaction, so the old rows survive if parsing
     * throws before the transaction is marked successful.
     */
    private static void updateTranslations(Context context, SQLiteDatabase db, String newVersion) {
        if(context == null || db == null) {
            return;
        }

        String value = SystemUtils.readRawResource(context, R.raw.huanglitrans);
        if(TextUtils.isEmpty(value)) {
            return;
        }

        String tableName = "huanglitrans";
        try {
            db.beginTransaction();

            // Clearing first keeps keys that were dropped from the resource from lingering, and
            // avoids doubling rows that would otherwise be inserted twice.
            db.execSQL("delete from " + tableName);

            JSONArray jsonArray = new JSONArray(value.trim());
            int size = jsonArray.length();
            for(int i = 0; i < size; i++) {
                // Array entries that are not objects are skipped rather than aborting the whole
                // import.
                JSONObject subJSONObject = JsonUtils.getJSONObject(jsonArray, i);
                if(subJSONObject == null) {
                    continue;
                }

                String key = JsonUtils.getString(subJSONObject, "key");
                String translation = JsonUtils.getString(subJSONObject, "value");
                ContentValues contentValues = new ContentValues();
                contentValues.put("key", key);
                contentValues.put("value", translation);
                db.insert(tableName, null, contentValues);
            }

            db.setTransactionSuccessful();

            // record the applied version
            TableInfoDao.updateVersion(context, tableName, newVersion, System.currentTimeMillis());
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            TableInfoDao.endTransactionSafely(db);
        }
    }

    /**
     * Seeds huanglitrans from the raw resource when empty; when it already has rows and the stored
     * version is neither empty nor "0.2", the table is rebuilt by updateTranslations, which then
     * stores "0.2" so the rebuild happens only once.
     */
    public static void importTranslations(Context context, SQLiteDatabase db) {
        final String tableName = "huanglitrans";

        String oldVersion = TableInfoDao.getOrInitVersion(context, db, tableName);
        // 检查是否需要更新
        boolean needUpdateTranslationData = !TextUtils.isEmpty(oldVersion)
                && !"0.2".equals(oldVersion);
        // 是否要执行insert
        if(DatabaseHelper.countRows(db, tableName) > 0) {
            if(needUpdateTranslationData) {
                // 更新老数据库文件
                updateTranslations(context, db, "0.2");
            }
            return;
        }

        String value = SystemUtils.readRawResource(context, R.raw.huanglitrans);
        if(TextUtils.isEmpty(value)) {
            return;
        }

        try {
            db.beginTransaction();

            // Unlike the hour tables, this resource is a JSON array of {key, value} objects,
            // inserted in array order.
            JSONArray jsonArray = new JSONArray(value.trim());
            int size = jsonArray.length();
            for(int i = 0; i < size; i++) {
                JSONObject subJSONObject = JsonUtils.getJSONObject(jsonArray, i);
                if(subJSONObject == null) {
                    continue;
                }

                String key = JsonUtils.getString(subJSONObject, "key");
                String translation = JsonUtils.getString(subJSONObject, "value");
                ContentValues contentValues = new ContentValues();
                contentValues.put("key", key);
                contentValues.put("value", translation);
                db.insert(tableName, null, contentValues);
            }

            db.setTransactionSuccessful();
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            TableInfoDao.endTransactionSafely(db);
        }
    }
}
