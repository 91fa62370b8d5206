/*
 * Bottom tab bar inflated from a layout, with six clickable tabs, highlighting for five of them
 * and unread badges on two. Clicking a tab that isn't current calls setTab, which uses
 * cancelSelected to reset the old tab's icon and text colour, highlights the new one and records
 * mCurrentTab; onTabChanged follows. Clicking the current tab reports onRefresh instead. The
 * constructor highlights home to match the initial mCurrentTab.
 */
package com.galvatix.pp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvatix.pp.R;

public class MyHomeBottomView extends LinearLayout implements View.OnClickListener {

	/**
	 * infoIcon and infoText belong to the TAB_MYINFO tab; the private-message tab has no icon or
	 * text field here.
	 */
	private ImageView homeIcon, mentionIcon, infoIcon, forwardIcon,
			publishIcon;
	private TextView homeText, mentionText, infoText, forwardText, publishText;
	
	private TextView mUnReadHome, mUnReadMentions;
	
	/**
	 * These tab values are what setTab, the listener callbacks and the badge methods take; they
	 * are not view ids.
	 */
	public static final int TAB_HOME = 1;
	public static final int TAB_MENTION = 2;
	public static final int TAB_PRIVATE_MESSAGE = 3;
	public static final int TAB_FORWARD = 4;
	public static final int TAB_PUBLISH = 5;
	public static final int TAB_MYINFO = 6;

	/**
	 * Starts at TAB_HOME, so a first tap on the home tab calls onRefresh rather than onTabChanged.
	 */
	private int mCurrentTab = TAB_HOME;
	
	private LinearLayout mTab_home, mTab_mention, mTab_private_message,
			mTab_forward, mTab_publish, mTab_myinfo;

	/**
	 * May stay null; both notify methods skip the call then.
	 */
	private OnTabChangeListener mListener;
	
	public MyHomeBottomView(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as the root attaches the layout's views as children, which is what
		// lets the findViewById calls below find them.
		inflater.inflate(R.layout.view_myhome_bottom, this);
		
		mTab_home = (LinearLayout) findViewById(R.id.tab_home);
		mTab_mention = (LinearLayout) findViewById(R.id.tab_mention);
		mTab_private_message = (LinearLayout) findViewById(R.id.tab_private_message);
		mTab_forward = (LinearLayout) findViewById(R.id.tab_forward);
		mTab_publish = (LinearLayout) findViewById(R.id.tab_publish);
		mTab_myinfo = (LinearLayout) findViewById(R.id.tab_my_info);

		homeIcon = (ImageView) findViewById(R.id.icon_home);
		mentionIcon = (ImageView) findViewById(R.id.icon_mention);
		infoIcon = (ImageView) findViewById(R.id.icon_info);
		forwardIcon = (ImageView) findViewById(R.id.icon_forward);
		publishIcon = (ImageView) findViewById(R.id.icon_publish);

		homeText = (TextView) findViewById(R.id.text_home);
		mentionText = (TextView) findViewById(R.id.text_mention);
		infoText = (TextView) findViewById(R.id.text_info);
		forwardText = (TextView) findViewById(R.id.text_forward);
		publishText = (TextView) findViewById(R.id.text_publish);
		
		mUnReadHome = (TextView) findViewById(R.id.unread_home);
		mUnReadMentions = (TextView) findViewById(R.id.unread_mentions);

		mTab_home.setOnClickListener(this);
		mTab_mention.setOnClickListener(this);
		mTab_private_message.setOnClickListener(this);
		mTab_forward.setOnClickListener(this);
		mTab_publish.setOnClickListener(this);
		mTab_myinfo.setOnClickListener(this);

		// init state
		homeIcon.setImageResource(R.drawable.icon_tab_home_pressed);
		// This highlight must agree with mCurrentTab's initial TAB_HOME, since cancelSelected
		// resets whichever tab mCurrentTab names.
		homeText.setTextColor(getResources().getColor(
				R.color.color_text_my_weibo_bottom_pressed));
	}

	public void setOnTabChangeListener(OnTabChangeListener l) {
		this.mListener = l;
	}
	
	@Override
	public void onClick(View v) {
		// Maps view ids to tab values, with the same rule in each branch. For example, with home
		// current, tapping mention calls setTab(2) and then onTabChanged(2); tapping mention again
		// calls onRefresh(2). Unknown ids do nothing.
		switch (v.getId()) {
		case R.id.tab_home:
			if (mCurrentTab != TAB_HOME) {
				setTab(TAB_HOME);
				notifyTabChanged();
			} else {
				notifyRefresh(TAB_HOME);
			}
			break;
		case R.id.tab_mention:
			if (mCurrentTab != TAB_MENTION) {
				setTab(TAB_MENTION);
				notifyTabChanged();
			} else {
				notifyRefresh(TAB_MENTION);
			}
			break;
		case R.id.tab_my_info:
			if (mCurrentTab != TAB_MYINFO) {
				setTab(TAB_MYINFO);
				notifyTabChanged();
			} else {
				notifyRefresh(TAB_MYINFO);
			}
			break;
		case R.id.tab_private_message:
			if (mCurrentTab != TAB_PRIVATE_MESSAGE) {
				setTab(TAB_PRIVATE_MESSAGE);
				notifyTabChanged();
			} else {
				notifyRefresh(TAB_PRIVATE_MESSAGE);
			}
			break;
		case R.id.tab_forward:
			if (mCurrentTab != TAB_FORWARD) {
				setTab(TAB_FORWARD);
				notifyTabChanged();
			} else {
				notifyRefresh(TAB_FORWARD);
			}
			break;
		case R.id.tab_publish:
			if (mCurrentTab != TAB_PUBLISH) {
				setTab(TAB_PUBLISH);
				notifyTabChanged();
			} else {
				notifyRefresh(TAB_PUBLISH);
			}
			break;
		}
	}

	/**
	 * Being public, this lets code move the highlight and mCurrentTab without any listener
	 * callback. Any int is stored, even one with no case below.
	 */
	public void setTab(int which) {
		// Must run before mCurrentTab is overwritten, because it reads the old value to know which
		// tab to reset.
		cancelSelected();

		switch (which) {
		// TAB_PRIVATE_MESSAGE has no case, so selecting it only clears the previous highlight and
		// records the value.
		case TAB_HOME:
			homeIcon.setImageResource(R.drawable.icon_tab_home_pressed);
			homeText.setTextColor(getResources().getColor(
					R.color.color_text_my_weibo_bottom_pressed));
			break;
		case TAB_MENTION:
			mentionIcon.setImageResource(R.drawable.icon_tab_mention_pressed);
			mentionText.setTextColor(getResources().getColor(
					R.color.color_text_my_weibo_bottom_pressed));
			break;
		case TAB_FORWARD:
			forwardIcon.setImageResource(R.drawable.icon_tab_forward_pressed);
			forwardText.setTextColor(getResources().getColor(
					R.color.color_text_my_weibo_bottom_pressed));
			break;
		case TAB_PUBLISH:
			publishIcon.setImageResource(R.drawable.icon_tab_publish_pressed);
			publishText.setTextColor(getResources().getColor(
					R.color.color_text_my_weibo_bottom_pressed));
			break;
		case TAB_MYINFO:
			infoIcon.setImageResource(R.drawable.icon_tab_myinfo_pressed);
			infoText.setTextColor(getResources().getColor(
					R.color.color_text_my_weibo_bottom_pressed));
			break;
		}
		mCurrentTab = which;
	}

	private void notifyTabChanged() {
		if (mListener != null) {
			mListener.onTabChanged(mCurrentTab);
		}
	}
	
	private void notifyRefresh(int which) {
		if (mListener != null) {
			mListener.onRefresh(which);
		}
	}

	/**
	 * Resets only the tab named by mCurrentTab to its selector drawable and normal colour.
	 * TAB_PRIVATE_MESSAGE and unknown values match no case and change nothing.
	 */
	private void cancelSelected() {
		switch (mCurrentTab) {
		case TAB_HOME:
			homeIcon.setImageResource(R.drawable.selector_tab_home);
			homeText.setTextColor(getResources().getColor(
					R.color.color_text_my_weibo_bottom));
			break;
		case TAB_MENTION:
			mentionIcon.setImageResource(R.drawable.selector_tab_mention);
			mentionText.setTextColor(getResources().getColor(
					R.color.color_text_my_weibo_bottom));
			break;
		case TAB_FORWARD:
			forwardIcon.setImageResource(R.drawable.selector_tab_forward);
			forwardText.setTextColor(getResources().getColor(
					R.color.color_text_my_weibo_bottom));
			break;
		case TAB_PUBLISH:
			publishIcon.setImageResource(R.drawable.selector_tab_publish);
			publishText.setTextColor(getResources().getColor(
					R.color.color_text_my_weibo_bottom));
			break;
		case TAB_MYINFO:
			infoIcon.setImageResource(R.drawable.selector_tab_myinfo);
			infoText.setTextColor(getResources().getColor(
					R.color.color_text_my_weibo_bottom));
			break;
		}
	}
	
	/**
	 * Only TAB_HOME and TAB_MENTION have badges: the badge shows the number (up to 99; above, the
	 * badge alone). Other tab values do nothing.
	 */
	public void showUnRead(int which, int number) {
		// With 5 the badge reads "5" and with 120 it is empty. 0 and negative numbers still make
		// the badge visible with that number as text.
		String text = "";
		if (number <= 99) {
			text = String.valueOf(number);
		}
		switch (which) {
		case TAB_HOME:
			mUnReadHome.setText(text);
			mUnReadHome.setVisibility(View.VISIBLE);
			break;
		case TAB_MENTION:
			mUnReadMentions.setText(text);
			mUnReadMentions.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	/**
	 * Hides the badge but keeps its text; the next showUnRead replaces the text anyway.
	 */
	public void dismissUnRead(int which) {
		switch (which) {
		case TAB_HOME:
			mUnReadHome.setVisibility(View.GONE);
			break;
		case TAB_MENTION:
			mUnReadMentions.setVisibility(View.GONE);
			break;
		}
	}
	
	public void dismissAllUnRead() {
		mUnReadHome.setVisibility(View.GONE);
		mUnReadMentions.setVisibility(View.GONE);
	}

	/**
	 * onRefresh receives the tab tapped while already current. onTabChanged receives the newly
	 * selected tab after its highlight and mCurrentTab have been updated.
	 */
	public static interface OnTabChangeListener{
		
		public void onRefresh(int which);
		
		public void onTabChanged(int newTab);
	}
}
