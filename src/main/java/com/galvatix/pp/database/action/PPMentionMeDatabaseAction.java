/*
 * Caches mention messages per account in one SQLite table, where the uid column holds the account
 * of the user passed in and the account column holds the message author. insert writes a batch
 * inside one transaction. queryAll and the newest and oldest lookups read rows back by uid.
 * clearTable trims each account down to its 20 newest rows. createTable and DropTable act on the
 * database they are given, and the generic selectData, insertData, updateData and delData
 * overrides return null, 0 or nothing.
 */
package com.galvatix.pp.database.action;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bean.PPMessage;
import com.bean.PPUser;
import com.galvatix.pp.utils.Logger;

import java.util.List;

public class PPMentionMeDatabaseAction extends
		DataBaseAction<PPUser, String, String> {

	public static final String TABLE_NAME = "wei_mention_me";
	/**
	 * Column layout matches wei_messages; the autoincrement _id is what clearTable's subquery
	 * keeps or drops, and timestamp sets the order for every read and trim.
	 */
	private static final String SQL_CREATE_TABLE = "create table "
			+ TABLE_NAME
			+ "(_id integer primary key autoincrement,"

			+ "uid text," + "account text,"+"nick text,"
			+ "sourcenick text," + "wid long,"
			+ "orig_id long,"
			+ "text text," + "origtext text,"
			+ "count integer,"
			+ "mcount integer," + "wfrom text,"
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
			+"bind_user_account text);";

	public PPMentionMeDatabaseAction(Context context) {
		super(context);
	}

	/**
	 * Plain create with no IF NOT EXISTS, so running it on a database that already has the table
	 * throws.
	 */
	@Override
	public void createTable(SQLiteDatabase db) {
		Logger.d(this, "创建数据表" + TABLE_NAME);
		Logger.d(this, SQL_CREATE_TABLE);
		db.execSQL(SQL_CREATE_TABLE);
	}

	/**
	 * A distinct list of uids is read first, then each uid gets one delete of every row whose _id
	 * is outside that uid's 20 newest by timestamp; an account with 25 rows loses its 5 oldest,
	 * one with 12 loses none. Any exception is printed and the transaction ends without being
	 * marked successful, so every delete rolls back; close() runs after endTransaction in finally
	 * on every path.
	 */
	@Override
	public void clearTable() {
		try {
			db.beginTransaction();
			Cursor cursor = db.query(true, PPMentionMeDatabaseAction.TABLE_NAME,
					new String[] { "uid" }, null, null, null, null, null, null);
			if (cursor.getCount()> 0) {
				for (int i = 0; i < cursor.getCount(); i++) {
					cursor.moveToPosition(i);
					String uid= cursor.getString(cursor.getColumnIndex("uid"));
					// keep only the newest 20 mentions per account
					String where = "uid=?"
							+ " and _id not in (select _id from "
							+ TABLE_NAME + " where uid=? "
							+ "order by timestamp desc limit "
							+ 20 + ")";
					// The uid is bound twice, once for the outer filter and once for the subquery
					// that picks the 20 newest _id values.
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

	/**
	 * IF EXISTS lets this run even when the table was never created.
	 */
	@Override
	public void DropTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
	}

	/**
	 * These overrides return null or 0 or do nothing; the typed methods below carry the real reads
	 * and writes.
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
	 * Returns an open cursor over all columns of this account's rows, newest first; the caller
	 * must close it.
	 */
	public Cursor queryAll(PPUser user) {
		String where = "uid=?";
		Cursor cursor = db.query(TABLE_NAME, null, where,
				new String[] { String.valueOf(user.getAccount()) }, null, null,
				"timestamp desc");
		return cursor;
	}



	/**
	 * Every non-null message is inserted with no check for wids already stored, so repeated
	 * batches add duplicate rows until clearTable trims them. A null or empty list returns before
	 * any transaction starts, and a null entry is skipped. On an exception the whole batch rolls
	 * back and the caller is not told.
	 */
	public void insert(List<PPMessage> weibos,PPUser user) {
		if (weibos == null||weibos.isEmpty()) {
			return;
		}
		db.beginTransaction();
		try {
			for (int i = 0; i < weibos.size(); i++) {
				PPMessage weibo = weibos.get(i);
				if(weibo==null)
					continue;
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
				// Source fields are written only when the message has a source; otherwise those
				// columns stay NULL.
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
				
				// head stays null when the author's head URL is null or empty, so the column is
				// stored as NULL rather than an empty string.
				String head=null;
				if(weibo.getUser().getHeadUrl()!=null&&!weibo.getUser().getHeadUrl().equals(""))
				{
					if(weibo.getUser().getType()==1)
						head=weibo.getUser().getHeadUrl();
					else
						head=weibo.getUser().getHeadUrl();
				}
				value.put("head", head);
				value.put("smallimg", weibo.getImageUrl());
				value.put("bigimg",weibo.getBigImageUrl());
				value.put("videoimg", weibo.getVideoImageUrl());
				// type here comes from the message itself, while user_type takes the author's
				// type.
				value.put("type", weibo.getType());
				value.put("isvip",weibo.getUser().isVip());
				value.put("location", weibo.getUser().getLocation());
				value.put("user_type", weibo.getUser().getType());
				db.insert(TABLE_NAME, null, value);
				
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}
	/**
	 * Matches rows whose timestamp equals the largest one for this account, with uid bound for
	 * both the outer filter and the subquery. Only wid and timestamp are copied into a new
	 * PPMessage. With no rows, max() yields NULL, nothing matches and null is returned. If several
	 * rows share that timestamp, the cursor's first row is used.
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
	 * Same lookup with min(), giving the oldest stored message for the account, or null when the
	 * account has no rows.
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

}
