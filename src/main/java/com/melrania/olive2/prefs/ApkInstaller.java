/*
 * Builds a view intent for a file under the download directory, typed as a package archive.
 */
package com.melrania.olive2.prefs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public final class ApkInstaller {

	// Asks the system to install the downloaded file CipherKeys.DOWNLOAD_DIR + name.
	public static void install(Context context, String name) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(CipherKeys.DOWNLOAD_DIR + name)),
				"application/vnd.android.package-archive");
		// NEW_TASK lets a caller that is not an activity, such as a service, start the installer.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
