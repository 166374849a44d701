/*
 * Base activity that watches every touch for horizontal drags before normal view dispatch.
 * dispatchTouchEvent passes each event to onTouchEvent, which feeds a GestureDetector. Its
 * onScroll sets the static firstRespose flag shared by all instances, and inside TCMainActivity it
 * forwards drags to the delegate, which is told FinishScrolled on ACTION_UP. It also inflates the
 * layout once, wires the title back button, and reports resume and pause to StatService.
 */
package com.belrevex.divinecomedysns;

import android.app.Activity;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.baidu.mobstat.StatService;

import belrevex.community.forum.TCPosting;
import belrevex.community.personspace.TCPersonShenquName;
import belrevex.community.util.TCNetWorkManage;
import belrevex.community.util.TCShowNotification;

public class TCActivity extends Activity {
	protected ViewGroup contentView;
	/**
	 * Shared by every activity. It is true while the latest scroll is at least as wide as it is
	 * tall, and while it is true touches count as consumed even when no view takes them.
	 */
	public static boolean firstRespose = false;
	
	public static boolean isViewPager=false;
	
	GestureDetector gestureDetector;
	
	public TCActivityDelegate delegate;
	
	private Runnable rundelegate;
	
	public static interface TCActivityDelegate {
		public void FinishScrolled();
		public void ScrollBy(float x);
	}
	boolean menuDragged=false;
	
	/**
	 * Runs the callback at once, so callback must not be null; the delegate then receives ScrollBy
	 * and FinishScrolled calls.
	 */
	public void setRunDelegate(Runnable callback,TCActivityDelegate calldelegate) {
		delegate=calldelegate;
		rundelegate=callback;
		rundelegate.run();
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Called first so that gesture tracking sees every event, even one that a child view later
		// consumes.
		onTouchEvent(ev);
		// as Activity does, but without calling onTouchEvent a second time when no view takes the event
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			onUserInteraction();
		}
		return getWindow().superDispatchTouchEvent(ev) || TCActivity.firstRespose;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return false;
			}
			@Override
			public void onShowPress(MotionEvent e) {
				
			}
			
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2,
					float distanceX, float distanceY) {
				// Drags are forwarded only right of tonyview's left edge, and only when
				// firstRespose was already set by an earlier scroll step, because the flag is
				// updated after this check.
				if (TCActivity.this instanceof TCMainActivity) {
					TCMainActivity mainActivity= (TCMainActivity) TCActivity.this; 
					
					if (e2.getX()>mainActivity.getTonyview().getLeft()&&firstRespose) {
						delegate.ScrollBy(distanceX);
						menuDragged = true;
					}
				} else if (e2.getX() - e1.getX() > 120 && Math.abs(e2.getY() - e1.getY()) <10) {
					// 从左向右滑动（左 -> 右）
				}
				
				// Decides by the dominant axis: 30 across and 10 down gives true, 5 across and 20
				// down gives false, and a tie counts as horizontal.
				float  X=Math.abs(e2.getX()-e1.getX()); 
				float  Y=Math.abs(e2.getY()-e1.getY()); 
				//失败     如果是Y轴的偏移  就不响应
				if (Y>X) {
					firstRespose=false;
				} 
				//成功   如果是X轴的偏移  就响应
				else{
					firstRespose=true;
				}
				return false;
			}
			
			@Override
			public void onLongPress(MotionEvent e) {
			}
			
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2,
					float velocityX, float velocityY) {
				return false;
			}
			
			@Override
			public boolean onDown(MotionEvent e) {
				return false;
			}
		});
	}
	
	/**
	 * Falls back to the window's decor view when setContentView has not set one.
	 */
	public ViewGroup getContentView() {
		if (contentView == null) {
			contentView = (ViewGroup) getWindow().getDecorView();
		}
		return contentView;
	}
	
	@Override
	public void setContentView(int layoutResID) {
		// Inflated only once; a later call with a different layout id shows the first view again.
		if (contentView == null) {
			contentView = (ViewGroup) View.inflate(this, layoutResID, null);
		}
		super.setContentView(contentView);
		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// On release, the delegate hears FinishScrolled before the detector processes the event,
		// and menuDragged is cleared for the next gesture.
		if (MotionEvent.ACTION_UP==event.getAction()) {
				if (delegate!=null) {
					delegate.FinishScrolled();
				}
				menuDragged =false;
		}
		gestureDetector.onTouchEvent(event);
		return TCActivity.firstRespose;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every layout used by a screen other than TCMainActivity must contain tc_title_imgleft1,
		// or leftbt is null below.
		ImageButton leftbt = (ImageButton) findViewById(R.id.tc_title_imgleft1);
		if (!(this instanceof TCMainActivity)) {
			// TCPosting and TCPersonShenquName get only the back icon; the listener that finishes
			// the activity is attached only on other screens.
			if (this instanceof TCPosting) {
				leftbt.setImageResource(R.drawable.uti_btn_fanhui);	
			}
			else if(this instanceof TCPersonShenquName){
				leftbt.setImageResource(R.drawable.uti_btn_fanhui);	
			}
			else{
				leftbt.setImageResource(R.drawable.uti_btn_fanhui);
				leftbt.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						finish();
					}
				});
			}

		} 

		StatService.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Leaving a screen cancels any pending network toast and TCShowNotification's toast, so
		// neither stays visible.
		if (TCNetWorkManage.toast!=null) {
			TCNetWorkManage.toast.cancel();
			TCShowNotification.cancelToast();
		}
		
		StatService.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (this instanceof TCMainActivity) {
			
		}
	}

}
