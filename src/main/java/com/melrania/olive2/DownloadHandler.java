/*
 * Handles progress messages on the thread whose looper it was created with, which keeps
 * DownloadService.updateProgress off DownloadTask's worker threads.
 */
package com.melrania.olive2;

import android.os.Handler;
import android.os.Message;

// Hands DownloadTask's progress (what: percent, arg1: total size, arg2: bytes so far, obj: title)
// to the service; a task cancelled meanwhile is no longer in downloadTasks and gets no update.
final class DownloadHandler extends Handler {

	private DownloadService service;

	DownloadHandler(DownloadService service) {
		this.service = service;
	}

	public final void handleMessage(Message msg) {
		// downloadTasks is keyed by title, the same string DownloadTask puts in obj.
		if (service.downloadTasks.containsKey(msg.obj))
			service.updateProgress(msg.what, msg.arg1, msg.arg2, (String)msg.obj);
	}
}
