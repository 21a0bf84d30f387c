/*
 * Opens the SQLite database for user activity logs at version 1. Its one logs table records, per
 * customer, the adult and user type, auth source and token, date, operation, category and
 * description.
 */
package com.obsatix.kindertap.helpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class UsersLogsDBHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "USERS_LOGS";
    private static final int DB_VERSION = 1;

    public UsersLogsDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE logs (id INTEGER PRIMARY KEY AUTOINCREMENT, customerCode TEXT, authSource TEXT, originalAdult TEXT, adult TEXT, adultName TEXT, userType TEXT, authToken TEXT, date TEXT, operation TEXT, category TEXT, description TEXT )");
    }

    /**
     * The empty body means that raising DB_VERSION would migrate nothing and would not recreate
     * the logs table.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
