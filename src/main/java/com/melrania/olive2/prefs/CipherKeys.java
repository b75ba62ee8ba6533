/*
 * Holds the download directory path, built once on class load from external storage. It ends with
 * a slash, so callers append bare file names.
 */
package com.melrania.olive2.prefs;

import android.os.Environment;

public final class CipherKeys {

	// Where DownloadService keeps the downloaded .apk files.
	public static final String DOWNLOAD_DIR = Environment.getExternalStorageDirectory().getPath() + "/olive2/download/";
}
