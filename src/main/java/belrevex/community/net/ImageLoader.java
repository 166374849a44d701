package belrevex.community.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步加载网络图片：内存缓存，再到文件缓存(FileCache)，最后下载
 */
public class ImageLoader {

	private static final int MEMORY_CACHE_COUNT = 40;

	private static Map<String, Bitmap> memoryCache = Collections.synchronizedMap(new LinkedHashMap<String, Bitmap>(16, 0.75f, true) {
		protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
			return size() > MEMORY_CACHE_COUNT;
		}
	});

	private FileCache fileCache;
	private int placeholder;
	private boolean useFileCache;
	private Map<ImageView, String> imageViews = Collections.synchronizedMap(new java.util.WeakHashMap<ImageView, String>());
	private ExecutorService executor = Executors.newFixedThreadPool(4);
	private Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context, int placeholder, boolean useFileCache) {
		this.placeholder = placeholder;
		this.useFileCache = useFileCache;
		fileCache = new FileCache(context);
	}

	public void DisplayImage(String url, ImageView imageView) {
		DisplayImage(url, imageView, null, 1);
	}

	/**
	 * @param stub 这次加载用的占位图(drawable或color)
	 */
	public void DisplayImage(String url, ImageView imageView, int stub) {
		int kept = placeholder;
		placeholder = stub;
		DisplayImage(url, imageView);
		placeholder = kept;
	}

	/**
	 * @param sampleSize 解码时的缩小倍数(1为原图)
	 */
	public void DisplayImage(final String url, final ImageView imageView, final ProgressBar progressBar, final int sampleSize) {
		imageViews.put(imageView, url == null ? "" : url);
		if (url == null || url.length() == 0 || url.endsWith("null")) {
			imageView.setImageResource(placeholder);
			return;
		}
		final String key = url + "#" + sampleSize;
		Bitmap bitmap = memoryCache.get(key);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageResource(placeholder);
		if (progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
		}
		executor.submit(new Runnable() {
			public void run() {
				final Bitmap loaded = getBitmap(url, sampleSize);
				if (loaded != null) {
					memoryCache.put(key, loaded);
				}
				handler.post(new Runnable() {
					public void run() {
						if (progressBar != null) {
							progressBar.setVisibility(View.GONE);
						}
						if (loaded != null && url.equals(imageViews.get(imageView))) {
							imageView.setImageBitmap(loaded);
						}
					}
				});
			}
		});
	}

	private Bitmap getBitmap(String url, int sampleSize) {
		File f = fileCache.getFile(url);
		try {
			if (!useFileCache || !f.exists()) {
				InputStream in = new URL(url).openStream();
				OutputStream out = new FileOutputStream(f);
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
				}
				out.close();
				in.close();
				fileCache.clear();
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = Math.max(1, sampleSize);
			InputStream in = new FileInputStream(f);
			try {
				return BitmapFactory.decodeStream(in, null, options);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
