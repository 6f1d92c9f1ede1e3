/*
 * Callback handed to the download loop in b.a, forwarding each new percent to its DownloadTask.
 */
package com.galrovel.android.sdk.notify.alarmandservice;

/**
 * 把下载进度交给DownloadTask
 */
public final class c {
	private final DownloadTask task;

	c(DownloadTask task) {
		this.task = task;
	}

	public void a(int progress) {
		task.publishPercent(progress);
	}
}
