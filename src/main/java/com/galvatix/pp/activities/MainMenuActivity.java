/*
 * Runs the app's main screen: a horizontal scroll view with a slide-out menu on the left and a
 * wrapper on the right that holds the current content view. Menu buttons, index-grid taps, widget
 * and notification intents, the back key and restored state all end in changeView, which swaps the
 * content view by an integer code, records that code in mWhich and scrolls right to hide the menu.
 * The static isMenuShowing flag is set by the two scroll helpers and read by the back key, menu
 * key, restart and state saving. Unread-message broadcasts are passed on to listeners kept in a
 * static list. Startup also starts push, an update check and two services, and onDestroy clears
 * cached send fields and stops the offline controller.
 */
package com.galvatix.pp.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.bean.PPUser;
import com.bean.UnReadMessage;
import com.galvatix.pp.R;
import com.galvatix.pp.activities.sendMessageGroup.PPMessageSendCopyWeiBoActivity;
import com.galvatix.pp.activities.sendMessageGroup.PPMessageSendNowActivity;
import com.galvatix.pp.activities.ui.model.indexGrid.OnIndexPageItemClickListener;
import com.galvatix.pp.activities.views.OnMenuButtonClickListener;
import com.galvatix.pp.activities.views.PPAccountsView;
import com.galvatix.pp.activities.views.PPBaseView;
import com.galvatix.pp.activities.views.PPContentLibraryManagerView;
import com.galvatix.pp.activities.views.PPIndexPageView;
import com.galvatix.pp.activities.views.PPMessageNotificationSettingsView;
import com.galvatix.pp.activities.views.PPMyHomePageView;
import com.galvatix.pp.activities.views.PPSettingsView;
import com.galvatix.pp.activities.views.PPTopicTrackListView;
import com.galvatix.pp.activities.views.PicCategoryView;
import com.galvatix.pp.application.MyApplication;
import com.galvatix.pp.config.AppKeyManger;
import com.galvatix.pp.config.CacheOperate;
import com.galvatix.pp.config.OfflineStore;
import com.galvatix.pp.config.ProjectAccountHelp;
import com.galvatix.pp.config.UnUseRemindConfig;
import com.galvatix.pp.database.action.AppKeyDataBaseAction;
import com.galvatix.pp.database.action.IdolsDatabaseAction;
import com.galvatix.pp.database.action.MoreWeiboSyncDataBaseAction;
import com.galvatix.pp.database.action.MyAccountDatabaseAction;
import com.galvatix.pp.database.action.PPCommentMeDatabaseAction;
import com.galvatix.pp.database.action.PPMentionMeDatabaseAction;
import com.galvatix.pp.database.action.PPMessageDatabaseAction;
import com.galvatix.pp.database.action.PPSingleTopicDatabaseAction;
import com.galvatix.pp.database.action.PrivateMessageRecordDatabaseAction;
import com.galvatix.pp.database.action.SendRecordDatabaseAction;
import com.galvatix.pp.service.offlineModel.OfflineController;
import com.galvatix.pp.service.pushModel.PushUtil;
import com.galvatix.pp.service.unReadModel.TaskListService;
import com.galvatix.pp.service.unReadModel.UnReadTask;
import com.galvatix.pp.service.unReadModel.UnReadTaskBroadcast;
import com.galvatix.pp.service.unUseRemindModel.UnUseRemindService;
import com.galvatix.pp.utils.ImageFileCache;
import com.galvatix.pp.utils.SoftKeyboardUtil;
import com.galvatix.pp.utils.UpdateAppUtil;
import com.galvatix.pp.views.CustomHorizontalScrollView;
import com.galvatix.pp.views.CustomLinearLayout;
import com.galvatix.pp.views.MyHomeBottomView;
import com.galvatix.pp.views.SliderMenu;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class MainMenuActivity extends BaseActivity implements OnMenuButtonClickListener {
    /**
     * Set to true by smoothScrollToLeft and false by smoothScrollToRight as soon as either is
     * called, before its delayed scroll runs. Because it is static, it is shared by every instance
     * of this activity.
     */
    public static boolean isMenuShowing = false;
    public static boolean isBindNewAccount = false;
    /**
     * onCreate assigns this twice, so afterwards it holds the UnUseRemindService intent, and that
     * is the service onDestroy stops.
     */
    private Intent service;
    @InjectView(R.id.sliderMenu)
    SliderMenu mSliderMenu;
    @InjectView(R.id.viewWrapper)
    CustomLinearLayout mViewWrapper;
    @InjectView(R.id.scrollView)
    CustomHorizontalScrollView mScrollView;
    /**
     * The topic track, notification settings, picture and settings views are built once and
     * reused. The content library and home views are rebuilt on each switch.
     */
    private PPBaseView mCurrentView, mTopicTrackView, mContentLibraryManagerView, mHomeView, mMessageNotiSettingsView, mSettinsView;
    private PPBaseView mPicCategoryView;
    private PPBaseView mMicroAnalysisView;
    /**
     * View codes handled by changeView. They are saved under "which" and may also arrive as the
     * "ui" intent extra.
     */
    public static final int VIEW_CONTENT_LIBRARY = 2;
    public static final int VIEW_INDEX_PAGE = 3;
    public static final int VIEW_MY_HOME = 4;
    public static final int VIEW_MESSAGE_NOTIFICATION_SETTINGS = 5;
    public static final int VIEW_SETTINGS = 6;
    public static final int VIEW_PIC = 7;
    public static final int VIEW_TOPIC_TRACK_LIST = 8;
    /**
     * Request code that marks results from the account binding screen in onActivityResult.
     */
    public static final int PPAccountManagerActivityTag = 997;
    /**
     * 0 means no content view has been chosen yet. onResume relies on that to load the index page.
     */
    private int mWhich = 0;
    private PPIndexPageView mIndexPageView;
    /**
     * Each content view fills the whole wrapper.
     */
    private LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
    /**
     * Tabs on the index grid open a new home page view on the chosen tab, bypassing changeView's
     * cached views.
     */
    private OnIndexPageItemClickListener mIndexPageItemClickListener = new OnIndexPageItemClickListener() {

        @Override
        public void onItemClick(final int which) {
            // Same teardown as in changeView: the outgoing view is detached and told through
            // onViewChanged before it is dropped.
            if (mViewWrapper.getChildCount() > 0) {
                mViewWrapper.removeView(mCurrentView);
                mCurrentView.onViewChanged();
                mCurrentView = null;
            }
            PPBaseView view = null;

            switch (which) {

            case MyHomeBottomView.TAB_HOME:
                view = new PPMyHomePageView(MainMenuActivity.this, MainMenuActivity.this, MyHomeBottomView.TAB_HOME);
                break;
            case MyHomeBottomView.TAB_MENTION:
                view = new PPMyHomePageView(MainMenuActivity.this, MainMenuActivity.this, MyHomeBottomView.TAB_MENTION);
                break;
            case MyHomeBottomView.TAB_PRIVATE_MESSAGE:
                view = new PPMyHomePageView(MainMenuActivity.this, MainMenuActivity.this, MyHomeBottomView.TAB_PRIVATE_MESSAGE);
                break;
            case MyHomeBottomView.TAB_FORWARD:
                view = new PPMyHomePageView(MainMenuActivity.this, MainMenuActivity.this, MyHomeBottomView.TAB_FORWARD);
                break;
            case MyHomeBottomView.TAB_PUBLISH:
                view = new PPMyHomePageView(MainMenuActivity.this, MainMenuActivity.this, MyHomeBottomView.TAB_PUBLISH);
                break;
            }

            // mWhich becomes VIEW_MY_HOME whatever the tab is. Pressing the home menu button
            // afterwards therefore only scrolls right and does not rebuild the view on tab 1.
            mViewWrapper.addView(view, mParams);
            smoothScrollToRight();
            mCurrentView = view;
            mWhich = VIEW_MY_HOME;
        }
    };

    /**
     * Static, so listeners added through addRegisterMainmenuActivityBroadcast outlive any one
     * activity instance. They are called both from the unread broadcast and from notification
     * intents.
     */
    private static List<RegisterMainmenuActivityBroadcast> registerMainmenuActivityBroadcastList = new ArrayList<RegisterMainmenuActivityBroadcast>();;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_menu);
        // Attaches listeners to the injected menu and wrapper, so it comes after setContentView.
        handleOnClick();
        // Without both account types, the binding screen opens and state restore and widget
        // handling are skipped. Push, update check and services still start below.
        if (!ProjectAccountHelp.haveSinaAndTencentAccount(this)) {
            gotoBindAccountActivity();
        } else {
            // A restored mWhich of 0 rebuilds nothing, which leaves onResume to load the index
            // page.
            if (savedInstanceState != null) {
                mWhich = savedInstanceState.getInt("which");
                isMenuShowing = savedInstanceState.getBoolean("isMenuShowing");
                if (mWhich != 0) {
                    changeView(mWhich);
                }
            } else {
                Log.e("MainMenuActivity", "creat 从桌面小工具直接打开写微博");
                // widgetHelp returns true when there was no widget action to handle, and then the
                // index page is shown. A handled widget action returns false and chooses its own
                // screen.
                if (widgetHelp(getIntent())) {
                    changeView(VIEW_INDEX_PAGE);
                }
            }

            Intent sendMessageIntent = new Intent(this, PPMessageSendNowActivity.class);
            // The send screen is opened only when transferSendInfo returns true after filling the
            // intent.
            if (WelcomeActivity.transferSendInfo(this, sendMessageIntent)) {
                startActivity(sendMessageIntent);
            }
        }

        /**
         * 开启推送服务
         */
        PushUtil.startPushService(this);

        // check if app has update
        UpdateAppUtil u = new UpdateAppUtil(this, false);
        u.checkIfUpdate();

        Intent intent = getIntent();
        // Runs after the choice of view above, so a notification's view replaces it.
        reciveNotification(intent);

        registerBroadcast();

        service = new Intent();
        service.setClass(this, TaskListService.class);
        startService(service);

        // When accounts are bound later, the listener switches to the index page.
        ProjectAccountHelp.setOnAccountListChangeListener(mOnAccountListChangeListener);

        /** 开启未使用应用监听的service */
        service = new Intent();
        service.setClass(this, UnUseRemindService.class);
        startService(service);

        // Records this launch time for the unused-app reminder and removes any reminder already
        // shown.
        UnUseRemindConfig.saveLastTime(this);
        UnUseRemindService.clearNotification(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("MainMenuActivity", "onResume");
        // mWhich is still 0 when onCreate handled a widget action by starting another activity,
        // restored a 0 code, or ran before the accounts were bound. Code 3 is VIEW_INDEX_PAGE.
        if (ProjectAccountHelp.haveSinaAndTencentAccount(this) && mWhich == 0) {
            changeView(3);

            if (isMenuShowing) {
                smoothScrollToLeft();
            } else {
                smoothScrollToRight();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Notification extras are handled first, then widget extras. widgetHelp's result is
        // ignored here, so there is no fallback to the index page as in onCreate.
        reciveNotification(intent);
        Log.e("MainMenuActivity", "onNewIntent 从桌面小工具直接打开写微博");
        widgetHelp(intent);
        if (!ProjectAccountHelp.haveSinaAndTencentAccount(this)) {
            gotoBindAccountActivity();
        }
    }

    /**
     * 帐号列表发生变化时触发的监听事件
     */
    ProjectAccountHelp.OnAccountListChangeListener mOnAccountListChangeListener = new ProjectAccountHelp.OnAccountListChangeListener() {
        @Override
        public void accountListChange() {
            // Reacts only when at least one account is bound.
            if (ProjectAccountHelp.getBindAccountList(MainMenuActivity.this).size() > 0) {
                // 绑定帐号后跳转到index层
                changeViewHandler.post(r);

            }
        }
    };
    /**
     * Created with the activity on its thread, so post runs changeView on a later pass of that
     * thread's message queue rather than inside the listener call.
     */
    Handler changeViewHandler = new Handler();
    Runnable r = new Runnable() {
        @Override
        public void run() {
            changeView(VIEW_INDEX_PAGE);
        }
    };

    /**
     * Implemented by views that show unread counts. They register through
     * addRegisterMainmenuActivityBroadcast.
     */
    public interface RegisterMainmenuActivityBroadcast {
        public void onUnRead(UnReadMessage messages);
    }

    public static void addRegisterMainmenuActivityBroadcast(RegisterMainmenuActivityBroadcast registerMainmenuActivityBroadcast) {
        registerMainmenuActivityBroadcastList.add(registerMainmenuActivityBroadcast);
    }

    /**
     * The callback passes each unread message to every registered listener, skipping null entries.
     * onDestroy unregisters it.
     */
    private void registerBroadcast() {
        UnReadTaskBroadcast.registerBroadcast(this, new UnReadTaskBroadcast.UnReadCallback() {

            @Override
            public void onUnRead(UnReadMessage messages) {
                for (RegisterMainmenuActivityBroadcast registerMainmenuActivityBroadcast : registerMainmenuActivityBroadcastList) {
                    if (registerMainmenuActivityBroadcast != null) {
                        registerMainmenuActivityBroadcast.onUnRead(messages);
                    }
                }

            }
        });
    }

    private void reciveNotification(Intent intent) {
        // A notification tap carries the account to show and the unread list. The account becomes
        // the home account and the home view opens.
        if (intent.hasExtra("messageShowAccount")) {// 从通知进入
            PPUser user = intent.getParcelableExtra("messageShowAccount");
            List<UnReadMessage> unReadMessages = intent.getParcelableArrayListExtra("UNREADMAP");
            ProjectAccountHelp.setHomeAccount(this, user);// 设置主页的值
            changeView(MainMenuActivity.VIEW_MY_HOME);
            intent.removeExtra("messageShowAccount");

            // Removing both extras keeps a later reread of the same intent from handling the
            // notification again.
            intent.removeExtra("UNREADMAP");// 防止重复
            // Only the first unread entry whose account matches the shown user is passed on, then
            // the loop stops.
            for (UnReadMessage unReadMessage : unReadMessages) {
                if (unReadMessage.getAccount().equals(user.getAccount())) {
                    for (RegisterMainmenuActivityBroadcast registerMainmenuActivityBroadcast : registerMainmenuActivityBroadcastList) {
                        if (registerMainmenuActivityBroadcast != null) {
                            registerMainmenuActivityBroadcast.onUnRead(unReadMessage);
                        }
                    }
                    break;
                }

            }

            UnReadTask.clearNotification(this);
        }

        // "ui" holds one of the VIEW_ codes. The push notification is cleared before switching.
        if (intent.hasExtra("ui")) {
            int ui = intent.getIntExtra("ui", 0);
            PushUtil.clearNotification(this);
            changeView(ui);
            intent.removeExtra("ui");
        }

    }

    /**
     * 跳转到绑定账号界面
     */
    private void gotoBindAccountActivity() {
        Intent intent = new Intent();
        intent.setClass(this, PPAccountManagerActivityNew.class);
        // The result comes back to onActivityResult under PPAccountManagerActivityTag.
        startActivityForResult(intent, PPAccountManagerActivityTag);
    }

    /**
     * 监听点击事件
     */
    private void handleOnClick() {
        mSliderMenu.setOnItemClickListener(new SliderMenu.OnItemClickListener() {

            @Override
            public void onClick(View v) {
                // For each button, if its view is already current the menu is just hidden;
                // otherwise the view is rebuilt or fetched through changeView.
                switch (v.getId()) {
                case R.id.button5:
                    if (mWhich != VIEW_CONTENT_LIBRARY) {
                        changeView(VIEW_CONTENT_LIBRARY);
                    } else {
                        smoothScrollToRight();
                    }
                    break;
                case R.id.button6:
                    if (mWhich != VIEW_SETTINGS) {
                        changeView(VIEW_SETTINGS);
                    } else {
                        smoothScrollToRight();
                    }
                    break;
                case R.id.button10:
                    if (mWhich != VIEW_INDEX_PAGE) {
                        changeView(VIEW_INDEX_PAGE);
                    } else {
                        smoothScrollToRight();
                    }
                    break;
                case R.id.button11:
                    // The home page and topic tracking need at least one bound account. With none,
                    // the binding screen opens instead.
                    if (ProjectAccountHelp.getBindAccountList(MainMenuActivity.this).size() == 0) {
                        gotoBindAccountActivity();
                    } else {
                        if (mWhich != VIEW_MY_HOME) {
                            changeView(VIEW_MY_HOME);
                        } else {
                            smoothScrollToRight();
                        }
                    }

                    break;

                case R.id.button_pic:

                    if (mWhich != VIEW_PIC) {
                        changeView(VIEW_PIC);
                    } else {
                        smoothScrollToRight();
                    }
                    break;
                case R.id.button_topic_track:

                    if (ProjectAccountHelp.getBindAccountList(MainMenuActivity.this).size() == 0) {
                        gotoBindAccountActivity();

                    } else {
                        if (mWhich != VIEW_TOPIC_TRACK_LIST) {
                            changeView(VIEW_TOPIC_TRACK_LIST);
                        } else {
                            smoothScrollToRight();
                        }
                    }

                    break;
                }
            }
        });
        // A touch on the wrapper's left part, the strip still visible while the menu is open,
        // hides the menu.
        mViewWrapper.setOnLeftOnTouchListener(new CustomLinearLayout.OnLeftOnTouchListener() {
            @Override
            public boolean onLeftTouch(MotionEvent ev) {
                smoothScrollToRight();
                return false;
            }
        });
    }

    /**
     * 切换到指定View
     * 
     * @param which
     *            指定View
     */
    public void changeView(int which) {

        // Detaches the current view and calls onViewChanged on it before the new one is built.
        // mCurrentView is cleared until the switch finishes.
        if (mViewWrapper.getChildCount() > 0) {
            mViewWrapper.removeView(mCurrentView);
            mCurrentView.onViewChanged();
            mCurrentView = null;
        }
        PPBaseView view = null;

        switch (which) {
        case VIEW_TOPIC_TRACK_LIST:

            if (mTopicTrackView == null) {
                mTopicTrackView = new PPTopicTrackListView(this, this);
            }
            view = mTopicTrackView;
            break;
        case VIEW_CONTENT_LIBRARY:
            // A new content library view is built on every switch, so it never keeps state from an
            // earlier visit.
            mContentLibraryManagerView = null;
            mContentLibraryManagerView = new PPContentLibraryManagerView(this, this);
            view = mContentLibraryManagerView;
            break;
        case VIEW_INDEX_PAGE:
            if (mIndexPageView == null) {
                mIndexPageView = new PPIndexPageView(this, this, mIndexPageItemClickListener);
            }
            view = mIndexPageView;
            break;
        case VIEW_MY_HOME:
            // The home view is rebuilt on each switch and opens on tab code 1.
            mHomeView = new PPMyHomePageView(this, this, 1);
            view = mHomeView;
            break;
        case VIEW_MESSAGE_NOTIFICATION_SETTINGS:
            if (mMessageNotiSettingsView == null) {
                mMessageNotiSettingsView = new PPMessageNotificationSettingsView(this, this);
            }
            view = mMessageNotiSettingsView;
            break;
        case VIEW_PIC:
            if (mPicCategoryView == null) {
                mPicCategoryView = new PicCategoryView(this, this);
            }
            view = mPicCategoryView;
            break;
        case VIEW_SETTINGS:
            if (mSettinsView == null) {
                mSettinsView = new PPSettingsView(this, this);
            }
            view = mSettinsView;
            break;
        }

        // Add, scroll and record happen in this order, so isMenuShowing is false and mWhich
        // matches the new view once this returns.
        mViewWrapper.addView(view, mParams);
        smoothScrollToRight();
        mCurrentView = view;
        mWhich = which;
    }

    /**
     * 平滑滚动到左边（菜单显示）
     */
    private void smoothScrollToLeft() {
        // The soft keyboard is closed first. The scroll is posted to run 50 ms later, while the
        // flag changes at once, so isMenuShowing can say true before the menu is visible.
        SoftKeyboardUtil.dismissSoftKeyboard(this);// 关闭软键盘
        mScrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Scroll offset 0 shows the menu at the left edge.
                mScrollView.smoothScrollTo(0, 0);
            }
        }, 50);
        isMenuShowing = true;
    }

    /**
     * 平滑滚动到右边（菜单隐藏 ）
     * */
    private void smoothScrollToRight() {
        SoftKeyboardUtil.dismissSoftKeyboard(this);// 关闭软键盘
        mScrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Scrolling to the view's right edge moves past the menu so the content view fills
                // the screen.
                mScrollView.smoothScrollTo(mScrollView.getRight(), 0);
            }
        }, 50);
        isMenuShowing = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only OK results are handled. The current view sees them first.
        if (resultCode == Activity.RESULT_OK) {
            if (mCurrentView != null) {
                mCurrentView.onActivityResult(requestCode, resultCode, data);
            }

            // Checks for no users of type 1 and none of type 2. After the binding screen, the
            // login screen opens if the result asks for it and this activity finishes. After any
            // other request, the binding screen opens again and this activity finishes.
            if (ProjectAccountHelp.getUsersByType(this, 1).isEmpty() && ProjectAccountHelp.getUsersByType(this, 2).isEmpty()) {
                if (requestCode == PPAccountManagerActivityTag) {
                    if (data.getBooleanExtra("gotoLogin", false)) {
                        Intent intent = new Intent(this, PPLoginAndRegisterActivity.class);
                        startActivity(intent);
                    }
                    finish();
                } else {
                    gotoBindAccountActivity();
                    finish();
                }
            }
        }
    }

    /**
     * 处理桌面小工具点击
     * 
     * @param intent
     * @return true 代表原值进入 false 代表本地进入
     */
    private boolean widgetHelp(Intent intent) {

        // Acts only when a widget tag is present and both account types are bound. A missing tag
        // value reads as 1.
        if (intent.hasExtra("WIDGET_TAG") == true && ProjectAccountHelp.haveSinaAndTencentAccount(this)) {
            Log.e("MainMenuActivity", "widgetHelp" + intent.getIntExtra("WIDGET_TAG", 1));
            switch (intent.getIntExtra("WIDGET_TAG", 1)) {
            // 1 opens the home view and 2 the content library. 3 and 4 open the send screen, with
            // 3 adding a "WIDGET_TAG" string extra. 5 and 8 open the copy screen only when
            // "contextStore" is present.
            case 1:
                changeView(VIEW_MY_HOME);
                break;
            case 2:
                /** 打开素材页面 */
                changeView(VIEW_CONTENT_LIBRARY);
                break;
            case 3:
                Intent sendMessage_camera = new Intent(this, PPMessageSendNowActivity.class);
                sendMessage_camera.putExtra("WIDGET_TAG", "WIDGET_TAG");
                startActivity(sendMessage_camera);
                break;
            case 4:

                /** 打开发微博 */
                Intent sendMessage = new Intent(this, PPMessageSendNowActivity.class);
                startActivity(sendMessage);
                break;
            case 5:
                /** 打开发消息 */
                if (intent.hasExtra("contextStore")) {
                    Intent sendMessagecopy = new Intent(this, PPMessageSendCopyWeiBoActivity.class);
                    sendMessagecopy.putExtra("contextStore", (Parcelable) intent.getParcelableExtra("contextStore"));
                    startActivity(sendMessagecopy);
                }
                break;
            case 8:
                /** 打开发消息 */
                if (intent.hasExtra("contextStore")) {
                    Intent sendMessagecopy = new Intent(this, PPMessageSendCopyWeiBoActivity.class);
                    sendMessagecopy.putExtra("contextStore", (Parcelable) intent.getParcelableExtra("contextStore"));
                    startActivity(sendMessagecopy);
                }
                break;

            default:
                break;

            }

            // Any handled tag, including unknown values that fall to default, is removed and
            // returns false, so the caller does not switch to the index page.
            intent.removeExtra("WIDGET_TAG");
            return false;
        } else {
            return true;
        }
    }

    /**
     * 记录状态
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onCreate reads "which" and "isMenuShowing" back when the activity is recreated.
        outState.putInt("which", mWhich);
        outState.putBoolean("isMenuShowing", isMenuShowing);
        // Stores the same value as isMenuShowing under a second key.
        if (isMenuShowing) {
            outState.putBoolean("isShouldScrollToLeftByBackgroundKill", true);
        } else {
            outState.putBoolean("isShouldScrollToLeftByBackgroundKill", false);
        }

        if (mCurrentView != null) {
            // The current view adds its own state to the same bundle.
            mCurrentView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Static and given a Context, so it can be called without an instance. It clears push info,
     * offline lists, the upload key, account cache and cookies, empties ten database tables, and
     * stops TaskListService.
     */
    public static void cleanUsersData(Context mContext) {
        PushUtil.clearPushInfo(mContext);
        OfflineStore.clearAllStroe();// 在切换/删除用户的时候清空离线列表
        OfflineStore.clearAllStroePic();
        OfflineStore.clearAllMyPic();
        AppKeyManger.clearTagUploadKey();
        OfflineController.getInstance(mContext).stopService();
        ProjectAccountHelp.clearCache(mContext);
        MyApplication.getInstance().clearCookies(mContext);
        new IdolsDatabaseAction(mContext).clearTable();
        new MyAccountDatabaseAction(mContext).clearTable();
        new AppKeyDataBaseAction(mContext).clearTable();
        new MoreWeiboSyncDataBaseAction(mContext).clearTable();
        new SendRecordDatabaseAction(mContext).clearTable();
        new PPMessageDatabaseAction(mContext).clearTable();
        new PPMentionMeDatabaseAction(mContext).clearTable();
        new PPCommentMeDatabaseAction(mContext).clearTable();
        new PrivateMessageRecordDatabaseAction(mContext).clearTable();
        new PPSingleTopicDatabaseAction(mContext).clearTable();
        Intent service = new Intent();
        service.setClass(mContext, TaskListService.class);
        mContext.stopService(service);
    }

    @Override
    public void onBackPressed() {
        // The current view may consume back first. If the menu is hidden on any view but the index
        // page, back fades to the index page. On the index page back shows the menu. With the menu
        // open, back asks to exit. Example: on settings with the menu hidden, three presses give
        // index, menu, then exit dialog.
        if (mCurrentView != null) {
            boolean intercept = mCurrentView.onBackOrMenuKeyEvent();
            if (intercept) {
                return;
            }
        }
        if ((mWhich != VIEW_INDEX_PAGE) && !isMenuShowing) {
            changeToIndexView();
        } else {
            if (!isMenuShowing) {
                smoothScrollToLeft();
            } else {
                showExitDialog();
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Lets the current view refresh before the scroll position is set again from the static
        // flag.
        if (mCurrentView != null) {
            mCurrentView.onRestart();
        }

        if (isMenuShowing) {
            smoothScrollToLeft();
        } else {
            smoothScrollToRight();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = false;
        switch (keyCode) {
        // The menu key toggles the menu and is consumed by returning true. Other keys go to the
        // superclass.
        case KeyEvent.KEYCODE_MENU:
            if (isMenuShowing) {
                smoothScrollToRight();
            } else {
                smoothScrollToLeft();
            }
            result = true;
            break;

        default:
            result = super.onKeyUp(keyCode, event);
            break;
        }

        return result;
    }

    /**
     * 退出app，弹出退出提示对话框
     */
    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String showMessage = this.getResources().getString(R.string.exit_message);
        final OfflineController controller = OfflineController.getInstance(this);
        // The dialog message changes while the offline controller reports a download in progress.
        if (controller.downloading) {
            showMessage = "您确定要退出离线下载?";
        }
        builder.setIcon(R.drawable.ic_dialog_alert);
        builder.setTitle(this.getResources().getString(R.string.exit));
        builder.setMessage(showMessage);
        builder.setPositiveButton(this.getResources().getString(R.string.exit), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Confirming stops offline download, empties four message tables, starts a thread
                // that builds an ImageFileCache, finishes the activity and ends the process.
                controller.stopService();

                // 再下次启动之前删除所有的消息
                new PPMessageDatabaseAction(MainMenuActivity.this).clearTable();
                new PPMentionMeDatabaseAction(MainMenuActivity.this).clearTable();
                new PPCommentMeDatabaseAction(MainMenuActivity.this).clearTable();
                new PPSingleTopicDatabaseAction(MainMenuActivity.this).clearTable();

                new Thread() {
                    @Override
                    public void run() {
                        new ImageFileCache();
                    }

                }.start();

                dialog.dismiss();
                MainMenuActivity.this.finish();
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(1);

            }
        });
        builder.setNegativeButton(this.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * 选择是否显示菜单
     */
    @Override
    public void onClick(View v) {
        // Handles the menu button from content views. Offset 0 means the menu is fully shown, so
        // it is hidden. Any other offset, such as 120 during a scroll, shows the menu.
        int scrollX = mScrollView.getScrollX();
        if (scrollX == 0) {
            smoothScrollToRight();
        } else {
            smoothScrollToLeft();
        }

    }

    @Override
    protected void onDestroy() {
        // Unregisters the unread receiver and saves cookies. The scheduled-send, picture path and
        // sync user cache fields are set to empty strings.
        UnReadTaskBroadcast.unregisterReceiver(this);
        MyApplication.getInstance().persistentCookie();
        CacheOperate co = CacheOperate.getCacheOperate(this);
        co.set("send_date", "");
        co.set("send_hour", "");
        co.set("send_minute", "");
        co.set("isRegularySend", "");
        co.set("picTmpPath", "");

        co.set("syncUser", "");
        co.set("syncUserType", "");

        if (mCurrentView != null) {
            // The current view is destroyed before offline state is saved and the controller
            // stops.
            mCurrentView.onDestory();
        }
        OfflineController controller = OfflineController.getInstance(this);
        controller.saveAfterExit();
        controller.stopService();
        // Empties the static list of account views kept by PPAccountsView.
        PPAccountsView.mAccountsViewList.clear();

        if (service != null) {
            stopService(service);
        }
        super.onDestroy();
    }

    /**
     * 切换到索引界面时的动画，采用渐变消失效果
     */
    private void changeToIndexView() {
        // Fades out the current view and switches to the index page when the animation ends. With
        // no current view there is no animation, so no switch happens.
        Animation fadeOutAnim = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                changeView(VIEW_INDEX_PAGE);
            }
        });
        if (mCurrentView != null) {
            mCurrentView.startAnimation(fadeOutAnim);
        }
    }
}
