/*
 * A dialog button handler that only dismisses its dialog and leaves the activity open;
 * PromptPositiveListener reuses it.
 */
package com.melrania.olive2;

import android.content.DialogInterface;

class ExitCancelListener implements DialogInterface.OnClickListener {

	private OliveActivity activity;

	ExitCancelListener(OliveActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
