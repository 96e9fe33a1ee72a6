/*
 * Keeps searched keywords in a SQLite table whose UNIQUE keyword column holds each keyword at most
 * once, while the autoincrement _id records the order of first insert. getInstance hands out one
 * shared instance. add inserts with conflicts ignored, and getKeywords reads the rows in _id
 * order. close drops the shared instance, so the next getInstance builds a new helper on the same
 * database file.
 */
package com.ixvovan.e_running.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The keywords searched for, in the order first searched, each once.
 */
public class SearchHistory {

    private static final String DB_NAME = "search_history.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "search_history";

    private static SearchHistory instance;

    private final SQLiteOpenHelper helper;

    private SearchHistory(Context context) {
        // The application context is used so that the helper held by the static instance does not
        // keep an activity alive.
        helper = new SQLiteOpenHelper(context.getApplicationContext(), DB_NAME, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // UNIQUE makes an insert of a keyword already stored fail, which add reports as
                // false.
                db.execSQL("CREATE TABLE " + TABLE + " ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "keyword TEXT NOT NULL UNIQUE)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * After close() this makes a new history on the same database.
     */
    public static synchronized SearchHistory getInstance(Context context) {
        if (instance == null) {
            instance = new SearchHistory(context);
        }
        return instance;
    }

    /**
     * @return true if the keyword is new to the history
     */
    public boolean add(String keyword) {
        ContentValues values = new ContentValues();
        // Keywords match as exact text, so "Run" and "run" are stored as two entries.
        values.put("keyword", keyword);
        // insertWithOnConflict returns -1 when IGNORE drops the row, so adding "abc" twice gives
        // true and then false, and leaves one row.
        return helper.getWritableDatabase()
                .insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE) != -1;
    }

    /**
     * For the history list: the keywords in the order first searched.
     */
    public List<String> getKeywords() {
        List<String> keywords = new ArrayList<>();
        // Ordering by _id gives first-search order, and searching a keyword again does not move
        // it, because its row is never rewritten.
        Cursor cursor = helper.getReadableDatabase().query(TABLE, new String[]{"keyword"},
                null, null, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                keywords.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return keywords;
    }

    /**
     * Clearing instance only when it is this object keeps a close on an already replaced history
     * from dropping the newer one. The helper is closed either way.
     */
    public void close() {
        synchronized (SearchHistory.class) {
            if (instance == this) {
                instance = null;
            }
        }
        helper.close();
    }
}
