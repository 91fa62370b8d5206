/*
 * Shows the stored tracked topics in a list backed by a database cursor, and lets the user add a
 * topic from a text field, delete topics from a long-press menu or in edit mode, and open a topic
 * in its own activity. init builds the layout, opens the database and loads the first cursor. Each
 * add or delete queries all topics again, swaps the adapter's cursor, then refreshes the count
 * label and the edit button. The isInEdit flag is shared by the click handlers and bindView and
 * decides whether a tap opens or deletes a topic. Because onViewChanged can close the database,
 * each handler reopens it before use.
 */
package com.galvatix.pp.activities.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvatix.pp.R;
import com.galvatix.pp.activities.PPSingleTopicActivity;
import com.galvatix.pp.database.action.PPTopicTrackDatabaseAction;
import com.galvatix.pp.utils.DensityUtil;
import com.galvatix.pp.utils.DialogUtil;
import com.galvatix.pp.utils.SoftKeyboardUtil;

public class PPTopicTrackListView extends PPBaseView implements
		View.OnClickListener {
	private PPTopicTrackDatabaseAction mDatabase;
	private ListView mListView;
	private TopicTrackListAdapter mAdapter;
	private Context mContext;
	private Button mEditButton;
	private TextView mTopicTrackNum;
	private EditText mTopicEditText;
	private Button mAddTopicButton;
	/**
	 * False is normal mode. True shows each row's delete icon and turns a row tap into a delete
	 * prompt.
	 */
	private boolean isInEdit = false;
	private OnMenuButtonClickListener mMenuButtonClickListener;

	public PPTopicTrackListView(Context context,
			OnMenuButtonClickListener listener) {
		super(context);
		mContext = context;
		mMenuButtonClickListener = listener;
		init();
	}

	@Override
	public void onDestory() {
		if (mAdapter != null) {
			// CursorAdapter.changeCursor closes the old cursor, so the cursor is released before
			// its database is closed.
			mAdapter.changeCursor(null);
		}
		if (mDatabase != null && mDatabase.isOpen()) {
			mDatabase.close();
		}

	}

	@Override
	public void onViewChanged() {
		// Closes the database when another view is shown; the handlers below create a new action
		// object when they find it closed.
		if (mDatabase != null && mDatabase.isOpen()) {
			mDatabase.close();
		}
	}

	public void init() {
		LayoutInflater.from(mContext).inflate(R.layout.view_topic_track_list,
				this);
		RelativeLayout root = (RelativeLayout) findViewById(R.id.root);
		// The cast needs root's parent to supply LinearLayout.LayoutParams, otherwise it throws
		// ClassCastException; the width is then set to the screen's pixel width.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) root.getLayoutParams();
		params.width = (int) DensityUtil.getPixcelWidth(mContext);
		root.setLayoutParams(params);
		Button mMenuButton = (Button) findViewById(R.id.btn_menu);
		mMenuButton.setVisibility(View.VISIBLE);
		mMenuButton.setBackgroundResource(R.drawable.selector_button_menu);
		mMenuButton.setText(null);
		mMenuButton.setOnClickListener(this);
		TextView mWindowTitle = (TextView) findViewById(R.id.windowTitle);
		mWindowTitle.setVisibility(View.VISIBLE);
		mWindowTitle.setText(R.string.topic_track);
		mEditButton = (Button) findViewById(R.id.btn_function);
		mEditButton.setVisibility(View.VISIBLE);
		mEditButton.setOnClickListener(this);
		mAddTopicButton = (Button) findViewById(R.id.button_add_topic);
		mTopicEditText = (EditText) findViewById(R.id.edittext_write_topic);
		mAddTopicButton.setOnClickListener(this);
		mTopicTrackNum = (TextView) findViewById(R.id.topic_track_num);
		mEditButton = (Button) findViewById(R.id.btn_function);
		mEditButton.setText(R.string.edit);
		mDatabase = new PPTopicTrackDatabaseAction(mContext);
		mListView = (ListView) findViewById(R.id.topic_track_list);
		mListView.setOnItemLongClickListener(mOnItemLongClickListener);
		mAdapter = new TopicTrackListAdapter(mContext, mDatabase.queryAll());
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(mOnItemClickListener);
		// Both calls read mAdapter.getCount(), so they must come after the adapter is created.
		updateTopicTrackNum(mAdapter.getCount());
		setEditButton();
	}

	private AdapterView.OnItemLongClickListener mOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(final AdapterView<?> parent, View view,
				final int position, long id) {
			// The menu only appears outside edit mode, and any item chosen in it deletes the row.
			// Returning true consumes the long press; in edit mode it returns false and the long
			// press is not consumed.
			if (!isInEdit)
				DialogUtil.showLongClickDialog(
						mContext,
						getResources().getString(R.string.topic_track),
						getResources().getStringArray(
								R.array.items_topic_track_list_longclick),
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (mDatabase == null || !mDatabase.isOpen()) {
									mDatabase = new PPTopicTrackDatabaseAction(
											mContext);
								}
								// getItemAtPosition goes through the adapter's getItem, which
								// returns the row's topic string.
								mDatabase.delTopic((String) parent
										.getItemAtPosition(position));
								mAdapter.changeCursor(mDatabase.queryAll());
								updateTopicTrackNum(mAdapter.getCount());
								setEditButton();
							}
						});

			return !isInEdit;
		}
	};
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(final AdapterView<?> parent, View view,
				final int position, long id) {
			if (isInEdit) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setTitle(R.string.topic_track);
				builder.setMessage(R.string.msg_topic_del);
				builder.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (mDatabase == null || !mDatabase.isOpen()) {
									mDatabase = new PPTopicTrackDatabaseAction(
											mContext);
								}
								mDatabase.delTopic((String) parent
										.getItemAtPosition(position));
								mAdapter.changeCursor(mDatabase.queryAll());
								updateTopicTrackNum(mAdapter.getCount());
								// Edit mode is only left once the list is empty, because
								// setEditButton then makes the edit button unclickable and the
								// user could not tap Finish.
								if (mAdapter.getCount() == 0) {
									isInEdit = false;
									setEditButton();
								}

							}
						});
				builder.setNegativeButton(R.string.cancel, null);
				builder.create().show();
			} else {
				Intent intent = new Intent(mContext,
						PPSingleTopicActivity.class);
				// The topic string is passed under the "topic" extra. The cast means mContext must
				// be an Activity.
				intent.putExtra("topic", (String) parent
						.getItemAtPosition(position));
				((Activity) mContext).startActivity(intent);
			}
		}
	};

	class TopicTrackListAdapter extends CursorAdapter {

		public TopicTrackListAdapter(Context context, Cursor c) {
			super(context, c);
		}

		@Override
		public int getCount() {
			return super.getCount();
		}

		@Override
		public Object getItem(int position) {
			// Moves the adapter's own cursor to the requested row and reads its "topic" column. It
			// returns null only when the cursor has no rows.
			getCursor().moveToPosition(position);
			return getCursor().getCount() > 0 ? getCursor().getString(
					getCursor().getColumnIndex("topic")) : null;
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return LayoutInflater.from(context).inflate(
					R.layout.list_item_topic_track, null);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// The holder is stored in the row's tag on the first bind, so rows that are reused
			// skip findViewById.
			ViewHolder viewHolder = (ViewHolder) view.getTag();
			if (viewHolder == null) {
				viewHolder = new ViewHolder();
				viewHolder.topicTextView = (TextView) view
						.findViewById(R.id.text_topic);
				viewHolder.delIcon = (ImageView) view.findViewById(R.id.icon_del);
			}
			// On an empty cursor the row's text and icon are left unchanged.
			if (cursor.getCount() > 0) {
				viewHolder.topicTextView.setText(cursor.getString(cursor
						.getColumnIndex("topic")));
				if (isInEdit) {
					viewHolder.delIcon.setVisibility(View.VISIBLE);
				} else {
					viewHolder.delIcon.setVisibility(View.GONE);
				}
			}
			view.setTag(viewHolder);
		}

		class ViewHolder {
			TextView topicTextView;
			ImageView delIcon;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_menu:
			SoftKeyboardUtil.dismissSoftKeyboard((Activity) mContext);
			if (mMenuButtonClickListener != null) {
				mMenuButtonClickListener.onClick(v);
			}
			break;
		case R.id.btn_function:
			if (isInEdit) {
				isInEdit = false;
			} else {
				isInEdit = true;
			}
			setEditButton();
			// Rebinds the visible rows so bindView can show or hide each delete icon for the new
			// mode.
			mAdapter.notifyDataSetChanged();
			break;
		case R.id.button_add_topic:
			// Input is trimmed first, so whitespace alone counts as empty and gets the prompt
			// toast. A topic that isExists reports as already present is not added again.
			String topic = mTopicEditText.getText().toString().trim();
			if (!topic.equals("")) {
				if (mDatabase == null || !mDatabase.isOpen()) {
					mDatabase = new PPTopicTrackDatabaseAction(mContext);
				}
				if (!mDatabase.isExists(topic)) {
					mDatabase.addTopic(topic.trim());
					mAdapter.changeCursor(mDatabase.queryAll());// 更新视图
					updateTopicTrackNum(mAdapter.getCount());
				} else {
					Toast.makeText(mContext, R.string.topic_has_exists,
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(mContext, R.string.please_input_topic,
						Toast.LENGTH_SHORT).show();
			}
			// The field is cleared and the keyboard hidden whether the add succeeded, was a
			// duplicate or was empty.
			mTopicEditText.setText(null);
			hideSoftKeyboard();
			setEditButton();
			break;
		}

	}

	private void setEditButton() {
		if (isInEdit) {
			mEditButton.setText(R.string.finish);
		} else {
			mEditButton.setText(R.string.edit);
		}
		// With no rows there is nothing to edit, so the button stops taking clicks while its label
		// still follows isInEdit.
		if (mAdapter.getCount() == 0) {
			mEditButton.setClickable(false);
		} else {
			mEditButton.setClickable(true);
		}
	}

	private void updateTopicTrackNum(int num) {
		String s = getResources().getString(R.string.topic_track_num, num);
		SpannableString ss = new SpannableString(s);
		CharacterStyle colorSpan = new ForegroundColorSpan(getResources()
				.getColor(R.color.topic_track_num));
		// Colors only the count, assuming the formatted number starts at index 3. For num = 12 the
		// span covers indices 3 to 5 (end exclusive), which is the two digits.
		ss.setSpan(colorSpan, 3, String.valueOf(num).length() + 3,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		mTopicTrackNum.setText(ss);
	}

	private void hideSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is only hidden when some view in the activity has focus, because a window
		// token is needed.
		View view = ((Activity) mContext).getCurrentFocus();
		if (view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
