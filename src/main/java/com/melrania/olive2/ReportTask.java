/*
 * Sends one report with the device id, package and event code in the query, through the get helper
 * that DeviceRegisterTask and OliveService also use.
 */
package com.melrania.olive2;

import android.content.Context;

import java.net.URLEncoder;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

// Reports an event on a package to the app server: 10101 download, 10102 dislike,
// 10103 install, 10104 removal.
final class ReportTask implements Runnable {

	private Context context;
	private String imei, pkgName;
	private int type;

	ReportTask(Context context, String imei, String pkgName, int type) {
		this.context = context;
		this.imei = imei;
		this.pkgName = pkgName;
		this.type = type;
	}

	/**
	 * Both values go through String.valueOf before URL-encoding, so a null arrives as the text
	 * null. The answer is discarded.
	 */
	public final void run() {
		get("http://apps.example/app/report.php?duid=" + URLEncoder.encode(String.valueOf(imei))
				+ "&pkg=" + URLEncoder.encode(String.valueOf(pkgName)) + "&type=" + type);
	}

	// One GET to the app server: the answer, or null when it fails. The client is shut down after it.
	static String get(String url) {
		// Each call gets a client of its own, so calls from different threads share none.
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
			// The body comes back whatever the HTTP status, so an error page is returned as text
			// rather than as null.
			return EntityUtils.toString(httpClient.execute(new HttpGet(url)).getEntity());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}
}
