/*
 * Lets the home account choose which of its linked accounts take part in content sync and set the
 * sync interval. onCreate loads the home account and shows the current interval. It then builds
 * one three-column grid per account type that has accounts, storing each type's users in a
 * SparseArray that the grid's adapter reads. Tapping a cell toggles that account in
 * syncUserAccounts, which is saved only when the confirm button is pressed. The interval button
 * opens a dialog whose result is saved at once and redisplayed.
 */
package com.galvatix.pp.activities.contentLibraryGroup;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bean.PPUser;
import com.galvatix.pp.R;
import com.galvatix.pp.activities.BaseActivity;
import com.galvatix.pp.config.ContentSyncAccountManager;
import com.galvatix.pp.config.ProjectAccountHelp;
import com.galvatix.pp.utils.TimingSettingsUtil;
import com.galvatix.pp.views.MyGridView;
import com.galvatix.pp.views.TimingSettingsDialog;

import java.util.ArrayList;
import java.util.List;

public class ContentLibraryTimeConfigActivity extends BaseActivity implements
		View.OnClickListener {

	private Button mBackButton;
	private Button mFuncButton;
	private Button btn_timeconfig;
	private TextView mTitle;
	private TextView text_timeconfig;
	private LinearLayout account_area;
	private PPUser currentUser;

	/**
	 * Users per account type, filled by createGridViewByType before the matching adapter is
	 * created; GridViewAdapter relies on its type being present here.
	 */
	private SparseArray<List<PPUser>> users = new SparseArray<List<PPUser>>();
	/**
	 * Accounts selected for sync, loaded in initGridview and toggled by handleMainUser.
	 */
	private List<String> syncUserAccounts = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_content_timeconfig);
		currentUser = ProjectAccountHelp.getHomeAccount(this);

		mBackButton = (Button) findViewById(R.id.btn_menu);
		mBackButton.setVisibility(View.VISIBLE);
		mBackButton.setOnClickListener(this);

		btn_timeconfig = (Button) findViewById(R.id.btn_timeconfig);
		btn_timeconfig.setOnClickListener(this);

		mFuncButton = (Button) findViewById(R.id.btn_function);
		mFuncButton.setText("确定");
		mFuncButton.setOnClickListener(this);

		mTitle = (TextView) findViewById(R.id.windowTitle);
		mTitle.setText("信息源设置");
		text_timeconfig = (TextView) findViewById(R.id.text_timeconfig);

		// initText must run after text_timeconfig is found, and initGridview after account_area,
		// since each writes into that view.
		initText();

		account_area = (LinearLayout) findViewById(R.id.account_area);
		initGridview();
	}

	private void initGridview() {
		syncUserAccounts = ContentSyncAccountManager
				.getContentSyncAccountList(currentUser.getAccount());

		// account types: 2 tencent, 1 sina, 3 163, 4 sohu
		createGridViewByType(2, R.drawable.icon_tencent);
		createGridViewByType(1, R.drawable.icon_sina);
		createGridViewByType(3, R.drawable.icon_163);
		createGridViewByType(4, R.drawable.icon_sohu);
	}

	private void createGridViewByType(int type, int typeImageRes) {
		List<PPUser> type_users = ProjectAccountHelp.getUsersByType(this, type);
		// Empty types return before anything is stored, so users only holds types with at least
		// one account.
		if (type_users.size() == 0)
			return;
		users.append(type, type_users);

		LinearLayout layout = new LinearLayout(this);
		layout.setPadding(0, 5, 0, 5);

		MyGridView gridview = new MyGridView(this);
		gridview.setBackgroundResource(R.drawable.time_bg);
		gridview.setAdapter(new GridViewAdapter(type, typeImageRes));
		gridview.setNumColumns(3);
		gridview.setColumnWidth(107);

		layout.addView(gridview);

		account_area.addView(layout);
	}

	private void initText() {
		// The stored interval is read as minutes, with 0 or less falling back to 30, then split
		// into hours and minutes. 90 gives 1 hour 30 minutes, 45 gives only the minute part, and 0
		// gives 30 minutes.
		int interval = TimingSettingsUtil.getInterval(this, currentUser);
		int hour = 0, min = 0;
		if (interval > 0)
			min += interval;
		else
			min += 30;

		hour = min / 60;
		min = min % 60;
		StringBuilder sb = new StringBuilder();
		if (hour > 0)
			sb.append(hour).append("小时");
		sb.append(min).append("分钟");

		text_timeconfig.setText(sb.toString());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_menu:
			// Back finishes without saving, discarding any toggles made on this screen.
			finish();
			break;
		case R.id.btn_function:
			ContentSyncAccountManager.saveContentSyncAccount(syncUserAccounts,
					currentUser.getAccount());
			finish();
			break;

		case R.id.btn_timeconfig:
			TimingSettingsDialog.OnSetListener mOnSetListener = new TimingSettingsDialog.OnSetListener() {
				@Override
				public void onSet(int hour, int min) {
					// Hour and minute are saved under separate keys, then initText reloads the
					// interval through TimingSettingsUtil to refresh the label.
					TimingSettingsUtil.saveSettings(
							ContentLibraryTimeConfigActivity.this, hour,
							currentUser, TimingSettingsUtil.INTERVAL_HOUR);
					TimingSettingsUtil.saveSettings(
							ContentLibraryTimeConfigActivity.this, min,
							currentUser, TimingSettingsUtil.INTERVAL_MINUTES);
					initText();
				}
			};
			TimingSettingsDialog settingsDialog = new TimingSettingsDialog(this,
					mOnSetListener, currentUser);
			settingsDialog.show();
			break;
		}
	}

	/**
	 * An account already in the list is removed and its check icon hidden; otherwise it is added
	 * and the icon shown, so each tap flips both together.
	 */
	private void handleMainUser(PPUser user, ImageView current) {
		String account = user.getAccount();
		if (syncUserAccounts.contains(account)) {
			syncUserAccounts.remove(account);
			current.setVisibility(View.GONE);
		} else {
			syncUserAccounts.add(account);
			current.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * One adapter per account type; it reads users.get(type), so it must only be created for a
	 * type already stored in users.
	 */
	class GridViewAdapter extends BaseAdapter {

		private int type;
		private int typeImageRes;
		private LayoutInflater inflater;

		public GridViewAdapter(int type, int typeImageRes) {
			this.type = type;
			this.typeImageRes = typeImageRes;
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return users.get(type).size();
		}

		@Override
		public PPUser getItem(int position) {
			return users.get(type).get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call with no recycling; inside this method the name
			// type refers to the icon ImageView, not the adapter's account type.
			View view = inflater.inflate(
					R.layout.view_item_account_gridview, null);
			final ImageView current = (ImageView) view
					.findViewById(R.id.icon_current_user);
			final ImageView type = (ImageView) view.findViewById(R.id.type);
			TextView nick = (TextView) view.findViewById(R.id.nick);
			final PPUser user = getItem(position);

			type.setBackgroundResource(typeImageRes);
			if (user != null) {
				// The home account is always shown checked and its clicks are ignored, so it
				// cannot be toggled here.
				if (syncUserAccounts.contains(user.getAccount())
						|| currentUser.equals(user))
					current.setVisibility(View.VISIBLE);
				else
					current.setVisibility(View.GONE);

				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!currentUser.equals(user))
							handleMainUser(user, current);
					}
				});

				nick.setText(user.getNick());
			} else {
				// A null entry shows the add-account label and gets no click listener.
				current.setVisibility(View.GONE);
				nick.setText(R.string.add_account);
			}
			return view;
		}
	}
}
