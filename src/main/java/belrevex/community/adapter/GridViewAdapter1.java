/*
 * Grid of liked forums: same binding as GridViewAdapter, only the icon before the count differs.
 */
package belrevex.community.adapter;

import android.content.Context;
import android.graphics.Typeface;

import com.belrevex.divinecomedysns.R;

import java.util.ArrayList;

/**
 * 我喜欢的讨论区的格子：和其他讨论区的一样，人数前是喜欢的图标
 */
public class GridViewAdapter1 extends GridViewAdapter {

	public GridViewAdapter1(Context context, ArrayList<String> names, ArrayList<String> counts,
			ArrayList<String> imageUrls, Typeface typeFace) {
		super(context, names, counts, imageUrls, typeFace);
		// Assigning after super returns works because getView reads likeIcon at bind time, not
		// during construction.
		likeIcon = R.drawable.forum_btn_xihuan;
	}
}
