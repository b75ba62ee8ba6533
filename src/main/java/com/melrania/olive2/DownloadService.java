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
	private static int threadCount = 1;
	private int notificationIcon = R.drawable.noticon;
	private NotificationManager notificationManager;
	private HashMap notifications;
	HashMap downloadTasks;
	private CancelTaskReceiver cancelTaskReceiver;

	Handler handler = new DownloadHandler(this);

	public final void updateProgress(int maxProgress, Integer totalSize, Integer downloadedSize, String title) {
		Notification notification = (Notification)notifications.get(title);
		Integer downloaded = downloadedSize / 1024;
		Integer total = totalSize / 1024;
		notification.contentView.setProgressBar(
			R.id.ContentProgress, 100, maxProgress, false);
		notification.contentView.setTextViewText(R.id.ProgressText, 
			downloaded + "K" + "/" + total + "K" + "  " + maxProgress + "%");
		notificationManager.notify(title.hashCode(), notification);
		// 下载完毕发送广播，并且去掉进度条，弹出安装提示
		if (maxProgress == 100) {
			// 启动广播
			// 先发送广播结束activity
			Intent intent = new Intent();
			intent.setAction("com.melrania.olive2.FINISH_DETAIL");
			intent.putExtra("title", title);
			DownloadService.this.sendBroadcast(intent);
			
			notification.tickerText = DownloadService.this.getString(R.string.prompt_download_completion);
			notificationManager.notify(title.hashCode(), notification);
			ApkInstaller.install(DownloadService.this, title);
			notificationManager.cancel(title.hashCode());
		}
	}

	public final void cancelTask(String title) {
		if (downloadTasks.get(title) != null) {
			((DownloadTask)downloadTasks.get(title)).cancel();
		}
		notificationManager.cancel(title.hashCode());
		downloadTasks.remove(title);
	}

	public IBinder onBind(Intent paramIntent) {
		return null;
	}

	public void onCreate() {
		notifications = new HashMap();
		notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		downloadTasks = new HashMap();
		IntentFilter localIntentFilter = new IntentFilter("com.melrania.olive2.CANCEL_TASK");
		cancelTaskReceiver = new CancelTaskReceiver(this);
		registerReceiver(cancelTaskReceiver, localIntentFilter);
	}
	
	public void onDestroy() {
		notificationManager.cancelAll();
		unregisterReceiver(cancelTaskReceiver);
		super.onDestroy();
	}
	
	public void onStart(Intent paramIntent, int paramInt) {
		super.onStart(paramIntent, paramInt);
		// 被系统重启的sticky服务没有intent
		if (paramIntent == null)
			return;
		Bundle localBundle = paramIntent.getExtras();
		String url = localBundle.getString("url");
		String title = localBundle.getString("name");
		String pkgName = localBundle.getString("pkgName");
		String imei = localBundle.getString("imei");
		String wapUrl = localBundle.getString("wapUrl");
		// 报告下载
		ReportTask reportTask = new ReportTask(
				DownloadService.this, imei, pkgName, 10101);
		new Thread(reportTask).start();
		File file = new File(CipherKeys.DOWNLOAD_DIR);
		if (!file.exists()) {
			file.mkdirs();
		}
		DownloadTask localDownloadTask = new DownloadTask(this, url, threadCount, title);
		downloadTasks.put(title, localDownloadTask);
		Thread localThread = new Thread(localDownloadTask);
		localThread.start();
		Toast.makeText(this, title + getString(R.string.prompt_backgrounding), 0).show();
		long l = System.currentTimeMillis();
		// notification的内容是下面几个参数
		Notification localNotification = new Notification(notificationIcon,
				getString(R.string.prompt_downloading), l);
		localNotification.flags = (0x2 | localNotification.flags);
		// 要显示的View
		localNotification.contentView = new RemoteViews(getPackageName(),
				R.layout.notificationbar);
		Intent localIntent = new Intent(Intent.ACTION_MAIN);
		localIntent.setClass(this, DetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		bundle.putString("wapUrl", wapUrl);
		bundle.putInt("type", 2);
		localIntent.putExtras(bundle);
		localNotification.contentIntent = PendingIntent.getActivity(this,
				title.hashCode(), localIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		localNotification.contentView.setImageViewResource(R.id.ContentIcon,
				notificationIcon);
		// 下载名
		localNotification.contentView
				.setTextViewText(R.id.ContentTitle, title);
		notifications.put(title, localNotification);
		notificationManager.notify(title.hashCode(), localNotification);
	}
}
