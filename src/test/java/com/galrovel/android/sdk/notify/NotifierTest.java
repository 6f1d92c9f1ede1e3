/*
 * Robolectric tests for the notify SDK, fed by a local HTTP server that hands out the built app
 * archive, a PNG icon or a short text body. Each download test starts service a on a tap intent,
 * idles the main looper until the success or failure toast appears, then checks the download
 * notification's views, the saved preferences, the installer intent and the file left on disk.
 */
package com.galrovel.android.sdk.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galrovel.android.sdk.notify.alarmandservice.a;
import com.galrovel.android.sdk.notify.b.b;
import com.galrovel.popstar.mitv.R;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.Serializable;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NotifierTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	private HttpServer server;
	private String site;

	@Before
	public void serve() throws Exception {
		// readAllBytes throws if target/resources.apk isn't there, failing every test; it is the
		// archive whose package the install test expects, com.galrovel.popstar.mitv.
		byte[] apk = Files.readAllBytes(Paths.get("target/resources.apk"));
		byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/icon.png"));
		// Port 0 lets the system pick a free port, read back into site below.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			// Paths ending .apk get the archive, .png the icon, anything else a short text body.
			byte[] body = path.endsWith(".apk") ? apk : path.endsWith(".png") ? png : "no apk".getBytes();
			// a file under /cut/ stops halfway through
			exchange.sendResponseHeaders(path.endsWith("missing.apk") ? 404 : 200, body.length);
			// The declared length stays the full size, so the client gets fewer bytes than its
			// content length says.
			exchange.getResponseBody().write(body, 0, path.startsWith("/cut/") ? body.length / 2 : body.length);
			exchange.close();
		});
		server.start();
		site = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	@After
	public void stop() {
		server.stop(0);
	}

	/**
	 * Polls for up to 20 seconds, idling the main looper each time so work posted to it from the
	 * download thread runs; on timeout it returns quietly and the next assertion fails instead.
	 */
	private static void await(BooleanSupplier done) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Runs the notifier's service on a tapped notification's info until the download has ended; gives the download notification. */
	private Notification download(Intent tapped) throws InterruptedException {
		// Counted before starting, so any new toast marks the download's end, whether it succeeded
		// or failed.
		int toasts = ShadowToast.shownToastCount();
		// called directly, so that the main looper runs the task's end only in await
		Robolectric.buildService(a.class, tapped).create().get().onStartCommand(tapped, 0, 1);
		Map info = (Map) tapped.getSerializableExtra("info");
		// Read right after the start, before await; the later assertions on it expect the task to
		// have changed this same object's views.
		Notification notification = shadowOf(notificationManager).getNotification((String) info.get("id"), 3);
		await(() -> ShadowToast.shownToastCount() > toasts);
		return notification;
	}

	private Intent tapped(String id, String file, String type) {
		// Info as a push would carry it; the file part of the URL also becomes the saved file's
		// name.
		Map info = a.a(new String[]{"id", "title", "msg", "url", "type"}, new String[]{id, "星星", "快来下载", site + file, type});
		return new Intent(app, a.class).putExtra("info", (Serializable) info);
	}

	@Test
	public void demoButtonShowsTheSampleNotification() throws Exception {
		MainActivity demo = Robolectric.buildActivity(MainActivity.class).setup().get();
		demo.findViewById(R.id.call_phone_commitBtn).performClick();
		// The push is posted from a background thread, hence the wait.
		await(() -> shadowOf(notificationManager).getNotification("1", 1) != null);
		Notification pushed = shadowOf(notificationManager).getNotification("1", 1);
		View shown = pushed.contentView.apply(app, null);
		assertEquals("你好", ((TextView) shown.findViewById(R.id.galrovel_notification_title)).getText().toString());
		Intent tapped = shadowOf(pushed.contentIntent).getSavedIntent();
		download(tapped);
		// The sample push's download is expected to fail, with no installer started.
		assertEquals(app.getString(R.string.galrovel_download_failed_tips, "你好"), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void pushedNotificationShowsTheFetchedIcon() throws Exception {
		Map info = a.a(new String[]{"id", "icon", "title", "msg"}, new String[]{"5", site + "icon.png", "星星", "快来下载"});
		b.b(app, info);
		await(() -> shadowOf(notificationManager).getNotification("5", 1) != null);
		ImageView icon = shadowOf(notificationManager).getNotification("5", 1).contentView.apply(app, null).findViewById(R.id.galrovel_notification_icon);
		Bitmap shown = ((BitmapDrawable) icon.getDrawable()).getBitmap();
		// Checks a pixel of the served icon.png, showing the fetched bitmap replaced the default
		// icon.
		assertEquals(Color.rgb(230, 160, 20), shown.getPixel(24, 24));
	}

	@Test
	public void downloadShowsProgressRecordsAndInstalls() throws Exception {
		Notification notification = download(tapped("7", "popstar.apk", "1"));
		ProgressBar bar = notification.contentView.apply(app, null).findViewById(R.id.galrovel_notification_progressbar);
		// The bar taken from the start shows 100 once the download has ended.
		assertEquals(100, bar.getProgress());
		assertEquals(View.VISIBLE, bar.getVisibility());
		// The download notification is gone after a successful end.
		assertNull(shadowOf(notificationManager).getNotification("7", 3));
		assertEquals(app.getString(R.string.galrovel_download_install_tips, "星星"), ShadowToast.getTextOfLatestToast());
		SharedPreferences kept = app.getSharedPreferences("galrovel_notify", Context.MODE_PRIVATE);
		// The state is stored under the id, the package under the id plus _package.
		assertEquals("downSuccess", kept.getString("7", null));
		assertEquals("com.galrovel.popstar.mitv", kept.getString("7_package", null));
		Intent installer = shadowOf(app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", installer.getType());
		String saveDir = app.getExternalFilesDir(null) + File.separator;
		assertEquals(new File(saveDir, "popstar.apk").getPath(), installer.getData().getPath());

		// The complete file now on disk makes b.a answer 3; a null progress is fine since that
		// return comes before any read.
		assertEquals(3, b.a(app, site + "popstar.apk", saveDir, "popstar.apk", null));
		download(tapped("7", "popstar.apk", "1"));
		// A re-tap skips the download yet still opens the installer on the same file.
		assertEquals(installer.getData(), shadowOf(app).getNextStartedActivity().getData());
	}

	@Test
	public void downloadOfNoApkSucceedsWithoutInstaller() throws Exception {
		// A text file downloads in full but isn't a package.
		Notification notification = download(tapped("8", "notes.txt", "3"));
		View shown = notification.contentView.apply(app, null);
		assertEquals("100%", ((TextView) shown.findViewById(R.id.galrovel_notification_text_progress)).getText().toString());
		assertEquals(View.GONE, shown.findViewById(R.id.galrovel_notification_progressbar).getVisibility());
		assertEquals(app.getString(R.string.galrovel_download_install_tips, "星星"), ShadowToast.getTextOfLatestToast());
		// No installer, since a.a(context, path) finds no package info in a text file.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void failedDownloadsLeaveNoFile() throws Exception {
		String saveDir = app.getExternalFilesDir(null) + File.separator;
		// A 404 returns 1 before any read, so the null progress is never called.
		assertEquals(1, b.a(app, site + "missing.apk", saveDir, "missing.apk", null));
		// The cut body saves as popstar.apk, after the URL's last segment, and the size mismatch
		// deletes it.
		download(tapped("9", "cut/popstar.apk", "1"));
		assertEquals(app.getString(R.string.galrovel_download_failed_tips, "星星"), ShadowToast.getTextOfLatestToast());
		assertFalse(new File(saveDir, "popstar.apk").exists());
	}
}
