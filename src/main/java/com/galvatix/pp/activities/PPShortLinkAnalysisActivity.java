/*
 * Shows analysis figures for one short URL. The URL comes from the launching intent, or from saved
 * state after recreation, and is displayed at once. An AsyncShortLinkAnalysis task is then built
 * with the home account and mListener and requested behind a cancelable progress dialog. mListener
 * dismisses the dialog and, for a non-null result, fills in the long URL and the counts. Two rows
 * open PPShortLinkSourceAnalysisActivity for the same URL, in source or area mode.
 */
package com.galvatix.pp.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvatix.pp.R;
import com.galvatix.pp.config.ProjectAccountHelp;
import com.galvatix.pp.tasks.AsyncShortLinkAnalysis;
import com.galvatix.pp.utils.DialogUtil;

import roboguice.inject.InjectView;

public class PPShortLinkAnalysisActivity extends BaseActivity implements
		View.OnClickListener {
	@InjectView(R.id.btn_menu)
	Button mBackButton;
	@InjectView(R.id.btn_function)
	Button mFuncButton;
	@InjectView(R.id.windowTitle)
	TextView mTitle;
	@InjectView(R.id.url_short)
	TextView shortUrlText;
	@InjectView(R.id.url_long)
	TextView longUrlText;
	@InjectView(R.id.total_click)
	TextView totalClickText;
	@InjectView(R.id.mention_weibo_count)
	TextView mentionWeiboCountText;
	@InjectView(R.id.mention_comment_count)
	TextView mentionCommentCountText;

	@InjectView(R.id.button_source_analysis)
	RelativeLayout mSourceAnalysisButton;
	@InjectView(R.id.button_area_analysis)
	RelativeLayout mAreaAnalysisButton;

	/**
	 * Survives recreation through the "url" key that onSaveInstanceState writes and handleIntent
	 * reads.
	 */
	private String mUrl;
	private Dialog mProgressDialog;
	private AsyncShortLinkAnalysis mTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_short_link_analysis);
		// Must come before initUI and analysis, which display and request this URL.
		mUrl = handleIntent(savedInstanceState);
		initUI();
		analysis();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("url", mUrl);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mTask is non-null here because analysis() always creates it during onCreate; it is
		// cancelled only if not already cancelled.
		if (!mTask.isCanceled()) {
			mTask.cancel();
		}
		// Dismissed here so the dialog does not outlive the activity's window.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	private String handleIntent(Bundle savedInstanceState) {
		String url;
		// A null bundle means a fresh launch, so the URL comes from the intent extra; otherwise it
		// comes from the value saved by onSaveInstanceState.
		if (savedInstanceState == null) {
			url = getIntent().getStringExtra("url");
		} else {
			url = savedInstanceState.getString("url");
		}
		return url;
	}

	private void initUI() {
		mBackButton.setVisibility(View.VISIBLE);
		mBackButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mTitle.setText(R.string.analysis_result);

		mFuncButton.setVisibility(View.GONE);

		shortUrlText.setText(mUrl);

		mSourceAnalysisButton.setOnClickListener(this);
		mAreaAnalysisButton.setOnClickListener(this);
	}

	private void analysis() {
		// The task is built only once and reused if analysis() runs again.
		if (mTask == null) {
			mTask = new AsyncShortLinkAnalysis(this,
					ProjectAccountHelp.getHomeAccount(this), mListener);
		}
		// Cancelling the dialog cancels the task and shows a toast; the guard skips both if no
		// task exists.
		mProgressDialog = DialogUtil.showCustomDialog(this, getResources()
				.getString(R.string.analysising), true,
				new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						if (mTask != null) {
							mTask.cancel();
							Toast.makeText(PPShortLinkAnalysisActivity.this,
									R.string.cancel_analysis,
									Toast.LENGTH_SHORT).show();
						}
					}
				});
		// Requested after the dialog is assigned, so the listener's dismiss calls find a non-null
		// mProgressDialog.
		mTask.request(mUrl);
	}

	private AsyncShortLinkAnalysis.OnAnalysisCompleteListener mListener = new AsyncShortLinkAnalysis.OnAnalysisCompleteListener() {

		@Override
		public void onError(Exception e) {
			// On error only the dialog closes, and the result fields keep their previous text.
			mProgressDialog.dismiss();
		}

		@Override
		public void onComplete(ShortLink shortLink) {
			mProgressDialog.dismiss();
			// A null result leaves every field unchanged.
			if (shortLink != null) {
				longUrlText.setText(shortLink.getLongUrl());
				totalClickText.setText(shortLink.getTotalClick());
				mentionWeiboCountText.setText(shortLink.getMentionWeiboCount());
				mentionCommentCountText
						.setText(shortLink.getMentionCommentCount());
			}
		}
	};

	/**
	 * Holds one analysis result. Only url is set by the constructor; the other fields stay null
	 * until their setters run, and the counts are kept as strings so they can go straight into
	 * setText.
	 */
	public static class ShortLink {
		private String url;
		private String longUrl;
		private String totalClick;
		private String mentionWeiboCount;
		private String mentionCommentCount;

		public ShortLink(String url) {
			this.url = url;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getLongUrl() {
			return longUrl;
		}

		public void setLongUrl(String longUrl) {
			this.longUrl = longUrl;
		}

		public String getTotalClick() {
			return totalClick;
		}

		public void setTotalClick(String totalClick) {
			this.totalClick = totalClick;
		}

		public String getMentionWeiboCount() {
			return mentionWeiboCount;
		}

		public void setMentionWeiboCount(String mentionWeiboCount) {
			this.mentionWeiboCount = mentionWeiboCount;
		}

		public String getMentionCommentCount() {
			return mentionCommentCount;
		}

		public void setMentionCommentCount(String mentionCommentCount) {
			this.mentionCommentCount = mentionCommentCount;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_source_analysis:
			// Both rows pass the same mUrl and differ only in the type constant.
			Intent intent = PPShortLinkSourceAnalysisActivity.getIntent(this,
					mUrl, PPShortLinkSourceAnalysisActivity.TYPE_SOURCE_ANALYSIS);
			startActivity(intent);
			break;
		case R.id.button_area_analysis:
			Intent intent2 = PPShortLinkSourceAnalysisActivity.getIntent(this,
					mUrl, PPShortLinkSourceAnalysisActivity.TYPE_AREA_ANALYSIS);
			startActivity(intent2);
			break;

		default:
			break;
		}

	}
}
