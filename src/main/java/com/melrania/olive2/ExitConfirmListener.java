/*
 * A dialog button handler that finishes OliveActivity; PromptNegativeListener inherits it, so both
 * close the main screen.
 */
package com.melrania.olive2;

import android.content.DialogInterface;

class ExitConfirmListener implements DialogInterface.OnClickListener {

	private OliveActivity activity;

	ExitConfirmListener(OliveActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		// 确认退出
		activity.finish();
	}
}
