/*
 * Fills a forum grid from three parallel lists indexed by position. names gives the title and the
 * item count, counts gives the number shown through community_likecount, and imageUrls gives the
 * icon that ImageLoader fetches. Subclasses change only likeIcon, which getView reads on every
 * bind.
 */
package belrevex.community.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrevex.divinecomedysns.R;

import belrevex.community.net.ImageLoader;

import java.util.ArrayList;

/**
 * 讨论区的格子(forum_gridview_item)：图标、名字和喜欢的人数；这是其他讨论区的，喜欢的讨论区用GridViewAdapter1
 */
public class GridViewAdapter extends BaseAdapter {

	private Context context;
	/**
	 * getCount follows names alone, so counts and imageUrls must hold at least as many entries or
	 * getView throws for the later positions.
	 */
	private ArrayList<String> names, counts, imageUrls;
	private Typeface typeFace;
	private ImageLoader imageLoader;
	/** 人数前的图标 */
	protected int likeIcon = R.drawable.forum_btn_buxihuan;

	public GridViewAdapter(Context context, ArrayList<String> names, ArrayList<String> counts,
			ArrayList<String> imageUrls, Typeface typeFace) {
		this.context = context;
		this.names = names;
		this.counts = counts;
		this.imageUrls = imageUrls;
		this.typeFace = typeFace;
		// One loader per adapter, built on the application context, with uti_other_touxiang as
		// placeholder and the file cache turned on.
		imageLoader = new ImageLoader(context.getApplicationContext(), R.drawable.uti_other_touxiang, true);
	}

	@Override
	public int getCount() {
		return names.size();
	}

	@Override
	public Object getItem(int position) {
		return names.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.forum_gridview_item, parent, false);
		}
		TextView title = (TextView) convertView.findViewById(R.id.grid_item_title);
		TextView like = (TextView) convertView.findViewById(R.id.grid_item_like);
		title.setTypeface(typeFace);
		like.setTypeface(typeFace);
		title.setText(names.get(position));
		like.setText(context.getString(R.string.community_likecount, counts.get(position)));
		// The icon sits left of the count text; the three zeros mean no top, right or bottom
		// drawable.
		like.setCompoundDrawablesWithIntrinsicBounds(likeIcon, 0, 0, 0);
		// ImageLoader records each ImageView's latest url, so a download begun for a recycled
		// cell's earlier position is not painted over the new one.
		imageLoader.DisplayImage(imageUrls.get(position), (ImageView) convertView.findViewById(R.id.grid_item_imageview));
		return convertView;
	}
}
