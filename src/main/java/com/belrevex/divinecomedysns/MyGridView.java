/*
 * A GridView that reports the full height of all its rows instead of a scrollable window. A
 * surrounding ScrollView can then scroll every cell itself.
 */
package com.belrevex.divinecomedysns;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 放在ScrollView里的GridView：高度展开到放下所有格子，由外面的ScrollView滚动
 */
public class MyGridView extends GridView {

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The size is shifted right by two because a MeasureSpec keeps its mode in the top two
		// bits. Integer.MAX_VALUE >> 2 is the largest size that still fits in the remaining bits.
		// With AT_MOST and that bound, GridView measures itself tall enough to hold every row.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
