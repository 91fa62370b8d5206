/*
 * Hosts the "my home" screen. A bottom tab bar picks which page fills the body, and the mention
 * tab holds a reused sub-page whose three buttons choose its own child pages. Each switch first
 * calls onViewChanged on the outgoing page and then builds a new one. mCurrentView always points
 * at the innermost page shown, which receives forwarded lifecycle, key, refresh and
 * activity-result calls. Unread counts arrive through one static listener and go to the instance
 * that last registered, filtered to the current account.
 */
package com.galvatix.pp.activities.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bean.PPUser;
import com.bean.UnReadMessage;
import com.galvatix.pp.R;
import com.galvatix.pp.activities.MainMenuActivity;
import com.galvatix.pp.config.ProjectAccountHelp;
import com.galvatix.pp.listener.OnReadedListener;
import com.galvatix.pp.utils.DensityUtil;
import com.galvatix.pp.views.MyHomeBottomView;

/**
 * 我的主页。底部 MyHomeBottomView 切换：首页、@我（提到我/评论/私信）、转发、发送记录、我的资料。
 * 顶部是帐号切换。当前页面放在 body 里，切换时重建；主界面传来的各种回调都转给当前页面。
 * 未读消息（TaskListService 经 MainMenuActivity 分发）显示在底部的角标上，页面加载完成后消除。
 */
public class PPMyHomePageView extends PPBaseView implements View.OnClickListener,
		MyHomeBottomView.OnTabChangeListener {

	/** @我 页面里的三个子页面 */
	private static final int SUB_MENTION = 1;
	private static final int SUB_COMMENT = 2;
	private static final int SUB_PRIVATE = 3;

	/**
	 * MainMenuActivity 的监听列表只增不减，所以只注册一次，由它转给当前显示的实例
	 */
	private static MainMenuActivity.RegisterMainmenuActivityBroadcast sUnReadListener;
	/**
	 * Every constructor sets this, so the newest instance gets unread counts. onViewChanged and
	 * onDestory clear it only while it still points at that instance, so an older instance cannot
	 * clear a newer one.
	 */
	private static PPMyHomePageView sShowingView;

	private Context mContext;
	private OnMenuButtonClickListener mMenuButtonClickListener;
	private PPUser mUser;
	private View mTopView;
	private Button mMenuButton;
	private Button mFuncButton;
	private ImageView mRightButton;
	private PPAccountsView mAccountsView;
	private LinearLayout mBody;
	private MyHomeBottomView mBottom;

	private View mMentionPage;
	private Button mMentionButton, mCommentButton, mPrivateButton;
	private LinearLayout mSubViewWrapper;

	/** 当前页面（@我 页面时是当前的子页面） */
	private PPBaseView mCurrentView;
	private int mCurrentTab;
	/**
	 * Kept across tab switches, so returning to the mention tab reopens the last sub-page; showTab
	 * sets it to SUB_PRIVATE when asked for the private-message tab.
	 */
	private int mCurrentSub = SUB_MENTION;

	/**
	 * One LayoutParams object is shared by every page added to the body and to the sub-page
	 * wrapper.
	 */
	private LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
			LinearLayout.LayoutParams.FILL_PARENT);

	public PPMyHomePageView(Context context, OnMenuButtonClickListener listener, int which) {
		super(context);
		mContext = context;
		mMenuButtonClickListener = listener;
		mUser = ProjectAccountHelp.getHomeAccount(mContext);
		// initUI must run first. showTab uses mBottom, mBody and mRightButton, which initUI looks
		// up, and the unread callback registered next also writes to mBottom.
		initUI();
		registerUnRead();
		// which 与 MyHomeBottomView.TAB_* 对应
		showTab(which);
	}

	private void initUI() {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_myhome, this);
		RelativeLayout mainView = (RelativeLayout) findViewById(R.id.root);
		mainView.setLayoutParams(new LinearLayout.LayoutParams((int) DensityUtil.getPixcelWidth(mContext),
				LayoutParams.FILL_PARENT));

		mTopView = findViewById(R.id.top);
		mMenuButton = (Button) findViewById(R.id.btn_menu);
		mMenuButton.setVisibility(View.VISIBLE);
		mMenuButton.setOnClickListener(this);
		mFuncButton = (Button) findViewById(R.id.btn_function);
		mFuncButton.setVisibility(View.GONE);
		// 私信页面的"写私信"按钮
		mRightButton = (ImageView) findViewById(R.id.right_btn);
		mRightButton.setOnClickListener(this);
		mBody = (LinearLayout) findViewById(R.id.body);
		mBottom = (MyHomeBottomView) findViewById(R.id.tabs);
		mBottom.setOnTabChangeListener(this);

		mAccountsView = (PPAccountsView) findViewById(R.id.accountsView);
		mAccountsView.onNewInstance(mAccountsView);
		mAccountsView.setAnchor(mTopView);
		mAccountsView.setOnUserChangeListener(new PPAccountsView.OnUserChangeListener() {

			@Override
			public void onUserChanged(PPUser user) {
				// Pages created later use the new mUser; the page on screen is told through
				// onUserChange, together with the current tab.
				mUser = user;
				// 角标是上一个帐号的
				mBottom.dismissAllUnRead();
				if (mCurrentView != null) {
					mCurrentView.onUserChange(user, mCurrentTab);
				}
			}
		});
	}

	private void registerUnRead() {
		if (sUnReadListener == null) {
			sUnReadListener = new MainMenuActivity.RegisterMainmenuActivityBroadcast() {

				@Override
				public void onUnRead(UnReadMessage messages) {
					if (sShowingView != null) {
						sShowingView.showUnRead(messages);
					}
				}
			};
			MainMenuActivity.addRegisterMainmenuActivityBroadcast(sUnReadListener);
		}
		sShowingView = this;
	}

	/**
	 * 只显示当前帐号的未读数：首页一个角标，提到我、评论、私信合在 @我 的角标上
	 */
	private void showUnRead(UnReadMessage message) {
		// Counts for any other account are ignored. Non-numeric or null strings count as 0:
		// mentions "2", comments "1" and private "" give a mention badge of 3. A total of 0 leaves
		// an existing badge unchanged.
		if (message == null || !mUser.getAccount().equals(message.getAccount())) {
			return;
		}
		int home = toInt(message.getHome());
		int mention = toInt(message.getMentions()) + toInt(message.getComments())
				+ toInt(message.getPrivateMessageNum());
		if (home > 0) {
			mBottom.showUnRead(MyHomeBottomView.TAB_HOME, home);
		}
		if (mention > 0) {
			mBottom.showUnRead(MyHomeBottomView.TAB_MENTION, mention);
		}
	}

	private static int toInt(String value) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private OnReadedListener mOnReadedListener = new OnReadedListener() {

		// offset is a MyHomeBottomView tab constant naming the badge to clear.
		@Override
		public void onReaded(int offset) {
			// 私信的未读数算在 @我 的角标里
			if (offset == MyHomeBottomView.TAB_PRIVATE_MESSAGE) {
				mBottom.dismissUnRead(MyHomeBottomView.TAB_MENTION);
			} else {
				mBottom.dismissUnRead(offset);
			}
		}
	};

	private PPMyHomePageMentionSubView.OnLoadCompleteListener mOnLoadCompleteListener = new PPMyHomePageMentionSubView.OnLoadCompleteListener() {

		@Override
		public void onLoadComplete() {
			mBottom.dismissUnRead(MyHomeBottomView.TAB_MENTION);
		}
	};

	/**
	 * 切换页面。私信没有自己的底部图标，显示为 @我 页面里的私信子页面
	 */
	private void showTab(int tab) {
		if (tab == MyHomeBottomView.TAB_PRIVATE_MESSAGE) {
			tab = MyHomeBottomView.TAB_MENTION;
			mCurrentSub = SUB_PRIVATE;
		}
		mBottom.setTab(tab);
		mCurrentTab = tab;

		// The outgoing page is told it is leaving before it is detached. For an unknown tab,
		// mCurrentView stays null and the body stays empty.
		if (mCurrentView != null) {
			mCurrentView.onViewChanged();
			mCurrentView = null;
		}
		mBody.removeAllViews();

		PPBaseView view = null;
		switch (tab) {
		case MyHomeBottomView.TAB_HOME:
			view = new PPMyHomePageHomeView(mContext, mUser, mOnReadedListener);
			break;
		case MyHomeBottomView.TAB_MENTION:
			mBody.addView(getMentionPage(), mParams);
			showSub(mCurrentSub);
			// Returns early because showSub sets mCurrentView and the right button's visibility
			// for the chosen sub-page.
			return;
		case MyHomeBottomView.TAB_FORWARD:
			view = new PPForwardManagerView(mContext);
			break;
		case MyHomeBottomView.TAB_PUBLISH:
			view = new PPSendRecordsView(mContext);
			break;
		case MyHomeBottomView.TAB_MYINFO:
			PPUserInfoView userInfoView = new PPUserInfoView(mContext);
			userInfoView.setUser(mUser, PPUserInfoView.TYPE_ME);
			view = userInfoView;
			break;
		default:
			return;
		}
		mRightButton.setVisibility(View.GONE);
		mBody.addView(view, mParams);
		mCurrentView = view;
	}

	private View getMentionPage() {
		if (mMentionPage == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated without a parent on first use and then kept, so the button listeners are
			// attached once and the same page is re-added on later visits.
			mMentionPage = inflater.inflate(R.layout.view_hompage_mention, null);
			mMentionButton = (Button) mMentionPage.findViewById(R.id.button_mention);
			mCommentButton = (Button) mMentionPage.findViewById(R.id.button_comment);
			mPrivateButton = (Button) mMentionPage.findViewById(R.id.button_private_msg);
			mSubViewWrapper = (LinearLayout) mMentionPage.findViewById(R.id.subViewWrapper);
			mMentionButton.setOnClickListener(this);
			mCommentButton.setOnClickListener(this);
			mPrivateButton.setOnClickListener(this);
		}
		return mMentionPage;
	}

	/**
	 * @我 页面里切换提到我、评论、私信
	 */
	private void showSub(int sub) {
		mCurrentSub = sub;
		// Within the mention tab only the child page changes; the mention page itself stays in the
		// body.
		if (mCurrentView != null) {
			mCurrentView.onViewChanged();
			mCurrentView = null;
		}
		mSubViewWrapper.removeAllViews();
		mMentionButton.setSelected(sub == SUB_MENTION);
		mCommentButton.setSelected(sub == SUB_COMMENT);
		mPrivateButton.setSelected(sub == SUB_PRIVATE);

		PPBaseView view;
		if (sub == SUB_PRIVATE) {
			view = new PPPrivateMessageView(mContext, mOnReadedListener);
			// The right button is shown only while the private-message sub-page is up, and onClick
			// forwards its clicks to that page.
			mRightButton.setVisibility(View.VISIBLE);
		} else {
			// PPMyHomePageMentionSubView：1 提到我，其他为评论
			view = new PPMyHomePageMentionSubView(mContext, mUser, sub, mOnLoadCompleteListener);
			mRightButton.setVisibility(View.GONE);
		}
		mSubViewWrapper.addView(view, mParams);
		mCurrentView = view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_menu:
			if (mMenuButtonClickListener != null) {
				mMenuButtonClickListener.onClick(v);
			}
			break;
		case R.id.right_btn:
			if (mCurrentView instanceof PPPrivateMessageView) {
				((PPPrivateMessageView) mCurrentView).onClick(v);
			}
			break;
		case R.id.button_mention:
			// Tapping the button of the sub-page already shown does nothing, so that page is not
			// rebuilt.
			if (mCurrentSub != SUB_MENTION) {
				showSub(SUB_MENTION);
			}
			break;
		case R.id.button_comment:
			if (mCurrentSub != SUB_COMMENT) {
				showSub(SUB_COMMENT);
			}
			break;
		case R.id.button_private_msg:
			if (mCurrentSub != SUB_PRIVATE) {
				showSub(SUB_PRIVATE);
			}
			break;
		}
	}

	@Override
	public void onTabChanged(int newTab) {
		showTab(newTab);
	}

	/**
	 * which is not used; the refresh always goes to the innermost page shown.
	 */
	@Override
	public void onRefresh(int which) {
		// 再次点击当前底部按钮：刷新当前页面
		if (mCurrentView != null) {
			mCurrentView.onDoubleClickRefresh();
		}
	}

	@Override
	public boolean onBackOrMenuKeyEvent() {
		if (mCurrentView != null) {
			return mCurrentView.onBackOrMenuKeyEvent();
		}
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mCurrentView != null) {
			mCurrentView.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onRestart() {
		if (mCurrentView != null) {
			mCurrentView.onRestart();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (mCurrentView != null) {
			mCurrentView.onSaveInstanceState(outState);
		}
	}

	/**
	 * 主界面切走时：当前页面停止加载，帐号切换和未读角标不再通知本实例
	 */
	@Override
	public void onViewChanged() {
		// This and onDestory both call mAccountsView.onDestroy and drop the static unread target;
		// they differ only in which method the current page receives.
		if (mCurrentView != null) {
			mCurrentView.onViewChanged();
		}
		mAccountsView.onDestroy();
		if (sShowingView == this) {
			sShowingView = null;
		}
	}

	@Override
	public void onDestory() {
		if (mCurrentView != null) {
			mCurrentView.onDestory();
		}
		mAccountsView.onDestroy();
		if (sShowingView == this) {
			sShowingView = null;
		}
	}
}
