/*
 * Pages through TCPosting.bitmapList in a ViewPager, starting at the CURRENTITEM index from the
 * Intent extras. The pager reads the static list directly, with no copy. A deletion is reported
 * back only through two static TCPosting fields, deleteItem and isDelted, before the activity
 * finishes.
 */
package belrevex.community.forum;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrevex.divinecomedysns.R;
import com.belrevex.divinecomedysns.TCActivity;

/**
 * 发帖时查看已选的图片，可删除当前这张（TCPosting 回来时去掉它）
 */
public class TCPhotos extends TCActivity {

	private ViewPager viewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forum_photos);
		((TextView) findViewById(R.id.tc_title)).setText("查看");
		viewPager = (ViewPager) findViewById(R.id.forum_photos_viewpager);
		viewPager.setAdapter(new PagerAdapter() {

			@Override
			public int getCount() {
				return TCPosting.bitmapList.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// A new ImageView for each page; destroyItem removes it again, so only the pages
				// ViewPager keeps alive hold views.
				ImageView image = (ImageView) View.inflate(TCPhotos.this, R.layout.forum_photos_item, null);
				image.setImageBitmap(TCPosting.bitmapList.get(position));
				container.addView(image);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// Must follow setAdapter so there are pages to land on; the launching Intent has to carry
		// extras with CURRENTITEM.
		viewPager.setCurrentItem(getIntent().getExtras().getInt("CURRENTITEM"));

		ImageButton delete = (ImageButton) findViewById(R.id.tc_title_rightbt);
		delete.setImageResource(R.drawable.uti_btn_delete);
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Index into bitmapList of the page on screen; e.g. swiping from the first to the
				// third picture and deleting stores 2.
				TCPosting.deleteItem = viewPager.getCurrentItem();
				TCPosting.isDelted = true;
				finish();
			}
		});
	}
}
