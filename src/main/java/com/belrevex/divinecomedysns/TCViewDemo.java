/*
 * Sample screen with a right button that slides back and forth and a left button that calls
 * ClickToPush(2).
 */
package com.belrevex.divinecomedysns;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;

public class TCViewDemo extends TCViewController {
	public TCViewDemo(Context context) {
		super(context);
	}

	@Override
	protected void onCreate() {
		super.onCreate();
		setContentView(R.layout.right_contentview);

		Button left = (Button) findViewById(R.id.bt_left);
		final TranslateAnimation animation = new TranslateAnimation(0.0f, 150.0f, 0.0f, 0.0f);
		animation.setDuration(2000);
		// A repeat count of -1 (Animation.INFINITE) with REVERSE mode moves the button 150 pixels
		// right over 2000 ms and back, without end.
		animation.setRepeatCount(-1);
		animation.setRepeatMode(Animation.REVERSE);
		Button right = (Button) findViewById(R.id.bt_right);
		right.setAnimation(animation);
		left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				animation.startNow();
				ClickToPush(2);

			}
		});

	}
}
