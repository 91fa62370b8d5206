/*
 * Shows a user's stored friend list as draggable thumbnails and keeps it in step with the grid.
 * refreshData loads the list from SpecialFriendDatabaseAction, and setArray takes a list from the
 * caller. Both append a placeholder entry with an empty account and build one thumbnail per entry.
 * Drag, delete and click handlers change or read the shared array by grid position. saveGrid
 * writes the list without the placeholder on a background thread.
 */
package com.galvatix.pp.activities.ui.model.indexGrid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bean.PPUser;
import com.galvatix.pp.R;
import com.galvatix.pp.activities.FriendHomeLinePage;
import com.galvatix.pp.activities.PPForwardFriendListActivity;
import com.galvatix.pp.database.action.SpecialFriendDatabaseAction;
import com.galvatix.pp.utils.BitmapManager;
import com.galvatix.pp.views.OnRearrangeListener;

import java.util.ArrayList;
import java.util.List;

public class InitGridView {
	private Context mcontext;
	private DraggableGridView gv1;
	/**
	 * Entry i matches grid child i, and the placeholder is always appended last.
	 */
	private ArrayList<PPUser> array = new ArrayList<PPUser>();
	private PPUser mUser;
	
	public InitGridView(Context context,View view){
		this.mcontext = context;		
		gv1 = (DraggableGridView) view.findViewById(R.id.gride1);
			
		setListeners();
	}
	/**
	 * Sets mUser before any thumbnail is built, because getThumb reads mUser.getType().
	 */
	public void refreshData(PPUser user){
		gv1.removeAllViews();
		mUser = user;
		SpecialFriendDatabaseAction mDatabase = new SpecialFriendDatabaseAction(mcontext);
		array = (ArrayList<PPUser>) mDatabase.getList(mUser);
		mDatabase.close();		
		addPlus();   
		for(final PPUser u : array){
			gv1.addView(getThumb(u));
		}
	}
	/**
	 * Other code recognises this entry only by its empty account.
	 */
	private void addPlus(){
    	PPUser addItem = new PPUser();
    	addItem.setAccount("");
    	addItem.setHeadUrl("");
    	addItem.setNick("添加");
    	array.add(addItem);
    }
	/**
	 * List.remove(Object) drops the first element that PPUser.equals matches to this new entry.
	 */
	private void removePlus(){
    	PPUser addItem = new PPUser();
    	addItem.setAccount("");
    	addItem.setHeadUrl("");
    	addItem.setNick("添加");
    	array.remove(addItem);
    }
	
	private void setListeners() {

		// 设置拖拽改变位置后，返回改变后的顺序
		gv1.setOnRearrangeListener(new OnRearrangeListener() {
			@Override
			public void onRearrange(int oldIndex, int newIndex) {
				// Moves the entry so the array order follows the grid. For example, moving index 0
				// to index 2 in [A,B,C] gives [B,C,A].
				PPUser user = array.remove(oldIndex);
				array.add(newIndex, user);
			}
		});

		// 设置点击跳转到指定activity
		gv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				boolean ismodify = gv1.getModify();
				PPUser u = array.get(arg2);
				// The placeholder opens the friend list even in modify mode. Other entries open
				// only when not in modify mode.
				if(u.getAccount().equals("")){
					gotoFriendListActivity();
				}else{
					if(!ismodify){
						gotoFriendHomeLineActivity(u);
					}
				}
			}
		});
		gv1.setOnModifyChangeListener(new ModifyChangeListener() {
			
			@Override
			public void onModifyChange(int id, ImageView del) {
				boolean ismodify = gv1.getModify();
				if(ismodify){
					Log.e("xxxxxxxxxxxx", "id " + id + "  " + array.get(id).getAccount()+"del "+del);
					// The placeholder never shows a delete button.
					if(array.get(id).getAccount().equals("")){
						del.setVisibility(View.GONE);
					}else{
						del.setVisibility(View.VISIBLE);
					}					
				}else{
					del.setVisibility(View.GONE);
				}				
			}
		});
	}
	
	protected void gotoFriendListActivity() {
		Intent intent = new Intent(mcontext,PPForwardFriendListActivity.class);
		// The extra list passed to the activity still contains the placeholder.
		intent.putExtra("users", array);
		intent.putExtra("user", mUser);
		((Activity)mcontext).startActivityForResult(intent, 0);
	}
	
	private void gotoFriendHomeLineActivity(PPUser user) {
		Intent intent = new Intent(mcontext, FriendHomeLinePage.class);
		intent.putExtra("user", user);
		((Activity)mcontext).startActivity(intent);
	}
	public void saveGrid(final PPUser saveUser){
		final List<PPUser> users = new ArrayList<PPUser>();
		for(PPUser u : array){
			users.add(u);
		}
		// An entry with only an empty account is enough for remove to match the placeholder
		// through equals.
		PPUser addItem = new PPUser();
    	addItem.setAccount("");
    	users.remove(addItem);	
		// The write runs on its own thread from a separate list, so later reordering of array does
		// not change what is saved.
		Thread db = new Thread(){
			public void run(){
				SpecialFriendDatabaseAction mDatabase = new SpecialFriendDatabaseAction(mcontext);
				mDatabase.update(saveUser, users);
				mDatabase.close();	
			}			
		};
		db.start();
	}
	public boolean onBackPressed() {
		return !gv1.onback();
	}
	private View getThumb(final PPUser u){
		RelativeLayout bg = (RelativeLayout) LayoutInflater.from(mcontext)
				.inflate(R.layout.grid_item_forward, null);
		RelativeLayout rl_small = (RelativeLayout) bg
				.findViewById(R.id.rl_small);
		ImageView view = (ImageView) bg.findViewById(R.id.imgItem);
		ImageView del = (ImageView) bg.findViewById(R.id.del);
		TextView text = (TextView) bg.findViewById(R.id.text);
		String account = u.getAccount();
		String head = u.getHeadUrl();
		if(head == null){
			head = "";
		}
		rl_small.setBackgroundDrawable(null);
		// For type 1, "/50/" becomes "/180/". Otherwise the last three characters are replaced, so
		// "h/p/50" becomes "h/p/180". Strings shorter than 3 are left as they are.
		if(account.equals("")){
			view.setBackgroundResource(R.drawable.selector_use_forward_add);
			view.setPadding(0, 0, 0, 0);
		}else{
			if(mUser.getType() == 1){
				head = head.replace("/50/", "/180/");
			}else{
				int length = head.length();
				if(length >= 3){
					head = head.substring(0,length-3)+"/180";
				}
			}			
			BitmapManager.INSTANCE.loadBitmap(head, view, 70, 70, R.drawable.pp_default_big_head);//加载位图
			view.setPadding(5, 5, 5, 5);
		}
		del.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The index is taken before removal, so the grid child and the array entry at the
				// same position go together.
				int index = array.indexOf(u);
				gv1.removeViewAt(index);					
				array.remove(u);					
			}
		});
		text.setTextColor(Color.rgb(102, 102, 102));
		text.setText(u.getNick());
		return bg;
	}
	public void setArray(List<PPUser> users){
		gv1.removeAllViews();
		// The list is taken over by cast, not copied, so the caller's list is what the handlers
		// later change.
		array = (ArrayList<PPUser>) users;
		// Any placeholder already in the list is removed first, so only one ends up last.
		removePlus();
		addPlus();
		for(final PPUser u : array){
			gv1.addView(getThumb(u));
		}
	}
}
