/*
 * Package name and version name read from a downloaded archive; toString joins them with one
 * space.
 */
package com.galrovel.android.sdk.notify.b;

/**
 * apk文件信息
 */
public final class a {
	private final String packageName;
	private final String versionName;

	public a(String packageName, String versionName) {
		this.packageName = packageName;
		this.versionName = versionName;
	}

	public String c() {
		return packageName;
	}

	@Override
	public String toString() {
		return packageName + " " + versionName;
	}
}
