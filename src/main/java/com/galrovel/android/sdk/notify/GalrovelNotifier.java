/*
 * Starts service a with a bare intent; with no info extra, that service posts nothing and
 * downloads nothing.
 */
package com.galrovel.android.sdk.notify;

import android.content.Context;
import android.content.Intent;

import com.galrovel.android.sdk.notify.alarmandservice.a;

public class GalrovelNotifier {

	public static void startWork(Context context) {
		context.startService(new Intent(context, a.class));
	}
}
