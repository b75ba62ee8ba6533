// Stand-in for the analytics and feedback SDK com.mobclick.android, which no registry serves:
// it sends nothing, and only logs each call under the tag "mobclick".
package com.mobclick.android;

import android.content.Context;
import android.util.Log;

public class b {

	private static void log(Context context, String call) {
		Log.i("mobclick", call + " " + context.getClass().getSimpleName());
	}

	public static void a(Context context) {
		log(context, "pause");
	}

	public static void b(Context context) {
		log(context, "resume");
	}

	public static void c(Context context) {
		log(context, "start");
	}

	public static void d(Context context) {
		log(context, "feedback");
	}

	public static void a(Context context, String event, String label) {
		log(context, "event " + event + " " + label);
	}
}
