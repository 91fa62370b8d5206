/*
 * Binds the send-message screen's widgets and drives the keyboard and face panel for them. The
 * constructor looks each widget up by id in the given Activity, stores it in a public field, and
 * registers the Activity itself as click listener for the tappable ones. The same object then
 * controls the soft keyboard for send_et, through an InputMethodManager fetched on first use. It
 * can show the keyboard at once or 200 ms later, via a Timer that posts back to a Handler.
 * clickFace switches between the face panel and the menu layout, hiding the keyboard when the
 * panel opens.
 */
package com.galvatix.pp.activities.sendMessageModel;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvatix.pp.R;
import com.galvatix.pp.activities.views.PPAccountsView;
import com.galvatix.pp.application.MyApplication;
import com.galvatix.pp.views.MyResizeLinearLayout;

import java.util.Timer;
import java.util.TimerTask;

public class UiView {
	/**
	 * Kept after construction because the lazy InputMethodManager lookup needs it for
	 * getSystemService.
	 */
	private Activity activity;
	/**
	 * Most view fields below are looked up once in the constructor; findViewById returns null for
	 * an id the current layout lacks, so code touching an optional view must check for null first.
	 */
	public View top;
	public Button btn_menu;
	public Button btn_function;
	public PPAccountsView accountsView;// 微博发送-切换用户
	public TextView windowTitle;
	public EditText send_et;
	public RelativeLayout addonPicFrame;
	public ImageView addonPic;
	public ImageView smallpic;// 标准微博，发送时附带logo图标
	public LinearLayout lbs;// lbs区域。包括gps打钩和lbs信息
	public TextView lbstext;
	public ProgressBar lbs_wait;
	public ImageView gps_icon;// 是否收集gps信息
	public ImageView icon_picdel;// 删除附带图片功能
	public Button text_size;
	public LinearLayout mSendingProgress;
	public ProgressBar progressBar;
	public MyResizeLinearLayout edit;
	public LinearLayout camera;
	public ImageView lbs_img;
	public ImageView photo_img;
	public ImageView add_friend_img;
	public ImageView face_bt_img;
	public ImageView topic_bt_img;
	public LinearLayout photo;
	public LinearLayout add_friend;
	public LinearLayout topic_bt;
	public LinearLayout face_bt;
	public LinearLayout timer_bt;
	public Button timer_bt_text;
	public LinearLayout more_weibo_sync;// 设置额外同步微博
	public LinearLayout bottom;
	public LinearLayout sync_fowward;//同步转发微博防区
	public ImageView sync_forward_image;
	public TextView txt_timer_bt;
	public LinearLayout ll_showfrom_layout;// 标准微博，发送时附带logo图标
	public LinearLayout message_send_button_more;// 同步转发微博逻辑包含在里面
	public Button btn_arrow_down;
	public TextView txt_more_weibo_sync;
	public TextView txt_showfrom_layout;
	public ImageView more_weibo_sync_img;
	public ImageView ll_showfrom_layout_img;
	public LinearLayout face_layout;
	public View faceView;
	public LinearLayout sendmessage_menu_layout;
	public LinearLayout btn_right_up;
	public ImageView btn_right_up_img;

	/**
	 * setContentView must already have run on the activity, or every lookup yields null; the
	 * activity must also implement View.OnClickListener, since it is cast to one at the end.
	 */
	public UiView(Activity activity) {
		this.activity = activity;
		top = activity.findViewById(R.id.top);
		btn_menu = (Button) activity.findViewById(R.id.btn_menu);
		btn_function = (Button) activity.findViewById(R.id.btn_function);
		accountsView = (PPAccountsView) activity
				.findViewById(R.id.accountsView);
		windowTitle = (TextView) activity.findViewById(R.id.windowTitle);
		send_et = (EditText) activity.findViewById(R.id.send_et);
		addonPicFrame = (RelativeLayout) activity
				.findViewById(R.id.addonpic_frame);
		addonPic = (ImageView) activity.findViewById(R.id.addonpic);
		smallpic = (ImageView) activity.findViewById(R.id.smallpic);
		lbs = (LinearLayout) activity.findViewById(R.id.lbs);
		lbstext = (TextView) activity.findViewById(R.id.lbstext);
		lbs_wait = (ProgressBar) activity.findViewById(R.id.lbs_wait);
		gps_icon = (ImageView) activity.findViewById(R.id.gps_icon);
		icon_picdel = (ImageView) activity.findViewById(R.id.icon_picdel);
		text_size = (Button) activity.findViewById(R.id.text_size);
		mSendingProgress = (LinearLayout) activity
				.findViewById(R.id.sendingProgress);
		progressBar = (ProgressBar) activity.findViewById(R.id.progressBar);
		edit = (MyResizeLinearLayout) activity.findViewById(R.id.edit);
		camera = (LinearLayout) activity.findViewById(R.id.camera);
		lbs_img = (ImageView) activity.findViewById(R.id.lbs_img);
		photo_img = (ImageView) activity.findViewById(R.id.photo_img);
		add_friend_img = (ImageView) activity.findViewById(R.id.add_friend_img);
		face_bt_img = (ImageView) activity.findViewById(R.id.face_bt_img);
		topic_bt_img = (ImageView) activity.findViewById(R.id.topic_bt_img);
		photo = (LinearLayout) activity.findViewById(R.id.photo);
		add_friend = (LinearLayout) activity.findViewById(R.id.add_friend);
		topic_bt = (LinearLayout) activity.findViewById(R.id.topic_bt);
		face_bt = (LinearLayout) activity.findViewById(R.id.face_bt);
		timer_bt = (LinearLayout) activity.findViewById(R.id.timer_bt);
		timer_bt_text = (Button) activity.findViewById(R.id.timer_bt_text);
		more_weibo_sync = (LinearLayout) activity
				.findViewById(R.id.more_weibo_sync);
		bottom = (LinearLayout) activity.findViewById(R.id.bottom);
		sync_fowward = (LinearLayout) activity.findViewById(R.id.sync_fowward);
		sync_forward_image = (ImageView) activity.findViewById(R.id.sync_forward_image);
		txt_timer_bt = (TextView) activity.findViewById(R.id.txt_timer_bt);
		ll_showfrom_layout = (LinearLayout) activity
				.findViewById(R.id.ll_showfrom_layout);
		message_send_button_more = (LinearLayout) activity
				.findViewById(R.id.message_send_button_more);
		btn_arrow_down = (Button) activity.findViewById(R.id.btn_arrow_down);
		txt_more_weibo_sync = (TextView) activity
				.findViewById(R.id.txt_more_weibo_sync);
		txt_showfrom_layout = (TextView) activity
				.findViewById(R.id.txt_showfrom_layout);
		txt_showfrom_layout = (TextView) activity
				.findViewById(R.id.txt_showfrom_layout);

		more_weibo_sync_img = (ImageView) activity
				.findViewById(R.id.more_weibo_sync_img);
		ll_showfrom_layout_img = (ImageView) activity
				.findViewById(R.id.ll_showfrom_layout_img);
		face_layout = (LinearLayout) activity.findViewById(R.id.face_layout);
		
		faceView = activity.findViewById(R.id.myView);

		sendmessage_menu_layout = (LinearLayout) activity.findViewById(R.id.sendmessage_menu_layout);

		// Runs after all lookups so that addListener sees the final field values when it checks
		// them for null.
		setOnClickListener((android.view.View.OnClickListener) activity);

	}

	/**
	 * One listener serves all these views, so the activity's onClick has to tell them apart by the
	 * View it receives.
	 */
	private void setOnClickListener(View.OnClickListener listener) {

		addListener(btn_menu, listener);
		addListener(btn_function, listener);
		addListener(ll_showfrom_layout, listener);
		addListener(addonPicFrame, listener);
		addListener(addonPic, listener);
		addListener(smallpic, listener);
		addListener(icon_picdel, listener);
		addListener(text_size, listener);
		addListener(face_bt, listener);
		addListener(add_friend, listener);
		addListener(topic_bt, listener);
		addListener(timer_bt, listener);
		addListener(timer_bt_text, listener);
		addListener(more_weibo_sync, listener);

		addListener(btn_right_up, listener);
		addListener(camera, listener);
		addListener(photo, listener);
		addListener(sync_fowward, listener);
	}

	/**
	 * A null view or listener is skipped silently, so the same wiring works with layouts that omit
	 * some ids; each wired view is also forced clickable and enabled, overriding whatever the
	 * layout set.
	 */
	private void addListener(View view, View.OnClickListener listener) {
		if (view != null && listener != null) {
			view.setClickable(true);
			view.setEnabled(true);
			view.setOnClickListener(listener);
		}
	}

	/**
	 * Stays null until showSoftKeyboard or dismissSoftKeyboard first calls initInputMethodManager;
	 * code reading this public field directly must allow for that.
	 */
	public InputMethodManager imm;

	/**
	 * Fetches the service only once; later calls reuse the stored instance.
	 */
	private void initInputMethodManager() {
		if (imm == null)
			imm = (InputMethodManager) activity
					.getSystemService(Activity.INPUT_METHOD_SERVICE);
	}

	/**
	 * Handler:跳动线程
	 */
	Handler handler = new Handler();

	/**
	 * After 200 ms this shows the keyboard once through the handler. The handler is created when
	 * UiView is constructed, so it posts to that
	 * thread's looper. UiView must therefore be built on a thread that has a looper, normally the
	 * UI thread. Each call starts a new Timer, which is cancelled once it has fired.
	 */
	public void showSoftKeyboardByThread() {
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				// run executes on the Timer's own background thread, so the keyboard call is
				// posted to the handler instead of made here; cancel then ends that Timer's thread
				// after its single task.
				handler.post(r);
				timer.cancel();
			}
		}, 200);
	}

	/**
	 * SHOW_FORCED keeps the keyboard up until it is hidden explicitly, for example through
	 * dismissSoftKeyboard.
	 */
	public void showSoftKeyboard() {
		initInputMethodManager();
		imm.showSoftInput(send_et, InputMethodManager.SHOW_FORCED);
	}

	/**
	 * The hide request uses send_et's window token, so it only has an effect while that view is
	 * attached to a window; the boolean from the InputMethodManager is returned unchanged.
	 */
	public boolean dismissSoftKeyboard() {
		initInputMethodManager();
		return imm.hideSoftInputFromWindow(send_et.getWindowToken(), 0);
	}

	/**
	 * Field initializers run before the constructor body, so r already exists before any timer
	 * could post it.
	 */
	Runnable r = new Runnable() {
		public void run() {
			showSoftKeyboard();
		}
	};

	/**
	 * Only GONE counts as closed: an INVISIBLE face_layout is treated as open and gets hidden.
	 * face_layout and btn_function are used without null checks and must exist in the layout.
	 */
	public void clickFace() {
		if (face_layout.getVisibility() == View.GONE) {
			// The keyboard is hidden before the panel is shown, so the two never appear at the
			// same time.
			dismissSoftKeyboard();
			/*
			 * (剩下的和表情有关的按钮)怎么也gone起来: - 文字大小,@,话题,发送定时微博 - 相机
			 * 图库 GPS,添加联系人,话题,表情,
			 */
			if(sendmessage_menu_layout != null){
				sendmessage_menu_layout.setVisibility(View.GONE);
			}
			face_layout.setVisibility(View.VISIBLE);
			btn_function.setText(MyApplication.getInstance().getResources()
					.getString(R.string.ok));
		} else {
			face_layout.setVisibility(View.GONE);
			if(sendmessage_menu_layout != null){
				sendmessage_menu_layout.setVisibility(View.VISIBLE);
			}
			btn_function.setText(MyApplication.getInstance().getResources()
					.getString(R.string.send));
			// The background is reset only on this closing path; the opening path changes the
			// button text alone.
			btn_function.setBackgroundResource(R.drawable.selector_button_func);
		}
	}

}
