/*
 * Registers the device id with the app server through one GET, meant to run on a background
 * thread.
 */
package com.melrania.olive2;

import java.net.URLEncoder;

final class DeviceRegisterTask implements Runnable {

	private OliveActivity activity;
	private String deviceId;

	DeviceRegisterTask(OliveActivity activity, String deviceId) {
		this.activity = activity;
		this.deviceId = deviceId;
	}

	public final void run() {
		// String.valueOf turns a null id into the text null before it is encoded. The answer is
		// ignored.
		ReportTask.get("http://apps.example/app/register.php?duid=" + URLEncoder.encode(String.valueOf(deviceId)));
	}
}
