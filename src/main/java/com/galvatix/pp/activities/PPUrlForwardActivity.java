/*
 * Lets the user enter or paste a link, fetches the post behind it in the background, shows its
 * text and optional image, and offers to forward it. Pressing ok_btn either pastes clipboard text
 * into the empty input or, once the input has text, calls display_weibo and then networkOperate.
 * networkOperate runs getPPMessageByUrl off the main thread, and its callback fills the result
 * views and stores the result in the message field. The forward button and hidMessage both read or
 * reset that same field.
 */
package com.galvatix.pp.activities;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bean.PPMessage;
import com.bean.PPUser;
import com.galvatix.pp.R;
import com.galvatix.pp.activities.sendMessageGroup.PPMessageSendForwardActivity;
import com.galvatix.pp.config.ProjectAccountHelp;
import com.galvatix.pp.net.OfficeApi;
import com.galvatix.pp.net.OfficeApiFactory;
import com.galvatix.pp.tasks.util.AsyncCallBack;
import com.galvatix.pp.tasks.util.AsyncTaskUtils;
import com.galvatix.pp.tasks.util.MyCallable;
import com.galvatix.pp.utils.BitmapManager;
import com.galvatix.pp.views.WaitDialog;

import roboguice.inject.InjectView;

/**
 * 链接中的微博
 */
public class PPUrlForwardActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Title bar controls: the back button hides the keyboard and finishes, and the function button
     * is hidden.
     */
    @InjectView(R.id.btn_menu)
    Button mBackButton;
    @InjectView(R.id.btn_function)
    Button mFuncButton;
    @InjectView(R.id.windowTitle)
    TextView mWindowTitle;


    /**
     * bg, forward, message_content and message_image make up the result area; the fetch callback
     * shows it and hidMessage hides it again.
     */
    @InjectView(R.id.bg)
    LinearLayout bg;
    @InjectView(R.id.forward)
    Button forward;
    @InjectView(R.id.message_content)
    TextView message_content;
    @InjectView(R.id.message_image)
    ImageView message_image;

    /**
     * Whether this input's trimmed text is empty decides both ok_btn's label and what a click on
     * it does.
     */
    @InjectView(R.id.url_text)
    EditText url_text;

    @InjectView(R.id.cleanuser)
    ImageView text_cleanuser;


    /**
     * Works as a paste button while the input is blank and as a confirm button once it has text.
     */
    @InjectView(R.id.ok_btn)
    Button ok_btn;

    /**
     * Made visible by the fetch callback; hidMessage does not hide it.
     */
    @InjectView(R.id.url_forward)
    LinearLayout urlForward;

    /**
     * The last fetched post, or null when none has been found or the result was cleared; a forward
     * click does nothing while it is null.
     */
    private PPMessage message;
    private InputMethodManager imm;

    /**
     * The home account, used to build the API client and sent with each lookup request.
     */
    private PPUser mUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_url_forward);
        mUser = ProjectAccountHelp.getHomeAccount(this);
        initUI();
    }

    private void initUI() {
        // Cached here for onClick and hidMessage; onback fetches its own instance.
        imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        mBackButton.setVisibility(View.VISIBLE);
        mBackButton.setBackgroundResource(R.drawable.selector_button_back);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onback();
                finish();
            }
        });
        mFuncButton.setVisibility(View.GONE);

        mWindowTitle.setVisibility(View.VISIBLE);
        mWindowTitle.setText(R.string.url_forward);

        text_cleanuser.setOnClickListener(this);
        ok_btn.setOnClickListener(this);
        forward.setOnClickListener(this);
        url_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().trim().length() > 0) {
                    ok_btn.setText("确 定");
                } else {
                    ok_btn.setText("粘 贴");
                }
            }
        });
    }

    private void display_weibo() {
        // Trimmed so that whitespace carried in from a paste is not sent with the link.
        final String url = url_text.getText().toString().trim();
        networkOperate(url);
    }

    @Override
    public void onBackPressed() {
        // Hides the keyboard before the default back handling closes the screen.
        onback();
        super.onBackPressed();
    }

    private void onback() {
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(url_text.getWindowToken(), 0);
    }

    private void networkOperate(final String url) {
        // The wait dialog stays up until the callback hides it as its first step.
        WaitDialog.showDialog(this, "正在获取微博", true);
        AsyncTaskUtils.doAsync(new MyCallable<PPMessage>() {
            @Override
            public PPMessage call(AsyncTask<Void, Integer, PPMessage> task) {
                // Runs on the background task; a fresh API client is built for each request from
                // mUser and this activity.
                OfficeApi api = OfficeApiFactory.createOfficeApi(mUser, PPUrlForwardActivity.this);
                return api.getPPMessageByUrl(mUser, url);
            }
        }, new AsyncCallBack<PPMessage>() {
            @Override
            public void onCallback(PPMessage pCallbackValue) {
                WaitDialog.hideDialog(PPUrlForwardActivity.this);
                // The result is stored before the views are updated, so a null result also clears
                // any earlier post and stops a later forward click from acting.
                message = pCallbackValue;
                urlForward.setVisibility(View.VISIBLE);
                bg.setVisibility(View.VISIBLE);
                message_content.setVisibility(View.VISIBLE);
                if (message != null) {
                    message_content.setText(message.getText());
                    // An image is shown only when the URL has more than 5 characters, so a null or
                    // 5-character URL hides the image view instead of loading it.
                    if (message.getImageUrl() != null && message.getImageUrl().length() > 5) {
                        message_image.setVisibility(View.VISIBLE);
                        BitmapManager.INSTANCE.loadBitmap(message.getImageUrl(),
                                message_image,
                                0, 0, R.drawable.pp_default_head);
                    } else {
                        message_image.setVisibility(View.GONE);
                    }
                    forward.setVisibility(View.VISIBLE);
                } else {
                    // Not found: the text area still shows a notice, but the image and forward
                    // button are hidden.
                    message_content.setText("该微博未找到");
                    message_image.setVisibility(View.GONE);
                    forward.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok_btn:
                //强制隐藏键盘
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                if (url_text.getText().toString().trim().length() > 0) {
                    display_weibo();
                } else {
                    // With an empty input, the trimmed clipboard text is appended, which turns the
                    // label to confirm through the watcher; a second press then starts the fetch.
                    ClipboardManager cm = (ClipboardManager) getSystemService(
                            Context.CLIPBOARD_SERVICE);
                    if (cm != null) {
                        if (cm.getText() != null) {
                            url_text.append(cm.getText().toString().trim());
                        }
                    }
                }
                break;
            case R.id.cleanuser:
                // Clearing the text also fires the watcher, which resets ok_btn to the paste
                // label.
                url_text.setText("");
                hidMessage();
                break;
            case R.id.forward:
                // Opens the forward screen with the fetched post passed as the "message" extra,
                // but only after a successful fetch.
                if (message != null) {
                    Intent intent = new Intent(this, PPMessageSendForwardActivity.class);
                    intent.putExtra("message", message);
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * Hides the keyboard and the result area and drops the stored post, leaving urlForward and the
     * input state as they are.
     */
    private void hidMessage() {
        imm.hideSoftInputFromWindow(url_text.getWindowToken(), 0);
        bg.setVisibility(View.GONE);
        forward.setVisibility(View.GONE);
        message_content.setVisibility(View.GONE);
        message_image.setVisibility(View.GONE);
        message = null;
    }


}
