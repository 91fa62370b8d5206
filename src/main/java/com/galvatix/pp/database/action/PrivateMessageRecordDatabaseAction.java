/*
 * Stores private messages in one SQLite table and rebuilds them as WeiboMessage objects through
 * the db handle inherited from DataBaseAction. Rows are written with buildDatabaseBean and read
 * back with buildMessage, so the column names in both must match the schema string. selectData
 * loads every row the user sent or received and reduces it to the newest message per conversation
 * partner, newest first. insertData can first clear the user's rows, then adds only messages whose
 * wid is not stored yet. The timestamp helpers scan the rows bound to a user for the newest or
 * oldest sent and received times.
 */
package com.galvatix.pp.database.action;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.bean.PPUser;
import com.bean.WeiboMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PrivateMessageRecordDatabaseAction extends DataBaseAction<WeiboMessage, PPUser, String> {

	final static String TABLE_PRIVATE_WEI_MESSAGE = "private_wei_messages";
	/**
	 * Column list appended to the table name in sql_create_messages; any column added here must
	 * also be written in buildDatabaseBean and read in buildMessage.
	 */
	protected static String messageTable =
	"(_id integer primary key autoincrement,"
	+ "uid integer,account string,nick string,sourcenick string,wid string,orig_id string,text string,sourceTimestamp string," +
	   "origtext string,count integer,mcount integer,sourceCount integer,sourceMcount integer,wfrom string," +
	   "sourceWfrom string,fromurl string,head string,smallimg string,bigimg string," +
	   "videoimg string,create_at string,type integer,user_type string," +
	   "to_account string,to_nick string,to_head string,timestamp long,bind_user_account string,tag string,isvip integer);";

	public PrivateMessageRecordDatabaseAction(Context context) {
		super(context);
	}

	String sql_create_messages =
		"create table "
				+ TABLE_PRIVATE_WEI_MESSAGE + messageTable;


	@Override
	public void createTable(SQLiteDatabase outDb) {
		// Runs the full create statement once; it has no IF NOT EXISTS, so calling it on a
		// database that already has the table makes execSQL throw.
		outDb.execSQL(sql_create_messages);
	}

	@Override
	public void DropTable(SQLiteDatabase outDb) {
		outDb.execSQL("DROP TABLE IF EXISTS private_wei_messages");
	}

	@Override
	public void clearTable() {
		// Removes rows for every bound account, not only the current user's, and then closes the
		// shared db handle.
		db.delete(TABLE_PRIVATE_WEI_MESSAGE, null, null);
		db.close();
	}

	public void delPrivateMessage(PPUser CurrentUser){
		db.beginTransaction();
		// Deletes only rows stored for this account (bind_user_account), and returnFlag holds the
		// number of deleted rows, used only for the log.
		int returnFlag =db.delete(TABLE_PRIVATE_WEI_MESSAGE, "bind_user_account=?",
				new String[] { String.valueOf(CurrentUser.getAccount()) });
		db.setTransactionSuccessful();
		db.endTransaction();
		Log.d("***PrivateMessageRecordDatabaseAction",
				">>>>>>>>"+TABLE_PRIVATE_WEI_MESSAGE+" 删除数据库"+returnFlag+"条数据");
	}

	@Override
	public List<WeiboMessage> selectData(PPUser CurrentUser,String dataFlag) {

		// dataFlag is not used; the result is the one-latest-message-per-partner list built by
		// getNewPrivateMessage.
		List<WeiboMessage> messagelist = new ArrayList<WeiboMessage>();
		Cursor c = getAllMessagesByUser(CurrentUser);
		// On an empty cursor moveToFirst fails and isAfterLast is already true, so the loop is
		// skipped and an empty list is passed on.
		c.moveToFirst();
		while (!c.isAfterLast()) {
			messagelist.add(buildMessage(c));
			c.moveToNext();
		}
		c.close();


		return getNewPrivateMessage(CurrentUser, messagelist);
	}

	/**
	 * 查询具体私信发件人的全部私信
	 * @param CurrentUser
	 * @param toAccount
	 * @return
	 */
	public List<WeiboMessage> selectMessageByUser(PPUser CurrentUser,String toAccount) {

		// Returns both directions of one conversation, newest first, using the cursor from
		// getAllMessageByUserAndAccount.
		List<WeiboMessage> messagelist = new ArrayList<WeiboMessage>();
		Cursor c = getAllMessageByUserAndAccount(CurrentUser,toAccount);
		c.moveToFirst();
		while (!c.isAfterLast()) {
			messagelist.add(buildMessage(c));
			c.moveToNext();
		}
		c.close();


		return messagelist;
	}

	/**
	 * Static so that any cursor over this table's columns can be turned into a message; the
	 * integer columns isvip, type and timestamp are turned into strings with +"".
	 */
	public static WeiboMessage buildMessage(Cursor c) {
		WeiboMessage message = new WeiboMessage();
		message.setAccount(c.getString(c.getColumnIndex("account")));
		message.setBigImageUrl(c.getString(c.getColumnIndex("bigimg")));
		message.setSendtime(c.getString(c.getColumnIndex("create_at")));
		message.setFrom(c.getString(c.getColumnIndex("wfrom")));
		message.setFromUrl(c.getString(c.getColumnIndex("fromurl")));
		message.setHead(c.getString(c.getColumnIndex("head")));
		message.setIsvip(c.getInt(c.getColumnIndex("isvip"))+"");
		message.setCount(c.getInt(c.getColumnIndex("count")));
		message.setMcount(c.getInt(c.getColumnIndex("mcount")));
		message.setSourceCount(c.getInt(c.getColumnIndex("sourceCount")));
		message.setSourceMcount(c.getInt(c.getColumnIndex("sourceMcount")));
		message.setSourceFrom(c.getString(c.getColumnIndex("sourceWfrom")));
		message.setSourceTimeStamp(c.getString(c.getColumnIndex("sourceTimestamp")));
		message.setNickName(c.getString(c.getColumnIndex("nick")));
		message.setSourceNickName(c.getString(c.getColumnIndex("sourcenick")));
		message.setOrigtext(c.getString(c.getColumnIndex("origtext")));
		message.setSmallImageUrl(c.getString(c.getColumnIndex("smallimg")));
		message.setText(c.getString(c.getColumnIndex("text")));
		message.setTimeStamp(c.getLong(c.getColumnIndex("timestamp"))+"");
		message.setType(c.getInt(c.getColumnIndex("type"))+"");
		message.setWhere(c.getString(c.getColumnIndex("user_type")));
		message.setVideoimg(c.getString(c.getColumnIndex("videoimg")));
		message.setId(c.getString(c.getColumnIndex("wid")));
		message.setBind_user_account(c.getString(c.getColumnIndex("bind_user_account")));

		//私信消息
		String tag = c.getString(c.getColumnIndex("tag"));
		message.setToAccount(c.getString(c.getColumnIndex("to_account")));
		message.setToNick(c.getString(c.getColumnIndex("to_nick")));
		message.setToHead(c.getString(c.getColumnIndex("to_head")));

		// tag is parsed only when present; stored text that is not a whole number makes
		// Integer.parseInt throw.
		if(tag!=null&&!"".equals(tag)){
			message.setTag(Integer.parseInt(tag));
		}
		
		// The quoted original is rebuilt from only orig_id and origtext; its nick, counts and
		// source fields stay on the outer message through the source* setters above.
		String orig_id = c.getString(c.getColumnIndex("orig_id"));
		if(orig_id!=null&&!orig_id.equals("")){
			WeiboMessage source = new WeiboMessage();
			source.setId(orig_id);
			source.setText(c.getString(c.getColumnIndex("origtext")));
			
			message.setSource(source);
		}

		return message;
	}

	/**
	 * Orders newest first by comparing timestamp strings character by character, which matches
	 * numeric order only while all timestamps have the same number of digits.
	 */
	class ArrayListComparator implements Comparator<WeiboMessage> {

		// 按时间戳倒序排序，返回int类型
		@Override
		public int compare(WeiboMessage m1, WeiboMessage m2) {

			return m2.getTimeStamp().compareTo(m1.getTimeStamp());
		}

	}

	/**
	 * The first pass maps each conversation partner to the newest timestamp seen with them. A
	 * message from someone else keys on its sender; a message from the current user keys on
	 * to_account. Example: A to me at 100, me to A at 150, B to me at 120 gives {A: 150, B: 120}.
	 * The second pass takes, for each key, the first message in the list involving that partner
	 * with exactly that timestamp, then sorts, giving [me to A at 150, B to me at 120].
	 */
	private List<WeiboMessage> getNewPrivateMessage(PPUser currentUser,List<WeiboMessage> messagelist) {
		Map<String,String> accountMap = new HashMap<String, String>();
		for(WeiboMessage weiboMessage : messagelist){
			if(!weiboMessage.getAccount().equals(currentUser.getAccount())){
				if(!accountMap.containsKey(weiboMessage.getAccount())){
					accountMap.put(weiboMessage.getAccount(), weiboMessage.getTimeStamp());
				}else {
					// Timestamps are compared as numbers here, so a timestamp that is not a
					// decimal long throws NumberFormatException.
					if(Long.parseLong(accountMap.get(weiboMessage.getAccount()))<Long.parseLong(weiboMessage.getTimeStamp())){
						accountMap.put(weiboMessage.getAccount(), weiboMessage.getTimeStamp());
					}
				}
			}else{
				if(!accountMap.containsKey(weiboMessage.getToAccount())){
					accountMap.put(weiboMessage.getToAccount(), weiboMessage.getTimeStamp());
				}else {
					if(Long.parseLong(accountMap.get(weiboMessage.getToAccount()))<Long.parseLong(weiboMessage.getTimeStamp())){
						accountMap.put(weiboMessage.getToAccount(), weiboMessage.getTimeStamp());
					}
				}
			}
		}


		Set<Map.Entry<String, String>> set = accountMap.entrySet();
		List<WeiboMessage> newMessagelist = new ArrayList<WeiboMessage>();
        for(Iterator<Map.Entry<String, String>> i = set.iterator();i.hasNext();){
            Map.Entry<String, String> entry = i.next();
            String key = entry.getKey();
            String value = entry.getValue();
            Log.d("**********", "key:"+key+"value:"+value);
            for(WeiboMessage weiboMessage : messagelist){
				// Both the sender and the recipient are checked because the newest message may
				// have been sent by either side; break keeps one message per partner even when
				// timestamps tie.
				if((weiboMessage.getAccount().equals(key)||(weiboMessage.getToAccount()!=null&&weiboMessage.getToAccount().equals(key)))&&weiboMessage.getTimeStamp().equals(value)){
					newMessagelist.add(weiboMessage);
					break;
				}
			}
        }
		Log.d("********", ">>>>>>>>"+TABLE_PRIVATE_WEI_MESSAGE+" 从数据库查询"+newMessagelist.size()+"条数据 ");
		for(WeiboMessage message : newMessagelist){
			Log.d("********", message.getTimeStamp());
		}

		Log.d("********", "-----------------------------");
		ArrayListComparator comparator = new ArrayListComparator();
		// Sorting is needed because HashMap iteration gives the partners in no set order.
		Collections.sort(newMessagelist, comparator);

		for(WeiboMessage message : newMessagelist){
			Log.d("********", message.getTimeStamp());
		}

		return newMessagelist;
	}

	public Cursor getAllMessageByUserAndAccount(PPUser CurrentUser,String toAccount) {
		// AND binds tighter than OR, so this matches me-to-them or them-to-me, in the same way as
		// the parenthesized form in selectDataByUserAccount.
		String selection = "account=? and to_account=? or account=? and to_account=?";
		String[] selectionArgs = { String.valueOf(CurrentUser.getAccount()), String.valueOf(toAccount),
				String.valueOf(toAccount), String.valueOf(CurrentUser.getAccount()) };
		Cursor c = db.query(TABLE_PRIVATE_WEI_MESSAGE, null, selection,
				selectionArgs, null, null, "timestamp desc");

		return c;
	}

	public Cursor getAllMessagesByUser(PPUser CurrentUser) {
		// Matches rows where the user is the sender or the recipient, whichever account they were
		// stored for.
		String selection = "to_account=? or account=?";
		String[] selectionArgs = { String.valueOf(CurrentUser.getAccount()), String.valueOf(CurrentUser.getAccount()) };
		Cursor c = db.query(TABLE_PRIVATE_WEI_MESSAGE, null, selection,
				selectionArgs, null, null, "timestamp desc");

		return c;
	}

	@Override
	public int insertData(List<WeiboMessage> messagelist,PPUser CurrentUser,String dataFlag) {
		int insertLength = 0;
		// Flags "0" and "2" first remove this account's stored rows; any other flag keeps them and
		// only appends. A null flag throws here.
		if(dataFlag.equals("2")||dataFlag.equals("0")){//清空并保存最新数据
			delPrivateMessage(CurrentUser);
		}
		// insert only messages whose wid is not stored yet
		for(WeiboMessage weiboMessage : messagelist){
			// A true result means no row with this wid exists under any bound account, so a wid
			// already stored for another account is skipped and not counted.
			if(getMessageByWid(weiboMessage)){

				insertSingleMessage(weiboMessage,CurrentUser);

				insertLength++;
				Log.d("*************",
						">>>>>>>>"+TABLE_PRIVATE_WEI_MESSAGE+" 插入数据库"+insertLength+"条数据 wid="+weiboMessage.getId());
			}
		}
		return insertLength;
	}

	/**
	 * Only the row count matters here, so the ORDER BY has no effect on the result.
	 */
	public boolean getMessageByWid(WeiboMessage weiboMessage) {
		boolean insertFlag = false;
		String selection = "wid=?";
		Cursor c = db.query(TABLE_PRIVATE_WEI_MESSAGE, null, selection,
				new String[] { String.valueOf(weiboMessage.getId()) }, null, null, "timestamp desc");
		if(c.getCount()<=0){
			c.close();
			insertFlag = true;
		}else{
			c.close();
			insertFlag = false;
		}
		return insertFlag;
	}

	public void insertSingleMessage(WeiboMessage message,PPUser CurrentUser) {
		db.beginTransaction();
		// A message with no recipient is taken as received by the current user, and the passed
		// message object itself is filled in. Every "/50" in the head URL is removed, so "a/b/50"
		// becomes "a/b".
		if(message.getToAccount()==null||message.getToAccount().equals("")){
			message.setToAccount(CurrentUser.getAccount());
			message.setToNick(CurrentUser.getNick());
			message.setToHead(CurrentUser.getHeadUrl().replace("/50", ""));
		}
		ContentValues values = buildDatabaseBean(message,CurrentUser);
		db.insert(TABLE_PRIVATE_WEI_MESSAGE, null,
				values);
		db.setTransactionSuccessful();
		db.endTransaction();

	}

	/**
	 * bind_user_account comes from the current user, not the message, so the same message stored
	 * through two accounts gets two rows with different owners.
	 */
	protected static ContentValues buildDatabaseBean(WeiboMessage message,PPUser CurrentUser) {

		ContentValues values = new ContentValues();
		values.put("account", message.getAccount());
		values.put("bigimg", message.getBigImageUrl());
		values.put("create_at", message.getSendtime());
		values.put("wfrom", message.getFrom());
		values.put("fromurl", message.getFromUrl());
		values.put("head", message.getHead());
		values.put("isvip", message.getIsvip());
		values.put("count", message.getCount());
		values.put("mcount", message.getMcount());
		values.put("sourceCount", message.getSourceCount());
		values.put("sourceMcount", message.getSourceMcount());
		values.put("sourceWfrom", message.getSourceFrom());
		values.put("sourceTimestamp", message.getSourceTimeStamp());
		values.put("sourcenick", message.getSourceNickName());
		values.put("nick", message.getNickName());
		values.put("origtext", message.getOrigtext());
		values.put("smallimg", message.getSmallImageUrl());
		values.put("text", message.getText());
		values.put("timestamp", message.getTimeStamp());
		values.put("type", message.getType());
		values.put("user_type", message.getWhere());
		values.put("videoimg", message.getVideoimg());
		values.put("wid", message.getId());
		values.put("bind_user_account", CurrentUser.getAccount());
		values.put("tag", message.getTag());
		
		values.put("to_account", message.getToAccount());
		values.put("to_nick", message.getToNick());
		values.put("to_head", message.getToHead());
		
		WeiboMessage source = message.getSource();
		// Without a source, orig_id is left out and the inserted row gets NULL, which buildMessage
		// reads as no quoted original.
		if(source!=null)
			values.put("orig_id", source.getId());

		return values;
	}

	@Override
	public void updateData(WeiboMessage message, ContentValues values,
			String dataFlag) {
		// The values argument and dataFlag are ignored; only these five columns are rewritten, on
		// every row with this wid under any bound account.
		ContentValues contentValues = new ContentValues();
		
		contentValues.put("text", message.getText());
		contentValues.put("wid", message.getId());
		contentValues.put("smallimg", message.getSmallImageUrl());
		contentValues.put("timestamp", message.getTimeStamp());
		contentValues.put("type", message.getType());

		db.update(TABLE_PRIVATE_WEI_MESSAGE, contentValues, "wid=?",
				new String[] { String.valueOf(message.getId()) });
	}

	@Override
	public void delData(WeiboMessage t, String dataFlag) {
		db.beginTransaction();
		// Deletes every row with the message's wid, whichever account it is bound to.
		int returnFlag =db.delete(TABLE_PRIVATE_WEI_MESSAGE, "wid=?", new String[] { String.valueOf(t.getId()) });
		db.setTransactionSuccessful();
		db.endTransaction();
		Log.d("************", ">>>>>>>>"+TABLE_PRIVATE_WEI_MESSAGE+" 删除数据库"+returnFlag+"条数据");
	}

	public void delWeiBoMessage(String weiboId) {
		db.beginTransaction();
		// Same delete as delData, but takes the wid directly instead of a message.
		int returnFlag =db.delete(TABLE_PRIVATE_WEI_MESSAGE, "wid=?", new String[] { String.valueOf(weiboId) });
		db.setTransactionSuccessful();
		db.endTransaction();
		Log.d("*********", ">>>>>>>>"+TABLE_PRIVATE_WEI_MESSAGE+" 删除数据库"+returnFlag+"条数据");
	}

	public String[] getNewWeiboMessageTimeStamp(PPUser currentUser) {

		// Index 0 collects the newest timestamp the user sent and index 1 the newest one received;
		// a side with no rows stays "0". Example: sent 100 and 300, received 200 gives ["300",
		// "200"].
		String newTimeStamp[] = {"0","0"};
		Long newTimeStampLong[] = {Long.valueOf(0),Long.valueOf(0)};
		List<WeiboMessage> messagelist = new ArrayList<WeiboMessage>();
		String selection = "bind_user_account=?";
		Cursor c = db.query(TABLE_PRIVATE_WEI_MESSAGE, null, selection,
				new String[] { String.valueOf(currentUser.getAccount()) },
				null, null, "timestamp desc");
		c.moveToFirst();
		while (!c.isAfterLast()) {
			messagelist.add(buildMessage(c));
			c.moveToNext();
		}
		c.close();

		for(WeiboMessage weiboMessage : messagelist){
			if(weiboMessage.getAccount().equals(currentUser.getAccount())){
				// A running maximum is kept, so the descending query order does not affect the
				// result.
				if(newTimeStampLong[0]<Long.parseLong(weiboMessage.getTimeStamp())){
					newTimeStampLong[0] = Long.parseLong(weiboMessage.getTimeStamp());
				}
			}else{
				if(newTimeStampLong[1]<Long.parseLong(weiboMessage.getTimeStamp())){
					newTimeStampLong[1] = Long.parseLong(weiboMessage.getTimeStamp());
				}
			}
		}
		newTimeStamp[0] = newTimeStampLong[0]+"";
		newTimeStamp[1] = newTimeStampLong[1]+"";
		Log.d("************", "getNewWeiboMessageTimeStamp  "+newTimeStamp[0]+"  "+newTimeStamp[1]);
		return newTimeStamp;
	}

	public String getSendWeiboMessageTimeStamp(PPUser currentUser) {
		// Same scan as getNewWeiboMessageTimeStamp but for sent messages only; it returns "0" when
		// the user sent none.
		String newTimeStamp = "0";
		List<WeiboMessage> messagelist = new ArrayList<WeiboMessage>();
		String selection = "bind_user_account=?";
		Cursor c = db.query(TABLE_PRIVATE_WEI_MESSAGE, null, selection,
				new String[] { String.valueOf(currentUser.getAccount()) },
				null, null, "timestamp desc");
		c.moveToFirst();
		while (!c.isAfterLast()) {
			messagelist.add(buildMessage(c));
			c.moveToNext();
		}
		c.close();

		for(WeiboMessage weiboMessage : messagelist){
			if(weiboMessage.getAccount().equals(currentUser.getAccount())){
				if(Long.parseLong(newTimeStamp)<Long.parseLong(weiboMessage.getTimeStamp())){
					newTimeStamp = weiboMessage.getTimeStamp();
				}
			}
		}
		return newTimeStamp;
	}
	
	/**
	 * 获取发出和收到的消息中最小的时间戳
	 * @param currentUser
	 * @return
	 */
	public String[] getOldWeiboMessageTimeStamp(PPUser currentUser) {

		// Both entries start at 2000000000 as an upper bound and are lowered to the oldest sent
		// (index 0) and received (index 1) timestamp. A side with no rows, or only timestamps at
		// or above the bound, returns "2000000000" unchanged.
		String newTimeStamp[] = {"2000000000","2000000000"};
		List<WeiboMessage> messagelist = new ArrayList<WeiboMessage>();
		String selection = "bind_user_account=?";
		Cursor c = db.query(TABLE_PRIVATE_WEI_MESSAGE, null, selection,
				new String[] { String.valueOf(currentUser.getAccount()) },
				null, null, "timestamp desc");
		c.moveToFirst();
		while (!c.isAfterLast()) {
			messagelist.add(buildMessage(c));
			c.moveToNext();
		}
		c.close();

		for(WeiboMessage weiboMessage : messagelist){
			if(weiboMessage.getAccount().equals(currentUser.getAccount())){
				if(Long.parseLong(newTimeStamp[0])>Long.parseLong(weiboMessage.getTimeStamp())){
					newTimeStamp[0] = weiboMessage.getTimeStamp();
				}
			}else{
				if(Long.parseLong(newTimeStamp[1])>Long.parseLong(weiboMessage.getTimeStamp())){
					newTimeStamp[1] = weiboMessage.getTimeStamp();
				}
			}
		}
		return newTimeStamp;
	}
	
	/**
	 * 查询具体私信发件人的全部私信
	 * @param CurrentUser
	 * @param toAccount
	 * @return
	 */
	public List<WeiboMessage> selectDataByUserAccount(PPUser CurrentUser,String toAccount) {

		List<WeiboMessage> messagelist = new ArrayList<WeiboMessage>();
		
		// Same two directions as getAllMessageByUserAndAccount, but sorted oldest first.
		String selection = "(to_account=? and account=?) or (account=? and to_account=?)";
		String[] selectionArgs = { String.valueOf(CurrentUser.getAccount()), String.valueOf(toAccount),
				String.valueOf(CurrentUser.getAccount()), String.valueOf(toAccount) };
		Cursor c = db.query(TABLE_PRIVATE_WEI_MESSAGE, null, selection,
				selectionArgs, null, null, "timestamp asc");
		c.moveToFirst();
		while (!c.isAfterLast()) {
			messagelist.add(buildMessage(c));
			c.moveToNext();
		}
		c.close();


		return messagelist;
	}

}
