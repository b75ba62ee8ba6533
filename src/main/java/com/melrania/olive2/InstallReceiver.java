/*
 * Reports package installs and removals: for each broadcast it takes the package name from the
 * intent data and hands a ReportTask to a thread pool, with code 10103 for an addition and 10104
 * for a removal, along with the device id.
 */
package com.melrania.olive2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class InstallReceiver extends BroadcastReceiver {
	// 对安装包变化的reporter
	private ThreadPoolExecutor executor = new ThreadPoolExecutor(2, 20, 3,
			TimeUnit.SECONDS, new ArrayBlockingQueue(10),
			new ThreadPoolExecutor.DiscardOldestPolicy());

	/**
	 * ACTION_PACKAGE_ADDED = "android.intent.action.PACKAGE_ADDED"
	 * ACTION_PACKAGE_REMOVED = "android.intent.action.PACKAGE_REMOVED"
	 */
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		TelephonyManager tm = (TelephonyManager) context.getSystemService(
						Context.TELEPHONY_SERVICE);
		String imei = tm.getDeviceId();
		if (intent.getDataString() == null)
			return;
		// Package broadcasts carry data of the form "package:<name>"; skipping the 8 characters of
		// "package:" turns "package:com.a.b" into "com.a.b".
		String pkgName = intent.getDataString().substring(8);
		if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
			executor.execute(new ReportTask(context, imei, pkgName, 10103));
		} else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
			executor.execute(new ReportTask(context, imei, pkgName, 10104));
		}
	}
}
