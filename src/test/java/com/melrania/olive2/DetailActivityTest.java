/*
 * Exercises DetailActivity: opening a row, downloading with its notification and progress page,
 * cancelling, a service restart with no intent, disliking, and the type-3 page from OliveService's
 * notification. Each test begins with startList or a built service and goes through the helpers.
 * It then checks both the reports AppServer recorded and what the app asked the system to start.
 */
package com.melrania.olive2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.ProgressDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import appserver.AppServer;

import com.melrania.olive2.prefs.AppPrefs;
import com.melrania.olive2.prefs.CipherKeys;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class DetailActivityTest extends AppTestBase {

	@Test
	public void rowOpensItsDetailPage() throws Exception {
		OliveActivity list = startList();
		Map row = (Map)list.adapter.getItem(0);
		DetailActivity detail = openFirstRow(list);
		assertEquals(row.get("title"), ((TextView)detail.findViewById(R.id.TitleView)).getText().toString());
		WebView web = (WebView)detail.findViewById(R.id.WebView);
		// The load may come after setup returns, so the test waits for the row's wapUrl rather
		// than checking it at once.
		waitFor(() -> row.get("wapUrl").equals(shadowOf(web).getLastLoadedUrl()));
		// The back image reloads the page exactly once.
		detail.findViewById(R.id.BackImageView).performClick();
		assertEquals(1, shadowOf(web).getReloadInvocations());
		// Calling the client's callbacks directly checks that a page start opens the progress
		// dialog and a page finish closes it.
		shadowOf(web).getWebViewClient().onPageStarted(web, "", null);
		ProgressDialog progress = (ProgressDialog)ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(progress.isShowing());
		shadowOf(web).getWebViewClient().onPageFinished(web, "");
		assertFalse(progress.isShowing());
	}

	@Test
	public void downloadFetchesTheFileAndAsksToInstallIt() throws Exception {
		OliveActivity list = startList();
		Map row = (Map)list.adapter.getItem(0);
		DetailActivity detail = openFirstRow(list);
		detail.findViewById(R.id.DownloadButton).performClick();
		// The click only queued a start of DownloadService; startDownload creates the service and
		// runs it.
		startDownload();
		Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
		DetailActivity progressPage = open(shadowOf(notification.contentIntent).getSavedIntent());
		Intent[] install = new Intent[1];
		waitFor(() -> (install[0] = nextInstall()) != null);
		// The file is saved as the title plus .apk, and must equal the package's served file byte
		// for byte.
		String file = CipherKeys.DOWNLOAD_DIR + row.get("title") + ".apk";
		assertEquals(file, install[0].getData().getPath());
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/apps", row.get("pkgName") + ".apk")),
				Files.readAllBytes(Paths.get(file)));
		// On completion the notification is gone and the progress page is closing, as
		// FinishReceiver does on the finish broadcast.
		assertEquals(0, notifications().getActiveNotifications().length);
		assertTrue(progressPage.isFinishing());
		// 10101 is the download report code.
		assertTrue(AppServer.records.contains(REPORT + row.get("pkgName") + "&type=10101"));
		// the detail page hands the row back, and the list drops it
		list.onActivityResult(0, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		assertFalse(packages(list).contains(row.get("pkgName")));
	}

	@Test
	public void progressPageCancelsTheDownload() throws Exception {
		openFirstRow(startList()).findViewById(R.id.DownloadButton).performClick();
		startDownload();
		Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
		// FinishButton on the progress page cancels the download; after one looper turn the
		// notification must be gone.
		open(shadowOf(notification.contentIntent).getSavedIntent()).findViewById(R.id.FinishButton).performClick();
		idle();
		assertEquals(0, notifications().getActiveNotifications().length);
		// a whole download takes about a second: after two, nothing came of the cancelled one
		Thread.sleep(2000);
		idle();
		assertEquals(0, notifications().getActiveNotifications().length);
		// No install request means the cancelled task never completed.
		assertNull(nextInstall());
	}

	@Test
	public void downloadServiceRestartedWithNoIntentStartsNothing() {
		// A null intent is what a sticky restart delivers, and the service must start no download
		// from it.
		Robolectric.setupService(DownloadService.class).onStartCommand(null, 0, 2);
		assertEquals(0, notifications().getActiveNotifications().length);
	}

	@Test
	public void dislikeHidesTheAppThenAndAfterARestart() throws Exception {
		OliveActivity list = startList();
		String pkg = packages(list).get(0);
		DetailActivity detail = openFirstRow(list);
		detail.findViewById(R.id.DislikeButton).performClick();
		// Passes the page's result to the list as the system would, so the row is dropped at once.
		list.onActivityResult(0, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		assertFalse(packages(list).contains(pkg));
		waitFor(() -> AppServer.records.contains(REPORT + pkg + "&type=10102"));
		// A new list reads the dislike back from preferences. Scrolling to 11 rows pulls in the
		// next page too, and that page must not hold the package either.
		OliveActivity restarted = startList();
		scrollUntil(restarted, 11);
		assertFalse(packages(restarted).contains(pkg));
	}

	@Test
	public void recommendationOpensTheType3DetailPage() throws Exception {
		startList();
		// The list queued OliveService's start; running it fetches one app and posts the
		// notification.
		Robolectric.buildService(OliveService.class, nextStartedService(OliveService.class)).create().startCommand(0, 1);
		waitFor(() -> shadowOf(notifications()).size() == 1);
		Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
		DetailActivity detail = open(shadowOf(notification.contentIntent).getSavedIntent());
		assertEquals("Quick Notes", ((TextView)detail.findViewById(R.id.TitleView)).getText().toString());
		WebView web = (WebView)detail.findViewById(R.id.WebView);
		// The type-3 page loads the wapUrl taken from the server's JSON.
		waitFor(() -> "http://apps.example/app/page/com.example.notes.html".equals(shadowOf(web).getLastLoadedUrl()));
		detail.findViewById(R.id.DownloadButton).performClick();
		// Download on a type-3 page passes downloadUrl to DownloadService as its url extra.
		assertEquals("http://apps.example/app/com.example.notes.apk",
				nextStartedService(DownloadService.class).getStringExtra("url"));
		detail.findViewById(R.id.DislikeButton).performClick();
		assertTrue(AppPrefs.getDislikeItems(context).contains("com.example.notes"));
		// On a type-3 page a dislike stores the package and opens the list, where a type-1 page
		// returns a result instead.
		assertEquals(OliveActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		waitFor(() -> AppServer.records.contains(REPORT + "com.example.notes&type=10102"));
	}
}
