/*
 * Holds the send screen's shared state (Element), its views (UiView) and a fixed list of 13
 * ListenerHandler objects, each built with a button id. Every click and every activity result goes
 * to each handler in list order, so picking the right button id is left to the handlers.
 * clickSendBtn decides whether the send button's default action goes ahead, and camera forwards to
 * the photo handler.
 */
package com.galvatix.pp.activities.sendMessageModel;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.galvatix.pp.R;

import java.util.ArrayList;
import java.util.List;

public class SendMessageViewHelp {
	
	private UiView uiView;
	private Activity activity;
	private Element elem;
	private List<ListenerHandler> list;
	
	public SendMessageViewHelp(Activity activity){
		this.activity = activity;
		// init runs first so that elem and uiView already exist when the handlers are built with
		// this helper.
		init();
		addActionHandlerList();
	}
	
	private void addActionHandlerList(){
		list = new ArrayList<ListenerHandler>();
		list.add(new ListenerHandler_AddFriend(activity,this, 0));
		list.add(new ListenerHandler_AddFriend(activity,this, R.id.add_friend));
		list.add(new ListenerHandler_Topic(activity, this, R.id.topic_bt));
		list.add(new ListenerHandler_Time(activity, this, R.id.timer_bt_text));
		list.add(new ListenerHandler_Time(activity, this, R.id.timer_bt));
		list.add(new ListenerHandler_DelPic(activity, this, R.id.addonpic));
		list.add(new ListenerHandler_DelPic(activity, this, R.id.icon_picdel));
		list.add(new ListenerHandler_From(activity, this, R.id.ll_showfrom_layout));
		list.add(new ListenerHandler_MoreSync(activity, this, R.id.more_weibo_sync));
		list.add(new ListenerHandler_Photo(activity, this, R.id.photo));
		
		list.add(new ListenerHandler_clickSmall(activity, this, R.id.smallpic));

		list.add(new ListenerHandler_SyncForward(activity, this, R.id.sync_fowward));
		list.add(new ListenerHandler_LBS(activity, this, R.id.camera));
	}

	public void excute(View view){
		for (ListenerHandler listenerHandler : list) {
			// Every handler receives every click, in the order they were added.
			listenerHandler.excute(view);
		}
	}
	
	public void callBack(int requestCode,int resultCode,Intent data){
		for (ListenerHandler listenerHandler : list) {
			// Every handler receives every result, including those that ignore results.
			listenerHandler.callBack(requestCode, resultCode, data);
		}
	}
	
	private void init(){
		elem = new Element();
		uiView = new UiView(activity);
	}

	public Element getElem(){
		return elem;
	}
	
	public UiView getView(){
		return uiView;
	}
	
	/**
	 * 
	 * @return true 继续执行父类的方法 false 拦截执行父类的方法
	 */
	public boolean clickSendBtn(){
		// With the menu hidden, it closes the face panel if that is open and otherwise hides the
		// keyboard, then returns false. With the menu visible it returns true.
		boolean result = false;
		if(getView().sendmessage_menu_layout.getVisibility() != View.VISIBLE){
			if(getView().face_layout.getVisibility() == View.VISIBLE){
				getView().face_layout.setVisibility(View.GONE);
			}else{
				getView().dismissSoftKeyboard();
			}
			// After the first branch the face panel is always GONE; after the keyboard branch
			// touchEditText is cleared only if the panel was already GONE rather than INVISIBLE.
			if(getView().face_layout.getVisibility() == View.GONE){
				getElem().touchEditText = false;
			}
		}else{
			result = true;
		}
		return result;
	}
	
	
	/**
	 * Forwards to each ListenerHandler_Photo in the list; only the one for R.id.photo is added.
	 */
	public void camera() {
		for (ListenerHandler listenerHandler : list) {
			if(listenerHandler instanceof ListenerHandler_Photo){
				((ListenerHandler_Photo) listenerHandler).camera();
			}
		}
	}

}
