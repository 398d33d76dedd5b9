/*
 * Stores download state in SQLite, one row per URL key with columns url, tln, het, hcl, rc and nf.
 * Each instance is bound to one table and one urlValue: every get queries that row afresh, and
 * every put updates a single column of it, opening and closing the database on each call. A put
 * only takes effect once initData() has inserted a row whose url equals urlValue, because update()
 * reports false when no row matches. Database errors are logged and swallowed, so reads then fall
 * back to defaults or null and writes report false.
 */
package com.daldato.library.dnet;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.daldato.library.dxbase.DXBConfig;
import com.daldato.library.dxbase.DXBLOG;
import com.daldato.library.dxbase.DXFileUtils;

import java.util.ArrayList;
import java.util.List;

class NetworkProviderHelper implements INetworkStroage {

    class DBHelper extends SQLiteOpenHelper {

        /**
         * query() reads the result by index 0 to 5 in this order, so reordering these names
         * changes which value lands under which key.
         */
        private final String[] columns = {
                "url", "tln", "het", "hcl", "rc", "nf"
        };

        private final String urlValue;
        private final String createSql;
        private final String tableName;

        /**
         * @param context Context
         * @param tableName Table name
         * @param urlValue URL value
         */
        public DBHelper(Context context, String tableName, String urlValue) {
            // The database file takes the table's name, at version 1. Raising the version runs
            // onUpgrade(), which discards every stored row.
            super(context, tableName, null, 1);
            this.urlValue = urlValue;
            this.tableName = tableName;
            this.createSql =
                    "CREATE TABLE " + tableName
                            + " (url TEXT PRIMARY KEY , tln INTEGER, het TEXT, hcl TEXT, rc INTEGER, nf INTEGER);";
        }

        /**
         * Delete from db
         *
         * @param url URL string to delete
         */
        public void delete(String url) {
            SQLiteDatabase db = null;
            try {
                db = getWritableDatabase();
                // Deletes by the url passed in, not by urlValue, so any row in the table can be
                // removed.
                db.delete(tableName, "url = ? ",
                        new String[] {
                            String.valueOf(url)
                        });
            } catch (Exception e) {
                if (DXBConfig.DEBUG) {
                    DXBLOG.logE("query contentvalue failed" + e);
                }
            } finally {
                DXFileUtils.silentlyClose(db);
            }
        }

        /**
         * Query url list
         *
         * @return URL string list
         */
        @NonNull
        public List<String> getURLKeyList() {
            Cursor cur = null;
            SQLiteDatabase db = null;
            List<String> temp = new ArrayList<String>();
            try {
                db = getReadableDatabase();
                cur = db.query(tableName, new String[] {
                    "url"
                }, null, null,
                        null, null, null);
                // An empty table or a failed query returns an empty list rather than null.
                if (cur != null && cur.getCount() > 0) {
                    cur.moveToFirst();
                    do {
                        temp.add(cur.getString(cur.getColumnIndex("url")));
                    } while (cur.moveToNext());
                    cur.close();
                }
            } catch (Exception ex) {
                if (DXBConfig.DEBUG) {
                    DXBLOG.logE("getURLKeyList failed" + ex);
                }
            } finally {
                DXFileUtils.silentlyClose(cur);
                DXFileUtils.silentlyClose(db);
            }
            return temp;
        }

        /**
         * Insert a record
         */
        public void insert(ContentValues val) {
            SQLiteDatabase db = null;
            try {
                db = getWritableDatabase();
                // SQLiteDatabase.insert() returns -1 on a constraint error such as a duplicate
                // url, so a repeated insert leaves the existing row unchanged.
                db.insert(tableName, null, val);
            } catch (Exception e) {
                if (DXBConfig.DEBUG) {
                    DXBLOG.logE("insert contentvalue failed" + e);
                }
            } finally {
                DXFileUtils.silentlyClose(db);
            }
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            if (DXBConfig.DEBUG) {
                DXBLOG.logD("Create db " + tableName);
            }
            db.execSQL(createSql);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
            if (DXBConfig.DEBUG) {
                DXBLOG.logD("AppDatabase onUpgrade from " + oldV + " to " + newV + ".");
            }
            // Upgrading drops the table and recreates it empty; no stored state survives.
            db.execSQL("DROP TABLE if exists " + tableName);
            db.execSQL(createSql);
        }

        /**
         * Query from db
         *
         * @return Content value related to URL
         */
        @NonNull
        public ContentValues query() {
            Cursor cur = null;
            SQLiteDatabase db = null;
            // When no row matches or the query fails, the empty ContentValues makes the typed
            // getters return their defaults and getString() return null.
            ContentValues temp = new ContentValues();
            try {
                db = getReadableDatabase();
                cur = db.query(tableName,
                        columns,
                        "url = ? ",
                        new String[] {
                            urlValue
                        },
                        null, null, null);
                if (cur != null && cur.getCount() > 0) {
                    cur.moveToFirst();
                    temp.put("url", cur.getString(0));
                    temp.put("tln", cur.getLong(1));
                    temp.put("het", cur.getString(2));
                    temp.put("hcl", cur.getString(3));
                    temp.put("rc", cur.getInt(4));
                    temp.put("nf", cur.getInt(5));
                }
            } catch (Exception e) {
                if (DXBConfig.DEBUG) {
                    DXBLOG.logE("query contentvalue failed" + e);
                }
            } finally {
                DXFileUtils.silentlyClose(cur);
                DXFileUtils.silentlyClose(db);
            }
            return temp;
        }

        /**
         * Update a record
         *
         * @param val Content value to update
         * @return True if succeed
         */
        public boolean update(ContentValues val) {
            boolean sucess = true;
            SQLiteDatabase db = null;
            try {
                db = getWritableDatabase();
                // Zero affected rows means no row exists for urlValue yet, and that is reported as
                // failure.
                if (db.update(tableName, val,
                        "url = ? ",
                        new String[] {
                            urlValue
                        }) <= 0) {
                    sucess = false;
                }
            } catch (Exception e) {
                if (DXBConfig.DEBUG) {
                    DXBLOG.logE("update contentvalue failed" + e);
                }
                sucess = false;
            } finally {
                DXFileUtils.silentlyClose(db);
            }
            return sucess;
        }
    }


    private DBHelper dbHelper;

    /**
     * @param context Context
     * @param tableName Table name
     * @param urlValue URL value
     */
    NetworkProviderHelper(Context context, String tableName, String urlValue) {
        dbHelper = new DBHelper(context, tableName, urlValue);
    }

    @Override
    public void deleteData(@NonNull String url) {
        dbHelper.delete(url);
    }

    @Override
    public int getInt(@NonNull String column, int defaultValue) {
        ContentValues val = dbHelper.query();
        Integer value = val.getAsInteger(column);
        // Example: with no row, getInt("nf", 3) returns 3, and a stored "rc" of 2 returns 2.
        return (value != null) ? value : defaultValue;
    }

    @Override
    public long getLong(@NonNull String column, long defaultValue) {
        ContentValues val = dbHelper.query();
        Long value = val.getAsLong(column);
        return (value != null) ? value : defaultValue;
    }

    @Override
    @Nullable
    public String getString(@NonNull String column) {
        ContentValues val = dbHelper.query();
        return val.getAsString(column);
    }

    @Override
    public void initData(@NonNull String url) {
        // If the key query fails, the list is empty and an insert is tried. That insert fails
        // quietly when the row already exists.
        List<String> list = dbHelper.getURLKeyList();
        // Insert a new record to DB
        if (!list.contains(url)) {
            ContentValues val = new ContentValues();
            val.put("url", url);
            // New rows start with 0 counters and empty strings, which the download code treats as
            // "nothing stored yet".
            val.put("tln", 0);
            val.put("het", "");
            val.put("hcl", "");
            val.put("rc", 0);
            val.put("nf", 0);
            dbHelper.insert(val);
        }
    }

    @Override
    public boolean putInt(@NonNull String column, int value) {
        ContentValues val = new ContentValues();
        val.put(column, value);
        // Only the named column changes; the other columns of the row keep their values.
        return dbHelper.update(val);
    }

    @Override
    public boolean putLong(@NonNull String column, long value) {
        ContentValues val = new ContentValues();
        val.put(column, value);
        return dbHelper.update(val);
    }

    @Override
    public boolean putString(@NonNull String column, String value) {
        ContentValues val = new ContentValues();
        val.put(column, value);
        return dbHelper.update(val);
    }

}
