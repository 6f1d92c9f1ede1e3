/*
 * Application startup that configures MiCommplatform with an app id, a key and the offline game
 * type before any activity runs. This lets the login and pay calls in popStarA use the initialized
 * instance.
 */
package com.galrovel.popstar.mitv;

import android.app.Application;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiGameType;

public class App extends Application {
	
	@Override
	public void onCreate(){
		
		super.onCreate();
		MiAppInfo appInfo = new MiAppInfo();
        appInfo.setAppId("YOUR_MI_APP_ID");
        appInfo.setAppKey("YOUR_MI_APP_KEY");
        appInfo.setAppType(MiGameType.offline);
        
        MiCommplatform.Init(this, appInfo);
		
	}

	
}
