/*
 * Gives access to the app's SQLite bus table through a writable database opened once in the
 * constructor and shared by every method until closeDB. add inserts a bus name, and query reads
 * every row back as Bus objects carrying only the name. deleteDB removes the test.db file and its
 * journal straight from the app's databases folder.
 */
package com.ixvovan.e_running.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixvovan.e_running.bean.Bus;
import com.ixvovan.e_running.util.MyToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DBManager {

    public DBHelper helper;
    public SQLiteDatabase db;
    public Context context;

    public DBManager(Context context) {
        this.context = context;
        helper = new DBHelper(context);
        db = helper.getWritableDatabase();
    }

    public void add(Bus bus) {
        try {
            // endTransaction in the finally block commits only if setTransactionSuccessful was
            // reached, so an exception from execSQL rolls the insert back.
            db.beginTransaction();
            // Without a column list, the table must have exactly two columns; null goes to the
            // first and the name to the second.
            db.execSQL("INSERT INTO bus VALUES(null,?)",
                    new Object[]{bus.name});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns a list of Bus objects, or an empty list when the table has no rows.
     */
    public List query() {
        ArrayList<Bus> buses = new ArrayList<Bus>();
        Cursor cursor = queryBus();
        while (cursor.moveToNext()) {
            Bus bus = new Bus();
            bus.name = cursor.getString(cursor.getColumnIndex("name"));
            buses.add(bus);
        }
        cursor.close();
        return buses;
    }

    private Cursor queryBus() {
        Cursor c = db.rawQuery("SELECT * FROM bus", null);
        return c;
    }

    public void closeDB() {
        db.close();
    }

    public void deleteDB() {
        MyToast.Log("删除数据文件了没有");
        File file = new File("/data/data/" + context.getPackageName() + "/databases/test.db");
        deleteFile(file);

        File file_journal = new File("/data/data/" + context.getPackageName() + "/databases/test.db-journal");
        deleteFile(file_journal);
    }

    public void deleteFile(File file) {
        if (file.exists()) {
            if (file.isFile()) {
                // Passing false for ownerOnly grants each permission to everyone before deleting.
                file.setExecutable(true, false);
                file.setReadable(true, false);
                file.setWritable(true, false);
                file.delete();
            } else if (file.isDirectory()) {
                File files[] = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    this.deleteFile(files[i]);
                }
            }
            // Reached for both files and directories: a directory can be deleted only after the
            // recursion above has emptied it.
            file.setExecutable(true, false);
            file.setReadable(true, false);
            file.setWritable(true, false);
            file.delete();
            MyToast.Log(file.getName() + "成功删除！！");
        } else {
            MyToast.Log(file.getName() + "不存在！！！");
        }
    }
}
