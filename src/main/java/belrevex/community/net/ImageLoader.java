/*
 * Loads images for ImageViews in three tiers: a process-wide LRU of decoded bitmaps keyed by url
 * and size, then the FileCache of raw bytes, then the network. DisplayImage answers from memory at
 * once, or paints the placeholder and hands getBitmap to a four-thread pool. Results come back on
 * the main looper and are applied only if the view still wants that url. imageViews holds each
 * view's latest request, which keeps recycled list cells from showing stale images.
 */
package belrevex.community.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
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

	/**
	 * Counts entries, not bytes: the memory cache holds at most 40 bitmaps whatever their size.
	 */
	private static final int MEMORY_CACHE_COUNT = 40;
	/** DisplayImage的最后一个参数不超过它时是缩小倍数，否则是视图的像素数 */
	private static final int MAX_SAMPLE_SIZE = 8;

	/**
	 * Static, so every ImageLoader shares it. Access order plus removeEldestEntry drops the least
	 * recently used bitmap when a 41st arrives.
	 */
	private static Map<String, Bitmap> memoryCache = Collections.synchronizedMap(new LinkedHashMap<String, Bitmap>(16, 0.75f, true) {
		@Override
		protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
			return size() > MEMORY_CACHE_COUNT;
		}
	});

	private FileCache fileCache;
	private int placeholder;
	private boolean useFileCache;
	/**
	 * Weak keys let discarded views drop out; the value is the last url asked for, or empty for a
	 * null url.
	 */
	private Map<ImageView, String> imageViews = Collections.synchronizedMap(new java.util.WeakHashMap<ImageView, String>());
	/**
	 * Each loader has its own pool of four download threads.
	 */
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
		// The placeholder is read only on the synchronous part of the call, so swapping it for the
		// duration of this one call is enough.
		int kept = placeholder;
		placeholder = stub;
		DisplayImage(url, imageView);
		placeholder = kept;
	}

	/**
	 * @param viewPixelsOrSampleSize 显示图片的视图的宽×高(像素)，图片缩到仍不小于它；不超过MAX_SAMPLE_SIZE时是缩小倍数本身(1为原图)
	 */
	public void DisplayImage(final String url, final ImageView imageView, final ProgressBar progressBar, final int viewPixelsOrSampleSize) {
		// Recorded before any early return, so an older download for this view is discarded even
		// when the new url is empty.
		imageViews.put(imageView, url == null ? "" : url);
		if (url == null || url.length() == 0 || url.endsWith("null")) {
			imageView.setImageResource(placeholder);
			return;
		}
		// The size is part of the key, so one url decoded at two sizes takes two entries, e.g.
		// url#1 and url#40000.
		final String key = url + "#" + viewPixelsOrSampleSize;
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
			@Override
			public void run() {
				final Bitmap loaded = getBitmap(url, viewPixelsOrSampleSize);
				if (loaded != null) {
					// Cached even if the view has moved on, so the next request for this url and
					// size is answered at once.
					memoryCache.put(key, loaded);
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (progressBar != null) {
							progressBar.setVisibility(View.GONE);
						}
						// Stale results are dropped: a view rebound to another url meanwhile keeps
						// whatever that newer request shows.
						if (loaded != null && url.equals(imageViews.get(imageView))) {
							imageView.setImageBitmap(loaded);
						}
					}
				});
			}
		});
	}

	/** 先读文件缓存，没有再下载并存入缓存；图片在内存里解码，所以整理缓存删不掉要解码的图 */
	private Bitmap getBitmap(String url, int viewPixelsOrSampleSize) {
		File f = fileCache.getFile(url);
		try {
			byte[] data = null;
			// With the file cache off, every memory miss downloads, yet the bytes are still
			// written to the cache file below.
			if (useFileCache) {
				try {
					data = read(new FileInputStream(f));
				} catch (FileNotFoundException e) {
					// 不在缓存里(或刚被整理缓存删掉)，下载
				}
			}
			if (data == null) {
				data = read(new URL(url).openStream());
				OutputStream out = new FileOutputStream(f);
				out.write(data);
				out.close();
				fileCache.clear();
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Small values are the sample size itself, e.g. 2 decodes at half width and half
			// height; 0 or negatives become 1.
			options.inSampleSize = Math.max(1, viewPixelsOrSampleSize);
			if (viewPixelsOrSampleSize > MAX_SAMPLE_SIZE) {
				options.inJustDecodeBounds = true;
				// A bounds-only decode fills outWidth and outHeight without allocating pixels.
				BitmapFactory.decodeByteArray(data, 0, data.length, options);
				options.inJustDecodeBounds = false;
				options.inSampleSize = 1;
				// Doubles while one more halving still leaves at least the requested pixels. E.g.
				// 2000×1600 with 40000: halvings give 800000, 200000, 50000, then 12500 falls
				// short. inSampleSize therefore ends at 8, decoding 250×200.
				while ((options.outWidth / (options.inSampleSize * 2)) * (options.outHeight / (options.inSampleSize * 2)) >= viewPixelsOrSampleSize) {
					options.inSampleSize *= 2;
				}
			}
			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static byte[] read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			// Stops on 0 as well as -1; read returns 0 only for an empty buffer, so with 8192
			// bytes both mean end of stream.
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			// Closes the stream even when reading fails, including the FileInputStream the caller
			// opened.
			in.close();
		}
	}
}
