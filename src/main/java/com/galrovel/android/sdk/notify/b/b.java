/*
 * Helpers for the push and download flow: build the notification view from an info map, post a
 * push whose tap starts service a, set progress and text views, download a URL to a file with
 * percent callbacks, and show success or failure toasts naming the info's title. The push and the
 * download both do network I/O and so run off the main thread. The view built by d serves both the
 * push and the download notification of service a.
 */
package com.galrovel.android.sdk.notify.b;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.galrovel.android.sdk.notify.alarmandservice.a;
import com.galrovel.android.sdk.notify.alarmandservice.c;
import com.galrovel.popstar.mitv.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 通知、下载进度和提示
 */
public final class b {

	/**
	 * 显示推送的通知，图标从info的icon地址在后台线程取得，点击后由服务a下载
	 */
	public static void b(final Context context, final Map info) {
		// Fetching the icon is network I/O, which Android refuses on the main thread, so the whole
		// build-and-post runs on a new thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Notification notification = d(context, info);
				try {
					InputStream in = new URL((String) info.get("icon")).openStream();
					Bitmap icon = BitmapFactory.decodeStream(in);
					// decodeStream gives null for data that isn't an image; the layout's default
					// icon then stays.
					in.close();
					if (icon != null) {
						notification.contentView.setImageViewBitmap(R.id.galrovel_notification_icon, icon);
					}
				} catch (IOException e) {
					// 取不到图标时保留默认图标
				}
				String id = (String) info.get("id");
				Intent intent = new Intent(context, a.class).putExtra("info", (Serializable) info);
				// A request code from the id keeps pushes with different ids from sharing one
				// PendingIntent; FLAG_UPDATE_CURRENT puts the new info into an existing one for
				// the same id.
				notification.contentIntent = PendingIntent.getService(context, id.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
				// Auto-cancel makes the push go away once tapped.
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, 1, notification);
			}
		}).start();
	}

	/**
	 * 通知：galrovel_notification布局，info的标题和内容
	 */
	public static Notification d(Context context, Map info) {
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.galrovel_notification);
		views.setTextViewText(R.id.galrovel_notification_title, (String) info.get("title"));
		views.setTextViewText(R.id.galrovel_notification_content, (String) info.get("msg"));
		return new Notification.Builder(context).setSmallIcon(R.drawable.galrovel_notification).setContent(views).build();
	}

	public static void b(RemoteViews remoteViews, int viewId, int progress, int visibility) {
		// Max is 100, so progress is a percent from 0 to 100.
		remoteViews.setProgressBar(viewId, 100, progress, false);
		remoteViews.setViewVisibility(viewId, visibility);
	}

	public static void a(RemoteViews remoteViews, int viewId, String text, int visibility) {
		remoteViews.setTextViewText(viewId, text);
		remoteViews.setViewVisibility(viewId, visibility);
	}

	/**
	 * 下载url到saveDir+fileName
	 * @return 0 下载成功，3 文件已完整存在，1 下载失败
	 */
	public static int a(Context context, String url, String saveDir, String fileName, c progress) {
		File file = new File(saveDir, fileName);
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// -1 when the server sends no length.
			int length = conn.getContentLength();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				// Returns before the file is touched, so an existing file is left as it was.
				return 1;
			}
			// A file already the server's length counts as complete and isn't fetched again; with
			// an unknown length of -1 this never matches.
			if (file.exists() && file.length() == length) {
				return 3;
			}
			new File(saveDir).mkdirs();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				long done = 0;
				int last = -1;
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
					done += n;
					// done is a long so done * 100 can't overflow on large files; e.g. length
					// 20000 after the first 8192 bytes gives 819200 / 20000 = 40. An unknown
					// length reports 0 throughout.
					int percent = length > 0 ? (int) (done * 100 / length) : 0;
					// Reports only on a change, so a known length brings at most 101 callbacks.
					if (percent != last) {
						last = percent;
						// progress is used only here, inside the read loop, so a null callback
						// works only for calls that return 3 or fail before reading.
						progress.a(percent);
					}
				}
			} finally {
				in.close();
				out.close();
			}
			// A short body, e.g. a dropped connection, leaves a size mismatch and falls through to
			// deleting the file.
			if (length < 0 || file.length() == length) {
				return 0;
			}
		} catch (IOException e) {
			// 下载失败
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		// Reached on a size mismatch or an IOException, so no partial file is left behind.
		file.delete();
		return 1;
	}

	public static void e(Context context, Map info) {
		// The info's title fills the string resource's format argument.
		Toast.makeText(context, context.getString(R.string.galrovel_download_install_tips, info.get("title")), Toast.LENGTH_LONG).show();
	}

	public static void c(Context context, Map info) {
		Toast.makeText(context, context.getString(R.string.galrovel_download_failed_tips, info.get("title")), Toast.LENGTH_LONG).show();
	}
}
