/*
 * Builds the next page from activity.listUrl off the UI thread and posts the resulting adapter to
 * LoadHandler as MORE_LOADED.
 */
package com.melrania.olive2;

final class LoadMoreTask implements Runnable {

	private OliveActivity activity;

	LoadMoreTask(OliveActivity activity) {
		this.activity = activity;
	}

	public final void run() {
		// The page is added to the list on the UI thread, by the handler.
		activity.handler.obtainMessage(LoadHandler.MORE_LOADED,
				activity.buildAdapter(activity.listUrl, 10)).sendToTarget();
	}
}
