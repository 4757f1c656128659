/*
 * Creates the app's SQLite schema of six tables from Table's statements. On a version increase it
 * drops all six and recreates them, discarding every stored row. The file name and version come
 * from DatabaseConstant.
 */
package com.fenrino.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBaseHelper extends SQLiteOpenHelper {



    DataBaseHelper(Context context) {
        super(context, DatabaseConstant.DB_NAME, null, DatabaseConstant.DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper calls onCreate only when the database has no schema yet. None of these
        // tables references another, so their order is free.
        db.execSQL(Table.SQL_CREATE_SCHOOL);
        db.execSQL(Table.SQL_CREATE_WORK);
        db.execSQL(Table.SQL_CREATE_CITY);
        db.execSQL(Table.SQL_CREATE_STATE);
        db.execSQL(Table.SQL_CREATE_COUNTRY);
        db.execSQL(Table.SQL_CREATE_ON_SCREEN);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        // i is the old version and i1 the new one. Dropping and then calling onCreate leaves empty
        // tables, so any upgrade loses all data.
        if (i1 > i) {
            String DROP_QUERY_SCHOOL = "DROP TABLE IF EXISTS " + Table.school;
            sqLiteDatabase.execSQL(DROP_QUERY_SCHOOL);

            String DROP_QUERY_WORK = "DROP TABLE IF EXISTS " + Table.work;
            sqLiteDatabase.execSQL(DROP_QUERY_WORK);

            String DROP_QUERY_CITY = "DROP TABLE IF EXISTS " + Table.CITY;
            sqLiteDatabase.execSQL(DROP_QUERY_CITY);

            String DROP_QUERY_STATE = "DROP TABLE IF EXISTS " + Table.STATE;
            sqLiteDatabase.execSQL(DROP_QUERY_STATE);

            String DROP_QUERY_COUNTRY = "DROP TABLE IF EXISTS " + Table.COUNTRY;
            sqLiteDatabase.execSQL(DROP_QUERY_COUNTRY);

            String DROP_QUERY_ON_SCREEN = "DROP TABLE IF EXISTS " + Table.ON_SCREEN;
            sqLiteDatabase.execSQL(DROP_QUERY_ON_SCREEN);

            onCreate(sqLiteDatabase);
        }

    }

    @Override
    protected void finalize() throws Throwable {
        // Closes any database this helper opened when the object is garbage-collected.
        close();
        super.finalize();
    }


}
