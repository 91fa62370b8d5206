/*
 * Builds a notification-settings screen with a title bar and two account lists, one for each
 * account type, each filled from `ProjectAccountHelp` and shown through its own instance of the
 * inner adapter. The menu button's click is passed on to the listener given to the constructor,
 * and the function button is hidden. Tapping an account row opens
 * `PPMessageNotificationSettingsActivity` with that user as the "user" extra. The adapter reads
 * the outer view's `mContext` both to inflate rows and to start that activity.
 */
package com.galvatix.pp.activities.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bean.PPUser;
import com.galvatix.pp.R;
import com.galvatix.pp.activities.PPMessageNotificationSettingsActivity;
import com.galvatix.pp.config.MessageNotificationConfig;
import com.galvatix.pp.config.ProjectAccountHelp;
import com.galvatix.pp.utils.BitmapManager;
import com.galvatix.pp.views.LinearLayoutForList;

import java.util.ArrayList;
import java.util.List;

public class PPMessageNotificationSettingsView extends PPBaseView implements
		View.OnClickListener {
	/**
	 * May be null; `onClick` checks it before passing the click on.
	 */
	private OnMenuButtonClickListener mMenuButtonListener;
	private Context mContext;

	private LinearLayoutForList tencentAccountList;
	private LinearLayoutForList sinaAccountList;
	private AccountListAdapter tencentAdapter;
	private AccountListAdapter sinaAdapter;

	/**
	 * These start empty but `init` replaces them with whatever `getUsersByType` returns, which may
	 * be null; `getCount` treats a null list as zero rows.
	 */
	private List<PPUser> tencentUsers = new ArrayList<PPUser>();
	private List<PPUser> sinaUsers = new ArrayList<PPUser>();

	public PPMessageNotificationSettingsView(Context context,
			OnMenuButtonClickListener mMenuButtonListener) {
		super(context);
		this.mContext = context;
		this.mMenuButtonListener = mMenuButtonListener;
		init();
	}

	private void init() {
		LayoutInflater mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.view_message_notification_settings, this);
		Button mMenuButton = (Button) findViewById(R.id.btn_menu);
		Button mFuncButton = (Button) findViewById(R.id.btn_function);
		TextView mWindowTitle = (TextView) findViewById(R.id.windowTitle);

		mMenuButton.setVisibility(View.VISIBLE);
		mMenuButton.setOnClickListener(this);
		mFuncButton.setVisibility(View.INVISIBLE);
		mWindowTitle.setText(R.string.noti_setting);

		MessageNotificationConfig.initConfig();

		tencentAccountList = (LinearLayoutForList) findViewById(R.id.tencentAccountList);
		sinaAccountList = (LinearLayoutForList) findViewById(R.id.sinaAccountList);

		// account type 2 is Tencent, 1 is Sina
		tencentUsers = ProjectAccountHelp.getUsersByType(mContext, 2);
		sinaUsers = ProjectAccountHelp.getUsersByType(mContext, 1);
		tencentAdapter = new AccountListAdapter(tencentUsers);
		sinaAdapter = new AccountListAdapter(sinaUsers);
		tencentAccountList.setisAddDivider(false);
		sinaAccountList.setisAddDivider(false);
		tencentAccountList.setAdapter(tencentAdapter);
		sinaAccountList.setAdapter(sinaAdapter);
	}

	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_menu:
			if (mMenuButtonListener != null)
				mMenuButtonListener.onClick(v);
			break;
		}
	}

	/**
	 * Keeps the list it is given by reference, without copying, so the adapter renders the same
	 * list object that `init` stored in the field.
	 */
	class AccountListAdapter extends BaseAdapter {
		private List<PPUser> innerUsers;

		public AccountListAdapter(List<PPUser> outUsers) {
			this.innerUsers = outUsers;
		}

		@Override
		public int getCount() {
			return innerUsers != null ? innerUsers.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return innerUsers.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Reuses a recycled row when one is given. Passing `false` means the row takes its
			// layout params from the parent without being attached to it here.
			if (convertView == null) {
				LayoutInflater mInflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = mInflater.inflate(
						R.layout.list_entry_account_spinner2, parent, false);
			}

			final PPUser user = innerUsers.get(position);
			ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
			ImageView head = (ImageView) convertView.findViewById(R.id.head);
			TextView nick = (TextView) convertView.findViewById(R.id.nick);
			ImageView synBtn = (ImageView) convertView
					.findViewById(R.id.sync_btn);
			// Set on every bind, so a recycled row always shows the sync button.
			synBtn.setVisibility(View.VISIBLE);
			RelativeLayout headicon = (RelativeLayout) convertView
					.findViewById(R.id.headicon);
			TextView view = (TextView) convertView.findViewById(R.id.icontext);
			// only the first entry shows the account type header
			if (position == 0) {
				headicon.setVisibility(View.VISIBLE);
				// Only the first row's type picks the header icon. In the Tencent list, a type-2
				// user at position 0 gets the big Tencent icon; any other type, such as 1 in the
				// Sina list, falls to the else branch.
				if (user.getType() == 2) {
					icon.setBackgroundResource(R.drawable.pp_tencent_account_big);
				} else {
					icon.setBackgroundResource(R.drawable.pp_sina_account_big);
				}
			} else {
				// The header must be hidden explicitly, because a recycled view may come from
				// position 0, where it was made visible.
				headicon.setVisibility(View.GONE);
			}
			
			// Shows the default head drawable until the image at the user's head URL is loaded
			// into the view.
			BitmapManager.INSTANCE.loadBitmap(user.getHeadUrl(), head, 0, 0,
					R.drawable.pp_default_head);
			nick.setText(user.getNick());

			// A new listener is set on each bind and captures the final `user`, so a recycled row
			// opens the user now at its position, not the one it showed before.
			convertView.setOnClickListener(new View.OnClickListener() {		
				@Override
				public void onClick(View v) {
					// The cast on the next line needs `mContext` to be an `Activity`; any other
					// context throws `ClassCastException` on tap.
					Intent intent = new Intent(mContext,PPMessageNotificationSettingsActivity.class);
					intent.putExtra("user", user);
					((Activity)mContext).startActivity(intent);
				}
			});
			
			return convertView;
		}

	}

}
