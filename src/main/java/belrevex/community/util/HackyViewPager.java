/*
 * Intercepts touches like ViewPager but turns an IllegalArgumentException from it into "not
 * intercepted".
 */
package belrevex.community.util;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 翻看图片的ViewPager：多指触摸时ViewPager会抛出IllegalArgumentException(pointerIndex out of range)，这里忽略它
 */
public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// Returning false passes this event on to the child instead of stopping the gesture.
			return false;
		}
	}
}
