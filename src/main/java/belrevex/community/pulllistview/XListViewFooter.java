/*
 * A list footer with three states. Every footer is kept in a static list: construction or
 * attaching to a window moves it to the end, and detaching removes it. The static show and hide
 * methods act on the last entry. The content starts GONE, so isFooterShown is false until
 * showViewFooter.
 */
package belrevex.community.pulllistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrevex.divinecomedysns.R;

import java.util.ArrayList;

/**
 * XListView的底部(xlistview_footer)：“查看更多”、“松开载入更多”或加载中。
 * showViewFooter/hideViewFooter是静态的，作用于当前的底部：最后建立或放到窗口上的、还在窗口上的那个列表的底部。
 */
public class XListViewFooter extends LinearLayout {

	public static final int STATE_NORMAL = 0;
	public static final int STATE_READY = 1;
	public static final int STATE_LOADING = 2;

	/** 各列表的底部，当前的在最后 */
	private static ArrayList<XListViewFooter> footers = new ArrayList<XListViewFooter>();

	private View mContent, mProgressBar;
	private TextView mHint;
	private int mState;

	public XListViewFooter(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.xlistview_footer, this, true);
		mContent = findViewById(R.id.xlistview_footer_content);
		mProgressBar = findViewById(R.id.xlistview_footer_progressbar);
		mHint = (TextView) findViewById(R.id.xlistview_footer_hint_textview);
		// Hidden at first; XListView allows no load more until it is shown.
		mContent.setVisibility(View.GONE);
		setState(STATE_NORMAL);
		// Added on construction, so a new footer is current even before it is attached.
		footers.add(this);
	}

	/** 显示当前列表的底部(还有下一页) */
	public static void showViewFooter() {
		if (!footers.isEmpty()) {
			// Only the visibility of the content changes; the state is left as it was.
			footers.get(footers.size() - 1).mContent.setVisibility(View.VISIBLE);
		}
	}

	/** 隐藏当前列表的底部(已是最后一页) */
	public static void hideViewFooter() {
		if (!footers.isEmpty()) {
			footers.get(footers.size() - 1).mContent.setVisibility(View.GONE);
		}
	}

	boolean isFooterShown() {
		return mContent.getVisibility() == View.VISIBLE;
	}

	int getState() {
		return mState;
	}

	void setState(int state) {
		mState = state;
		// LOADING shows the progress bar and hides the hint. READY shows the ready text, and
		// NORMAL the normal text.
		mProgressBar.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
		mHint.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
		mHint.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready : R.string.xlistview_footer_hint_normal);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Removing and adding again moves it to the end without a duplicate entry.
		footers.remove(this);
		footers.add(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// After this, the footer attached before it becomes current again.
		footers.remove(this);
	}
}
