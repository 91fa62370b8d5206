/*
 * Caches timeline messages per account in one SQLite table keyed by uid, the account of the user
 * passed in, with the same column layout as wei_mention_me. insert first loads the wids already
 * stored for that account, then writes only new ones in one transaction and returns how many it
 * wrote. clearTable later trims each account to 20 rows. Reads return either an open cursor
 * ordered newest first, or a PPMessage that carries only wid and timestamp, picked as newest,
 * oldest or by rank. Rows can be deleted per account or per account and wid, and counts can be
 * refreshed by wid.
 */
package com.galvatix.pp.database.action;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bean.PPMessage;
import com.bean.PPUser;
import com.galvatix.pp.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class PPMessageDatabaseAction extends
		DataBaseAction<PPUser, String, String> {

	public static final String TABLE_NAME = "wei_messages";
	/**
	 * wid is the message id used for de-duplication, single deletes and count updates, while _id
	 * is what clearTable's subquery keeps or drops.
	 */
	private static final String SQL_CREATE_TABLE = "create table "
			+ TABLE_NAME
			+ "(_id integer primary key autoincrement,"
			+ "uid text," 
			+ "account text,"
			+"nick text,"
			+ "sourcenick text," 
			+ "wid long,"
			+ "orig_id long,"
			+ "text text," 
			+ "origtext text,"
			+ "count integer,"
			+ "mcount integer," 
			+ "wfrom text,"
			+ "timestamp long,"
			+ "source_small_img text,"
			+"source_big_img text,"
			+"source_video_img text,"
			+ "sourceCount integer,"
			+ "sourceMcount integer,"
			+ "sourceWfrom text,"
			+ "sourceTimestamp long,"
			+"fromurl text,"
			+"head text,"
			+"smallimg text,"
			+"bigimg text,"
			+"videoimg text,"
			+"create_at text,"
			+"location text,"
			+"type integer,"
			+"isvip boolean,"
			+"user_type integer,"
			+"bind_user_account text"
			+ ");";

	public PPMessageDatabaseAction(Context context) {
		super(context);
	}

	/**
	 * Plain create with no IF NOT EXISTS, so it throws if the table already exists.
	 */
	@Override
	public void createTable(SQLiteDatabase db) {
		Logger.d(this, "创建数据表" + TABLE_NAME);
		Logger.d(this, SQL_CREATE_TABLE);
		db.execSQL(SQL_CREATE_TABLE);
	}

	/**
	 * Reads the distinct uids, then runs one delete per uid that removes every _id outside its 20
	 * newest by timestamp; an account holding 30 rows loses its 10 oldest. Any exception rolls
	 * back the whole trim, and close() runs after endTransaction in finally.
	 */
	@Override
	public void clearTable() {
		try {
			db.beginTransaction();
			Cursor cursor = db.query(true, PPMessageDatabaseAction.TABLE_NAME,
					new String[] { "uid" }, null, null, null, null, null, null);
			if (cursor.getCount() > 0) {
				for (int i = 0; i < cursor.getCount(); i++) {
					cursor.moveToPosition(i);
					String uid= cursor.getString(cursor.getColumnIndex("uid"));
					// keep only the newest 20 messages per account
					String where = "uid=?"
							+ " and _id not in (select _id from "
							+ TABLE_NAME + " where uid=? "
							+ "order by timestamp desc limit "
							+ 20 + ")";
					db.delete(TABLE_NAME, where, new String[] {
							String.valueOf(uid), String.valueOf(uid) });
				}
			}
			cursor.close();
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			db.close();
		}
	}

	@Override
	public void DropTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
	}

	/**
	 * These overrides return null or 0 or do nothing; the typed methods below do the table work.
	 */
	@Override
	public List<PPUser> selectData(String cols, String where) {
		return null;
	}

	@Override
	public int insertData(List<PPUser> infos, String id_name, String id_value) {
		return 0;
	}

	@Override
	public void updateData(PPUser info, ContentValues update,
			String where) {
		
	}

	@Override
	public void delData(PPUser info, String id_name) {
		
	}

	/**
	 * Returns an open cursor over all of this account's rows, newest first; the caller must close
	 * it.
	 */
	public Cursor queryAll(PPUser user) {
		String where = "uid=?";
		Cursor cursor = db.query(TABLE_NAME, null, where,
				new String[] { String.valueOf(user.getAccount()) }, null, null,
				"timestamp desc");
		return cursor;
	}
	/**
	 * Deletes every row for this account and returns the number deleted; no transaction is opened
	 * here.
	 */
	public int delUserData(PPUser user)
	{
		String where = "uid=?";
		return db.delete(TABLE_NAME, where,
				new String[] { String.valueOf(user.getAccount()) }); 
	}
	/**
	 * Deletes one account's copy of a message: uid is a bound argument and the wid is written into
	 * the clause as a number, so rows with the same wid under other accounts stay. Returns the
	 * rows deleted, or 0 when none match.
	 */
	public int delWeibo(PPUser user,PPMessage weibo)
	{
		String where = "uid=? and wid="+weibo.getId();
		return db.delete(TABLE_NAME, where,
				new String[] { String.valueOf(user.getAccount()) });
	}


	/**
	 * Returns the number of rows written. Example: with wids 5 and 7 already stored for this uid
	 * and 5, 8, 9 incoming, only 8 and 9 are inserted and 2 is returned. A null or empty list
	 * returns 0 before any transaction. On an exception the counter is reset to 0, because the
	 * transaction rolls back and none of the batch remains.
	 */
	public int insert(List<PPMessage> weibos,PPUser user) {
		int counter = 0;
		if (weibos == null||weibos.isEmpty()) {
			return counter;
		}
		db.beginTransaction();
		try {
			// This list is filled once before the loop and never updated, so a wid that appears
			// twice in weibos is inserted twice.
			List<Long> localIDList = new ArrayList<Long>();
			String where = "uid =?";
			String columns[] = { "_id", "wid" };
			Cursor cursor = db.query(TABLE_NAME, columns, where,
					new String[] { String.valueOf(user.getAccount()) }, null,
					null, null);
			if (cursor != null && cursor.getCount() > 0) {
				for (int i = 0; i < cursor.getCount(); i++) {
					cursor.moveToPosition(i);
					localIDList.add(cursor.getLong(cursor.getColumnIndex("wid")));
				}
			}
			cursor.close();
			for (int i = 0; i < weibos.size(); i++) {
				PPMessage weibo = weibos.get(i);
				if(weibo==null)
					continue;
				if (localIDList.contains(weibo.getId())) {
					continue;
				}
				// 插入微薄信息
				ContentValues value = new ContentValues();
				value.put("account", weibo.getUser().getAccount());
				value.put("nick", weibo.getUser().getNick());
				value.put("wid", weibo.getId());
				value.put("text", weibo.getText());
				value.put("count", weibo.getCount());
				value.put("mcount", weibo.getMcount());
				value.put("wfrom", weibo.getFrom());
				value.put("timestamp", weibo.getTimestamp());
				value.put("uid", user.getAccount());
				if(weibo.getSource()!=null)
				{
					value.put("orig_id", weibo.getSource().getId());
					value.put("sourceCount", weibo.getSource().getCount());
					value.put("sourceMcount", weibo.getSource().getMcount());
					value.put("sourceWfrom", weibo.getSource().getFrom());
					value.put("sourceTimestamp", weibo.getSource().getTimestamp());
					value.put("origtext", weibo.getSource().getText());
					value.put("sourcenick",weibo.getSource().getUser().getNick());
					value.put("source_small_img", weibo.getSource().getImageUrl());
					value.put("source_big_img", weibo.getSource().getBigImageUrl());
					value.put("source_video_img", weibo.getSource().getVideoImageUrl());
				}
				// Unlike the mention table, head is stored as given, even when null or empty.
				value.put("head", weibo.getUser().getHeadUrl());
				value.put("smallimg", weibo.getImageUrl());
				value.put("bigimg",weibo.getBigImageUrl());
				value.put("videoimg", weibo.getVideoImageUrl());
				// The type column takes the author's type here, the same value as user_type.
				value.put("type", weibo.getUser().getType());
				value.put("isvip",weibo.getUser().isVip());
				value.put("location", weibo.getUser().getLocation());
				value.put("user_type", weibo.getUser().getType());
				db.insert(TABLE_NAME, null, value);
				counter++;
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			counter = 0;
		} finally {
			db.endTransaction();
		}
		return counter;
	}
	/**
	 * For each message, sets count and mcount, and rewrites wid with its own value, on every row
	 * with that wid and user_type 1. Because uid is not in the clause, this covers every account;
	 * rows with another user_type keep their counts. All updates share one transaction, so an
	 * exception rolls them all back.
	 */
	public void updateSinaCountAndMcount(List<PPMessage> weibos)
	{
		try {
			db.beginTransaction();
			for (int i = 0; i < weibos.size(); i++) {
				ContentValues value = new ContentValues();
				value.put("wid",weibos.get(i).getId());
				value.put("count", weibos.get(i).getCount());
				value.put("mcount",weibos.get(i).getMcount());
				String where="wid="+weibos.get(i).getId()+" and user_type=1";
				db.update(TABLE_NAME, value, where, null);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * Picks the row with the largest timestamp for this account and copies only wid and timestamp.
	 * It returns null when the account has no rows, and uses the first row when several rows share
	 * that timestamp.
	 */
	public PPMessage getLocalNewestMessage(PPUser user) {
		String where = "uid=? and timestamp=(select max(timestamp) from "
				+ TABLE_NAME + " where uid=?)";
		String[] columns = { "_id", "wid", "account", "timestamp" };
		String account = String.valueOf(user.getAccount());
		Cursor cursor = db.query(TABLE_NAME, columns, where,
				new String[] { account, account }, null, null,
				null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			PPMessage bean = new PPMessage();
			bean.setId(cursor.getLong(cursor.getColumnIndex("wid")));
			bean.setTimestamp((cursor.getLong(cursor.getColumnIndex("timestamp"))));
			cursor.close();
			return bean;
		} else {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
			return null;
		}
	}

	/**
	 * Same lookup with min(), giving the oldest stored message, or null when the account has no
	 * rows.
	 */
	public PPMessage getLocalOldestMessage(PPUser user) {
		String where = "uid=? and timestamp=(select min(timestamp) from "
				+ TABLE_NAME + " where uid=?)";
		String[] columns = { "_id", "wid", "account", "timestamp" };
		String account = String.valueOf(user.getAccount());
		Cursor cursor = db.query(TABLE_NAME, columns, where,
				new String[] { account, account }, null, null,
				null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			PPMessage bean = new PPMessage();
			bean.setId(cursor.getLong(cursor.getColumnIndex("wid")));
			bean.setTimestamp((cursor.getLong(cursor.getColumnIndex("timestamp"))));
			cursor.close();
			return bean;
		} else {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
			return null;
		}
	}
	/**
	 * Position 1 gives limit 0,1, the newest row, and position 3 gives limit 2,1, the third
	 * newest. This works because query gets no orderBy or limit of its own, so these clauses end
	 * the generated statement. A position past the last row yields an empty cursor and null.
	 */
	public PPMessage getMessageByPosition(int position, PPUser user) {
		// the selection carries the ordering and the 1-based row offset
		String where = "uid=? order by timestamp desc limit "+(position-1)+",1";
		String[] columns = { "_id", "wid", "account", "timestamp" };
		Cursor cursor = db.query(TABLE_NAME, columns, where,
				new String[] { String.valueOf(user.getAccount()) }, null, null,
				null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			PPMessage bean = new PPMessage();
			bean.setId(cursor.getLong(cursor.getColumnIndex("wid")));
			bean.setTimestamp((cursor.getLong(cursor.getColumnIndex("timestamp"))));
			cursor.close();
			return bean;
		} else {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
			return null;
		}
	}

}
