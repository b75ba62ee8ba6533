/*
 * On click, reloads the detail activity's web view, read from the activity each time.
 */
package com.melrania.olive2;

import android.view.View;

final class ReloadClickListener implements View.OnClickListener {

	private DetailActivity activity;

	ReloadClickListener(DetailActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View v) {
		activity.webView.reload();
	}
}
