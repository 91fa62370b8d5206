/*
 * Keeps a short list of special friends for each owner account in the rencent_replay table, ranked
 * by mention count, and searches it by Chinese characters, full pinyin or pinyin initials. Every
 * write derives three search keys from the friend's nickname with getSortKey, getSortKey2 and
 * getSortKeyHead, and search matches against those keys. addUser caps an owner's list at size
 * entries by replacing or evicting rows found through getList. update replaces the whole list
 * through addUsers. The remaining base-class overrides return fixed values and touch no rows.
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
import java.util.Iterator;
import java.util.List;

public class SpecialFriendDatabaseAction extends
		DataBaseAction<PPUser, String, String> {

	/**
	 * Upper bound on one owner's friends, enforced only by addUser; addUsers and update insert any
	 * number of rows.
	 */
	private final int size = 5;

	public SpecialFriendDatabaseAction(Context context) {
		super(context);
	}

	public static final String TABLE_NAME = "rencent_replay";

	@Override
	public void createTable(SQLiteDatabase db) {
		Logger.d(this, "创建数据表rencent_replay");
		Logger.d(this, SQL_CREATE_TABLE);
		db.execSQL(SQL_CREATE_TABLE);
	}

	@Override
	public void DropTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
	}

	/**
	 * user_account is the owner and idol_account the friend. The table has no unique constraint on
	 * that pair, so one row per friend depends on addUser deleting before it inserts.
	 */
	private static final String SQL_CREATE_TABLE = "create table rencent_replay(_id integer primary key autoincrement,user_account text not null,idol_account text,domain text,nickname text,head text,idolnum integer,fansnum integer,type integer,mention_counts integer,sort_key text,sort_key2 text,sort_key_head text);";

	@Override
	public void clearTable() {
		// Deletes the rows of every owner, then closes the shared handle.
		db.delete(TABLE_NAME, null, null);
		db.close();
	}

	/**
	 * 该用户是否已有特定好友记录
	 */
	public boolean hasData(PPUser uid){
		// Only whether any row exists matters, so just two columns are fetched.
		String[] columns = new String[] { "_id",
				"user_account"};
		
		String where = "user_account = ?";
		Cursor mCursor = db.query(TABLE_NAME, columns, where,
				new String[] { uid.getAccount() }, null, null,
				null);
		if(mCursor.getCount()>0){
			mCursor.close();
			return true;
		}
		else{
			mCursor.close();
			return false;
		}
	}
	
	/**
	 * 按提及次数从多到少返回该用户的特定好友
	 */
	public List<PPUser> getList(PPUser target) {
		// getAllIdols already orders by mention_counts descending, so the list keeps that order.
		// Only account, domain, nickname, head and type are copied, and the cursor is closed here.
		Cursor mCursor = getAllIdols(target);
		List<PPUser> list = new ArrayList<PPUser>();
		mCursor.moveToFirst();
		while (!mCursor.isAfterLast()) {
			PPUser user = new PPUser();
			user.setAccount(mCursor.getString(mCursor
					.getColumnIndex("idol_account")));
			user.setDomain(mCursor.getString(mCursor
					.getColumnIndex("domain")));
			user.setNick(mCursor.getString(mCursor.getColumnIndex("nickname")));
			user.setHeadUrl(mCursor.getString(mCursor
					.getColumnIndex("head")));
			user.setType(mCursor.getInt(mCursor.getColumnIndex("type")));
			list.add(user);
			mCursor.moveToNext();
		}
		mCursor.close();
		return list;
	}

	public void update(PPUser entity, List<PPUser> list) {
		String where = "user_account = ?";
		// Replaces the owner's whole list: every row of that owner is deleted, then each entry is
		// inserted with no size cap.
		db.delete(TABLE_NAME, where, new String[] { entity.getAccount() });
		addUsers(list, entity);
	}

	/**
	 * Returns an open cursor that the caller must close.
	 */
	public Cursor getAllIdols(PPUser target) {
		String where = "user_account = ?";
		Cursor mCursor = db.query(TABLE_NAME, null, where,
				new String[] { target.getAccount() }, null, null,
				"mention_counts desc");
		return mCursor;
	}

	// 构建查询字符串
	private String buildSearchKey(String friendNick) {
		// Only an all-hanzi nickname is changed: each character is followed by %, so "甲乙" becomes
		// "甲%乙%". With the leading % added in search, this matches those characters in order with
		// anything between them.
		if (StringUtil.isAllHanzi(friendNick)) {
			StringBuffer sb = new StringBuffer();
			char[] key = friendNick.toCharArray();
			for (char a : key) {
				sb.append(a).append("%");
			}
			friendNick = sb.toString();
		}
		return friendNick;
	}

	// 按汉字、拼音或拼音首字母搜索特定好友
	public Cursor search(String nick) {
		// Neither branch filters on user_account, so friends of every owner can match. The
		// returned cursor is left open for the caller to close.
		Cursor mCursor;
		if (StringUtil.isAllHanzi(nick)) {
			// All-hanzi input matches sort_key by characters in order, and sort_key_head and
			// sort_key2 by the raw text, ordered by sort_key.
			String where_key = "sort_key like ? or "
					+ "sort_key_head like ? or "
					+ "sort_key2 like ?";
			String[] args = new String[] { "%" + buildSearchKey(nick),
					"%" + nick + "%", "%" + nick + "%" };
			mCursor = db.query(TABLE_NAME, null, where_key, args, null, null,
					"sort_key asc");
		} else {
			// Other input is matched as typed against the initials key, and after pinyin
			// conversion against sort_key2. SQLite's LIKE ignores ASCII case by default, so
			// lowercase input can still match the uppercase keys.
			String where = "sort_key_head like ?"
					+ " or "
					+ "sort_key2 like ?";
			String[] args = new String[] { "%" + nick + "%",
					"%" + PinyinUtil.hanziToPinyin(nick) + "%" };
			mCursor = db.query(TABLE_NAME, null, where, args, null, null,
					"sort_key2 asc");

		}
		return mCursor;
	}

	/**
	 * Inserts one row per entry, owned by entity's account, with no duplicate check or size cap.
	 * Returns list.size() whatever each insert returns.
	 */
	public int addUsers(List<PPUser> list, PPUser entity) {
		Iterator<PPUser> it = list.listIterator();
		while (it.hasNext()) {
			PPUser user = it.next();
			ContentValues initialValues = new ContentValues();
			initialValues.put("user_account",
					entity.getAccount());
			initialValues.put("idol_account", user.getAccount());
			initialValues.put("domain", user.getDomain());
			initialValues.put("nickname", user.getNick());
			initialValues.put("head", user.getHeadUrl());
			initialValues.put("idolnum", user.getIdolNum());
			initialValues.put("fansnum", user.getFanNum());
			initialValues.put("type", user.getType());
			initialValues.put("mention_counts",
					user.getMention_counts());
			initialValues.put("sort_key",
					getSortKey(user.getNick()));
			initialValues.put("sort_key2",
					getSortKey2(user.getNick()));
			initialValues.put("sort_key_head",
					getSortKeyHead(user.getNick()));
			db.insert(TABLE_NAME, null, initialValues);
		}
		return list.size();
	}

	/**
	 * A friend already in the list is deleted and inserted again with the new values. Otherwise,
	 * when the list holds exactly size entries, the last one is evicted first. Because getList
	 * orders by mention_counts descending, that is the least-mentioned entry. Both deletes match
	 * idol_account and the owner's user_account, so other owners' lists are untouched.
	 */
	public void addUser(PPUser target, PPUser mine) {
		List<PPUser> users = getList(mine);

		for (int i = 0; i < users.size(); i++) {
			if (users.get(i).getAccount().equals(target.getAccount())) {
				String where = "idol_account = ? and user_account = ?";
				db.delete(TABLE_NAME, where,
						new String[] { users.get(i).getAccount(), mine.getAccount() });

				addUserToDataBase(target, mine);
				return;
			}
		}
		if (users.size() == size) {
			String where = "idol_account = ? and user_account = ?";
			db.delete(TABLE_NAME, where,
					new String[] { users.get(size - 1).getAccount(), mine.getAccount() });
		}
		addUserToDataBase(target, mine);
	}

	/**
	 * Same column mapping as addUsers, applied to a single friend.
	 */
	private void addUserToDataBase(PPUser user, PPUser uid) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("user_account", uid.getAccount());
		initialValues.put("idol_account", user.getAccount());
		initialValues.put("domain", user.getDomain());
		initialValues.put("nickname", user.getNick());
		initialValues.put("head", user.getHeadUrl());
		initialValues.put("idolnum", user.getIdolNum());
		initialValues.put("fansnum", user.getFanNum());
		initialValues.put("type", user.getType());
		initialValues.put("mention_counts",
				user.getMention_counts());
		initialValues.put("sort_key",
				getSortKey(user.getNick()));
		initialValues.put("sort_key2",
				getSortKey2(user.getNick()));
		initialValues.put("sort_key_head",
				getSortKeyHead(user.getNick()));
		db.insert(TABLE_NAME, null, initialValues);
	}

	/**
	 * Rows are matched by idol_account within the owner id only. The three sort keys are not
	 * recomputed, so search still uses the old nickname.
	 */
	public void updateUser(PPUser targetUser, String id) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("user_account", id);
		initialValues.put("idol_account", targetUser.getAccount());
		initialValues.put("domain", targetUser.getDomain());
		initialValues.put("nickname", targetUser.getNick());
		initialValues.put("head", targetUser.getHeadUrl());
		initialValues.put("idolnum", targetUser.getIdolNum());
		initialValues.put("fansnum", targetUser.getFanNum());
		initialValues.put("type", targetUser.getType());
		initialValues.put("mention_counts",
				targetUser.getMention_counts());
		String where = "idol_account = ? and user_account = ?";
		db.update(TABLE_NAME, initialValues, where,
				new String[] { targetUser.getAccount(), id });
	}

	/**
	 * Builds the key that keeps characters visible: each hanzi becomes its uppercase pinyin, a
	 * space, the character itself and a space, while other characters stay as they are. For
	 * example, "x" then 甲 with spelling P gives "xP 甲 ".
	 */
	private String getSortKey(String name) {
		StringBuffer sb = new StringBuffer();
		int i, j;
		i = name.length();

		for (j = 0; j < i; j++) {
			char c = name.charAt(j);
			if (StringUtil.ishanzi(c)) {
				String sSpell = PinyinUtil.hanziToPinyin(String.valueOf(c));
				sb.append(sSpell.toUpperCase());
				sb.append(" ");
				sb.append(c);
				sb.append(" ");// 增加一个汉字，让其两边有空格
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Builds a key with no spaces: hanzi become uppercase pinyin and other characters are
	 * uppercased, so "ab" gives "AB". search compares converted pinyin input against it.
	 */
	private String getSortKey2(String name) {
		StringBuffer sb = new StringBuffer();
		int i, j;
		i = name.length();
		for (j = 0; j < i; j++) {
			char c = name.charAt(j);
			if (StringUtil.ishanzi(c)) {
				String sSpell = PinyinUtil.hanziToPinyin(String.valueOf(c));
				sb.append(sSpell.toUpperCase());
			} else {
				char c_spare = Character.toUpperCase(c);
				sb.append(c_spare);
			}
		}
		return sb.toString();
	}

	/**
	 * Joins the strings returned by PinyinUtil.getHeadByString with no separator.
	 */
	private String getSortKeyHead(String name) {
		StringBuffer sb = new StringBuffer();
		String head_str[] = PinyinUtil.getHeadByString(name, true);
		for (String head : head_str)
			sb.append(head);
		return sb.toString();
	}

	/**
	 * This and the following overrides return null, 0 or nothing and leave the table unchanged.
	 */
	@Override
	public List<PPUser> selectData(String table, String uid) {
		return null;
	}

	@Override
	public int insertData(List<PPUser> table, String uid, String tag) {
		return 0;
	}

	@Override
	public void updateData(PPUser table, ContentValues content,
			String uid) {
	}

	@Override
	public void delData(PPUser table, String uid) {

	}
}
