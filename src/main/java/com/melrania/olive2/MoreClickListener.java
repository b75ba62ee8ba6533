/*
 * A click handler that asks OliveActivity to reload its list.
 */
package com.melrania.olive2;

import android.view.View;

final class MoreClickListener implements View.OnClickListener {

	private OliveActivity activity;

	MoreClickListener(OliveActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View v) {
		activity.reload();
	}
}
