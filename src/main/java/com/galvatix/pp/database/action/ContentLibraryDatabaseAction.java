/*
 * Stores a per-account list of content libraries in wei_library. Each row holds the library id
 * (tid), its name, an isselect flag and its position (lib_index). addContentLibrary writes a list,
 * updateContentLibrary rewrites one entry, and the get methods read rows back either as raw
 * cursors or as ContentLibrary objects. reCreateTable is empty, so the helper's upgrade pass
 * leaves this table and its rows as they are.
 */
package com.galvatix.pp.database.action;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.bean.ContentLibrary;
import com.bean.PPUser;
import com.galvatix.pp.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class ContentLibraryDatabaseAction extends DataBaseAction<PPUser, String, String> {
	public static final String TABLE_NAME = "wei_library";
	private static final String SQL_CREATE_TABLE = "create table wei_library(_id integer primary key autoincrement,user_account text not null,isselect integer,content_name text,tid integer,lib_index integer);";

	public ContentLibraryDatabaseAction(Context context) {
		super(context);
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

	@Override
	public void reCreateTable(SQLiteDatabase outDb) {

	}

	@Override
	public void clearTable() {
		// Deletes every account's rows, then closes the shared db handle.
		db.delete(TABLE_NAME, null, null);
		db.close();
	}

	@Override
	public List<PPUser> selectData(String account, String other) {

		return null;
	}

	@Override
	public int insertData(List<PPUser> list, String t1, String t2) {

		return 0;
	}

	@Override
	public void updateData(PPUser user, ContentValues values, String whereClause) {

	}

	/**
	 * Ignores whereClause and deletes every row of the user's account; the count is only logged.
	 */
	@Override
	public void delData(PPUser user, String whereClause) {
		String where = "user_account=?";
		int del_count = db.delete(TABLE_NAME, where, new String[] { String.valueOf(user.getAccount()) });
		Log.e("ContentLibraryDatabaseAction", "删除 " + del_count + "行");
	}

	/**
	 * True when the account has at least one row; only two columns are fetched because just the
	 * row count is used.
	 */
	public boolean hasData(PPUser user) {
		String[] colums = { "_id", "user_account" };
		String selection = "user_account=?";

		Cursor cursor = db.query(TABLE_NAME, colums, selection, new String[] { String.valueOf(user.getAccount()) },
				null, null, null);
		if (cursor.getCount() > 0) {
			cursor.close();
			return true;
		} else {
			cursor.close();
			return false;
		}
	}

	/**
	 * Returns an open cursor that the caller must close. isselect is an integer column, so
	 * SQLite's type affinity turns the literal '1' into 1, and the test matches rows stored with
	 * 1.
	 */
	public Cursor getAllSelectIdols(PPUser user) {
		String selection = "user_account=? and isselect='1'";
		Logger.d(this, "selection=" + selection);
		Cursor cursor = db.query(TABLE_NAME, null, selection, new String[] { String.valueOf(user.getAccount()) },
				null, null, null);
		return cursor;
	}

	/**
	 * The query has no ORDER BY, so lib_index is copied into each item but does not order the
	 * list.
	 */
	public List<ContentLibrary> getAllSelectList(PPUser user) {
		Cursor cursor = getAllSelectIdols(user);
		List<ContentLibrary> cls = new ArrayList<ContentLibrary>();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			ContentLibrary cl = new ContentLibrary();
			cl.setId(cursor.getInt(cursor.getColumnIndex("tid")));
			cl.setName(cursor.getString(cursor.getColumnIndex("content_name")));
			cl.setIsselect(cursor.getInt(cursor.getColumnIndex("isselect")));
			cl.setIndex(cursor.getInt(cursor.getColumnIndex("lib_index")));
			cls.add(cl);
			cursor.moveToNext();
		}
		cursor.close();
		return cls;
	}

	/**
	 * Same as getAllSelectIdols without the isselect filter; the caller owns the returned cursor.
	 */
	public Cursor getAllIdols(PPUser user) {
		String selection = "user_account=?";
		Logger.d(this, "selection=" + selection);
		Cursor cursor = db.query(TABLE_NAME, null, selection, new String[] { String.valueOf(user.getAccount()) },
				null, null, null);
		return cursor;
	}

	public List<ContentLibrary> getAllList(PPUser user) {
		Cursor cursor = getAllIdols(user);
		List<ContentLibrary> cls = new ArrayList<ContentLibrary>();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			ContentLibrary cl = new ContentLibrary();
			cl.setId(cursor.getInt(cursor.getColumnIndex("tid")));
			cl.setName(cursor.getString(cursor.getColumnIndex("content_name")));
			cl.setIsselect(cursor.getInt(cursor.getColumnIndex("isselect")));
			cl.setIndex(cursor.getInt(cursor.getColumnIndex("lib_index")));
			cls.add(cl);
			cursor.moveToNext();
		}
		cursor.close();
		return cls;
	}

	/**
	 * Appends rather than replaces: existing rows stay, so adding the same list twice gives
	 * duplicates. Each item is stored as selected, with lib_index set to its list position; three
	 * items get 0, 1 and 2. All inserts share one transaction, and the return is cls.size() even
	 * when that transaction was rolled back.
	 */
	public int addContentLibrary(List<ContentLibrary> cls, PPUser user) {
		try {
			db.beginTransaction();
			for (int i = 0, count = cls.size(); i < count; i++) {
				ContentLibrary cl = cls.get(i);
				ContentValues values = new ContentValues();
				values.put("user_account", user.getAccount());
				values.put("tid", cl.getId());
				values.put("isselect", "1");
				values.put("content_name", cl.getName());
				values.put("lib_index", i);
				db.insert(TABLE_NAME, null, values);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
		return cls.size();
	}

	/**
	 * Matches by tid and account, so every row of that account with this tid is changed; it runs
	 * without a transaction.
	 */
	public void updateContentLibrary(ContentLibrary cl, String account) {
		ContentValues values = new ContentValues();
		values.put("user_account", account);
		// isselect is taken from cl's own flag.
		values.put("isselect", cl.getIsselect());
		values.put("content_name", cl.getName());
		values.put("lib_index", cl.getIndex());
		String whereClause = "tid='" + cl.getId() + "' and user_account=?";
		db.update(TABLE_NAME, values, whereClause, new String[] { String.valueOf(account) });
	}
}
