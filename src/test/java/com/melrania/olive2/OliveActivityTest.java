/*
 * Checks OliveActivity's main screen: leaving out installed and disliked apps, paging on scroll, a
 * fresh batch from the top image, server status notices, the first-start dialog, and the exit
 * dialog and menu. It also checks the no-network toast. Server statuses are steered through
 * AppServer.nextListStatus before the request they should affect.
 */
package com.melrania.olive2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import appserver.AppServer;

import com.melrania.olive2.prefs.AppPrefs;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class OliveActivityTest extends AppTestBase {

	@Test
	public void listShowsAppsNeitherInstalledNorDisliked() throws Exception {
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.notes";
		installed.applicationInfo = new ApplicationInfo();
		installed.applicationInfo.packageName = installed.packageName;
		installed.applicationInfo.uid = 10050;
		// A package installed through the package manager must be left out of the list, and so
		// must the one stored as disliked.
		shadowOf(context.getPackageManager()).installPackage(installed);
		AppPrefs.addDislikeItem(context, "com.example.weather");

		OliveActivity list = startList();
		List<String> pkgs = packages(list);
		assertTrue(pkgs.size() >= 8);
		assertFalse(pkgs.contains("com.example.notes") || pkgs.contains("com.example.weather"));
		// Startup also registered the device with the server.
		assertTrue(AppServer.records.contains("register.php?duid=" + DEVICE_ID));
		String shown = "";
		for (int i = 0; i < pkgs.size(); i++) {
			// Rows are built with a null convertView, so each one has its own icon, size and
			// provider.
			View row = list.listView.getAdapter().getView(i, null, list.listView);
			assertNotNull(((ImageView)row.findViewById(R.id.ItemIcon)).getDrawable());
			shown += ((TextView)row.findViewById(R.id.ItemSize)).getText() + "|"
					+ ((TextView)row.findViewById(R.id.ItemProvider)).getText() + "|";
		}
		// each page of the catalog has apps without a size and without a provider
		assertTrue(shown, shown.contains("unknown|") && shown.contains("|none|"));
	}

	@Test
	public void scrollingToTheEndAddsTheNextPage() throws Exception {
		OliveActivity list = startList();
		// 12 apps plus the footer row give the list view 13 entries.
		scrollUntil(list, 12);
		assertEquals(13, list.listView.getCount());
	}

	@Test
	public void topImageBringsAFreshBatch() throws Exception {
		OliveActivity list = startList();
		List<String> before = packages(list);
		list.findViewById(R.id.BackImageView).performClick();
		// The progress dialog closing marks the fresh batch as shown.
		waitFor(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// the two apps that were not shown lead the fresh batch
		for (String pkg : packages(list).subList(0, 2))
			assertFalse(before.contains(pkg));
	}

	@Test
	public void serverTimeoutAndNoContentAreNoticed() throws Exception {
		OliveActivity list = startList();
		// LoadHandler shows the timeout toast for its -1 case and the no-content toast for -2.
		AppServer.nextListStatus = 408;
		list.findViewById(R.id.BackImageView).performClick();
		waitFor(() -> list.getString(R.string.notice_timeout).equals(ShadowToast.getTextOfLatestToast()));
		AppServer.nextListStatus = 204;
		list.findViewById(R.id.BackImageView).performClick();
		waitFor(() -> list.getString(R.string.notice_no_content).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void firstStartDialogShowsOnce() throws Exception {
		startList();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(context.getString(R.string.prompt_first_instruction), shadowOf(dialog).getMessage());
		// The positive button only dismisses the prompt.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(dialog.isShowing());
		startList();
		// The latest dialog is the progress dialog, so no prompt appeared on the second start.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
	}

	@Test
	public void exitAsksToConfirmAndFeedbackReachesAnalytics() throws Exception {
		OliveActivity list = startList();
		// Both halves of a back press are sent, down then up.
		list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// The negative button keeps the app open, because ExitCancelListener only dismisses.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(list.isFinishing());
		// Menu item 0 logs feedback under the analytics tag. Item 1 opens the exit dialog, whose
		// positive button finishes the activity.
		shadowOf(list).clickMenuItem(0);
		assertTrue(ShadowLog.getLogsForTag("mobclick").stream().anyMatch(log -> log.msg.startsWith("feedback")));
		shadowOf(list).clickMenuItem(1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(list.isFinishing());
	}

	@Test
	public void lostNetworkIsNoticed() throws Exception {
		OliveActivity list = startList();
		// A null active network is what ConnectionChangeReceiver treats as no network when the
		// broadcast arrives.
		shadowOf((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(() -> list.getString(R.string.notice_no_network).equals(ShadowToast.getTextOfLatestToast()));
	}
}
