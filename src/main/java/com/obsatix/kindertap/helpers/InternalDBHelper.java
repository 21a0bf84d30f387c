/*
 * Manages the app's local SQLite database at schema version 2, holding two tables: one maps a
 * customer code and file id to a download id, and one tracks each video's transcode and upload
 * progress. The single shared instance is created by initialize and read from the public static
 * field. Callers must call initialize first, because the field stays null until then. onCreate
 * builds both tables on a fresh install. onUpgrade and onDowngrade add or drop only the video
 * table when moving between versions 1 and 2.
 */
package com.obsatix.kindertap.helpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obsatix.kindertap.utils.LogUtils;

public class InternalDBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "INTERNAL";
	private static final int DB_VERSION = 2;
	public static InternalDBHelper sInternalDBHelper = null;
	private static final String TAG = "InternalDBHelper";

	private InternalDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * Being synchronized stops two threads from each creating a helper; any later call keeps the
	 * first instance and ignores its context.
	 */
	public static synchronized void initialize(Context context) {
		if (sInternalDBHelper == null) {
			sInternalDBHelper = new InternalDBHelper(context);
		}
	}

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE downloadManagerIds (id INTEGER PRIMARY KEY AUTOINCREMENT, customerCode TEXT, fileId TEXT, downloadId INTEGER )");
        db.execSQL("CREATE TABLE videoProcessing (mediaId TEXT PRIMARY KEY, customerCode TEXT, dateTime DATETIME, fileLocal TEXT, fileLocalTranscoded TEXT, transcoded BOOLEAN, transcodedFailed BOOLEAN, transcodeAttempts INTEGER, transcodeDateTime DATETIME, uploaded BOOLEAN, uploadAttempts INTEGER, uploadDateTime DATETIME, uploadMultipart TEXT )");
    }

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A version 1 database already has downloadManagerIds, so only videoProcessing is created
		// here, with the same columns onCreate uses.
		if (oldVersion == 1 && newVersion >= 2) {
			LogUtils.e(TAG, "Upgrade DB from version " + oldVersion + " to version " + newVersion);
			db.execSQL("CREATE TABLE videoProcessing (mediaId TEXT PRIMARY KEY, customerCode TEXT, dateTime DATETIME, fileLocal TEXT, fileLocalTranscoded TEXT, transcoded BOOLEAN, transcodedFailed BOOLEAN, transcodeAttempts INTEGER, transcodeDateTime DATETIME, uploaded BOOLEAN, uploadAttempts INTEGER, uploadDateTime DATETIME, uploadMultipart TEXT )");
		}
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only videoProcessing is dropped, so downloadManagerIds and its rows survive a downgrade
		// to 1.
		if (oldVersion > 1 && newVersion == 1) {
			LogUtils.e(TAG, "Downgrade DB from version " + oldVersion + " to version " + newVersion);
			db.execSQL("DROP TABLE IF EXISTS videoProcessing");
		}
	}
}
