/*
 * Android screen that shows and edits one user's message-notification preferences. The user
 * arrives as a parcelable "user" extra, or from saved state after recreation. initSettings reads
 * the stored string map from MessageNotificationConfig and sets four checkboxes from it. Tapping a
 * row flips its checkbox, and every resulting check change goes through onCheckedChanged, which
 * writes "1" or "0" back under the matching key. The master switch also shows or hides the
 * category rows, and the time row opens a separate activity with the same user.
 */
package com.galvatix.pp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bean.PPUser;
import com.galvatix.pp.R;
import com.galvatix.pp.config.MessageNotificationConfig;

import java.util.HashMap;

import roboguice.inject.InjectView;

public class PPMessageNotificationSettingsActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    @InjectView(R.id.windowTitle)
    TextView mWindowTitle;

    /** The back button. */
    @InjectView(R.id.btn_menu)
    Button mBackButton;
    @InjectView(R.id.btn_function)
    Button mFuncButton;
    @InjectView(R.id.noti_switch)
    RelativeLayout mNotiSwitch;
    @InjectView(R.id.checkbox_switch)
    CheckBox mSwitchCheckbox;
    @InjectView(R.id.noti_categories_part)
    LinearLayout mNotiCategoriesPart;
    @InjectView(R.id.noti_mentions)
    RelativeLayout mNotiMentions;
    @InjectView(R.id.noti_comments)
    RelativeLayout mNotiComments;
    @InjectView(R.id.noti_private_message)
    RelativeLayout mNotiPrivateMessage;
    @InjectView(R.id.noti_time)
    RelativeLayout mNotiTime;

    @InjectView(R.id.checkbox_mentions)
    CheckBox mMentionsCheckbox;
    @InjectView(R.id.checkbox_comments)
    CheckBox mCommentsCheckBox;
    @InjectView(R.id.checkbox_private_message)
    CheckBox mPrivateMessageCheckbox;

    private PPUser mUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_noti_settings);
        // Saved state is checked first so the user survives recreation; onSaveInstanceState writes
        // it under the same "user" key.
        if (savedInstanceState != null)
            mUser = savedInstanceState.getParcelable("user");
        else
            mUser = getIntent().getParcelableExtra("user");
        // Order matters: initWindowTitle reads mUser's nick, so mUser must already be set.
        // Listeners are attached before initSettings, so any checkbox whose stored value differs
        // from its current state fires onCheckedChanged. That call writes the same value back and
        // updates the category visibility.
        initWindowTitle();
        setListeners();
        initSettings();
    }

    private void initWindowTitle(){
        mBackButton.setVisibility(View.VISIBLE);
        mBackButton.setBackgroundResource(R.drawable.selector_button_back);
        mFuncButton.setVisibility(View.INVISIBLE);
        mBackButton.setOnClickListener(this);
        mWindowTitle.setText(mUser.getNick());
    }

    private void setListeners(){
        mNotiSwitch.setOnClickListener(this);
        mNotiMentions.setOnClickListener(this);
        mNotiComments.setOnClickListener(this);
        mNotiPrivateMessage.setOnClickListener(this);
        mNotiTime.setOnClickListener(this);

        mSwitchCheckbox.setOnCheckedChangeListener(this);
        mMentionsCheckbox.setOnCheckedChangeListener(this);
        mCommentsCheckBox.setOnCheckedChangeListener(this);
        mPrivateMessageCheckbox.setOnCheckedChangeListener(this);
    }

    /**
     * 读取数据初始化设置
     */
    private void initSettings(){
        // When the map is null, every checkbox keeps its state from the layout and nothing is
        // written.
        HashMap<String, String> map = MessageNotificationConfig.getUserConfig(mUser);
        if (map != null) {
            // Only the value "1" counts as on, so "0" or "2" both give false. A missing key or a
            // non-numeric value makes Integer.valueOf throw NumberFormatException.
            boolean isSwitchOn = Integer.valueOf(map.get("notifyOpen")) == 1 ? true : false;
            boolean isMentionsOn = Integer.valueOf(map.get("mentions")) == 1 ? true : false;
            boolean isCommentsOn = Integer.valueOf(map.get("comments")) == 1 ? true : false;
            boolean isPrivateMessageOn = Integer.valueOf(map.get("private")) == 1 ? true : false;

            if (isSwitchOn)
                switchOn(mSwitchCheckbox);
            else
                switchOff(mSwitchCheckbox);
            if (isMentionsOn)
                switchOn(mMentionsCheckbox);
            else
                switchOff(mMentionsCheckbox);
            if (isCommentsOn)
                switchOn(mCommentsCheckBox);
            else
                switchOff(mCommentsCheckBox);
            if (isPrivateMessageOn)
                switchOn(mPrivateMessageCheckbox);
            else
                switchOff(mPrivateMessageCheckbox);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back button and the row containers are matched here; the checkboxes themselves
        // report through onCheckedChanged instead.
        switch (v.getId()) {
            case R.id.btn_menu:
                finish();
                break;
            case R.id.noti_switch:
                // Flipping the checkbox saves nothing directly; the change reaches
                // onCheckedChanged, which persists it.
                changeCheckedState(mSwitchCheckbox);
                break;
            case R.id.noti_mentions:
                changeCheckedState(mMentionsCheckbox);
                break;
            case R.id.noti_comments:
                changeCheckedState(mCommentsCheckBox);
                break;
            case R.id.noti_private_message:
                changeCheckedState(mPrivateMessageCheckbox);
                break;
            case R.id.noti_time:
                // The same parcelable user is passed on under the "user" key so the next screen
                // edits the same account's settings.
                Intent intent = new Intent(this, PPTimePeroidSettingActivity.class);
                intent.putExtra("user", mUser);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Inverts the current state, for example checked becomes unchecked. setChecked then notifies
     * the listener because the state always changes here.
     */
    private void changeCheckedState(CheckBox checkBox){
        if (checkBox.isChecked()){
            checkBox.setChecked(false);
        } else {
            checkBox.setChecked(true);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each case writes under the same key that initSettings reads, so a value saved here is
        // the one restored on the next visit.
        switch (buttonView.getId()) {
            case R.id.checkbox_switch:
                if (isChecked){
                    mNotiCategoriesPart.setVisibility(View.VISIBLE);
                    MessageNotificationConfig.setUserConfig(mUser, "notifyOpen", "1");
                } else {
                    // Turning the master switch off only hides the category rows; their own stored
                    // values stay as they were and reappear when it is turned back on.
                    mNotiCategoriesPart.setVisibility(View.GONE);
                    MessageNotificationConfig.setUserConfig(mUser, "notifyOpen", "0");
                }
                break;
            case R.id.checkbox_mentions:
                if (isChecked){
                    MessageNotificationConfig.setUserConfig(mUser, "mentions", "1");
                } else {
                    MessageNotificationConfig.setUserConfig(mUser, "mentions", "0");
                }
                break;
            case R.id.checkbox_comments:
                if (isChecked){
                    MessageNotificationConfig.setUserConfig(mUser, "comments", "1");
                } else {
                    MessageNotificationConfig.setUserConfig(mUser, "comments", "0");
                }
                break;
            case R.id.checkbox_private_message:
                if (isChecked){
                    MessageNotificationConfig.setUserConfig(mUser, "private", "1");
                } else {
                    MessageNotificationConfig.setUserConfig(mUser, "private", "0");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Stores the user under the key onCreate reads back, so a recreated activity does not fall
     * back to the intent extra.
     */
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("user", mUser);
    }

    /**
     * Used only by initSettings; setChecked triggers onCheckedChanged when the state actually
     * changes.
     */
    private void switchOn(CheckBox checkBox){
        checkBox.setChecked(true);
    }

    private void switchOff(CheckBox checkBox){
        checkBox.setChecked(false);
    }

}
