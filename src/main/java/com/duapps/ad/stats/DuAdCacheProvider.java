package com.duapps.ad.stats;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The SDK's own cached data. Code 11 is the table of notification rows.
 */
public class DuAdCacheProvider extends ContentProvider {
    private static final String TABLE_NOTIFICATION = "notification_data";
    private SQLiteOpenHelper helper;

    /** The uri of the table with this code; only 11, the notification rows, is kept. */
    public static Uri getUri(Context context, int code) {
        return Uri.parse("content://" + context.getPackageName() + ".DuAdCacheProvider/" + code);
    }

    @Override
    public boolean onCreate() {
        // Version 1; nothing is migrated, so the table keeps the columns made in onCreate.
        helper = new SQLiteOpenHelper(getContext(), "du_ad_cache.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // shown starts at 0 for each new row.
                db.execSQL("CREATE TABLE " + TABLE_NOTIFICATION + " (id INTEGER, title TEXT, desc TEXT,"
                        + " url TEXT, image TEXT, shown INTEGER DEFAULT 0, ts INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The uri is not checked: every uri reads the notification table.
        return helper.getReadableDatabase().query(TABLE_NOTIFICATION, projection, selection, selectionArgs,
                null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is given for any uri.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // SQLiteDatabase.insert gives -1 on failure, so the uri returned then ends in "/-1".
        long row = helper.getWritableDatabase().insert(TABLE_NOTIFICATION, null, values);
        return Uri.withAppendedPath(uri, String.valueOf(row));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // The uri is ignored; selection alone picks the rows.
        return helper.getWritableDatabase().delete(TABLE_NOTIFICATION, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update(TABLE_NOTIFICATION, values, selection, selectionArgs);
    }
}
