/*
 * Backs the app list with a list of maps, one per app, read by key: pkgName for lookups, and
 * iconPath, title, size and provider for each row. LoadHandler merges a freshly built page into
 * the shown adapter with addAll. removeItem drops a row and refreshes the list at once.
 */
package com.melrania.olive2;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

final class AppListAdapter extends BaseAdapter {

	private OliveActivity activity;
	private List items;
	private String deviceId;

	AppListAdapter(OliveActivity activity, List items, String deviceId) {
		this.activity = activity;
		this.items = items;
		this.deviceId = deviceId;
	}

	/**
	 * Scans every row in order. A row with no pkgName key never matches, and a null argument
	 * throws before any comparison.
	 */
	final boolean hasItemWithValue(String pkgName) {
		for (Object item : items) {
			if (pkgName.equals(((Map)item).get("pkgName")))
				return true;
		}
		return false;
	}

	final void addAll(AppListAdapter other) {
		// Appends the rows without notifying the list, so the caller must call
		// notifyDataSetChanged afterwards, as LoadHandler does.
		items.addAll(other.items);
	}

	final void removeItem(int pos) {
		items.remove(pos);
		notifyDataSetChanged();
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int pos) {
		return items.get(pos);
	}

	public long getItemId(int pos) {
		// The position doubles as the id, so ids shift once a row is removed.
		return pos;
	}

	public View getView(int pos, View view, ViewGroup parent) {
		// A recycled row is reused as is; a new one is inflated only when none is offered.
		if (view == null)
			view = activity.getLayoutInflater().inflate(R.layout.listitem, parent, false);
		// Each row must be a map, and its iconPath entry is cast to Drawable. String.valueOf turns
		// a missing title, size or provider into the text null rather than failing.
		Map item = (Map)items.get(pos);
		((ImageView)view.findViewById(R.id.ItemIcon)).setImageDrawable((Drawable)item.get("iconPath"));
		((TextView)view.findViewById(R.id.ItemTitle)).setText(String.valueOf(item.get("title")));
		((TextView)view.findViewById(R.id.ItemSize)).setText(String.valueOf(item.get("size")));
		((TextView)view.findViewById(R.id.ItemProvider)).setText(String.valueOf(item.get("provider")));
		return view;
	}
}
