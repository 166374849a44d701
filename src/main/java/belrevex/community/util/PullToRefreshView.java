/*
 * The first child from XML is the scrolled content. After inflation, a header is added above it,
 * hidden by a negative top margin of its own height, and a footer is added below. detect decides
 * from intercept whether a drag is a pull. onTouchEvent moves the header by half the pull and, on
 * release past the threshold, shows the refreshing label and calls the listener. The complete
 * methods reset the labels, and the header complete also hides the header.
 */
package belrevex.community.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrevex.divinecomedysns.R;

/**
 * 下拉刷新、上拉加载的容器：加载完成后在上面加refresh_header，在下面加refresh_footer，
 * 里面的列表到顶时下拉、到底时上拉，松手超过头(尾)的高度就通知监听者
 */
public class PullToRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		public void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		public void onFooterRefresh(PullToRefreshView view);
	}

	/**
	 * NONE means no pull is under way; a state is picked once per gesture.
	 */
	private static final int NONE = 0, PULL_DOWN = 1, PULL_UP = 2;

	private View header, footer, content;
	private OnHeaderRefreshListener headerListener;
	private OnFooterRefreshListener footerListener;
	private int headerHeight;
	/**
	 * A move must exceed this distance before it counts as a pull.
	 */
	private int touchSlop;
	/**
	 * lastY is the previous raw y. pulled is the total travel since the pull began, positive
	 * downward.
	 */
	private float lastY, pulled;
	private int state = NONE;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Read before the header is added, so it is the first child given in XML.
		content = getChildAt(0);
		LayoutInflater inflater = LayoutInflater.from(getContext());
		header = inflater.inflate(R.layout.refresh_header, this, false);
		footer = inflater.inflate(R.layout.refresh_footer, this, false);
		// 60dp in pixels; for example, density 2 gives 120.
		headerHeight = (int) (60 * getResources().getDisplayMetrics().density);
		addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight));
		addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// A negative margin of the header's own height hides it above the content.
		setHeaderTop(-headerHeight);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener l) {
		headerListener = l;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener l) {
		footerListener = l;
	}

	public void onHeaderRefreshComplete() {
		showState(header, R.id.pull_to_refresh_text, R.id.pull_to_refresh_progress, R.string.pull_to_refresh_pull_label);
		setHeaderTop(-headerHeight);
	}

	public void onFooterRefreshComplete() {
		// Only the label and progress change; the footer has no margin to reset.
		showState(footer, R.id.pull_to_load_text, R.id.pull_to_load_progress, R.string.pull_to_refresh_footer_pull_label);
	}

	private void setHeaderTop(int top) {
		LayoutParams params = (LayoutParams) header.getLayoutParams();
		params.topMargin = top;
		header.setLayoutParams(params);
	}

	private void showState(View part, int textId, int progressId, int label) {
		((TextView) part.findViewById(textId)).setText(label);
		((ProgressBar) part.findViewById(progressId)).setVisibility(label == R.string.pull_to_refresh_refreshing_label
				|| label == R.string.pull_to_refresh_footer_refreshing_label ? View.VISIBLE : View.GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		return detect(e);
	}

	/** 按下时记下位置；移动时列表到顶往下拉、到底往上拉(尾部显示时)，就开始拉动 */
	private boolean detect(MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			// lastY is set only on down, so the first pulling move measures from the down point.
			lastY = e.getRawY();
			pulled = 0;
			state = NONE;
		} else if (e.getAction() == MotionEvent.ACTION_MOVE && state == NONE) {
			float dy = e.getRawY() - lastY;
			// canScrollVertically(-1) false means the content is at its top.
			if (dy > touchSlop && !content.canScrollVertically(-1) && headerListener != null) {
				state = PULL_DOWN;
			} else if (dy < -touchSlop && !content.canScrollVertically(1) && footerListener != null
					&& footer.getVisibility() == View.VISIBLE) {
				state = PULL_UP;
			}
		}
		// Once a state is set, later events come to onTouchEvent instead of the content.
		return state != NONE;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (!detect(e)) {
			// Even when no pull is under way, the event is consumed.
			return true;
		}
		switch (e.getAction()) {
		case MotionEvent.ACTION_MOVE:
			pulled += e.getRawY() - lastY;
			lastY = e.getRawY();
			if (state == PULL_DOWN) {
				// Half the pull shows. Example: with headerHeight 120, pulled 100 gives top -70,
				// and pulled 300 is capped at 0.
				setHeaderTop((int) Math.min(0, pulled / 2 - headerHeight));
				showState(header, R.id.pull_to_refresh_text, R.id.pull_to_refresh_progress, pulled / 2 >= headerHeight
						? R.string.pull_to_refresh_release_label : R.string.pull_to_refresh_pull_label);
			} else if (state == PULL_UP) {
				// Pull up is measured as -pulled / 2 against the footer's laid-out height.
				showState(footer, R.id.pull_to_load_text, R.id.pull_to_load_progress, -pulled / 2 >= footer.getHeight()
						? R.string.pull_to_refresh_footer_release_label : R.string.pull_to_refresh_footer_pull_label);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The header stays fully shown until onHeaderRefreshComplete hides it.
			if (state == PULL_DOWN && pulled / 2 >= headerHeight) {
				setHeaderTop(0);
				showState(header, R.id.pull_to_refresh_text, R.id.pull_to_refresh_progress, R.string.pull_to_refresh_refreshing_label);
				headerListener.onHeaderRefresh(this);
			} else if (state == PULL_UP && -pulled / 2 >= footer.getHeight()) {
				showState(footer, R.id.pull_to_load_text, R.id.pull_to_load_progress, R.string.pull_to_refresh_footer_refreshing_label);
				footerListener.onFooterRefresh(this);
			} else if (state == PULL_DOWN) {
				// A short pull down hides the header again; a short pull up needs no reset.
				setHeaderTop(-headerHeight);
			}
			// Reset so the next gesture must be detected again from a down event.
			state = NONE;
		}
		return true;
	}
}
