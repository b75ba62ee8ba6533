/*
 * On click, records the shown package as disliked in preferences, reports it on a background
 * ReportTask, then opens OliveActivity and closes the detail screen.
 */
package com.melrania.olive2;

import android.content.Intent;
import android.view.View;

import com.melrania.olive2.prefs.AppPrefs;

final class DislikeClickListener2 implements View.OnClickListener {

	private DetailActivity activity;

	DislikeClickListener2(DetailActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View v) {
		com.mobclick.android.b.a(activity, "dislikeEvent", activity.title);

		AppPrefs.addDislikeItem(activity, activity.pkgName);
		// Runs on its own thread so the click handler does not wait for the report.
		new Thread(new ReportTask(activity, activity.imei, activity.pkgName, 10102)).start();
		
		Intent intent = new Intent(activity, OliveActivity.class);
		activity.startActivity(intent);
		activity.finish();
	}
}
