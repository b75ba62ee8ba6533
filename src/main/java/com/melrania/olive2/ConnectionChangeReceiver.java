/*
 * Shows a long warning toast whenever a connectivity broadcast arrives while the device has no
 * connected network.
 */
package com.melrania.olive2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class ConnectionChangeReceiver extends BroadcastReceiver {

	public void onReceive(Context context, Intent intent) {
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A null active network means none at all, and one that exists but is not yet connected
		// counts as lost too.
		if (info == null || !info.isConnected())
			Toast.makeText(context, R.string.notice_no_network, Toast.LENGTH_LONG).show();
	}
}
