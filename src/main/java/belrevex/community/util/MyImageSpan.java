/*
 * An ImageSpan whose drawable is resized to a fixed 25-by-25 box each time it is fetched, whatever
 * the resource's own size.
 */
package belrevex.community.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class MyImageSpan extends ImageSpan {

	public MyImageSpan(Context context, int resource) {
		super(context, resource);
	}
	@Override
	public Drawable getDrawable() {
	Drawable drawable = super.getDrawable();
	drawable.setBounds(0, 0, 25, 25);
	return drawable;
	}
}
