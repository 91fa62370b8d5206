/*
 * Stores sent messages for each account in the send_record SQLite table and reads them back as
 * message objects. insertData flattens a batch of messages into rows inside one transaction. Each
 * row holds the message, its author and any source message. selectData runs rows through
 * getPPMessageByCursor to rebuild the nested message, source and author objects, newest first.
 * Reads and writes use the db handle inherited from DataBaseAction, which clearTable closes.
 * createTable and DropTable act on the database passed in instead.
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

public class SendRecordDatabaseAction extends
		DataBaseAction<PPMessage, PPUser, String> {

	public SendRecordDatabaseAction(Context context) {
		super(context);
	}

	public static final String TABLE_NAME = "send_record";

	@Override
	public void createTable(SQLiteDatabase db) {
		Logger.d(this, "创建数据表send_record");
		Logger.d(this, SQL_CREATE_TABLE);
		db.execSQL(SQL_CREATE_TABLE);
	}

	@Override
	public void DropTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
	}

	/**
	 * Columns prefixed source or orig hold the quoted source message flattened into the same row.
	 * The stauts spelling is used in the schema and in every read and write, so a rename must
	 * change all of them.
	 */
	private static final String SQL_CREATE_TABLE = "create table send_record(_id integer primary key autoincrement,uid text,account text,nick text,sourcenick text,wid long,orig_id long,text text,origtext text,count integer,mcount integer,wfrom text,timestamp long,source_small_img text,source_big_img text,source_video_img text,sourceCount integer,sourceMcount integer,sourceWfrom text,sourceTimestamp long,fromurl text,head text,smallimg text,bigimg text,videoimg text,create_at text,type integer,isvip boolean,user_type integer,tag integer,relay_username text,relay_wid text,relay_nickname text,stauts integer,bind_user_account text);";

	@Override
	public void clearTable() {
		// Removes the rows of every account, not just one, then closes the shared handle.
		db.delete(TABLE_NAME, null, null);
		db.close();
	}

	@Override
	public void updateData(PPMessage message,
			ContentValues value, String uid) {

	}

	@Override
	public void delData(PPMessage entity, String uid) {
		// Matches on wid alone and does not read uid, so a message id stored under several
		// accounts loses every copy.
		String where = " wid = ?";
		db.delete(TABLE_NAME, where,
				new String[] { String.valueOf(entity.getId()) });
	}
	
	public void delData(PPMessage entity, String uid, String tag) {
		// Removes all rows of one account with one tag; the entity argument is not read.
		String where = "uid = ? and tag = ?";
		db.delete(TABLE_NAME, where, new String[] { uid, tag });
	}

	@Override
	public List<PPMessage> selectData(PPUser entity, String uid) {
		String where = "uid = ? and tag = ?";
		// The user's account is bound to uid and the uid argument is bound to tag, so the tag
		// value is passed as the second argument. Rows come back newest timestamp first.
		Cursor mCursor = db.query(TABLE_NAME, null, where,
				new String[] { entity.getAccount(), uid }, null, null,
				"timestamp desc");
		List<PPMessage> list = new ArrayList<PPMessage>();
		// On an empty result moveToFirst leaves the cursor after the last row, so the loop runs
		// zero times and an empty list is returned.
		mCursor.moveToFirst();
		while (!mCursor.isAfterLast()) {
			PPMessage msg = getPPMessageByCursor(mCursor);
			list.add(msg);
			mCursor.moveToNext();
		}
		mCursor.close();
		return list;
	}

	/**
	 * Rebuilds one row as a message with its author. The uid, type, tag, create_at, fromurl and
	 * bind_user_account columns are not read back.
	 */
	private PPMessage getPPMessageByCursor(Cursor mCursor) {
		PPMessage msg = new PPMessage();
		msg.setId(mCursor.getLong(mCursor.getColumnIndex("wid")));
		msg.setText(mCursor.getString(mCursor
				.getColumnIndex("text")));
		msg.setCount(mCursor.getInt(mCursor
				.getColumnIndex("count")));
		msg.setMcount(mCursor.getInt(mCursor
				.getColumnIndex("mcount")));
		msg.setFrom(mCursor.getString(mCursor.getColumnIndex("wfrom")));
		msg.setTimestamp(mCursor.getLong(mCursor
				.getColumnIndex("timestamp")));
		msg.setImageUrl(mCursor.getString(mCursor
				.getColumnIndex("smallimg")));
		msg.setBigImageUrl(mCursor.getString(mCursor
				.getColumnIndex("bigimg")));
		msg.setVideoImageUrl(mCursor.getString((mCursor
				.getColumnIndex("videoimg"))));
		msg.setRelay_username(mCursor.getString(mCursor
				.getColumnIndex("relay_username")));
		msg.setRelay_nickname(mCursor.getString(mCursor
				.getColumnIndex("relay_nickname")));
		msg.setRelay_wid(mCursor.getString(mCursor
				.getColumnIndex("relay_wid")));
		msg.setStauts(mCursor.getInt(mCursor.getColumnIndex("stauts")));
		long sourceId = mCursor.getLong(mCursor
				.getColumnIndex("orig_id"));
		// A source message is attached only when orig_id reads nonzero; insertData leaves orig_id
		// unset for messages without a source.
		if (sourceId != 0) {
			PPMessage source = new PPMessage();
			source.setId(sourceId);
			source.setText(mCursor.getString(mCursor
					.getColumnIndex("origtext")));
			source.setCount(mCursor.getInt(mCursor
					.getColumnIndex("sourceCount")));
			source.setMcount(mCursor.getInt(mCursor
					.getColumnIndex("sourceMcount")));
			source.setFrom(mCursor.getString(mCursor
					.getColumnIndex("sourceWfrom")));
			source.setTimestamp(mCursor.getLong(mCursor
					.getColumnIndex("sourceTimestamp")));
			source.setImageUrl(mCursor.getString(mCursor
					.getColumnIndex("source_small_img")));
			source.setBigImageUrl(mCursor.getString(mCursor
					.getColumnIndex("source_big_img")));
			source.setVideoImageUrl(mCursor.getString((mCursor
					.getColumnIndex("source_video_img"))));
			// Only the source author's nickname is kept in the row, so the rebuilt source user has
			// no account, head or type.
			PPUser sourceUser = new PPUser();
			sourceUser.setNick(mCursor.getString(mCursor
					.getColumnIndex("sourcenick")));
			source.setUser(sourceUser);
			msg.setSource(source);
		}

		PPUser user = new PPUser();
		user.setAccount(mCursor.getString(mCursor
				.getColumnIndex("account")));
		user.setNick(mCursor.getString(mCursor.getColumnIndex("nick")));
		user.setType(mCursor.getInt(mCursor
				.getColumnIndex("user_type")));
		// isvip was written as a boolean; any nonzero stored value reads back as VIP.
		user.setVip(mCursor.getInt(mCursor
				.getColumnIndex("isvip")) == 0 ? false : true);
		user.setHeadUrl(mCursor.getString(mCursor
				.getColumnIndex("head")));
		msg.setUser(user);
		return msg;
	}

	/**
	 * Looks for a row with the same wid under any account or tag. It runs on the same handle, so
	 * inside insertData it also sees rows inserted earlier in the open transaction.
	 */
	public boolean hasMessage(PPMessage message) {
		String where = " wid = ?";
		Cursor mCursor = db.query(TABLE_NAME, null, where,
				new String[] { String.valueOf(message.getId()) }, null, null,
				null);
		boolean found = mCursor.getCount() > 0;
		mCursor.close();
		return found;
	}

	/**
	 * Inserts each message as one row owned by uid's account and labelled with tag. Returns 0 in
	 * every case, so the result says nothing about how many rows were written.
	 */
	@Override
	public int insertData(List<PPMessage> list,
			PPUser uid, String tag) {
		// Null or empty input returns before a transaction is opened.
		if (list == null || list.isEmpty()) {
			return 0;
		}
		db.beginTransaction();
		try {
			for (int i = 0; i < list.size(); i++) {
				PPMessage mms = list.get(i);
				// Only messages whose author type is 1 are checked and skipped when their wid is
				// already stored. Messages of other author types are inserted even if the same wid
				// exists.
				if (mms.getUser().getType() == 1) {
					if (hasMessage(mms))
						continue;
				}
				ContentValues initialValues = new ContentValues();
				initialValues.put("account", mms.getUser().getAccount());
				initialValues.put("nick", mms.getUser().getNick());
				initialValues.put("wid", mms.getId());
				initialValues.put("text", mms.getText()); // 内容
				initialValues.put("count", mms.getCount()); // 评论数
				initialValues.put("mcount", mms.getMcount()); // 转播数
				initialValues.put("wfrom", mms.getFrom()); // 微博客户端
				initialValues.put("timestamp", mms.getTimestamp());
				initialValues.put("uid", uid.getAccount());
				initialValues.put("stauts", mms.getStauts());
				// Without a source none of the source columns are put, so they stay null in the
				// row.
				if (mms.getSource() != null) {
					initialValues.put("orig_id", mms.getSource()
							.getId());
					initialValues.put("sourceCount", mms
							.getSource().getCount());
					initialValues.put("sourceMcount", mms
							.getSource().getMcount());
					initialValues.put("sourceWfrom", mms.getSource()
							.getFrom());
					initialValues.put("sourceTimestamp", mms
							.getSource().getTimestamp());
					initialValues.put("origtext", mms.getSource()
							.getText());
					initialValues.put("sourcenick", mms.getSource()
							.getUser().getNick());
					initialValues.put("source_small_img", mms
							.getSource().getImageUrl());
					initialValues.put("source_big_img", mms.getSource()
							.getBigImageUrl());
					initialValues.put("source_video_img", mms
							.getSource().getVideoImageUrl());
				}

				String head;
				if (mms.getUser().getType() == 1) {
					head = mms.getUser().getHeadUrl();
				} else {
					head = mms.getUser().getHeadUrl();
					if (head != null && head.length() > 5
							&& (!head.contains("/50"))) {
						head = head + "/50";
					}
				}
				initialValues.put("head", head);
				initialValues.put("smallimg", mms.getImageUrl());
				initialValues.put("bigimg", mms.getBigImageUrl());
				initialValues.put("videoimg",
						mms.getVideoImageUrl());
				// The author type goes into both type and user_type; only user_type is read back.
				initialValues.put("type", mms.getUser().getType());
				initialValues
						.put("isvip", mms.getUser().isVip() ? true : false);
				initialValues.put("user_type", mms.getUser().getType());
				initialValues.put("tag", tag);
				initialValues.put("relay_wid", mms.getRelay_wid());

				initialValues
						.put("relay_username",
								mms.getRelay_username());
				initialValues.put("relay_nickname",
						mms.getRelay_nickname()); // 转播的原始人的昵称
				db.insert(TABLE_NAME, null, initialValues);
			}
			// Reached only if no insert threw. Otherwise the catch prints the exception and
			// endTransaction rolls back the whole batch, so an exception part way stores none of
			// the messages.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
		return 0;

	}

}
