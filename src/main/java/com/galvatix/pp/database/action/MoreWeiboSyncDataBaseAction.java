/*
 * Records, per account, which other accounts are set up for syncing, each with its type, in one
 * SQLite table. insertSyncUser reads the current list through getSyncUserList and inserts only
 * when the PPUser is not already in it. isSync reports whether an account has any rows, and
 * delUser removes every row owned by an account. The generic CRUD overrides are empty stubs.
 */
package com.galvatix.pp.database.action;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.bean.PPUser;

import java.util.ArrayList;
import java.util.List;

public class MoreWeiboSyncDataBaseAction extends DataBaseAction<String, String, String> {

	public static final String TABLE_NAME = "more_weibo_sync";

	private static final String SQL_CREATE_TABLE = "create table " + TABLE_NAME
												+"(_id integer primary key autoincrement,"
												+"user_account text,sync_account text ,type integer);";

	public MoreWeiboSyncDataBaseAction(Context context) {
		super(context);
	}

	@Override
	public void createTable(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_TABLE);
		
	}

	@Override
	public void DropTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		
	}

	@Override
	public void clearTable() {
		db.delete(TABLE_NAME, null,null);
		// Closes the shared connection after clearing, so this instance cannot be used afterwards.
		db.close();
	}

	public boolean isSync(PPUser user) {
		boolean ishas = false;
		String selection = "user_account" + "=?";
		Cursor c = db.query(TABLE_NAME, null, selection,
				new String[] { String.valueOf(user.getAccount()) }, null, null, null);
		if (c.getCount() > 0) {
			ishas = true;
		}
		c.close();
		return ishas;
	}

	public List<PPUser> getSyncUserList(PPUser currentUser) {
		String selection = "user_account" + "=?";
		Cursor cur = db.query(TABLE_NAME, null, selection,
				new String[] { String.valueOf(currentUser.getAccount()) }, null, null, null);
		List<PPUser> users = new ArrayList<PPUser>();
		String account;
		int type;
		PPUser user;
		// Duplicate rows collapse here, because a PPUser is added only when the list does not
		// already contain an equal one.
		for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
			user = new PPUser();
			account = cur.getString(cur.getColumnIndex("sync_account"));
			user.setAccount(account);
			int index = cur.getColumnIndex("type");
			// getColumnIndex returns -1 only when the cursor lacks a type column; delUser is then
			// called with a PPUser holding the sync account, so it deletes rows whose user_account
			// equals that sync account.
			if (index == -1) {
				delUser(user);
				
			} else {
				type = cur.getInt(index);
				user.setType(type);
				if (!users.contains(user)) {
					users.add(user);
				}

			}

			
			
		}
		cur.close();
		return users;
	}

	public void insertSyncUser(PPUser mPPUser,PPUser syncPPUser) {
		ContentValues values;
		// Reads the account's whole list first; the check uses PPUser.equals, so whether a second
		// row is written depends on how that method compares account and type.
		List<PPUser> syncAccountList = getSyncUserList(mPPUser);
		if (!syncAccountList.contains(syncPPUser)) {
			values = new ContentValues();
			values.put("user_account", mPPUser.getAccount());
			values.put("sync_account", syncPPUser.getAccount());
			values.put("type",syncPPUser.getType());
			db.insert(TABLE_NAME, null, values);
		}
		
		
	}

	public void delUser(PPUser mPPUser) {;
		String where = "user_account" + "=?";
		// A single delete wrapped in its own transaction; the number of rows removed is only
		// logged.
		db.beginTransaction();
		int returnFlag = db.delete(TABLE_NAME, where,
				new String[] { String.valueOf(mPPUser.getAccount()) });
		db.setTransactionSuccessful();
		db.endTransaction();
		Log.d("*********", ">>>>>>>>more_weibo_sync 删除数据库"+returnFlag+"条数据");
	}

	@Override
	public List<String> selectData(String selection, String param) {
		return null;
	}

	@Override
	public int insertData(List<String> what, String selection, String param) {
		return 0;
	}

	@Override
	public void updateData(String what, ContentValues values, String param) {
		
	}

	@Override
	public void delData(String what, String selection) {
		
	}
}
