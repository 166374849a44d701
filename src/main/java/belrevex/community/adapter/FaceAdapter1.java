/*
 * Feeds a GridView of emoji cells from an array of face names. Each cell inflates
 * face_gridview_item once and is then reused through convertView. getView fills the cell's
 * ImageView with the drawable that TextUtil.faceDrawable resolves from the name.
 */
package belrevex.community.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belrevex.divinecomedysns.R;

import belrevex.community.util.TextUtil;

/**
 * 表情页的格子：每个表情名一格，位置 6 是删除键
 */
public class FaceAdapter1 extends BaseAdapter {

	private Context context;
	private String[] faceNames;

	public FaceAdapter1(Context context, String[] faceNames) {
		this.context = context;
		this.faceNames = faceNames;
	}

	@Override
	public int getCount() {
		return faceNames.length;
	}

	@Override
	public Object getItem(int position) {
		return faceNames[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.face_gridview_item, parent, false);
		}
		ImageView face = (ImageView) convertView.findViewById(R.id.face_gridview_item);
		// Position 6 never reads faceNames[6]. getCount follows the array length, so an array
		// shorter than seven entries never shows the delete key.
		face.setImageResource(position == 6 ? R.drawable.uti_btn_delete : TextUtil.faceDrawable(context, faceNames[position]));
		return convertView;
	}
}
