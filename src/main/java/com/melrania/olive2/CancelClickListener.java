/*
 * Handles the dislike button on a detail page opened from the list, recording the package locally
 * and reporting it in the background.
 */
package com.melrania.olive2;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.melrania.olive2.prefs.AppPrefs;

// Type 1 (opened from the list): dislikes the app, then hands "pos" back so the list drops the row.
final class CancelClickListener implements View.OnClickListener {

	private DetailActivity activity;

	CancelClickListener(DetailActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View v) {
		com.mobclick.android.b.a(activity, "dislikeEvent", activity.title);
		AppPrefs.addDislikeItem(activity, activity.pkgName);
		// The dislike is stored before the report thread starts, so it takes effect even if the
		// report fails; 10102 is the dislike code.
		new Thread(new ReportTask(activity, activity.imei, activity.pkgName, 10102)).start();
		activity.setResult(Activity.RESULT_OK, new Intent().putExtra("pos", activity.pos));
		activity.finish();
	}
}
