/*
 * Holds the list footer's progress bar and text, which whoever builds the footer fills in, and
 * switches both together.
 */
package com.melrania.olive2;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

final class ViewHolder2 {

	private OliveActivity activity;
	ProgressBar progressBar;
	TextView textView;

	ViewHolder2(OliveActivity activity) {
		this.activity = activity;
	}

	// The footer shows its progress while a page loads, and nothing when idle.
	final void setLoading(boolean loading) {
		// GONE rather than INVISIBLE, so an idle footer takes up no space.
		int visibility = loading ? View.VISIBLE : View.GONE;
		progressBar.setVisibility(visibility);
		textView.setVisibility(visibility);
	}
}
