/*
 * A ListView whose hidden header row becomes a pull-down refresh control. init measures the header
 * and hides it with negative top padding. onScroll records whether the header row is the first
 * visible item. onTouchEvent tracks a drag that starts there through DONE, PULL_TO_REFRESH,
 * RELEASE_TO_REFRESH and REFRESHING, moving the header at one third of the finger's distance.
 * Releasing past the header's height calls the OnRefreshListener, and the header stays shown until
 * onRefreshComplete resets it. Inside a pull-to-refresh scroll view, the list asks that parent not
 * to take its touches.
 */
package com.peltevia.xproject.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peltevia.xproject.R;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新的ListView（频道作品列表）
 *
 * One header view (layout pull_to_refresh_head) is added, so getCount() is the items plus one,
 * plus any footer.
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	// 手指移动距离与头部移动距离之比
	private static final int RATIO = 3;

	private LinearLayout headView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private TextView tipsTextview;
	private TextView lastUpdatedTextView;
	/**
	 * The header's natural height, measured once in init. The drag, divided by RATIO, must reach
	 * this value to arm a refresh, and minus this value is the padding that hides the header.
	 */
	private int headContentHeight;

	private int state;
	/**
	 * Set once a gesture has a start point taken while the list was at its top. It is cleared on
	 * up or cancel, so the next gesture starts fresh.
	 */
	private boolean isRecored;
	private int startY;
	private int firstItemIndex;

	private OnRefreshListener refreshListener;
	private PullToRefreshScrollView parentScrollView;

	public PullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		headView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_head, null);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextview = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
		headView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// UNSPECIFIED in both directions lets the header report the height its content needs
		// before it has a parent.
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headContentHeight = headView.getMeasuredHeight();
		// The header starts hidden above the first row.
		headView.setPadding(0, -headContentHeight, 0, 0);
		// The header is added as not selectable and with no data object.
		addHeaderView(headView, null, false);
		setOnScrollListener(this);
		state = DONE;
		changeHeaderViewByState();
	}

	/**
	 * The outer scroll view of the listening screen: it is kept from taking the gesture while the
	 * list handles it.
	 */
	public void setParentScrollView(PullToRefreshScrollView parentScrollView) {
		this.parentScrollView = parentScrollView;
	}

	private void setParentDisallowIntercept(boolean disallow) {
		if (parentScrollView != null) {
			// requestDisallowInterceptTouchEvent travels up from the inner ScrollView to the
			// pull-to-refresh wrapper and beyond.
			parentScrollView.getRefreshableView().requestDisallowInterceptTouchEvent(disallow);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		firstItemIndex = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The parent is told on the down event already, because it may decide to intercept as the
		// move begins, before onTouchEvent here runs.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			setParentDisallowIntercept(true);
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int y = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			setParentDisallowIntercept(true);
			if (firstItemIndex == 0 && !isRecored) {
				isRecored = true;
				startY = y;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			setParentDisallowIntercept(true);
			if (!isRecored && firstItemIndex == 0) {
				isRecored = true;
				startY = y;
			}
			if (state != REFRESHING && isRecored) {
				// Example: with a 60 px header, a 120 px drag gives dy 40, so the state is
				// PULL_TO_REFRESH and the top padding is 40 - 60 = -20. A 180 px drag gives dy 60,
				// which reaches the header height and arms RELEASE_TO_REFRESH with padding 0.
				int dy = (y - startY) / RATIO;
				if (state == RELEASE_TO_REFRESH) {
					// Keeps the list pinned at its top while the header is pulled, so the rows do
					// not scroll away under the finger.
					setSelection(0);
					if (dy > 0 && dy < headContentHeight) {
						state = PULL_TO_REFRESH;
						changeHeaderViewByState();
					} else if (dy <= 0) {
						state = DONE;
						changeHeaderViewByState();
					}
				} else if (state == PULL_TO_REFRESH) {
					setSelection(0);
					if (dy >= headContentHeight) {
						state = RELEASE_TO_REFRESH;
						changeHeaderViewByState();
					} else if (dy <= 0) {
						state = DONE;
						changeHeaderViewByState();
					}
				} else if (state == DONE && dy > 0) {
					state = PULL_TO_REFRESH;
					changeHeaderViewByState();
				}
				if (state == PULL_TO_REFRESH || state == RELEASE_TO_REFRESH) {
					headView.setPadding(0, dy - headContentHeight, 0, 0);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setParentDisallowIntercept(false);
			if (state == PULL_TO_REFRESH) {
				state = DONE;
				changeHeaderViewByState();
			} else if (state == RELEASE_TO_REFRESH) {
				// From here the header stays fully shown with the spinner, and moves are ignored
				// by the REFRESHING check until onRefreshComplete runs.
				state = REFRESHING;
				changeHeaderViewByState();
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
			}
			isRecored = false;
			break;
		}
		return super.onTouchEvent(event);
	}

	private void changeHeaderViewByState() {
		switch (state) {
		case RELEASE_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			arrowImageView.setImageResource(R.drawable.arrow_right);
			progressBar.setVisibility(View.GONE);
			tipsTextview.setText(R.string.release_to_refresh);
			break;
		case PULL_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			arrowImageView.setImageResource(R.drawable.arrow_down);
			progressBar.setVisibility(View.GONE);
			tipsTextview.setText(R.string.pull_to_refresh);
			break;
		case REFRESHING:
			headView.setPadding(0, 0, 0, 0);
			arrowImageView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			tipsTextview.setText(R.string.refreshing);
			break;
		case DONE:
			headView.setPadding(0, -headContentHeight, 0, 0);
			arrowImageView.setVisibility(View.VISIBLE);
			arrowImageView.setImageResource(R.drawable.arrow_down);
			progressBar.setVisibility(View.GONE);
			tipsTextview.setText(R.string.pull_to_refresh);
			break;
		}
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/**
	 * 刷新完成
	 */
	public void onRefreshComplete() {
		state = DONE;
		// The time shown is the device's local time at the moment the refresh ends.
		lastUpdatedTextView.setText("最近更新:" + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		changeHeaderViewByState();
	}

	public interface OnRefreshListener {
		void onRefresh();
	}

}
