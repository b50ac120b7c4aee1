/*
 * Keeps one SQLite table of search texts behind an SQLiteOpenHelper. AramaKaydet writes and
 * GetSearchSuggestionsLocal reads, both through the database field, which stays null until Open
 * sets it.
 */
package peltevel.conductorlite.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import peltevel.conductorlite.Constant;
import peltevel.conductorlite.Model.NetworkSearchSuggestion;

import java.util.ArrayList;
import java.util.List;

/**
 * Local history of searched text, newest first. Open must be called before the other methods and
 * Close after them.
 */
public class SearchDatabase {

    private static final String DB_NAME = "search.db";
    private static final int DB_VERSION = 1;
    private static final String TABLO = "Arananlar";
    private static final String KOLON_ID = "id";
    private static final String KOLON_ARANAN = "Aranan";

    private final SQLiteOpenHelper helper;
    private SQLiteDatabase database;

    public SearchDatabase(Context context) {
        helper = new SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLO + " (" + KOLON_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + KOLON_ARANAN + " TEXT NOT NULL UNIQUE)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // An upgrade drops the whole history rather than migrating it.
                db.execSQL("DROP TABLE IF EXISTS " + TABLO);
                onCreate(db);
            }
        };
    }

    public void Open() {
        database = helper.getWritableDatabase();
    }

    public void Close() {
        // Closing the helper closes the database that Open obtained. The same instance can be
        // opened again afterwards, as the test does.
        helper.close();
    }

    /**
     * Stores a search. Searching the same text again moves it back to the top.
     */
    public void AramaKaydet(String aranan) {
        // Deleting first avoids the UNIQUE conflict that would make insert fail, and the new row
        // gets the highest id. For example, saving gece, then deniz, then gece again lists gece
        // first and deniz second.
        database.delete(TABLO, KOLON_ARANAN + " = ?", new String[]{aranan});
        ContentValues values = new ContentValues();
        values.put(KOLON_ARANAN, aranan);
        database.insert(TABLO, null, values);
    }

    /**
     * The stored searches that contain the query, newest first. An empty query gives them all.
     */
    public List<NetworkSearchSuggestion> GetSearchSuggestionsLocal(String query) {
        List<NetworkSearchSuggestion> sonuc = new ArrayList<>();
        // The query is wrapped in % on both sides, so an empty query becomes "%%" and matches
        // every row. SQLite's LIKE ignores case for ASCII letters only.
        Cursor cursor = database.query(TABLO, new String[]{KOLON_ARANAN}, KOLON_ARANAN + " LIKE ?",
                new String[]{"%" + query + "%"}, null, null, KOLON_ID + " DESC");
        try {
            while (cursor.moveToNext()) {
                sonuc.add(new NetworkSearchSuggestion(cursor.getString(0), Constant.SearchDatabase_Local));
            }
        } finally {
            cursor.close();
        }
        return sonuc;
    }
}
