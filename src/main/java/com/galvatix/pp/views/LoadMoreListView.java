/*
 * ListView with a clickable footer that drives paged loading through three states: normal, loading
 * and no more. A click in the normal state switches to loading and calls the OnLoadMoreListener.
 * The owner answers with onLoadMoreComplete, which returns to normal or, when nothing is left, to
 * no more, where clicks do nothing. hideFooterOnFirstLoad and onFirstLoadComplete hide and then
 * show the footer around the initial load.
 */
package com.galvatix.pp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvatix.pp.R;

public class LoadMoreListView extends ListView {

	private TextView mLoadMoreText; // 加载更多文本
	private ProgressBar mLoadMoreProgress;
	private View mFooterView;

	public static final int STATE_NORMALL = 0; // 可以加载更多
	public static final int STATE_LOADING = 1; // 正在加载
	public static final int STATE_NO_MORE = 2; // 已经加载全部
	private int mState = STATE_NORMALL;
	
	private PullToRefreshListViewExpand.OnLoadMoreListener mListener;
	
	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init() {
		addLoadMoreFooter();
	}
	
	private void addLoadMoreFooter() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        
        // footer
        mFooterView = inflater.inflate(R.layout.view_load_more_footer, null);
        ((LinearLayout) mFooterView).setBackgroundResource(R.drawable.selector_list_item_content_lib);
        mLoadMoreProgress = (ProgressBar) mFooterView
                .findViewById(R.id.loadMoreProgress);
        mLoadMoreText = (TextView) mFooterView.findViewById(R.id.loadMore);
        mFooterView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clicks while loading, after no more, or with no listener do nothing, so each
				// click cycle yields at most one onLoadMore until completion is reported.
				if (mListener != null && mState == STATE_NORMALL) {
					// The state is set before onLoadMore, so a listener that calls
					// onLoadMoreComplete synchronously keeps its result.
					mState = STATE_LOADING;
					changeFooterByState();
					mListener.onLoadMore();
				}
			}
		});
        
        addFooterView(mFooterView);
	}
	
	/**
	 * Only the loading state shows the spinner. The footer's first look comes from the inflated
	 * layout, because this runs only after a click or a completion.
	 */
	private void changeFooterByState() {
		switch (mState) {
		case STATE_NORMALL:
			mLoadMoreProgress.setVisibility(View.GONE);
			mLoadMoreText.setText(R.string.more);
			break;
		case STATE_LOADING:
			mLoadMoreProgress.setVisibility(View.VISIBLE);
			mLoadMoreText.setText(R.string.loading);
			break;
		case STATE_NO_MORE:
			// 底部显示 已经加载全部
			mLoadMoreProgress.setVisibility(View.GONE);
			mLoadMoreText.setText(R.string.pull_complete);
			break;
		}
	}
	
	public void hideFooterOnFirstLoad() {
		// Footer dividers are turned off along with the footer, so no divider line sits above a
		// hidden footer until onFirstLoadComplete restores both.
		setFooterDividersEnabled(false);
		mFooterView.setVisibility(View.GONE);
	}

	public void setOnLoadMoreListener(
			PullToRefreshListViewExpand.OnLoadMoreListener listener) {
		mListener = listener;
	}
	
	public void onFirstLoadComplete() {
		setFooterDividersEnabled(true);
		mFooterView.setVisibility(View.VISIBLE);
	}
	
	public void onLoadMoreComplete(boolean hasMore) {
		if (hasMore) {
			mState = STATE_NORMALL;
		} else {
			mState = STATE_NO_MORE;
		}
		changeFooterByState();
	}
}
