/*
 * Adds a tap-to-load-more footer to the pull-to-refresh list from PullToRefreshListView2. A tap on
 * the footer fires OnLoadMoreListener and moves a small state machine from normal to loading. The
 * caller ends the load with onLoadMoreComplete, which returns the state to normal or no-more, and
 * changeFooterByState redraws the spinner and label to match. The footer can be hidden before the
 * first refresh, and onRefreshComplete shows it again.
 */
package com.galvatix.pp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvatix.pp.R;

public class PullToRefreshListViewExpand extends PullToRefreshListView2{
	private View mFooterView;
	/**
	 * Footer state, one of the three STATE_ constants below; it starts at normal.
	 */
	private int mState = STATE_NORMALL;
	public static final int STATE_NORMALL = 0;
	public static final int STATE_LOADING = 1;
	public static final int STATE_NO_MORE = 2;
	private OnLoadMoreListener mListener;
	private ProgressBar mLoadMoreProgress;
	private TextView mLoadMoreText;
	public PullToRefreshListViewExpand(Context context) {
		super(context);
		addLoadMoreFooter();
	}
	
	
	public PullToRefreshListViewExpand(Context context, AttributeSet attrs) {
		super(context, attrs);
		addLoadMoreFooter();
	}
	
	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		mListener = listener;
	}

	private void addLoadMoreFooter() {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mFooterView = inflater.inflate(R.layout.view_load_more_footer, null);
		mLoadMoreProgress = (ProgressBar) mFooterView
				.findViewById(R.id.loadMoreProgress);
		mLoadMoreText = (TextView) mFooterView.findViewById(R.id.loadMore);
		mFooterView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps are ignored when no listener is set or the state is not normal, so the
				// footer cannot start a second load while one runs or after no-more. onLoadMore
				// runs before the state becomes loading, so the listener must not call
				// onLoadMoreComplete before it returns.
				if(mListener != null){
					if(mState == STATE_NORMALL){
						mListener.onLoadMore();
						mState = STATE_LOADING;
						changeFooterByState();
					}
				}
			}
		});
		addFooterView(mFooterView);
	}

	public void onLoadMoreComplete(boolean hasMore) {
		if (hasMore) {
			mState = STATE_NORMALL;
		}else{
			mState = STATE_NO_MORE;
		}
		changeFooterByState();
	}
	
	public void hideFooterOnFirstRefresh(){
		setFooterDividersEnabled(false);
		mFooterView.setVisibility(View.GONE);
	}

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
			mLoadMoreProgress.setVisibility(View.GONE);
			mLoadMoreText.setText(R.string.pull_complete);
			break;
		}
	}
	
	@Override
	public void onRefreshComplete(boolean isHasMore){
		super.onRefreshComplete(isHasMore);
		// Restores the footer and its divider that hideFooterOnFirstRefresh hid.
		setFooterDividersEnabled(true);
		mFooterView.setVisibility(View.VISIBLE);
	}

	public interface OnLoadMoreListener {
		public abstract void onLoadMore();
	}
}
