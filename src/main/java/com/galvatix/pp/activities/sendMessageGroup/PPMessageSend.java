/*
 * Base screen for composing and sending a message, working through a SendMessageViewHelp that
 * exposes the views (getView) and the compose state (getElem). displayMenuLayout wires the edit
 * area. Touching the text field hides the face and menu panels and turns the function button into
 * OK. A later resize, in which the top, edit and bottom areas plus the status bar add up to the
 * screen height, posts to mhandler, which restores the menu and the Send button. The touchEditText
 * flag links the touch and resize listeners. Leaving the screen goes through processExit, which
 * may offer to save the text, picture and send time as a draft in DraftsCache.
 */
package com.galvatix.pp.activities.sendMessageGroup;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.bean.PPMessage;
import com.galvatix.pp.R;
import com.galvatix.pp.activities.BaseActivity;
import com.galvatix.pp.activities.sendMessageModel.SendMessageViewHelp;
import com.galvatix.pp.application.MyApplication;
import com.galvatix.pp.config.DraftsCache;
import com.galvatix.pp.utils.DensityUtil;
import com.galvatix.pp.views.MyResizeLinearLayout;
import com.galvatix.pp.views.theme.ThemeManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class PPMessageSend extends BaseActivity {
	/**
	 * Created lazily in onResume or onPause if null, and set to null in onDestroy; every other
	 * method dereferences it without a check.
	 */
	SendMessageViewHelp help;
	/**
	 * Screen height in pixels, recorded by displayMenuLayout; both listeners compare the summed
	 * panel heights against it.
	 */
	int height;
	/**
	 * Value of msg.arg1 that mhandler acts on; any other value is ignored.
	 */
	private final int show=0;
	/**
	 * Values of a loaded draft that processExit compares the current content against; driftsId 0
	 * means no draft id yet, and exitSaveDrifts then assigns one.
	 */
	protected long driftsTimestamp;
	protected String driftsText ="";
	protected String driftsImage="";
	protected long driftsId;
	/**
	 * Built with the no-argument constructor while the activity is constructed on the main thread,
	 * so handleMessage changes the views on the UI thread.
	 */
	private Handler mhandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.arg1) {
			case show:
				help.getView().face_layout.setVisibility(View.GONE);
				if(help.getView().sendmessage_menu_layout!=null)help.getView().sendmessage_menu_layout.setVisibility(View.VISIBLE);
				help.getView().btn_function.setText(MyApplication.getInstance().getResources().getString(R.string.send));
				ThemeManager.setTextColor(help.getView().btn_function,ThemeManager.color_text_title);
				ThemeManager.setBackgroundResource(help.getView().btn_function, ThemeManager.selector_button_func);
				break;

			default:
				break;
			}
		};
	};
	@Override
	public void onResume() {
		// Builds the helper on first use and hides the soft keyboard before the superclass
		// resumes; onPause does the same.
		if(help==null){help=new SendMessageViewHelp(this);}
		help.getView().dismissSoftKeyboard();
		super.onResume();
	}
	@Override
	public void onPause() {
		if(help==null){help=new SendMessageViewHelp(this);}
		help.getView().dismissSoftKeyboard();
		super.onPause();
	};
	
	public void displayMenuLayout(){
		height = (int) DensityUtil.getPixcelHeight(this);
		help.getView().edit.setOnResizeListener(new MyResizeLinearLayout.OnResizeListener() {
			
			@Override
			public void onResize(int w, int h, int oldw, int oldh) {
				Log.e("setOnResizeListener", "onResize1");
				// A resize that follows a touch marked by the touch listener is consumed once
				// here: the flag is cleared and nothing else happens.
				if(help.getElem().touchEditText){
					help.getElem().touchEditText=false;
				}else{
					Log.e("setOnResizeListener", "onResize2");
				    Rect rect = new Rect(); 
				    Log.e("setOnResizeListener", "onResize3");
				    help.getView().top.getWindowVisibleDisplayFrame(rect);
				    Log.e("setOnResizeListener", "onResize4"); 
				    // The top of the visible window frame is taken as the status bar height.
				    int statusBarHeight = rect.top; 
				    Log.e("setOnResizeListener", "onResize5"); 
				
				    // Example: top 100, edit 930, bottom 200 and status bar 50 add up to 1280,
				    // which matches a recorded height of 1280 and restores the menu. Equality must
				    // be exact, so a total one pixel short does nothing.
				    int heightToal = help.getView().edit.getHeight()+  help.getView().bottom.getHeight()+help.getView().top.getHeight() +statusBarHeight;
				    Log.e("setOnResizeListener", "onResize6"); 
				    if(heightToal==height){
				    	Log.e("setOnResizeListener", "onResize7");
				    	Message msg = mhandler.obtainMessage();
				    	msg.arg1 = show;
				    	mhandler.sendMessage(msg);
				    	Log.e("setOnResizeListener", "onResize8");
				    }
				}
				
			}
		});
		
		help.getView().send_et.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.e("onTouch", "onTouch1");
				// Only the initial press acts; move and up events pass through without changes.
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					Log.e("onTouch", "onTouch2");
					if(help.getView().face_layout.getVisibility()==View.VISIBLE)
				    help.getView().face_layout.setVisibility(View.GONE);
					Log.e("onTouch", "onTouch3");
					if(help.getView().sendmessage_menu_layout!=null&&help.getView().sendmessage_menu_layout.getVisibility()==View.VISIBLE) help.getView().sendmessage_menu_layout.setVisibility(View.GONE);
					Log.e("onTouch", "onTouch4");
					if(help.getView().btn_function!=null){
					help.getView().btn_function.setBackgroundResource(R.drawable.selector_button_func_ok);
					help.getView().btn_function.setText(getResources().getString(R.string.ok));
					ThemeManager.setTextColor(help.getView().btn_function,ThemeManager.color_text_title);
					}
					Log.e("onTouch", "onTouch5");
					// Marks the next resize as caused by this touch, so onResize skips it. The mark is
					// set only when the keyboard is closed, since otherwise no resize follows.
					Rect rect = new Rect();
					help.getView().top.getWindowVisibleDisplayFrame(rect);
					int heightToal = help.getView().edit.getHeight()+  help.getView().bottom.getHeight()+help.getView().top.getHeight() +rect.top;
					help.getElem().touchEditText = heightToal==height;
				}
				// Returning false lets the text field's own touch handling run as well.
				return false ;
			}
		});
		
		help.getView().send_et.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				Log.e("onTouch", "onLongClick");
				// A long press opens the keyboard directly, so the flag is cleared and the
				// following resize gets the height check. Returning false keeps the default
				// long-click behavior.
				help.getElem().touchEditText = false;
				help.getView().showSoftKeyboardByThread();
				return false;
			}
		});
		// Puts the function button into its Send state with themed colors, the same state the
		// handler restores.
		String send = getResources().getString(R.string.send);
		help.getView().btn_function.setText(send);
		ThemeManager.setTextColor(help.getView().btn_function,ThemeManager.color_text_title);
		ThemeManager.setBackgroundResource(help.getView().btn_function, ThemeManager.selector_button_func);
	}
	@Override
	public void onBackPressed() {
		// Back is ignored while a send is in progress; otherwise the activity closes here only
		// when processExit allows it.
		if (!help.getElem().isSending) {
		  if(processExit()){
			super.onBackPressed();
		  }
		}
	}

	/**
	 * Returns true when leaving needs no prompt: nothing typed and no picture path, an instance of
	 * PPMessageSendMentionActivity, or text, picture and send time all equal to the loaded draft.
	 * Otherwise it shows the save-draft dialog and returns false. Both dialog buttons call finish,
	 * and Save writes the draft first, so the caller must not close the activity itself.
	 */
	public boolean processExit() {
		boolean flag = false;
		if(!(help.getView().send_et.getText().toString().length()>0)&&(help.getElem().picTmpPath==null || help.getElem().picTmpPath.equals(""))){
			flag = true;
		}else if(this instanceof PPMessageSendMentionActivity){
			flag = true;
		}else if(driftsText.equals(help.getView().send_et.getText().toString())&&
				driftsImage.equals(help.getElem().picTmpPath)&&
				driftsTimestamp==strToTime()
				){//草稿箱没有修改过，不需要提示保存草稿
			flag = true;
		}else{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("是否要保存为草稿");
			builder.setPositiveButton("保存", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					exitSaveDrifts();
					dialog.dismiss();
					finish();
				}
			});

			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog,
								final int whichButton) {
							dialog.dismiss();
							finish();
						}
					});
			builder.create().show();
		}
		return flag;
	}

	@Override
	protected void onDestroy() {
		// accountsView is released before help is cleared, since it is reached only through help.
		if(help.getView().accountsView!=null)help.getView().accountsView.onDestroy();
		help=null;
		super.onDestroy();
	}
	
	/**
	 * Stores the current text, picture path, local-picture flag (1 or 0) and send time as a draft.
	 * A new draft gets the current time in milliseconds as its id, kept in driftsId so later saves
	 * from this screen reuse the same id.
	 */
	public void exitSaveDrifts() {
		PPMessage msg = new PPMessage();
		msg.setText(help.getView().send_et.getText().toString());
		if(driftsId==0){
			driftsId = System.currentTimeMillis();
		}
		msg.setDriftsId(driftsId);
		msg.setTimestamp(strToTime());
		msg.setBigImageUrl(help.getElem().picTmpPath);
		msg.setIslocalImage((help.getElem().localPic) ? 1 : 0);
		DraftsCache.addDrafts(msg);

	}
	/**
	 * Joins send_date, send_hour and send_minute into "date hour:minute", parses it with
	 * yyyy-MM-dd HH:mm in the default time zone and returns epoch milliseconds. Unparseable input
	 * yields 0, which processExit compares like any other time.
	 */
	private long strToTime() {
		  long time= 0l;
		  String dataStr = help.getElem().send_date.toString()+" "+ help.getElem().send_hour.toString()+":"+help.getElem().send_minute.toString();
		  SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm"); 
		  try{
			  time = simpledateformat.parse(dataStr).getTime();
			  
		  }catch(ParseException e){
			  
		  }
	      return time;
	  }
	/**
	 * Reapplies theme resources to the title bar, edit area, toolbar icons and menu rows;
	 * accountsView is themed through its own setTheme.
	 */
	public void setTheme() {
		ThemeManager.setImageResource(help.getView().lbs_img,ThemeManager.pp_btn_sendmessage_gps);
		ThemeManager.setImageResource(help.getView().photo_img,ThemeManager.pp_xml_btn_sendmessage_photo);
		ThemeManager.setImageResource(help.getView().add_friend_img,ThemeManager.pp_xml_btn_sendmessage_at_people);
		ThemeManager.setImageResource(help.getView().face_bt_img,ThemeManager.pp_xml_btn_sendmessage_face);
		ThemeManager.setImageResource(help.getView().topic_bt_img,ThemeManager.pp_xml_btn_sendmessage_topic);
		ThemeManager.setBackgroundResource(help.getView().btn_menu,ThemeManager.selector_button_back);
		ThemeManager.setBackgroundResource(help.getView().btn_function, ThemeManager.selector_button_func);
		ThemeManager.setTextColor(help.getView().btn_function,ThemeManager.color_text_title);
		ThemeManager.setBackgroundResource(help.getView().top,ThemeManager.bg_common_title);
		help.getView().accountsView.setTheme();
		ThemeManager.setBackgroundColor(help.getView().bottom,ThemeManager.send_message_edit_color);
		ThemeManager.setBackgroundColor(help.getView().edit,ThemeManager.send_message_edit_color);
		ThemeManager.setBackgroundColor(help.getView().send_et,ThemeManager.send_message_edit_color);
		ThemeManager.setTextColor(help.getView().send_et,ThemeManager.send_message_bg);
		ThemeManager.setTextColor(help.getView().text_size,ThemeManager.text_size);
		ThemeManager.setBackgroundColor(help.getView().message_send_button_more, ThemeManager.sendmessage_bg);
		ThemeManager.setBackgroundColor(help.getView().sendmessage_menu_layout,ThemeManager.sendmessage_bg);
		ThemeManager.setBackgroundResource(help.getView().timer_bt,ThemeManager.pp_xml_menu_bg);
		ThemeManager.setBackgroundResource(help.getView().ll_showfrom_layout,ThemeManager.pp_xml_menu_bg);
		ThemeManager.setBackgroundResource(help.getView().more_weibo_sync,ThemeManager.pp_xml_menu_bg);
		ThemeManager.setBackgroundResource(help.getView().timer_bt_text,ThemeManager.pp_btn_sendmessage_time);
		ThemeManager.setBackgroundResource(help.getView().ll_showfrom_layout_img,ThemeManager.pp_btn_sendmessage_from_pp);
		ThemeManager.setBackgroundResource(help.getView().more_weibo_sync_img,ThemeManager.pp_btn_sendmessage_more_sync);
		
		ThemeManager.setTextColor(help.getView().timer_bt_text,ThemeManager.color_text_title);
		ThemeManager.setTextColor(help.getView().txt_timer_bt,ThemeManager.color_text_title);
		ThemeManager.setTextColor(help.getView().txt_showfrom_layout,ThemeManager.color_text_title);
		ThemeManager.setTextColor(help.getView().txt_more_weibo_sync,ThemeManager.color_text_title);
		
	}
	
}
