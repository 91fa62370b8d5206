/*
 * Shows another user's timeline in a pull-to-refresh list, with a footer that loads older
 * messages. The friend comes from the "user" Parcelable, taken from saved state or the launching
 * intent. getData runs OfficeApi.getFriendHomeLine on an AsyncTask with the current pageflag and
 * an anchor message, and onPostExecute fills msgTempList, which the inner adapter reads directly.
 * Pull-to-refresh, the refresh button and an emptied list pass a null anchor, which reloads from
 * the start, while the footer passes the last loaded message. iscomplete lets only one request run
 * at a time, and updateComplete clears it again.
 */
package com.galvatix.pp.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bean.PPMessage;
import com.bean.PPUser;
import com.galvatix.pp.R;
import com.galvatix.pp.activities.views.HomeListDatasetObserver;
import com.galvatix.pp.activities.views.PPMyHomePageHomeView;
import com.galvatix.pp.config.CharacterStyleConfig;
import com.galvatix.pp.config.ProjectAccountHelp;
import com.galvatix.pp.net.OfficeApi;
import com.galvatix.pp.net.OfficeApiFactory;
import com.galvatix.pp.utils.CheckNetworkAvailable;
import com.galvatix.pp.utils.ImageLoadSettings;
import com.galvatix.pp.utils.LoadImage;
import com.galvatix.pp.utils.MainBodyTextFormat;
import com.galvatix.pp.utils.TimerFormatter;
import com.galvatix.pp.views.PullToRefreshListView2;
import com.galvatix.pp.views.WaitDialog;
import com.galvatix.pp.views.theme.ThemeManager;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class FriendHomeLinePage extends BaseActivity {
	@InjectView(R.id.listview) private PullToRefreshListView2 listview;
	@InjectView(R.id.emptyView) private TextView emptyView;
	
	/**
	 * Built in initView over msgTempList itself, so any change to that list shows up after
	 * notifyDataSetChanged.
	 */
	private FriendHomeLinePageAdapter adapter;
	
	/**
	 * Page mode sent to getFriendHomeLine: newLine (0) for a reload from the start, moreLine (1)
	 * for older messages. It must be set before getData, which reads it once when called.
	 */
	private int pageflag = 0;
	/**
	 * The single message list shared by the fetch callback, onActivityResult and the adapter; it
	 * is cleared whenever a fetch with a null anchor succeeds.
	 */
	private List<PPMessage> msgTempList = new ArrayList<PPMessage>();
	private View footView;
	private TextView more;
	private ProgressBar progress;
	
	@InjectView(R.id.windowTitle) private TextView nickView;
    @InjectView(R.id.btn_menu) private Button back_btn;
    @InjectView(R.id.btn_function) private Button refresh;
    private PPUser frientUser;
    /**
     * Cached once from the friend's record and used as the avatar URL for every row the adapter
     * draws.
     */
    private String headUrl;
    public static final int newLine = 0;
    public static final int moreLine = 1;
    private View mTop;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_friendhomeline);
		emptyView.setVisibility(View.GONE);
		if( savedInstanceState != null ){
			frientUser = savedInstanceState.getParcelable("user");
		}else{
			// A "user" Parcelable extra is required: if it is missing, frientUser is null and
			// getHeadUrl below throws.
			frientUser = getIntent().getParcelableExtra("user");
		}
		headUrl =  frientUser.getHeadUrl();
		mTop = findViewById(R.id.top);
		initHeadAccount();
		// initView runs before the first fetch because the fetch callback writes to the adapter,
		// footView, more and progress that it creates.
		initView();
		getFirstData();
		initButton();
		listview.setonRefreshListener(new PullToRefreshListView2.OnRefreshListener() {

			@Override
			public void onRefresh() {
				pageflag = newLine;
				// A null anchor makes onPostExecute clear the list before adding the new page;
				// true is passed on to onRefreshComplete.
				getData(null , true);
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int position,
					long arg3) {
				// Position 0 and the last position are skipped; the last one is the footer view
				// added in initView.
				if(position > 0 && position < parent.getCount()-1){
					PPMessage message = (PPMessage) parent.getItemAtPosition(position);
					Intent intent = new Intent(FriendHomeLinePage.this, PPWeiboDetailActivity.class);
					intent.putExtra("message", message);
					intent.putExtra("user", ProjectAccountHelp.getHomeAccount(FriendHomeLinePage.this));
					// onActivityResult handles the result and removes a message that comes back
					// under "message".
					startActivityForResult(intent,0);
				}
			}
		});
		listview.registOnScrollStateChangeListener(mOnScrollStateChangeListener);
		
		//主题切换
		ThemeManager.setBackgroundResource(back_btn, ThemeManager.selector_button_back);
		ThemeManager.setBackgroundResource(mTop, ThemeManager.bg_common_title);
		ThemeManager.setBackgroundResource(listview, ThemeManager.selector_bg_item_home_list);
		
		ThemeManager.setBackgroundColor(listview.headView, ThemeManager.pull_head_color);
		ThemeManager.setTextColor(listview.tipsTextview, ThemeManager.pull_head_textcolor);
		ThemeManager.setTextColor(listview.lastUpdatedTextView, ThemeManager.pull_head_textcolor);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Lets onCreate restore the friend from saved state after the activity is recreated.
		outState.putParcelable("user", frientUser);
	}
	
    //滚动状态开始改变时的回调
    private PPMyHomePageHomeView.OnScrollStateChangeListener mOnScrollStateChangeListener = new PPMyHomePageHomeView.OnScrollStateChangeListener() {
        
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
                // getView only queues images with addTask, and they are run here once scrolling
                // stops.
                LoadImage.getInstance().doTask();
            }
        }
    };
    
	private void initHeadAccount() {
		nickView.setVisibility(View.VISIBLE);
		nickView.setText(frientUser.getNick());
		ThemeManager.setTextColor(nickView, ThemeManager.color_text_title);
	}

	/**
	 * Set when a message was removed after returning from the detail screen, so the next fetch
	 * keeps the footer enabled and then clears the flag.
	 */
	private boolean isdeleteWeibo = false;
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if(resultCode==RESULT_OK && data!=null && data.hasExtra("message")){
			PPMessage msg = data.getParcelableExtra("message");
			// remove matches by PPMessage.equals, so nothing is removed unless the returned
			// message compares equal to an entry in the list.
			msgTempList.remove(msg);
			adapter.notifyDataSetChanged();
			isdeleteWeibo = true;
			// An emptied list is refetched from the start with the wait dialog shown, instead of
			// being left blank.
			if(msgTempList.size() == 0){
				pageflag = 0;
				getFirstData();
			}
		}
	}
	private void initButton() {
		refresh.setVisibility(View.VISIBLE);
		refresh.setBackgroundResource(R.drawable.selector_icon_refresh);
		refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				pageflag = 0;
				getFirstData();
			}
		});
		back_btn.setVisibility(View.VISIBLE);
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}
	
	private void getFirstData(){
		// The dialog is hidden in onPostExecute. If getData skips the call because a request is
		// already running, that request's callback hides it.
		WaitDialog.showDialog(this, "正在加载...", true);
		getData(null , false);
	}

	private void initView() {
		adapter = new FriendHomeLinePageAdapter(this, msgTempList);
		adapter.registerDataSetObserver(new HomeListDatasetObserver(listview));
		footView = LayoutInflater.from(this).inflate(R.layout.list_sendrecords_footer, null);
		progress = (ProgressBar) footView.findViewById(R.id.footer_progress);
		more = (TextView) footView.findViewById(R.id.footer_text);
        // The footer is set up visible here and hidden again below; onPostExecute shows it only
        // when the list has messages.
        footView.setVisibility(View.VISIBLE);
        more.setVisibility(View.VISIBLE);
        more.setText(getResources().getString(R.string.look_more));
        more.setTextColor(getResources().getColor(R.color.black));
        footView.setEnabled(true);
        progress.setVisibility(View.GONE);
        // 注册加载更多的点击事件
        footView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				progress.setVisibility(View.VISIBLE);
				more.setText(getResources().getString(R.string.loading));
				// Disabling the footer blocks repeated taps until updateComplete enables it again.
				footView.setEnabled(false);
				pageflag = moreLine;
				PPMessage message = null;
				if(msgTempList.size() > 0){
					message = msgTempList.get(msgTempList.size() - 1);
					// The oldest loaded message is the anchor for the next page. With an empty
					// list no request is made, but the footer is hidden in that case anyway.
					getData(message , false);
				}
			}
		});
        footView.setVisibility(View.GONE);
		listview.setFooterDividersEnabled(false);
        // The footer is added before setAdapter so it becomes the last list position, which the
        // item click handler skips.
        listview.addFooterView(footView);
		listview.setAdapter(adapter);
	}
	
	
	
    /**
     * True when no fetch is running. getData clears it before starting a task and updateComplete
     * sets it back, so calls made while a task runs are dropped.
     */
    private boolean iscomplete = true;
    private void getData(final PPMessage message , final boolean playSound ) {
        if(iscomplete){
            final PPUser user = ProjectAccountHelp.getHomeAccount(this);
            final OfficeApi api = OfficeApiFactory.createOfficeApi(user,this);
            final int flag = pageflag;
            iscomplete = false;
            AsyncTask<Void, Integer, List<PPMessage>> task = new AsyncTask<Void, Integer, List<PPMessage>>() {
                @Override
                protected List<PPMessage> doInBackground(Void... params) {
                    // pageflag is captured when getData is called, not when the background work
                    // runs. Callers must set it before calling getData. Each request asks for 20
                    // items.
                    return api.getFriendHomeLine(user,flag, message,frientUser.getAccount(),20);
                }
                @Override
                protected void onPostExecute(List<PPMessage> result) {
                    WaitDialog.hideDialog(FriendHomeLinePage.this);
                    listview.onRefreshComplete(playSound);
                    // A null result is treated as a network failure; the list is left as it was
                    // and only a toast is shown.
                    if (result != null) {
                    	// A null anchor means a reload from the start, so the old page is dropped
                    	// before the new one is added.
                    	if(message == null){
                    		msgTempList.clear();
                    		adapter.notifyDataSetChanged();
                    	}
                    	for (PPMessage ppMessage : result) {
                        	PPUser u = ppMessage.getUser();
                        	// Messages with no user are dropped, because the adapter reads the
                        	// user of every row.
                        	if(u != null ){
                        		if(u.getType() != 1){
                            		// For example, a head URL h for a user of any type other than
                            		// 1 becomes h + "/50". The objects come fresh from each fetch,
                            		// so the suffix is added once per message.
                            		u.setHeadUrl(u.getHeadUrl() + "/50");
                            	}
                            	msgTempList.add(ppMessage);
                        	}
						}
                        if (footView == null) {
                        	updateComplete();
                            return;
                        }
                        // An empty result after a reload shows emptyView and hides the footer.
                        if(msgTempList.size() > 0){
                            emptyView.setVisibility(View.GONE);
                            footView.setVisibility(View.VISIBLE);
                        }else{
                            emptyView.setVisibility(View.VISIBLE);
                            footView.setVisibility(View.GONE);
                        }
                        adapter.notifyDataSetChanged();
                        // 类型为1的账号按每页19条判断是否还有更多
                        int maxCount = 20;
                        // getType here belongs to the logged-in home account, not to the friend.
                        // For type 1, 19 results keep "look more" on and 18 show "no more"; for
                        // other accounts, 19 results already show "no more".
                        if(user.getType() == 1){
                        	maxCount = 19;
                        }
                        // updateComplete enables the footer with "look more", and the branch below
                        // then overrides that state.
                        updateComplete();
                        // 删除过微博后仍允许继续加载
                        if(isdeleteWeibo){
                        	footView.setEnabled(true);
                            more.setText(getResources().getString(R.string.look_more));
                        	isdeleteWeibo = false;
                        }else if (result.size() < maxCount) {
                            footView.setEnabled(false);
                            more.setText(getResources().getString(R.string.no_more));
                        }else{
                        	footView.setEnabled(true);
                            more.setText(getResources().getString(R.string.look_more));
                        }
                    } else {
                        Toast.makeText(FriendHomeLinePage.this, "网络连接失败", Toast.LENGTH_SHORT).show();
                        updateComplete();
                    }
                }
            };
            task.execute();
        }
        
    }

    /**
     * Called on every path out of onPostExecute, so iscomplete always returns to true and the next
     * getData can run.
     */
    private void updateComplete(){
        footView.setEnabled(true);
        more.setText(getResources().getString(R.string.look_more));
        more.setVisibility(View.VISIBLE);
        progress.setVisibility(View.GONE);
        iscomplete = true;
    }
    

	/**
	 * Reads the outer activity's list without copying it, and draws each message with an avatar,
	 * text, an optional image and an optional quoted original.
	 */
	class FriendHomeLinePageAdapter extends BaseAdapter {
		private List<PPMessage> showinfo_data;
		private LayoutInflater inflater;
		private Activity activity;

		public FriendHomeLinePageAdapter(Activity activity,
				List<PPMessage> showinfo_data) {
			this.inflater = LayoutInflater.from(activity);
			this.showinfo_data = showinfo_data;
			this.activity = activity;
		}

		@Override
		public int getCount() {
			return showinfo_data.size();
		}

		@Override
		public Object getItem(int position) {
			return showinfo_data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as its id, because messages carry no stable id here.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row reuses the ViewHolder stored in its tag, so findViewById runs only
			// when a row is first inflated.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_item_home, null);
				holder = new ViewHolder();

				holder.top = (RelativeLayout) convertView.findViewById(R.id.top);
				holder.header = (ImageView) convertView.findViewById(R.id.header);
				holder.nick = (TextView) convertView.findViewById(R.id.nick);
				holder.timestamp = (TextView) convertView.findViewById(R.id.timestamp);
				holder.iconImg = (ImageView) convertView.findViewById(R.id.icon_img);
				holder.text = (TextView) convertView.findViewById(R.id.text);
				holder.origText = (TextView) convertView.findViewById(R.id.origText);
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.origImage = (ImageView) convertView.findViewById(R.id.origImage);
				holder.origPart = (LinearLayout) convertView.findViewById(R.id.origPart);
				holder.from = (TextView) convertView.findViewById(R.id.from);
				holder.count = (TextView) convertView.findViewById(R.id.count);
				holder.mcount = (TextView) convertView.findViewById(R.id.mcount);
				holder.countArea = (LinearLayout) convertView.findViewById(R.id.countArea);
				holder.vipIcon = (ImageView) convertView.findViewById(R.id.vip);
				holder.icon_home_comment = (ImageView) convertView.findViewById(R.id.mcount_image);
				holder.icon_home_forward = (ImageView) convertView.findViewById(R.id.count_image);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			CharacterStyleConfig.setCharacterStyle(holder.nick, holder.origText,holder.text);
			PPMessage msg = showinfo_data.get(position);
			String nick = msg.getUser().getNick();
			boolean isVip = msg.getUser().isVip();
			String origNick = null;
			long timestamp = msg.getTimestamp();
			String text = msg.getText();
			String origText = null;
			String imageUrl = msg.getImageUrl();
			String origImageUrl = null;
			long origId = 0;
			// A message with a source is a repost; origNick, origText, origImageUrl and origId
			// come from that source message.
			if (msg.getSource() != null) {
				origNick = msg.getSource().getUser().getNick();
				origText = msg.getSource().getText();
				origImageUrl = msg.getSource().getImageUrl();
				origId = msg.getSource().getId();
			}
			String from = msg.getFrom();
			int userType = msg.getUser().getType();

			holder.nick.setText(nick);
			holder.timestamp.setText(TimerFormatter.format(timestamp));

			int count = 0;
			int mcount = 0;
			if (isVip) {
				holder.vipIcon.setVisibility(View.VISIBLE);
			} else {
				holder.vipIcon.setVisibility(View.GONE);
			}
			// origId 0 means there is no source. Only then are the count and mcount values read;
			// reposts show 0 for both.
			if (origId == 0) {
				holder.origPart.setVisibility(View.GONE);
				holder.text.setText(MainBodyTextFormat.convertOrigText("",
						activity, text, (userType == 1)));
				count = msg.getCount();
				mcount = msg.getMcount();
				// An image URL counts only if it is non-null, not empty and not the literal text
				// "null".
				if (null != imageUrl && !imageUrl.equals("") && !imageUrl.equals("null")) {
					holder.image.setVisibility(View.VISIBLE);
					loadImage(holder.image,imageUrl);
				} else {
					holder.image.setVisibility(View.GONE);
				}
			} else {
				holder.origPart.setVisibility(View.VISIBLE);
				holder.origText.setText(MainBodyTextFormat.convertOrigText(
						origNick, activity, origText, (userType == 1)));
				holder.text.setText(MainBodyTextFormat.convertOrigText("",
						activity, text, (userType == 1)));
			
				if (null != origImageUrl && !origImageUrl.equals("")
						&& !origImageUrl.equals("null")) {
					// For a repost, the repost's own image view is hidden and only the original's
					// image is loaded.
					holder.image.setVisibility(View.GONE);
					holder.origImage.setVisibility(View.VISIBLE);
					loadImage(holder.origImage,origImageUrl);
				} else {
					holder.image.setVisibility(View.GONE);
					holder.origImage.setVisibility(View.GONE);
				}
			}
			// The small has-image icon is shown when either the message or its original has a
			// usable image URL.
			if (imageUrl != null && !imageUrl.equals("")
					&& !imageUrl.equals("null")
					|| origImageUrl != null && !origImageUrl.equals("")
					&& !origImageUrl.equals("null")) {
				holder.iconImg.setVisibility(View.VISIBLE);
			} else {
				holder.iconImg.setVisibility(View.GONE);
			}
			holder.from.setText("来自 " + from);
			holder.count.setText(String.valueOf(count));
			holder.mcount.setText(String.valueOf(mcount));
			// The avatar is always the friend's cached headUrl, not msg.getUser().getHeadUrl().
			// The tag records which URL was queued for this view, as loadImage also does.
			holder.header.setTag(headUrl);
			LoadImage.getInstance().addTask(headUrl, holder.header, R.drawable.pp_default_head);
			
			//主题切换
			ThemeManager.setTextColor(holder.nick, ThemeManager.color_wb_user_name);
			// Theme colours and backgrounds are applied again on every bind, so recycled rows pick
			// up the current theme.
			ThemeManager.setBackgroundResource(holder.top, ThemeManager.selector_bg_item_home_list);
			ThemeManager.setTextColor(holder.text, ThemeManager.color_wb_text);
			ThemeManager.setTextColor(holder.origText, ThemeManager.color_wb_text);
			ThemeManager.setBackgroundResource(holder.origPart, ThemeManager.popup);
			ThemeManager.setImageResource(holder.iconImg, ThemeManager.pp_icon_hasimage);
			ThemeManager.setImageResource(holder.icon_home_comment, ThemeManager.icon_home_comment);
			ThemeManager.setImageResource(holder.icon_home_forward, ThemeManager.icon_home_forward);
			
			return convertView;
		}
		
		/**
		 * Mode 1 always loads, mode 2 hides the view, and mode 3 loads only on Wi-Fi. In mode 3
		 * without Wi-Fi the view is hidden. For any other mode, the view keeps whatever visibility
		 * and image it already had.
		 */
		private void loadImage(ImageView imageview , String imageUrl) {
            int mode = ImageLoadSettings.getSettings(activity);
            switch (mode) {
                case ImageLoadSettings.ALWAYS_LOAD: // 总是加载
                	imageview.setTag(imageUrl);
                	LoadImage.getInstance().addTask(imageUrl, imageview, R.drawable.pp_default_head);
                    break;
                case ImageLoadSettings.NEVER_LOAD: // 不加载
                    imageview.setVisibility(View.GONE);
                    break;
                case ImageLoadSettings.LOAD_ON_WIFI: // 仅在WIFI下加载
                    if ( CheckNetworkAvailable.isWifiActive(activity)) {
                    	imageview.setTag(imageUrl);
                    	LoadImage.getInstance().addTask(imageUrl, imageview, R.drawable.pp_default_head);
                    } else {
                        imageview.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
        }
	
		/**
		 * Holds one row's child views so getView can bind without searching the layout again.
		 */
		class ViewHolder {
			RelativeLayout top;
			ImageView header;
			TextView nick;
			TextView timestamp;
			ImageView iconImg;
			TextView text;
			TextView origText;
			ImageView image;
			ImageView origImage;
			LinearLayout origPart;
			TextView from;
			TextView count;
			TextView mcount;
			LinearLayout countArea;
			ImageView vipIcon;
			ImageView icon_home_comment;
	        ImageView icon_home_forward;
		}

	}
}
