/*
 * On click, starts DownloadService with a bundle describing the detail activity's item: its
 * download URL, a file name built from the title, the package name, imei and wapUrl.
 */
package com.melrania.olive2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

final class DownloadClickListener2 implements View.OnClickListener {

	private DetailActivity activity;

	DownloadClickListener2(DetailActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View v) {
		com.mobclick.android.b.a(activity, "installEvent", activity.title);

		Intent intent = new Intent(activity, DownloadService.class);
		Bundle bundle = new Bundle();
		bundle.putString("url", activity.downloadUrl);
		// The file name is the title plus ".apk", so the title "Chess" gives "Chess.apk".
		bundle.putString("name", activity.title + ".apk");
		bundle.putString("pkgName", activity.pkgName);
		bundle.putString("imei", activity.imei);
		bundle.putString("wapUrl", activity.wapUrl);
		intent.putExtras(bundle);
		// The activity is not finished here and stays on screen.
		activity.startService(intent);
	}
}
