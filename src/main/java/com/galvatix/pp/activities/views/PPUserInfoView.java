/*
 * Shows a user's profile screen. setUser binds the layout's views and paints the passed PPUser at
 * once, then starts an AsyncUserInfoGetter whose result replaces mUser and repaints. TYPE_ME hides
 * the top bar and the mention and private-message buttons. TYPE_OTHER keeps those buttons unless
 * the user equals the home account, and reveals the follow button after the fetch only for someone
 * else. Clicks in onClick either open other activities with mUser attached, or run an
 * AsyncCreateFriendShipTask that toggles following, with the button's tag holding the current
 * state. The lifecycle hooks cancel running tasks or rerun setUser.
 */
package com.galvatix.pp.activities.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bean.PPMessage;
import com.bean.PPUser;
import com.galvatix.pp.R;
import com.galvatix.pp.activities.FriendHomeLinePage;
import com.galvatix.pp.activities.PPFavoritesListActivity;
import com.galvatix.pp.activities.PPIdolsOrFansListActivity;
import com.galvatix.pp.activities.PrivateSendMessageActivity;
import com.galvatix.pp.activities.sendMessageGroup.PPMessageSendNowActivity;
import com.galvatix.pp.config.ProjectAccountHelp;
import com.galvatix.pp.tasks.AsyncCreateFriendShipTask;
import com.galvatix.pp.tasks.AsyncUserInfoGetter;
import com.galvatix.pp.utils.BitmapManager;
import com.galvatix.pp.utils.MainBodyTextFormat;

public class PPUserInfoView extends PPBaseView implements View.OnClickListener {
	/**
	 * Values for setUser's type argument; onRestart and onUserChange always pass TYPE_ME.
	 */
	public static int TYPE_OTHER = 1; 
	public static int TYPE_ME = 2;
	private Context mContext;
	private PPUser mUser;
	private ImageView mHeadView;
	private TextView mNickView;
	private TextView mLocationView;
	private Button mAddButton;
	private TextView mInfoView;
	private TextView mIdolView;
	private TextView mWeiboView;
	private TextView mFansView;
	private TextView mFavView;
	private ImageView mSexIcon;
	private ImageView mVipIcon;
	private LinearLayout mLoadingDialog;
	private TextView mLoadingText;
	/**
	 * Profile fetch replaced on every setUser call; the refresh and user-change hooks ask it
	 * isFinish before doing anything.
	 */
	private AsyncUserInfoGetter mTask;
	/**
	 * Follow or unfollow request created on each press of the add button; onViewChanged cancels
	 * it.
	 */
	private AsyncCreateFriendShipTask mCreateShipTask;
	/**
	 * Type from the last setUser call, reused by onDoubleClickRefresh and checked when the fetch
	 * completes.
	 */
	private int mType;
	private ImageView mAtButton;
	private ImageView mWritePriMsgButton;

	/**
	 * Only inflates view_user_info; the view fields stay null until setUser looks them up, so
	 * setUser must run before showUserInfo or any click handling.
	 */
	public PPUserInfoView(Context context) {
		super(context);
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_user_info, this);
	}

	/**
	 * The user must be non-null, since it is read at once. Each call looks up every view again,
	 * rebinds listeners and starts a new fetch.
	 */
	public void setUser(PPUser user, int type) {
		mUser = user;
		mType = type;
		Log.e("xxxxxxxxxxx", "mUser.getAccount() " + mUser.getAccount());
		Log.e("xxxxxxxxxxx", "mUser.getNick() " + mUser.getNick());
		Button mBackButton = (Button) findViewById(R.id.btn_menu);
		mBackButton.setVisibility(View.VISIBLE);
		mBackButton.setBackgroundResource(R.drawable.selector_button_back);
		mBackButton.setOnClickListener(this);
		Button mFuncButton = (Button) findViewById(R.id.btn_function);
		mFuncButton.setVisibility(View.GONE);
		TextView windowTitle = (TextView) findViewById(R.id.windowTitle);
		windowTitle.setText(R.string.user_info);
		mHeadView = (ImageView) findViewById(R.id.head);
		mNickView = (TextView) findViewById(R.id.nick);
		mLocationView = (TextView) findViewById(R.id.location);
		mAddButton = (Button) findViewById(R.id.add);
		// Hidden until the fetch confirms that the shown user is not the home account.
		mAddButton.setVisibility(View.GONE);
		mInfoView = (TextView) findViewById(R.id.info);
		LinearLayout mIdolButton = (LinearLayout) findViewById(R.id.idol_button);
		LinearLayout mWeiboButton = (LinearLayout) findViewById(R.id.weibo_button);
		LinearLayout mFansButton = (LinearLayout) findViewById(R.id.fans_button);
		LinearLayout mFavButton = (LinearLayout) findViewById(R.id.favourites_button);
		mIdolView = (TextView) findViewById(R.id.idol_num);
		mWeiboView = (TextView) findViewById(R.id.weibo_num);
		mFansView = (TextView) findViewById(R.id.fans_num);
		mFavView = (TextView) findViewById(R.id.fav_num);
		mLoadingDialog = (LinearLayout) findViewById(R.id.loadingDialog);
		mLoadingText = (TextView) findViewById(R.id.loadingText);
		mSexIcon = (ImageView) findViewById(R.id.sexIcon);
		mAtButton = (ImageView) findViewById(R.id.atButton);
		mWritePriMsgButton = (ImageView) findViewById(R.id.writePrivateMsgButton);
		mVipIcon = (ImageView) findViewById(R.id.vip);
		View mTop = findViewById(R.id.top);
		if (mType == TYPE_ME) {
			mTop.setVisibility(View.GONE);
			mAtButton.setVisibility(View.GONE);
			mWritePriMsgButton.setVisibility(View.GONE);
		} else {
			// Uses PPUser.equals against the home account, so viewing oneself as TYPE_OTHER still
			// hides mention and private message.
			if (ProjectAccountHelp.getHomeAccount(mContext).equals(mUser)) {
				mAtButton.setVisibility(View.GONE);
				mWritePriMsgButton.setVisibility(View.GONE);
			}
		}
		// Paints the data already at hand so the screen is filled while the fetch runs.
		showUserInfo(mUser);
		mIdolButton.setOnClickListener(this);
		mWeiboButton.setOnClickListener(this);
		mFansButton.setOnClickListener(this);
		mFavButton.setOnClickListener(this);
		mAddButton.setOnClickListener(this);
		mAtButton.setOnClickListener(this);
		mWritePriMsgButton.setOnClickListener(this);

		// The overlay stays up until either callback hides it.
		mLoadingDialog.setVisibility(View.VISIBLE);
		mLoadingText.setText(R.string.isloading);
		mTask = new AsyncUserInfoGetter(
				new AsyncUserInfoGetter.OnUserInfoGetListener() {
					@Override
					public void onError(Exception e) {
						// On failure the first-painted data stays; only the overlay goes.
						mLoadingDialog.setVisibility(View.GONE);
					}

					@Override
					public void onComplete(PPUser result) {
						// Later clicks and refreshes then use the fetched counts and follow state.
						mUser = result;
						showUserInfo(result);
						mLoadingDialog.setVisibility(View.GONE);
						if (mType == TYPE_OTHER
								&& !ProjectAccountHelp.getHomeAccount(mContext)
										.equals(mUser)) {
							mAddButton.setVisibility(View.VISIBLE);
						}
					}
				});
		// Arguments are the home account, the context and the user to look up.
		mTask.execute(ProjectAccountHelp.getHomeAccount(mContext), mContext,
				mUser);
	}

	/**
	 * Callers set mUser to result first, which matters because the follow label and head image
	 * read mUser rather than result.
	 */
	private void showUserInfo(PPUser result) {
		mNickView.setText(result.getNick());
		mLocationView.setText(result.getLocation());
		// The context is cast to Activity, so this view must sit in an Activity; the last argument
		// is true only for user type 1.
		mInfoView.setText(MainBodyTextFormat.convertOrigText(null,
				(Activity) mContext, result.getIntroduction(),
				result.getType() == 1));
		mIdolView.setText(String.valueOf(result.getIdolNum()));
		mWeiboView.setText(String.valueOf(result.getTweetNum()));
		mFansView.setText(String.valueOf(result.getFanNum()));
		mFavView.setText(String.valueOf(result.getFavouritesNum()));
		String sex = result.getSex();
		// Matches the sex string against two literals; any other value leaves the icon as it was.
		if ("男".equals(sex)) {
			mSexIcon.setImageResource(R.drawable.icon_male);
		} else if ("女".equals(sex)) {
			mSexIcon.setImageResource(R.drawable.icon_female);
		}
		// The tag, not the label, records the state: the cancel_guanzhu string when already
		// following, the guanzhu string otherwise. The visible text uses the guanzhu strings for
		// type 1 and the listen strings for other types. The add handler compares against this
		// tag.
		if (result.isMyidol()) {
			mAddButton.setText(mUser.getType() == 1 ? R.string.cancel_guanzhu
					: R.string.cancel_listen);
			mAddButton.setTag(getResources().getString(R.string.cancel_guanzhu));
			mAddButton.setBackgroundResource(R.drawable.selector_button_cancel_attention);
		} else {
			mAddButton
					.setText(mUser.getType() == 1 ? R.string.guanzhu : R.string.listen);
			mAddButton.setTag(getResources().getString(R.string.guanzhu));
			mAddButton.setBackgroundResource(R.drawable.selector_button_attention);
		}
		if (result.isVip()) {
			mVipIcon.setVisibility(View.VISIBLE);
		} else {
			mVipIcon.setVisibility(View.GONE);
		}
		// Shows pp_default_head while the image loads or if there is no image.
		BitmapManager.INSTANCE.loadBitmap(mUser.getHeadUrl(), mHeadView, 0
				, 0, R.drawable.pp_default_head);
	}
	
	public PPUser getUser(){
		return mUser;
	}
	
	@Override
	public void onRestart() {
		// Reruns the whole bind and fetch for the current user.
		setUser(mUser, PPUserInfoView.TYPE_ME);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_menu:
			// Hands the current mUser back as the "user" result extra, so the caller sees any
			// follow change made here.
			if (mContext instanceof Activity) {
				Intent i = new Intent();
				i.putExtra("user", mUser);
				((Activity) mContext).setResult(Activity.RESULT_OK, i);
				((Activity) mContext).finish();
			}
			break;
		case R.id.atButton:
			Intent sendIntent = new Intent(mContext,
					PPMessageSendNowActivity.class);
			sendIntent.putExtra("user", mUser);
			((Activity) mContext).startActivity(sendIntent);
			break;
		case R.id.writePrivateMsgButton:
			// Without a user or account there is no recipient, so the click does nothing.
			if (mUser == null || mUser.getAccount() == null) {
				break;
			}
			Intent i = new Intent(mContext, PrivateSendMessageActivity.class);
			PPMessage priMessage = new PPMessage();
			priMessage.setUser(mUser);
			i.putExtra("message", priMessage);
			((Activity) mContext).startActivity(i);
			break;
		case R.id.idol_button:
			// Each list button opens only when its count is above zero; a count of 0 ignores the
			// tap.
			if (mUser.getIdolNum() > 0) {
				Intent idolIntent = new Intent(mContext,
						PPIdolsOrFansListActivity.class);
				idolIntent.putExtra("flag", PPIdolsOrFansListActivity.FLAG_IDOLS);
				idolIntent.putExtra("user", mUser);
				((Activity) mContext).startActivity(idolIntent);
			}
			break;
		case R.id.weibo_button:
			if (mUser.getTweetNum() > 0) {
				Intent weiboIntent = new Intent(mContext,
						FriendHomeLinePage.class);
				weiboIntent.putExtra("user", mUser);
				((Activity) mContext).startActivity(weiboIntent);
			}
			break;
		case R.id.fans_button:
			if (mUser.getFanNum() > 0) {
				Intent fansIntent = new Intent(mContext,
						PPIdolsOrFansListActivity.class);
				fansIntent.putExtra("flag", PPIdolsOrFansListActivity.FLAG_FANS);
				fansIntent.putExtra("user", mUser);
				((Activity) mContext).startActivity(fansIntent);
			}
			break;
		case R.id.favourites_button:
			// Favourites open only for the home account's own profile with at least one favourite;
			// no user extra is sent.
			if (mUser.getFavouritesNum() > 0
					&& mUser.equals(ProjectAccountHelp.getHomeAccount(mContext))) {
				Intent favIntent = new Intent(mContext,
						PPFavoritesListActivity.class);
				((Activity) mContext).startActivity(favIntent);
			}
			break;
		case R.id.add:
			mLoadingDialog.setVisibility(View.VISIBLE);
			mLoadingText.setText(R.string.isProcessing);
			// Disabled until a callback re-enables it, so a second tap cannot start a parallel
			// request.
			mAddButton.setClickable(false);
			mCreateShipTask = new AsyncCreateFriendShipTask(
					new AsyncCreateFriendShipTask.OnCreateFriendShipListener() {
						@Override
						public void onError(Exception e) {
							mLoadingDialog.setVisibility(View.GONE);
							mAddButton.setClickable(true);
							Toast.makeText(mContext,
									R.string.process_failed,
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onComplete(boolean result) {
							// The new state comes from the tag as it was when the request started:
							// a guanzhu tag becomes following, marked with the cancel tag and
							// setMyidol(true); any other tag goes back to not following.
							if (mAddButton.getTag().toString().equals(getResources()
									.getString(R.string.guanzhu))) {
								mAddButton
										.setText(getResources()
												.getString(
														mUser.getType() == 1 ? R.string.cancel_guanzhu
																: R.string.cancel_listen));
								mAddButton.setTag(getResources().getString(
										R.string.cancel_guanzhu));
								mAddButton.setBackgroundResource(R.drawable.selector_button_cancel_attention);
								mUser.setMyidol(true);
							} else {
								mAddButton
										.setText(getResources()
												.getString(
														mUser.getType() == 1 ? R.string.guanzhu
																: R.string.listen));
								mAddButton.setTag(getResources().getString(
										R.string.guanzhu));
								mAddButton.setBackgroundResource(R.drawable.selector_button_attention);
								mUser.setMyidol(false);
							}
							mLoadingDialog.setVisibility(View.GONE);
							mAddButton.setClickable(true);
						}
					});
			// The tag picks the request: a guanzhu tag sends true (follow), any other tag sends
			// false (unfollow).
			String text = mAddButton.getTag().toString();
			if (text.equals(getResources().getString(
					R.string.guanzhu))) {
				mCreateShipTask.execute(
						ProjectAccountHelp.getHomeAccount(mContext), mContext,
						mUser, true);
			} else {
				mCreateShipTask.execute(
						ProjectAccountHelp.getHomeAccount(mContext), mContext,
						mUser, false);
			}
			break;
		}

	}

	@Override
	public void onDestory() {
		// Cancels and drops only the profile fetch.
		if (mTask != null && !mTask.isCancelled()) {
			mTask.cancel(true);
			mTask = null;
		}
	}

	@Override
	public void onViewChanged() {
		// Cancels both tasks but keeps the references, so the refresh and user-change hooks can
		// still query mTask.
		if (mTask != null && !mTask.isCancelled()) {
			mTask.cancel(true);
		}
		if (mCreateShipTask != null && !mCreateShipTask.isCancelled()) {
			mCreateShipTask.cancel(true);
		}
	}

	@Override
	public void onDoubleClickRefresh() {
		// Refreshes only once the previous fetch has finished, so repeated double taps while
		// loading do not stack fetches.
		if (mTask.isFinish()) {
			setUser(mUser, mType);
		}
	}

	@Override
	public void onUserChange(PPUser user, int type) {
		// Does nothing for the same user; otherwise any unfinished fetch is cancelled before
		// reloading as TYPE_ME.
		if (!user.equals(mUser)) {
			if (!mTask.isFinish()) {
				mTask.cancel(true);
			}
			setUser(user, TYPE_ME);
		}
	}

}
