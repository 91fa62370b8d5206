/*
 * Shows the idols of the user passed in the "user" extra in a list grouped by first letter. Rows
 * are read from a local database, which is filled from the network when it is empty, when the
 * refresh button is pressed or when the footer is tapped. Typing a keyword filters the rows
 * locally, and the search button runs a remote search. Users found by the remote search are
 * written into the database and removed again when the keyword is cleared and on destroy.
 * Depending on flag, a tapped row is either returned to the caller as a mention result or opened
 * in a user info screen. Every cursor swap goes through ContactsListAdapter.changeCursor, which
 * rebuilds the letter-group map first.
 */
package com.galvatix.pp.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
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
import com.galvatix.pp.database.action.IdolsDatabaseAction;
import com.galvatix.pp.tasks.AsyncIdolsLoader;
import com.galvatix.pp.tasks.AsyncIdolsLoader.OnLoadCompleteListener;
import com.galvatix.pp.utils.LoadImage;
import com.galvatix.pp.utils.SoftKeyboardUtil;
import com.galvatix.pp.utils.StringUtil;
import com.galvatix.pp.views.SearchEditText;
import com.galvatix.pp.views.SearchEditText.OnSearchKeywordChangeListener;
import com.galvatix.pp.views.SearchEditText.OnSearchListener;
import com.galvatix.pp.views.SideBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import roboguice.inject.InjectView;

public class PPContactsActivity extends BaseActivity implements
		OnSearchKeywordChangeListener, OnItemClickListener, OnClickListener {
	public static final int FLAG_MENTION = 1;// 为发送微博传回@人员信息
	public static final int FLAG_SEARCH = 2;// 为查看成员信息
	public static final String EXTRA_RESULT = "idol";

    private PPUser mUser;
    private IdolsDatabaseAction mDatabase;
    /**
     * Starts true so the refresh button works before any load has run. loadNetworkData sets it
     * false and the load-complete callback sets it true again.
     */
    private boolean isAsyncLoadComplete = true;

    private AsyncIdolsLoader mAsyncIdolsLoader;
    /**
     * Collects the users returned by each remote search in onSearch. The list is passed to
     * deleteUsers when the keyword is cleared and in onDestroy.
     */
    private List<PPUser> mSearchUsers = new ArrayList<PPUser>();

    /**
     * Either FLAG_MENTION or FLAG_SEARCH, taken from the intent or from saved state. onItemClick
     * uses it to decide whether a tapped row is returned or opened.
     */
    private int flag;
    /**
     * Holds the upper-cased keyword while the search box has text and null otherwise.
     * rebuildNickBySearchKeyword reads it to highlight matches.
     */
    private String mSearchKeyword;// 搜索关键字

    private ProgressBar progress;
    private TextView more;
    private View footView;
    @InjectView(R.id.sideBar)
    SideBar indexBar;
    private TextView overlay;
    @InjectView(R.id.emptyView)
    TextView emptyView;

    @InjectView(R.id.windowTitle)
	TextView mWindowTitle;
	@InjectView(R.id.btn_menu)
	Button mBackButton;// 关闭当前窗口
	@InjectView(R.id.loadingProgress)
	ProgressBar mLoadingProgress;// 加载进度条
	@InjectView(R.id.btn_function)
	Button mUpdateButton;// 更新数据
	@InjectView(R.id.searchBox)
	SearchEditText mSearchBox;// 搜索关键字输入框
	@InjectView(R.id.searchButton)
	Button mSearchButton;// 搜索按钮
	@InjectView(R.id.contactsList)
    ListView mContactsList;// 联系人列表
	@InjectView(R.id.searchKey)
	TextView mSearchText;// 搜索标题文字
	@InjectView(R.id.searchTitle)
	LinearLayout mSearchTitle;// 搜索标题
	private ContactsListAdapter mAdapter;

    /**
     * Builds the intent that starts this screen. handleIntent reads back the "user" and "flag"
     * extras set here.
     */
    public static Intent getIntent(Context context, PPUser user, int flag) {
		Intent intent = new Intent(context, PPContactsActivity.class);
		intent.putExtra("user", user);
		intent.putExtra("flag", flag);
		return intent;
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);
        // On recreation, the values stored by onSaveInstanceState are used instead of the intent
        // extras.
        if (savedInstanceState != null) {
            mUser = savedInstanceState.getParcelable("user");
            flag = savedInstanceState.getInt("flag");
        } else {
            handleIntent();
        }
        mDatabase = new IdolsDatabaseAction(this);
        initWindowTitle();
        // initListView creates mAdapter, and initOverlay creates overlay, so both must run before
        // indexBar.setListView receives them.
        initListView();
        mSearchText.setOnClickListener(this);
        initOverlay();
        indexBar.setListView(mContactsList, overlay, mAdapter);
        // Runs after mDatabase exists, because loadData queries it to choose between the local and
        // the network path.
        loadData();
        mSearchBox.setOnSearchKeywordChangeListener(this);
        mContactsList.setOnScrollListener(mOnScrollStateChangeListener);
    }

    private void initOverlay() {
        // The overlay is added straight to the window manager as a translucent window that takes
        // no focus or touches, so it is removed again in onDestroy.
        overlay = (TextView) getLayoutInflater().inflate(R.layout.overlay, null);
        getWindowManager().addView(
                overlay,
                new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.TYPE_APPLICATION,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        PixelFormat.TRANSLUCENT));
    }

    protected void onDestroy() {
        super.onDestroy();

        if (overlay != null) {
            getWindowManager().removeView(overlay);
        }

        // CursorAdapter.changeCursor closes each replaced cursor, so only the cursor currently
        // held by the adapter is left to close here.
        Cursor c = mAdapter.getCursor();
        if (c != null) {
            c.close();
        }

        if (mDatabase != null) {
            // Search-added users are deleted before the database is closed and set to null. After
            // that, a late load callback makes loadLocalData skip its query.
            mDatabase.deleteUsers(mSearchUsers, mUser);
            mDatabase.close();
            mDatabase = null;
        }

        if (mAsyncIdolsLoader != null) {
            mAsyncIdolsLoader.cancel(true);
            mAsyncIdolsLoader = null;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable("user", mUser);
        outState.putInt("flag", flag);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

	/**
	 * 处理Intent 传递过来的数据
	 */
	private void handleIntent() {
		Intent intent = getIntent();
		mUser = intent.getParcelableExtra("user");
		// Falls back to FLAG_SEARCH when the extra is absent, so rows open user info by default.
		flag = intent.getIntExtra("flag", FLAG_SEARCH);
	}

	/**
	 * 初始化标题栏
	 */
	private void initWindowTitle() {
		Resources mResources = getResources();
		mWindowTitle.setText(mResources.getString(R.string.contact));
		mUpdateButton.setText(mResources.getString(R.string.update));
		mUpdateButton.setOnClickListener(this);
		mBackButton.setVisibility(View.VISIBLE);
		mBackButton.setOnClickListener(this);
	}

	/**
	 * 初始化 联系人列表
	 */
    private void initListView() {
        mContactsList.setEmptyView(emptyView);
        // The empty text stays blank until a network load or search completes and sets no_data, so
        // an empty list does not claim "no data" while loading.
        emptyView.setText(null);
        // Starts with a null cursor; initMap skips a null cursor and leaves the group map empty.
        mAdapter = new ContactsListAdapter(this, null, mContactsList);
        // The footer is added before setAdapter, which older ListView versions require.
        initFoot();
        mContactsList.setAdapter(mAdapter);
        mContactsList.setOnItemClickListener(this);
        mAdapter.registerDataSetObserver(new HomeListDatasetObserver(
                mContactsList));
    }

    private void initFoot() {
        footView = LayoutInflater.from(this).inflate(
                R.layout.list_sendrecords_footer, null);
        progress = (ProgressBar) footView.findViewById(R.id.footer_progress);
        more = (TextView) footView.findViewById(R.id.footer_text);
        footView.setVisibility(View.VISIBLE);
        more.setVisibility(View.VISIBLE);
        more.setText(this.getResources().getString(R.string.look_more));
        more.setTextColor(Color.BLACK);
        footView.setEnabled(true);
        progress.setVisibility(View.GONE);
        // Tapping the footer disables it against repeat taps and uses the number of cached rows as
        // the start offset of the next network page. For example, 200 rows give
        // loadNetworkData(200). With zero rows nothing is loaded.
        footView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                progress.setVisibility(View.VISIBLE);
                more.setText(PPContactsActivity.this.getResources().getString(
                        R.string.loading));
                footView.setEnabled(false);
                Cursor c = mDatabase.getAllIdols(mUser);
                int count = c.getCount();
                c.close();
                if (count > 0) {
                    loadNetworkData(count);
                }
            }
        });
        mContactsList.addFooterView(footView);
    }

	/**
	 * 加载偶像列表信息数据
	 */
	private void loadData() {
		// Goes to the network, starting at offset 0, only when the database has no rows for this
		// user.
		if (mDatabase.hasData(mUser)) {
			loadLocalData();
		} else {
			loadNetworkData(0);
		}
	}

	/**
	 * 查询网络数据
	 * 
	 * @param start
	 */
    private void loadNetworkData(int start) {
        isAsyncLoadComplete = false;
        mLoadingProgress.setVisibility(View.VISIBLE);
        // Hides the empty view so it is not shown while the loader runs.
        mContactsList.getEmptyView().setVisibility(View.INVISIBLE);

        mAsyncIdolsLoader = new AsyncIdolsLoader(this, mUser,
                new OnLoadCompleteListener() {
                    @Override
                    public void onLoadComplete() {
                        loadLocalData();
                        mLoadingProgress.setVisibility(View.GONE);
                        isAsyncLoadComplete = true;
                        emptyView.setText(R.string.no_data);
                    }
                }, start);
        // The start offset goes to the constructor, and the user and database are passed as task
        // arguments.
        mAsyncIdolsLoader.execute(mUser, mDatabase);
    }

	/**
	 * 查询本地数据库
	 */
    private void loadLocalData() {
        // Skipped once onDestroy has nulled mDatabase, or when no user was passed.
        if (mDatabase != null && mUser != null) {
            Cursor c = mDatabase.getAllIdols(mUser);
            mAdapter.changeCursor(c);
            footRefreashOver(c.getCount());
        }
    }

    /**
     * @param cnt
     * 动态请求列表长度：200的整数倍时显示'点击加载更多'
     */
    private void footRefreashOver(int cnt) {
        more.setVisibility(View.VISIBLE);
        more.setTextColor(Color.BLACK);
        progress.setVisibility(View.GONE);
        // Pages come in multiples of 200, so a count off that grid is taken as the end. For
        // example, 350 gives no_more with the footer disabled, while 400 and 0 both give look_more
        // with the footer enabled.
        if (cnt % 200 != 0) {
            footView.setEnabled(false);
            more.setText(this.getResources().getString(R.string.no_more));
        } else {
            footView.setEnabled(true);
            more.setText(this.getResources().getString(R.string.look_more));
        }
    }

    /**
     * bindView only queues avatar loads, and they run once scrolling reaches idle, so flinging
     * does not fetch images.
     */
    private AbsListView.OnScrollListener mOnScrollStateChangeListener =
        new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    LoadImage.getInstance().doTask();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
            }
        };

	@Override
	public void beforeKeywordChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onKeywordChanged(CharSequence s, int start, int before,
			int count) {

	}

	@Override
	public void afterKeywordChanged(Editable s) {

		final String keyword = s.toString().trim();

		Cursor c = null;
		if (keyword != null && !keyword.equals("")) {
			mSearchButton.setVisibility(View.VISIBLE);
			// The listener is replaced on every keyword change, so a click always searches with
			// the latest keyword. The keyboard is hidden even when an earlier remote search is
			// still running and no new one starts.
			mSearchButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					if (mSearchBox.isSearchComplete()) {
						mSearchBox.startSearch(mUser, PPContactsActivity.this,
								keyword, mOnSearchListener);
						emptyView.setText("正在搜索...");

					}

					hideSoftKeyboard();
				}
			});

			showSearchTitle(keyword);

			// The local query uses the upper-cased keyword, and the same form is stored for
			// highlighting, which compares against the upper-cased nickname.
			String upperKeyword = keyword.toUpperCase();
			// Returns before changeCursor, leaving the current list in place once the database has
			// been closed.
			if (mDatabase == null) {
				return;
			}
			c = mDatabase.search(mUser, upperKeyword);

			mSearchKeyword = upperKeyword;
		} else {
			// Clearing the keyword stops any remote search, drops the users it added, and restores
			// the full list.
			mSearchButton.setVisibility(View.GONE);
			mSearchBox.cancel();
			mSearchBox.stopSearch();

			mDatabase.deleteUsers(mSearchUsers, mUser);

			dismissSearchTitle();

			c = mDatabase.getAllIdols(mUser);
			mSearchKeyword = null;
		}

		mAdapter.changeCursor(c);
	}

	/**
	 * A non-empty remote result is recorded in mSearchUsers, and the local search is re-run so the
	 * new rows appear. An empty result only sets the empty text and ends the search.
	 */
	private OnSearchListener mOnSearchListener = new OnSearchListener() {

		@Override
		public void onSearch(String key, List<PPUser> users) {

			if (users == null || users.isEmpty()) {
			} else {
				mSearchUsers.addAll(users);

				if (mDatabase == null) {
					return;
				}

				// Upper-cases the key the same way afterKeywordChanged does, so both queries use
				// matching input.
				Cursor c = mDatabase.search(mUser, key.toUpperCase());
				mAdapter.changeCursor(c);
			}

			emptyView.setText(R.string.no_data);
			mSearchBox.stopSearch();
		}
	};

	/**
	 * 搜索结束后，隐藏软件盘
	 */
    private void hideSoftKeyboard() {

		// 关闭软件盘
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = getCurrentFocus();
		if (view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * 显示搜索标题[例如“@关键字”]
	 */
	private void showSearchTitle(String keyword) {
		mSearchTitle.setVisibility(View.VISIBLE);
		mSearchText.setText("@" + keyword);
	}

	/**
	 * 消退搜索标题
	 */
	private void dismissSearchTitle() {

		mSearchText.setText(null);
		mSearchTitle.setVisibility(View.GONE);
	}

    @Override
    public void onItemClick(AdapterView<?> view, View arg1, int position,
            long index) {
        // getItemAtPosition returns the PPUser built by the adapter's getItem. The footer row
        // yields null, which the check skips.
        PPUser user = (PPUser) mContactsList.getItemAtPosition(position);
        if (user != null) {
            if (flag == FLAG_MENTION) {
                // The mention counter is incremented and stored under the current account before
                // the user is returned.
                user.setMention_counts(user.getMention_counts()+1);
                mDatabase.updateUser(user, mUser.getAccount());
                setResultAndFinish(user);
            } else {

                Intent intent = new Intent(this, PPUserInfoActivity.class);
                intent.putExtra("user", user);
                startActivity(intent);
            }
        }
    }

	@Override
	public void onClick(View v) {
        switch (v.getId()) {

        // Tapping the "@keyword" title returns a new user that carries only the typed nickname, so
        // the caller can mention a name that is not in the list.
        case R.id.searchKey:
            PPUser user = new PPUser();
            user.setNick(mSearchBox.getText().trim());
            setResultAndFinish(user);
            break;
        case R.id.btn_menu:
            // Cancels a running loader before finishing, so its callback does not reload the list
            // after the screen has been left.
            if (mAsyncIdolsLoader != null) {
                mAsyncIdolsLoader.cancel(true);
            }
            finish();
            SoftKeyboardUtil.dismissSoftKeyboard(this);
            break;
        case R.id.btn_function:
            // Refresh is ignored while a load is running. Otherwise it deletes the user's rows and
            // empties the list. loadData then takes the network branch when hasData finds nothing.
            if (isAsyncLoadComplete) {
                mDatabase.deleteAll(mUser);
                mAdapter.changeCursor(null);

                loadData();
            }
            break;
        }

    }

    public void onBackPressed() {
        super.onBackPressed();
        SoftKeyboardUtil.dismissSoftKeyboard(this);
    }

	/**
	 * 
	 * 通过@返回启动本Activity时 需要使用到
	 * 
	 * @param user @的用户
	 */
	private void setResultAndFinish(PPUser user) {

		// The caller reads the chosen user under EXTRA_RESULT, with RESULT_OK.
		Intent intent = new Intent();
		intent.putExtra(EXTRA_RESULT, user);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	/**
	 * Turns cursor rows into contact views and serves as the SectionIndexer the side bar jumps
	 * with. Its map goes from the character code of each sort_key_head first letter to the row
	 * position where that letter's run starts.
	 */
	class ContactsListAdapter extends CursorAdapter implements SectionIndexer {

		private LayoutInflater mInflater;
		private HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();

		public ContactsListAdapter(Context context, Cursor c, ListView lv) {
			super(context, c);
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			initMap(c);
		}

		/**
		 * 记录每个首字母分组在列表中的起始位置
		 */
		private void initMap(Cursor c) {
			// Walks the whole cursor and records each position where the first letter changes. For
			// example, heads A, A, B, C give {A:0, B:2, C:3}. An empty head counts as code 0, and
			// a letter that reappears after another one is overwritten with its later position.
			map.clear();
            char preLabel = 0, label = 0;
            if (c != null) {
                int postion = c.getPosition();
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    String sethead = c.getString(c
                            .getColumnIndex("sort_key_head"));

                    label = 0;
                    if (sethead.length() > 0) {
                        label = sethead.charAt(0);
                    }

                    if (c.getPosition() == 0) {
                        map.put((int) label, 0);
                        preLabel = label;
                    } else if (preLabel != label) {
                        map.put((int) label, c.getPosition());
                        preLabel = label;
                    }
                    c.moveToNext();
                }
                // Puts the cursor back where it was, because the walk moves the same cursor the
                // adapter binds from.
                c.moveToPosition(postion);
            }

		}

		public void changeCursor(Cursor cursor) {
			// The map is rebuilt before the swap so that it matches the new cursor when rows are
			// bound.
			initMap(cursor);
			super.changeCursor(cursor);
		}

		@Override
		public Object getItem(int position) {
            // Moves the shared cursor to the row and builds a new PPUser from its columns on each
            // call.
            Cursor c = this.getCursor();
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

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View v = mInflater.inflate(R.layout.list_item_contact, null);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.headImage = (ImageView) v.findViewById(R.id.head);
			viewHolder.nick = (TextView) v.findViewById(R.id.nick);
            viewHolder.section = (LinearLayout) v.findViewById(R.id.section);
            viewHolder.textview = (TextView) v.findViewById(R.id.textview);
			v.setTag(viewHolder);
			return v;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			ViewHolder viewHolder = (ViewHolder) view.getTag();
			String headUrl = cursor.getString(cursor.getColumnIndex("head"));
            String nick = cursor.getString(cursor.getColumnIndex("nickname"));
            String sort_key_head = cursor.getString(cursor.getColumnIndex("sort_key_head"));
            // The letter header is shown only on the row whose position is the start recorded in
            // map for its letter. Every other row hides it.
            if ((sort_key_head.length() > 0)
                    && map.containsKey((int) sort_key_head.charAt(0))
                    && map.get((int) sort_key_head.charAt(0)).intValue() == cursor
                            .getPosition()) {
                setSection(viewHolder.section, viewHolder.textview,
                        sort_key_head);
            } else {
                viewHolder.section.setVisibility(View.GONE);
                viewHolder.textview.setVisibility(View.GONE);
            }
            
            // Rows with no active keyword get the plain nickname.
            SpannableStringBuilder decoNick = rebuildNickBySearchKeyword(nick, sort_key_head);
			viewHolder.nick.setText(decoNick);
			viewHolder.headImage.setTag(headUrl);
			// The load is only queued here. The scroll listener runs the queue when scrolling
			// stops.
			LoadImage.getInstance().addTask(headUrl, viewHolder.headImage, R.drawable.pp_default_head);

		}

		class ViewHolder {
			ImageView headImage;
			TextView nick;
            LinearLayout section;
            TextView textview;
            CheckBox check;
        }

		/**
		 * A match span from start (inclusive) to end (exclusive) in the compared string.
		 */
		class Region {

			int start;
			int end;
		}

        /**
         * 将昵称中与搜索关键字匹配的部分标红
         */
        private SpannableStringBuilder rebuildNickBySearchKeyword(String nick,
                String spellHead) {
            // An all-Hanzi keyword is matched in the upper-cased nickname. Any other keyword is
            // matched in spellHead, and the match positions are applied to the nickname by index.
            // For example, keyword "ZS" with head "ZSAN" and a two-character nickname gives a span
            // from 0 to 2, which covers both characters.
            String upperNick = nick.toUpperCase();
            SpannableStringBuilder style = new SpannableStringBuilder(nick);
            String compareString = null;
            if (StringUtil.isAllHanzi(mSearchKeyword)) {
                compareString = upperNick;
                int start = compareString.indexOf(mSearchKeyword);
                if (start >= 0) {
                    style.setSpan(new ForegroundColorSpan(Color.RED), start,
                            start + mSearchKeyword.length(),
                            Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }
            } else {
                compareString = spellHead;
            }
            // A null or empty keyword leaves the nickname unhighlighted.
            if (mSearchKeyword == null || mSearchKeyword.equals("")){
                return style;
            } 
            List<Region> regions = new ArrayList<Region>();
            int index = 0;
            int ndex = compareString.length();

            // Each search restarts after the previous match, so matches never overlap. For
            // example, "AA" in "AAAA" matches at 0 and 2.
            while ((index = compareString.indexOf(mSearchKeyword, index)) >= 0
                    && index < ndex) {
                Region region = new Region();
                region.start = index;
                region.end = index + mSearchKeyword.length();
                regions.add(region);
                index += mSearchKeyword.length();
            }

            for (Region region : regions) {
                // Head positions can run past the nickname, so spans starting beyond it are
                // skipped and end positions are clamped to its length.
                if (region.start >= style.length()) {
                    continue;
                }
                style.setSpan(new ForegroundColorSpan(Color.RED), region.start,
                        Math.min(region.end, style.length()), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            return style;
        }

		private void setSection(LinearLayout header, TextView text, String label) {

			header.setVisibility(View.VISIBLE);
			text.setVisibility(View.VISIBLE);
			text.setBackgroundColor(0xFFAABBCC);
			text.setTextColor(0xFFFFFFFF);
			// The header shows only the first letter of the sort key.
			text.setText(label.substring(0, 1));
			text.setTextSize(20);
			text.setPadding(5, 0, 0, 0);
			text.setGravity(Gravity.CENTER_VERTICAL);
		}

		@Override
		public Object[] getSections() {
            // The array has one slot per letter group, and its entries are left null.
            Object[] sections = new Object[map.size()];
			return sections;
		}

		@Override
		public int getPositionForSection(int section) {
			// The section argument is taken as a character code, so 'B' (66) returns B's first
			// row. An absent letter returns -1.
			if (map.containsKey(section)) {
				return map.get(section);
			} else {
				return -1;
			}
		}

		@Override
		public int getSectionForPosition(int position) {
			// Returns the position unchanged as its section.
			return position;
		}

	}
}
