/*
 * Opens a row's detail page as type 1, passing that row's map fields and the device id in a
 * bundle.
 */
package com.melrania.olive2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import java.util.Map;

final class ItemClickListener implements AdapterView.OnItemClickListener {

	private OliveActivity activity;

	ItemClickListener(OliveActivity activity) {
		this.activity = activity;
	}

	public final void onItemClick(AdapterView parent, View view, int pos, long id) {
		// The map comes from the list's adapter, so it is the same map AppListAdapter shows for
		// this row.
		Map item = (Map)parent.getItemAtPosition(pos);
		Intent intent = new Intent(activity, DetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("type", 1);
		bundle.putString("title", (String)item.get("title"));
		bundle.putString("wapUrl", (String)item.get("wapUrl"));
		bundle.putString("downloadUrl", (String)item.get("downloadUrl"));
		bundle.putString("pkgName", (String)item.get("pkgName"));
		bundle.putString("imei", activity.deviceId);
		// pos is the row's position at click time. It comes back later to remove that row, so the
		// rows must not shift while the page is open.
		bundle.putInt("pos", pos);
		intent.putExtras(bundle);
		// onActivityResult drops the row when the detail page hands "pos" back
		activity.startActivityForResult(intent, 0);
	}
}
