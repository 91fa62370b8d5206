package com.galvatix.pp.activities.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.bean.PPUser;

/**
 * Base for the pages the host switches between. Every hook is a no-op, so a subclass overrides
 * only what it needs and the host may call any of them.
 */
public abstract class PPBaseView extends LinearLayout {

	/**
	 * Used when the view is inflated from XML with attributes.
	 */
	public PPBaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public PPBaseView(Context context) {
		super(context);
	}
	
	/**
	 * 双击刷新数据
	 */
	public void onDoubleClickRefresh() {
	}
	
	/**
	 * 返回键和菜单键事件处理接口
	 */
	public boolean onBackOrMenuKeyEvent() {
		// Returns false unless a subclass overrides it.
		return false;
	}
	
	/**
	 * 切换View的时候进行的一些操作
	 */
	public void onViewChanged() {
	}
	
	/**
	 * Receives the result of an activity started from the hosting activity.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	
	public void onRestart() {
	}
	
	/**
	 * Lets the view store its state when the hosting activity saves its state.
	 */
	public void onSaveInstanceState(Bundle outState) {
	}

	/**
	 * Final cleanup hook for the view.
	 */
	public void onDestory() {
	}
	
	/**
	 * 账户任务返回该方法获取当前账户
	 */
	public void onUserChange(PPUser user, int doAction) {
	}
	
	/**
	 * 返回键键抬起事件接口
	 */
	public interface OnBackKeyUpListener {
		public void onBackKeyUp(int keyCode);
	}
}
