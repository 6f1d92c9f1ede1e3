/*
 * Records notification states and downloaded-apk details in the private SharedPreferences file
 * galrovel_notify; apply updates memory at once and writes to disk in the background.
 */
package com.galrovel.android.sdk.notify.b;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 通知状态和下载的apk记录
 */
public final class d {

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("galrovel_notify", Context.MODE_PRIVATE);
	}

	public static void a(Context context, String id, String state) {
		prefs(context).edit().putString(id, state).apply();
	}

	public static void a(Context context, String tag, String apkPath, String packageName) {
		// Two keys per tag, e.g. tag 7 gives 7_apk and 7_package.
		prefs(context).edit().putString(tag + "_apk", apkPath).putString(tag + "_package", packageName).apply();
	}
}
