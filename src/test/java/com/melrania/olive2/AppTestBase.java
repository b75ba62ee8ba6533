/*
 * Before each test it starts AppServer, clears its request log and sets the telephony device id,
 * so reports can be matched against REPORT. The helpers drive the app as a user would and pump the
 * main looper, because the app's handlers, dialogs and toasts act only when it runs. Detail pages
 * are built from the intents that a row click or a notification recorded. Services are built from
 * the start requests the app queued, since those are only recorded, never run.
 */
package com.melrania.olive2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import appserver.AppServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Starts the app-server stand-in and gives the phone a device id; the helpers do what the phone
// and its user would.
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	static final String DEVICE_ID = "356938035643809";
	/**
	 * The prefix of a report request as AppServer records it; tests append the package, then
	 * &type= and the event code.
	 */
	static final String REPORT = "report.php?duid=" + DEVICE_ID + "&pkg=";
	Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUpPhone() throws Exception {
		AppServer.start();
		// Cleared after the start, so assertions see only this test's requests.
		AppServer.records.clear();
		shadowOf((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(DEVICE_ID);
	}

	// The main looper runs, its clock keeping pace, until the condition holds.
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		boolean met = false;
		// Runs up to 200 rounds of 25 ms, about five seconds, before the assertion fails. The
		// condition is checked once before the first wait.
		for (int i = 0; i < 200 && !(met = condition.getAsBoolean()); i++) {
			Thread.sleep(25);
			idle();
		}
		assertTrue(met);
	}

	static void idle() {
		// Advances the looper clock by 25 ms, so delayed messages come due as well as queued ones.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
	}

	static OliveActivity startList() throws InterruptedException {
		OliveActivity list = Robolectric.setupActivity(OliveActivity.class);
		waitFor(() -> list.listView.getAdapter() != null);
		return list;
	}

	static List<String> packages(OliveActivity list) {
		List<String> pkgs = new ArrayList<>();
		for (int i = 0; i < list.adapter.getCount(); i++)
			pkgs.add((String)((Map)list.adapter.getItem(i)).get("pkgName"));
		return pkgs;
	}

	// The user drags the list up until it holds count apps.
	static void scrollUntil(OliveActivity list, int count) throws InterruptedException {
		// Scrolling inside the condition brings the footer back into view each round, until the
		// page loads reach the count.
		waitFor(() -> {
			list.listView.scrollListBy(300);
			return list.adapter.getCount() == count;
		});
	}

	static DetailActivity open(Intent intent) {
		return Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
	}

	static DetailActivity openFirstRow(OliveActivity list) {
		list.listView.performItemClick(null, 0, 0);
		// The click only records a startActivityForResult; the detail page is built here from that
		// intent, as the system would do.
		return open(shadowOf(list).getNextStartedActivityForResult().intent);
	}

	// What the app asked the system to start as a service of that class.
	static Intent nextStartedService(Class service) {
		Intent intent;
		// Skips queued starts of other services until it finds one of the given class.
		while (!(intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService())
				.getComponent().getClassName().equals(service.getName()));
		return intent;
	}

	static void startDownload() {
		// The app's startService call was only recorded; here the service is actually created and
		// started.
		Robolectric.buildService(DownloadService.class, nextStartedService(DownloadService.class)).create().startCommand(0, 1);
	}

	// The next install screen that the app asked the system for, or null.
	static Intent nextInstall() {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
			if (Intent.ACTION_VIEW.equals(intent.getAction()))
				return intent;
		return null;
	}

	NotificationManager notifications() {
		return (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
	}
}
