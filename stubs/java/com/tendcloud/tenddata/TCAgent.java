// Stand-in for the analytics service: writes each call to android.util.Log under tag TCAgent.
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

/**
 * Calls here only log; the real agent collects and uploads them.
 */
public class TCAgent {
	private static final String TAG = "TCAgent";
	public static boolean LOG_ON = true;

	public static void init(Context context) {
		Log.i(TAG, "init " + context.getPackageName());
	}

	public static void onResume(Context context) {
		Log.i(TAG, "onResume");
	}

	public static void onPause(Context context) {
		Log.i(TAG, "onPause");
	}

	public static void onEvent(Context context, String event) {
		Log.i(TAG, "onEvent " + event);
	}

	public static void onEvent(Context context, String event, String label) {
		Log.i(TAG, "onEvent " + event + " " + label);
	}
}
