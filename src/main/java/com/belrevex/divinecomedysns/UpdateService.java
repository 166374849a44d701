/*
 * A started Service that downloads one file for each start request, showing progress in a
 * notification with id NID. When the download succeeds, it saves the file's path under "youxi"
 * plus NID in UserPreference and opens the installer. The static download and installIntent are
 * also used by UpdateLevelActivity. Work runs on a new thread, and progress comes back as Messages
 * to a main-looper Handler that rebuilds the notification.
 */
package com.belrevex.divinecomedysns;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.widget.RemoteViews;

import belrevex.community.util.UserPreference;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URLConnection;

/**
 * 后台下载安装包(extras: url, NAME, NID)，通知栏显示进度，完成后把路径存为"youxi"+NID(每个游戏一个)并提示安装
 */
public class UpdateService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final String url = intent.getStringExtra("url");
		final String name = intent.getStringExtra("NAME");
		// A missing NID gives 0. The same value is the notification id, the suffix of the
		// preference key and the PendingIntent's request code, so two downloads with the same NID
		// share all three.
		final int nid = intent.getIntExtra("NID", 0);
		final NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		final RemoteViews views = new RemoteViews(getPackageName(), R.layout.mynotification_progressbar);
		views.setTextViewText(R.id.tv_downInfo, name);
		// The notification is ongoing while the download runs, so the user cannot swipe it away
		// until it is finished.
		final Notification.Builder builder = new Notification.Builder(this).setSmallIcon(R.drawable.snssanguo)
				.setTicker(name).setContent(views).setOngoing(true);
		manager.notify(nid, builder.build());
		final Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				views.setProgressBar(R.id.pb_notifi, 100, msg.what, false);
				views.setTextViewText(R.id.tv_downInfo, name + " " + msg.what + "%");
				// A RemoteViews change shows only after the notification is posted again, so every
				// percent rebuilds and posts it.
				manager.notify(nid, builder.build());
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				final File file = download(url, handler);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (file == null) {
							// On failure the progress notification is removed, and nothing is
							// saved.
							manager.cancel(nid);
						} else {
							// The preferences are set up here because read and save need them, and
							// this Service may run before anything else has set them up.
							UserPreference.ensureIntializePreference(UpdateService.this);
							UserPreference.save("youxi" + nid, file.getPath());
							Intent install = installIntent(file);
							builder.setOngoing(false).setAutoCancel(true)
									.setContentIntent(PendingIntent.getActivity(UpdateService.this, nid, install, PendingIntent.FLAG_IMMUTABLE));
							manager.notify(nid, builder.build());
							startActivity(install);
						}
						// stopSelf(startId) stops the Service only if no later start has arrived,
						// so a download still running from a newer start keeps it alive.
						stopSelf(startId);
					}
				});
			}
		}).start();
		return START_NOT_STICKY;
	}

	public static Intent installIntent(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		// FLAG_ACTIVITY_NEW_TASK is needed because this Intent is also started from the Service,
		// which has no task of its own.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	/**
	 * 下载url到下载目录，下载进度(0-100)作为what发给handler；失败返回null
	 */
	static File download(String url, Handler handler) {
		File dir = new File(Environment.getExternalStorageDirectory(), "Divinecomedy_download/apk");
		dir.mkdirs();
		// The file name is everything after the last '/'. A URL whose path ends in /apk/game.apk
		// saves to Divinecomedy_download/apk/game.apk, and a second download with the same name
		// overwrites it.
		File file = new File(dir, url.substring(url.lastIndexOf('/') + 1));
		try {
			URLConnection conn = new java.net.URL(url).openConnection();
			// getContentLength returns -1 when the server sends no length. In that case total is
			// not positive, and no progress is sent at all.
			int total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int done = 0, percent = -1;
			// The loop ends when read returns -1 at the end of the stream.
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
				done += n;
				// The product is done in long arithmetic because done times 100 overflows an int
				// past about 21 MB. Starting percent at -1 makes the first chunk send a message
				// even at 0%, and later chunks send one only when the whole percent changes, so
				// there are at most 101 messages.
				if (total > 0 && done * 100L / total != percent) {
					percent = (int) (done * 100L / total);
					handler.sendEmptyMessage(percent);
				}
			}
			out.close();
			in.close();
			return file;
		} catch (Exception e) {
			e.printStackTrace();
			// A failed or partial download is deleted, so its path is never saved or installed.
			file.delete();
			return null;
		}
	}
}
