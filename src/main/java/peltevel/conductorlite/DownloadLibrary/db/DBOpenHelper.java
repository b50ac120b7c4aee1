/*
 * Opens the download.db SQLite file and keeps its schema in step with DB_VERSION, leaving table
 * creation and removal to ThreadInfoDao.
 */
package peltevel.conductorlite.DownloadLibrary.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Sqlite数据库帮助类
 *
 */
public class DBOpenHelper extends SQLiteOpenHelper {

    //当DB数据库表发生修改时，请修改以下内容(DB_VERSION+1)
    private static final String DB_NAME = "download.db";
    private static final int DB_VERSION = 1;

    public DBOpenHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    void createTable(SQLiteDatabase db) {
        ThreadInfoDao.createTable(db);
    }

    void dropTable(SQLiteDatabase db) {
        ThreadInfoDao.dropTable(db);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db);
    }

    /**
     * SQLiteOpenHelper calls this when the stored version is lower than DB_VERSION; dropping and
     * recreating discards every saved row instead of migrating it.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        //simple upgrade
        dropTable(db);
        createTable(db);
    }

}
