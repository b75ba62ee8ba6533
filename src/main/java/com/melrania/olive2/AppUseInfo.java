/*
 * Holds one content URI, parsed once when the class loads.
 */
package com.melrania.olive2;

import android.net.Uri;

public final class AppUseInfo {

	public static final Uri CONTENT_URI = Uri.parse("content://com.melrania.olive2.AppUseInfoProvider/info");
}
