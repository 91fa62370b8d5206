/*
 * Shows a private-message conversation between the home account and one other account, and lets
 * the user send, delete and copy messages in it. Stored records for that pair are read from the
 * local database into weiboMessageList, which PrivateAdapter renders directly, so every change to
 * the list must be followed by notifyDataSetChanged. Sending hands the text to
 * AsyncSendPrivateMessage. Clearing the conversation starts AsyncDelPrivateMessage. Deleting one
 * message calls OfficeApi and, on success, removes the record from both the list and the database.
 * onCreate must find views before using them: initTop sets account_name, the list is loaded before
 * initListView scrolls it, and initSendMessageAction sets edit_private, imm and faceView before
 * initFace and the keyboard calls.
 */
package com.galvatix.pp.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bean.NetWorkBackMessage;
import com.bean.PPMessage;
import com.bean.PPUser;
import com.bean.WeiboMessage;
import com.galvatix.pp.R;
import com.galvatix.pp.activities.ui.model.faceModel.FaceUtil;
import com.galvatix.pp.config.ProjectAccountHelp;
import com.galvatix.pp.database.action.PrivateMessageRecordDatabaseAction;
import com.galvatix.pp.net.OfficeApi;
import com.galvatix.pp.net.OfficeApiFactory;
import com.galvatix.pp.tasks.AsyncDelPrivateMessage;
import com.galvatix.pp.tasks.AsyncSendPrivateMessage;
import com.galvatix.pp.tasks.util.AsyncCallBack;
import com.galvatix.pp.tasks.util.AsyncTaskUtils;
import com.galvatix.pp.tasks.util.MyCallable;
import com.galvatix.pp.utils.BitmapManager;
import com.galvatix.pp.utils.MainBodyTextFormat;
import com.galvatix.pp.utils.OperateUtil;
import com.galvatix.pp.utils.TimerFormatter;
import com.galvatix.pp.views.WaitDialog;

import java.util.ArrayList;
import java.util.List;

public class PrivateSendMessageActivity extends BaseActivity {
	private Button left_btn;
	private TextView account_name;
	private ListView listView;
	private Button right_btn;
	/**
	 * Backing list of PrivateAdapter. Its contents are replaced in place (clear, then add) so the
	 * adapter keeps reading the same instance.
	 */
	private List<WeiboMessage> weiboMessageList;
	// 当前用户
	private PPUser currentUser;
	private PrivateAdapter privateAdapter;
	// 这是私信发送的对象用户
	private String userAccount;
	/**
	 * Partner's nickname, shown as the window title.
	 */
	private String friendUserNick;
	private EditText edit_private;
	private ProgressBar mSendingProgress;
	private InputMethodManager imm;
	/**
	 * Created once on the first long-click and reused. getOperatorAlertDialog resets its items on
	 * each call so they act on the newly pressed row.
	 */
	private AlertDialog.Builder mOperatorDialogBuilder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_private_sendmessage);
		currentUser = ProjectAccountHelp.getHomeAccount(this);

		if (currentUser.getType() == 1) {
			Toast.makeText(this, "新浪微博暂时不支持私信", Toast.LENGTH_SHORT).show();
			finish();
		}
		// The intent must carry a "message" extra; its user is the conversation partner. If the
		// extra is missing, mMessage is null and the next line throws.
		PPMessage mMessage = getIntent().getParcelableExtra("message");
		userAccount = mMessage.getUser().getAccount();
		friendUserNick = mMessage.getUser().getNick();
		// Uses endsWith, so this matches when the accounts are identical and also when the partner
		// account is a suffix of the home account.
		if (currentUser.getAccount().endsWith(userAccount)) {
			Toast.makeText(this, "不能和自己私信", Toast.LENGTH_SHORT).show();
			finish();
		}
		initTop();
		account_name.setText(friendUserNick);
		// Must run before initListView, which scrolls to the last loaded row.
		weiboMessageList = getDatabaseData();
		initListView();
		initSendMessageAction();
		initFace();
		hideSoftInputFromWindow();
		imm.hideSoftInputFromWindow(edit_private.getWindowToken(), 0);// 隐藏键盘
	}

	/**
	 * Confirms clearing the whole conversation. On OK the delete task is started and the list is
	 * emptied at once, without waiting for the task's result.
	 */
	private void showDelDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.ic_dialog_alert);
		builder.setTitle(getResources().getString(R.string.del_all_private_message));
		builder.setPositiveButton(getResources().getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						deleteAllMessage(currentUser, userAccount);
						weiboMessageList.clear();
						privateAdapter.notifyDataSetChanged();
					}
				});
		builder.setNegativeButton(getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();

	}

	private void initTop() {
		left_btn = (Button) findViewById(R.id.btn_menu);
		left_btn.setVisibility(View.VISIBLE);
		right_btn = (Button) findViewById(R.id.btn_function);
		right_btn.setBackgroundResource(R.drawable.selector_button_del_priv_msg);
		right_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// An empty conversation opens no dialog.
				if (weiboMessageList.size() > 0) {
					showDelDialog();
				}
			}
		});
		account_name = (TextView) findViewById(R.id.windowTitle);
		account_name.setVisibility(View.VISIBLE);

		left_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hideSoftInputFromWindow();
				finish();
			}
		});

	}

	// 处理表情布局
	public LinearLayout face_layout;
	/**
	 * faceView is passed to FaceUtil in initFace. showface records whether the last tap on the
	 * face icon opened the panel; touching the input box resets it to false.
	 */
	public View faceView;
	private boolean showface = false;

	private void initFace() {
		FaceUtil.initFace(this, faceView, currentUser.getType(), edit_private);
	}

	public void onResume() {
		super.onResume();
	}

	/**
	 * Opens the record database, selects the rows for the home user and the partner, then closes
	 * the helper. The empty ArrayList is replaced by the query result.
	 */
	private List<WeiboMessage> getDatabaseData() {
		List<WeiboMessage> weibomessagelist = new ArrayList<WeiboMessage>();
		PrivateMessageRecordDatabaseAction privatemessagerecorddatabaseaction = new PrivateMessageRecordDatabaseAction(
				PrivateSendMessageActivity.this);
		weibomessagelist = privatemessagerecorddatabaseaction.selectDataByUserAccount(currentUser,
				userAccount);
		privatemessagerecorddatabaseaction.close();
		return weibomessagelist;
	}

	private void initSendMessageAction() {
		edit_private = (EditText) findViewById(R.id.edit_private);
		mSendingProgress = (ProgressBar) findViewById(R.id.progressBar1);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		final Button send_private = (Button) findViewById(R.id.send_private);
		ImageView face_private = (ImageView) findViewById(R.id.face_private);
		send_private.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A positive overflow count means the text is over the limit; zero or below means
				// it fits.
				int overflowCount = OperateUtil.getOverFlowSize(edit_private);
				String sendText = edit_private.getText().toString().trim();
				// Sending needs non-blank text after trimming and an overflow count of at most 0,
				// meaning the text is within the length limit (140 characters are allowed).
				if (sendText.length() > 0 && overflowCount <= 0) {
					// The button stays disabled until the task calls onLoadSend. The progress bar
					// is hidden separately through dismissmSendingProgress.
					send_private.setEnabled(false);
					mSendingProgress.setVisibility(View.VISIBLE);
					imm.hideSoftInputFromWindow(edit_private.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					// The untrimmed text is sent, even though the emptiness check used the trimmed
					// text.
					AsyncSendPrivateMessage sendPrivateMessage = new AsyncSendPrivateMessage(
							PrivateSendMessageActivity.this, edit_private.getText().toString(),
							PrivateSendMessageActivity.this, currentUser, userAccount,
							new AsyncSendPrivateMessage.OnLoadSendListener() {
								@Override
								public void onLoadSend() {
									send_private.setEnabled(true);
								}
							});
					sendPrivateMessage.execute();
					// setHeight takes pixels; this shrinks the box back to its collapsed height of
					// 50.
					edit_private.setHeight(50);
				} else {
					if (overflowCount > 0) {
						Toast.makeText(PrivateSendMessageActivity.this, "输入的内容不能超过140个汉字！",
								Toast.LENGTH_SHORT).show();

					} else {
						edit_private.setText("");
						Toast.makeText(PrivateSendMessageActivity.this, "输入的内容不能为空！",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		edit_private.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		face_layout = (LinearLayout) findViewById(R.id.face_layout);
		faceView = findViewById(R.id.myView);
		face_private.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Worked example: with showface false, a tap shows the panel, hides the keyboard
				// and sets showface to true; the next tap hides the panel and sets it back to
				// false.
				if (!showface) {
					face_layout.setVisibility(View.VISIBLE);
				} else {
					face_layout.setVisibility(View.GONE);
				}
				if (face_layout.getVisibility() == View.VISIBLE) {
					hideSoftInputFromWindow();
				}
				showface = !showface ? true : false;

			}
		});
		edit_private.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the input box expands it to 120 px with text at the top and closes the
				// face panel. Returning false lets the EditText still handle the touch for focus
				// and cursor placement.
				edit_private.setHeight(120);
				edit_private.setGravity(Gravity.TOP);
				if (face_layout.getVisibility() == View.VISIBLE) {
					face_layout.setVisibility(View.GONE);
					showface = false;
				}
				return false;
			}
		});

	}

	/**
	 * Needs imm and edit_private, which are first assigned in initSendMessageAction.
	 */
	private void hideSoftInputFromWindow() {
		imm.hideSoftInputFromWindow(edit_private.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Reloads the conversation from the database into the same list, scrolls to the last row and
	 * clears the input box.
	 */
	public void refreshWeiboMessageList() {
		weiboMessageList.clear();
		List<WeiboMessage> weibomessagelist = getDatabaseData();
		for (WeiboMessage mWeiboMessage : weibomessagelist) {
			weiboMessageList.add(mWeiboMessage);
		}
		privateAdapter.notifyDataSetChanged();
		listView.setSelection(weiboMessageList.size() - 1);
		edit_private.setText("");
	}

	public void dismissmSendingProgress() {
		mSendingProgress.setVisibility(View.GONE);
	}

	/**
	 * Shows the wait dialog, then runs the delete with the partner account in the constructor and
	 * the home user as the execute argument. The dialog is not dismissed here.
	 */
	private void deleteAllMessage(PPUser ppuser, String userAccount) {

		WaitDialog.showDialog(this, "", true);
		AsyncDelPrivateMessage asyncdelprivatemessage = new AsyncDelPrivateMessage(this, userAccount);
		asyncdelprivatemessage.execute(ppuser);

	}

	private void initListView() {
		listView = (ListView) findViewById(R.id.lv_private);
		privateAdapter = new PrivateAdapter();
		listView.setAdapter(privateAdapter);
		// Starts the list at its last row.
		listView.setSelection(weiboMessageList.size() - 1);
		listView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position,
					long id) {
				AlertDialog dialog = getOperatorAlertDialog(position);
				dialog.show();
				return false;
			}

		});
		listView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the list collapses the input box to 50 px and hides the keyboard.
				// Returning false keeps normal list scrolling and clicks.
				edit_private.setHeight(50);
				hideSoftInputFromWindow();
				return false;
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Hides the keyboard before the window goes away.
		hideSoftInputFromWindow();
		super.onDestroy();
	}

	/**
	 * Renders weiboMessageList directly: the count is its size and each item id is its position.
	 * Rows are recycled through a GridHolder stored as the view tag.
	 */
	class PrivateAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public PrivateAdapter() {
			inflater = LayoutInflater.from(PrivateSendMessageActivity.this);
		}

		public int getCount() {
			return weiboMessageList.size();
		}

		public Object getItem(int position) {
			return weiboMessageList.get(position);
		}

		public long getItemId(int pos) {
			return pos;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {

			GridHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_privatemessage_talk_item, null);
				holder = new GridHolder();
				holder.my_head = (ImageView) convertView.findViewById(R.id.my_head);
				holder.other_head = (ImageView) convertView.findViewById(R.id.other_head);

				holder.name = (TextView) convertView.findViewById(R.id.name);

				holder.time = (TextView) convertView.findViewById(R.id.time);

				holder.content = (TextView) convertView.findViewById(R.id.content);
				convertView.setTag(holder);
			} else {
				holder = (GridHolder) convertView.getTag();
			}
			WeiboMessage record = weiboMessageList.get(position);
			// Both avatars are hidden first because a recycled row may still show either one.
			holder.my_head.setVisibility(View.GONE);
			holder.other_head.setVisibility(View.GONE);

			// A record counts as the user's own when its account equals the home account; own
			// messages use my_head, all others use other_head.
			if (record.getAccount().equals(currentUser.getAccount())) {
				holder.my_head.setVisibility(View.VISIBLE);
				// No avatar is loaded when the head is null, empty or exactly "/50". For a type 2
				// home account "/50" is appended, e.g. head "h" is loaded as "h/50".
				if (record.getHead() != null && !"".equals(record.getHead())
						&& !"/50".equals(record.getHead())) {
					String headUrl = record.getHead();
					if (ProjectAccountHelp.getHomeAccount(PrivateSendMessageActivity.this).getType() == 2) {
						headUrl += "/50";
					}
					BitmapManager.INSTANCE.loadBitmap(headUrl, holder.my_head, 0, 0,
							R.drawable.pp_default_head);
				}
			} else {
				holder.other_head.setVisibility(View.VISIBLE);
				if (record.getHead() != null && !"".equals(record.getHead())
						&& !"/50".equals(record.getHead())) {
					String headUrl = record.getHead();
					if (ProjectAccountHelp.getHomeAccount(PrivateSendMessageActivity.this).getType() == 2) {
						headUrl += "/50";
					}
					BitmapManager.INSTANCE.loadBitmap(headUrl, holder.other_head, 0, 0,
							R.drawable.pp_default_head);
				}
			}

			holder.name.setText(record.getNickName());
			TimerFormatter tf = new TimerFormatter();
			holder.time.setText(tf.formatTimeStamp(record.getTimeStamp()));
			// The last argument is true only when the record type parses to 1; a non-numeric type
			// throws NumberFormatException.
			if (record.getAccount().equals(currentUser.getAccount())) {
				holder.content.setText(MainBodyTextFormat.convertOrigText(
						null,
						PrivateSendMessageActivity.this,
						record.getText(),
						Integer.parseInt(record.getType()) == 1 ? true
								: false));
			} else {
				holder.content.setText(MainBodyTextFormat.convertOrigText(
						null,
						PrivateSendMessageActivity.this,
						record.getText(),
						Integer.parseInt(record.getType()) == 1 ? true
								: false));
			}
			return convertView;
		}

		/**
		 * Caches a row's child views so getView does not repeat findViewById on recycled rows.
		 */
		private class GridHolder {

			ImageView other_head;
			ImageView my_head;

			TextView name;
			TextView time;
			TextView content;

		}
	}

	/**
	 * Deletes one message on the server and then locally. wm is captured up front so the server
	 * call and the database delete use the same record. On success, the list entry at the original
	 * position is removed; on failure, a toast is shown. The progress bar is hidden in both cases.
	 */
	private void delPrivateMessage(final int position) {
		final WeiboMessage wm = weiboMessageList.get(position);
		mSendingProgress.setVisibility(View.VISIBLE);
		AsyncTaskUtils.doAsync(new MyCallable<NetWorkBackMessage<String>>() {
			@Override
			public NetWorkBackMessage<String> call(AsyncTask<Void, Integer, NetWorkBackMessage<String>> asyncTask) {
				OfficeApi officeApi = OfficeApiFactory.createOfficeApi(currentUser,
						PrivateSendMessageActivity.this);
				// Builds an API client for the home user and returns the server's delete result
				// for wm.
				return officeApi.delPrivateMessage(currentUser, wm);
			}
		}, new AsyncCallBack<NetWorkBackMessage<String>>() {
			@Override
			public void onCallback(NetWorkBackMessage<String> pCallbackValue) {
				mSendingProgress.setVisibility(View.GONE);
				if (pCallbackValue.getSuccess()) {
					weiboMessageList.remove(position);
					PrivateMessageRecordDatabaseAction pmrDB = new PrivateMessageRecordDatabaseAction(
							PrivateSendMessageActivity.this);
					pmrDB.delWeiBoMessage(wm.getId());
					pmrDB.close();
					privateAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(PrivateSendMessageActivity.this, "删除失败", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
	}

	/**
	 * Shared Cancel handler for the operator dialog; it only dismisses the dialog.
	 */
	private DialogInterface.OnClickListener mOnCancelLitener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	};

	/**
	 * Item 0 deletes the message at position; item 1 copies its text using
	 * android.text.ClipboardManager. The title and icon are set only on the first call, while the
	 * items and the Cancel button are set again on every call.
	 */
	private AlertDialog getOperatorAlertDialog(final int position) {
		if (mOperatorDialogBuilder == null) {
			mOperatorDialogBuilder = new AlertDialog.Builder(this);
			mOperatorDialogBuilder.setTitle(R.string.operator);
			mOperatorDialogBuilder.setIcon(R.drawable.ic_dialog_info);
		}

		mOperatorDialogBuilder.setItems(R.array.del_private_message,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							// 移除私信
							delPrivateMessage(position);
							break;
						case 1:
							// 复制私信内容
							ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
							WeiboMessage message = weiboMessageList.get(position);
							clip.getText();// 返回复制的信息
							clip.setText(message.getText());

							break;
						}
					}
				});

		mOperatorDialogBuilder.setNegativeButton(R.string.cancel, mOnCancelLitener);
		return mOperatorDialogBuilder.create();
	}
}
