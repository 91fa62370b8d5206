/*
 * Keeps per-account application credentials in the appkey_db table. The user token, token secret,
 * app key and app secret are encrypted with one DES instance before every write and decrypted on
 * every read. Names, ids, expiry and the used flag are stored as plain values. Lookups by key in
 * activateAppkeyInfo and delAppkeyInfo encrypt the given key and compare it with the stored text,
 * so they match only when encrypting the same input yields the same text. The inherited db handle
 * does all row work, while createTable and DropTable use the database passed in.
 */
package com.galvatix.pp.database.action;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.bean.UserTokenInfo;
import com.galvatix.pp.utils.DES;
import com.galvatix.pp.utils.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AppKeyDataBaseAction extends DataBaseAction<UserTokenInfo, String, String> {
	/**
	 * Shared by every encrypt and decrypt call here; rows written under one DES key can only be
	 * read back through an instance built with that same key.
	 */
	private DES mDes;
	public static final String TABLE_NAME = "appkey_db";
	/**
	 * used is an integer flag: getActivateAppkeyInfo treats 1 as active, and activateAppkeyInfo
	 * writes 0 or 1.
	 */
	private static final String SQL_CREATE_TABLE = "create table appkey_db(_id integer primary key autoincrement,user_account text not null,user_token text,user_token_secret text,app_name text,app_key text,app_secret text,expires_in text,other text,appid integer,bid integer,used integer);";

	public AppKeyDataBaseAction(Context context) {
		super(context);
		mDes = new DES("YOUR_KEY");
	}

	@Override
	public void createTable(SQLiteDatabase outDb) {
		Logger.d(this, "创建数据表" + TABLE_NAME);
		Logger.d(this, SQL_CREATE_TABLE);
		outDb.execSQL(SQL_CREATE_TABLE);
	}

	@Override
	public void DropTable(SQLiteDatabase outDb) {
		outDb.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
	}

	/**
	 * Deletes every row for all accounts, then closes the shared db handle.
	 */
	@Override
	public void clearTable() {
		db.delete(TABLE_NAME, null, null);
		db.close();
	}

	@Override
	public List<UserTokenInfo> selectData(String account, String other) {
		Logger.d(this, "从数据库获取(" + account + ")的appkey");
		String selection = "user_account=?";

		Cursor cursor = db.query(TABLE_NAME, null, selection, new String[] { String.valueOf(account) }, null,
				null, null);
		List<UserTokenInfo> appkeyInfoList = new ArrayList<UserTokenInfo>();
		try {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				UserTokenInfo appkeyInfo = new UserTokenInfo();
				appkeyInfo.setUser_account(cursor.getString(cursor
						.getColumnIndex("user_account")));
				appkeyInfo.setUser_token(mDes
						.decrypt(cursor.getString(cursor.getColumnIndex("user_token"))));
				appkeyInfo.setUser_token_secret(mDes.decrypt(cursor.getString(cursor
						.getColumnIndex("user_token_secret"))));
				appkeyInfo.setApp_name(cursor.getString(cursor.getColumnIndex("app_name")));
				appkeyInfo.setExpires_in(cursor.getString(cursor.getColumnIndex("expires_in")));
				appkeyInfo.setApp_key(mDes.decrypt(cursor.getString(cursor.getColumnIndex("app_key"))));
				appkeyInfo.setApp_secret(mDes.decrypt(cursor
						.getString(cursor.getColumnIndex("app_secret"))));
				appkeyInfo.setUsed(cursor.getInt(cursor.getColumnIndex("used")));
				appkeyInfo.setAppId(cursor.getInt(cursor.getColumnIndex("appid")));
				appkeyInfo.setBid(cursor.getInt(cursor.getColumnIndex("bid")));
				appkeyInfoList.add(appkeyInfo);
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return appkeyInfoList;
	}

	@Override
	public int insertData(List<UserTokenInfo> list, String t1, String t2) {
		return 0;
	}

	@Override
	public void updateData(UserTokenInfo t, ContentValues values, String whereClause) {

	}

	@Override
	public void delData(UserTokenInfo t, String whereClause) {

	}

	/**
	 * Removes all credential rows of one account, including the active one.
	 */
	public void delData(String account) {
		String where = "user_account=?";

		db.delete(TABLE_NAME, where, new String[] { String.valueOf(account) });
	}

	/**
	 * Removes rows with this appid for every account, not just one.
	 */
	public void delAppkeyInfoList(int appId) {
		String where = "appid='" + appId + "'";

		db.delete(TABLE_NAME, where, null);
	}

	public List<UserTokenInfo> selectAppkeyInfoList(String user_account) {

		return selectData(user_account, null);
	}

	// 将appkey信息保存到数据库表中
	public boolean insertAppkeyInfo(UserTokenInfo appkeyInfo) {
		// Wraps one insert in its own transaction and returns false only if something throws;
		// db.insert reports a rejected row, such as one with a null user_account, by returning -1,
		// so that case still returns true.
		try {
			db.beginTransaction();
			ContentValues values = new ContentValues();
			values.put("appid", appkeyInfo.getAppId());
			values.put("user_account", appkeyInfo.getUser_account());
			values.put("user_token", mDes.encrypt(appkeyInfo.getUser_token()));
			values.put("user_token_secret", mDes.encrypt(appkeyInfo.getUser_token_secret()));
			values.put("expires_in", appkeyInfo.getExpires_in());
			values.put("app_name", appkeyInfo.getApp_name());
			values.put("app_key", mDes.encrypt(appkeyInfo.getApp_key()));
			values.put("app_secret", mDes.encrypt(appkeyInfo.getApp_secret()));
			values.put("used", appkeyInfo.getUsed());
			values.put("bid", appkeyInfo.getBid());
			db.insert(TABLE_NAME, null, values);

			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			db.endTransaction();
		}
		return true;
	}

	/**
	 * Replaces rather than appends: a non-empty list first deletes every row with appid above 0,
	 * for all accounts, then inserts each item in its own transaction. Rows with appid 0 or below
	 * survive. An empty list changes nothing, and the result is always true, even when the delete
	 * or an insert fails.
	 */
	public boolean insertAppkeyInfo(List<UserTokenInfo> appkeyInfoList) {
		if (!appkeyInfoList.isEmpty()) {

			try {
				db.beginTransaction();
				db.execSQL("delete from " + TABLE_NAME + " where  appid  > 0;");
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
		}
		for (UserTokenInfo appkeyInfo : appkeyInfoList) {
			insertAppkeyInfo(appkeyInfo);
		}
		return true;

	}

	/**
	 * 通过查询appkey中used字段来查询当前激活的appkey
	 */
	public UserTokenInfo getActivateAppkeyInfo(String account) {
		// Returns the first row with used equal to 1 in query order, or null when none is active
		// or the account has no rows.
		List<UserTokenInfo> appkeyInfoList = selectData(account, null);
		UserTokenInfo appkeyInfo = null;
		for (Iterator<UserTokenInfo> iterator = appkeyInfoList.iterator(); iterator.hasNext();) {
			appkeyInfo = iterator.next();
			if (appkeyInfo.getUsed() == 1) {
				Log.e("AppKeyDataBaseAction", "find app key: " + appkeyInfo.getApp_name());
				return appkeyInfo;
			}
		}

		return null;
	}

	/**
	 * Clears used on every row of the account before setting it on the matching key, and both
	 * updates share one transaction, so a failure keeps the old flags. Example: with A (used 1)
	 * and B (used 0), activating B gives A 0 and B 1. An unknown key leaves all rows at 0 and
	 * still returns true.
	 */
	public boolean activateAppkeyInfo(String account, String app_key) {
		try {
			db.beginTransaction();
			db.execSQL("update " + TABLE_NAME + " set used = 0 where user_account = ?;",
					new Object[] { String.valueOf(account) });
			// 先将账户名所有appkey都 used 设为false;
			db.execSQL("update " + TABLE_NAME + " set used = 1 where user_account = ? and app_key = ?;",
					new Object[] { String.valueOf(account), String.valueOf(mDes.encrypt(app_key)) });
			// 再将该appkey的used 设置为true
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			db.endTransaction();
		}
		return true;
	}

	/**
	 * Returns true whether or not any row matched.
	 */
	public boolean delAppkeyInfo(String account, String app_key) {
		try {
			db.beginTransaction();
			db.execSQL("delete from  " + TABLE_NAME + " where user_account = ? and app_key = ?;",
					new Object[] { String.valueOf(account), String.valueOf(mDes.encrypt(app_key)) });
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			db.endTransaction();
		}
		return true;
	}

}
