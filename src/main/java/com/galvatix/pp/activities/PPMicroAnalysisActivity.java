/*
 * Shows a table of fan-count changes for the currently selected account, split into three tabs,
 * and gates loading behind a fan-count threshold and an authorization step. At startup and on
 * every account change, type 1 users with at least 1000 fans first run an authorization check; if
 * the check passes, the activity switches the account and then loads data. If it fails, a dialog
 * offers to start a web authorization flow. Other users load directly. Loaded rows land in the
 * shared mList, which the inner adapter reads live together with mCurrentTab, so both must be
 * updated before the list is refreshed. onDestroy cancels every outstanding task.
 */
package com.galvatix.pp.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bean.PPUser;
import com.bean.SmallAnalyse;
import com.galvatix.pp.R;
import com.galvatix.pp.activities.views.PPAccountsView;
import com.galvatix.pp.config.ProjectAccountHelp;
import com.galvatix.pp.net.exception.PPHttpExceptionHandler;
import com.galvatix.pp.net.office.sina.SinaOauthWebViewActivity;
import com.galvatix.pp.net.office.sina.Weibo;
import com.galvatix.pp.tasks.AsyncAuthorizeCheckTask;
import com.galvatix.pp.tasks.AsyncAuthorizeGetTask;
import com.galvatix.pp.tasks.AsyncMicroAnalysisLoader;
import com.galvatix.pp.tasks.AsyncSwitchAccountTask;
import com.galvatix.pp.utils.DialogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import roboguice.inject.InjectView;

public class PPMicroAnalysisActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    /**
     * Tab indexes passed to the loader and read by setHeader and the adapter; only TAB_FIFTHDAY
     * differs in formatting, showing a date without an hour.
     */
    public static final int TAB_TODAY = 0;
    public static final int TAB_YESTODAY = 1;
    public static final int TAB_FIFTHDAY = 2;

    /**
     * Starts on TAB_TODAY; onClick reloads only when a different tab is chosen, so tapping the
     * active tab does nothing visible.
     */
    private int mCurrentTab = TAB_TODAY;

    @InjectView(R.id.button_today)
    RelativeLayout mTodayButton;

    @InjectView(R.id.button_yestoday)
    RelativeLayout mYestodayButton;

    @InjectView(R.id.button_fifthday)
    RelativeLayout mFifthdayButton;

    @InjectView(R.id.text_today)
    TextView mTodayText;

    @InjectView(R.id.text_yestoday)
    TextView mYestodayText;

    @InjectView(R.id.text_fifthday)
    TextView mFifthdayText;

    @InjectView(R.id.bottom_today)
    ImageView mTodayBottom;

    @InjectView(R.id.bottom_yestoday)
    ImageView mYestodayBottom;

    @InjectView(R.id.bottom_fifthday)
    ImageView mFifthdayBottom;

    @InjectView(R.id.list)
    ListView mListView;
    /**
     * Created at the end of init; every load and clear callback calls notifyDataSetChanged on it.
     */
    private MicroAnalysisTableAdapter mAdapter;

    @InjectView(R.id.loadingProgress)
    ProgressBar mProgressBar;

    /**
     * Backing list the adapter reads on every call. clearOldData empties it in place, while a
     * completed load replaces the reference with the loader's list.
     */
    private List<SmallAnalyse> mList;
    /**
     * Holds the single in-flight load; starting a new load or changing user cancels the previous
     * one first.
     */
    private AsyncMicroAnalysisLoader mAsyncLoader;

    PPAccountsView accountsView;
    private PPUser mUser;

    @InjectView(R.id.btn_menu)
    Button mBackButton;
    @InjectView(R.id.btn_function)
    Button mUpdateButton;
    @InjectView(R.id.top)
    View mTopView;
    @InjectView(R.id.fanNumShort)
    TextView mFanNumShortView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_microanalysis);
        init();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        isAuthorized = true;
        final ProgressDialog switchAccountDialog = DialogUtil.showProgressDialog(this, "正在切换账号...", false);
        mSwitchAccountTask = new AsyncSwitchAccountTask(PPMicroAnalysisActivity.this,
                new AsyncSwitchAccountTask.OnSwitchListener() {
                    @Override
                    public void onSwitch(boolean result) {
                        switchAccountDialog.dismiss();
                        if (result) {
                            mFanNumShortView.setVisibility(View.GONE);
                            loadAnalysisData(mCurrentTab);
                        }
                    }
                });
        // Same provider key and account argument as the switch done after a successful
        // authorization check in microAnalysisRequestCheck.
        mSwitchAccountTask.execute("sina", mUser.getAccount());
    }

    private void init() {
        mListView = (ListView)findViewById(R.id.list);
        mProgressBar = (ProgressBar)findViewById(R.id.loadingProgress);
        mTodayButton = (RelativeLayout)findViewById(R.id.button_today);
        mYestodayButton = (RelativeLayout)findViewById(R.id.button_yestoday);
        mFifthdayButton = (RelativeLayout)findViewById(R.id.button_fifthday);
        mTodayText = (TextView)findViewById(R.id.text_today);
        mYestodayText = (TextView)findViewById(R.id.text_yestoday);
        mFifthdayText = (TextView)findViewById(R.id.text_fifthday);
        mTodayBottom = (ImageView)findViewById(R.id.bottom_today);
        mYestodayBottom = (ImageView)findViewById(R.id.bottom_yestoday);
        mFifthdayBottom = (ImageView)findViewById(R.id.bottom_fifthday);
        mTodayButton.setOnClickListener(this);
        mYestodayButton.setOnClickListener(this);
        mFifthdayButton.setOnClickListener(this);

        mUpdateButton = (Button)findViewById(R.id.btn_function);
        // The menu button is repurposed as a back button that finishes the activity; the function
        // button stays hidden on this screen.
        mBackButton.setVisibility(View.VISIBLE);
        mBackButton.setOnClickListener(this);
        mTopView = findViewById(R.id.top);
        mUpdateButton.setVisibility(View.GONE);

        mList = new ArrayList<SmallAnalyse>();

        // Must run before the checks below because it sets mUser from the accounts view.
        initAccounts();

        //检查Fans个数合理性，若小于1000，跳过微博认证检查
        if(mUser != null) {
            if(isFansNumEnough(mUser)) {
                mFanNumShortView.setVisibility(View.GONE);
                // Type 1 users with enough fans must pass the authorization check before any data
                // is requested; all other users with enough fans load the current tab at once.
                if(mUser.getType() == 1) {
                    microAnalysisRequestCheck(1);
                } else {
                  //从微博的接口请求资料
                    loadAnalysisData(mCurrentTab);
                }
            } else {
                mFanNumShortView.setVisibility(View.VISIBLE);
            }
        }

        initListView();
    }

    /**
     * Fails only for type 1 users below 1000 fans. For example, type 1 with 999 fans returns false
     * and type 1 with 1000 returns true, while any other type returns true even with 5 fans.
     */
    private boolean isFansNumEnough(PPUser user) {
        if(user.getType() == 1 && user.getFanNum() < 1000) {
            return false;
        }
        return true;
    }

    private void initListView() {
        mAdapter = new MicroAnalysisTableAdapter();
        mListView.setAdapter(mAdapter);
    }

    /**
     * Reads the current user, anchors the account picker under the top bar, and registers a
     * listener that resets the screen and reruns the same gating as init whenever the user
     * changes.
     */
    private void initAccounts() {
        accountsView = (PPAccountsView)findViewById(R.id.accountsView);
        mUser = accountsView.getCurrentUser();
        accountsView.onNewInstance(accountsView);
        accountsView.setAnchor(mTopView);
        accountsView.setOnUserChangeListener(new PPAccountsView.OnUserChangeListener() {
            @Override
            public void onUserChanged(PPUser user) {
                mUser = user;
                // Cancelling the old load and clearing the list stops rows of the previous account
                // from showing under the new one.
                if (mAsyncLoader != null) {
                    mAsyncLoader.cancel(true);
                }
                mProgressBar.setVisibility(View.GONE);
                mList.clear();
                mAdapter.notifyDataSetChanged();

                // Unlike init, a user change hides the shortage notice only for non-type-1 users;
                // type 1 users with enough fans go through the authorization check again.
                if (mUser.getType() == 1) {
                    if (isFansNumEnough(mUser) == false) {
                        mFanNumShortView.setVisibility(View.VISIBLE);
                    } else {
                        microAnalysisRequestCheck(1);
                    }
                } else {
                    mFanNumShortView.setVisibility(View.GONE);
                    loadAnalysisData(mCurrentTab);
                }
            }
        });
    }

    /**
     * Shows the spinner, replaces any running load, and asks the loader for mUser's data for the
     * given tab. A completed load with a null list keeps the old rows but still hides the spinner,
     * and errors go to the shared HTTP exception handler.
     */
    private void loadAnalysisData(int tab) {
        mProgressBar.setVisibility(View.VISIBLE);

        if (mAsyncLoader != null) {
            mAsyncLoader.cancel(true);
        }
        mAsyncLoader = new AsyncMicroAnalysisLoader(this,
                new AsyncMicroAnalysisLoader.OnMicroAnalysisLoadedListener() {
                    @Override
                    public void onLoadComplete(List<SmallAnalyse> list) {
                        if (list != null) {
                            // Replaces the backing list rather than copying into it, so the
                            // adapter sees the new rows on the next notify.
                            mList = list;
                            mAdapter.notifyDataSetChanged();
                        }
                        mProgressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Exception e) {
                        mProgressBar.setVisibility(View.GONE);
                        new PPHttpExceptionHandler(PPMicroAnalysisActivity.this).handleException(e);
                    }
                });
        mAsyncLoader.execute(mUser, tab);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
    }

    /**
     * Uses the date label for TAB_FIFTHDAY and the time label otherwise, matching the adapter,
     * which appends the hour only for today and yesterday.
     */
    private void setHeader(int tab) {
        TextView dateView = (TextView)findViewById(R.id.date);
        if (tab == TAB_FIFTHDAY) {
            dateView.setText(R.string.date);
        } else {
            dateView.setText(R.string.time);
        }
    }

    /**
     * Each tab branch clears the rows, updates the header and tab style, and decides whether to
     * load. mCurrentTab is written after the branch, so the adapter formats rows for the new tab
     * from then on.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_menu:
                finish();
                break;
            case R.id.button_today:
                if (mCurrentTab != TAB_TODAY) {
                    clearOldData();
                    setHeader(TAB_TODAY);
                    // Skips loading when there is no user, or when a type 1 user with at least
                    // 1000 fans is not yet authorized; data then waits for the authorization flow.
                    // For example, type 1 with 1500 fans and no authorization loads nothing, while
                    // type 1 with 500 fans shows the shortage notice. mUser null short-circuits
                    // before isFansNumEnough is reached.
                    if(mUser == null || (mUser.getType() == 1 && (isAuthorized == false)  && mUser.getFanNum() >= 1000)) {
                        mFanNumShortView.setVisibility(View.GONE);
                    } else if(isFansNumEnough(mUser)) {
                        mFanNumShortView.setVisibility(View.GONE);
                        loadAnalysisData(TAB_TODAY);
                    } else {
                        mFanNumShortView.setVisibility(View.VISIBLE);
                    }
                    setTabBackground(TAB_TODAY);
                }
                mCurrentTab = TAB_TODAY;
                break;
            case R.id.button_yestoday:
                if (mCurrentTab != TAB_YESTODAY) {
                    clearOldData();
                    setHeader(TAB_YESTODAY);
                    if(mUser == null || (mUser.getType() == 1 && (isAuthorized == false) && mUser.getFanNum() >= 1000)) {
                        mFanNumShortView.setVisibility(View.GONE);
                    } else if(isFansNumEnough(mUser)) {
                        mFanNumShortView.setVisibility(View.GONE);
                        loadAnalysisData(TAB_YESTODAY);
                    } else {
                        mFanNumShortView.setVisibility(View.VISIBLE);
                    }
                    setTabBackground(TAB_YESTODAY);
                }
                mCurrentTab = TAB_YESTODAY;
                break;
            case R.id.button_fifthday:
                if (mCurrentTab != TAB_FIFTHDAY) {
                    clearOldData();
                    setHeader(TAB_FIFTHDAY);
                    if(mUser == null || (mUser.getType() == 1 && (isAuthorized == false) && mUser.getFanNum() >= 1000)) {
                        mFanNumShortView.setVisibility(View.GONE);
                    } else if(isFansNumEnough(mUser)) {
                        mFanNumShortView.setVisibility(View.GONE);
                        loadAnalysisData(TAB_FIFTHDAY);
                    } else {
                        mFanNumShortView.setVisibility(View.VISIBLE);
                    }
                    setTabBackground(TAB_FIFTHDAY);
                }
                mCurrentTab = TAB_FIFTHDAY;
                break;
        }
    }

    /**
     * Marks the selected tab with black text and a visible underline image. The other two get the
     * inactive color and INVISIBLE underlines, so the row layout keeps its space.
     */
    private void setTabBackground(int index) {
        switch (index) {
            case TAB_TODAY:
                mTodayText.setTextColor(getResources().getColor(R.color.black));
                mYestodayText.setTextColor(getResources().getColor(R.color.text_analysis_tab));
                mFifthdayText.setTextColor(getResources().getColor(R.color.text_analysis_tab));
                mTodayBottom.setVisibility(ImageView.VISIBLE);
                mYestodayBottom.setVisibility(ImageView.INVISIBLE);
                mFifthdayBottom.setVisibility(ImageView.INVISIBLE);
                break;
            case TAB_YESTODAY:
                mYestodayText.setTextColor(getResources().getColor(R.color.black));
                mTodayText.setTextColor(getResources().getColor(R.color.text_analysis_tab));
                mFifthdayText.setTextColor(getResources().getColor(R.color.text_analysis_tab));
                mYestodayBottom.setVisibility(ImageView.VISIBLE);
                mTodayBottom.setVisibility(ImageView.INVISIBLE);
                mFifthdayBottom.setVisibility(ImageView.INVISIBLE);
                break;
            case TAB_FIFTHDAY:
                mFifthdayText.setTextColor(getResources().getColor(R.color.black));
                mYestodayText.setTextColor(getResources().getColor(R.color.text_analysis_tab));
                mTodayText.setTextColor(getResources().getColor(R.color.text_analysis_tab));
                mFifthdayBottom.setVisibility(ImageView.VISIBLE);
                mYestodayBottom.setVisibility(ImageView.INVISIBLE);
                mTodayBottom.setVisibility(ImageView.INVISIBLE);
                break;
        }
    }

    /**
     * 清除旧的数据
     */
    private void clearOldData() {
        // Empties the list in place and refreshes at once, so the old tab's rows disappear before
        // the new load returns.
        mList.clear();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Kept as fields so onDestroy can cancel whichever of them is still running.
     */
    private AsyncAuthorizeGetTask mAuthorizeGetTask;
    private AsyncAuthorizeCheckTask mAuthorizeCheckTask;
    private AsyncSwitchAccountTask mSwitchAccountTask;
    /**
     * True after a successful check or a new intent; reset to false when the user cancels the
     * prompt or when the web authorization starts. onClick reads it to decide whether a type 1
     * user may load.
     */
    private boolean isAuthorized = false;

    //1、检查微博认证是否进行。
    //若未认证，弹出对话框。
    private void microAnalysisRequestCheck(final int type) {
        if(type == 1) {
            final ProgressDialog dialog = DialogUtil.showProgressDialog(this, "检查是否已授权...", false);
            mAuthorizeCheckTask = new AsyncAuthorizeCheckTask(this, new AsyncAuthorizeCheckTask.OnCheckListener() {
                @Override
                public void onChecked(boolean authorized) {
                    dialog.dismiss();
                    if(!authorized) {
                        microAnalysisRequest(type);
                    } else {
                        isAuthorized = true;
                        final ProgressDialog switchAccountDialog = DialogUtil.showProgressDialog(PPMicroAnalysisActivity.this, "正在切换账号...", false);
                        mSwitchAccountTask = new AsyncSwitchAccountTask(PPMicroAnalysisActivity.this, new AsyncSwitchAccountTask.OnSwitchListener() {
                            @Override
                            public void onSwitch(boolean success) {
                                switchAccountDialog.dismiss();
                                if (success) {
                                    mFanNumShortView.setVisibility(View.GONE);
                                    loadAnalysisData(mCurrentTab);
                                }
                            }
                        });
                        mSwitchAccountTask.execute("sina", mUser.getAccount());
                    }
                }

                @Override
                public void onError() {
                    dialog.dismiss();
                    Toast.makeText(PPMicroAnalysisActivity.this, "检查是否授权发生异常", Toast.LENGTH_SHORT).show();
                }
            });
            mAuthorizeCheckTask.execute("sina", ProjectAccountHelp.getHomeAccount(this));
        }

    }

    //2、弹出对话框，提示进行微博认证授权。
    //进行认证
    private void microAnalysisRequest(final int type) {
        if(type == 1) {
            AlertDialog.Builder oauthDialog = new AlertDialog.Builder(this);
            oauthDialog.setIcon(android.R.drawable.ic_dialog_alert);
            oauthDialog.setTitle(R.string.authorize);
            oauthDialog.setMessage(R.string.authorize_answer);
            oauthDialog.setPositiveButton(R.string.authorize,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The provider segment of the request path is chosen from type; the
                            // response is expected to be JSON carrying the authorization URL.
                            String getUrl = "https://stats.example/tongji/" + (type == 1 ? "sina" : "tencent") + "/authorize/url";
                            mAuthorizeGetTask = new AsyncAuthorizeGetTask(PPMicroAnalysisActivity.this,
                                new AsyncAuthorizeGetTask.RequestListener() {
                                    @Override
                                    public void onError(Exception e) {
                                        new PPHttpExceptionHandler(PPMicroAnalysisActivity.this).handleException(e);
                                    }
                                    @Override
                                    public void onComplete(String str) {
                                        // Ignores the reply if the activity is already finishing,
                                        // so no new activity is started from a closing screen.
                                        if (!isFinishing()) {
                                            try {
                                                JSONObject json = new JSONObject(str);
                                                // Takes the URL from the "data" field and appends a
                                                // mobile display parameter; a missing field throws
                                                // JSONException and lands in the toast below.
                                                String urlStr = json.getString("data") + "&display=mobile";
                                                Weibo.getInstance().setRedirectUrl("test");
                                                Intent intent = new Intent(PPMicroAnalysisActivity.this, SinaOauthWebViewActivity.class);
                                                intent.putExtra("URL", urlStr);
                                                startActivity(intent);
                                                // Stays unauthorized until the activity receives a
                                                // new intent, whose handler sets the flag back to
                                                // true.
                                                isAuthorized = false;
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                Toast.makeText(PPMicroAnalysisActivity.this, "获取授权地址失败", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }
                                }
                            );
                            mAuthorizeGetTask.execute(getUrl);
                        }
                    }
            );

            oauthDialog.setNegativeButton(R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            isAuthorized = false;
                        }
                    });
            oauthDialog.create().show();
        }
    }

    @Override
    protected void onDestroy() {
        if (mAsyncLoader != null) {
            mAsyncLoader.cancel(true);
        }
        if (mAuthorizeCheckTask != null) {
            mAuthorizeCheckTask.cancel(true);
        }
        if (mAuthorizeGetTask != null) {
            mAuthorizeGetTask.cancel(true);
        }
        if (mSwitchAccountTask != null) {
            mSwitchAccountTask.cancel(true);
        }
        super.onDestroy();
        accountsView.onDestroy();
    }

    /**
     * Reads the outer mList and mCurrentTab directly on every call, so counts and row formats
     * follow whatever the activity last assigned. Item ids are simply the positions.
     */
    public class MicroAnalysisTableAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates a row and caches its three text views in a ViewHolder tag only when no
            // recycled view is supplied; recycled rows reuse the cached holder.
            if (convertView == null) {
                holder = new ViewHolder();
                LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = mInflater.inflate(R.layout.list_item_analysis, null);
                holder.date = (TextView)convertView.findViewById(R.id.date);
                holder.fans = (TextView)convertView.findViewById(R.id.fans);
                holder.grow = (TextView)convertView.findViewById(R.id.grow);
                convertView.setTag(holder);
            } else {
                holder = (MicroAnalysisTableAdapter.ViewHolder) convertView.getTag();
            }
            SmallAnalyse msg = (SmallAnalyse)getItem(position);

            // Today and yesterday rows show the date, hour and an hour suffix; the third tab shows
            // only the date, matching setHeader's label.
            switch(mCurrentTab) {
                case TAB_TODAY:
                    holder.date.setText(msg.getDate()+msg.getHour()+"点");
                    break;
                case TAB_YESTODAY:
                    holder.date.setText(msg.getDate()+msg.getHour()+"点");
                    break;
                case TAB_FIFTHDAY:
                    holder.date.setText(msg.getDate());
                    break;
            }

            holder.fans.setText(msg.getFansnum());
            // The growth string is parsed as an int. "12" shows "+12" on the increase background,
            // "-3" shows "-3" on the decrease background, and "0" hides the badge. Visibility is
            // reset in every branch because a recycled row may have been hidden earlier.
            int grow = Integer.valueOf(msg.getFansgrow());
            if(grow > 0) {
                holder.grow.setVisibility(View.VISIBLE);
                holder.grow.setBackgroundResource(R.drawable.bg_fans_increase);
                holder.grow.setText("+" + grow);
            } else if(grow < 0){
                holder.grow.setVisibility(View.VISIBLE);
                holder.grow.setBackgroundResource(R.drawable.bg_fans_decrease);
                holder.grow.setText(String.valueOf(grow));
            } else {
                holder.grow.setVisibility(View.GONE);
            }

            return convertView;
        }

        /**
         * Caches a row's date, fan-count and growth views so getView avoids repeated findViewById
         * lookups on recycled rows.
         */
        class ViewHolder {
            TextView date;
            TextView fans;
            TextView grow;
        }
    }
}
