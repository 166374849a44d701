/*
 * Base for screens that inflate their own layout into a ViewGroup; the owning Context must
 * implement TCViewControllerDelegate, which receives ClickToPush requests.
 */
package com.belrevex.divinecomedysns;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class TCViewController {
	protected Context mContext;
	public ViewGroup view;
	TCViewControllerDelegate delegate;

	protected void onCreate() {
	}

	public TCViewController(Context context) {
		mContext = context;
		delegate = (TCViewControllerDelegate) context;
		// Runs inside this constructor, before subclass field initializers, so overrides can use
		// mContext and setContentView but not the subclass's initialized fields.
		this.onCreate();
	}

	public void setContentView(int rid) {
		view = (ViewGroup) View.inflate(mContext, rid, null);
	}

	public View findViewById(int rid) {
		return view.findViewById(rid);
	}

	public void addSubView(View v) {
		view.addView(v);
	}

	public interface TCViewControllerDelegate {
		public void navigationPush(TCViewController object, int to);
	}

	protected void onResumeTC() {
	}

	public void ClickToPush(int which) {
		delegate.navigationPush(this, which);
	}
}
