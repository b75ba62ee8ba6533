/*
 * Exposes the SQLite table "session" through a ContentProvider, with two URI shapes: the whole
 * table ("info", match code 1) and one row by numeric id ("info/#", match code 2). Each data
 * method first sends the URI through the shared static UriMatcher and rejects any other URI with
 * IllegalArgumentException. Inserts, updates and deletes call notifyChange, and every cursor from
 * query is registered for its URI, so open cursors can refresh after writes. The database helper
 * is created only in onCreate, so no data method works before the platform has called it.
 */
package com.melrania.olive2;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;

public class AppUseInfoProvider extends ContentProvider {
	private DatabaseHelper dbHelper;
	/**
	 * Maps each client column name to itself; query passes it to setProjectionMap, so a requested
	 * projection is limited to these four columns.
	 */
	private static HashMap projectionMap = new HashMap();
	private static final UriMatcher uriMatcher;

	public int delete(Uri uri, String where, String[] whereArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int count;
		switch (uriMatcher.match(uri)) {
		case 1:
			count = db.delete(
					"session", 
					where, 
					whereArgs
				);
			break;
		case 2:
			// For "info/#" the second path segment is the row id. For example, "info/42" yields
			// "42", and a caller clause is joined as "_id=42 AND (clause)".
			String segment = uri.getPathSegments().get(1);
			count = db.delete(
					"session",
					"_id=" + segment + (!TextUtils.isEmpty(where)? (" AND (" + where + ')'): ""),
					whereArgs
				);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	static {
		projectionMap.put("_id", "_id");
		projectionMap.put("pkg", "pkg");
		projectionMap.put("launch", "launch");
		projectionMap.put("quit", "quit");
		
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		// The codes 1 and 2 are the values every switch in this class branches on; "#" matches
		// only a numeric segment.
		uriMatcher.addURI("com.melrania.olive2.AppUseInfoProvider", "info", 1);
		uriMatcher.addURI("com.melrania.olive2.AppUseInfoProvider", "info/#", 2);
	}

	// MIME types
	@Override
	public String getType(Uri uri) {
		String type;
		switch (uriMatcher.match(uri)) {
		case 1:
			type = "vnd.android.cursor.dir/vnd.apk2.info";
			break;
		case 2:
			type = "vnd.android.cursor.item/vnd.apk2.info";
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return type;
	}

	public Uri insert(Uri uri, ContentValues values) {
		if (uriMatcher.match(uri) != 1) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		
		long now = System.currentTimeMillis();
		// Missing columns get defaults, so every row has all three. With neither time given,
		// launch and quit get the same current time, which gives a zero-length session.
		if (!values.containsKey("quit")) {
			values.put("quit", now);
		}
		if (!values.containsKey("pkg")) {
			values.put("pkg", "Unknown package");
		}
		if (!values.containsKey("launch")) {
			values.put("launch", now);
		}
		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		// insert returns the new row id, or -1 on failure, so any non-positive id is reported as
		// SQLException. The returned URI is built from AppUseInfo.CONTENT_URI, not from the
		// incoming URI.
		long id = db.insert("session", "pkg", values);
		if (id > 0) {
			Uri rowUri = ContentUris.withAppendedId(AppUseInfo.CONTENT_URI, id);
			getContext().getContentResolver().notifyChange(rowUri, null);
			return rowUri;
		} else {
			throw new SQLException("Failed to insert row into " + uri);
		}
	}

	public boolean onCreate() {
		dbHelper = new DatabaseHelper(getContext());
		return true;
	}

	// implements content query
	public Cursor query(Uri uri, String[] columns, String where, String[] whereArgs, String sort) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		switch (uriMatcher.match(uri)) {
		case 1:
			qb.setTables("session");
			qb.setProjectionMap(projectionMap);
			break;
		case 2:
			qb.setTables("session");
			qb.setProjectionMap(projectionMap);
			qb.appendWhere("_id=" + uri.getPathSegments().get(1));
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		
		String sortOrder;
		// A null or empty sort falls back to ascending _id.
		if (TextUtils.isEmpty(sort)) {
			sortOrder = "_id";
		} else {
			sortOrder = sort;
		}
		
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor c = qb.query(db, columns, where, whereArgs, null, null, sortOrder);
		// This links the cursor to the notifyChange calls in insert, update and delete for the
		// same URI.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int count;
		switch (uriMatcher.match(uri)) {
		case 1:
			count = db.update(
					"session", 
					values, 
					where, 
					whereArgs
				);
			break;
		case 2:
			String segment = uri.getPathSegments().get(1);
			count = db.update(
					"session", 
					values, 
					"_id=" + segment + (!TextUtils.isEmpty(where)? (" AND (" + where + ')'): ""), 
					whereArgs
				);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
}
