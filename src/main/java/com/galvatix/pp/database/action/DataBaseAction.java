/*
 * Base for the table helpers. The constructor opens a database through WeiSqliteOpenHelper and
 * keeps it in the protected db field, which subclasses query directly. Subclasses supply their own
 * create and drop SQL and the generic select, insert, update and delete operations. reCreateTable
 * combines drop and create, and the transaction methods pass straight through to db. Two helpers
 * convert a PPUser to and from the columns listed in userTable; each instance holds its own helper
 * and connection.
 */
package com.galvatix.pp.database.action;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bean.PPUser;
import com.galvatix.pp.database.WeiSqliteOpenHelper;

import java.util.List;

public abstract class DataBaseAction<T, T1, T2> {
	
	private SQLiteOpenHelper mHelper;
	/**
	 * Stays null when the constructor gets a null context, so any method that uses it then throws
	 * NullPointerException.
	 */
	protected SQLiteDatabase db;
	private Context mContext;
	/**
	 * Column list only, starting at the opening parenthesis, meant to follow a table name in a
	 * create statement.
	 */
	protected static String userTable = "(_id integer primary key autoincrement,"+
			"account string not null," + "nick string," + "sex string," + "domain string," + "type string," +
			"email string," + "location string," + "city_code string," +
			"province_code string," + "fansnum integer," + "idolnum integer," + "tweetnum integer," +
			"introduction string," + "issent integer," + "isvip integer," + "ismyblack integer," +
			"ismyfans integer," + "ismyidol integer," + "verifyinfo string,"
			
			+ "bind_uid string,"
			+ "bind_username string,"
			+ "bind_nickname string,"
			+ "token string,"
			+ "token_secret string,"
			+ "head string,"
			+ "worder integer, integer,is_bind_pp integer" + ");";

	public DataBaseAction(Context c) {
		mContext = c;
		// With a null context no connection is made; createTable, DropTable and reCreateTable
		// still work because they use the database passed to them.
		if (c != null) {
			open();
		}
	}

	/**
	 * Lets callers group several calls on this instance into one transaction; each begin must be
	 * matched by endTransaction, and changes commit only if setTransactionSuccessful ran in
	 * between.
	 */
	public void beginTransaction() {
		db.beginTransaction();
	}

	public void setTransactionSuccessful() {
		db.setTransactionSuccessful();
	}

	public void endTransaction() {
		db.endTransaction();
	}

	private void open() {
		mHelper = new WeiSqliteOpenHelper(mContext);
		try{
			
		// If the writable open throws, falls back to getReadableDatabase, which may give a
		// read-only connection on which inserts, updates and deletes fail.
		db = mHelper.getWritableDatabase();
		}catch(Exception e){
			
			db = mHelper.getReadableDatabase();
			e.printStackTrace();
		}
	}

	public void close() {
		if (db != null && db.isOpen()) {
			db.close();
		}
	}

	public boolean isOpen() {
		return db.isOpen();
	}

	/**
	 * 创建数据表
	 * 
	 * @param db
	 */
	public abstract void createTable(SQLiteDatabase db);

	/**
	 * 删除数据表
	 * 
	 * @param db
	 */
	public abstract void DropTable(SQLiteDatabase db);

	/**
	 * 先删除后创建数据表
	 * 
	 * @param db
	 */
	public void reCreateTable(SQLiteDatabase db) {
		// Drop must come first: the subclasses' create statements have no IF NOT EXISTS and fail
		// while the table still exists.
		DropTable(db);
		createTable(db);
	}

	/**
	 * 删除对应的数据
	 * 
	 * @param what
	 *            删除的数据
	 * @param selection
	 */
	public abstract void delData(T what, String selection);

	/**
	 * 通过selection和参数来获得数据
	 * 
	 * @param selection
	 * @param param
	 */
	public abstract List<T> selectData(T1 selection, T2 param);
	public abstract void clearTable();
	/**
	 * 通过selection和参数来插入数据
	 * 
	 * @param what
	 *            需要插入的数据
	 * @param selection
	 * @param param
	 */
	public abstract int insertData(List<T> what, T1 selection, T2 param);

	/**
	 * 根据参数更新数据
	 * 
	 * @param what
	 *            更新的数据
	 * @param values
	 *            ，需要插入的values
	 * @param param
	 *            更新数据需要提供的参数
	 */
	public abstract void updateData(T what, ContentValues values, String param);

	/**
	 * Builds ContentValues for the user-table columns. Booleans become 1 or 0, location is filled
	 * from the city code, bind_username from the account and bind_nickname from the nick. token,
	 * token_secret and worder are not set.
	 */
	protected ContentValues createDatabaseBean(PPUser user) {
		ContentValues values = new ContentValues();
		values.put("account", user.getAccount());
		values.put("bind_uid", user.getBid());
		values.put("bind_nickname", user.getNick());
		values.put("bind_username", user.getAccount());
		values.put("city_code", user.getCity_code());
		values.put("domain", user.getDomain());
		values.put("email", user.getEmail());
		values.put("fansnum", user.getFanNum());
		values.put("idolnum", user.getIdolNum());
		values.put("introduction", user.getIntroduction());
		values.put("is_bind_pp", user.isIs_bind_pp()?1:0);
		values.put("ismyblack", user.isMyBlack()?1:0);
		values.put("ismyfans", user.isMyfans()?1:0);
		values.put("ismyidol", user.isMyidol()?1:0);
		values.put("issent", user.isIsent()? 1 : 0);
		values.put("isvip", user.isVip()? 1 : 0);
		values.put("location", user.getCity_code());
		values.put("nick", user.getNick());
		values.put("province_code", user.getProvince_code());
		values.put("sex", user.getSex());
		values.put("tweetnum", user.getTweetNum());
		values.put("type", user.getType());
		values.put("verifyinfo", user.getVerifyInfo());
		values.put("head", user.getHeadUrl());
		return values;
	}
	/**
	 * Reverses createDatabaseBean for a cursor already positioned on a row; each flag is true only
	 * when its column holds exactly 1, so both null and 0 give false.
	 */
	public PPUser createPPUserBean(Cursor c) {
		PPUser user = new PPUser();
		user.setAccount(c.getString(c.getColumnIndex("account")));
		user.setNick(c.getString(c.getColumnIndex("nick")));
		// String.valueOf turns a null bind_uid into the text "null" rather than null.
		user.setBid(String.valueOf(c.getString(c.getColumnIndex("bind_uid"))));
		user.setDomain(c.getString(c.getColumnIndex("domain")));
		user.setEmail(c.getString(c.getColumnIndex("email")));
		user.setFanNum(c.getInt(c.getColumnIndex("fansnum")));
		user.setType(c.getInt(c.getColumnIndex("type")));
		user.setHeadUrl(c.getString(c.getColumnIndex("head")));
		user.setIdolNum(c.getInt(c.getColumnIndex("idolnum")));
		user.setIntroduction(c.getString(c.getColumnIndex("introduction")));
		user.setIs_bind_pp(c.getInt(c.getColumnIndex("is_bind_pp")) == 1 ? true : false);
		user.setIsent(c.getInt(c.getColumnIndex("issent")) == 1 ? true : false);
		user.setMyBlack(c.getInt(c.getColumnIndex("ismyblack")) == 1 ? true : false);
		user.setMyfans(c.getInt(c.getColumnIndex("ismyfans")) == 1 ? true : false);
		user.setMyidol(c.getInt(c.getColumnIndex("ismyidol")) == 1 ? true : false);
		user.setProvince_code(c.getString(c.getColumnIndex("province_code")));
		user.setSex(c.getString(c.getColumnIndex("sex")));
		user.setTweetNum(c.getInt(c.getColumnIndex("tweetnum")));
		user.setVerifyInfo(c.getString(c.getColumnIndex("verifyinfo")));
		user.setVip(c.getInt(c.getColumnIndex("isvip")) == 1 ? true : false);

		return user;
	}
}
