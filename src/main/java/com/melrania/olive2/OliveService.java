/*
 * Each start spawns a new thread that fetches one app for this device, builds a type-3 detail
 * bundle from its JSON and posts it under notification id 0, so a newer recommendation replaces
 * the last. Any failure on the way, from a null response to a missing key, is printed and leaves
 * no notification.
 */
package com.melrania.olive2;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

// Recommends one app: asks the app server for it on its own thread and shows it as a notification
// whose tap opens its detail page (type 3).
public class OliveService extends Service implements Runnable {

	public IBinder onBind(Intent intent) {
		// null means the service can only be started, never bound.
		return null;
	}

	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		new Thread(this).start();
	}

	public void run() {
		try {
			String imei = ((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			String response = ReportTask.get("http://apps.example/app/get.php?t=service&duid="
					+ URLEncoder.encode(String.valueOf(imei)) + "&start=0&max=1");
			// The answer must be a JSON array. Only its first element is used, and an empty array
			// throws.
			JSONObject app = new JSONArray(response).getJSONObject(0);
			Bundle bundle = new Bundle();
			bundle.putInt("type", 3);
			bundle.putString("title", app.getString("title"));
			bundle.putString("wapUrl", app.getString("wapUrl"));
			bundle.putString("downloadUrl", app.getString("downloadUrl"));
			bundle.putString("pkgName", app.getString("packageName"));
			bundle.putString("imei", imei);
			Intent intent = new Intent(this, DetailActivity.class).putExtras(bundle);
			// FLAG_UPDATE_CURRENT replaces the extras of the pending intent with request code 0,
			// so a tap always opens the latest app.
			Notification notification = new Notification.Builder(this).setSmallIcon(R.drawable.noticon)
					.setContentTitle(app.getString("title")).setAutoCancel(true)
					.setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT))
					.getNotification();
			((NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE)).notify(0, notification);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
