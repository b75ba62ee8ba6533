/*
 * Runs background downloads, one DownloadTask thread per start request, and tracks each one by its
 * title in the notifications and downloadTasks maps. The title is the key throughout: it is the
 * map key, its hashCode is the notification id, and that hashCode is also the PendingIntent
 * request code. Two downloads with the same title therefore share one notification and one map
 * slot. updateProgress redraws the progress notification, and at 100% it broadcasts FINISH_DETAIL,
 * passes the title to ApkInstaller and removes the notification. A CANCEL_TASK receiver registered
 * in onCreate and removed in onDestroy gives the cancellation path.
 */
package com.melrania.olive2;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.melrania.olive2.prefs.ApkInstaller;
import com.melrania.olive2.prefs.CipherKeys;

import java.io.File;
import java.util.HashMap;

public class DownloadService extends Service {
	/**
	 * Every DownloadTask gets this value as its thread count; the code shown never changes it from
	 * 1.
	 */
	private static int threadCount = 1;
	private int notificationIcon = R.drawable.noticon;
	private NotificationManager notificationManager;
	private HashMap notifications;
	HashMap downloadTasks;
	private CancelTaskReceiver cancelTaskReceiver;

	Handler handler = new DownloadHandler(this);

	public final void updateProgress(int progress, Integer totalSize, Integer downloadedSize, String title) {
		Notification notification = (Notification)notifications.get(title);
		// Byte counts become whole kilobytes by integer division. For example, 1536000 bytes shows
		// as 1500K, and anything under 1024 bytes shows as 0K.
		Integer downloaded = downloadedSize / 1024;
		Integer total = totalSize / 1024;
		// The bar's maximum is 100, so progress is a percentage, and only exactly 100 triggers the
		// completion branch below.
		notification.contentView.setProgressBar(
			R.id.ContentProgress, 100, progress, false);
		notification.contentView.setTextViewText(R.id.ProgressText, 
			downloaded + "K" + "/" + total + "K" + "  " + progress + "%");
		notificationManager.notify(title.hashCode(), notification);
		// 下载完毕发送广播，并且去掉进度条，弹出安装提示
		if (progress == 100) {
			// 启动广播
			// 先发送广播结束activity
			Intent intent = new Intent();
			// DetailActivity instances opened with type 2 register for this action.
			intent.setAction("com.melrania.olive2.FINISH_DETAIL");
			intent.putExtra("title", title);
			sendBroadcast(intent);
			
			notification.tickerText = getString(R.string.prompt_download_completion);
			notificationManager.notify(title.hashCode(), notification);
			ApkInstaller.install(this, title);
			// The notification is reposted with the completion ticker, then cancelled once
			// ApkInstaller.install returns.
			notificationManager.cancel(title.hashCode());
		}
	}

	/**
	 * Cancels the running task if one exists, and always clears the notification and the task
	 * entry, even for a title with no task.
	 */
	public final void cancelTask(String title) {
		if (downloadTasks.get(title) != null) {
			((DownloadTask)downloadTasks.get(title)).cancel();
		}
		notificationManager.cancel(title.hashCode());
		downloadTasks.remove(title);
	}

	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onCreate() {
		notifications = new HashMap();
		notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		downloadTasks = new HashMap();
		IntentFilter filter = new IntentFilter("com.melrania.olive2.CANCEL_TASK");
		cancelTaskReceiver = new CancelTaskReceiver(this);
		registerReceiver(cancelTaskReceiver, filter);
	}
	
	public void onDestroy() {
		notificationManager.cancelAll();
		unregisterReceiver(cancelTaskReceiver);
		super.onDestroy();
	}
	
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// 被系统重启的sticky服务没有intent
		if (intent == null)
			return;
		Bundle extras = intent.getExtras();
		String url = extras.getString("url");
		String title = extras.getString("name");
		String pkgName = extras.getString("pkgName");
		String imei = extras.getString("imei");
		String wapUrl = extras.getString("wapUrl");
		// 报告下载
		new Thread(new ReportTask(this, imei, pkgName, 10101)).start();
		File file = new File(CipherKeys.DOWNLOAD_DIR);
		if (!file.exists()) {
			// mkdirs also creates any missing parent directories before the task writes into the
			// folder.
			file.mkdirs();
		}
		DownloadTask downloadTask = new DownloadTask(this, url, threadCount, title);
		// A second request with the same title replaces the earlier map entry, so cancelTask can
		// then reach only the newer task.
		downloadTasks.put(title, downloadTask);
		new Thread(downloadTask).start();
		Toast.makeText(this, title + getString(R.string.prompt_backgrounding), Toast.LENGTH_SHORT).show();
		// notification的内容是下面几个参数
		Notification notification = new Notification(notificationIcon,
				getString(R.string.prompt_downloading), System.currentTimeMillis());
		// An ongoing notification cannot be swiped away; it goes only through cancel or cancelAll.
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		// 要显示的View
		notification.contentView = new RemoteViews(getPackageName(),
				R.layout.notificationbar);
		Intent detailIntent = new Intent(Intent.ACTION_MAIN);
		detailIntent.setClass(this, DetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		bundle.putString("wapUrl", wapUrl);
		bundle.putInt("type", 2);
		detailIntent.putExtras(bundle);
		// Tapping opens DetailActivity as type 2 for this download. The title hash as request code
		// gives each title its own PendingIntent, and FLAG_UPDATE_CURRENT refreshes its extras on
		// a repeat.
		notification.contentIntent = PendingIntent.getActivity(this,
				title.hashCode(), detailIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentView.setImageViewResource(R.id.ContentIcon,
				notificationIcon);
		// 下载名
		notification.contentView
				.setTextViewText(R.id.ContentTitle, title);
		// The notification is stored under the title here so that updateProgress can find it by
		// the same key.
		notifications.put(title, notification);
		notificationManager.notify(title.hashCode(), notification);
	}
}
