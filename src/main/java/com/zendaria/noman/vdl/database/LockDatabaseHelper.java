package com.zendaria.noman.vdl.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LockDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Opens the database file "ZRVidLock.db" at schema version 1; raising the version number makes
     * onUpgrade run on existing installs.
     */
    public LockDatabaseHelper(Context context) {
        // manage the SQLite database creation as well upgrading
        super(context, "ZRVidLock.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // SQL statement to create lock table
        String UserPass = "CREATE TABLE IF NOT EXISTS  UserPass(" +
                "[PID] integer NOT NULL PRIMARY KEY," +
                "[UPass] nvarchar(20)," +
                "[EmailID] nvarchar(20)" +
                ")";
        // execute the above SQL statement
        db.execSQL(UserPass);
    }

    /**
     * This does nothing, so a version bump leaves existing tables as they are and never adds new
     * ones.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {


    }

}
