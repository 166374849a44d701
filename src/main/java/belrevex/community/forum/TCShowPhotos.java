/*
 * Shows a list of images in a swipeable pager, one fragment per image, and saves the image on
 * screen to the device gallery. The launching intent supplies an optional path prefix, the list of
 * image names and the start index. The pager adapter builds one fragment per position from prefix
 * plus name and caches it by position. Each fragment gets a shared handler, and bitmaps that
 * arrive through it fill a three-slot window of left, center and right, which follows the page
 * through current and lastPosition. The save button writes the center slot to the media store, and
 * onDestroy recycles all three slots.
 */
package belrevex.community.forum;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrevex.divinecomedysns.R;

import belrevex.community.util.HackyViewPager;
import belrevex.community.util.TCShowNotification;
import belrevex.community.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 查看图片
 * 
 * @ClassName: TCShowPhotos
 * 
 */
public class TCShowPhotos extends FragmentActivity {

	private TextView tvtitle;
	private ImageView backButton;
	private ImageButton saveButton;
	private Typeface typeFace;//title的字体

	private String imgPath;
	private ArrayList<String> imgNameList;
	private HackyViewPager viewPager;
	/**
	 * Selected page index, set from the intent, from saved state and on each page change; the
	 * handler reads it to pick the slot a bitmap fills.
	 */
	private int current;
	/**
	 * Fragments kept by position, so getItem returns the same instance whenever the pager asks for
	 * that page again.
	 */
	private HashMap<Integer, TCPhotosFragment> fragmentcache;
	private Handler photosHandler;
	/**
	 * Page the window was last centred on; when current differs from it, the handler slides the
	 * window by one.
	 */
	private int lastPosition = 0;
	private Bitmap centerBitmap; // 展示在屏幕中的图片
	private Bitmap leftBitmap; // 展示在屏幕中的图片的左边滑动的图片
	private Bitmap rightBitmap;// 展示在屏幕中的图片的右边滑动的图片

	private static final String STATE_POSITION = "STATE_POSITION";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vote_viewpager);
		findViewById();
		setListener();
		// init runs last because it uses the views looked up above and sets the page on a pager
		// whose listener is already attached.
		init(savedInstanceState);

	}

	private void findViewById() {

		tvtitle = (TextView) findViewById(R.id.tc_title);
		saveButton = (ImageButton) findViewById(R.id.tc_title_rightbt);
		viewPager = (HackyViewPager) findViewById(R.id.vote_viewpager);
		backButton = (ImageView) findViewById(R.id.tc_title_imgleft1);
	}

	private void setListener() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing is saved until a bitmap has reached the center slot.
				if (centerBitmap != null) {
					savePicture();
				}
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				current = position;
				// At the edges the handler does not slide the window, so it is shifted here. This
				// happens once the image on screen had arrived; a neighbour still loading arrives
				// into the empty center.
				if (current == 0) {
					if (centerBitmap != null) {
						rightBitmap = centerBitmap;
						centerBitmap = leftBitmap;
						lastPosition = current;
					}
				} else if (current == imgNameList.size() - 1) {
					if (centerBitmap != null) {
						leftBitmap = centerBitmap;
						centerBitmap = rightBitmap;
						lastPosition = current;
					}
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				// Requests a collection on every scroll-state change; this is only a hint to the
				// runtime.
				System.gc();
			}
		});

	}

	private void init(Bundle savedInstanceState) {
		typeFace = Typeface.createFromAsset(getAssets(), "fonts/LTHGBK.TTF");
		tvtitle.setTypeface(typeFace);
		tvtitle.setText("查看");
		backButton.setImageResource(R.drawable.uti_btn_fanhui);
		saveButton.setImageResource(R.drawable.uti_btn_xiazai);
		
		fragmentcache = new HashMap<Integer, TCPhotosFragment>();
		// One handler, created on the main thread, is shared by every page fragment, so all bitmap
		// messages are handled there in arrival order.
		photosHandler = new myHandler();

		Bundle bundle = this.getIntent().getExtras();
		// The launching intent must carry extras, or bundle is null here. With no PATH, each name
		// is used as the full image location; otherwise it is appended, e.g. PATH "/a/" and name
		// "b.jpg" give "/a/b.jpg".
		imgPath = bundle.getString("PATH");
		imgNameList = bundle.getStringArrayList("PHOTOS");
		current = bundle.getInt("CURRENTITEM");
		lastPosition = current;

		ImagePagerAdapter mAdapter = new ImagePagerAdapter(
				this.getSupportFragmentManager(), imgNameList);
		viewPager.setAdapter(mAdapter);

		// A saved position from a recreated activity overrides CURRENTITEM, while lastPosition
		// keeps the intent value.
		if (savedInstanceState != null) {
			current = savedInstanceState.getInt(STATE_POSITION);
		}
		viewPager.setCurrentItem(current);

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Stores the current page so init can restore it after recreation.
		outState.putInt(STATE_POSITION, viewPager.getCurrentItem());
	}

	private class ImagePagerAdapter extends FragmentStatePagerAdapter {

		public ArrayList<String> fileList;

		public ImagePagerAdapter(FragmentManager fm,
				ArrayList<String> imgNameList) {
			super(fm);
			this.fileList = imgNameList;
		}

		@Override
		public int getCount() {
			// A missing PHOTOS list gives an empty pager.
			return fileList == null ? 0 : fileList.size();
		}

		@Override
		public Fragment getItem(int position) {

			Fragment mfragmt;
			// Entries are never removed, so a page keeps its first fragment instance for the life
			// of the activity.
			if (fragmentcache.get(position) != null) {
				mfragmt = fragmentcache.get(position);
			} else {
				String url;
				if (imgPath == null) {
					url = fileList.get(position);
				} else {
					url = imgPath + fileList.get(position);
				}
				TCPhotosFragment mTCPhotosFragment = new TCPhotosFragment(url,
						TCShowPhotos.this, photosHandler);
				fragmentcache.put(position, mTCPhotosFragment);
				mfragmt = mTCPhotosFragment;
			}
			return mfragmt;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

			System.out.println("position Destory" + position);
			((TCPhotosFragment) object).onDestroyView();
			fragmentcache.get(position).onDestroyView();
			super.destroyItem(container, position, object);
		}

	}

	private class myHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only what 0 is handled, and obj must then be a Bitmap or the cast fails.
			if (msg.what == 0) {
				// The first page has no left neighbour, so arrivals fill center and then right; an
				// arrival once both are set is dropped.
				if (current == 0) {
					if (centerBitmap == null) {
						centerBitmap = (Bitmap) msg.obj;
					} else if (rightBitmap == null) {
						rightBitmap = (Bitmap) msg.obj;
					}

				} else if (current == imgNameList.size() - 1) {
					// The last page is the mirror case: center first, then left.
					if (centerBitmap == null) {
						centerBitmap = (Bitmap) msg.obj;
					} else if (leftBitmap == null) {
						leftBitmap = (Bitmap) msg.obj;
					}

				} else if (current == lastPosition) {
					// Page unchanged: arrivals fill center, then left, then right, in arrival
					// order, whichever neighbour they belong to.
					if (centerBitmap == null) {
						centerBitmap = (Bitmap) msg.obj;
					} else if (leftBitmap == null) {
						leftBitmap = (Bitmap) msg.obj;
					} else if (rightBitmap == null) {
						rightBitmap = (Bitmap) msg.obj;
					}
				} else {
					// The page moved since the last message, so the window slides one step. For
					// example, going from 3 to 4, the old center becomes left, the old right
					// becomes center, and the new bitmap becomes right.
					// When that neighbour had not arrived yet, the bitmap is the new page's own and
					// becomes center.
					if (current > lastPosition) {
						leftBitmap = centerBitmap;
						if (rightBitmap == null) {
							centerBitmap = (Bitmap) msg.obj;
						} else {
							centerBitmap = rightBitmap;
							rightBitmap = (Bitmap) msg.obj;
						}
					} else if (current < lastPosition) {
						rightBitmap = centerBitmap;
						if (leftBitmap == null) {
							centerBitmap = (Bitmap) msg.obj;
						} else {
							centerBitmap = leftBitmap;
							leftBitmap = (Bitmap) msg.obj;
						}

					}
					// Re-centres the window so the next arrival for this page takes the
					// unchanged-page branch.
					lastPosition = current;
				}
			}

		}
	}

	private void savePicture() {
		// The wait dialog is closed on each path below: success, exception, or no card.
		TCShowNotification.startWationDialog(this);
		if(Utils.checkSDCard()){
		try {
			ContentResolver cr = getContentResolver();
			// Inserts the center bitmap into the media store, titled with the prefix followed by
			// the current epoch milliseconds, with an empty description.
			MediaStore.Images.Media.insertImage(cr, centerBitmap, "belrevex"
					+ System.currentTimeMillis(), "");
			// Asks the media scanner to rescan external storage so the gallery lists the new
			// image.
			// It is a scan request, which any app may send: later platforms refuse the
			// media-mounted broadcast to apps.
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
					.parse("file://" + Environment.getExternalStorageDirectory())));
			TCShowNotification.closeWationDialog();
			TCShowNotification.showToast(TCShowPhotos.this,"保存到相册");
		} catch (Exception e) {
			e.printStackTrace();
			TCShowNotification.closeWationDialog();
			TCShowNotification.showToast(TCShowPhotos.this,"保存失败");
		}
		}else{
			TCShowNotification.closeWationDialog();
			TCShowNotification.showToast(TCShowPhotos.this,"请插入sdcard");
		}
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each slot is recycled only while still live. After the edge shift in onPageSelected,
		// center and left can hold the same bitmap, and the isRecycled check stops a second
		// recycle.
		if (centerBitmap != null && !centerBitmap.isRecycled()) {
			centerBitmap.recycle();
			centerBitmap = null;
		}
		if (rightBitmap != null && !rightBitmap.isRecycled()) {
			rightBitmap.recycle();
			rightBitmap = null;
		}
		if (leftBitmap != null && !leftBitmap.isRecycled()) {
			leftBitmap.recycle();
			leftBitmap = null;
		}
		// A final collection hint once the bitmaps are released.
		System.gc();
	}
}
