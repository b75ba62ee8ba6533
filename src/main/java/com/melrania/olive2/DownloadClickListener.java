/*
 * Starts the download through DownloadClickListener2, then finishes the page with the row's
 * position as its result.
 */
package com.melrania.olive2;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

// Type 1 (opened from the list): downloads as the type-3 page does, then hands "pos" back so the
// list drops the row.
final class DownloadClickListener implements View.OnClickListener {

	private DetailActivity activity;

	DownloadClickListener(DetailActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View v) {
		// The shared download step runs first, so the download is already requested by the time
		// this page closes.
		new DownloadClickListener2(activity).onClick(v);
		activity.setResult(Activity.RESULT_OK, new Intent().putExtra("pos", activity.pos));
		activity.finish();
	}
}
