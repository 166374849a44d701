/*
 * Loads an image from a URL into a Bitmap. getHeadImage does the blocking read on whatever thread
 * calls it. executeDownImage runs that read on a new thread and then hands the result to the main
 * looper, where the view is changed. The static toast field is not used by either method.
 */
package belrevex.community.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.InputStream;
import java.net.URL;

/**
 * 下载图片
 */
public class TCNetWorkManage {

	public static Toast toast;

	/**
	 * 同步下载图片，失败返回null
	 */
	public Bitmap getHeadImage(String url) {
		// Any failure, whether a bad URL, a network error or a failed read, lands in the catch
		// block and gives null. BitmapFactory also returns null for bytes it cannot decode, so
		// callers see one null for every kind of failure.
		try {
			InputStream in = new URL(url).openStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 异步下载图片到imageView，progressBar可为null
	 */
	public void executeDownImage(final String url, final ImageView imageView, final ProgressBar progressBar) {
		if (progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
		}
		// The Handler is bound to the main looper, so the posted Runnable runs on the UI thread.
		// That matters because the ImageView and ProgressBar may only be touched there, while the
		// download itself runs on the new thread.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = getHeadImage(url);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// When the download fails, the ImageView keeps whatever it showed before.
						// The progress bar is still hidden, so the spinner never stays up.
						if (bitmap != null) {
							imageView.setImageBitmap(bitmap);
						}
						if (progressBar != null) {
							progressBar.setVisibility(View.GONE);
						}
					}
				});
			}
		}).start();
	}
}
