/*
 * Relays a broadcast to DownloadService.cancelTask, naming the download by its title extra, so a
 * running download can be stopped from outside the service.
 */
package com.melrania.olive2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class CancelTaskReceiver extends BroadcastReceiver {

	private DownloadService service;

	CancelTaskReceiver(DownloadService service) {
		this.service = service;
	}

	public final void onReceive(Context context, Intent intent) {
		service.cancelTask(intent.getStringExtra("title"));
	}
}
