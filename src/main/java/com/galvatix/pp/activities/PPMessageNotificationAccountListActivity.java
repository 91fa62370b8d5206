/*
 * Notification settings screen that lists the stored accounts in two groups by account type, under
 * a master quiet switch. Tapping a row opens the per-account settings screen for that user. The
 * switch writes the global quiet setting to MessageNotificationConfig and hides the account list
 * while quiet is on. MessageNotificationConfig is initialized before the saved quiet state is read
 * back into the checkbox.
 */
package com.galvatix.pp.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bean.PPUser;
import com.galvatix.pp.R;
import com.galvatix.pp.config.MessageNotificationConfig;
import com.galvatix.pp.config.ProjectAccountHelp;
import com.galvatix.pp.utils.BitmapManager;
import com.galvatix.pp.views.LinearLayoutForList;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class PPMessageNotificationAccountListActivity extends BaseActivity {
	private List<PPUser> tencentUsers = new ArrayList<PPUser>();
	private List<PPUser> sinaUsers = new ArrayList<PPUser>();
	private AccountListAdapter tencentAdapter;
	private AccountListAdapter sinaAdapter;
	@InjectView(R.id.tencentAccountList)
	LinearLayoutForList tencentAccountList;
	@InjectView(R.id.sinaAccountList)
	LinearLayoutForList sinaAccountList;
	@InjectView(R.id.btn_menu)
	Button mBackButton;
	@InjectView(R.id.btn_function)
	Button mFuncButton;
	@InjectView(R.id.windowTitle)
	TextView mTitle;
	@InjectView(R.id.icon_category_sina)
	ImageView mIconCategorySina;
	@InjectView(R.id.icon_category_tencent)
	ImageView mIconCategoryTencent;
	@InjectView(R.id.noti_switch)
	RelativeLayout mMasterSwitch;
	@InjectView(R.id.checkbox_switch)
	CheckBox mCheckbox;
	@InjectView(R.id.listFrame)
	LinearLayout mListFrame;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_message_notification_settings);
		initWindowTitle();

		// Runs before getAllConfigQuiet is read below and before any listener can write a new
		// value.
		MessageNotificationConfig.initConfig();

		// account type 2: Tencent, 1: Sina
		tencentUsers = ProjectAccountHelp.getUsersByType(this, 2);
		sinaUsers = ProjectAccountHelp.getUsersByType(this, 1);

		// An empty group hides both its header icon and its list, so no empty section is shown.
		if (tencentUsers.isEmpty()) {
			mIconCategoryTencent.setVisibility(View.GONE);
			tencentAccountList.setVisibility(View.GONE);
		}
		if (sinaUsers.isEmpty()) {
			mIconCategorySina.setVisibility(View.GONE);
			sinaAccountList.setVisibility(View.GONE);
		}

		tencentAdapter = new AccountListAdapter(tencentUsers);
		sinaAdapter = new AccountListAdapter(sinaUsers);

		tencentAccountList.setisAddDivider(true);
		sinaAccountList.setisAddDivider(true);
		tencentAccountList.setDividerDrawable(R.drawable.divider_content_library);
		sinaAccountList.setDividerDrawable(R.drawable.divider_content_library);

		tencentAccountList.setAdapter(tencentAdapter);
		sinaAccountList.setAdapter(sinaAdapter);

		// Tapping anywhere on the switch row toggles the checkbox. That toggle goes through
		// setChecked, so the change listener still runs.
		mMasterSwitch.setOnClickListener(mMasterSwitchOnclickListener);

		mCheckbox.setOnCheckedChangeListener(checkedChangeListener);

		// The listener is attached first so the saved state is applied to the list frame.
		// setChecked only fires the listener on a change, so a saved quiet of true hides the list.
		// A saved false leaves the frame as the layout defines it.
		mCheckbox.setChecked(MessageNotificationConfig.getAllConfigQuiet());
	}

	private View.OnClickListener mMasterSwitchOnclickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			changeCheckedState(mCheckbox);
		}
	};

	private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if (isChecked) {
				MessageNotificationConfig.setAllConfigQuiet(true);
				// INVISIBLE hides the account lists but keeps their space in the layout.
				mListFrame.setVisibility(View.INVISIBLE);
			} else {
				MessageNotificationConfig.setAllConfigQuiet(false);
				mListFrame.setVisibility(View.VISIBLE);
			}
		}
	};

	private void changeCheckedState(CheckBox cb) {
		if (cb.isChecked()) {
			cb.setChecked(false);
		} else {
			cb.setChecked(true);
		}
	}

	private void initWindowTitle() {
		mBackButton.setVisibility(View.VISIBLE);
		mBackButton
				.setBackgroundResource(R.drawable.selector_button_back);
		mFuncButton.setVisibility(View.INVISIBLE);
		mTitle.setText(R.string.noti_setting);
		mBackButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PPMessageNotificationAccountListActivity.this.finish();
			}
		});
	}

	class AccountListAdapter extends BaseAdapter {

		private List<PPUser> innerUsers;

		/**
		 * Keeps the caller's list itself, so the adapter shows whatever that list holds when it is
		 * asked.
		 */
		public AccountListAdapter(List<PPUser> outUsers) {
			this.innerUsers = outUsers;
		}

		@Override
		public int getCount() {
			// A null list is shown as an empty one.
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

			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) PPMessageNotificationAccountListActivity.this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Inflating with the parent but without attaching lets the row use the parent's
				// layout params, leaving it to the list to add the row.
				convertView = inflater.inflate(
						R.layout.list_entry_account_spinner3, parent, false);
			}

			final PPUser user = innerUsers.get(position);

			ImageView head = (ImageView) convertView.findViewById(R.id.head);
			TextView nick = (TextView) convertView.findViewById(R.id.nick);
			ImageView syncBtn = (ImageView) convertView
					.findViewById(R.id.sync_btn);
			// Set on every bind, so a recycled row always shows the sync icon.
			syncBtn.setVisibility(View.VISIBLE);

			BitmapManager.INSTANCE.loadBitmap(user.getHeadUrl(), head, 0, 0,
					R.drawable.pp_default_head);

			nick.setText(user.getNick());

			// Rebound on every call so that a recycled row opens the settings for the user it
			// currently shows.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent(
							PPMessageNotificationAccountListActivity.this,
							PPMessageNotificationSettingsActivity.class);
					intent.putExtra("user", user);
					startActivity(intent);
				}
			});

			return convertView;
		}

	}
}
