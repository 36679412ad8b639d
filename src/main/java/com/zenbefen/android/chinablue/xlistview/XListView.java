/*
 * Drives a stretchable header and footer from onTouchEvent. Dragging down while the first row is
 * visible grows the header content by the drag divided by 1.8; letting go past its natural height
 * starts a refresh, held open until stopRefresh. Dragging up at the list end grows the footer's
 * bottom padding the same way; letting go past 50 px, or tapping the footer, starts a load until
 * stopLoadMore. mPullRefreshing and mPullLoading stop either callback from firing again while it
 * runs.
 */
package com.zenbefen.android.chinablue.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenbefen.android.chinablue.variety.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A ListView whose first row is a pull-to-refresh header and whose last row is a load-more footer.
 */
public class XListView extends ListView {

	// Finger travel is divided by this to get how far the header or footer moves.
	private static final float OFFSET_RATIO = 1.8f;
	// Pull-up distance in pixels past which letting go loads more.
	private static final int PULL_LOAD_MORE_DELTA = 50;

	private IXListViewListener mListener;
	/**
	 * Raw y of the previous touch, or -1 between gestures; each move measures its step from it.
	 */
	private float mLastY = -1;

	private View mHeaderView;
	private View mHeaderContent;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private ProgressBar mHeaderProgress;
	/**
	 * Natural header content height from the layout: the release threshold for a refresh and the
	 * height held while refreshing.
	 */
	private int mHeaderHeight;
	private boolean mPullRefreshing = false;

	private View mFooterView;
	private TextView mFooterHint;
	private ProgressBar mFooterProgress;
	private boolean mEnablePullLoad = true;
	private boolean mPullLoading = false;
	/**
	 * Damped footer pull in pixels, shown as bottom padding and compared with PULL_LOAD_MORE_DELTA
	 * on release.
	 */
	private float mFooterPull = 0;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);

		mHeaderView = inflater.inflate(R.layout.xlistview_header, null);
		mHeaderContent = mHeaderView.findViewById(R.id.xlistview_header_content);
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		// The content has a fixed height in the layout; the header row starts fully hidden by
		// setting the content's height (a row height of 0 would mean "unset" to the ListView).
		mHeaderHeight = mHeaderContent.getLayoutParams().height;
		mHeaderView.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Added as not selectable, so it takes no item clicks; it is position 0, so adapter items
		// start at 1 in list positions.
		addHeaderView(mHeaderView, null, false);

		mFooterView = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(mFooterView, null, false);

		setHeaderHeight(0);
		updateFooter();
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.mListener = listener;
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		updateFooter();
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			// With no refresh running this does nothing, so it cannot collapse a header the user
			// is still dragging.
			mPullRefreshing = false;
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		mPullLoading = false;
		updateFooter();
	}

	/**
	 * Shows a millisecond timestamp string as a date-time; a non-numeric value is ignored.
	 */
	public void setRefreshTime(String time) {
		try {
			long millis = Long.parseLong(time);
			mHeaderTime.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(millis)));
		} catch (NumberFormatException e) {
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A move with no recorded start, as after an up or cancel, takes its own position as
			// start, so its step is 0.
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (getFirstVisiblePosition() == 0 && (getHeaderHeight() > 0 || deltaY > 0)) {
				// Example: a 90 px drag down grows the header by 50 px; because a positive height
				// also passes the test, dragging back up shrinks it again. setSelection(0) keeps
				// the header row at the top while it grows.
				setHeaderHeight(getHeaderHeight() + (int) (deltaY / OFFSET_RATIO));
				setSelection(0);
			} else if (mEnablePullLoad && !mPullLoading
					&& getLastVisiblePosition() == getCount() - 1 && (mFooterPull > 0 || deltaY < 0)) {
				// deltaY is negative going up, so subtracting it grows the pull: a 36 px drag up
				// adds 20 px, and dragging down takes it back no lower than 0.
				mFooterPull = Math.max(0, mFooterPull - deltaY / OFFSET_RATIO);
				updateFooter();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			// A refresh starts only past the natural height and only when none is running, so the
			// listener gets one onRefresh per refresh.
			if (!mPullRefreshing && getHeaderHeight() > mHeaderHeight) {
				mPullRefreshing = true;
				if (mListener != null) {
					mListener.onRefresh();
				}
			}
			setHeaderHeight(mPullRefreshing ? mHeaderHeight : 0);
			// The load decision is taken before the pull is reset, so the footer shrinks back
			// before startLoadMore switches it to loading.
			boolean loadMore = mFooterPull > PULL_LOAD_MORE_DELTA;
			mFooterPull = 0;
			updateFooter();
			if (loadMore) {
				startLoadMore();
			}
			break;
		}
		// The base ListView still receives every event, so normal scrolling and item clicks keep
		// working.
		return super.onTouchEvent(ev);
	}

	private int getHeaderHeight() {
		return mHeaderContent.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
		// Clamped at 0 so that dragging up never gives the content a negative height.
		lp.height = Math.max(0, height);
		mHeaderContent.setLayoutParams(lp);
		if (mPullRefreshing) {
			mHeaderHint.setText(R.string.xlistview_header_hint_loading);
		} else if (lp.height > mHeaderHeight) {
			mHeaderHint.setText(R.string.xlistview_header_hint_ready);
		} else {
			mHeaderHint.setText(R.string.xlistview_header_hint_normal);
		}
		mHeaderProgress.setVisibility(mPullRefreshing ? View.VISIBLE : View.INVISIBLE);
	}

	private void startLoadMore() {
		// Both the pull and a footer tap come here, so they are ignored while a load is running or
		// when loading more is disabled.
		if (mEnablePullLoad && !mPullLoading) {
			mPullLoading = true;
			updateFooter();
			if (mListener != null) {
				mListener.onLoadMore();
			}
		}
	}

	private void updateFooter() {
		mFooterView.setPadding(0, 0, 0, (int) mFooterPull);
		mFooterHint.setText(mFooterPull > PULL_LOAD_MORE_DELTA
				? R.string.xlistview_footer_hint_ready : R.string.xlistview_footer_hint_normal);
		// The hint hides while loading or when loading more is disabled; the progress bar shows
		// only while loading.
		mFooterHint.setVisibility(mEnablePullLoad && !mPullLoading ? View.VISIBLE : View.GONE);
		mFooterProgress.setVisibility(mPullLoading ? View.VISIBLE : View.GONE);
	}

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
