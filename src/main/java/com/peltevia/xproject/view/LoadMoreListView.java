/*
 * A ListView that adds a footer row and, from its scroll callbacks, asks a registered LoadMore
 * callback for more data when scrolling stops with the footer on screen. onScroll records the
 * current position, and onScrollStateChanged uses it to decide whether to show the loading row and
 * whether to request a load. The isLoading flag blocks repeat requests until the caller reports
 * back through loadComplete. setOnLoadMore must be called before the footer can be reached,
 * because the callback is invoked directly.
 */
package com.peltevia.xproject.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.peltevia.xproject.R;

/**
 * 加载更多listview
 */
@SuppressLint("InflateParams")
public class LoadMoreListView extends ListView {
	/**
	 * Callback that fetches the next page, registered through setOnLoadMore.
	 */
	private LoadMore loadMore;
	private View footer;
	private TextView loadState;
	private LinearLayout loadLayout;
	/**
	 * Written by onScroll and read later by onScrollStateChanged.
	 */
	private int lastVisibleItem;
	private int totalItem;
	/**
	 * True from the moment a load is requested until loadComplete is called.
	 */
	private boolean isLoading;

	public LoadMoreListView(Context context) {
		super(context);
		initView(context);
	}

	public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		footer = LayoutInflater.from(context).inflate(
				R.layout.myfooter, null);
		// Because the footer is added here, it is counted in totalItemCount, and the end-of-list
		// test depends on that.
		addFooterView(footer); // 增加底部View
		loadLayout = (LinearLayout) footer.findViewById(R.id.loadmorelayout);
		loadState = (TextView) footer.findViewById(R.id.loadstate);
		// Hidden at first and only shown once the scroll state changes.
		loadLayout.setVisibility(View.GONE);
		setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// With an empty adapter the footer is the only item, so totalItem is 1 and the
				// loading row stays hidden.
				if(totalItem <= 1){
					loadLayout.setVisibility(View.GONE);
				}else{
					loadLayout.setVisibility(View.VISIBLE);
				}
				// lastVisibleItem is one past the last visible position, and totalItem counts the
				// footer. Equality therefore means the footer is on screen.
				if (lastVisibleItem == totalItem
						&& scrollState == OnScrollListener.SCROLL_STATE_IDLE
						&& !isLoading) {
					// Set before the callback runs, so further idle events while loading cannot
					// request again.
					isLoading = true;
					loadState.setText("正在加载...");
					loadMore.onLoadMore();
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Example: first position 10 with 5 rows visible gives 15. With 14 data rows plus
				// the footer, totalItem is also 15, so a load is requested.
				lastVisibleItem = firstVisibleItem + visibleItemCount;
				totalItem = totalItemCount;
			}

		});
	}

	/**
	 * 加载完成
	 */
	public void loadComplete() {
		// Clearing the flag lets the next idle stop at the footer request again.
		isLoading = false;
		loadLayout.setVisibility(View.GONE);
	}

	public void setOnLoadMore(LoadMore loadMore) {
		this.loadMore = loadMore;
	}

	/**
	 * 加载更多
	 */
	public interface LoadMore {
		public void onLoadMore();
	}

}
