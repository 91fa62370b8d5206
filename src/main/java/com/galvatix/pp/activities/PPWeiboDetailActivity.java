/*
 * Shows one post (mMessage) as a list header, with its paged comments listed below it and a bar of
 * action buttons at the bottom. The message, the current user (mUser) and messageType come from
 * the launching intent, or from the saved bundle after the activity is recreated. Comment pages
 * come from the shared AsyncCommentsLoader. onResume and the refresh button ask it for the first
 * page, and scrolling to the end asks for the page after the last comment. mListener merges each
 * result into mMessageList and drops the footer when no pages remain. Deleting the post calls the
 * API on a worker thread and reports back through mHandler, which then finishes with RESULT_OK.
 */
package com.galvatix.pp.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bean.PPMessage;
import com.bean.PPUser;
import com.galvatix.pp.R;
import com.galvatix.pp.activities.sendMessageGroup.PPMessageSendCopyWeiBoActivity;
import com.galvatix.pp.activities.sendMessageGroup.PPMessageSendForwardActivity;
import com.galvatix.pp.activities.sendMessageGroup.PPMessageSendMentionActivity;
import com.galvatix.pp.activities.ui.model.showView.BigImageShowActivity;
import com.galvatix.pp.database.action.SendRecordDatabaseAction;
import com.galvatix.pp.net.OfficeApi;
import com.galvatix.pp.net.OfficeApiFactory;
import com.galvatix.pp.net.exception.PPException;
import com.galvatix.pp.net.exception.PPExceptionHandler;
import com.galvatix.pp.tasks.AsyncCommentsLoader;
import com.galvatix.pp.tasks.AsyncCommentsLoader.OnLoadedListener;
import com.galvatix.pp.utils.BitmapManager;
import com.galvatix.pp.utils.DialogUtil;
import com.galvatix.pp.utils.LoadImage;
import com.galvatix.pp.utils.Logger;
import com.galvatix.pp.utils.MainBodyTextFormat;
import com.galvatix.pp.utils.TimerFormatter;
import com.galvatix.pp.views.MyWebView;
import com.galvatix.pp.views.theme.ThemeManager;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import roboguice.inject.InjectView;

/**
 * The activity is its own click, scroll and long-click listener, so the single onClick below sorts
 * every button and text by view id.
 */
public class PPWeiboDetailActivity extends BaseActivity implements
		OnClickListener, OnScrollListener, OnItemLongClickListener {

	/**
	 * These fields are filled by RoboGuice from the layout set in onCreate, so initUI and
	 * initListView can only run after setContentView.
	 */
	@InjectView(R.id.listView)
	ListView mListView;
	@InjectView(R.id.button_reference)
	ImageView mReferenceButton;
	@InjectView(R.id.text_refer)
	TextView mReferText;
	@InjectView(R.id.private_msg_area)
	LinearLayout mPrivateMsgArea;
	@InjectView(R.id.button_private_message)
	ImageView mPrivateMessageButton;
	@InjectView(R.id.del_area)
	LinearLayout mDelArea;
	@InjectView(R.id.button_del_weibo)
	ImageView mDelWeiboButton;
	@InjectView(R.id.text_del_weibo)
	TextView mDelWeiboText;
	@InjectView(R.id.button_forward)
	ImageView mForwardButton;
	@InjectView(R.id.text_forward)
	TextView mForwardText;
	@InjectView(R.id.button_comment)
	ImageView mCommentButton;
	@InjectView(R.id.text_comment)
	TextView mCommentText;
	@InjectView(R.id.button_link_analysis)
	ImageView mLinkAnalysis;
	@InjectView(R.id.text_link_analysis)
	TextView mLinkAnlaysisText;

	@InjectView(R.id.btn_menu)
	Button mBackButton;
	@InjectView(R.id.windowTitle)
	TextView mTitle;
	@InjectView(R.id.btn_function)
	Button mFuncButton;
	@InjectView(R.id.root)
	RelativeLayout root;

	/**
	 * One loader serves the whole screen; isLoadComplete is checked before a new request so two
	 * loads never overlap.
	 */
	private AsyncCommentsLoader mTask;
	/**
	 * Backs WeiboDetailAdapter; only mListener clears or appends it, and scrolling reads its last
	 * element as the paging anchor.
	 */
	private List<PPMessage> mMessageList;
	private WeiboDetailAdapter mAdapter;
	private PPMessage mMessage;
	private PPUser mUser;
	/**
	 * Defaults to 1 when the intent has no "type"; it is passed unchanged to delWeibo.
	 */
	private int messageType = 1;
	private View mHeaderView;
	/**
	 * While attached, the footer shows the loading state and marks that more pages may exist; it
	 * is removed after the last page and re-added by refresh.
	 */
	private View mFooterView;
	private ProgressBar mFooterProgress;
	private TextView mFooterText;
	/**
	 * Set just before the delete thread starts and dismissed by mHandler when the result arrives.
	 */
	private Dialog mDelDialog;
	private View mTop;
	private Animation refreshAnim;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weibo_detail);
		// A fresh launch reads the intent extras; a recreated activity reads the same three keys
		// that onSaveInstanceState writes.
		if (savedInstanceState == null) {
			Intent intent = getIntent();
			mMessage = intent.getParcelableExtra("message");
			mUser = intent.getParcelableExtra("user");
			messageType = intent.getIntExtra("type", 1);
		} else {
			mMessage = savedInstanceState.getParcelable("message");
			mUser = savedInstanceState.getParcelable("user");
			messageType = savedInstanceState.getInt("type");
		}
		// mMessage and mUser must be set before this point, because initUI and getHeaderView
		// dereference both without null checks.
		mTop = findViewById(R.id.top);
		this.initUI();
		// The list must exist before initListView sets the adapter, because the adapter's getCount
		// reads it at once.
		mMessageList = new ArrayList<PPMessage>();
		this.initListView();
		mTask = new AsyncCommentsLoader(this, mUser, mListener);
		refreshAnim = AnimationUtils.loadAnimation(this, R.anim.anim_rotate);
		ThemeManager.setBackgroundResource(mBackButton,
				ThemeManager.selector_button_back);

		ThemeManager.setBackgroundResource(mTop,
				ThemeManager.bg_common_title);
		ThemeManager.setTextColor(mTitle, ThemeManager.color_text_title);
		ThemeManager.setBackgroundColor(root,
				ThemeManager.color_text_title);
	}

	@Override
	public void onResume() {
		// Runs on every resume, including the return from the compose screens, so the comment list
		// reloads from the first page; the null anchor is what separates this from the
		// scroll-paging call.
		loadComments();
		super.onResume();
	}

	private void loadComments() {
		mTask.request(mMessage, null);
		mFuncButton.startAnimation(refreshAnim);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("message", mMessage);
		outState.putParcelable("user", mUser);
		outState.putInt("type", messageType);
	}

	private void initListView() {
		mHeaderView = getHeaderView();
		// The header is added as not selectable, and it takes list position 0, so comments start
		// at position 1; onItemLongClick relies on that offset.
		mListView.addHeaderView(mHeaderView, null, false);
		mFooterView = getFooterView();
		mFooterView.setVisibility(View.VISIBLE);
		// The footer is added before setAdapter because older ListView versions accept header and
		// footer views only before an adapter is set.
		mListView.addFooterView(mFooterView);

		mListView.setHeaderDividersEnabled(true);
		mAdapter = new WeiboDetailAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListener(this);
		mListView.setOnItemLongClickListener(this);

		// For type-1 users the link button stays on only if the header holds at least one short
		// link; getLinks reads mHeaderView, so this check must follow getHeaderView. Type-2 users
		// lose the button earlier, in initUI.
		if (mUser.getType() == 1 && this.getLinks().isEmpty()) {
			mLinkAnalysis.setEnabled(false);
		}
	}

	private void initUI() {
		mBackButton.setVisibility(View.VISIBLE);
		mBackButton.setBackgroundResource(R.drawable.selector_button_back);

		mFuncButton.setVisibility(View.VISIBLE);
		mFuncButton.setAnimation(refreshAnim);
		mFuncButton.setBackgroundResource(R.drawable.selector_icon_refresh);

		mTitle.setText("微博正文");
		// Depends on PPUser.equals: the post's author keeps the delete area and loses the private
		// message area, and any other user gets the reverse.
		if (mUser.equals(mMessage.getUser())) {
			mPrivateMsgArea.setVisibility(View.GONE);
		} else {
			mDelArea.setVisibility(View.GONE);
		}

		if (mUser.getType() == 2) {
			mLinkAnalysis.setEnabled(false);
		}

		mForwardButton.setOnClickListener(this);
		mCommentButton.setOnClickListener(this);
		mReferenceButton.setOnClickListener(this);
		mPrivateMessageButton.setOnClickListener(this);
		mDelWeiboButton.setOnClickListener(this);
		mLinkAnalysis.setOnClickListener(this);
		mForwardText.setOnClickListener(this);
		mCommentText.setOnClickListener(this);
		mReferText.setOnClickListener(this);
		mLinkAnlaysisText.setOnClickListener(this);
		mDelWeiboText.setOnClickListener(this);

		mBackButton.setOnClickListener(this);
		mFuncButton.setOnClickListener(this);
	}

	private View getFooterView() {
		// The footer pairs a spinner with a text label; both are kept in fields so that scroll
		// paging can switch them back to the loading state.
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.list_sendrecords_footer, null);
		mFooterProgress = (ProgressBar) view.findViewById(R.id.footer_progress);
		mFooterText = (TextView) view.findViewById(R.id.footer_text);
		mFooterProgress.setVisibility(ProgressBar.VISIBLE);
		mFooterText.setText("加载中...");
		ThemeManager.setBackgroundColor(view,ThemeManager.pic_hall_background);
		ThemeManager.setTextColor(mFooterText, ThemeManager.color_text_title);
		return view;
	}

	private View getHeaderView() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater
				.inflate(R.layout.list_item_weibodetai_message, null);
		ImageView headerView = (ImageView) view.findViewById(R.id.header); // logo
		TextView nickView = (TextView) view.findViewById(R.id.nick); // nick
		TextView locationView = (TextView) view.findViewById(R.id.location);
		LinearLayout origPart = (LinearLayout) view.findViewById(R.id.origPart); // 原内容整体布局
		TextView textView = (TextView) view.findViewById(R.id.text); // text
		TextView origTextView = (TextView) view.findViewById(R.id.origText); // 原正文
		MyWebView imageView = (MyWebView) view.findViewById(R.id.image); // image
		MyWebView origImageView = (MyWebView) view.findViewById(R.id.origImage);// origImage
		TextView timestampView = (TextView) view.findViewById(R.id.timestamp);// timestamp
		TextView fromView = (TextView) view.findViewById(R.id.from);// from
		TextView countView = (TextView) view.findViewById(R.id.count);// count
		TextView mcountView = (TextView) view.findViewById(R.id.mcount);// mcount
		ProgressBar origimage_progress = (ProgressBar) view.findViewById(R.id.origimage_progress);
		ProgressBar image_progress = (ProgressBar) view.findViewById(R.id.image_progress);
		LinearLayout looksource = (LinearLayout) view.findViewById(R.id.looksource); 
		TextView looksource_text = (TextView) view.findViewById(R.id.looksource_text);
		
		ImageView forward_img = (ImageView) view.findViewById(R.id.forward_img);
		ImageView comment_img = (ImageView) view.findViewById(R.id.comment_img);
		
		RelativeLayout headArea = (RelativeLayout) view.findViewById(R.id.headArea);
		// Tapping the author block opens the profile of the post's author, not of the current
		// user.
		headArea.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PPWeiboDetailActivity.this,PPUserInfoActivity.class);
				intent.putExtra("user", mMessage.getUser());
				startActivity(intent);
			}
		});
		
		imageView.setWebViewClient(webViewClient);
		origImageView.setWebViewClient(webViewClient);

		PPMessage source = mMessage.getSource();

		String nick = mMessage.getUser().getNick();
		long timestamp = mMessage.getTimestamp();
		String text = mMessage.getText();
		String imageUrl = mMessage.getImageUrl();
		// For a GIF the big-image URL is used in place of the normal one.
		if (imageUrl != null && imageUrl.endsWith("gif")) {
			imageUrl = mMessage.getBigImageUrl();
		}
		String from = mMessage.getFrom();
		String headUrl = mMessage.getUser().getHeadUrl();
		int userType = mMessage.getUser().getType(); // 用户类型

		nickView.setText(nick);
		timestampView.setText(TimerFormatter.format2(timestamp));

		// For a forward, both counts shown come from the original post rather than from the
		// forwarding message.
		int count = 0;
		if (mMessage.getSource() == null) {
			count = mMessage.getCount();
		} else {
			count = mMessage.getSource().getCount();
		}
		int mcount = 0;
		if (mMessage.getSource() == null) {
			mcount = mMessage.getMcount();

		} else {
			mcount = mMessage.getSource().getMcount();
		}
		// Without a source the post is shown on its own; with a source, the forwarding text sits
		// above the original post's text and image in origPart.
		if (source == null) { // 非转发
			origPart.setVisibility(View.GONE);
			textView.setText(MainBodyTextFormat.convertOrigText("", this,
					text, userType == 1 ? true : false)); // text
			// The stored text is replaced with the displayed plain string, so later screens that
			// receive mMessage get the converted text.
			mMessage.setText(textView.getText().toString());
			// Null, empty and the literal string "null" all count as having no image.
			if (null != imageUrl && !imageUrl.equals(""))// 原始图片
			{
				if (imageUrl.equals("null")) {
					imageView.setVisibility(View.GONE);
				} else {
					imageView.setVisibility(View.VISIBLE);
					this.loadUrl(imageView, imageUrl, image_progress);
				}
			} else {
				imageView.setVisibility(View.GONE);
			}

			MainBodyTextFormat.addAction(textView);
		} else { // 转发
			origPart.setVisibility(View.VISIBLE);
			// "Look at source" opens another instance of this activity for the original post,
			// always with type 1 and the same current user.
			OnClickListener listener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(PPWeiboDetailActivity.this,
							PPWeiboDetailActivity.class);
					intent.putExtra("message", mMessage.getSource());
					intent.putExtra("user", mUser);
					intent.putExtra("type", 1);
					startActivity(intent);
				}
			};
			looksource.setOnClickListener(listener);
			origTextView
					.setText(MainBodyTextFormat.convertOrigText(source.getUser().getNick(), this, source.getText(), userType == 1 ? true : false));

			textView.setText(MainBodyTextFormat.convertOrigText("", this, text,
					userType == 1 ? true : false));

			// The source's text is overwritten in the same way, so links in the original can be
			// found by getLinks and passed on.
			mMessage.getSource().setText(origTextView.getText().toString());

			String origImageUrl = source.getImageUrl();
			if (origImageUrl != null && origImageUrl.endsWith("gif")) {
				origImageUrl = source.getBigImageUrl();
			}
			// For a forward, only the original's image is shown and the outer image view is always
			// hidden.
			if (null != origImageUrl && !origImageUrl.equals("")) { // 原始微博原图
				if (origImageUrl.equals("null")) {
					origImageView.setVisibility(View.GONE);
					imageView.setVisibility(View.GONE);
				} else {
					origImageView.setVisibility(View.VISIBLE);
					imageView.setVisibility(View.GONE);
					origImageView.loadUrl(origImageUrl);
					this.loadUrl(origImageView, origImageUrl, origimage_progress);
				}
			} else {
				imageView.setVisibility(View.GONE);
				origImageView.setVisibility(View.GONE);
			}
			MainBodyTextFormat.addAction(textView);
			MainBodyTextFormat.addAction(origTextView);
			MainBodyTextFormat.addAuthorAction(origTextView, source.getUser()
					.getNick());
		}
		fromView.setText("来自 " + from);
		countView.setText(String.valueOf(count));
		mcountView.setText(String.valueOf(mcount));

		// The avatar loads asynchronously into headerView, with the default head drawable as the
		// fallback.
		BitmapManager.INSTANCE.loadBitmap(headUrl, headerView, 0, 0,
				R.drawable.pp_default_head);
		
		locationView.setText(mMessage.getUser()
				.getLocation());
		
		ThemeManager.setBackgroundResource(headArea, ThemeManager.selector_bg_item_home_list);
		ThemeManager.setTextColor(nickView, ThemeManager.color_wb_user_name);
		ThemeManager.setBackgroundResource(view, ThemeManager.selector_bg_item_home_list);
		ThemeManager.setTextColor(textView, ThemeManager.color_wb_text);
		ThemeManager.setTextColor(origTextView, ThemeManager.color_wb_text);
		ThemeManager.setBackgroundResource(origPart, ThemeManager.popup);
		ThemeManager.setTextColor(looksource_text, ThemeManager.color_wb_text);
		
		ThemeManager.setImageResource(comment_img, ThemeManager.icon_home_comment);
		ThemeManager.setImageResource(forward_img, ThemeManager.icon_home_forward);
		
		return view;
	}

	/**
	 * 以HTML方式在WebView中显示图片，并在加载完成后隐藏进度条
	 * 
	 * @param origImageView
	 * @param origImageUrl
	 * @param progressbar
	 */
	private void loadUrl(MyWebView origImageView, String origImageUrl,
			final ProgressBar progressbar) {
		// GIFs are zoomed out to 60 percent, but only for type-1 users.
		if (mUser.getType() == 1 && origImageUrl.endsWith("gif")) {
			origImageView.setInitialScale(60);
		}
		// HTML-encoding escapes quotes and angle brackets, so the URL stays inside the href and
		// src attribute values.
		String safeUrl = TextUtils.htmlEncode(origImageUrl);
		// The image is wrapped in a link so that a tap becomes a navigation, which webViewClient
		// turns into the big-image screen.
		final String url = "<html><center><a href=\"" + safeUrl
				+ "\"><img src=\"" + safeUrl
				+ "\"/></a></html>";
		progressbar.setVisibility(ProgressBar.VISIBLE);
		origImageView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The spinner is hidden only when progress reaches exactly 100; a load that fails
				// before that leaves it showing.
				if(newProgress == 100)
				{
					progressbar.setVisibility(ProgressBar.GONE);
				}
				Logger.d(getClass().getName(),">>>load progress="+newProgress);
			}
		});
		// Loading markup with a null base URL renders the image inside the view without navigating
		// away.
		origImageView.loadDataWithBaseURL(null, url,
				"text/html", "utf-8", null);
	}

	/**
	 * Shared by both image views; it ignores the tapped URL and opens the big image of the source
	 * when one exists, otherwise of the message itself. Returning true keeps the WebView from
	 * loading the link itself.
	 */
	private WebViewClient webViewClient = new WebViewClient() {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Intent intent = new Intent(PPWeiboDetailActivity.this,
					BigImageShowActivity.class);
			intent.putExtra(
					"bigImageUrl",
					mMessage.getSource() == null ? mMessage.getBigImageUrl()
							: mMessage.getSource().getBigImageUrl());
			startActivity(intent);
			return true;
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_menu:
			this.finish();
			break;
		case R.id.btn_function:
			// A tap during a load does nothing. A refresh re-adds the footer if the last page had
			// removed it, so that scroll paging works again.
			if (mTask.isLoadComplete()) {
				if (mListView.getFooterViewsCount() == 0) {
					mListView.addFooterView(mFooterView);
				}
				mTask.request(mMessage, null);
				mFuncButton.startAnimation(refreshAnim);
			}
			break;
		case R.id.button_forward:
		case R.id.text_forward:
			this.forward();
			break;
		case R.id.button_comment:
		case R.id.text_comment:
			this.comment();
			break;
		case R.id.button_reference:
		case R.id.text_refer:
			this.refer();
			break;
		case R.id.button_link_analysis:
		case R.id.text_link_analysis:
			this.linkAnalysis();
			break;
		// Only the icon opens a private message; the area's text is never given a listener.
		case R.id.button_private_message:// 私信
		{
			Intent intent = new Intent(this, PrivateSendMessageActivity.class);
			intent.putExtra("message", mMessage);
			startActivity(intent);
		}
			break;
		case R.id.button_del_weibo:// 删除微博的按钮按下
		case R.id.text_del_weibo:
			this.deleteWeibo();
			break;
		default:
			break;
		}
	}

	private void forward() {
		Intent intent = new Intent(this, PPMessageSendForwardActivity.class);
		intent.putExtra("message", mMessage);
		startActivity(intent);
	}

	private void comment() {
		Intent intent = new Intent(this, PPMessageSendMentionActivity.class);
		intent.putExtra("message", mMessage);
		startActivity(intent);
	}

	private void refer() {
		Intent intent = new Intent(this, PPMessageSendCopyWeiBoActivity.class);
		intent.putExtra("message", mMessage);
		startActivity(intent);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Deferred image loads from LoadImage run only once the list stops scrolling.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			LoadImage.getInstance().doTask();
		}
		// view.getCount includes the header and footer. With 20 comments it is 22, so the check
		// passes once position 21, the footer, is visible.
		if (view.getLastVisiblePosition() >= view.getCount() - 1) {
			// Paging needs an idle loader, at least one comment to serve as the anchor, and an
			// attached footer, which means the last result still reported a next page.
			if (mTask.isLoadComplete() && !mMessageList.isEmpty()
					&& mListView.getFooterViewsCount() > 0) {
				mTask.request(mMessage, mMessageList.get(mMessageList.size() - 1));
				mFooterProgress.setVisibility(ProgressBar.VISIBLE);
				mFooterText.setText(this.getResources()
						.getString(R.string.loading));
			}
			mFooterView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public boolean onItemLongClick(final AdapterView<?> parent, View view,
			final int position, long id) {
		// Positions run from the header at 0 to the footer at the end. With 5 comments and a
		// footer, getCount is 7 and count becomes 6, so only positions 1 to 5 open the dialog.
		int count = 0;
		if (mListView.getFooterViewsCount() > 0) {
			count = parent.getCount() - 1;
		} else
			count = parent.getCount();
		if (position < count && position > 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("选择操作");
			builder.setItems(new String[] { "回复评论", "复制评论", "取消" },
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0:// 回复评论
								// getItemAtPosition goes through the list's header-aware wrapper,
								// so the position maps to the right comment despite the header.
								PPMessage comment = (PPMessage) parent
										.getItemAtPosition(position);
								// The comment is marked type 7 and sent with the "feedback" extra,
								// which sets a reply apart from a plain comment on the post
								// (request code 0).
								comment.setType(7);
								Intent intent = new Intent(
										PPWeiboDetailActivity.this,
										PPMessageSendMentionActivity.class);
								intent.putExtra("message", comment);
								intent.putExtra("feedback", "feedback");
								PPWeiboDetailActivity.this.startActivityForResult(intent,0);
								break;
							case 1:// 复制评论
								PPMessage cmt = (PPMessage) parent
										.getItemAtPosition(position);
								ClipboardManager clipbMgr = (ClipboardManager) PPWeiboDetailActivity.this.getSystemService(CLIPBOARD_SERVICE);
								clipbMgr.setText(cmt.getText());
								dialog.dismiss();
								Toast.makeText(PPWeiboDetailActivity.this, "评论已复制到剪切板",
										Toast.LENGTH_SHORT).show();
								break;
							case 2:
								dialog.dismiss();

								break;
							default:
								break;
							}
						}
					});
			builder.create().show();
		}
		// Returning false leaves the long press unconsumed, so the list's default long-press
		// handling may still run.
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops a load that is still running from calling back into a destroyed
		// activity.
		if (mTask != null && !mTask.isCancel())
			mTask.cancel();
	}

	/**
	 * 删除微博 默认删除本地数据
	 */
	private void deleteWeibo() {
		// After confirmation, the API call runs on a plain thread because it does network work.
		// The thread reports what=1 on success, or what=2 with the PPException as obj, and posts
		// nothing if the activity is already finishing.
		DialogUtil.showAlertDialog(this, R.drawable.ic_dialog_alert, 
				this.getResources().getString(R.string.del_weibo),
				this.getResources().getString(R.string.del_weibo_tip),
				this.getResources().getString(R.string.ok),
				this.getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == DialogInterface.BUTTON_POSITIVE) {
							mDelDialog = DialogUtil.showCustomDialog(
									PPWeiboDetailActivity.this, PPWeiboDetailActivity.this.getResources().getString(R.string.deleting), false);
							new Thread() {
								@Override
								public void run() {
									OfficeApi api = OfficeApiFactory
											.createOfficeApi(mUser,
													PPWeiboDetailActivity.this);
									Message msg = mHandler.obtainMessage();
									try {
										api.delWeibo(mUser, mMessage,
												messageType);
										msg.what = 1;
									} catch (PPException e) {
										e.printStackTrace();
										msg.what = 2;
										msg.obj = e;
									}
									if (!isFinishing())
										mHandler.sendMessage(msg);
								}
							}.start();
						}
					}
				});
	}

	/**
	 * The Handler is created during construction on the main thread, so handleMessage runs there
	 * and can safely dismiss the dialog and update views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mDelDialog.dismiss();
			if (msg.what == 1) {
				// delete local record
				SendRecordDatabaseAction action = new SendRecordDatabaseAction(PPWeiboDetailActivity.this);
				action.delData(mMessage, "");
				action.close();
				Toast.makeText(PPWeiboDetailActivity.this, R.string.delete_success,Toast.LENGTH_SHORT)
						.show();
				Intent intent = new Intent();
				intent.putExtra("message", mMessage);
				PPWeiboDetailActivity.this.setResult(RESULT_OK, intent);
				PPWeiboDetailActivity.this.finish();
			} else {
				PPExceptionHandler.handleException(PPWeiboDetailActivity.this,
						(PPException) msg.obj);
			}
		}
	};

	/**
	 * No links does nothing, one link opens the analysis screen directly, and several open a list
	 * to choose from. The ArrayList cast holds because getLinks always builds an ArrayList.
	 */
	private void linkAnalysis() {
		List<String> urls = this.getLinks();
		if (!urls.isEmpty()) {
			if (urls.size() > 1) {// 多个地址
				Intent intent = new Intent(this, PPShortLinkListActivity.class);
				intent.putStringArrayListExtra("urls",
						(ArrayList<String>) urls);
				startActivity(intent);
			} else {// 只有一个
				Intent intent = new Intent(this,
						PPShortLinkAnalysisActivity.class);
				intent.putExtra("url", urls.get(0));
				startActivity(intent);
			}
		}
	}

	/**
	 * Collects the URL spans of the post text, then of the original text. Only matches that start
	 * with the hard-coded short-link host are kept, without duplicates, in first-seen order; the
	 * same short link in both texts yields one entry.
	 */
	private List<String> getLinks() {
		List<String> urls = new ArrayList<String>();
		TextView textView = (TextView) mHeaderView.findViewById(R.id.text);
		TextView origText = (TextView) mHeaderView.findViewById(R.id.origText);
		URLSpan[] urlSpans1 = textView.getUrls();
		URLSpan[] urlSpans2 = origText.getUrls();
		// The pattern reads an optional http or https scheme, a host made of letters, digits, dots
		// and hyphens, an optional numeric port, and then any number of path segments.
		String regex = "(http|https)?://[a-zA-Z0-9\\-.]+(?::(\\d+))?(?:(?:/[a-zA-Z0-9\\-._?,'+\\&%$=~*!():@\\\\]*)+)?";
		Pattern pattern = Pattern.compile(regex);
		for (URLSpan span : urlSpans1) {
			String url = span.getURL().trim();
			Matcher matcher = pattern.matcher(url);
			// One span's URL can hold several matches, so each match is checked on its own.
			while (matcher.find()) {
				int start = matcher.start();
				int end = matcher.end();
				String subStr = url.substring(start, end);
				if(subStr.startsWith("http://t.cn") || subStr.startsWith("https://t.cn")){
					if(!urls.contains(subStr)){
						urls.add(subStr);
					}
				}
			}
		}
		for (URLSpan span : urlSpans2) {
			String url = span.getURL().trim();
			Matcher matcher = pattern.matcher(url);
			while (matcher.find()) {
				int start = matcher.start();
				int end = matcher.end();
				String subStr = url.substring(start, end);
				if(subStr.startsWith("http://t.cn") || subStr.startsWith("https://t.cn")){
					if(!urls.contains(subStr)){
						urls.add(subStr);
					}
				}
			}
		}
		return urls;
	}

	private OnLoadedListener mListener = new OnLoadedListener() {

		// On error the spinner stops and the footer hides, but the footer stays attached, so
		// scrolling to the end can retry.
		@Override
		public void onError(Exception e) {
			mFuncButton.clearAnimation();
			mFooterView.setVisibility(View.GONE);
		}

		@Override
		public void onComplete(List<PPMessage> list, boolean hasNext,
				boolean isFirstPage) {
			mFuncButton.clearAnimation();
			// The first page replaces the list and scrolls back to the top; later pages are
			// appended after the existing comments.
			if (isFirstPage) {
				mMessageList.clear();
				mMessageList.addAll(list);
				mListView.setSelection(0);
			} else {
				mMessageList.addAll(list);
			}
			// Removing the footer when no next page exists is what stops onScrollStateChanged from
			// requesting more pages.
			if (!hasNext) {
				mListView.removeFooterView(mFooterView);
			}
			mAdapter.notifyDataSetChanged();
			mFooterView.setVisibility(View.GONE);
		}
	};

	/**
	 * Positions here count comments only, because ListView wraps this adapter and accounts for the
	 * header and footer.
	 */
	class WeiboDetailAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mMessageList.size();
		}

		@Override
		public Object getItem(int position) {
			return mMessageList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids are not stable across reloads.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so every field and theme colour is set again on each bind rather
			// than only when the row is inflated.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(
						R.layout.list_item_weibodetail_comment, null);
			}
			TextView nickView = (TextView) convertView.findViewById(R.id.nick);
			TextView timestampView = (TextView) convertView
					.findViewById(R.id.timestamp);
			TextView textView = (TextView) convertView.findViewById(R.id.text);
			PPMessage message = (PPMessage) getItem(position);
			nickView.setText(message.getUser().getNick());
			timestampView.setText(TimerFormatter
					.format2(message.getTimestamp()));
			// Comment rows pass a null nick, where the header passes an empty string for the
			// post's own text.
			textView.setText(MainBodyTextFormat.convertOrigText(null, PPWeiboDetailActivity.this, 
					message.getText(), mUser.getType() == 1 ? true : false));
			
			ThemeManager.setBackgroundResource(convertView, ThemeManager.selector_bg_item_home_list);
			ThemeManager.setTextColor(nickView, ThemeManager.color_wb_text);
			ThemeManager.setTextColor(timestampView, ThemeManager.color_wb_text);
			ThemeManager.setTextColor(textView, ThemeManager.color_wb_text);
			return convertView;
		}
	}
}
