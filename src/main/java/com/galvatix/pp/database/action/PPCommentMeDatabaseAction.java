/*
 * Caches messages for each bound account in wei_comment_me; uid holds the bound account and
 * account holds the message author's account. insert writes a batch of PPMessage objects in one
 * transaction. queryAll returns a bound account's rows newest first. getLocalNewestMessage and
 * getLocalOldestMessage return the id and timestamp at either end of that range. clearTable trims
 * each uid down to its 20 newest rows by timestamp and then closes db.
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

public class PPCommentMeDatabaseAction extends DataBaseAction<PPUser, String, String> {

    public static final String TABLE_NAME = "wei_comment_me";
    private static final String SQL_CREATE_TABLE = "create table " + TABLE_NAME + "("
            + "_id integer primary key autoincrement," + "uid text," + "account text,"
            + "nick text," + "sourcenick text,"
            + "wid long," + "orig_id long," + "text text," + "origtext text," + "count integer,"
            + "mcount integer," + "wfrom text," + "timestamp long," + "source_small_img text,"
            + "source_big_img text," + "source_video_img text,"
            + "sourceCount integer," + "sourceMcount integer," + "sourceWfrom text,"
            + "sourceTimestamp long," + "fromurl text," + "head text,"
            + "smallimg text," + "bigimg text," + "videoimg text,"
            + "create_at text," + "location text," + "type integer," + "isvip boolean,"
            + "user_type integer," + "bind_user_account text" + ");";

    public PPCommentMeDatabaseAction(Context context) {
        super(context);
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        // Logs the table name and the full SQL before executing it.
        Logger.d(this, "创建数据表"+TABLE_NAME);
        Logger.d(this, SQL_CREATE_TABLE);
        db.execSQL(SQL_CREATE_TABLE);

    }

    @Override
    public void DropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
    }

    /** 清除热备表,对于每一个用户,只保留最新的二十条微博 */
    public void clearTable() {
        // All deletes run in one transaction. If any of them throws, the exception is printed and
        // endTransaction runs without setTransactionSuccessful, so none of the deletes are kept.
        try{
            db.beginTransaction();
            // The first argument, true, makes the query DISTINCT, so each uid is visited once.
            Cursor c = db.query(true, TABLE_NAME, new String[] {
                "uid"
            }, null, null, null, null, null, null);
            if (c.getCount() > 0) {
                for (int i = 0; i < c.getCount(); i++) {
                    c.moveToPosition(i);
                    String uid = c.getString(c.getColumnIndex("uid"));
                    // Deletes this uid's rows that are not among its 20 highest timestamps. For
                    // example, a uid with 25 rows loses its 5 oldest, and one with 12 rows loses
                    // none. When several rows tie at the cut-off timestamp, which of them survive
                    // depends on the order SQLite returns them in.
                    String where = "uid=?" + " and _id not in (select _id from "
                            + TABLE_NAME + " where uid=?" + " order by timestamp desc limit 20)";
                    db.delete(TABLE_NAME, where, new String[]{String.valueOf(uid), String.valueOf(uid)});
                }
            }
            c.close();
            db.setTransactionSuccessful();
           }catch(Exception e){
            e.printStackTrace();
        }finally{
            db.endTransaction();
            // db is closed after the transaction ends, whether or not the trimming succeeded.
            db.close();
        }
    }

    public List<PPUser> selectData(String dataType, String account) {

        return null;
    }

    public int insertData(List<PPUser> list, String token, String key) {
        return 0;
    }

    public void updateData(PPUser data, ContentValues v, String id) {
    }

    public void delData(PPUser data, String dataid) {
    }

    /**
     * 查询所有
     */
    public Cursor queryAll(PPUser weiuser) {
        // Returns an open cursor over the rows whose uid is the bound account, newest first; the
        // caller must close it.
        Cursor c = db.query(TABLE_NAME, null, "uid=?", new String[]{String.valueOf(weiuser.getAccount())},
                null, null, "timestamp desc");
        return c;
    }

    public void insert(List<PPMessage> weiboList, PPUser weibouser) {
        // A null or empty list returns before any transaction starts.
        if (weiboList == null || weiboList.isEmpty()) {
            return;
        }
        // The whole batch shares one transaction. If any message throws, for example because
        // getUser() returns null, the exception is printed and not rethrown, and no row from the
        // batch is kept.
        db.beginTransaction();
        try {
            for (int i = 0; i < weiboList.size(); i++) {
                PPMessage wb = weiboList.get(i);
                ContentValues cv = new ContentValues();
                cv.put("account", wb.getUser().getAccount());
                cv.put("nick", wb.getUser().getNick());
                cv.put("wid", wb.getId());
                cv.put("text", wb.getText());
                cv.put("count", wb.getCount());
                cv.put("mcount", wb.getMcount());
                cv.put("wfrom", wb.getFrom());
                cv.put("timestamp", wb.getTimestamp());
                // uid ties the row to the bound user; queryAll, clearTable and the newest/oldest
                // lookups all filter on it.
                cv.put("uid", weibouser.getAccount());
                // Source columns are filled only for messages that have a source; otherwise they
                // stay NULL.
                if (wb.getSource() != null) {
                    cv.put("orig_id", wb.getSource().getId());
                    cv.put("sourceCount", wb.getSource().getCount());
                    cv.put("sourceMcount", wb.getSource().getMcount());
                    cv.put("sourceWfrom", wb.getSource().getFrom());
                    cv.put("sourceTimestamp", wb.getSource().getTimestamp());
                    cv.put("origtext", wb.getSource().getText());
                    cv.put("sourcenick", wb.getSource().getUser().getNick());
                    cv.put("source_small_img", wb.getSource().getImageUrl());
                    cv.put("source_big_img", wb.getSource().getBigImageUrl());
                    cv.put("source_video_img", wb.getSource().getVideoImageUrl());
                }
                // head stays null when the URL is null or empty; otherwise the URL is stored
                // unchanged.
                String head = null;
                if (wb.getUser().getHeadUrl() != null && !wb.getUser().getHeadUrl().equals("")) {
                    if (wb.getUser().getType() == 1) {
                        head = wb.getUser().getHeadUrl();
                    } else {
                        head = wb.getUser().getHeadUrl();
                    }
                }
                cv.put("head", head);
                cv.put("smallimg", wb.getImageUrl());
                cv.put("bigimg", wb.getBigImageUrl());
                cv.put("videoimg", wb.getVideoImageUrl());
                cv.put("type", wb.getType());
                cv.put("isvip", wb.getUser().isVip());
                cv.put("user_type", wb.getUser().getType());
                db.insert(TABLE_NAME, null, cv);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /** 获取本地最新的一条记录 */
    public PPMessage getLocalNewestMessage(PPUser weiuser) {
        // The subquery finds the largest timestamp for this uid. If several rows share it, the
        // first row returned is used. Only the id and timestamp are set on the result, and null is
        // returned when nothing is stored for the uid.
        String where = "uid=?" + " and timestamp=(select max(timestamp) from "
                + TABLE_NAME + " where uid=?" + ")";
        String[] select = {
                "_id", "wid", "account", "timestamp"
        };
        String account = String.valueOf(weiuser.getAccount());
        Cursor c = db.query(TABLE_NAME, select, where, new String[]{account, account}, null, null, null);
        PPMessage tempWb = null;
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            tempWb = new PPMessage();
            tempWb.setId(c.getLong(c.getColumnIndex("wid")));
            tempWb.setTimestamp(c.getLong(c.getColumnIndex("timestamp")));
            c.close();
        } else {
            if (c != null) {
                c.close();
            }
        }
        return tempWb;
    }

    /** 获取本地最久远的一条记录 */
    public PPMessage getLocalOldestMessage(PPUser weiuser) {
        // Mirrors getLocalNewestMessage but uses min(timestamp), so the result is the earliest
        // cached message for the uid, or null when there is none.
        String where = "uid=?" + " and timestamp=(select min(timestamp) from "
                + TABLE_NAME + " where uid=?" + ")";
        String[] select = {
                "_id", "wid", "account", "timestamp"
        };
        String account = String.valueOf(weiuser.getAccount());
        Cursor c = db.query(TABLE_NAME, select, where, new String[]{account, account}, null, null, null);
        PPMessage tempWb = null;
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            tempWb = new PPMessage();
            tempWb.setId(c.getLong(c.getColumnIndex("wid")));
            tempWb.setTimestamp(c.getLong(c.getColumnIndex("timestamp")));
            c.close();
        } else {
            if (c != null) {
                c.close();
            }
        }
        return tempWb;
    }
}
