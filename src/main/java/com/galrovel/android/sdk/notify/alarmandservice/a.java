/*
 * Service that, when a tapped push notification's intent carries an info map, posts a download
 * notification under the map's id and hands the download to a DownloadTask that saves into the
 * app's external files dir. Its static helpers build such maps, stop the service, read a
 * downloaded archive's package info and open the system installer on a file.
 */
package com.galrovel.android.sdk.notify.alarmandservice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.IBinder;

import com.galrovel.android.sdk.notify.b.b;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 通知服务：点击推送通知后下载并安装
 */
public class a extends Service {

	/**
	 * Pairs keys and values by index; a values array shorter than keys throws, extra values are
	 * dropped, and a repeated key keeps its last value.
	 */
	public static Map a(String[] keys, String[] values) {
		Map info = new HashMap();
		for (int i = 0; i < keys.length; i++) {
			info.put(keys[i], values[i]);
		}
		return info;
	}

	/**
	 * Returns 0 when no id of that name is defined in this package.
	 */
	public static int c(Context context, String name) {
		return context.getResources().getIdentifier(name, "id", context.getPackageName());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, as when the system restarts the service, or an intent without info does
		// nothing.
		Map info = intent == null ? null : (Map) intent.getSerializableExtra("info");
		if (info != null) {
			String id = (String) info.get("id");
			String url = (String) info.get("url");
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = b.d(this, info);
			// Notification id 3 under the push's id tag, so it doesn't replace the push that b.b
			// posted with id 1.
			notificationManager.notify(id, 3, notification);
			String saveDir = getExternalFilesDir(null) + File.separator;
			// The file is named after the URL's last path segment, e.g. .../cut/popstar.apk saves
			// as popstar.apk.
			new DownloadTask(this, this, url, saveDir, Uri.parse(url).getLastPathSegment(), info, id, notification, notificationManager).execute();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public static void h(Context context) {
		context.stopService(new Intent(context, a.class));
	}

	/**
	 * Null when the file can't be parsed as a package, which lets callers tell a non-apk download
	 * apart.
	 */
	public static com.galrovel.android.sdk.notify.b.a a(Context context, String path) {
		PackageInfo pi = context.getPackageManager().getPackageArchiveInfo(path, 0);
		return pi == null ? null : new com.galrovel.android.sdk.notify.b.a(pi.packageName, pi.versionName);
	}

	public static void a(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		// Needed because this is started from a service context, not from an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
