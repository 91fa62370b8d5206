/*
 * Lets the user edit a message that was already sent or scheduled, then submit it again. onCreate
 * merges any saved state back into the launch intent. initAll then builds the shared view helper,
 * wires the listeners, and has handleIntent fill the editor, the schedule and the attached picture
 * from the message in the extras. The confirm button runs sendWeibo, which checks the text, posts
 * the edit on a background task and, on success, hands a rebuilt PPMessage back to the caller
 * through setResult. isSending and setButtonEnable keep the form locked while a request is
 * running, and onSaveInstanceState writes the keys that onCreate reads back.
 */
package com.galvatix.pp.activities.sendMessageGroup;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.bean.NetWorkBackMessage;
import com.bean.PPMessage;
import com.bean.PPUser;
import com.galvatix.pp.R;
import com.galvatix.pp.activities.sendMessageModel.ListenerHandler_From;
import com.galvatix.pp.activities.sendMessageModel.ListenerHandler_Photo;
import com.galvatix.pp.activities.sendMessageModel.SendMessageViewHelp;
import com.galvatix.pp.activities.ui.model.faceModel.FaceUtil;
import com.galvatix.pp.config.ProjectAccountHelp;
import com.galvatix.pp.net.PPHttpRequest;
import com.galvatix.pp.tasks.util.AsyncCallBack;
import com.galvatix.pp.tasks.util.AsyncTaskUtils;
import com.galvatix.pp.tasks.util.MyCallable;
import com.galvatix.pp.utils.ImageUtil;
import com.galvatix.pp.utils.OperateUtil;
import com.galvatix.pp.utils.TimerFormatter;
import com.galvatix.pp.utils.TopticUtil;

import java.io.File;

public class PPMessageSendModifyActivity extends PPMessageSend implements View.OnClickListener {
    private Intent intent;
    /**
     * Set by sendStart and cleared by sendEnd; onClick ignores the confirm button while it is
     * true, so a second tap cannot start a duplicate request.
     */
    private boolean isSending = false;
    /**
     * The message being edited, read from the "message" extra; its id and old image name are sent
     * with the edit.
     */
    private PPMessage mSendedMessage;
    private PPUser mWeiBoUser;
    /**
     * Stays null unless the intent carried a "message" extra; onSaveInstanceState uses it as a key
     * so the restored intent still reports that extra.
     */
    private String messageString;
    /**
     * Background thumbnail download for the old image; kept so onActivityResult can cancel it when
     * a new picture is chosen.
     */
    private AsyncTask<Void, Integer, Bitmap> imageTask;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sendmessage);
        intent = getIntent();
        // After recreation the saved bundle is copied into the intent, so handleIntent and
        // initToModifyMessage read restored values the same way as fresh launch extras.
        // onSaveInstanceState stored the string "message" under the key "message", so
        // hasExtra("message") is true and that placeholder string is overwritten here by the saved
        // parcel. When that key is absent the parcel goes under "contextStore" instead.
        if (savedInstanceState != null) {
            PPMessage tempMessage = savedInstanceState.getParcelable("intent");
            if (tempMessage != null) {
                intent.putExtras(savedInstanceState);
                if (intent.hasExtra("message")) {
                    intent.putExtra("message", tempMessage);
                } else {
                    intent.putExtra("contextStore", tempMessage);
                }
            }
        }
        // Must run after the intent is patched above, otherwise handleIntent would show the stale
        // launch data.
        initAll();
        displayMenuLayout();
    }

    /**
     * 进行相应资源的初始化
     */
    private void initAll() {
        // Loaded first because initUi and initFace both read this account, and initFace calls
        // getType on it.
        mWeiBoUser = ProjectAccountHelp.getHomeAccount(this);
        initUi();//主要是相应布局
        initAction();//相应事件监听
        initHeadAccount();//头账号的显示
        handleIntent();//处理传递过来的数据，并改变界面显示
        // Runs last, after the helper has been built and the intent handled; the camera entry is
        // hidden on this edit screen.
        help.getView().camera.setVisibility(View.GONE);
    }

    /**
     * 进行界面的初始化，并进行相应主题的设置
     */
    private void initUi() {
        help = new SendMessageViewHelp(this);//初始化操作类
        help.getView().btn_menu.setVisibility(View.VISIBLE);//初始化按钮以及布局情况
        help.getView().btn_function.setText(getResources().getString(R.string.ok));
        help.getView().timer_bt.setVisibility(View.VISIBLE);
        help.getView().sendmessage_menu_layout.setVisibility(View.VISIBLE);
        help.getView().more_weibo_sync.setVisibility(View.GONE);
        ListenerHandler_From.setAppNameAppKeyStatus(this, help, mWeiBoUser);
        setTheme();
        initFace();
    }

    /**
     * 初始化头账号
     */
    private void initHeadAccount() {
        help.getView().accountsView.setVisibility(View.VISIBLE);
        help.getView().accountsView.setAnchor(help.getView().top);
        help.getView().accountsView.setShowEnable(false);
    }

    /**
     * 初始化表情
     * 不同微博显示微博自身的表情页面
     */
    private void initFace() {
        // The face panel is built for the home account's type and inserts into send_et.
        FaceUtil.initFace(this, help.getView().faceView, mWeiBoUser.getType(), help.getView().send_et);
    }

    /**
     * 处理传入的intent
     * 包括传入数据的信息
     */
    private void handleIntent() {
        // Only a "message" extra triggers loading; without it the editor stays empty and
        // mSendedMessage stays null.
        if (intent.hasExtra("message")) {
            help.getView().ll_showfrom_layout.setVisibility(View.GONE);
            messageString = "message";
            mSendedMessage = intent.getParcelableExtra("message");
            initToModifyMessage();
        }
    }

    /**
     * 初始化要修改的微博
     * 包括内容、定时发送时间以及相应的图片
     */
    private void initToModifyMessage() {
        help.getView().send_et.setText(mSendedMessage.getText());
        // Explicit schedule extras (saved state or launch data) take priority over the message's
        // own timestamp. The date string is split on "-", and its second and third parts form the
        // first line of the timer button; hour and minute form the second line.
        if (intent.hasExtra("send_date")) {
            help.getElem().send_date = intent.getStringExtra("send_date");
            help.getElem().send_hour = intent.getStringExtra("send_hour");
            help.getElem().send_minute = intent.getStringExtra("send_minute");

            String[] sub_d_times = help.getElem().send_date.split("-");
            String send_display = sub_d_times[1] + "-" + sub_d_times[2];
            help.getView().timer_bt_text.setTextSize(10);
            help.getView().timer_bt_text.setBackgroundDrawable(null);
            help.getView().timer_bt_text.setText(send_display + "\n" + help.getElem().send_hour + ":" + help.getElem().send_minute);
            help.getElem().isRegularySend = 1;
        } else if (mSendedMessage.getTimestamp() != 0) {
            String[] d_times = TimerFormatter.timeStampDate(mSendedMessage.getTimestamp()).split(" ");
            String[] sub_d_times = d_times[0].split("-");
            help.getElem().send_date = d_times[0];

            String send_display = sub_d_times[1] + "-" + sub_d_times[2];
            String[] times = d_times[1].split(":");
            help.getElem().send_hour = times[0];
            help.getElem().send_minute = times[1];

            help.getView().timer_bt_text.setTextSize(10);
            help.getView().timer_bt_text.setBackgroundDrawable(null);
            help.getView().timer_bt_text.setText(send_display + "\n" + help.getElem().send_hour + ":" + help.getElem().send_minute);
            help.getElem().isRegularySend = 1;
        } else {
            // No schedule found, so the edit is sent as an immediate message (isRegularySend 0).
            help.getElem().isRegularySend = 0;
        }

        // Clears both previews before deciding which image source to show.
        help.getView().addonPic.setImageBitmap(null);
        help.getView().smallpic.setImageBitmap(null);

        help.getElem().picTmpPath = intent.getStringExtra("picTmpPath");
        // Normalised to "" so the empty-string checks here and in sendWeibo never meet null.
        if (help.getElem().picTmpPath == null)
            help.getElem().picTmpPath = "";

        help.getElem().oldPhotoUrl = mSendedMessage != null ? mSendedMessage.getImageUrl() : "";
        // A local temporary picture wins: if the file exists it is resized, shown in both
        // previews, and the method returns without downloading the old remote thumbnail.
        if (!"".equals(help.getElem().picTmpPath)) { //优先显示本地临时图片
            File imageFile = new File(help.getElem().picTmpPath);
            if (imageFile.exists()) {
                Bitmap bitmap = ImageUtil.resizeBitmap(help.getElem().picTmpPath, 44);
                help.getView().addonPic.setImageBitmap(bitmap);
                help.getView().smallpic.setImageBitmap(bitmap);

                showAddonPic();
                return;
            }
            imageFile.delete();
        }
        Log.e("PPMessageSendActivity", "oldPhotoUrl: " + help.getElem().oldPhotoUrl);
        // Only an existing remote image name starts a download. The frame is shown but both
        // previews are hidden behind the progress bar until the task ends.
        if (help.getElem().oldPhotoUrl != null && !"".equals(help.getElem().oldPhotoUrl)) {
            showAddonPic();
            help.getView().addonPic.setVisibility(View.GONE);
            help.getView().smallpic.setVisibility(View.GONE);
            help.getView().progressBar.setVisibility(View.VISIBLE);

            imageTask = new AsyncTask<Void, Integer, Bitmap>() {
                @Override
                protected Bitmap doInBackground(Void... params) {
                    // Builds the thumbnail address from the stored image name and downloads a
                    // compressed bitmap off the main thread.
                    return ImageUtil.getCompressBitmapByUrl(4, "http://t.pp.example/data/attachment/weibo/" + help.getElem().oldPhotoUrl + ".thumb.jpg");
                }

                @Override
                protected void onPostExecute(Bitmap result) {
                    help.getView().addonPic.setImageBitmap(result);
                    help.getView().addonPic.setVisibility(View.VISIBLE);
                    help.getView().smallpic.setImageBitmap(result);
                    help.getView().smallpic.setVisibility(View.VISIBLE);
                    help.getView().progressBar.setVisibility(View.GONE);
                }

                @Override
                protected void onCancelled() {
                    help.getView().addonPic.setVisibility(View.VISIBLE);
                    help.getView().smallpic.setVisibility(View.VISIBLE);
                    help.getView().progressBar.setVisibility(View.GONE);

                    super.onCancelled();
                }
            };
            imageTask.execute();
        }
    }

    /**
     * 相应事件监听的设置（其实是相应框中的点击）
     */
    private void initAction() {
        // Hooks up the clear action and the live character counter that getOverFlowSize later
        // relies on.
        OperateUtil.handleClearAction(this, help.getView().text_size, help.getView().send_et);
        OperateUtil.handleOnTextChange(this, help.getView().send_et, help.getView().text_size);
    }

    /**
     * 对相应点击进行监听
     */
    @Override
    public void onClick(View v) {
        // help.excute runs the shared handling for every click before the cases below add
        // behaviour specific to this screen.
        help.getView().more_weibo_sync.setVisibility(View.GONE);
        help.excute(v);
        switch (v.getId()) {
            case R.id.btn_menu:
                help.getView().dismissSoftKeyboard();
                finish();
                break;
            case R.id.btn_function:
                if (!isSending) {
                    // help.clickSendBtn acts as a gate; the edit is sent only when it returns true
                    // and no request is already running.
                    if (help.clickSendBtn()) {
                        sendWeibo();
                    }
                }
                break;
            case R.id.face_bt:
                help.getView().clickFace();
                break;
            default:
                break;
        }
    }

    /**
     * 发送修改后的微博
     * 得到网络消息内容，并将其转化为PPMessage对象
     */
    private void sendWeibo() {
        // A missing file also has length 0, so a stale or deleted temporary picture path is
        // cleared and no local picture is sent.
        if (new File(help.getElem().picTmpPath).length() == 0)
            help.getElem().picTmpPath = "";
        final String msg = help.getView().send_et.getText().toString();
        // Text that is empty after trimming is rejected with a toast and nothing is sent.
        if (msg.trim().equals("")) {
            Toast.makeText(PPMessageSendModifyActivity.this, "内容不能为空", Toast.LENGTH_SHORT).show();
        } else {
            int overflowCount = OperateUtil.getOverFlowSize(help.getView().send_et);
            // Any positive overflow count blocks sending until the user shortens the text.
            if (overflowCount > 0) {
                Toast.makeText(this, getResources().getString(R.string.text_size_overflow), Toast.LENGTH_SHORT).show();
            } else {
                final String issend = String.valueOf(help.getElem().isRegularySend);
                final String id;
                // The id travels as a string; "" when there is no message, and the callback turns
                // "" back into 0.
                if (mSendedMessage != null) {
                    id = new StringBuilder().append(mSendedMessage.getId()).toString();
                } else {
                    id = "";
                }
                final PPHttpRequest httpRequest = new PPHttpRequest();
                // Locks the form before the request starts; sendEnd in the callback unlocks it
                // whatever the result.
                sendStart();
                AsyncTaskUtils.doAsync(new MyCallable<NetWorkBackMessage<String>>() {
                    @Override
                    public NetWorkBackMessage<String> call(AsyncTask<Void, Integer, NetWorkBackMessage<String>> tAsyncTask) {
                        // Runs on the background thread and sends the text, schedule fields, id,
                        // old image name and local picture path in one request.
                        return httpRequest.sendModifyMessage(mWeiBoUser, msg, help.getElem().send_date, help.getElem().send_hour, help.getElem().send_minute, issend, id, help.getElem().oldPhotoUrl, help.getElem().picTmpPath);
                    }
                }, new AsyncCallBack<NetWorkBackMessage<String>>() {
                    @Override
                    public void onCallback(NetWorkBackMessage<String> pCallbackValue) {
                        // The server's reason is shown for both success and failure.
                        Toast.makeText(PPMessageSendModifyActivity.this, pCallbackValue.getReason(), Toast.LENGTH_SHORT).show();
                        sendEnd();
                        if (pCallbackValue.getSuccess()) {
                            PPMessage message = new PPMessage();
                            message.setUser(mWeiBoUser);
                            message.setType(mWeiBoUser.getType());
                            message.setText(msg);
                           Long time= 0L;
                            // The time is parsed only when a schedule date exists; otherwise, or
                            // when parsing returns null, the timestamp stays 0.
                            if(!help.getElem().send_date.equals(""))
                                time=TimerFormatter.parseMessageTime(help.getElem().send_date+" "+help.getElem().send_hour+":"+help.getElem().send_minute);
                            message.setTimestamp(time != null ? time : 0);

                            message.setId(!id.equals("") ? Long.parseLong(id) : 0);
                            String sourceImageUrl = pCallbackValue.getBackMessage();
                            // Anything longer than six characters has its first six dropped to
                            // give the stored image name; for example, a 10-character reply keeps
                            // its last 4. Shorter replies clear the image.
                            if (sourceImageUrl.length() > 6) {
                                message.setImageUrl(sourceImageUrl.substring(6));
                            } else {
                                message.setImageUrl("");
                            }
                            TopticUtil.saveToptic(msg,PPMessageSendModifyActivity.this);
                            // The rebuilt message goes back to the caller under "message" with
                            // RESULT_OK, and the screen closes.
                            Intent data = new Intent();
                            data.putExtra("message", message);
                            setResult(RESULT_OK, data);
                            finish();
                        }
                    }
                });
            }
        }
    }

    /**
     * 开始发送：显示发送进度，并禁用相应按钮
     */
    private void sendStart() {
        isSending = true;
        help.getView().mSendingProgress.setVisibility(View.VISIBLE);
        help.getView().mSendingProgress.bringToFront();
        setButtonEnable(false);
    }

    /**
     * Runs in every callback, so the form is unlocked after both failed and successful requests.
     */
    private void sendEnd() {
        help.getView().mSendingProgress.setVisibility(View.GONE);
        help.getView().dismissSoftKeyboard();
        isSending = false;
        setButtonEnable(true);
    }

    /**
     * Enables or disables every input and button together so nothing can change while a request is
     * in flight.
     */
    private void setButtonEnable(Boolean enable) {
        help.getView().btn_function.setEnabled(enable);
        help.getView().ll_showfrom_layout.setEnabled(enable);
        help.getView().addonPicFrame.setEnabled(enable);
        help.getView().addonPic.setEnabled(enable);
        help.getView().smallpic.setEnabled(enable);
        help.getView().icon_picdel.setEnabled(enable);
        help.getView().text_size.setEnabled(enable);
        help.getView().send_et.setEnabled(enable);
        help.getView().camera.setEnabled(enable);
        help.getView().face_bt.setEnabled(enable);
        help.getView().add_friend.setEnabled(enable);
        help.getView().topic_bt.setEnabled(enable);
        help.getView().timer_bt.setEnabled(enable);
        help.getView().timer_bt_text.setEnabled(enable);
        help.getView().more_weibo_sync.setEnabled(enable);
    }

    private void showAddonPic() {
        help.getView().addonPicFrame.setVisibility(View.VISIBLE);
        help.getView().addonPic.setVisibility(View.VISIBLE);
        help.getView().smallpic.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Any result other than RESULT_OK is dropped without reaching the helper.
        if (resultCode == RESULT_OK) {
            // For the camera and the album a pending thumbnail download is cancelled. A cancelled
            // AsyncTask never reaches onPostExecute, so its late result cannot overwrite the image
            // views.
            if(requestCode==ListenerHandler_Photo.REQUEST_TAKE_PICTURE||requestCode==ListenerHandler_Photo.PHOTOBOX)
                if(imageTask!=null){
                    imageTask.cancel(true);
                }
            help.callBack(requestCode, resultCode, intent);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.e("PPMessageSendActivity", "onSaveInstanceState " + help.getElem().picTmpPath);
        if (mSendedMessage != null) {
            // The typed text is copied into the message first, so the restored screen keeps the
            // user's edits rather than the original text.
            mSendedMessage.setText(help.getView().send_et.getText().toString());
            outState.putParcelable("intent", mSendedMessage);
        }
        outState.putString(messageString, messageString);
        // Schedule keys are written only when a date is set; otherwise "send_date" is removed so a
        // restore falls back to the message timestamp.
        if (help.getElem().send_date.equals("")) {
            outState.remove("send_date");
        } else {
            outState.putString("send_date", help.getElem().send_date);
            outState.putString("send_hour", help.getElem().send_hour);
            outState.putString("send_minute", help.getElem().send_minute);
        }

        // Read back through the intent by initToModifyMessage, so a chosen local picture survives
        // recreation.
        outState.putString("picTmpPath", help.getElem().picTmpPath);
    }

    @Override
    public void onBackPressed() {
        // The first back press closes an open face panel; only a press with the panel closed
        // leaves the screen.
        if (help.getView().face_layout.getVisibility() == View.VISIBLE) {
            help.getView().face_layout.setVisibility(View.GONE);
        } else {
            finish();
        }
    }
}
