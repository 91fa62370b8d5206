/*
 * Lets the current account manage the app keys ("custom sources") offered for its platform type:
 * authorize a key through Sina or Tencent OAuth, switch which authorized key is active, and delete
 * user-added keys. init loads token records from the local database and key beans from
 * AppKeyManger on a background task, then swaps both lists in for AppkeyAdapter on the callback.
 * The adapter and the click handlers link each key to a token record by app id to decide whether
 * it is authorized and in use. A tap on an authorized key goes to checkBox to activate it. A tap
 * on an unauthorized key goes to beginAuth, and the OAuth listener passes the token to
 * saveToDatabase, which uploads it, stores it locally and calls init again.
 */
package com.galvatix.pp.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bean.AppKeyBean;
import com.bean.PPUser;
import com.bean.UserTokenInfo;
import com.galvatix.pp.R;
import com.galvatix.pp.activities.views.PPAccountsView;
import com.galvatix.pp.config.AppKeyManger;
import com.galvatix.pp.config.ProjectAccountHelp;
import com.galvatix.pp.database.action.AppKeyDataBaseAction;
import com.galvatix.pp.net.PPHttpRequest;
import com.galvatix.pp.net.office.sina.SinaOauthUtil;
import com.galvatix.pp.net.office.tencent.TencentOauthUtil;
import com.galvatix.pp.tasks.util.AsyncCallBack;
import com.galvatix.pp.tasks.util.AsyncTaskUtils;
import com.galvatix.pp.tasks.util.MyCallable;
import com.galvatix.pp.views.WaitDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import roboguice.inject.InjectView;

public class PPCustomFromManagerActivity extends BaseActivity implements View.OnClickListener , AdapterView.OnItemClickListener , AdapterView.OnItemLongClickListener{

	  /**
	   * Request code for PPAddKeyActivity; onActivityResult reloads the list when this code comes
	   * back with RESULT_OK. It must differ from the 2 that onActivityResult forwards to the
	   * Tencent helper.
	   */
	  private static final int Add_Key = 99;
	  @InjectView(R.id.btn_menu)
	  Button btn_menu;
	  @InjectView(R.id.btn_function)
	  Button btn_function;
	  @InjectView(R.id.windowTitle)
	  TextView windowTitle;
	  @InjectView(R.id.custom_from_listview)
	  ListView listview;
	  @InjectView(R.id.top)
	  View mTop;
	  @InjectView(R.id.accountsView)
	  PPAccountsView accountsView;
	  private PPUser mUser;
	  AppkeyAdapter adapter;
	  /**
	   * Key being authorized, set by onItemClick before beginAuth. The OAuth helpers read it to
	   * build their clients, and saveToDatabase reads it again after OAuth returns, so it is kept
	   * across instance-state saves.
	   */
	  private AppKeyBean currentToAuthKeyBean;
	  /**
	   * Rows shown by the adapter. init replaces this list and userTokenInfos whole on the UI
	   * thread instead of filling them in the background, so the adapter never reads a half-filled
	   * list.
	   */
	  private List<AppKeyBean> mKeySecretList = new ArrayList<AppKeyBean>();
      List<UserTokenInfo> userTokenInfos = new ArrayList<UserTokenInfo>();    
      private TencentOauthUtil tencentOauthUtil;      
      private SinaOauthUtil sinaOauthUtil;
	  private String mOauth_token_secret;
	  
	  /**
	   * Receives the user that an OAuth flow returns. The token is saved only when that user's
	   * account equals mUser's account; any other account gets a warning dialog and nothing is
	   * stored. Null expiry or secret values become empty strings before the upload.
	   */
	  private PPAccountManagerActivityNew.OnGetUserInfoListener mGetUserInfoListener = new PPAccountManagerActivityNew.OnGetUserInfoListener() {
			@Override
			public void onGetUserInfo(PPUser user) {
				if (mUser.getAccount().equals(user.getAccount())) {
					String expires_in = user.getExpires_in();
					String token_secret = user.getToken_secret();
				
					if(expires_in==null)
						expires_in = "";
					if(token_secret==null)
						token_secret="";
					saveToDatabase(user.getToken(),token_secret,expires_in);
				}else{
					showNotCurrentUserDialog();
				}
			}
		};
	    
	  @Override
	  protected void onCreate(Bundle savedInstanceState) {
		    super.onCreate(savedInstanceState);
		    requestWindowFeature(Window.FEATURE_NO_TITLE);
		    setContentView(R.layout.activity_custom_from);
		    // Restores the pending OAuth state, since the activity can be recreated while the
		    // OAuth screen is in front.
		    if(savedInstanceState!=null){
		    	mUser = savedInstanceState.getParcelable("mUser");
		    	currentToAuthKeyBean = savedInstanceState.getParcelable("toAuthKeySecret");
		    	mOauth_token_secret = savedInstanceState.getString("oauth_token_secret");
		    }
		    // mUser always ends up as the home account here, whether or not a saved value was
		    // restored above.
		    mUser = ProjectAccountHelp.getHomeAccount(this);
		    initWindowTitle();
	        adapter = new AppkeyAdapter();
		    listview.setAdapter(adapter);
		    init();
	  }
	  
	  @Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putParcelable("mUser", mUser);
		outState.putParcelable("toAuthKeySecret", currentToAuthKeyBean);
		outState.putString("oauth_token_secret", mOauth_token_secret);
	}
	  
	  	private void initWindowTitle()
	    {
	    	btn_menu.setVisibility(View.VISIBLE);
	    	btn_menu.setBackgroundResource(R.drawable.selector_button_back);
	    	btn_menu.setPadding(5,0,0,0);
	    	// The add button gets its label but stays hidden; onClick still maps it to
	    	// PPAddKeyActivity.
	    	btn_function.setText("添加");
	    	btn_function.setVisibility(View.GONE);
	    	btn_menu.setOnClickListener(this);
	    	btn_function.setOnClickListener(this);
	    	listview.setOnItemClickListener(this);
	    	listview.setOnItemLongClickListener(this);
	    	
	    	// Switching accounts in this view replaces mUser and reloads both lists for the new
	    	// account.
	    	accountsView.onNewInstance(accountsView);
	    	accountsView.setAnchor(mTop);
	    	accountsView.setOnUserChangeListener(new PPAccountsView.OnUserChangeListener() {
				
				@Override
				public void onUserChanged(PPUser user) {
					mUser = user;
					init();				
				}
			});
	    }
	  	
	  	
	    
	    /**
	     * Loads the key list for mUser's type and the token records for mUser's account. mUser
	     * must be non-null. The Boolean result is ignored by the callback, which only hides the
	     * wait dialog and refreshes the adapter.
	     */
	    private void init()
	    {
	    	WaitDialog.showDialog(this, "初始化自定义来源", true);
	    	final List<UserTokenInfo> newTokenInfos = new ArrayList<UserTokenInfo>();
	    	final List<AppKeyBean> newKeySecretList = new ArrayList<AppKeyBean>();
	    	AsyncTaskUtils.doAsync(
	    			new MyCallable<Boolean>() {
						@Override
						public Boolean call(
								android.os.AsyncTask<Void, Integer, Boolean> pAsyncTask) {
							   // The database helper is opened and closed inside the task, so it
							   // is never held across calls.
							   AppKeyDataBaseAction mDatabase = new AppKeyDataBaseAction(PPCustomFromManagerActivity.this);
						       newTokenInfos.addAll(mDatabase.selectAppkeyInfoList(mUser.getAccount()));
						       newKeySecretList.addAll(AppKeyManger.getAppKeyBeanByType(mUser.getType()));
						       mDatabase.close();
							return false;
						}
					}, new AsyncCallBack<Boolean>() {
						
						@Override
						public void onCallback(Boolean pCallbackValue) {
							WaitDialog.hideDialog(PPCustomFromManagerActivity.this);
							userTokenInfos = newTokenInfos;
							mKeySecretList = newKeySecretList;
		                    adapter.notifyDataSetChanged();
						}
					});
	     
	    }

	    
		@Override
		public void onClick(View v) {
			
			// btn_menu closes the screen; btn_function opens the add-key screen, which reports
			// back through onActivityResult with Add_Key.
			switch(v.getId()){
			case R.id.btn_menu:
				this.finish();
				break;
			case R.id.btn_function:
				Intent intent = new Intent(this,PPAddKeyActivity.class);
				startActivityForResult(intent, Add_Key);
				break;
			}			
		}
		
		private void beginAuth()
		{

				// Type 1 goes to the Sina flow and type 2 to the Tencent flow; any other type
				// starts no authorization.
				switch(mUser.getType()){
				case 1:
					beginSinaAuth();
					break;
				case 2:
					beginQQAuth();
					break;
				}		
		}
		
		
		  private void beginQQAuth(){  
	    	  
	            // A new helper is made for each attempt so it uses the current key's appkey and
	            // secret; onActivityResult later uses this same instance.
	            tencentOauthUtil = null;
	            tencentOauthUtil = new TencentOauthUtil(
						currentToAuthKeyBean.getAppkey(),
						currentToAuthKeyBean.getAppsecret());
	            tencentOauthUtil.addTencentWeibo(this);
	        }    
	        
	        private void beginSinaAuth(){
	        	
				String redirect_uri = currentToAuthKeyBean.getBindurl();
				// The Sina flow needs the key's bind url as its redirect URI. When it is null or
				// empty, only an error dialog is shown.
				if(redirect_uri!=null&&!"".equals(redirect_uri)){
					sinaOauthUtil = null;
					sinaOauthUtil = new SinaOauthUtil(this,
							currentToAuthKeyBean.getAppkey(),
							currentToAuthKeyBean.getAppsecret(), redirect_uri);

		            sinaOauthUtil.startOauth(mGetUserInfoListener);
				}
				else
				{
					 AlertDialog.Builder builder = new AlertDialog.Builder(this);
					 builder.setTitle(R.string.custom_from);
					 builder.setMessage(R.string.custom_from_error);
					 builder.setPositiveButton(R.string.ok, null);
				     builder.create().show();
				}
	        }
		  @Override
			protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			  // Only successful results are handled. Code 2 is handed to the Tencent helper, which
			  // must already exist from beginQQAuth; Add_Key reloads the lists.
			  if (resultCode == RESULT_OK){
				  switch(requestCode){
				  case 2:
					  tencentOauthUtil.handleOnActivityResult(requestCode, resultCode, data, mGetUserInfoListener);				  
					  break;
				  case Add_Key:	
					  init();
            		  break;
				  }
			  }

			}		  
		  private void showNotCurrentUserDialog(){
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("提示");
				builder.setIcon(R.drawable.ic_dialog_alert);
				// The message is built from a string resource with the current user's nick filled
				// in.
				String msg = getResources().getString(R.string.oauth_isnot_current_user, mUser.getNick());
				builder.setMessage(msg);
				builder.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
			
			/**
			 * Uploads the new token for mUser and currentToAuthKeyBean. Only a reply whose "error"
			 * field is the string "false" leads to a local record and a reload. Any other reply
			 * shows a connection-error toast and stores nothing.
			 */
			private void saveToDatabase(final String oauth_token ,final String oauth_token_secret,final String expires_in)  
		    {	    	
		    	WaitDialog.showDialog(this, "提交授权信息...", false);
		    	
		    	AsyncTaskUtils.doAsync(new MyCallable<String>() {

					@Override
					public String call(
							android.os.AsyncTask<Void, Integer, String> pAsyncTask) {
						PPHttpRequest request = new PPHttpRequest();
						String recall = request.uploadUserTokenInfo(
		    					mUser, currentToAuthKeyBean,oauth_token,oauth_token_secret, expires_in);
						return recall;
					}
				}, new AsyncCallBack<String>() {

					@Override
					public void onCallback(String pCallbackValue) {
						WaitDialog.hideDialog(PPCustomFromManagerActivity.this);
						// error starts empty, so a reply that fails to parse, or has no "error"
						// field, takes the failure branch.
						String error = "";
						JSONObject json = null;
						try {
							json = new JSONObject(pCallbackValue);
							error = json.getString("error");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						if(error.equals("false")){
							// bid stays 0 if the reply has no bindinfo.bid; the record is still
							// stored with that value.
							int bid =  0 ;
							try {
								bid = json.getJSONObject("bindinfo").getInt("bid");
							} catch (JSONException e) {
								e.printStackTrace();
							}
					    	Toast.makeText(PPCustomFromManagerActivity.this,"提交授权信息成功！", Toast.LENGTH_LONG).show();
					    	// The local record copies the key's app id, name, appkey and secret,
					    	// plus the token values just uploaded. The adapter matches rows to
					    	// records by that app id.
					    	UserTokenInfo info = new  UserTokenInfo();
					    	info.setBid(bid);
					    	info.setApp_key(currentToAuthKeyBean.getAppkey());
					    	info.setApp_name(currentToAuthKeyBean.getAppName());
					    	info.setApp_secret(currentToAuthKeyBean.getAppsecret());
					    	info.setAppId(currentToAuthKeyBean.getAppid());
					    	info.setUser_account(mUser.getAccount());
					    	info.setUser_token(oauth_token);
					    	info.setUser_token_secret(oauth_token_secret);
					    	info.setExpires_in(expires_in);
					        AppKeyDataBaseAction mDatabase = new AppKeyDataBaseAction(PPCustomFromManagerActivity.this);
					        mDatabase.insertAppkeyInfo(info);
					        mDatabase.close();
					        init();
						}else{
					    	Toast.makeText(PPCustomFromManagerActivity.this,"服务器连接异常！", Toast.LENGTH_LONG).show();
						}
						
					}
				});
		    }


		/**
		 * Activates an authorized key on the server when it is not already in use; a key already
		 * in use gets no action. The server result 0 means success; the background step then marks
		 * the key active locally. In the callback, 0 shows success and re-reads the records. 2
		 * means the authorization has expired: the local record is deleted so the row shows as
		 * unauthorized. Any other value only shows a failure toast.
		 */
		void checkBox(final AppKeyBean appkey,final int bid,Boolean hashUse){
			if(!hashUse){//当前是使用状态，则不做任何处理
				
				WaitDialog.showDialog(this, "切换来源中...", false);
				AsyncTaskUtils.doAsync(new MyCallable<Integer>() {

					@Override
					public Integer call(android.os.AsyncTask<Void, Integer, Integer> pAsyncTask) {
						PPHttpRequest request = new PPHttpRequest();						
						int result = request.activateUserToken(appkey.getAppid(),bid, mUser);
						if(result==0){
							AppKeyDataBaseAction mDatabase = new AppKeyDataBaseAction(PPCustomFromManagerActivity.this);
							mDatabase.activateAppkeyInfo(mUser.getAccount(), appkey.getAppkey());
							mDatabase.close();
						}
						return result;
					}
				}, new AsyncCallBack<Integer>() {

					@Override
					public void onCallback(Integer pCallbackValue) {
						WaitDialog.hideDialog(PPCustomFromManagerActivity.this);
						if(pCallbackValue==0){
							Toast.makeText(PPCustomFromManagerActivity.this, "切换来源成功!", Toast.LENGTH_LONG).show();
							AppKeyDataBaseAction mDatabase = new AppKeyDataBaseAction(PPCustomFromManagerActivity.this);
							mDatabase.activateAppkeyInfo(mUser.getAccount(), appkey.getAppkey());
							// The records are re-read so getView moves the checkmark to the newly
							// active key.
							userTokenInfos = mDatabase.selectAppkeyInfoList(mUser.getAccount());
							mDatabase.close();
							adapter.notifyDataSetChanged();
						}else if(pCallbackValue==2){
							AppKeyDataBaseAction mDatabase = new AppKeyDataBaseAction(PPCustomFromManagerActivity.this);
							mDatabase.delAppkeyInfo(mUser.getAccount(), appkey.getAppkey());
						    userTokenInfos = mDatabase.selectAppkeyInfoList(mUser.getAccount());
						    mDatabase.close();
						    adapter.notifyDataSetChanged();
						    Toast.makeText(PPCustomFromManagerActivity.this, "授权已过期，请重新授权！", Toast.LENGTH_LONG).show();							
						}else{
							Toast.makeText(PPCustomFromManagerActivity.this, "切换来源失败!", Toast.LENGTH_LONG).show();
						}						
					}
				});
		 }	
		}

		
		
		 /**
		  * One row per entry of mKeySecretList. Each row's checkmark, authorized button and expiry
		  * text come from the matching entry in userTokenInfos.
		  */
		 class AppkeyAdapter extends BaseAdapter {  

		        private LayoutInflater inflater = LayoutInflater.from(PPCustomFromManagerActivity.this);  
		        private Resources res = getResources();

		        public AppkeyAdapter() {}
		  
		        class ViewHolder {
		            ImageView checkIcon;  
		            TextView appname;
		            Button outh_btn;
		            TextView expires_in;
		        }
		       @Override
		    public int getCount() {
		  
		            return mKeySecretList.size();  
		        }  
		  
		        @Override  
		        public Object getItem(int position) {  
		  
		            return mKeySecretList.get(position);  
		        }  
		  
		        @Override  
		        public long getItemId(int position) {  
		  
		            return position;  
		        }  
		  
		        @Override  
		        public View getView(int position, View convertView, ViewGroup parent) {  
		  
		            ViewHolder viewHolder = null;  
		            if (convertView == null) {  
		  
		                convertView = inflater.inflate(R.layout.list_item_appkeys, null);  
		  
		                viewHolder = new ViewHolder();  	    
		                viewHolder.checkIcon = (ImageView)convertView.findViewById(R.id.checkicon);
		                viewHolder.appname = (TextView)convertView.findViewById(R.id.appname);
		                viewHolder.outh_btn = (Button)convertView.findViewById(R.id.outh_btn);
		                viewHolder.expires_in = (TextView) convertView.findViewById(R.id.expires_in);
		                convertView.setTag(viewHolder);  
		  
		            } else {  
		  
		                viewHolder = (ViewHolder) convertView.getTag();  
		            }  
		  
		            AppKeyBean appkey = mKeySecretList.get(position);		            
		            viewHolder.appname.setText(appkey.getAppName());
		            Boolean hasToken = false;
		            Boolean hashUse = false;
		            String expires_in_text="";
		            // App ids -1 and -3 are the built-in keys. They always count as authorized and
		            // are in use unless any token record has used == 1. For example, records with
		            // used values 0 and 1 leave the built-in row unchecked.
		            if(appkey.getAppid()==-1	|| appkey.getAppid()==-3 ){
		            	hasToken = true;
		            	hashUse = true;//默认数据一直为true
		            	for(UserTokenInfo info : userTokenInfos){
		            		if(info.getUsed() == 1){
		            			hashUse=false;//只要有一个自定义数据为true，则默认的为false
		            			break;
		            		}
		            	}
		            } else{		            	
            		// Any other key is matched to the first record with the same app id. With no
            		// match, the row is unauthorized and not in use.
            		for(UserTokenInfo info : userTokenInfos){
            			if(appkey.getAppid()==info.getAppId()){
            				hasToken = true;
            				hashUse = (info.getUsed()==1);
            				expires_in_text =  info.getExpires_in();
            				break;
            			}
            		}
		            	
		            }	           	            
		            
		            // Expiry is shown only for type 1 accounts whose record has non-blank expiry
		            // text; all other rows hide the expiry field.
		            if(expires_in_text!=null&&!expires_in_text.trim().equals("")&&mUser.getType()==1){
			            long currentTime = System.currentTimeMillis()/1000;
			            long expires_in_time = Long.parseLong(expires_in_text);
		            	long time = expires_in_time  - currentTime;
		            	// Values below 1000000000 are treated as seconds remaining, not as an
		            	// epoch time. 7200 gives time 7200 (0 days, 2 hours, 0 minutes). An epoch
		            	// value 90061 seconds after now also gives time 90061.
		            	if(expires_in_time<1000000000){
		            		time = expires_in_time ;
		            	}
		                // An expired token makes the row show as unauthorized, though the stored
		                // record is kept.
		                if(time<=0){
		                	hasToken = false;
		                	viewHolder.expires_in.setText("授权已经过期");
		                }else{                	
		                	final long d = 24*3600;//一天有多少个秒
		                	final long h = 3600;
		                	final long m = 60;
		                	// For time 90061: 90061/86400 gives 1 day, 90061%86400 = 3661 gives 1
		                	// hour, and 3661%3600 = 61 gives 1 minute.
		                	long day = time/d;
		                	long hour = time%d/h;
		                	long minutes = (time%d%h)/m;
		                	
		                	viewHolder.expires_in.setText("约"+day+"天"+hour+"小时"+minutes+"分钟过期");
		                }
		                viewHolder.expires_in.setVisibility(View.VISIBLE);
		            }else{
		            	viewHolder.expires_in.setVisibility(View.INVISIBLE);
		            }
		            
		            // The focused indicator marks the row currently in use.
		            if(hashUse){		            	
		            	viewHolder.checkIcon.setBackgroundResource(R.drawable.page_indicator_focused);
		            }else{
		            	viewHolder.checkIcon.setBackgroundResource(R.drawable.page_indicator_unfocused);
		            }
		            
		            // The button shows authorized or unauthorized styling only; clicks are handled
		            // by the list's item listener.
		            if(hasToken){		            	
		            	viewHolder.outh_btn.setText(R.string.authed);
	              		viewHolder.outh_btn.setTextColor(res.getColor(R.color.white));
	              		viewHolder.outh_btn.setBackgroundResource(R.drawable.bg_authed);  	            
		            }else{
		            	viewHolder.outh_btn.setText(R.string.unauthed);
		            	viewHolder.outh_btn.setTextColor(res.getColor(R.color.color_wb_text));
	              		viewHolder.outh_btn.setBackgroundResource(R.drawable.bg_unauthed);
		            } 
		  	      
		            return convertView;  
		        }  
		  
		    }

		/**
		 * Repeats the adapter's matching rules for the tapped row, and also takes the matched
		 * record's bid for activation. Authorized rows go to checkBox. Unauthorized rows store the
		 * key in currentToAuthKeyBean and start OAuth. Positions outside the list are ignored.
		 */
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {			
			
			if(mKeySecretList.size()>position){
				final AppKeyBean appkey = mKeySecretList.get(position);
	            Boolean hasToken=false,hashUse=false;
	            int bid =  0 ;
	            // The built-in keys have no record, so bid stays 0 for them when checkBox is
	            // called.
	            if(appkey.getAppid()==-1	|| appkey.getAppid()==-3 ){
	            	hasToken = true;
	            	hashUse = true;//默认数据一直为true
	            	for(UserTokenInfo info : userTokenInfos){
	            		if(info.getUsed() == 1){
	            			hashUse=false;//只要有一个自定义数据为true，则默认的为false
	            			break;
	            		}
	            	}
	            } else{
	            	for(UserTokenInfo info : userTokenInfos){
	            		if(appkey.getAppid()==info.getAppId()){
	            			hasToken = true;
	            			hashUse = (info.getUsed()==1);
	            			// bid identifies the server-side binding that activateUserToken
	            			// switches to.
	            			bid = info.getBid();
	            			break;
	            		}
	            	}
	            }
	           
				if(hasToken){
					checkBox(appkey,bid,hashUse);
				}else{
					//Auth
					currentToAuthKeyBean = appkey;
					beginAuth();
				}
			}					
		}


		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
				int position, long arg3) {
			if(mKeySecretList.size()>position){
				final AppKeyBean appkey = mKeySecretList.get(position);
				// Only keys with a positive app id can be deleted. For the built-in -1 and -3 keys
				// the method returns false, so the long press is not consumed.
				if(appkey.getAppid()>0){
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						String showMessage = "您确定要删除该自定义来源?";
						builder.setIcon(R.drawable.ic_dialog_alert);
						
						builder.setTitle("提示");
						builder.setMessage(showMessage);
						builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								WaitDialog.showDialog(PPCustomFromManagerActivity.this, "正在删除...", true);
								
								AsyncTaskUtils.doAsync(new MyCallable<Boolean>() {
									
									@Override
									public Boolean call(
											android.os.AsyncTask<Void, Integer, Boolean> pAsyncTask) {
										PPHttpRequest request = new PPHttpRequest();
										// The home account is read again here; its type is sent
										// with the delete request.
										PPUser user = ProjectAccountHelp
												.getHomeAccount(PPCustomFromManagerActivity.this);
										Boolean delSuccess = request.delPPAppKeyBeans(
												appkey.getAppid(), user.getType());
										// The local key list in AppKeyManger is changed only after
										// the server confirms the delete; a null result counts as
										// failure.
										if (delSuccess != null && delSuccess) {
											AppKeyManger.delgetAppKeyBean(appkey);
										}
										
										return delSuccess;
									}
								}, new AsyncCallBack<Boolean>() {
									
									@Override
									public void onCallback(Boolean pCallbackValue) {
										WaitDialog.hideDialog(PPCustomFromManagerActivity.this);
										if (pCallbackValue) {
											Toast.makeText(PPCustomFromManagerActivity.this,
													"删除自定义来源成功！", Toast.LENGTH_LONG)
													.show();										
											// Reloads so the deleted key disappears from
											// mKeySecretList.
											init();
										} else {
											Toast.makeText(PPCustomFromManagerActivity.this,
													"服务器连接异常！", Toast.LENGTH_LONG).show();
										}
									}
								});

							}
						});
						builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.create().show();
					return true;
				}
		
			}
			return false;
		}

	    @Override
	    protected void onDestroy()
	    {
	        // The accounts view is torn down before the activity's own teardown.
	        accountsView.onDestroy();
	        accountsView = null;
	        super.onDestroy();
	    }
}
