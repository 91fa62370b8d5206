/*
 * Builds the settings screen as a vertical view. It inflates the settings layout, widens its root
 * to DensityUtil's pixel width and hides the function button. Clicks on the menu button and on
 * every settings row go through one onClick. Most rows just start another activity. The
 * notification row first checks for a bound account, the cache row clears offline storage on a
 * background task, and the logout row opens a two-choice dialog. The context passed in must be an
 * Activity, because the click paths cast it to one to start or finish screens.
 */
package com.galvatix.pp.activities.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bean.PPUser;
import com.galvatix.pp.R;
import com.galvatix.pp.activities.MainMenuActivity;
import com.galvatix.pp.activities.PPAboutActivity;
import com.galvatix.pp.activities.PPAccountManagerActivityNew;
import com.galvatix.pp.activities.PPCustomFromManagerActivity;
import com.galvatix.pp.activities.PPDisplaySettingsActivity;
import com.galvatix.pp.activities.PPHelpActivity;
import com.galvatix.pp.activities.PPMessageNotificationAccountListActivity;
import com.galvatix.pp.activities.PPSendSettingsActivity;
import com.galvatix.pp.activities.WelcomeActivity;
import com.galvatix.pp.activities.sendMessageGroup.PPMessageSendNowActivity;
import com.galvatix.pp.application.MyApplication;
import com.galvatix.pp.config.OfflineStore;
import com.galvatix.pp.config.ProjectAccountHelp;
import com.galvatix.pp.service.offlineModel.OfflineController;
import com.galvatix.pp.utils.DensityUtil;
import com.galvatix.pp.views.WaitDialog;
import com.galvatix.pp.widget.WidgetConfigActivity;

public class PPSettingsView extends PPBaseView implements View.OnClickListener {
	/**
	 * Kept for starting activities and building dialogs after construction. The click paths cast
	 * it to Activity, so a non-Activity context throws ClassCastException on the first such click.
	 */
	private Context mContext;
	/**
	 * May be null; the menu-button branch checks for that before forwarding the click.
	 */
	private OnMenuButtonClickListener mMenuButtonListener;

	public PPSettingsView(Context context,
			OnMenuButtonClickListener onMenuButtonClickListener) {
		super(context);
		mContext = context;
		mMenuButtonListener = onMenuButtonClickListener;
		this.setOrientation(LinearLayout.VERTICAL);
		setBackgroundColor(getResources().getColor(R.color.color_bg_settings));
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_settings, this);

		// The root is stretched to the width DensityUtil reports. This relies on the root's params
		// being LinearLayout.LayoutParams, or the cast throws.
		LinearLayout root = (LinearLayout) this.findViewById(R.id.root);
		LinearLayout.LayoutParams params = (LayoutParams) root
				.getLayoutParams();
		params.width = (int) DensityUtil.getPixcelWidth(mContext);
		root.setLayoutParams(params);

		Button mFuncButton;
		Button mMenuButton;
		TextView mTitle;
		mFuncButton = (Button) findViewById(R.id.btn_function);
		mMenuButton = (Button) findViewById(R.id.btn_menu);
		mTitle = (TextView) findViewById(R.id.windowTitle);

		// GONE rather than INVISIBLE, so the unused function button takes no space in the title
		// bar.
		mFuncButton.setVisibility(View.GONE);

		mMenuButton.setVisibility(View.VISIBLE);
		// The text is cleared so only the selector drawable shows on the menu button.
		mMenuButton.setText(null);
		mMenuButton.setBackgroundResource(R.drawable.selector_button_menu);
		mMenuButton.setOnClickListener(this);

		mTitle.setText(R.string.settings);

		RelativeLayout mAbout = (RelativeLayout) this.findViewById(R.id.about);
		RelativeLayout mAccountsSettingItem = (RelativeLayout) this
				.findViewById(R.id.settings_accounts);
		RelativeLayout custom_source = (RelativeLayout) this
				.findViewById(R.id.settings_custom_source);
		RelativeLayout mMessageNotiItem = (RelativeLayout) this
				.findViewById(R.id.settings_message_noti);
		RelativeLayout settings_display = (RelativeLayout) this
				.findViewById(R.id.settings_display);
		RelativeLayout widget_setting = (RelativeLayout) this
				.findViewById(R.id.widget_setting);
		RelativeLayout settings_clearcache = (RelativeLayout) this
				.findViewById(R.id.settings_sharepp);
		RelativeLayout settings_sharepp = (RelativeLayout) this
				.findViewById(R.id.settings_clearcache);

		RelativeLayout settings_help = (RelativeLayout) this
				.findViewById(R.id.settings_help);
		RelativeLayout settings_feed_back = (RelativeLayout) this
				.findViewById(R.id.settings_feed_back);
		RelativeLayout settings_send = (RelativeLayout) this
				.findViewById(R.id.settings_send);

		RelativeLayout logout = (RelativeLayout) this.findViewById(R.id.logout);

		// Every row shares this view as its listener, and onClick tells them apart by view id.
		// Which branch runs depends only on the id, not on the local variable name that holds the
		// row.
		mAbout.setOnClickListener(this);
		custom_source.setOnClickListener(this);
		mAccountsSettingItem.setOnClickListener(this);
		mMessageNotiItem.setOnClickListener(this);
		settings_display.setOnClickListener(this);
		settings_sharepp.setOnClickListener(this);
		settings_clearcache.setOnClickListener(this);
		settings_help.setOnClickListener(this);
		settings_feed_back.setOnClickListener(this);
		settings_send.setOnClickListener(this);
		logout.setOnClickListener(this);
		widget_setting.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Started for a result under MainMenuActivity's request code, so the hosting activity, not
		// this view, receives the outcome of account management.
		case R.id.settings_accounts:
			Intent intent = new Intent();
			intent.setClass(mContext, PPAccountManagerActivityNew.class);
			((Activity) mContext).startActivityForResult(intent, MainMenuActivity.PPAccountManagerActivityTag);
			break;
		case R.id.logout:
			showLogoutDialog();
			break;
		case R.id.about:
			Intent intent1 = new Intent(mContext, PPAboutActivity.class);
			((Activity) mContext).startActivity(intent1);
			break;
		case R.id.settings_custom_source:
			Intent intent2 = new Intent();
			intent2.setClass(mContext, PPCustomFromManagerActivity.class);
			((Activity) mContext).startActivity(intent2);
			break;
		case R.id.settings_message_noti:
			// Notification settings need at least one bound account. With an empty list the user
			// gets a toast and no screen opens.
			if (ProjectAccountHelp.getBindAccountList(mContext).size() == 0) {
				Toast.makeText(mContext, "您还尚未登录,请先登录", Toast.LENGTH_SHORT)
						.show();
				break;
			}
			Intent intent3 = new Intent(mContext,
					PPMessageNotificationAccountListActivity.class);
			((Activity) mContext).startActivity(intent3);
			break;
		case R.id.settings_display:
			Intent intent4 = new Intent(mContext,
					PPDisplaySettingsActivity.class);
			((Activity) mContext).startActivity(intent4);
			break;
		case R.id.widget_setting:
			Intent intent5 = new Intent(mContext,
					WidgetConfigActivity.class);
			((Activity) mContext).startActivity(intent5);
			break;
		case R.id.settings_sharepp:
			// Sharing and feedback (further down) open the same send screen; only the sendweibo
			// extra tells it which mode to use.
			Intent intent6 = new Intent(mContext,
					PPMessageSendNowActivity.class);
			intent6.putExtra("sendweibo", "sharepp");
			((Activity) mContext).startActivity(intent6);
			break;
		case R.id.settings_clearcache:
			// Clearing runs only while the offline controller's downloading flag is false;
			// otherwise the else branch shows a toast and nothing is deleted.
			if (!OfflineController.getInstance(mContext).downloading) {
				// The dialog is shown on the UI thread before the task starts and hidden in
				// onPostExecute, which also runs on the UI thread, so it stays up for the whole
				// deletion.
				WaitDialog.showDialog((Activity) mContext, "清除缓存...", false);
				class InnerAsyncTask extends AsyncTask<Object, String, PPUser> {

					@Override
					protected PPUser doInBackground(Object... params) {
						// Both deletions run off the main thread. The returned PPUser is always
						// null, and onPostExecute ignores it.
						OfflineStore.clearAllPic();
						OfflineStore.clearAllStroe();
						return null;
					}

					@Override
					protected void onPostExecute(PPUser weiboUser) {
						WaitDialog.hideDialog((Activity) mContext);
						Toast.makeText(mContext, "清除缓存成功!", Toast.LENGTH_SHORT)
								.show();
					}
				}
				new InnerAsyncTask().execute();
			} else {
				Toast.makeText(mContext, "离线下载进行中，不能缓存", Toast.LENGTH_SHORT)
						.show();
			}

			break;
		case R.id.settings_help:
			Intent intent7 = new Intent(mContext, PPHelpActivity.class);
			((Activity) mContext).startActivity(intent7);
			break;
		case R.id.settings_feed_back:
			Intent intent8 = new Intent(mContext,
					PPMessageSendNowActivity.class);
			intent8.putExtra("sendweibo", "feedback");
			((Activity) mContext).startActivity(intent8);
			break;
		// The menu button is forwarded to the listener given at construction; with a null listener
		// the click does nothing.
		case R.id.btn_menu:
			if (mMenuButtonListener != null) {
				mMenuButtonListener.onClick(v);
			}
			break;
		case R.id.settings_send:
			Intent intent9 = new Intent(mContext,
					PPSendSettingsActivity.class);
			((Activity) mContext).startActivity(intent9);
			break;
		default:
			break;
		}
	}

	/**
	 * Builds a two-button dialog. The positive choice wipes stored user data and cookies, opens
	 * WelcomeActivity and finishes the host. The negative choice only finishes the host and leaves
	 * account data in place.
	 */
	private void showLogoutDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setIcon(R.drawable.ic_dialog_alert);
		builder.setTitle(getResources().getString(R.string.logout));
		builder.setMessage("退出还是注销？");
		builder.setPositiveButton("注销", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Data and cookies are cleared before WelcomeActivity is started, so they are
				// already gone when the new screen begins.
				MainMenuActivity.cleanUsersData(mContext);
				MyApplication.getInstance().clearCookies(mContext);
				Intent intent = new Intent();
				intent.setClass(mContext, WelcomeActivity.class);
				mContext.startActivity(intent);
				((Activity) mContext).finish();
			}
		});
		builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				((Activity) mContext).finish();
			}
		});
		builder.create().show();
	}
}
