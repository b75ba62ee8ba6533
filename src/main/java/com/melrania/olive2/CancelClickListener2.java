/*
 * On click, broadcasts a cancel-task intent carrying the detail activity's title under the "title"
 * extra, then finishes that activity.
 */
package com.melrania.olive2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

final class CancelClickListener2 implements View.OnClickListener {

	private DetailActivity activity;

	CancelClickListener2(DetailActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View v) {
		Intent intent = new Intent("com.melrania.olive2.CANCEL_TASK");
		Bundle bundle = new Bundle();
		bundle.putString("title", activity.title);
		intent.putExtras(bundle);
		// The broadcast goes out before finish, while the activity and its title are still in use.
		activity.sendBroadcast(intent);
		activity.finish();
	}
}
