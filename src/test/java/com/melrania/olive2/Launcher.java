/*
 * Launches OliveActivity through startList and prints each row's title, size and provider. Each
 * row is built with the adapter's getView, just as the list would render it.
 */
package com.melrania.olive2;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;

// Not a test: the README's start command runs it. It does the host's part, as a phone would:
// starts the app-server stand-in, gives the phone a device id, launches OliveActivity and prints
// what its main screen shows.
public class Launcher extends AppTestBase {

	@Test
	public void launch() throws Exception {
		OliveActivity list = startList();
		System.out.println("Main screen, " + list.adapter.getCount() + " apps (title | size | provider):");
		for (int i = 0; i < list.adapter.getCount(); i++) {
			// A null convertView makes getView inflate a fresh row for each line.
			View row = list.adapter.getView(i, null, list.listView);
			System.out.println(((TextView)row.findViewById(R.id.ItemTitle)).getText() + " | "
					+ ((TextView)row.findViewById(R.id.ItemSize)).getText() + " | "
					+ ((TextView)row.findViewById(R.id.ItemProvider)).getText());
		}
	}
}
