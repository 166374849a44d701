/*
 * Runs a forced update on screen. It downloads the file named by the "url" extra through
 * UpdateService.download on a new thread and shows the percent next to the "NAME" extra. When the
 * download is done, it starts the installer. Progress messages and the final result both go
 * through one main-looper Handler, so every view change happens on the UI thread.
 */
package com.belrevex.divinecomedysns;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;

/**
 * 强制更新：下载新版本(extras: url, NAME)并显示进度，完成后提示安装
 */
public class UpdateLevelActivity extends Activity {

	private ProgressBar progress;
	private TextView tv_progress;
	private String name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update);
		progress = (ProgressBar) findViewById(R.id.progress);
		tv_progress = (TextView) findViewById(R.id.tv_progress);
		tv_progress.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/LTHGBK.TTF"));
		name = getIntent().getStringExtra("NAME");
		tv_progress.setText(name);
		final String url = getIntent().getStringExtra("url");
		// download sends each new percent as the Message's what value, from 0 to 100. The handler
		// writes it to both the bar and the label.
		final Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				progress.setProgress(msg.what);
				tv_progress.setText(name + " " + msg.what + "%");
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				final File file = UpdateService.download(url, handler);
				// The finishing Runnable goes onto the same queue after every progress message
				// that download sent, so the label is never set to a percent after the result is
				// shown.
				handler.post(new Runnable() {
					@Override
					public void run() {
						// A failed download leaves the bar where it stopped and replaces the label
						// with the network error text.
						if (file == null) {
							tv_progress.setText(R.string.net_exception);
						} else {
							startActivity(UpdateService.installIntent(file));
						}
					}
				});
			}
		}).start();
	}
}
