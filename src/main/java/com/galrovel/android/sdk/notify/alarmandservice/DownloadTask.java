/*
 * Runs a file download off the UI thread and mirrors its progress in an ongoing notification.
 * doInBackground calls b.a with the trimmed url, the target directory and name, and a c built
 * around this task. publishPercent is the package-level way to report a percent through
 * publishProgress, which AsyncTask delivers to onProgressUpdate on the UI thread. The info map's
 * "type" picks which view of the notification is updated. onPostExecute cancels the notification
 * and branches on the Integer result.
 */
package com.galrovel.android.sdk.notify.alarmandservice;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.RemoteViews;

import com.galrovel.android.sdk.notify.b.b;
import com.galrovel.android.sdk.notify.b.d;

import java.io.File;
import java.util.Map;

final class DownloadTask extends AsyncTask {
 	DownloadTask(a service, Context context, String url, String saveDir, String fileName, Map info, String notifyTag, Notification notification, NotificationManager notificationManager){
 		this.context = context;
 		this.url = url;
 		this.saveDir = saveDir;
 		this.fileName = fileName;
 		this.info = info;
 		this.notifyTag = notifyTag;
 		this.notification = notification;
 		this.notificationManager = notificationManager;
 	}
 	//	显示下载进度
 	@Override
    protected final void onProgressUpdate(Object... progress) {
        updateProgress((Integer[]) progress);
    }
	/**
     * 进度更新
     * @param progress
     */
    protected final void updateProgress(Integer... progress){
		RemoteViews remoteViews = notification.contentView;
		// Type 1 drives the progress bar and type 3 the text percentage, e.g. 42 shows as "42%".
		// Any other type leaves the views as they are but still re-posts the notification. A
		// non-numeric type throws NumberFormatException here.
		if(Integer.valueOf((String) info.get("type"))==1){
			b.b(remoteViews, a.c(context, "galrovel_notification_progressbar"), progress[0], View.VISIBLE);
		}
		if(Integer.valueOf((String) info.get("type"))==3){
			b.a(remoteViews, a.c(context, "galrovel_notification_text_progress"), progress[0]+"%", View.VISIBLE);
		}
		notification.contentView = remoteViews;
		// Posts under notifyTag with id 3. onPostExecute cancels with info's "id" as the tag, so
		// the two must be equal for the progress notification to disappear.
		notificationManager.notify(notifyTag, 3, notification);
    }
	final void publishPercent(Integer percent) {
		// Wraps one percent into the varargs array that updateProgress reads as progress[0].
		publishProgress(new Integer[]{percent});
	}
	@Override
	protected final Object doInBackground(Object... arg0) {
		 // The result is returned as an Object and cast to Integer in onPostExecute.
		 return b.a(context, url.trim(), saveDir, fileName, new c(this));
	};
	//下载完成安装逻辑，结果为0或3时按下载成功处理
    @Override
    protected final void onPostExecute(Object _rt) {
    	super.onPostExecute(_rt);
    	Integer rt = (Integer)_rt;
    	NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    	notificationManager.cancel((String) info.get("id"), 3);
    	
    	if(rt==0||
    			rt==3){
    		d.a(context, (String) info.get("id"), "downSuccess");
    		a.h(context);
    		b.e(context, info);
    		// saveDir and fileName are joined with no separator, so saveDir must already end with
    		// one.
    		com.galrovel.android.sdk.notify.b.a galrovelApkInfo = a.a(context,saveDir+fileName);
    		if(galrovelApkInfo!=null){
    			d.a(context, notifyTag, saveDir+fileName, galrovelApkInfo.c());
				a.a(context, new File(saveDir+fileName));
    		}
    	}else{
			// Every result other than 0 or 3 goes to b.c with the info map.
			b.c(context, info);
   		}
    }
    private final Context context;
   	private final String url;
   	private final String saveDir;
   	private final String fileName;
   	private final Map info;
   	private final String notifyTag;
   	private final Notification notification;
   	private final NotificationManager notificationManager;
}
