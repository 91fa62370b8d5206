/*
 * Shows the welcome background, registers with Weixin, then after one second reads the saved
 * account on the UI thread and picks where to go. With no username and no Weibo token it opens the
 * login screen. With a Weibo token only it runs the Weibo login task, and with a username it runs
 * the password login task. Two static helpers copy share content (an image path or text) and
 * widget extras from the current activity's intent into an outgoing intent, so later screens can
 * act on them.
 */
package com.galvatix.pp.activities;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.bean.PPMessage;
import com.bean.PPUser;
import com.galvatix.pp.R;
import com.galvatix.pp.application.MyApplication;
import com.galvatix.pp.config.CacheOperate;
import com.galvatix.pp.config.LoginAccountSave;
import com.galvatix.pp.config.WelcomeBgManager;
import com.galvatix.pp.net.json.ContentLibraryParser;
import com.galvatix.pp.net.office.wx.Weixin;
import com.galvatix.pp.tasks.AsyncLogin;
import com.galvatix.pp.tasks.AsyncLoginWeiboAccount;
import com.galvatix.pp.utils.CheckNetworkAvailable;
import com.galvatix.pp.widget.ContextMessageListDAO;
import com.galvatix.pp.widget.MyWidget;
import com.galvatix.pp.widget.WidgetConfigActivity;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class WelcomeActivity extends BaseActivity {

	/**
	 * These have the same string values as Intent.EXTRA_STREAM and Intent.EXTRA_TEXT;
	 * transferSendInfo reads the Intent constants directly.
	 */
	public static final String showImageActionString = "android.intent.extra.STREAM";
	public static final String showTextActionString = "android.intent.extra.TEXT";

	/**
	 * One-shot timer that triggers init; onDestroy cancels it.
	 */
	private Timer mTimer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_welcome);

		WelcomeBgManager.displayImage((ImageView) findViewById(R.id.welcome_bg),
				R.raw.pp_bg_welcome);
		// The true argument makes the timer thread a daemon, so it does not keep the process alive
		// on its own.
		mTimer = new Timer(true);
		TimerTask mTimerTask = new TimerTask() {
			@Override
			public void run() {
				// The task runs on the timer's own thread, but init shows a Toast and starts
				// activities, so it is posted to the main thread.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						init();
					}
				});
			}
		};
		// Runs once after 1000 ms, so the welcome screen stays up at least that long.
		mTimer.schedule(mTimerTask,1000);

		Weixin.regToWX(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.e("WelcomeActivity", "onResume");
	}

	@Override
	public void onRestart() {
		super.onRestart();
		Log.e("WelcomeActivity", "onRestart");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.e("WelcomeActivity", "onNewIntent");
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		Log.e("WelcomeActivity", "onPostResume");
	}

	@Override
	public void onDestroy() {
		// Cancelling discards the task if it has not run yet, so leaving within the first second
		// does not start a login for a destroyed activity.
		if (mTimer != null) {
			mTimer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * The network result only decides whether the user is warned; both branches dispatch.
	 */
	private void init() {
		boolean is3gOR2gConnected = CheckNetworkAvailable
				.isNetworkAvailable(WelcomeActivity.this);
		/*
		 * 不管有没有网络都要进行调度动作
		 */
		if (is3gOR2gConnected) {
			dispatch();
		} else {
			Toast.makeText(WelcomeActivity.this, "抱歉，无网络连接...",
					Toast.LENGTH_SHORT).show();
			dispatch();
		}
	}

	/**
	 * Set by dispatch and read by normalLogin and weibolLogin, so dispatch must run before either.
	 */
	private String PP_username;
	private String pp_password;
	private PPUser weiboLoginInfo;

	private void dispatch() {
		// 查找账号信息
		String[] accountInfo = LoginAccountSave.getPPAccount(WelcomeActivity.this);
		// Index 0 holds the username and index 1 the password; the equals calls below need the
		// username to be non-null.
		PP_username = accountInfo[0];
		pp_password = accountInfo[1];
		weiboLoginInfo = LoginAccountSave.getWeiBoAccount(WelcomeActivity.this);

		// built-in store accounts are discarded so the user has to log in
		if (PP_username.equals("ppstoreaccount")
				|| PP_username.equals("pp_android")) {
			CacheOperate co = CacheOperate.getCacheOperate(WelcomeActivity.this);
			co.set("ppUserName", "");
			co.set("ppUserPass", "");
			PP_username = "";
			pp_password = "";
		}

		// Order matters: an empty username with an empty token goes to the login screen, an empty
		// username with a token uses Weibo, and a saved username always wins even when a Weibo
		// token exists.
		if ("".equals(PP_username) && weiboLoginInfo.getToken().equals("")) {
			goToLoginActivity();
		} else if ("".equals(PP_username)) {
			weibolLogin();
		} else {
			normalLogin();
		}
	}

	private void normalLogin() {
		// Cookies are cleared first, so the login request does not carry an earlier session's
		// cookies.
		MyApplication.getInstance().clearCookies(WelcomeActivity.this);
		AsyncLogin task = new AsyncLogin(WelcomeActivity.this);
		task.execute(PP_username, pp_password);
	}

	private void weibolLogin() {
		AsyncLoginWeiboAccount task = new AsyncLoginWeiboAccount(
				WelcomeActivity.this);
		task.execute(weiboLoginInfo);
	}

	private void goToLoginActivity() {
		Intent intent = new Intent();
		intent.setClass(WelcomeActivity.this, PPLoginAndRegisterActivity.class);
		startActivity(intent);
		// Finishing removes the welcome screen from the back stack, so Back from the login screen
		// does not return here.
		finish();
	}

	/**
	 * Returns true when share content was put into intent under "pic" or "text". For
	 * WelcomeActivity it reads an ACTION_SEND intent and prefers the stream over the text. For any
	 * other activity it forwards the "pic" or "text" extra that an earlier call stored in that
	 * activity's intent.
	 */
	public static boolean transferSendInfo(Activity activity,Intent intent){
		String pic = "pic";
		String text = "text";
		Intent it = activity.getIntent();
		if(activity instanceof WelcomeActivity){
			if(it!=null && it.getAction()!=null && it.getAction().equals(Intent.ACTION_SEND))
	        {
	                Bundle extras = it.getExtras();
	                if (extras.containsKey(Intent.EXTRA_STREAM) || extras.containsKey(Intent.EXTRA_TEXT)) 
	                {
	                    if(extras.containsKey(Intent.EXTRA_STREAM))
	                    {
	                    	// The shared content URI is turned into a file path through the
	                    	// MediaStore DATA column, or taken from the URI path when no row is found.
	                    	Uri uri = (Uri) extras.get(Intent.EXTRA_STREAM);
	                    	String []proj = {MediaStore.Images.Media.DATA};
	                    	// managedQuery ties the cursor to the activity; only the DATA column
	                    	// is asked for.
	                    	Cursor actualimagecursor = activity.managedQuery(uri, proj, null, null, null);
	                    	// The URI path is the fallback when the query gives no cursor or no
	                    	// rows.
	                    	String img_path = uri.getPath();
	                    	if (actualimagecursor != null) {
	                    		int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	                    		if (actualimagecursor.moveToFirst()) {
	                    			img_path = actualimagecursor.getString(actual_image_column_index);
	                    		}
	                    		actualimagecursor.close();
	                    	}
	                        intent.putExtra(pic, img_path);
	                    }
	                    else
	                    {
	                    	String showtext = (String) extras.get(Intent.EXTRA_TEXT);
	                    	intent.putExtra(text, showtext);
	                    }
	                    return true;
	                }
	        }
        } else {
	        // When both keys are present, only the image path is forwarded.
	        if (it.hasExtra(pic) || it.hasExtra(text)) {
	        	if(it.hasExtra(pic)){
	        		 intent.putExtra(pic, it.getStringExtra(pic));
	        	} else {
	        		 intent.putExtra(text, it.getStringExtra(text));
	        	}
	        return true;
	    }
        }
        return false;
	}
	/**
	 * Copies WIDGET_TAG into intent, using 1 when reading it. Tag 5 loads the message list for the
	 * widget's configured content type and attaches the message at MyWidget.index as
	 * "contextStore". Tag 8 forwards the incoming "contextStore" parcelable unchanged.
	 */
	public static void transferWidgetInfo(Activity activity,Intent intent){
		Intent nowActivityIntent = activity.getIntent();
		if (nowActivityIntent.hasExtra("WIDGET_TAG")) {
			intent.putExtra("WIDGET_TAG", nowActivityIntent.getIntExtra("WIDGET_TAG", 1));
			if(nowActivityIntent.getIntExtra("WIDGET_TAG", 1)==5){
				try {
					int typeId = WidgetConfigActivity.getContentTypeTag(activity);
					
					String mMessagesStr = ContextMessageListDAO.getContentList(activity, typeId);
					
					List<PPMessage> messages = ContentLibraryParser.String2ArrayList(mMessagesStr);
					if (messages != null) {
						PPMessage message = messages.get(MyWidget.index);
						intent.putExtra("contextStore", message);
					}
				} catch (Exception e) {
					// Any failure while loading, parsing or indexing is only printed; the outgoing
					// intent then carries the tag without "contextStore".
					e.printStackTrace();
				}			
			}else if(nowActivityIntent.getIntExtra("WIDGET_TAG", 1)==8){
				intent.putExtra("contextStore",(Parcelable)nowActivityIntent.getParcelableExtra("contextStore"));
			}
			Log.e("WelcomeActivity", "transferWidgetInfo"+nowActivityIntent.getIntExtra("WIDGET_TAG", 1));
			// Removing the tag from the current intent makes later calls do nothing, so a widget
			// action is forwarded once.
			nowActivityIntent.removeExtra("WIDGET_TAG");
		}
	}
}
