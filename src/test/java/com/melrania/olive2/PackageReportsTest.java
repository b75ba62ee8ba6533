/*
 * Checks two things against the app's manifest and content provider. First, package-added and
 * package-removed broadcasts must reach the declared receiver and end up as reports in
 * AppServer.records. Second, the AppUseInfo provider must handle insert, query, update, delete and
 * getType on its collection and item URIs. deliver resolves the receiver through the package
 * manager and calls onReceive directly, and the report test then waits on the server's records.
 */
package com.melrania.olive2;

import static org.junit.Assert.*;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;

import appserver.AppServer;

import java.util.List;

import org.junit.Test;

public class PackageReportsTest extends AppTestBase {

	// The system hands a package broadcast to each receiver that the manifest declares for it.
	// (Robolectric's own broadcasts match manifest receivers by action alone, not by data scheme.)
	void deliver(Intent intent) throws Exception {
		// The query matches on action and on the package: data scheme, so exactly one manifest
		// receiver must match; the assert fails if a filter stops covering either intent or a
		// second receiver matches.
		List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(intent, 0);
		assertEquals(1, receivers.size());
		((BroadcastReceiver)Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(context, intent);
	}

	@Test
	public void installsAndRemovalsAreReported() throws Exception {
		deliver(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.chess")));
		deliver(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.radio")));
		// The added package must appear with type 10103 and the removed one with 10104, and both
		// must appear before waitFor gives up.
		waitFor(() -> AppServer.records.contains(REPORT + "com.example.chess&type=10103")
				&& AppServer.records.contains(REPORT + "com.example.radio&type=10104"));
	}

	@Test
	public void appUseRecordsAreKeptByTheProvider() {
		ContentResolver resolver = context.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("pkg", "com.example.chess");
		Uri first = resolver.insert(AppUseInfo.CONTENT_URI, values);
		// An insert with no values still creates a row; the assert below expects it to get id 2,
		// right after the first insert.
		Uri second = resolver.insert(AppUseInfo.CONTENT_URI, new ContentValues());
		assertEquals(ContentUris.withAppendedId(AppUseInfo.CONTENT_URI, 2), second);
		Cursor all = resolver.query(AppUseInfo.CONTENT_URI, null, null, null, null);
		assertEquals(2, all.getCount());
		all.moveToFirst();
		assertEquals("com.example.chess", all.getString(all.getColumnIndex("pkg")));
		all.moveToNext();
		// The row inserted without pkg reads back with "Unknown package" in that column.
		assertEquals("Unknown package", all.getString(all.getColumnIndex("pkg")));

		// values still holds pkg, so this update rewrites pkg unchanged and adds quit.
		values.put("quit", 42L);
		assertEquals(1, resolver.update(first, values, null, null));
		Cursor one = resolver.query(first, null, null, null, null);
		one.moveToFirst();
		assertEquals(42L, one.getLong(one.getColumnIndex("quit")));
		assertEquals(1, resolver.delete(second, null, null));
		// Deleting the second row through its item URI leaves only the first.
		assertEquals(1, resolver.query(AppUseInfo.CONTENT_URI, null, null, null, null).getCount());

		// The collection URI gives the dir type and an id URI gives the item type.
		assertEquals("vnd.android.cursor.dir/vnd.apk2.info", resolver.getType(AppUseInfo.CONTENT_URI));
		assertEquals("vnd.android.cursor.item/vnd.apk2.info", resolver.getType(first));
		assertThrows(IllegalArgumentException.class,
				() -> resolver.insert(Uri.parse("content://com.melrania.olive2.AppUseInfoProvider/other"), values));
	}
}
