// Stand-in for the store's game SDK (sign-in and billing), not the real SDK.
// Sign-in always succeeds with a local account; a payment answers unpaid (-18003)
// unless a test's own call to setPayAnswer has set another answer; it keeps the last purchase asked for.
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfoOffline;

public class MiCommplatform {
	private static MiCommplatform instance;
	private static int payAnswer = -18003;
	private static MiBuyInfoOffline lastBuyInfo;
	private final MiAppInfo appInfo;

	private MiCommplatform(MiAppInfo appInfo) {
		this.appInfo = appInfo;
	}

	public static void Init(Context context, MiAppInfo appInfo) {
		instance = new MiCommplatform(appInfo);
	}

	public static MiCommplatform getInstance() {
		return instance;
	}

	public static void setPayAnswer(int code) {
		payAnswer = code;
	}

	public static MiBuyInfoOffline getLastBuyInfo() {
		return lastBuyInfo;
	}

	public void miLogin(Activity activity, OnLoginProcessListener listener) {
		listener.finishLoginProcess(0, new MiAccountInfo(appInfo.getAppId() + "-uid", Long.toHexString(System.nanoTime())));
	}

	public void miUniPayOffline(Activity activity, MiBuyInfoOffline buyInfo, OnPayProcessListener listener) {
		lastBuyInfo = buyInfo;
		listener.finishPayProcess(payAnswer);
	}
}
