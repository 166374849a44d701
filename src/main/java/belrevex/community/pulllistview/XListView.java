/*
 * The header row is added at position 0 with its content height set to 0, so it stays hidden until
 * pulled. Dragging down at the top grows it by the drag distance divided by OFFSET_RATIO.
 * Releasing it past its full height sets mRefreshing, keeps it at full height and calls onRefresh
 * until stopRefresh. While the footer is shown, dragging up at the bottom adds to mPulledUp.
 * Releasing past PULL_LOAD_MORE_DELTA, or tapping the footer, sets LOADING and calls onLoadMore
 * until stopLoadMore.
 */
package belrevex.community.pulllistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrevex.divinecomedysns.R;

/**
 * 下拉刷新、上拉加载更多的ListView。头部(xlistview_header)是第0行：在顶部往下拉超过头部的高度再松手时onRefresh；
 * 底部(XListViewFooter)显示着的时候，在底部往上拉再松手或点击它时onLoadMore。
 */
public class XListView extends ListView {

	/** 拉动的距离和头部伸出的高度之比 */
	private static final float OFFSET_RATIO = 1.8f;
	/** 上拉超过这个距离(px)松手就加载更多 */
	private static final int PULL_LOAD_MORE_DELTA = 50;

	private IXListViewListener mListener;
	private View mHeaderContent;
	private TextView mHeaderHint, mHeaderTime;
	private ImageView mHeaderArrow;
	private ProgressBar mHeaderProgress;
	/**
	 * The full header height read from the layout; a release above it triggers a refresh.
	 */
	private int mHeaderHeight;
	private XListViewFooter mFooter;
	/**
	 * -1 means there is no previous point in this gesture.
	 */
	private float mLastY = -1;
	/**
	 * Total upward finger travel in the current gesture at the bottom.
	 */
	private float mPulledUp;
	/**
	 * Pull refresh is on by default; load more stays off until setPullLoadEnable(true).
	 */
	private boolean mPullRefresh = true, mPullLoad, mRefreshing;

	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		View header = LayoutInflater.from(context).inflate(R.layout.xlistview_header, this, false);
		mHeaderContent = header.findViewById(R.id.xlistview_header_content);
		mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		mHeaderArrow = (ImageView) header.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = (ProgressBar) header.findViewById(R.id.xlistview_header_progressbar);
		// Must be read before setHeaderHeight(0) overwrites it, so the layout needs a fixed pixel
		// height here.
		mHeaderHeight = mHeaderContent.getLayoutParams().height;
		setHeaderHeight(0);
		// Not selectable. With the header at position 0, first visible position 0 means it is at
		// the top.
		addHeaderView(header, null, false);
		mFooter = new XListViewFooter(context);
		mFooter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(mFooter, null, false);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		mPullRefresh = enable;
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	/** 允许加载更多；底部是否显示由XListViewFooter.showViewFooter/hideViewFooter决定 */
	public void setPullLoadEnable(boolean enable) {
		mPullLoad = enable;
	}

	public void stopRefresh() {
		if (mRefreshing) {
			// Cleared before setHeaderHeight so the arrow and normal hint come back.
			mRefreshing = false;
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		mFooter.setState(XListViewFooter.STATE_NORMAL);
	}

	/** 头部的“上次更新时间” */
	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mPulledUp = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			// A move with no recorded down point starts from here, with a delta of 0.
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			int visible = mHeaderContent.getLayoutParams().height;
			if (getFirstVisiblePosition() == 0 && mPullRefresh && !mRefreshing && (visible > 0 || deltaY > 0)) {
				// Example: visible 0 and deltaY 36 give 0 + 36 / 1.8 = 20. Dragging up shrinks the
				// header but never below 0. Returning true stops the list from scrolling
				// meanwhile.
				setHeaderHeight((int) Math.max(0, visible + deltaY / OFFSET_RATIO));
				setSelection(0);
				return true;
			}
			// A negative deltaY means the finger moves up. Example: two moves of -30 give
			// mPulledUp 60, which is over 50, so the footer shows READY.
			if (getLastVisiblePosition() == getCount() - 1 && canLoadMore() && deltaY < 0) {
				mPulledUp -= deltaY;
				mFooter.setState(mPulledUp > PULL_LOAD_MORE_DELTA ? XListViewFooter.STATE_READY : XListViewFooter.STATE_NORMAL);
			}
			break;
		default:
			// Covers UP, CANCEL and every other action; the next move starts from a fresh point.
			mLastY = -1;
			if (mHeaderContent.getLayoutParams().height > 0 && !mRefreshing) {
				// Example: with mHeaderHeight 60, a release at 75 starts a refresh, while a
				// release at 40 collapses the header to 0.
				if (mHeaderContent.getLayoutParams().height > mHeaderHeight && mListener != null) {
					// Set before setHeaderHeight so the header shows the progress bar and loading
					// hint.
					mRefreshing = true;
					setHeaderHeight(mHeaderHeight);
					mListener.onRefresh();
				} else {
					setHeaderHeight(0);
				}
			}
			if (mPulledUp > PULL_LOAD_MORE_DELTA) {
				// Reset first so one release starts at most one load; startLoadMore checks
				// canLoadMore again.
				mPulledUp = 0;
				startLoadMore();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private boolean canLoadMore() {
		// Blocked while LOADING, so repeated taps or pulls do not call onLoadMore twice.
		return mPullLoad && mListener != null && mFooter.isFooterShown()
				&& mFooter.getState() != XListViewFooter.STATE_LOADING;
	}

	private void startLoadMore() {
		if (canLoadMore()) {
			mFooter.setState(XListViewFooter.STATE_LOADING);
			mListener.onLoadMore();
		}
	}

	/** 头部伸出的高度：超过头部高度时提示松手刷新，刷新中显示进度 */
	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
		// Setting the content height is what sizes the header row in the list.
		lp.height = height;
		mHeaderContent.setLayoutParams(lp);
		mHeaderArrow.setVisibility(mRefreshing ? View.INVISIBLE : View.VISIBLE);
		mHeaderProgress.setVisibility(mRefreshing ? View.VISIBLE : View.INVISIBLE);
		mHeaderHint.setText(mRefreshing ? R.string.xlistview_header_hint_loading
				: height > mHeaderHeight ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
	}
}
