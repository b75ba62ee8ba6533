/*
 * Loads the next page when the list is scrolled down to its footer, allowing one load thread at a
 * time through OliveActivity's loadThread and loadMoreTask.
 */
package com.melrania.olive2;

import android.widget.AbsListView;

final class ScrollListener implements AbsListView.OnScrollListener {

	private OliveActivity activity;
	// The row count at which the last page was asked for: a page that added nothing is not asked for again.
	private int loadedAt = -1;

	ScrollListener(OliveActivity activity) {
		this.activity = activity;
	}

	/**
	 * A total under 2 means only the footer is present, and a live loadThread means a page is
	 * already on its way.
	 */
	public final void onScroll(AbsListView view, int first, int visible, int total) {
		// The footer is the last item: the end is reached when it is in view.
		if (total < 2 || first + visible < total || total == loadedAt
				|| (activity.loadThread != null && activity.loadThread.isAlive()))
			return;
		// For example, 11 rows plus the footer give a total of 12. If a load at 12 adds nothing,
		// the total stays 12 and no further page is asked for.
		loadedAt = total;
		((ViewHolder2)view.findViewById(R.layout.loader).getTag()).setLoading(true);
		activity.loadThread = new Thread(activity.loadMoreTask);
		activity.loadThread.start();
	}

	public final void onScrollStateChanged(AbsListView view, int state) {
	}
}
