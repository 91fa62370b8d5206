/*
 * Stores each user's content-library categories in one SQLite table, keyed by account, using the
 * connection that DataBaseAction opens. add replaces a user's whole category set inside one
 * transaction by calling deleteAll first, and queryAll reads the set back as PPCategory objects.
 * The generic CRUD overrides are stubs that return null or 0, or do nothing.
 */
package com.galvatix.pp.database.action;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bean.PPCategory;
import com.bean.PPUser;
import com.galvatix.pp.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class ContentLibraryManagerDatabaseAction extends
		DataBaseAction<PPUser, String, String> {

	public static final String TABLE_NAME = "wei_content_library_manager";

	/**
	 * Nothing makes rows unique per account and category; duplicates are avoided only because add
	 * clears the account's rows before inserting.
	 */
	private static final String SQL_CREATE_TABLE = "create table "
			+ TABLE_NAME
			+ "(_id integer primary key autoincrement,"
			+ "user_account text not null," 
			+ "category_id integer, "
			+ "category_name text, "
			+ "category_drawable integer"
			+ ");";

	public ContentLibraryManagerDatabaseAction(Context c) {
		super(c);
	}

	@Override
	public void createTable(SQLiteDatabase db) {
		Logger.d(this, "创建数据表" + TABLE_NAME);
		Logger.d(this, SQL_CREATE_TABLE);
		db.execSQL(SQL_CREATE_TABLE);
	}

	@Override
	public void DropTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
	}

	@Override
	public void clearTable() {
		// Deletes the rows of every account and leaves the connection open for later calls.
		db.delete(TABLE_NAME, null, null);
	}

	@Override
	public List<PPUser> selectData(String t1, String t2) {
		return null;
	}

	@Override
	public int insertData(List<PPUser> list, String t1, String t2) {
		return 0;
	}

	@Override
	public void updateData(PPUser t, ContentValues v, String t2) {

	}

	@Override
	public void delData(PPUser t, String t2) {

	}

	/**
	 * 查询内容库中所有的分类
	 * 
	 * @param user
	 *            当前用户
	 * @return
	 */
	public List<PPCategory> queryAll(PPUser user) {
		// Returns an empty list, never null, when the account has no rows.
		List<PPCategory> list = new ArrayList<PPCategory>();
		String selection = "user_account" + "=?";
		String[] selectionArgs = { String.valueOf(user.getAccount()) };
		Cursor c = db.query(TABLE_NAME, null, selection, selectionArgs, null, null,
				null);
		if (c.getCount() > 0) {
			for (int i = 0; i < c.getCount(); i++) {
				c.moveToPosition(i);
				// Only category_id and category_name are read back; the stored category_drawable
				// is not passed to PPCategory.
				PPCategory category = new PPCategory(c.getInt(c
						.getColumnIndex("category_id")), c.getString(c.getColumnIndex("category_name")));
				list.add(category);
			}
		}
		c.close();
		return list;
	}

	/**
	 * 添加内容库中的分类
	 * 
	 * @param user
	 * 
	 * @param list
	 *            内容库分类列表
	 */
	public void add(PPUser user, List<PPCategory> list) {
		// A null or empty list returns before anything is deleted, so the user's existing
		// categories stay in place.
		if (list == null || list.isEmpty()) {
			return;
		}
		try {
			db.beginTransaction();
			// The delete runs in the same transaction as the inserts, so if any insert throws, the
			// rollback also restores the old categories.
			deleteAll(user);
			ContentValues values;
			for (int i = 0; i < list.size(); i++) {
				PPCategory category = list.get(i);
				values = new ContentValues();
				values.put("user_account", user.getAccount());
				values.put("category_id", category.getId());
				values.put("category_name", category.getName());
				values.put("category_drawable", category.getDrawable());
				db.insert(TABLE_NAME, null, values);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {

			// The exception is swallowed; because setTransactionSuccessful was not reached,
			// endTransaction below rolls back every change made in this call.
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 清空用户分类
	 * 
	 * @param user
	 *            当前用户
	 */
	public void deleteAll(PPUser user) {
		String selection = "user_account" + "=?";
		// Opens no transaction of its own, so when add calls it the delete joins add's
		// transaction.
		db.delete(TABLE_NAME, selection,
				new String[] { String.valueOf(user.getAccount()) });

	}

}
