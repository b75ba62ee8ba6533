/*
 * Closes its detail page when a broadcast's title extra equals the page's own title.
 */
package com.melrania.olive2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Closes the type-2 detail page when DownloadService has finished its download.
final class FinishReceiver extends BroadcastReceiver {

	private DetailActivity activity;

	FinishReceiver(DetailActivity activity) {
		this.activity = activity;
	}

	public final void onReceive(Context context, Intent intent) {
		// A broadcast with no title extra, or one naming another download, simply doesn't match
		// and leaves the page open.
		if (activity.title.equals(intent.getStringExtra("title")))
			activity.finish();
	}
}
