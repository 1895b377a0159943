/*
 * Lazily opens one writable SQLite database, cache_db.db at schema version 5, and keeps it in a
 * static field that all DAOs share. The login_input_info and local_files_cache tables are created
 * on first use.
 */
package com.welnotia.print.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

	private static SQLiteDatabase sharedDatabase = null;
	/** Reopens the database for the DAOs after clearExit has closed it while the process lives on. */
	private static Context appContext = null;

	public DatabaseHelper(Context context) {
		super(context, "cache_db.db", null, 5);
	}

	/**
	 * 取得数据库
	 */
	public static SQLiteDatabase getDatabase(Context context) {
		if (sharedDatabase == null) {
			appContext = context.getApplicationContext();
			// Only the first caller's context is used. Later calls return the cached handle
			// whatever context they pass.
			sharedDatabase = new DatabaseHelper(context).getWritableDatabase();
		}
		return sharedDatabase;
	}

	/**
	 * 关闭数据库
	 */
	public static void closeDatabase() {
		if (sharedDatabase != null) {
			sharedDatabase.close();
			// Clearing the field lets the next getDatabase or getSharedDatabase open a fresh
			// handle.
			sharedDatabase = null;
		}
	}

	public static SQLiteDatabase getSharedDatabase() {
		// If getDatabase has never run, appContext is still null and this returns null.
		if (sharedDatabase == null && appContext != null) {
			getDatabase(appContext);
		}
		return sharedDatabase;
	}

	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE login_input_info (_id INTEGER PRIMARY KEY," +
				"phone VARCHAR(20),password VARCHAR(30)," +
				"headpic VARCHAR,platform VARCHAR,account VARCHAR," +
				"name VARCHAR,datetime INTEGER,islogout INTEGER );");
		db.execSQL("CREATE TABLE local_files_cache (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"file_name VARCHAR,file_type INTEGER,file_create_time INTEGER," +
				"file_local_path VARCHAR,file_size INTEGER );");
	}

	/**
	 * Any version change drops both tables and recreates them empty, so all cached logins and file
	 * records are lost.
	 */
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS login_input_info");
		db.execSQL("DROP TABLE IF EXISTS local_files_cache");
		onCreate(db);
	}
}
