package com.ixvovan.e_running.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixvovan.e_running.entity.PushMessage;

import java.util.ArrayList;

/**
 * The news pushes (event "news") kept on the device, newest first.
 */
public class NewsRepository {

    private static final String DB_NAME = "news.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "news";

    private static NewsRepository instance;

    private final SQLiteOpenHelper helper;

    private NewsRepository(Context context) {
        helper = new SQLiteOpenHelper(context.getApplicationContext(), DB_NAME, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // One row per news item: the same push delivered again is not stored twice.
                db.execSQL("CREATE TABLE " + TABLE + " ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "title TEXT NOT NULL, "
                        + "subtitle TEXT NOT NULL, "
                        + "url TEXT NOT NULL, "
                        + "timestamp INTEGER NOT NULL, "
                        + "UNIQUE (title, subtitle, url, timestamp))");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * After close() this makes a new repository on the same database.
     */
    public static synchronized NewsRepository getInstance(Context context) {
        if (instance == null) {
            instance = new NewsRepository(context);
        }
        return instance;
    }

    /**
     * @return true if the item was stored, false if it was already there
     */
    public boolean addNews(String title, String subtitle, String url, long timestamp) {
        ContentValues values = new ContentValues();
        // Missing texts are stored empty, so that they take part in the UNIQUE check.
        values.put("title", title == null ? "" : title);
        values.put("subtitle", subtitle == null ? "" : subtitle);
        values.put("url", url == null ? "" : url);
        values.put("timestamp", timestamp);
        return helper.getWritableDatabase()
                .insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE) != -1;
    }

    /**
     * Newest first.
     */
    public ArrayList<PushMessage> getMessages() {
        ArrayList<PushMessage> messages = new ArrayList<>();
        Cursor cursor = helper.getReadableDatabase().query(TABLE,
                new String[]{"title", "subtitle", "url", "timestamp"},
                null, null, null, null, "timestamp DESC, _id DESC");
        try {
            while (cursor.moveToNext()) {
                messages.add(new PushMessage(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                        cursor.getLong(3)));
            }
        } finally {
            cursor.close();
        }
        return messages;
    }

    public void clear() {
        helper.getWritableDatabase().delete(TABLE, null, null);
    }

    public void close() {
        synchronized (NewsRepository.class) {
            if (instance == this) {
                instance = null;
            }
        }
        helper.close();
    }
}
