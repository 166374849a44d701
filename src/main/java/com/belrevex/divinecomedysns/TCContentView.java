/*
 * Clickable white frame that inflates layouts as its children. When tonyviewCanClick is true,
 * onInterceptTouchEvent takes every touch away from those children so the frame handles it.
 */
package com.belrevex.divinecomedysns;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class TCContentView extends FrameLayout {
	/**
	 * Defaults to false, so children receive touches.
	 */
	protected boolean tonyviewCanClick = false;

	public TCContentView(Context context, int resId) {
		super(context);
		setClickable(true);
		setBackgroundColor(getResources().getColor(R.color.white));
	}

	public void setTonyviewCanClick(boolean tonyviewCanClick) {
		this.tonyviewCanClick = tonyviewCanClick;
	}

	public void addSubView(Context context, int resId) {
		ViewGroup content = (ViewGroup) inflate(context, resId, null);
		addView(content);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return tonyviewCanClick;
	}
}
