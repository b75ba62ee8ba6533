/*
 * Opens the appuse.db SQLite database at schema version 1, holding a single session table.
 */
package com.melrania.olive2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class DatabaseHelper extends SQLiteOpenHelper {

	DatabaseHelper(Context context) {
		super(context, "appuse.db", null, 1);
	}

	public void onCreate(SQLiteDatabase db) {
		// 应用使用记录: 包名, 启动与退出时间
		db.execSQL("CREATE TABLE session (_id INTEGER PRIMARY KEY, pkg TEXT, launch INTEGER, quit INTEGER)");
	}

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table and its rows before recreating it, so an upgrade
		// loses every stored session.
		db.execSQL("DROP TABLE IF EXISTS session");
		onCreate(db);
	}
}
