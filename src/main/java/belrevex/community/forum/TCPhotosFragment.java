/*
 * One photo page that downloads its url once and keeps the Bitmap across view rebuilds.
 * onCreateView either shows the kept bitmap at once or queues the download through the handler.
 * The work runs on a shared single-thread executor, and the result returns on the handler's
 * thread. There it is stored, shown if a view exists, and sent as message 0. show and
 * onDestroyView coordinate through imageView, which is null whenever no view is attached.
 */
package belrevex.community.forum;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.belrevex.divinecomedysns.R;

import belrevex.community.util.TCNetWorkManage;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 查看图片(TCShowPhotos)的一页：下载url的图片并显示，下载好后(再次显示时也)把Bitmap交给handler(what=0)
 */
public class TCPhotosFragment extends Fragment {

	private String url;
	private Handler handler;
	/**
	 * Survives onDestroyView, so rebuilding the view never downloads again.
	 */
	private Bitmap bitmap;
	private ImageView imageView;
	private ProgressBar progressBar;
	/** FragmentStatePagerAdapter在建页面的视图之前标出屏幕上的页 */
	private boolean shown;
	/**
	 * Static and single-threaded: downloads from every page of every instance run one at a time,
	 * in submission order.
	 */
	private static final ExecutorService loader = Executors.newSingleThreadExecutor();

	public TCPhotosFragment() {
	}

	public TCPhotosFragment(String url, Context context, Handler handler) {
		this.url = url;
		this.handler = handler;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.forum_show_photo, container, false);
		imageView = (ImageView) view.findViewById(R.id.forum_show_photo);
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
		// Resends message 0 so the handler sees the image again each time this page's view comes
		// back.
		if (bitmap != null) {
			show();
			handler.obtainMessage(0, bitmap).sendToTarget();
		} else if (url != null) {
			// 屏幕上的页先排队，邻页随后：下载一张接一张，到达的顺序就是TCShowPhotos放入三格的顺序
			Runnable queue = new Runnable() {
				@Override
				public void run() {
					loader.submit(new Runnable() {
						@Override
						public void run() {
							final Bitmap loaded = new TCNetWorkManage().getHeadImage(url);
							handler.post(new Runnable() {
								@Override
								public void run() {
									// On failure only the spinner goes; bitmap stays null, so the
									// next onCreateView queues another attempt.
									if (loaded != null) {
										bitmap = loaded;
										show();
										handler.obtainMessage(0, loaded).sendToTarget();
									} else if (progressBar != null) {
										progressBar.setVisibility(View.GONE);
									}
								}
							});
						}
					});
				}
			};
			// postAtFrontOfQueue lets the page on screen overtake neighbours already posted, so
			// its download is submitted first.
			if (shown) {
				handler.postAtFrontOfQueue(queue);
			} else {
				handler.post(queue);
			}
		}
		return view;
	}

	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		// FragmentStatePagerAdapter passes true only for its current page, which is how shown
		// follows the page on screen.
		shown = menuVisible;
	}

	private void show() {
		// A null imageView means no view is attached; the bitmap is kept for the next
		// onCreateView.
		if (imageView != null) {
			imageView.setImageBitmap(bitmap);
			progressBar.setVisibility(View.GONE);
		}
	}

	/** 可以重复调用(TCShowPhotos翻页时自己也会调用) */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		imageView = null;
		progressBar = null;
	}
}
