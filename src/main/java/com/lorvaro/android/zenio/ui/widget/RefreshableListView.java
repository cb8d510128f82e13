package com.lorvaro.android.zenio.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvaro.android.zenio.R;

/**
 * A list with pull-to-refresh: pulled down from its top, a header row appears above the first
 * row; let go after pulling it to full height, the list tells its OnRefreshListener and keeps the
 * row, showing progress, until completeRefreshing. The header is list position 0 at all times
 * (no height while hidden), so rows start at position 1.
 */
public class RefreshableListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private final TextView mHeader;
	// Pull distance, in pixels, that starts a refresh
	private final int mThreshold;
	private OnRefreshListener mListener;
	private boolean mRefreshing = false;
	// Where a pull from the top started, or -1
	private float mPullStartY = -1;

	public RefreshableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mThreshold = (int) (60 * getResources().getDisplayMetrics().density);
		mHeader = new TextView(context);
		mHeader.setGravity(Gravity.CENTER);
		mHeader.setVisibility(View.GONE);
		LinearLayout frame = new LinearLayout(context);
		frame.addView(mHeader, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mThreshold));
		addHeaderView(frame, null, false);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	/**
	 * Shows "current of total" in the header while refreshing.
	 */
	public void setProgress(int current, int total) {
		mHeader.setText(getResources().getString(R.string.refresh_progress, current, total));
	}

	/**
	 * Hides the header row; the next pull can refresh again.
	 */
	public void completeRefreshing() {
		mRefreshing = false;
		mHeader.setVisibility(View.GONE);
	}

	public boolean isShowingRefreshView() {
		return mHeader.getVisibility() == View.VISIBLE;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mRefreshing) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mPullStartY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				if (mPullStartY >= 0)
					showPull((int) ((ev.getY() - mPullStartY) / 2));
				break;
			case MotionEvent.ACTION_UP:
				if (mPullStartY >= 0 && (ev.getY() - mPullStartY) / 2 >= mThreshold) {
					mRefreshing = true;
					showHeader(mThreshold, R.string.refresh_running);
					if (mListener != null)
						mListener.onRefresh();
				} else {
					mHeader.setVisibility(View.GONE);
				}
				mPullStartY = -1;
				break;
			case MotionEvent.ACTION_CANCEL:
				mHeader.setVisibility(View.GONE);
				mPullStartY = -1;
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	private void showPull(int distance) {
		if (distance <= 0)
			mHeader.setVisibility(View.GONE);
		else
			showHeader(Math.min(distance, mThreshold), distance >= mThreshold ? R.string.refresh_release : R.string.refresh_pull);
	}

	private void showHeader(int height, int text) {
		mHeader.setText(text);
		mHeader.getLayoutParams().height = height;
		mHeader.setVisibility(View.VISIBLE);
		mHeader.requestLayout();
	}
}
