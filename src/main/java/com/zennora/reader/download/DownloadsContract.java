/*
 * Mirrors the download records into an in-memory SQLite table for a content provider. sync()
 * creates the table once, empties it, and refills it from DownloadRecordManager, taking each row's
 * status from the engine's taskMap. It then notifies observers of CONTENT_URI. Provider.query
 * re-syncs before every query, and its write methods change nothing.
 */
package com.zennora.reader.download;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.config.AppDataManager;
import com.zennora.reader.util.DownloadRecordManager;

/**
 * The downloads as rows: each record of DownloadRecordManager with its engine state as dc_status
 * (190 waiting, 192 running, 193 paused, 490 failed, 200 done). Provider: copies the rows into an
 * in-memory table and answers queries from it.
 */
public class DownloadsContract {
    public static final Uri CONTENT_URI = Uri.parse("content://com.novel.reader.lian.downloads/downloads");

    /**
     * Created lazily by sync and shared with query. Both touch it only while holding the
     * DownloadsContract class lock: sync is static synchronized, and query's block locks the same
     * monitor, which sync can re-enter.
     */
    private static SQLiteDatabase db;

    /** Rewrites the table from the records and the engine's tasks and tells observers. */
    static synchronized void sync() {
        if (db == null) {
            // A null path gives a memory-only database, so the rows never outlive the process and
            // are rebuilt from the records on each sync.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE downloads (_id INTEGER PRIMARY KEY, source_db INTEGER, dc_status TEXT,"
                    + " is_visible_in_downloads_ui TEXT, _data TEXT, mimetype TEXT, title TEXT, progress INTEGER)");
        }
        // Emptying the table before re-inserting drops rows for records removed since the last
        // sync and avoids clashes on the _id primary key.
        db.delete("downloads", null, null);
        for (DownLoadTaskInfo info : DownloadRecordManager.getInstance().getAll()) {
            ContentValues values = new ContentValues();
            values.put("_id", info.id);
            values.put("source_db", 0);
            values.put("dc_status", String.valueOf(status(info)));
            values.put("is_visible_in_downloads_ui", "1");
            values.put("_data", AppDataManager.getDownloadDir() + info.fileName);
            values.put("mimetype", info.fileName.endsWith(".apk") ? "application/vnd.android.package-archive" : "*/*");
            values.put("title", info.fileName);
            values.put("progress", info.NowProgress);
            db.insert("downloads", null, values);
        }
        WKRApplication.get().getContentResolver().notifyChange(CONTENT_URI, null);
    }

    static int status(DownLoadTaskInfo info) {
        // The checks run in order. A record with no task counts as done (200) before any flag is
        // read. A task with isDead and isDowning both true gives 490, because isDead is checked
        // first. isDowning true with isWaiting false gives 192.
        if (!DownLoadNotificationTask.taskMap.containsKey(info.id)) {
            return 200;
        }
        if (info.isDead) {
            return 490;
        }
        if (info.isDowning) {
            return info.isWaiting ? 190 : 192;
        }
        return 193;
    }

    public static class Provider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            synchronized (DownloadsContract.class) {
                // Refreshing first makes each query reflect current engine state even if nothing
                // called sync since the last change. The notification URI ties the cursor to
                // CONTENT_URI, so the notifyChange in sync reaches it.
                sync();
                Cursor cursor = db.query("downloads", projection, selection, selectionArgs, null, null, sortOrder);
                cursor.setNotificationUri(getContext().getContentResolver(), CONTENT_URI);
                return cursor;
            }
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Writes through the provider are ignored: insert returns null, and delete and update
         * report 0 rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
