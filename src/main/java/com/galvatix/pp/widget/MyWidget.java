/*
 * Drives a home-screen widget that shows one cached message at a time and steps through the list
 * on up and down clicks. The list comes from ContextMessageListDAO, which initContextMessageList
 * fills on a background thread from the offline store or the network. contentTask parses that
 * list, moves the shared index and builds fresh RemoteViews. onUpdate starts the two refresh
 * services and a timer whose MyTime task keeps re-attaching click intents to the shared views and
 * pushing them out. The static views, index and timer are shared by all callers, and every write
 * to index happens under the MyWidget.class lock.
 */
package com.galvatix.pp.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import com.bean.PPMessage;
import com.bean.PPUser;
import com.galvatix.pp.R;
import com.galvatix.pp.activities.WelcomeActivity;
import com.galvatix.pp.config.CacheOperate;
import com.galvatix.pp.config.LoginAccountSave;
import com.galvatix.pp.config.OfflineStore;
import com.galvatix.pp.config.ProjectAccountHelp;
import com.galvatix.pp.net.PPHttpRequest;
import com.galvatix.pp.net.json.ContentLibraryParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MyWidget extends AppWidgetProvider {
    /**
     * Broadcast actions sent by the up and down buttons and matched in onReceive.
     */
    private static final String CONTENT_UP = "UP";
    private static final String CONTENT_DOWN = "DOWN";

    public static final String WIDGET_TAG = "WIDGET_TAG";

    /**
     * Values put under WIDGET_TAG for WelcomeActivity. MyTime also uses each one as the
     * PendingIntent request code, since extras alone do not tell PendingIntents apart.
     */
    public final static int HOME_TAG = 1;
    public final static int CONTENT_LIB = 2;

    public final static int SENDWEIBO_CAMERA = 3;
    public final static int SENDWEIBO = 4;
    public final static int SENDCONTENT = 5;

    /**
     * Request codes for the up and down broadcasts; UpdateWidgetService also uses downTag for its
     * alarm service intent.
     */
    public static final int upTag = 6;
    public static final int downTag = 7;

    /**
     * Request code for the daily reload alarm in UpdateWidgetDayService.
     */
    public static final int downLoadTag = 8;

    public static final String CONTENT_TAG = "CONTENT_TAG";

    /**
     * Replaced by every contentTask call. MyTime sets click intents on whichever instance is
     * current at its next tick, so the text and the clicks are combined within about a second.
     */
    private static RemoteViews views;

    /**
     * Static so that onUpdate creates at most one timer across provider instances; onDisabled
     * cancels and clears it.
     */
    private static Timer timer;

    /**
     * Position of the shown message in the parsed list. initContextMessageList sets it to -1
     * briefly so that the next step lands on 0.
     */
    public static int index = 0;

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        // When the last widget is removed, both refresh services are stopped and the timer is
        // cancelled.
        Intent intent = new Intent();
        intent.setClass(context, UpdateWidgetService.class);
        context.stopService(intent);
        intent = new Intent();
        intent.setClass(context, UpdateWidgetDayService.class);
        context.stopService(intent);
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * update forces a reload even when a list is cached; otherwise nothing happens unless the
     * cache for the configured type is empty.
     */
    public static void initContextMessageList(Context context, Boolean update) {
        final int typeId = WidgetConfigActivity.getContentTypeTag(context);
        final String mMessagesStr = ContextMessageListDAO.getContentList(
                context, typeId);
        if (mMessagesStr == null || mMessagesStr.equals("") || update) {
            final PPUser user = ProjectAccountHelp.getHomeAccount(context);
            // The fetch and parse run on a new thread, off the caller's thread, because they may
            // go to the network.
            new Thread() {
                @Override
                public void run() {
                    String contentList = null;
                    // The offline store is tried first. The network is asked only when it yields
                    // nothing, with the user's type and account and the fixed arguments 1 and 20.
                    contentList = OfflineStore.getTextStore(typeId);
                    try {
                        if (contentList == null || contentList.equals("")) {
                            PPHttpRequest httpRequest = new PPHttpRequest();
                            contentList = httpRequest.getContentStore(
                                    user.getType(), typeId, 1,
                                    user.getAccount(), 20);
                        }
                        // An empty result leaves the cache and widget unchanged; exceptions,
                        // including any from the request, are printed and dropped.
                        if (contentList != null && !contentList.equals("")) {
                            ContextMessageListDAO.saveContentList(contentList,
                                    typeId, context);
                            AppWidgetManager appWidgetManager = AppWidgetManager
                                    .getInstance(context);
                            // down=true moves the index one step, so a successful fetch also
                            // advances the shown message. After an empty cache it starts at the
                            // first message.
                            RemoteViews views;
                            // Holding the class lock keeps the index reset and the step in
                            // contentTask together, so a click or service tick cannot interleave.
                            synchronized (MyWidget.class) {
                                if (mMessagesStr == null || mMessagesStr.equals(""))
                                    index = -1;
                                views = contentTask(context, true);
                                // contentTask returns before stepping when not logged in or when
                                // no account is bound, which leaves -1 behind; this puts it back
                                // to 0.
                                if (index < 0)
                                    index = 0;
                            }
                            int[] appWidgetIds = appWidgetManager
                                    .getAppWidgetIds(new ComponentName(context,
                                            MyWidget.class));
                            // All instances of this provider get the same views.
                            appWidgetManager.updateAppWidget(appWidgetIds,
                                    views);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }.start();
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
            int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // Loads only if the cache is empty; the services then keep refreshing on their own alarms.
        initContextMessageList(context, false);
        context.startService(new Intent(context, UpdateWidgetService.class));
        context.startService(new Intent(context, UpdateWidgetDayService.class));
        // onUpdate starts one timer if none is running. It re-applies the click intents after 1 ms
        // and then every 1000 ms.
        if (timer == null) {
            timer = new Timer();
            timer.scheduleAtFixedRate(new MyTime(context, appWidgetManager), 1, 1000);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        String action = intent.getAction();
        Log.e("MyWidget", "onReceive " + action);
        // Up steps back one message and down steps forward, each with wrap-around, and every
        // widget instance is updated.
        if (action.equals(CONTENT_UP)) {
            AppWidgetManager appWidgetManager = AppWidgetManager
                    .getInstance(context);
            RemoteViews views = contentTask(context, false);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(
                    context, MyWidget.class));

            appWidgetManager.updateAppWidget(appWidgetIds, views);
        } else if (action.equals(CONTENT_DOWN)) {
            AppWidgetManager appWidgetManager = AppWidgetManager
                    .getInstance(context);
            RemoteViews views = contentTask(context, true);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(
                    context, MyWidget.class));

            appWidgetManager.updateAppWidget(appWidgetIds, views);
        }
        Log.e("onReceive ", "index " + index);
    }

    /**
     * static synchronized, so it holds the MyWidget.class lock and serialises index moves with
     * initContextMessageList. The views returned carry only text; the click intents come from
     * MyTime.
     */
    public static synchronized RemoteViews contentTask(Context context, boolean down) {
        views = new RemoteViews(context.getPackageName(),
                R.layout.widgetlayout);
        // When not logged in or when no accounts are bound, a fixed prompt is shown and index is
        // left untouched.
        if(!isLogin(context)) {
            views.setTextViewText(R.id.content_textview,"登录皮皮精灵后显示数据");
            return views;
        }
        if (!ProjectAccountHelp.haveSinaAndTencentAccount(context)) {

            views.setTextViewText(R.id.content_textview,"请绑定微博账号");
            return views;
        }
        // The list is re-read from the cache and re-parsed on every call.
        int typeId = WidgetConfigActivity.getContentTypeTag(context);
        String contentList = ContextMessageListDAO.getContentList(context,
                typeId);
        if (contentList != null && !contentList.equals("")) {
            List<PPMessage> messages = new ArrayList<PPMessage>();
            // A parse failure leaves the empty list, which is handled like a list with no
            // messages.
            try {
                messages = ContentLibraryParser.String2ArrayList(contentList);
            } catch (Exception e) {
                e.printStackTrace();
            }
            int messageListSize = messages.size();
            if (messageListSize > 0) {
                // step through the list, wrapping around at both ends
                if (down) {
                    // Example with 3 messages: down from index 2 goes to 0, up from 0 goes to 2,
                    // and up from 1 goes to 0.
                    if (index >= messageListSize - 1)
                        index = 0;
                    else
                        index += 1;
                } else {
                    if (index <= 0)
                        index = messageListSize - 1;
                    else
                        index -= 1;
                }
                // Catches an index left over from a longer list: with 3 messages and index 7, up
                // gives 6, which is reset to 0.
                if (index < 0 || index >= messageListSize)
                    index = 0;
                views.setTextViewText(R.id.content_textview,
                        messages.get(index).getText());
            } else {
                // An empty parse clears the cache, so the next call takes the else branch below
                // and starts a fetch.
                ContextMessageListDAO.saveContentList("", typeId, context);
                views.setTextViewText(R.id.content_textview,"正在获取信息源...");
            }
        } else {
            // With nothing cached, index restarts and a background fetch begins; its result
            // replaces this placeholder text when it arrives.
            index = 0;
            initContextMessageList(context, false);
            views.setTextViewText(R.id.content_textview,"正在获取信息源...");
        }
        return views;

    }

    /**
     * The first entry of the PP account and the weibo token are used without null checks, so both
     * must be non-null.
     */
    private static Boolean isLogin(Context context){
    	String[] pp_account = LoginAccountSave.getPPAccount(context);
        String PP_username = pp_account[0];
        PPUser weiBoUser = LoginAccountSave.getWeiBoAccount(context);

        // Either of these two fixed usernames counts as no login: the cached name and password are
        // cleared and the name is treated as empty.
        if (PP_username.equals("ppstoreaccount")
                || PP_username.equals("pp_android")) {
            CacheOperate co = CacheOperate.getCacheOperate(context);
            co.set("ppUserName", "");
            co.set("ppUserPass", "");
            PP_username = "";
        }
        // Returns true when at least one of the PP username and the weibo token is non-empty.
        // Both empty gives false.
        if (!"".equals(PP_username) || !weiBoUser.getToken().equals("")) {

            if ("".equals(PP_username)) {
                return true;
            } else if (weiBoUser.getToken().equals("")) {
            	return true;
            } 
            return true;
        }
        return false;
        
    }
    
    @SuppressWarnings("static-access")
    public class MyTime extends TimerTask {

        private AppWidgetManager appWidgetManager;

        private ComponentName thisWidget;

        private Context context;

        public MyTime(Context context, AppWidgetManager appWidgetManager) {
            this.appWidgetManager = appWidgetManager;
            this.context = context;
            thisWidget = new ComponentName(context, MyWidget.class);
            // Creates the shared views only if contentTask has not built them yet.
            if (views == null)
                views = new RemoteViews(context.getPackageName(),
                        R.layout.widgetlayout);
        }

        @Override
        public void run() {
            synchronized (MyWidget.class) {
            {

                // The five activity intents open WelcomeActivity with a WIDGET_TAG extra naming
                // the action. CLEAR_TOP clears any activities above an existing WelcomeActivity in
                // the task.
                Intent intent = new Intent(context, WelcomeActivity.class);
                intent.putExtra(WIDGET_TAG, MyWidget.HOME_TAG);

                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // FLAG_CANCEL_CURRENT cancels the previous PendingIntent with this request code,
                // so each tick hands the widget a fresh one.
                PendingIntent pendingintent = PendingIntent.getActivity(
                        context, HOME_TAG, intent,
                        PendingIntent.FLAG_CANCEL_CURRENT);
                views.setOnClickPendingIntent(R.id.home, pendingintent);
            }
            {

                Intent intent = new Intent(context, WelcomeActivity.class);
                intent.putExtra(WIDGET_TAG, MyWidget.CONTENT_LIB);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                PendingIntent pendingintent = PendingIntent.getActivity(
                        context, CONTENT_LIB, intent,
                        PendingIntent.FLAG_CANCEL_CURRENT);
                views.setOnClickPendingIntent(R.id.content, pendingintent);
            }
            {

                Intent intent = new Intent(context, WelcomeActivity.class);
                intent.putExtra(WIDGET_TAG, MyWidget.SENDWEIBO_CAMERA);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                PendingIntent pendingintent = PendingIntent.getActivity(
                        context, SENDWEIBO_CAMERA, intent,
                        PendingIntent.FLAG_CANCEL_CURRENT);
                views.setOnClickPendingIntent(R.id.camera, pendingintent);
            }
            {

                Intent intent = new Intent(context, WelcomeActivity.class);
                intent.putExtra(WIDGET_TAG, MyWidget.SENDWEIBO);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                PendingIntent pendingintent = PendingIntent.getActivity(
                        context, SENDWEIBO, intent,
                        PendingIntent.FLAG_CANCEL_CURRENT);
                views.setOnClickPendingIntent(R.id.send, pendingintent);
            }
            {

                Intent intent = new Intent(context, WelcomeActivity.class);
                intent.putExtra(WIDGET_TAG, MyWidget.SENDCONTENT);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                PendingIntent pendingintent = PendingIntent.getActivity(
                        context, SENDCONTENT, intent,
                        PendingIntent.FLAG_CANCEL_CURRENT);
                views.setOnClickPendingIntent(R.id.content_textview,
                        pendingintent);
            }
            {

                // Explicit broadcasts back to this provider; the action alone selects the step
                // direction in onReceive.
                Intent intent = new Intent(context, MyWidget.class);
                intent.setAction(CONTENT_UP);

                PendingIntent pendingintent = PendingIntent.getBroadcast(
                        context, upTag, intent,
                        PendingIntent.FLAG_CANCEL_CURRENT);
                views.setOnClickPendingIntent(R.id.up, pendingintent);
            }
            {

                Intent intent = new Intent(context, MyWidget.class);
                intent.setAction(CONTENT_DOWN);

                PendingIntent pendingintent = PendingIntent.getBroadcast(
                        context, downTag, intent,
                        PendingIntent.FLAG_CANCEL_CURRENT);
                views.setOnClickPendingIntent(R.id.down, pendingintent);
            }

            try {
                // Exceptions are caught here because an uncaught one would end the Timer thread
                // and stop all later ticks.
                appWidgetManager.updateAppWidget(thisWidget, views);
            } catch (Exception e) {
                e.printStackTrace();
            }
            }

        }
    }

}
