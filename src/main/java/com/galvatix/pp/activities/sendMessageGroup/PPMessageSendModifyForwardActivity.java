/*
 * Lets the user edit the text and schedule of an existing forwarded message and resubmit it.
 * onCreate takes the message from saved state or the launch intent before init, initFace and
 * initMessageData, all of which read it. The confirm button runs start_forward, which checks the
 * text, calls modifyReplay on a background task with the current text and either the schedule or
 * empty schedule values, and parses the JSON reply. On success the updated message is returned to
 * the caller through setResult. The face panel is closed on back and on pause.
 */
package com.galvatix.pp.activities.sendMessageGroup;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.bean.PPMessage;
import com.galvatix.pp.R;
import com.galvatix.pp.activities.sendMessageModel.SendMessageViewHelp;
import com.galvatix.pp.activities.ui.model.faceModel.FaceUtil;
import com.galvatix.pp.net.PPHttpRequest;
import com.galvatix.pp.tasks.util.AsyncCallBack;
import com.galvatix.pp.tasks.util.AsyncTaskUtils;
import com.galvatix.pp.tasks.util.MyCallable;
import com.galvatix.pp.utils.OperateUtil;
import com.galvatix.pp.utils.TimerFormatter;
import com.galvatix.pp.views.WaitDialog;
import com.galvatix.pp.views.theme.ThemeManager;

import org.json.JSONException;
import org.json.JSONObject;

public class PPMessageSendModifyForwardActivity extends PPMessageSend implements View.OnClickListener {
    /**
     * Loaded in onCreate and saved in onSaveInstanceState; start_forward overwrites its text with
     * the editor content before sending.
     */
    private PPMessage mMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//将标题栏隐藏
        setContentView(R.layout.activity_forward);
        //初始化布局
        initUi();
        //初始化数据
        if (savedInstanceState != null && savedInstanceState.containsKey("message")) {
            mMessage = savedInstanceState.getParcelable("message");
        } else {
            mMessage = getIntent().getParcelableExtra("message");
        }
        // These steps all read mMessage, so they must stay after the message is loaded.
        init();
        initFace();
        initMessageData();
        displayMenuLayout();
        initHeadAccount();
    }

    /*
    *初始化头账号
    */
    private void initHeadAccount() {
        help.getView().accountsView.setVisibility(View.VISIBLE);
        help.getView().accountsView.setAnchor(help.getView().top);
        help.getView().accountsView.setShowEnable(false);
    }

    /**
     * 初始化UI
     */
    private void initUi() {
        help=new SendMessageViewHelp(this);
        help.getView().sendmessage_menu_layout.setVisibility(View.VISIBLE);
        help.getView().btn_menu.setVisibility(View.VISIBLE);
        help.getView().btn_function.setText(getResources().getString(R.string.ok));
        help.getView().ll_showfrom_layout.setVisibility(View.GONE);
        // The sync option is shown greyed and made unclickable on this screen.
        ThemeManager.setBackgroundResource(help.getView().more_weibo_sync_img, ThemeManager.pp_btn_sendmessage_more_sync_unable);//灰色
        help.getView().more_weibo_sync.setClickable(false);
        help.getView().btn_menu.setOnClickListener(this);//设置监听
        setTheme();//设置主题
    }

    /**
     * 初始化Message的数据
     */
    private  void initMessageData(){
        help.getView().send_et.append(mMessage.getText());

        // A non-zero timestamp is formatted, split on the space into date and time, then split
        // into month-day and hour:minute for the two-line timer label. A zero timestamp marks an
        // immediate send.
        if(mMessage.getTimestamp()!=0) {
            String[] d_times=TimerFormatter.timeStampDate(mMessage.getTimestamp()).split(" ");
            String[] sub_d_times=d_times[0].split("-");
            help.getElem().send_date= d_times[0];

            String send_display=sub_d_times[1]+"-"+sub_d_times[2];
            String[] times=d_times[1].split(":");
            help.getElem().send_hour=times[0];
            help.getElem().send_minute=times[1];

            help.getView().timer_bt_text.setTextSize(10);
            help.getView().timer_bt_text.setBackgroundDrawable(null);
            help.getView().timer_bt_text.setText(send_display+"\n"+help.getElem().send_hour+":"+help.getElem().send_minute);
            help.getElem().isRegularySend=1;
        }else
            help.getElem().isRegularySend=0;
    }

    private  void initFace(){
        // Uses the type of the message's own user, not the home account, to pick the face set.
        FaceUtil.initFace(this,help.getView().faceView,mMessage.getUser().getType(),help.getView().send_et);
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the message for the restore branch in onCreate.
        outState.putParcelable("message", mMessage);
    }

    @Override
    protected void onDestroy() {
        help.getView().dismissSoftKeyboard();
        super.onDestroy();
    }

    private void init() {
        // Removes the hint and attaches the clear action and the live counter that start_forward's
        // overflow check relies on.
        help.getView().send_et.setHint(null);
        OperateUtil.handleClearAction(this, help.getView().text_size, help.getView().send_et);
        OperateUtil.handleOnTextChange(this, help.getView().send_et, help.getView().text_size);
    }

    @Override
    public void onClick(View v) {
        help.getView().more_weibo_sync.setVisibility(View.GONE);
        help.excute(v);
        switch (v.getId()) {
            case R.id.btn_menu:
                help.getView().dismissSoftKeyboard();
                // Finishes only when processExit returns true.
                if (processExit()) {
                    finish();
                }
                break;
            case R.id.btn_function:
                if(help.clickSendBtn()){
                    start_forward();//启动转发操作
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
     * 开始进行转发微博的操作
     */
    private void start_forward() {
        int overflowCount = OperateUtil.getOverFlowSize(help.getView().send_et);
        // Any positive overflow count blocks sending.
        if (overflowCount > 0) {
            Toast.makeText(this, R.string.text_size_overflow, Toast.LENGTH_SHORT).show();
        } else {
            // When the message's user type is 2, an empty text is refused with a long toast
            // instead of being sent.
            if (mMessage.getUser().getType() == 2&&help.getView().send_et.getText().toString().equals("")) {
                Toast.makeText(this, "腾讯API不允许空转", Toast.LENGTH_LONG).show();
            } else {
                // The wait dialog stays up until the callback hides it.
                WaitDialog.showDialog(PPMessageSendModifyForwardActivity.this, "正在发送...", true);
                AsyncTaskUtils.doAsync(new MyCallable<String>() {
                    @Override
                    public String call(AsyncTask<Void, Integer, String> tAsyncTask) {
                        PPHttpRequest http = new PPHttpRequest();
                        mMessage.setText(help.getView().send_et.getText().toString());
                        // When isRegularySend is 1 the current text goes with "1" and the schedule
                        // fields; otherwise with "0" and three empty schedule strings. Because
                        // mMessage's text was set just above, both branches send what the user
                        // typed.
                        return (help.getElem().isRegularySend == 1 ? http.modifyReplay(PPMessageSendModifyForwardActivity.this, mMessage.getUser(), mMessage, help.getView().send_et.getText().toString(), "1",help.getElem().send_date, help.getElem().send_hour, help.getElem().send_minute) : http.modifyReplay(PPMessageSendModifyForwardActivity.this, mMessage.getUser(), mMessage, mMessage.getText(), "0", "", "", ""));
                    }
                }, new AsyncCallBack<String>() {
                    @Override
                    public void onCallback(String pCallbackValue) {
                        WaitDialog.hideDialog(PPMessageSendModifyForwardActivity.this);
                        try {
                            JSONObject json = new JSONObject(pCallbackValue);
                            // An "error" of true shows the server's "msg" if present, otherwise a
                            // default failure text. Any other reply shows "msg" and returns the
                            // updated mMessage with RESULT_OK.
                            if (json.getBoolean("error")) {
                                String resultBack="发送失败";
                                if (json.has("msg")) {
                                    resultBack=json.getString("msg");
                                }
                                Toast.makeText(PPMessageSendModifyForwardActivity.this, resultBack, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(PPMessageSendModifyForwardActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
                                //返回到上个界面
                                Intent data = new Intent();
                                data.putExtra("message", mMessage);
                                setResult(RESULT_OK, data);
                                finish();
                            }
                        } catch (JSONException e) {
                            Toast.makeText(PPMessageSendModifyForwardActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                });
                // Runs right after the request is queued, without waiting for the reply.
                help.getView().dismissSoftKeyboard();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // Only RESULT_OK results reach the shared helper.
            help.callBack(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean r;
        // Back closes an open face panel and consumes the key; every other key, including back
        // with the panel closed, goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && help.getView().face_layout.getVisibility() == View.VISIBLE) {
            help.getView().face_layout.setVisibility(View.GONE);
            r = true;
        } else {
            r = super.onKeyDown(keyCode, event);
        }
        return r;
    }

    @Override
    public void onPause() {
        // Hides the face panel whenever the screen pauses, so it is closed when the user returns.
        help.getView().face_layout.setVisibility(View.GONE);
        super.onPause();
    }
}
