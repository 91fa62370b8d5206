/*
 * Keeps the list of topic strings being tracked, one row per topic. Deleting a topic also removes
 * that topic's stored messages from the single-topic table, through a helper built from the saved
 * context and closed afterward.
 */
package com.galvatix.pp.database.action;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bean.PPUser;

import java.util.List;

public class PPTopicTrackDatabaseAction extends DataBaseAction<PPUser, String, String>{
	public static final String TABLE_NAME = "wei_topic_track";
	
	/**
	 * The context is kept so that delTopic can open the single-topic message table.
	 */
	private Context mContext;
	public PPTopicTrackDatabaseAction(Context ctx) {
		super(ctx);
		mContext = ctx;
	}

	@Override
	public void createTable(SQLiteDatabase db) {
		String sql_create_table = "create table " + TABLE_NAME + "(_id integer primary key autoincrement, topic text);";
		db.execSQL(sql_create_table);
	}

	@Override
	public int insertData(List<PPUser> list, String expertName,
			String sitetype) {
		return 0;
	}

	@Override
	public void DropTable(SQLiteDatabase db) {
		String sql_drop_table = "DROP TABLE IF EXISTS " + TABLE_NAME;
		db.execSQL(sql_drop_table);
	}

	@Override
	public void updateData(PPUser user, ContentValues values, String expertName) {
		
	}

	@Override
	public List<PPUser> selectData(String arg0, String arg1) {
		return null;
	}
	
	@Override
	public void clearTable(){
		db.delete(TABLE_NAME, null, null);
		db.close();
	}

	public void addTopic(String topic) {
		ContentValues values = new ContentValues();
		// No uniqueness check is made here, so adding the same topic twice stores two rows.
		values.put("topic", topic);
		// 调用insert()方法插入数据
		db.insert(TABLE_NAME, null, values);
	}
	
	public void delTopic(String topic) {
		String whereClause = "topic=?";
		// Messages are only cleared when at least one topic row was actually removed; the helper
		// is closed right after use.
		int returnResult = db.delete(TABLE_NAME, whereClause, new String[] { String.valueOf(topic) });
		if(returnResult > 0){
			PPSingleTopicDatabaseAction action = new PPSingleTopicDatabaseAction(mContext);
			action.delTopic(topic);
			action.close();
		}
	}

	@Override
	public void delData(PPUser user, String expertName) {
		
	}

	public Cursor queryAll() {
		// The cursor holds every tracked topic in table order, and the caller must close it.
		Cursor c = db.query(TABLE_NAME, null, null, null, null, null, null);
		return c;
	}
	
	public boolean isExists(String topic){
		boolean result;
		// The topic is passed as a bound argument, so it is matched exactly as stored.
		String selection = "topic=?";
		Cursor c = db.query(TABLE_NAME, null, selection, new String[] { topic }, null, null, null);
		// The result is true when at least one row stores this exact topic.
		if(c.getCount() > 0)
			result = true;
		else
			result = false;
		c.close();
		return result;
	}

}
