/*
 * Applies list-loading results on the handler's thread. what 0 installs the first page's adapter
 * and closes the progress dialog, MORE_LOADED merges the next page, and the negative codes show
 * notices.
 */
package com.melrania.olive2;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

final class LoadHandler extends Handler {

	static final int MORE_LOADED = 1;
	private OliveActivity activity;

	LoadHandler(OliveActivity activity) {
		this.activity = activity;
	}

	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			activity.listView.setAdapter(activity.adapter);
			activity.dismissProgressDialog();
			break;
		case MORE_LOADED:
			// A null obj adds nothing, but the list is still refreshed and the footer's spinner is
			// hidden either way.
			if (msg.obj != null)
				activity.adapter.addAll((AppListAdapter)msg.obj);
			activity.adapter.notifyDataSetChanged();
			// When no footer view is found, its spinner is left as it is.
			View footer = activity.listView.findViewById(R.layout.loader);
			if (footer != null)
				((ViewHolder2)footer.getTag()).setLoading(false);
			break;
		// 服务器超时 (408)
		case -1:
			Toast.makeText(activity, R.string.notice_timeout, Toast.LENGTH_LONG).show();
			break;
		// 服务器无内容 (204)
		case -2:
			Toast.makeText(activity, R.string.notice_no_content, Toast.LENGTH_LONG).show();
			break;
		}
	}
}
