/*
 * Gives a form for adding a custom app key: a name, a key, a secret and a URL. On save, the first
 * three fields must be non-empty, and then a wait dialog is shown while a background task sends
 * them to the server through PPHttpRequest. If the server returns an id, the key is added to
 * AppKeyManger, and the screen returns RESULT_OK and closes. Both the success path and the back
 * button leave through finishActivity, which hides the soft keyboard first.
 */
package com.galvatix.pp.activities;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bean.AppKeyBean;
import com.bean.PPUser;
import com.galvatix.pp.R;
import com.galvatix.pp.config.AppKeyManger;
import com.galvatix.pp.config.ProjectAccountHelp;
import com.galvatix.pp.net.PPHttpRequest;
import com.galvatix.pp.tasks.util.AsyncCallBack;
import com.galvatix.pp.tasks.util.AsyncTaskUtils;
import com.galvatix.pp.tasks.util.MyCallable;
import com.galvatix.pp.views.WaitDialog;

import roboguice.inject.InjectView;

public class PPAddKeyActivity extends BaseActivity implements OnClickListener{

	/**
	 * These views are bound by RoboGuice from the layout, so they can only be used after
	 * setContentView, which is why onCreate calls init after it.
	 */
	@InjectView(R.id.windowTitle)
	TextView windowTitle;
	@InjectView(R.id.btn_menu)
	Button back;
	@InjectView(R.id.btn_function)
	Button btn_function;
	@InjectView(R.id.keyname)
	EditText keyname;
	@InjectView(R.id.key)
	EditText key;
	@InjectView(R.id.secret)
	EditText secret;
	@InjectView(R.id.url)
	EditText url;
	@InjectView(R.id.savebtn)
	Button savebtn;
	private InputMethodManager imm;//输入法控制管理器 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_addkey);
		init();
	}
	
	 private void init(){
		 btn_function.setVisibility(View.GONE);
		 imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		 
		 this.windowTitle.setText("自定义来源");
		 this.back.setVisibility(View.VISIBLE);
		 this.back.setBackgroundResource(R.drawable.selector_button_back);
		 back.setOnClickListener(this);
		 savebtn.setOnClickListener(this);
	 }
	 
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.savebtn:
				String keynameStr = keyname.getText().toString();
				String keyStr = key.getText().toString();
				String secretStr = secret.getText().toString();
				String urlStr = url.getText().toString();
				// The URL is not checked, so an empty URL is still sent. For example, name "a",
				// key "b" and secret "" show the toast, while name "a", key "b", secret "c" and
				// URL "" are saved.
				if(!keynameStr.equals("") && !keyStr.equals("") && !secretStr.equals("") ){
					save(keynameStr, keyStr, secretStr, urlStr);
				}else{
					Toast.makeText(PPAddKeyActivity.this, "信息不能为空", Toast.LENGTH_LONG).show();
				}
			break;
		case R.id.btn_menu:
			finishActivity();
			break;
		}	
	}
	
	/**
	 * The parameters are final so the anonymous callable below can capture them for use on the
	 * background thread.
	 */
	private void save(final String keynameStr,final String keyStr,final String secretStr,final String urlStr){
		WaitDialog.showDialog(PPAddKeyActivity.this, "正在保存", true);
		AsyncTaskUtils.doAsync(new MyCallable<Boolean>() {

			@Override
			public Boolean call(AsyncTask<Void, Integer, Boolean> paramAsyncTask) {
				PPHttpRequest ppHttpRequest = new PPHttpRequest();
				// The key is tied to the type of the home account, and that type is sent to the
				// server and stored in the bean.
				PPUser user = ProjectAccountHelp.getHomeAccount(PPAddKeyActivity.this);
				int appid = ppHttpRequest.addPPAppKeyBeans(user.getType(), keynameStr, keyStr, secretStr, urlStr);
				
				// The bean is stored in AppKeyManger only once the server has given it an id.
				AppKeyBean mappKeyBean = new AppKeyBean(user.getType(), appid, keynameStr, keyStr, secretStr, urlStr);
				// Only an id of -1000 counts as failure. Any other value, even 0 or a negative
				// number, stores the bean and reports success.
				if(appid != -1000){
					AppKeyManger.addgetAppKeyBean(mappKeyBean);
					return true;
				}else{
					return false;
				}
			}

		}, new AsyncCallBack<Boolean>() {
			@Override
			public void onCallback(Boolean pCallbackValue) {
				// The dialog is hidden before the result is checked, so it closes on both
				// outcomes.
				WaitDialog.hideDialog(PPAddKeyActivity.this);
				if(pCallbackValue){
					Toast.makeText(PPAddKeyActivity.this, "添加授权成功！", Toast.LENGTH_LONG).show();
					// RESULT_OK tells the activity that started this one that a key was added. On
					// failure no result is set and the form stays open, so the user can try again.
					PPAddKeyActivity.this.setResult(RESULT_OK);
					finishActivity();
				}else{
					Toast.makeText(PPAddKeyActivity.this, "服务器连接异常！", Toast.LENGTH_LONG).show();
				}

			}
		});
	}
	
	private void finishActivity(){
		// The keyboard is hidden against each field's window token before finish, so it does not
		// stay open after the screen closes.
		imm.hideSoftInputFromWindow(keyname.getWindowToken(),0);
		imm.hideSoftInputFromWindow(key.getWindowToken(),0);
		imm.hideSoftInputFromWindow(secret.getWindowToken(),0);
		imm.hideSoftInputFromWindow(url.getWindowToken(),0);
		finish();
	}
}
