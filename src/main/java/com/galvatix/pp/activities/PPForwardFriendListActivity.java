/*
 * Lets the user tick several followed accounts from a locally cached list and returns the ticked
 * ones under "users" with RESULT_OK. loadData shows the local database if it holds rows; otherwise
 * AsyncIdolsLoader fetches a page into the database, and its callback hands a fresh cursor to
 * ContactsListAdapter. Typing filters that cache with a local search, and the search button or
 * pull-to-refresh starts a remote search whose hits are tracked in mSearchUsers so they can be
 * deleted when the keyword is cleared. The users list is shared state: it is restored from saved
 * state or the intent, changed by checkbox and row clicks, and sent back on confirm. onCreate must
 * build the adapter before passing it to the side bar, and open the database before loading.
 */
package com.galvatix.pp.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.bean.PPUser;
import com.galvatix.pp.R;
import com.galvatix.pp.activities.views.HomeListDatasetObserver;
import com.galvatix.pp.activities.views.PPMyHomePageHomeView.OnScrollStateChangeListener;
import com.galvatix.pp.database.action.IdolsDatabaseAction;
import com.galvatix.pp.tasks.AsyncIdolsLoader;
import com.galvatix.pp.tasks.AsyncIdolsLoader.OnLoadCompleteListener;
import com.galvatix.pp.utils.LoadImage;
import com.galvatix.pp.utils.StringUtil;
import com.galvatix.pp.views.PullToRefreshListView2;
import com.galvatix.pp.views.PullToRefreshListView2.OnRefreshListener;
import com.galvatix.pp.views.SearchEditText;
import com.galvatix.pp.views.SearchEditText.OnSearchKeywordChangeListener;
import com.galvatix.pp.views.SearchEditText.OnSearchListener;
import com.galvatix.pp.views.SideBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import roboguice.inject.InjectView;

public class PPForwardFriendListActivity extends BaseActivity implements
		OnSearchKeywordChangeListener, OnItemClickListener, OnClickListener {

	@InjectView(R.id.windowTitle)
	TextView mWindowTitle;

	@InjectView(R.id.btn_function)
	Button mUpdateButton;

	@InjectView(R.id.btn_menu)
	Button mBackButton;

	@InjectView(R.id.loadingProgress)
	ProgressBar mLoadingProgress;

	@InjectView(R.id.emptyView)
	TextView emptyView;

	@InjectView(R.id.searchTitle)
	LinearLayout mSearchTitle;

	@InjectView(R.id.searchBox)
	SearchEditText mSearchBox;

	@InjectView(R.id.searchKey)
	TextView mSearchText;

	@InjectView(R.id.searchButton)
	Button mSearchButton;

	@InjectView(R.id.contactsList)
	PullToRefreshListView2 mContactsList;
	@InjectView(R.id.sideBar)
	SideBar indexBar;

	/**
	 * Cursor-backed adapter; every cursor swap goes through its changeCursor so the section map is
	 * rebuilt first.
	 */
	private ContactsListAdapter mAdapter;
	private IdolsDatabaseAction mDatabase;
	private AsyncIdolsLoader mAsyncIdolsLoader;

	private PPUser mUser;
	/**
	 * Selected accounts. Membership is decided by account string, so at most one entry per account
	 * is added.
	 */
	private List<PPUser> users;

	/**
	 * False while a network page load runs; an empty-keyword refresh is ignored until it turns
	 * true again.
	 */
	private boolean isAsyncLoadComplete = true;

	private TextView overlay;
	private View footView;
	private TextView more;
	private ProgressBar progress;

	private String mSearchKeyword;

	/**
	 * Users returned by remote searches, removed from the database again when the search box is
	 * cleared.
	 */
	private List<PPUser> mSearchUsers = new ArrayList<PPUser>();

	private OnScrollStateChangeListener mOnScrollStateChangeListener = new OnScrollStateChangeListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// load pending images once scrolling has stopped
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				LoadImage.getInstance().doTask();
			}
		}
	};

	/**
	 * Builds an intent for PPContactsActivity with the given user and the FLAG_MENTION flag.
	 */
	public static Intent getIntent(Context context, PPUser user) {
		Intent intent = new Intent(context, PPContactsActivity.class);
		intent.putExtra("user", user);
		intent.putExtra("flag", PPContactsActivity.FLAG_MENTION);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forward_friendlist);

		// A restored state takes priority over the launching intent, so selections made before
		// recreation are kept.
		if (savedInstanceState != null) {
			mUser = savedInstanceState.getParcelable("user");
			users = savedInstanceState.getParcelableArrayList("users");
		} else {
			handleIntent();
		}
		mDatabase = new IdolsDatabaseAction(this);

		initWindowTitle();
		initListView();
		mSearchText.setOnClickListener(this);
		initOverlay();
		indexBar.setListView(mContactsList, overlay, mAdapter);

		loadData();
		mSearchBox.setOnSearchKeywordChangeListener(this);
		mContactsList.registOnScrollStateChangeListener(mOnScrollStateChangeListener);

	}

	private void initOverlay() {
		overlay = (TextView) getLayoutInflater().inflate(R.layout.overlay, null);
		// The overlay sits directly in the window, not in the layout, and neither touches nor
		// focus reach it. It must therefore be removed by hand in onDestroy.
		getWindowManager().addView(
				overlay,
				new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
						WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
						WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
								| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT));
	}

	protected void onDestroy() {
		super.onDestroy();
		// The adapter owns the current cursor, so it is closed here along with the database, a
		// running loader and the window overlay.
		Cursor c = mAdapter.getCursor();
		if (c != null)
			c.close();
		if (mDatabase != null) {
			mDatabase.close();
			mDatabase = null;
		}
		if (mAsyncIdolsLoader != null) {
			mAsyncIdolsLoader.cancel(true);
			mAsyncIdolsLoader = null;
		}
		if (overlay != null) {
			getWindowManager().removeView(overlay);
			overlay = null;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("user", mUser);
		// The cast holds because users only ever comes from getParcelableArrayList or
		// getParcelableArrayListExtra, which return ArrayList.
		outState.putParcelableArrayList("users", (ArrayList<? extends Parcelable>) users);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	private void handleIntent() {
		Intent intent = getIntent();
		mUser = intent.getParcelableExtra("user");
		users = intent.getParcelableArrayListExtra("users");
	}

	private void initWindowTitle() {
		// mUser must already be set, from the intent or saved state, or this line fails.
		mWindowTitle.setText(mUser.getNick());

		mUpdateButton.setOnClickListener(this);
		mUpdateButton.setText(R.string.ok);

		mBackButton.setVisibility(View.VISIBLE);
		mBackButton.setOnClickListener(this);
	}

	private void initListView() {
		mContactsList.setEmptyView(emptyView);
		// The empty view starts blank; it only shows the no-data text after a load or a search has
		// finished.
		emptyView.setText(null);
		mAdapter = new ContactsListAdapter(this, null, mContactsList);
		initFoot();
		mContactsList.setAdapter(mAdapter);
		mContactsList.setOnItemClickListener(this);
		// The footer is added before setAdapter.
		mAdapter.registerDataSetObserver(new HomeListDatasetObserver(mContactsList));
		mContactsList.setonRefreshListener(new OnRefreshListener() {

			public void onRefresh() {
				String keyword = mSearchBox.getText().toString().trim();
				refresh(keyword);
			}
		});
	}

	/**
	 * A non-empty keyword starts a remote search only when the previous one has finished and the
	 * cache holds data. Otherwise the pull-to-refresh header is closed at once. An empty keyword
	 * wipes the cached list and reloads it from the network at index 0, with refreshHead set.
	 */
	private void refresh(String keyword) {
		if (keyword != null && !keyword.equals("")) {
			if (mSearchBox.isSearchComplete() && mDatabase.hasData(mUser)) {
				mSearchBox.startSearch(mUser, this, keyword, mOnSearchListener);
				emptyView.setText("正在搜索...");
			} else {
				mContactsList.onRefreshComplete(true);
			}
			hideSoftKeyboard();
		} else {
			if (isAsyncLoadComplete) {
				mDatabase.deleteAll(mUser);
				// With refreshHead set, loadNetworkData skips the centre progress bar and its
				// callback closes the pull-to-refresh header.
				refreshHead = true;
				loadData();
			}
		}
	}

	private void initFoot() {
		footView = LayoutInflater.from(this).inflate(R.layout.list_sendrecords_footer, null);
		progress = (ProgressBar) footView.findViewById(R.id.footer_progress);
		more = (TextView) footView.findViewById(R.id.footer_text);
		footView.setVisibility(View.VISIBLE);
		more.setVisibility(View.VISIBLE);
		more.setText(getResources().getString(R.string.look_more));
		more.setTextColor(Color.BLACK);
		footView.setEnabled(true);
		progress.setVisibility(View.GONE);
		// Loading more passes the number of cached rows as the start index, so the next page
		// follows what is already stored. With an empty cache no request is made.
		footView.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				progress.setVisibility(View.VISIBLE);
				more.setText(getResources().getString(R.string.loading));
				footView.setEnabled(false);
				Cursor c = mDatabase.getAllIdols(mUser);
				int count = c.getCount();
				c.close();
				if (count > 0)
					loadNetworkData(count);
			}
		});
		mContactsList.addFooterView(footView);
	}

	private void loadData() {
		if (mDatabase.hasData(mUser))
			loadLocalData();
		else
			loadNetworkData(0);
	}

	/**
	 * Set only by an empty-keyword pull-to-refresh and cleared by the load callback.
	 */
	private boolean refreshHead = false;

	private void loadNetworkData(int index) {
		isAsyncLoadComplete = false;
		if (!refreshHead) {
			mLoadingProgress.setVisibility(View.VISIBLE);
			mContactsList.getEmptyView().setVisibility(View.INVISIBLE);
		}
		// The callback re-reads the whole list from the database, so rows from every page loaded
		// so far are shown.
		mAsyncIdolsLoader = new AsyncIdolsLoader(this, mUser, new OnLoadCompleteListener() {

			public void onLoadComplete() {
				loadLocalData();
				mLoadingProgress.setVisibility(View.GONE);
				if (refreshHead) {
					mContactsList.onRefreshComplete(true);
					refreshHead = false;
				}
				isAsyncLoadComplete = true;
				// The no-data text is set only now, so an empty list shows nothing before the
				// first load completes.
				emptyView.setText(R.string.no_data);
			}
		}, index);
		mAsyncIdolsLoader.execute(mUser, mDatabase);
	}

	private void loadLocalData() {
		// The null checks cover a call arriving after onDestroy has cleared mDatabase.
		if (mDatabase != null && mUser != null) {
			Cursor c = mDatabase.getAllIdols(mUser);
			mAdapter.changeCursor(c);
			footRefreashOver(c.getCount());
		}
	}

	private void footRefreashOver(int count) {
		more.setVisibility(View.VISIBLE);
		more.setTextColor(Color.BLACK);
		progress.setVisibility(View.GONE);
		// Pages hold 200 rows, so only a count that is a multiple of 200 may have more. For
		// example, 400 keeps "look more" enabled, while 350 means the last page was short and the
		// footer is disabled. A count of 0 also leaves it enabled.
		if (count % 200 != 0) {
			footView.setEnabled(false);
			more.setText(getResources().getString(R.string.no_more));
		} else {
			footView.setEnabled(true);
			more.setText(getResources().getString(R.string.look_more));
		}
	}

	class ContactsListAdapter extends CursorAdapter implements SectionIndexer {

		private LayoutInflater mInflater;

		/**
		 * Maps the char code of a sort-key initial to the first cursor position of its run, for
		 * example heads A, A, B give {A: 0, B: 2}.
		 */
		private HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();

		public ContactsListAdapter(Context context, Cursor c, ListView listView) {
			super(context, c);
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			initMap(c);
		}

		/**
		 * Walks the whole cursor and puts an entry each time the initial differs from the previous
		 * row's. An empty sort key counts as char 0. If an initial reappears after another one,
		 * its later position overwrites the earlier. The cursor's position is restored afterwards.
		 */
		private void initMap(Cursor c) {
			map.clear();
			char preLable = 0;
			if (c != null) {
				int postion = c.getPosition();
				c.moveToFirst();
				while (!c.isAfterLast()) {
					String sort_key_head = c.getString(c.getColumnIndex("sort_key_head"));
					char charLable = 0;
					if (sort_key_head.length() > 0)
						charLable = sort_key_head.charAt(0);
					if (c.getPosition() == 0) {
						map.put((int) charLable, 0);
						preLable = charLable;
					} else {
						if (preLable != charLable) {
							map.put((int) charLable, c.getPosition());
							preLable = charLable;
						}
					}
					c.moveToNext();
				}
				c.moveToPosition(postion);
			}
		}

		public void changeCursor(Cursor cursor) {
			// The map is rebuilt before the swap because super.changeCursor can trigger a rebind
			// that reads it.
			initMap(cursor);
			super.changeCursor(cursor);
		}

		/**
		 * Builds a PPUser from the row at position.
		 */
		public Object getItem(int position) {
			Cursor c = getCursor();
			c.moveToPosition(position);
			PPUser user = new PPUser();
			user.setAccount(c.getString(c.getColumnIndex("idol_account")));
			user.setDomain(c.getString(c.getColumnIndex("domain")));
			user.setNick(c.getString(c.getColumnIndex("nickname")));
			user.setHeadUrl(c.getString(c.getColumnIndex("head")));
			user.setFanNum(c.getInt(c.getColumnIndex("fansnum")));
			user.setIdolNum(c.getInt(c.getColumnIndex("idolnum")));
			user.setType(c.getInt(c.getColumnIndex("type")));
			user.setMention_counts(c.getInt(c.getColumnIndex("mention_counts")));
			return user;
		}

		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View view = mInflater.inflate(R.layout.list_friendlist_item, null);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.headImage = (ImageView) view.findViewById(R.id.head);
			viewHolder.nick = (TextView) view.findViewById(R.id.nick);
			viewHolder.check = (CheckBox) view.findViewById(R.id.check);
			viewHolder.section = (LinearLayout) view.findViewById(R.id.section);
			viewHolder.textview = (TextView) view.findViewById(R.id.textview);

			view.setTag(viewHolder);
			return view;
		}

		public void bindView(View view, Context context, Cursor cursor) {
			final ViewHolder viewHolder = (ViewHolder) view.getTag();

			String account = cursor.getString(cursor.getColumnIndex("idol_account"));
			String headUrl = cursor.getString(cursor.getColumnIndex("head"));
			String nick = cursor.getString(cursor.getColumnIndex("nickname"));
			String headKey = cursor.getString(cursor.getColumnIndex("sort_key_head"));

			// A header is drawn only on the row whose position equals its initial's entry, so each
			// run gets one header.
			if (headKey.length() > 0 && map.containsKey((int) headKey.charAt(0))
					&& map.get((int) headKey.charAt(0)) == cursor.getPosition()) {
				setSection(viewHolder.section, viewHolder.textview, headKey);
			} else {
				viewHolder.section.setVisibility(View.GONE);
				viewHolder.textview.setVisibility(View.GONE);
			}

			final PPUser ppuser = new PPUser();
			ppuser.setAccount(account);
			ppuser.setNick(nick);
			ppuser.setHeadUrl(headUrl);

			SpannableStringBuilder decoNick = rebuildNickBySearchKeyword(nick, headKey);
			viewHolder.nick.setText(decoNick);

			viewHolder.headImage.setTag(headUrl);
			LoadImage.getInstance().addTask(headUrl, viewHolder.headImage, R.drawable.pp_default_head);
			final boolean isInCheckedList = isInCheckedList(account);
			// The listener is replaced before setChecked below because recycled views still carry
			// the previous row's listener. Setting the state first would add or remove the wrong
			// user.
			viewHolder.check.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						// Membership is checked at this moment, so a row that is already
						// selected is not added a second time when its box is checked again.
						if (!isInCheckedList(ppuser.getAccount()))
							users.add(ppuser);
					} else {
						users.remove(ppuser);
					}
				}
			});
			if (isInCheckedList) {
				viewHolder.check.setChecked(true);
			} else {
				viewHolder.check.setChecked(false);
			}
		}

		class ViewHolder {
			CheckBox check;
			ImageView headImage;
			TextView nick;
			LinearLayout section;
			TextView textview;
		}

		/**
		 * Highlights the keyword in red. An all-Hanzi keyword is matched against the upper-cased
		 * nick. Any other keyword is matched against the sort key, whose positions are applied to
		 * the nick. Every non-overlapping match is coloured, for example keyword AB in key ABAB
		 * marks 0 to 2 and 2 to 4.
		 */
		private SpannableStringBuilder rebuildNickBySearchKeyword(String nick, String head) {
			String key = nick.toUpperCase();
			SpannableStringBuilder style = new SpannableStringBuilder(nick);
			if (StringUtil.isAllHanzi(mSearchKeyword)) {
				key = nick.toUpperCase();
				int index = key.indexOf(mSearchKeyword);
				if (index >= 0) {
					style.setSpan(new ForegroundColorSpan(Color.RED), index, index + mSearchKeyword.length(),
							Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				}
			} else {
				key = head;
			}
			if (mSearchKeyword == null || mSearchKeyword.equals(""))
				return style;
			List<Region> regions = new ArrayList<Region>();
			int start = 0, i = 0, len = key.length();
			while ((i = key.indexOf(mSearchKeyword, start)) >= 0 && start < len) {
				Region region = new Region();
				region.start = i;
				region.end = i + mSearchKeyword.length();
				regions.add(region);
				start = i + mSearchKeyword.length();
			}
			for (Region region : regions) {
				// The sort key can be longer than the nick, so matches starting past the nick are
				// skipped and the rest are clamped to its length.
				if (region.start >= style.length())
					continue;
				style.setSpan(new ForegroundColorSpan(Color.RED), region.start, Math.min(region.end, style.length()),
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}
			return style;
		}

		private void setSection(LinearLayout header, TextView text, String label) {
			header.setVisibility(View.VISIBLE);
			text.setVisibility(View.VISIBLE);
			text.setBackgroundColor(0xffaabbcc);
			text.setTextColor(Color.WHITE);
			// The header shows only the first character of the sort key.
			text.setText(label.substring(0, 1));
			text.setTextSize(20);
			text.setPadding(5, 0, 0, 0);
			text.setGravity(Gravity.CENTER_VERTICAL);
		}

		@Override
		public Object[] getSections() {
			Object[] sections = new Object[map.size()];
			return sections;
		}

		@Override
		public int getPositionForSection(int section) {
			// The section index is treated as a character code, for example 'B' (66) gives the
			// first B row or -1 if none exists.
			return map.containsKey(section) ? map.get(section) : -1;
		}

		@Override
		public int getSectionForPosition(int position) {
			return position;
		}

		class Region {
			int start;
			int end;
		}
	}

	public void beforeKeywordChanged(CharSequence s, int start, int count, int after) {

	}

	public void onKeywordChanged(CharSequence s, int start, int before, int count) {

	}

	/**
	 * Clearing the box stops any remote search, deletes its fetched users from the database and
	 * shows the full cache again. Any other text shows the search button, wired to a remote search
	 * for this keyword, and runs an upper-cased local search.
	 */
	public void afterKeywordChanged(Editable s) {
		final String keyword = s.toString().trim();
		Cursor c = null;
		if (keyword == null || keyword.equals("")) {
			mSearchButton.setVisibility(View.GONE);
			mSearchBox.cancel();
			mSearchBox.stopSearch();
			mDatabase.deleteUsers(mSearchUsers, mUser);
			c = mDatabase.getAllIdols(mUser);
			mSearchKeyword = null;
		} else {
			mSearchButton.setVisibility(View.VISIBLE);
			mSearchButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					refresh(keyword);
				}
			});
			String upperKeyword = keyword.toUpperCase();
			if (mDatabase == null)
				return;
			c = mDatabase.search(mUser, upperKeyword);
			// The keyword is stored before the cursor swap so the rebound rows are highlighted
			// with it.
			mSearchKeyword = upperKeyword;
		}
		mAdapter.changeCursor(c);
	}

	private OnSearchListener mOnSearchListener = new OnSearchListener() {

		// Non-empty results are collected in mSearchUsers and the local search is run again to
		// show them. Whether or not anything was found, the search is then marked stopped and the
		// refresh header closed.
		public void onSearch(String key, List<PPUser> users) {
			if (users != null && !users.isEmpty()) {
				mSearchUsers.addAll(users);
				if (mDatabase == null)
					return;
				Cursor c = mDatabase.search(mUser, key.toUpperCase());
				mAdapter.changeCursor(c);
			}
			emptyView.setText("无数据");
			mSearchBox.stopSearch();
			mContactsList.onRefreshComplete(true);
		}
	};

	private void hideSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = getCurrentFocus();
		// Without a focused view there is no window token, so the keyboard is left as is.
		if (view != null)
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	private boolean isInCheckedList(String account) {
		for (PPUser u : users) {
			if (u.getAccount().equals(account)) {
				return true;
			}
		}
		return false;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CheckBox checkBox = (CheckBox) view.findViewById(R.id.check);
		PPUser puser = (PPUser) parent.getItemAtPosition(position);
		String account = puser.getAccount();
		// setChecked here also fires the row listener set in bindView, so the isInCheckedList
		// guards keep each account in the list only once.
		if (checkBox.isChecked()) {
			checkBox.setChecked(false);
			if (isInCheckedList(account)) {
				users.remove(puser);
			}
		} else {
			checkBox.setChecked(true);
			if (!isInCheckedList(account)) {
				users.add(puser);
			}
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_function:
			setResultAndFinish();
			break;
		case R.id.btn_menu:
			hidenSoftInput();
			// The loader is cancelled before finishing without setting a result, so the caller
			// gets the default cancelled result.
			if (mAsyncIdolsLoader != null)
				mAsyncIdolsLoader.cancel(true);
			finish();
			break;
		default:
			break;
		}
	}

	private void setResultAndFinish() {
		Log.e("xxxxxxxxxxxx", "users.size() " + users.size());
		hidenSoftInput();
		Intent data = new Intent();
		data.putParcelableArrayListExtra("users", (ArrayList<? extends Parcelable>) users);
		// The selected users are returned with RESULT_OK.
		setResult(RESULT_OK, data);
		finish();
	}

	private void hidenSoftInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the search box's token, so this works wherever focus currently is.
		imm.hideSoftInputFromWindow(mSearchBox.getWindowToken(), 0);
	}

}
