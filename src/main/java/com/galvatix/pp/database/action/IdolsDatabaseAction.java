/*
 * Caches, per logged-in account, the users offered for @-mention completion, storing profile
 * fields plus three search keys derived from each nickname. addUsers, addSearchUsers, updateUser
 * and update fill the table, building the keys with getSortKey, getSortKey2 and getSortKeyHead.
 * getAllIdols, search and getList read the table back ordered by those keys. search picks its
 * match rule by whether the query is all hanzi and ranks rows with islocal set ahead of the rest.
 * Cursors from getAllIdols and search stay open and must be closed by the caller.
 */
package com.galvatix.pp.database.action;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bean.PPUser;
import com.galvatix.pp.utils.Logger;
import com.galvatix.pp.utils.PinyinUtil;
import com.galvatix.pp.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class IdolsDatabaseAction extends DataBaseAction<PPUser, String, String> {

	public static final String TABLE_NAME = "wei_idols";

	/**
	 * Each row belongs to user_account; the schema lets the same idol_account appear twice for one
	 * user, so addSearchUsers checks for existing rows itself before inserting.
	 */
	private static final String SQL_CREATE_TABLE = "create table "
			+ TABLE_NAME
			+ "(_id integer primary key autoincrement,"
			+ "user_account text not null," + "idol_account text,"
			+ "domain text," + "nickname text," + "head text,"
			+ "idolnum integer," + "fansnum integer," + "type integer,"
			+ "mention_counts integer,"
			+ "sort_key text,sort_key2 text,"
			+ "sort_key_head text,islocal integer" // 是否是本地补全数据
			+ ");";

	public IdolsDatabaseAction(Context c) {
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
		db.delete(TABLE_NAME, null, null);
		// Closes the shared connection after clearing, so this instance cannot run further
		// queries.
		db.close();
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
	 * 检查该用户是否有在@补全中记录过的联系人
	 * 
	 * @param user
	 * @return
	 */
	public boolean hasData(PPUser user) {
		// Fetches only two narrow columns and returns true when at least one row exists for the
		// account.
		boolean ishas = false;
		String[] columns = { "_id", "user_account" };
		String selection = "user_account" + "=?";
		String[] selectionArgs = { String.valueOf(user.getAccount()) };
		Cursor c = db.query(TABLE_NAME, columns, selection, selectionArgs, null, null,
				null);
		if (c.getCount() > 0) {
			ishas = true;
		}
		c.close();
		return ishas;
	}

	/**
	 * 获得该用户的@补全联系人列表
	 * 
	 * @param user
	 * @return 游标
	 */
	public Cursor getAllIdols(PPUser user) {
		String selection = "user_account" + "=?";
		Logger.d(this, "selection=" + selection);
		// Ordered by sort_key_head so rows come back sorted by the initials of the nickname.
		Cursor c = db.query(TABLE_NAME, null, selection,
				new String[] { String.valueOf(user.getAccount()) }, null, null,
				"sort_key_head asc");
		return c;
	}

	public Cursor search(PPUser user, String query) {
		String selection = "user_account" + "=?"
				+ " and ";
		// SQLite sorts NULL lowest, so descending islocal puts rows from addUsers (islocal 1)
		// before rows from addSearchUsers, which leave it null.
		String orderBy = "islocal desc,";
		String[] selectionArgs;
		
		// For an all-hanzi query of two characters A and B, buildSearchKey yields "A%B%", so
		// sort_key is matched against "%A%B%": both characters in order with anything between,
		// which suits sort_key's pinyin-and-character layout. The raw query is also matched
		// anywhere in sort_key_head and sort_key2.
		if (StringUtil.isAllHanzi(query)) {
			// 全部为汉字的搜索规则
			selection += "(sort_key like ?"
					+ " or " + "sort_key_head" + " like ?"
					+" or sort_key2 like ?)";
			selectionArgs = new String[] { String.valueOf(user.getAccount()),
					"%" + buildSearchKey(query),
					"%" + query + "%", "%" + query + "%" };
			orderBy += "sort_key asc";
		} else {
			// 非全部汉字的搜索规则
			selection += "(sort_key_head like ?"
					+ " or sort_key2 like ?)";
			// Otherwise the query is matched as typed against the initials, and its PinyinUtil
			// conversion is matched against the unspaced uppercase pinyin in sort_key2; SQLite
			// LIKE ignores case for ASCII letters, so lowercase input still matches.
			selectionArgs = new String[] { String.valueOf(user.getAccount()),
					"%" + query + "%",
					"%" + PinyinUtil.hanziToPinyin(query) + "%" };
			orderBy += "sort_key2 asc";
		}
		Logger.d(this, "selection=" + selection);
		Cursor c = db.query(TABLE_NAME, null, selection, selectionArgs, null, null,
				orderBy);

		return c;
	}

	/**
	 * 向补全表中增加用户
	 * 
	 * @param list
	 *            将要加入补全表中的用户的列表
	 * @return 列表中的用户数
	 */
	public int addUsers(List<PPUser> list, PPUser user) {
		try {
			db.beginTransaction();
			ContentValues values;
			// A null nickname throws at trim; the exception is caught below, so the whole batch
			// rolls back.
			for (PPUser u : list) {
				values = new ContentValues();
				values.put("user_account", user.getAccount());
				values.put("idol_account", u.getAccount());
				values.put("domain", u.getDomain());
				values.put("nickname", u.getNick().trim());
				values.put("head", u.getHeadUrl());
				values.put("idolnum", u.getIdolNum());
				values.put("fansnum", u.getFanNum());
				values.put("type", u.getType());
				values.put("mention_counts", u.getMention_counts());
				values.put("sort_key", getSortKey(u.getNick().trim()));
				values.put("sort_key2", getSortKey2(u.getNick().trim()));
				values.put("sort_key_head", getSortKeyHead(u.getNick().trim()));
				// Marks rows supplied through this method; search ranks them first.
				values.put("islocal", "1");
				db.insert(TABLE_NAME, null, values);
			}

			db.setTransactionSuccessful();
		} catch (Exception e) {

			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
		// Returns the size of the input list whether or not the inserts were committed.
		return list.size();
	}

	/**
	 * 向补全表中增加@搜索中的用户
	 * 
	 * @param list
	 *            将要加入补全表中的用户的列表
	 * @return 去掉重复用户后的列表
	 */
	public List<PPUser> addSearchUsers(List<PPUser> list, PPUser user) {
		try {
			db.beginTransaction();
			ContentValues values;
			List<PPUser> repeatUsers = new ArrayList<PPUser>();
			String[] columns = { "_id", "user_account",
					"idol_account" };
			String selection = "";
			Cursor c;
			// 查找是否有重复的
			for (PPUser u : list) {
				selection = "user_account" + "=?"
						+ " and " + "idol_account" + "=?";
				c = db.query(TABLE_NAME, columns, selection,
						new String[] { String.valueOf(user.getAccount()),
								String.valueOf(u.getAccount()) }, null, null,
						null);

				if (c.getCount() > 0) {
					repeatUsers.add(u);
				}

				c.close();
			}
			// 删除重复的
			list.removeAll(repeatUsers);

			for (int i = 0; i < list.size(); i++) {
				values = new ContentValues();
				values.put("user_account", user.getAccount());
				values.put("idol_account", list.get(i).getAccount());
				values.put("domain", list.get(i).getDomain());
				values.put("nickname", list.get(i).getNick().trim());
				values.put("head", list.get(i).getHeadUrl());
				values.put("idolnum", list.get(i).getIdolNum());
				values.put("fansnum", list.get(i).getFanNum());
				values.put("type", list.get(i).getType());
				values.put("mention_counts", list.get(i).getMention_counts());
				values.put("sort_key",
						getSortKey(list.get(i).getNick().trim()));
				values.put("sort_key2",
						getSortKey2(list.get(i).getNick().trim()));
				values.put("sort_key_head",
						getSortKeyHead(list.get(i).getNick().trim()));
				// islocal is not set here, so these rows keep NULL and sort after the rows from
				// addUsers.
				db.insert(TABLE_NAME, null, values);
			}

			db.setTransactionSuccessful();
			return list;
		} catch (Exception e) {
			e.printStackTrace();
			// On failure the list is returned as far as it was filtered, but nothing was
			// committed.
			return list;
		} finally {
			db.endTransaction();
		}

	}

	/**
	 * 删除所有缓存的@联系人
	 */
	public void deleteAll(PPUser user) {

		String where = "user_account" + "=?";
		db.delete(TABLE_NAME, where,
				new String[] { String.valueOf(user.getAccount()) });

	}

	/**
	 * 从@补全表中删除指定用户
	 * 
	 * @param list
	 *            将要被删除的用户的列表
	 */
	public void deleteUsers(List<PPUser> list, PPUser user) {
		String where = "";

		try {
			db.beginTransaction();
			// Each entry deletes only the rows that pair this account with that idol_account; all
			// the deletes commit together or not at all.
			for (int i = 0; i < list.size(); i++) {
				where = "user_account" + "=?"
						+ " and " + "idol_account" + "=?";
				db.delete(TABLE_NAME, where,
						new String[] { String.valueOf(user.getAccount()),
								String.valueOf(list.get(i).getAccount()) });
			}

			db.setTransactionSuccessful();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}

	}

	/**
	 * 更新单个用户
	 * 
	 * @param user
	 *            要更新的用户对象
	 */
	public void updateUser(PPUser user, String user_account) {

		ContentValues values = new ContentValues();
		values.put("user_account", user_account);
		values.put("idol_account", user.getAccount());
		values.put("domain", user.getDomain());
		values.put("nickname", user.getNick());
		values.put("head", user.getHeadUrl());
		values.put("idolnum", user.getIdolNum());
		values.put("fansnum", user.getFanNum());
		values.put("type", user.getType());
		values.put("mention_counts", user.getMention_counts());
		// Without a nickname the sort keys are left out of the update, so the row keeps its old
		// keys while nickname is written as null.
		if (user.getNick() != null) {
			values.put("sort_key", getSortKey(user.getNick().trim()));
			values.put("sort_key2", getSortKey2(user.getNick().trim()));
			values.put("sort_key_head", getSortKeyHead(user.getNick().trim()));
		}
		String whereClause = "user_account" + "=?"
				+ " and " + "idol_account=?";
		// Sort keys are rebuilt from the trimmed nickname; islocal is not rewritten. The
		// nickname is stored untrimmed here.
		db.update(TABLE_NAME, values, whereClause,
				new String[] { String.valueOf(user_account),
						String.valueOf(user.getAccount()) });

	}

	/**
	 * 构建搜索的key
	 * 
	 * @param query
	 *            搜索的关键字
	 * @return 构建后的搜索key
	 */
	private String buildSearchKey(String query) {
		// A query that is not all hanzi is returned unchanged.
		String searchKey = query;
		if (StringUtil.isAllHanzi(query)) {
			StringBuffer sb = new StringBuffer();
			char[] cs = query.toCharArray();
			for (char c : cs) {
				// Puts % after every character, turning two characters A B into "A%B%".
				sb.append(c).append("%");
			}
			searchKey = sb.toString();
		}
		return searchKey;
	}

	/**
	 * 获得sort_key
	 * 
	 * @param query
	 * @return
	 */
	private String getSortKey(String query) {
		StringBuffer sb = new StringBuffer();
		int len = query.length();
		for (int i = 0; i < len; i++) {
			char c = query.charAt(i);
			// Each hanzi becomes its uppercased pinyin, a space, the character itself and a space;
			// other characters are copied unchanged. For example, "x" followed by hanzi H gives
			// "x", then H's pinyin in capitals, then " H ".
			if (StringUtil.ishanzi(c)) {
				String pinyin = PinyinUtil.hanziToPinyin(String.valueOf(c));
				sb.append(pinyin.toUpperCase());
				sb.append(" ");
				sb.append(c);
				sb.append(" ");
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * 获得sort_key2
	 */
	private String getSortKey2(String query) {
		StringBuffer sb = new StringBuffer();
		int len = query.length();
		for (int i = 0; i < len; i++) {
			char c = query.charAt(i);
			// Same conversion but without separators or the characters themselves, and other
			// characters are uppercased too, giving one unbroken uppercase string.
			if (StringUtil.ishanzi(c)) {
				String pinyin = PinyinUtil.hanziToPinyin(String.valueOf(c));
				sb.append(pinyin.toUpperCase());
			} else {
				sb.append(Character.toUpperCase(c));
			}
		}

		return sb.toString();

	}

	/**
	 * 获得sort_key_head，首字母，拼音首字母
	 * 
	 * @param nick
	 * @return
	 */
	private String getSortKeyHead(String nick) {
		StringBuffer sb = new StringBuffer();
		try {
			// The heads returned by PinyinUtil.getHeadByString are concatenated; if the call
			// throws, the exception is printed and an empty string is stored.
			String heads[] = PinyinUtil.getHeadByString(nick, true);
			for (String str : heads) {
				sb.append(str);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	public List<PPUser> getList(PPUser user) {
		Cursor c = getAllIdols(user);
		PPUser mPPUser;
		List<PPUser> list = new ArrayList<PPUser>();
		// Walks from the first row until past the last; with no rows isAfterLast is already true,
		// so an empty list is returned.
		c.moveToFirst();
		while (c.isAfterLast() == false) {
			mPPUser = new PPUser();
			// Only account, domain, nickname, head and type are filled; the counts and sort keys
			// are not read.
			mPPUser.setAccount(c.getString(c.getColumnIndex("idol_account")));
			mPPUser.setDomain(c.getString(c.getColumnIndex("domain")));
			mPPUser.setNick(c.getString(c.getColumnIndex("nickname")));
			mPPUser.setHeadUrl(c.getString(c.getColumnIndex("head")));
			mPPUser.setType(c.getInt(c.getColumnIndex("type")));
			list.add(mPPUser);
			c.moveToNext();
		}
		c.close();
		return list;
	}

	/**
	 * flag为true的时候表示删除数据库的原数据，并添加新数据
	 * 
	 * @param user
	 * @param list
	 * @param flag
	 */
	public void update(PPUser user, List<PPUser> list, boolean flag) {
		// The flag chooses between replacing the account's cached list and appending to it;
		// addUsers opens a nested transaction inside this one.
		db.beginTransaction();
		try {
			if (flag) {
				// This delete shares the outer transaction with addUsers, so it rolls back
				// when the inserts roll back.
				String where = "user_account" + "=?";
				db.delete(TABLE_NAME, where,
						new String[] { String.valueOf(user.getAccount()) });
			}
			addUsers(list, user);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
}
