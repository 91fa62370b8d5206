/*
 * Shows the friends of the current home account so the user can pick who receives a private
 * message. Rows come from the local database through MutualUserDatabaseAction into allFriends. The
 * search box filters allFriends into friends, and friends is the list the adapter displays. When
 * the database has no rows, or the refresh button is tapped, AsyncMutualUser runs and its callback
 * reloads both lists from the database. The adapter groups rows under the first pinyin letter of
 * each nickname and maps each letter to its first row for the SideBar. Tapping a row opens
 * PrivateSendMessageActivity for that user and closes this screen.
 */
package com.galvatix.pp.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.bean.PPMessage;
import com.bean.PPUser;
import com.galvatix.pp.R;
import com.galvatix.pp.config.ProjectAccountHelp;
import com.galvatix.pp.database.action.MutualUserDatabaseAction;
import com.galvatix.pp.tasks.AsyncMutualUser;
import com.galvatix.pp.utils.BitmapManager;
import com.galvatix.pp.utils.PinyinHelp;
import com.galvatix.pp.utils.PinyingComparator;
import com.galvatix.pp.views.SideBar;
import com.galvatix.pp.views.WaitDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class PrivateMessageFriendListActivity extends BaseActivity {
	// data
	private List<PPUser> friends = new ArrayList<PPUser>();
	private PPUser currentUser;
	/**
	 * Unfiltered source list that the search filter reads from. It is reassigned to each database
	 * result rather than filled in place, so it is never the same list object as friends.
	 */
	private List<PPUser> allFriends = new ArrayList<PPUser>();
	/**
	 * Rebuilt on every load. onResume calls notifyDataSetChanged on it, so initData in onCreate
	 * must have set it before the first resume.
	 */
	private SendPrivateMessageListAdapter adapterDown;
	// view
	private EditText searchedittext;
	private ListView myFriends_listview;
	private LinearLayout accountArea;
	private TextView account_name;
	/**
	 * Floating letter view that SideBar shows while the index is dragged. It is added straight to
	 * the WindowManager in initView, not to the layout.
	 */
	private TextView overlay;
	private ImageView arrow;
	private ImageView refreshBtn;
	private TextView refreshBtnText;
	private RelativeLayout back_layout;
	private ImageView icon;
	private View footView;
	/**
	 * Only set in onResume. finishActivity depends on it, and the back listener that calls
	 * finishActivity is also attached in onResume.
	 */
	private InputMethodManager imm;
	private SideBar indexBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_privatemessage_myfriend_list);
		currentUser = ProjectAccountHelp.getHomeAccount(this);
		initView();
		// The footer is added before initData sets any adapter, which is the order ListView needs
		// for footers on older Android versions.
		addMyFriends_listviewFoot();
		indexBar = (SideBar) findViewById(R.id.sideBar);
		// Must run after initView, because overlay is created there.
		indexBar.setListView(myFriends_listview, overlay);
		initData(false);
		initHeadAccount();

	}

	@Override
	public void onResume() {
		adapterDown.notifyDataSetChanged();
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		super.onResume();
		initBackButton();
	}

	private void initView() {
		LayoutInflater inflater = this.getLayoutInflater();
		overlay = (TextView) inflater.inflate(R.layout.overlay, null);
		WindowManager windowManager = this.getWindowManager();
		WindowManager.LayoutParams lp;
		// FLAG_NOT_TOUCHABLE and FLAG_NOT_FOCUSABLE let touches and key input pass through the
		// overlay window to the list beneath it.
		lp = new WindowManager.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		windowManager.addView(overlay, lp);
		myFriends_listview = (ListView) findViewById(R.id.fireng_listview);
		searchedittext = (EditText) findViewById(R.id.searchedittext);
		accountArea = (LinearLayout) findViewById(R.id.account_area);
		account_name = (TextView) findViewById(R.id.account_name);
		refreshBtn = (ImageView) findViewById(R.id.right_btn);
		refreshBtn.setVisibility(View.VISIBLE);
		back_layout = (RelativeLayout) findViewById(R.id.back_layout);
		back_layout.setVisibility(View.VISIBLE);
		refreshBtnText = (TextView) findViewById(R.id.right_btn_text);
		refreshBtnText.setText("刷新");
		refreshBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				initData(true);
			}
		});
		icon = (ImageView) findViewById(R.id.icon);
		myFriends_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The footer row sits at position friends.size(), so this check keeps taps on it
				// from indexing past the end of the list.
				if (position < friends.size()) {
					writeToPrivateMessage(friends.get(position));
				}
			}
		});
		// 文本搜索框内容发生变化的监听器
		initSearchedittextChangeAction();
	}

	/**
	 * Opens a fresh database action, reads all rows for currentUser, then closes it. Callers treat
	 * a null result as an empty list.
	 */
	private List<PPUser> getDataDB() {
		MutualUserDatabaseAction muDb = new MutualUserDatabaseAction(this);
		List<PPUser> listAllUser = muDb.getAllBindPPUser(currentUser);
		muDb.close();
		return listAllUser;
	}

	/**
	 * result is true only for the refresh button. If the database has rows, they are shown at
	 * once. Otherwise a network task starts, and friends stays empty until its callback refills
	 * it. On refresh, the lists are cleared again and a network load is forced. Each path ends
	 * with a synchronous database read and a new adapter over friends.
	 */
	private void initData(boolean result) {
		currentUser = ProjectAccountHelp.getHomeAccount(PrivateMessageFriendListActivity.this);
		allFriends.clear();
		friends.clear();

		MutualUserDatabaseAction muDb = new MutualUserDatabaseAction(this);
		if (muDb.hasData(currentUser)) {
			muDb.close();
			loadLocalData();
		} else {
			muDb.close();
			this.loadNetworkData();
		}
		if (result) {
			allFriends.clear();
			friends.clear();
			loadNetworkData();
		}
		allFriends = getDataDB();
		// A new adapter rebuilds its section map from whatever friends holds at this moment.
		adapterDown = new SendPrivateMessageListAdapter(this, friends);
		myFriends_listview.setAdapter(adapterDown);
	}

	/**
	 * 首次加载的时候加载数据库中存的用户数据
	 */
	private void loadLocalData() {
		allFriends = getDataDB();
		if (allFriends == null) {
			allFriends = new ArrayList<PPUser>();
		}
		// Copies the rows into friends instead of sharing the list, so filtering friends later
		// leaves allFriends untouched.
		for (PPUser users : allFriends) {
			friends.add(users);
		}
		adapterDown = new SendPrivateMessageListAdapter(this, friends);
		myFriends_listview.setAdapter(adapterDown);
	}

	private void loadNetworkData() {
		WaitDialog.showDialog(this, "更新", true);
		AsyncMutualUser task = new AsyncMutualUser(PrivateMessageFriendListActivity.this, new AsyncMutualUser.OnLoadCompleteListener() {

			@Override
			public void onLoadComplete() {
				// This runs after the task completes and replaces the contents of friends with
				// the database rows.
				allFriends = getDataDB();
				if (allFriends == null) {
					allFriends = new ArrayList<PPUser>();
				}
				friends.clear();
				for (PPUser users : allFriends) {
					friends.add(users);
				}
				// A fresh adapter is created so the section map matches the reloaded rows.
				adapterDown = new SendPrivateMessageListAdapter(PrivateMessageFriendListActivity.this, friends);
				myFriends_listview.setAdapter(adapterDown);

			}
		});
		task.execute();
	}

	private void addMyFriends_listviewFoot() {
		LayoutInflater inflater = LayoutInflater.from(this);
		footView = inflater.inflate(R.layout.list_forward_footer, myFriends_listview, false);
		myFriends_listview.addFooterView(footView);
		footView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				footView.setEnabled(true);
			}
		});
	}

	/**
	 * 文本搜索框内容发生变化的监听器,用来根据搜索框里的内容来筛选allfriends里符合的数据，然后把筛选出来的数据赋给friends 
	 */
	private void initSearchedittextChangeAction() {
		searchedittext.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// An empty keyword restores every row. Any other keyword keeps users whose
				// nickname contains it, using String.contains, which is case-sensitive. For
				// example, "an" matches "Dan" but not "DAN". Kept rows stay in allFriends order.
				// When allFriends is null or empty, friends is left as it is.
				String filterKeyWord = searchedittext.getText().toString();
				if (allFriends != null && allFriends.size() > 0) {
					friends.clear();
					if ("".equals(filterKeyWord)) {
						for (PPUser user : allFriends) {
							friends.add(user);
						}
					} else {
						for (PPUser user : allFriends) {
							if (user.getNick().contains(filterKeyWord)) {
								friends.add(user);
							}
						}
					}
					// The adapter's override also rebuilds the letter-to-position map for the
					// filtered rows.
					adapterDown.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Copies outFriends into friends, snapshots that order into allFriends, and then sorts only
	 * friends with PinyingComparator. Searching afterwards therefore returns rows in the unsorted
	 * input order.
	 */
	public void refreshFriends(List<PPUser> outFriends) {
		friends.clear();
		for (PPUser user : outFriends) {
			friends.add(user);
		}
		allFriends = new ArrayList<PPUser>(friends);
		PinyingComparator comparator = new PinyingComparator();
		Collections.sort(friends, comparator);
		adapterDown.notifyDataSetChanged();
	}

	protected void writeToPrivateMessage(PPUser weiBoUser) {
		// Choosing the signed-in account itself does nothing.
		if (!currentUser.equals(weiBoUser)) {
			Intent privateMessageActivityIntent = new Intent(this, PrivateSendMessageActivity.class);
			PPMessage mMessage = new PPMessage();
			mMessage.setUser(weiBoUser);
			// The chosen user travels to PrivateSendMessageActivity inside a PPMessage stored
			// under the "message" extra.
			privateMessageActivityIntent.putExtra("message", mMessage);
			startActivity(privateMessageActivityIntent);
			// Finishing here means Back from the message screen skips this list.
			finish();
		}
	}

	private void initBackButton() {
		back_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});
	}

	private void finishActivity() {// 结束当前界面，返回上一个页面
		// Hides the soft keyboard opened by the search box before the screen closes.
		imm.hideSoftInputFromWindow(searchedittext.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		finish();
	}

	private void initHeadAccount() {
		arrow = (ImageView) findViewById(R.id.account_bt);
		arrow.setVisibility(View.GONE);
		accountArea.setVisibility(View.VISIBLE);
		account_name.setText(currentUser.getNick());
		// 2: Tencent account
		if (currentUser.getType() == 2) {
			icon.setBackgroundResource(R.drawable.icon_tencent);
		} else {
			icon.setBackgroundResource(R.drawable.icon_sina);
		}
	}

	@Override
	protected void onDestroy() {
		// The overlay was added directly to the WindowManager, so it has to be removed here or the
		// window leaks when the activity is destroyed.
		getWindowManager().removeView(overlay);
		super.onDestroy();
	}

	public class SendPrivateMessageListAdapter extends BaseAdapter implements SectionIndexer {
		private LayoutInflater mInflater; // 视图容器
		private List<PPUser> users;
		/**
		 * Key is the uppercase first pinyin letter as an int character code, and value is the
		 * first row of that letter's run.
		 */
		private HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();

		public SendPrivateMessageListAdapter(Context context, List<PPUser> users) {
			this.users = users;
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			initMap();
		}

		// Maps the first pinyin letter of each section to its first position
		private void initMap() {
			// A row whose pinyin is empty gets the lowercase default 'a'. An entry is added only
			// at row 0 or where the letter differs from the previous row's, and no entry is added
			// when the previous label is empty. For nicknames with pinyin "Li", "Liu", "Wang", the
			// map becomes {76 ('L'): 0, 87 ('W'): 2}. In an unsorted list a letter that reappears
			// is overwritten with its later position.
			int length = users.size();
			for (int i = 0; i < length; i++) {
				String label = PinyinHelp.cn2Pinyin(users.get(i).getNick());
				char firstChar = 'a';
				if (label != null && label.length() > 0 && label.toUpperCase().length() > 0) {
					firstChar = label.toUpperCase().charAt(0);
				}
				if (i == 0) {
					map.put((int) firstChar, 0);
				} else {
					String preLabel = PinyinHelp.cn2Pinyin(users.get(i - 1).getNick());
					if (preLabel != null && preLabel.length() > 0) {
						char preFirstChar = preLabel.toUpperCase().charAt(0);
						if (firstChar != preFirstChar) {
							map.put((int) firstChar, i);
						}
					}
				}
			}
		}

		@Override
		public void notifyDataSetChanged() {
			// Clearing first drops letters that no longer appear in the list.
			map.clear();
			initMap();
			super.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return this.users.size();
		}

		@Override
		public Object getItem(int position) {
			return this.users.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * 取得好友列表项的自定义视图
		 * 
		 * @see android.widget.ListAdapter#getView(int, android.view.View,
		 *      android.view.ViewGroup)
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rebuilds the map lazily if it is empty while rows exist.
			if ((users.size() != 0) && (map.size() == 0)) {
				initMap();
			}
			GridHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.send_private_message_friend_list_item, null);
				holder = new GridHolder();
				holder.username = (TextView) convertView.findViewById(R.id.username);
				holder.userheadimage = (ImageView) convertView.findViewById(R.id.userheadimage);
				holder.header = (LinearLayout) convertView.findViewById(R.id.section);
				holder.textview = (TextView) convertView.findViewById(R.id.textview);
				convertView.setTag(holder);
			} else {
				holder = (GridHolder) convertView.getTag();
			}
			PPUser user = users.get(position);
			String label = PinyinHelp.cn2Pinyin(user.getNick());
			// The header is shown on row 0 and wherever the first letter changes from the row
			// above. Every other case hides it explicitly, because a recycled convertView may
			// still show a header from an earlier row.
			if (label.length() > 0) {
				char firstChar = label.toUpperCase().charAt(0);
				if (position == 0) {
					setSection(holder.header, holder.textview, label);
				} else {
					PPUser preUser = users.get(position - 1);
					String preLabel = PinyinHelp.cn2Pinyin(preUser.getNick());
					if (preLabel.length() > 0) {
						char preFirstChar = preLabel.toUpperCase().charAt(0);
						if (firstChar != preFirstChar) {
							setSection(holder.header, holder.textview, label);
						} else {
							holder.header.setVisibility(View.GONE);
							holder.textview.setVisibility(View.GONE);
						}
					} else {
						holder.header.setVisibility(View.GONE);
						holder.textview.setVisibility(View.GONE);
					}
				}
			} else {
				holder.header.setVisibility(View.GONE);
				holder.textview.setVisibility(View.GONE);
			}
			holder.username.setText(user.getNick());
			if ((user.getHeadUrl() != null) && (!"".equals(user.getHeadUrl()))) {
				String headUrl = user.getHeadUrl();
				// Appends "/50" to a non-empty head URL. A null or empty URL loads only the
				// default head drawable.
				headUrl += "/50";
				BitmapManager.INSTANCE.loadBitmap(headUrl, holder.userheadimage, 0, 0, R.drawable.pp_default_head);
			} else {
				BitmapManager.INSTANCE.loadBitmap(null, holder.userheadimage, 0, 0, R.drawable.pp_default_head);
			}

			user.getType();
			return convertView;
		}

		private void setSection(LinearLayout header, TextView text, String label) {
			header.setVisibility(View.VISIBLE);
			text.setVisibility(View.VISIBLE);
			// The header text is the first character of the pinyin label, uppercased.
			String headerChar = label.substring(0, 1).toUpperCase();
			// 区域的背景色
			text.setBackgroundColor(0xFFAABBCC);
			// 区域的文字颜色
			text.setTextColor(0xFFFFFFFF);
			text.setText(headerChar);
			text.setTextSize(20);
			text.setPadding(5, 0, 0, 0);
			text.setGravity(Gravity.CENTER_VERTICAL);
		}

		private class GridHolder {
			LinearLayout header;
			TextView textview;
			TextView username;
			ImageView userheadimage;
		}

		@Override
		public Object[] getSections() {
			// The array has one slot per letter in the map but holds only nulls, so the sections
			// carry no labels.
			Object[] sections = new Object[map.size()];
			return sections;
		}

		@Override
		public int getPositionForSection(int section) {
			// section is read as a character code, as the map keys are. For example, 87 ('W')
			// returns that letter's first row, and -1 means no row starts with that letter.
			if (map.containsKey(section)) {
				return map.get(section);
			}
			return -1;
		}

		@Override
		public int getSectionForPosition(int position) {
			// Returns the position unchanged rather than looking up its section.
			return position;
		}
	}
}
