/*
 * Stores the messages fetched for tracked topics in one SQLite table, one row per message, with
 * the fields of the original (source) message flattened into columns beside it. insert writes a
 * batch inside a single transaction and skips ids already stored for the user's account. Reads
 * return cursors filtered by user type and topic, or single id-and-timestamp probes for the
 * newest, oldest or n-th stored row. Count refreshes go through updateSinaCountAndMcount. Every
 * method works on the inherited db handle.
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

public class PPSingleTopicDatabaseAction extends DataBaseAction<PPUser, String, String>{
	public static final String TABLE_NAME = "wei_single_topic_track";
	/**
	 * The uid column holds the account the rows were stored for, the account and nick columns hold
	 * the message author's, and the source columns stay null when a message has no source.
	 */
	private static final String SQL_CREATE_TABLE = "create table " + TABLE_NAME + "(_id integer primary key autoincrement," +
			"uid text," +
			"account text," +
			"nick text," +
			"sourcenick text," +
			"wid long," +
			"orig_id long," +
			"text text," +
			"origtext text," +
			"count integer," +
			"mcount integer," +
			"wfrom text," +
			"timestamp long," +
			"source_small_img text," +
			"source_big_img text," +
			"source_video_img text," +
			"sourceCount integer," +
			"sourceMcount integer," +
			"sourceWfrom text," +
			"sourceTimestamp long," +
			"fromurl text," +
			"head text," +
			"smallimg text," +
			"bigimg text," +
			"videoimg text," +
			"create_at text," +
			"location text," +
			"type integer," +
			"isvip boolean," +
			"user_type integer," +
			"bind_user_account text," +
			"topic text);";
	
	@Override
	public void clearTable(){
		// The handle is closed right after the delete, so later calls on this same instance would
		// use a closed database.
		db.delete(TABLE_NAME, null, null);
		db.close();
	}
	
	public int delWeibo(PPUser user, PPMessage message){
		// The message id is appended as a number, while the account is passed as a bound argument;
		// the method returns the number of rows deleted.
		String whereClause = "uid=? and wid=" + message.getId();
		return db.delete(TABLE_NAME, whereClause, new String[] { String.valueOf(user.getAccount()) });
	}
	
	public PPSingleTopicDatabaseAction(Context ctx) {
		super(ctx);
	}

	@Override
	public void createTable(SQLiteDatabase db) {
		Logger.d(this, "创建数据表" + TABLE_NAME);
		Logger.d(this, SQL_CREATE_TABLE);
		db.execSQL(SQL_CREATE_TABLE);
	}

	@Override
	public int insertData(List<PPUser> list, String expertName,
			String sitetype) {
		return 0;
	}

	@Override
	public void DropTable(SQLiteDatabase db) {
		String sql = "DROP TABLE IF EXISTS " + TABLE_NAME;
		db.execSQL(sql);
	}
	
	public Cursor queryAll(PPUser user, String topic) {
		// The type column is filled from the message author's type at insert time, and rows come
		// newest first; the caller must close the returned cursor.
		String selection = "type=" + user.getType() + " and topic=?";
		Cursor c = db.query(TABLE_NAME, null, selection, new String[] { String.valueOf(topic) }, null, null, "timestamp desc");
		return c;
	}

	public int insert(List<PPMessage> arrayList, PPUser user,
			String topic) {
		int insertCount = 0;
		if (null == arrayList || arrayList.isEmpty())
			return insertCount;
		db.beginTransaction();
		Cursor c = null;
		try {
			// This reads every wid already stored for this account, across all topics, so a
			// message kept under one topic is not inserted again under another topic for the same
			// account.
			List<Long> existIDsList = new ArrayList<Long>();
			String selection = "uid =?";
			String[] columns = new String[] { "_id", "wid" };
			c = db.query(TABLE_NAME, columns, selection,
					new String[] { String.valueOf(user.getAccount()) }, null,
					null, null);
			if (null != c && c.getCount() > 0) {
				for (int i = 0; i < c.getCount(); i++) {
					c.moveToPosition(i);
					existIDsList.add(c.getLong(c.getColumnIndex("wid")));
				}
			}
			// Example: if the stored wids are {5, 7} and the batch has ids 7 and 8, only 8 is
			// inserted and the method returns 1. The id list is not updated inside the loop, so an
			// id repeated within one batch is inserted each time.
			for (int i = 0; i < arrayList.size(); i++) {
				PPMessage message = arrayList.get(i);
				if (null == message)
					continue;
				if (existIDsList.contains(message.getId()))
					continue;
				ContentValues values = new ContentValues();
				values.put("account", message.getUser().getAccount());
				values.put("nick", message.getUser().getNick());
				values.put("wid", message.getId());
				values.put("text", message.getText());
				values.put("count", message.getCount());
				values.put("mcount", message.getMcount());
				values.put("wfrom", message.getFrom());
				values.put("timestamp", message.getTimestamp());
				values.put("uid", user.getAccount());
				// The source columns are only written when a source exists; otherwise they stay
				// null.
				if(null != message.getSource()){
					values.put("orig_id", message.getSource().getId());
					values.put("sourceCount", message.getSource().getCount());
					values.put("sourceMcount", message.getSource().getMcount());
					values.put("sourceWfrom", message.getSource().getFrom());
					values.put("sourceTimestamp", message.getSource().getTimestamp());
					values.put("origtext", message.getSource().getText());
					values.put("sourcenick", message.getSource().getUser().getNick());
					values.put("source_small_img", message.getSource().getImageUrl());
					values.put("source_big_img", message.getSource().getBigImageUrl());
					values.put("source_video_img", message.getSource().getVideoImageUrl());
				}
				values.put("head", message.getUser().getHeadUrl());
				values.put("smallimg", message.getImageUrl());
				values.put("bigimg", message.getBigImageUrl());
				values.put("videoimg", message.getVideoImageUrl());
				// type and user_type both take the author's type; queryAll filters on type, while
				// updateSinaCountAndMcount filters on user_type.
				values.put("type", message.getUser().getType());
				values.put("isvip", message.getUser().isVip());
				values.put("location", message.getUser().getLocation());
				values.put("user_type", message.getUser().getType());
				values.put("topic", topic);
				// 调用insert()方法插入数据
				db.insert(TABLE_NAME, null, values);
				insertCount++;
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			// On any exception the count is reset to 0, and because setTransactionSuccessful was
			// not reached, endTransaction rolls back every row inserted in this batch.
			insertCount = 0;
		} finally {
			// The cursor and the transaction are released on both the normal and the exception
			// path.
			if (null != c)
				c.close();
			db.endTransaction();
		}

		return insertCount;
	}

	@Override
	public void updateData(PPUser user, ContentValues values, String expertName) {
		
	}

	@Override
	public void delData(PPUser user, String expertName) {
		
	}

	@Override
	public List<PPUser> selectData(String arg0, String arg1) {
		return null;
	}

	public void delTopic(String topic) {
		// This removes every row with this topic, whatever its uid.
		String whereClause = "topic=?";
		db.delete(TABLE_NAME, whereClause, new String[] { String.valueOf(topic) });
	}

	public void updateSinaCountAndMcount(List<PPMessage> msgList) {
		try {
			db.beginTransaction();
			// Each message updates all stored rows with its wid and a user_type of 1, across every
			// topic and account; writing wid back sets it to the same value. The whole list is
			// applied as one transaction, and an exception rolls it all back.
			for (int i = 0; i < msgList.size(); i++) {
				ContentValues values = new ContentValues();
				values.put("wid", msgList.get(i).getId());
				values.put("count", msgList.get(i).getCount());
				values.put("mcount", msgList.get(i).getMcount());
				String whereClause = "wid=" + msgList.get(i).getId()
						+ " and user_type=1";// 只更新新浪用户
				db.update(TABLE_NAME, values, whereClause, null);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}
	
	public PPMessage getLocalNewestMessage(PPUser user) {
		PPMessage message = null;
		// The subquery takes the largest timestamp among rows of the user's type; if several rows
		// share it, the first row of the cursor is used. The returned message has only its id and
		// timestamp set, and it is null when no row matches.
		String selection = "type=" + user.getType() + " and timestamp=(select max(timestamp) from " + TABLE_NAME + " where type=" + user.getType() + ")";
		String[] columns = new String[] { "_id", "wid", "account", "timestamp" };
		Cursor c = db.query(TABLE_NAME, columns, selection, null, null,
				null, null);
		if (null != c && c.getCount() > 0) {
			c.moveToFirst();
			message = new PPMessage();
			message.setId(c.getLong(c.getColumnIndex("wid")));
			message.setTimestamp(c.getLong(c.getColumnIndex("timestamp")));
			c.close();
		} else {
			if (null != c)
				c.close();
		}
		return message;
	}
	
	public PPMessage getLocalOldestMessage(PPUser user) {
		PPMessage message = null;
		// This mirrors getLocalNewestMessage, but uses the smallest timestamp.
		String selection = "type=" + user.getType() + " and timestamp=(select min(timestamp) from " + TABLE_NAME + " where type=" + user.getType() + ")";
		String[] columns = new String[] { "_id", "wid", "account", "timestamp" };
		Cursor c = db.query(TABLE_NAME, columns, selection, null, null,
				null, null);
		if (null != c && c.getCount() > 0) {
			c.moveToFirst();
			message = new PPMessage();
			message.setId(c.getLong(c.getColumnIndex("wid")));
			message.setTimestamp(c.getLong(c.getColumnIndex("timestamp")));
			c.close();
		} else {
			if (null != c)
				c.close();
		}
		return message;
	}

	public PPMessage getMessageByPosition(int position, PPUser user) {
		PPMessage message = null;
		String selection = "uid=?";
		String[] columns = new String[] { "_id", "wid", "account", "timestamp" };
		Cursor c = db.query(TABLE_NAME, columns, selection,
				new String[] { String.valueOf(user.getAccount()) }, null,
				null, "timestamp desc", (position - 1) + ",1");
		if (null != c && c.getCount() > 0) {
			c.moveToFirst();
			message = new PPMessage();
			message.setId(c.getLong(c.getColumnIndex("wid")));
			message.setTimestamp(c.getLong(c.getColumnIndex("timestamp")));
			c.close();
		} else {
			if (null != c)
				c.close();
		}
		return message;
	}


}
