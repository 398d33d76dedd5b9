/*
 * Stores notification entries in a content provider table and reads them back, with a shown flag
 * kept per entry. insertNoData replaces the whole table with a new batch. Before that, it reads
 * which ids were flagged shown so it can save, through ADLimitConfigMgr.setNOShowIndex, the
 * position of the first new entry not yet shown. updateNoData later flags one entry as shown.
 * getNotificationData returns every stored entry in provider order, getShownNoIds returns the
 * flagged ids, and all callers share one instance from getInstance.
 */
package com.daldato.outerads.ad.notification;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.daldato.outerads.ADLimitConfigMgr;
import com.duapps.ad.base.LogHelper;
import com.duapps.ad.stats.DuAdCacheProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the notification rows behind the provider URI from DuAdCacheProvider.getUri(context, 11). Every
 * method swallows provider errors, so a failed query gives an empty list and a failed write is
 * silently dropped.
 */
public class NotificationDataManager {
    private final static String TAG = "NotificationDataManager";

    private Context context;
    /**
     * Created lazily under the class lock in getInstance, then shared by all callers.
     */
    private static NotificationDataManager instance;

    private NotificationDataManager(Context context) {
        this.context = context;
    }

    public static synchronized NotificationDataManager getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context rather than the caller's, so this long-lived instance
            // does not hold on to an Activity.
            instance = new NotificationDataManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Rewrites every stored field of the row whose id matches, sets shown to 1 and stamps ts with
     * the current time. If no row has that id, nothing changes, since no insert is attempted.
     */
    public void updateNoData(NotificationData data) {
        LogHelper.d(TAG, "updateNoData : " + data.getId());
        ContentValues cv = new ContentValues();
        cv.put("title", data.getTitle());
        cv.put("desc", data.getDesc());
        cv.put("id", data.getId());
        cv.put("url", data.getIconUrl());
        cv.put("image", data.getImageUrl());
        cv.put("shown", 1);
        cv.put("ts", System.currentTimeMillis());
        try {
            String[] args = {
                String.valueOf(data.getId())
            };
            context.getContentResolver().update(DuAdCacheProvider.getUri(context, 11),
                cv,
                "id=?", args
            );
        } catch (Exception e) {
        }
    }

    /**
     * Replaces every stored row with the given list, each inserted with shown set to 0, and saves
     * the index of the first entry to show next. An empty list clears the table and saves index 0.
     */
    public void insertNoData(ArrayList<NotificationData> list) {
        LogHelper.d(TAG, "insertNoData : " + list.size());
        // Must be read before deleteAllNoData runs, because the delete drops the shown flags this
        // index depends on.
        List<Integer> shownList = getShownNoIds();
        // 把原有的数据删除掉，添加新的
        deleteAllNoData();
        // 设置下次显示的第一条通知
        int index = 0;
        for (int i = 0; i < list.size(); i++) {
            NotificationData data = list.get(i);
            // The index is the first incoming item not shown before. Example: if items 0, 1 and
            // 3 of 5 were shown, the index is 2.
            if (shownList.contains(data.getId()) && index == i) {
                index++;
            }
            ContentValues cv = new ContentValues();
            cv.put("title", data.getTitle());
            cv.put("desc", data.getDesc());
            cv.put("id", data.getId());
            cv.put("url", data.getIconUrl());
            cv.put("image", data.getImageUrl());
            cv.put("shown", 0);
            cv.put("ts", System.currentTimeMillis());
            try {
                // A failed insert only skips that entry; the loop and the index count still go on.
                context.getContentResolver().insert(DuAdCacheProvider.getUri(context, 11), cv);
                LogHelper.d(TAG, "insert success");
            } catch (Exception e) {
            }
        }
        // The index counts positions in the incoming list, so it is saved even when some inserts
        // failed.
        ADLimitConfigMgr.setNOShowIndex(context, index);
    }


    /**
     * Passing no selection deletes every row; a failure is only logged.
     */
    private void deleteAllNoData() {
        LogHelper.d(TAG, "deleteAllNoData");
        try {
            context.getContentResolver().delete(DuAdCacheProvider.getUri(context, 11), null, null);
        } catch (Exception e) {
            LogHelper.e(TAG, "1");
        }
    }

    /**
     * Queries the id column of rows whose shown flag is 1. A failed query returns the ids read
     * before the failure, possibly none, and the cursor is closed in finally on every path.
     */
    public List<Integer> getShownNoIds() {
        LogHelper.d(TAG, "getShownNoIds");
        List<Integer> list = new ArrayList<>();
        String[] columns = {
            "id"
        };
        String selection = "shown=?";
        String[] args = {
            String.valueOf(1)
        };
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(DuAdCacheProvider.getUri(context, 11),
                columns,
                selection,
                args,
                null);
            while (cursor != null && cursor.moveToNext()) {
                int id = cursor.getInt(0);
                LogHelper.d(TAG, "shown id : " + id);
                list.add(id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Builds one NotificationData per stored row from id, title, desc, url and image. A failed
     * query returns whatever rows were read up to that point.
     */
    public ArrayList<NotificationData> getNotificationData() {
        LogHelper.d(TAG, "getNotificationData");
        ArrayList<NotificationData> list = new ArrayList<>();
        Cursor cursor = null;
        String[] columns = {
            "id",
            "title",
            "desc",
            "url",
            "image"
        };
        try {
            cursor = context.getContentResolver().query(DuAdCacheProvider.getUri(context, 11),
                columns,
                null,
                null,
                null);
            while (cursor != null && cursor.moveToNext()) {
                // Indices 0 to 4 follow the order of the columns array above, so the two must
                // change together.
                int id = cursor.getInt(0);
                String title = cursor.getString(1);
                String desc = cursor.getString(2);
                String iconUrl = cursor.getString(3);
                String imageUrl = cursor.getString(4);
                NotificationData noData = new NotificationData(id,
                    title,
                    desc,
                    iconUrl,
                    imageUrl);
                list.add(noData);
            }
        } catch (Exception e) {
            return list;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return list;
    }
}
