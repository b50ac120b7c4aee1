/*
 * Stores and reads the rows DownloadManager uses to resume a download, all keyed by tag. insert
 * writes one part, update rewrites its finished count, getThreadInfos reads the parts back in
 * thread order and delete removes them. The static createTable and dropTable act on a database
 * passed in, not on helper.
 */
package peltevel.conductorlite.DownloadLibrary.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载线程信息表: one row a download thread, with the byte range it fetches and how much of it is
 * already written, so an interrupted download can go on where it stopped.
 */
public class ThreadInfoDao {

    private static final String TABLE_NAME = "thread_info";

    private final DBOpenHelper helper;

    public ThreadInfoDao(Context context) {
        helper = new DBOpenHelper(context);
    }

    public static void createTable(SQLiteDatabase db) {
        // No column is unique, so inserting the same tag and thread twice adds a duplicate row;
        // DownloadManager deletes a tag's rows before inserting new ones.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "tag TEXT, uri TEXT, thread_id INTEGER, start_pos INTEGER, end_pos INTEGER, finished INTEGER)");
    }

    public static void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
    }

    /**
     * Every method is synchronized because all part threads of a download call update on this one
     * instance.
     */
    public synchronized void insert(ThreadInfo info) {
        ContentValues values = new ContentValues();
        values.put("tag", info.tag);
        values.put("uri", info.uri);
        values.put("thread_id", info.threadId);
        values.put("start_pos", info.start);
        values.put("end_pos", info.end);
        values.put("finished", info.finished);
        helper.getWritableDatabase().insert(TABLE_NAME, null, values);
    }

    public synchronized void update(String tag, int threadId, long finished) {
        ContentValues values = new ContentValues();
        values.put("finished", finished);
        helper.getWritableDatabase().update(TABLE_NAME, values, "tag = ? AND thread_id = ?",
                new String[]{tag, String.valueOf(threadId)});
    }

    public synchronized void delete(String tag) {
        helper.getWritableDatabase().delete(TABLE_NAME, "tag = ?", new String[]{tag});
    }

    public synchronized List<ThreadInfo> getThreadInfos(String tag) {
        List<ThreadInfo> infos = new ArrayList<>();
        Cursor cursor = helper.getReadableDatabase().query(TABLE_NAME,
                new String[]{"tag", "uri", "thread_id", "start_pos", "end_pos", "finished"},
                "tag = ?", new String[]{tag}, null, null, "thread_id");
        try {
            while (cursor.moveToNext()) {
                infos.add(new ThreadInfo(cursor.getString(0), cursor.getString(1), cursor.getInt(2),
                        cursor.getLong(3), cursor.getLong(4), cursor.getLong(5)));
            }
        } finally {
            cursor.close();
        }
        return infos;
    }

    /**
     * One thread's part: bytes start to end (both included), of which finished are written.
     */
    public static class ThreadInfo {
        public final String tag;
        public final String uri;
        public final int threadId;
        public final long start;
        public final long end;
        /**
         * finished is the only mutable field: write raises it with each chunk and passes the new
         * value to update.
         */
        public long finished;

        public ThreadInfo(String tag, String uri, int threadId, long start, long end, long finished) {
            this.tag = tag;
            this.uri = uri;
            this.threadId = threadId;
            this.start = start;
            this.end = end;
            this.finished = finished;
        }
    }
}
