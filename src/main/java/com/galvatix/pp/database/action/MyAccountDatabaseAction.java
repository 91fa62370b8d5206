/*
 * Keeps the locally stored accounts, with their tokens and bind flag, in the wei_user table.
 * insertData replaces the whole table with the given list and skips accounts already inserted.
 * insertPPUser adds a single account unless a bound row for that account already exists. The read
 * methods filter on is_bind_pp=1 and either build PPUser objects through the inherited
 * createPPUserBean or return an open cursor. getWeiboToken reads the token pair of one account.
 */
package com.galvatix.pp.database.action;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bean.PPUser;

import java.util.ArrayList;
import java.util.List;

public class MyAccountDatabaseAction extends DataBaseAction<PPUser, String, String> {
    public static final String TABLE_WEI_USER = "wei_user";
    /**
     * The CREATE statement is the table name followed by the inherited userTable column text,
     * built once per instance.
     */
    String sql_create_wei_user = "create table " + TABLE_WEI_USER + userTable;

    public MyAccountDatabaseAction(Context context) {
        super(context);
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        db.execSQL(sql_create_wei_user);

    }

    @Override
    public void DropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_WEI_USER);
    }

    @Override
    public void clearTable() {
        db.delete(TABLE_WEI_USER, null, null);
        db.close();
    }

    @Override
    public List<PPUser> selectData(String dataType, String account) {

        return null;
    }

    @Override
    public int insertData(List<PPUser> list, String token, String key) {
        // token and key are not used. The table is emptied first, so a null or empty list removes
        // all accounts and returns 0.
        clearWeiUserData();
        if (list != null && !list.isEmpty()) {
            insertWeiUser(list);
            // Returns list.size() even if some duplicate accounts were skipped.
            return list.size();
        }
        return 0;
    }

    private void clearWeiUserData() {
        db.delete(TABLE_WEI_USER, null, null);
    }

    private void insertWeiUser(List<PPUser> list) {
        if (list != null && !list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                PPUser weuser = list.get(i);
                Cursor c = db.query(TABLE_WEI_USER, null, null, null, null, null,
                        null);
                // hasPPUser checks the rows inserted so far, so an account that repeats within the
                // list is stored once.
                if (!hasPPUser(weuser)) {
                    ContentValues cv = createDatabaseBean(weuser);
                    db.insert(TABLE_WEI_USER, null, cv);
                }
                c.close();
            }
        }
    }


    public boolean hasBindUser(PPUser user) {
        // Only rows with is_bind_pp=1 count, so a row for the same account that is not marked
        // bound yields false.
        String where = "account=?" + " and is_bind_pp=1";
        Cursor c = db.query(TABLE_WEI_USER, null, where, new String[]{String.valueOf(user.getAccount())}, null, null, null);
        if (c != null && c.getCount() > 0) {
            c.close();
            return true;
        } else {
            c.close();
            return false;
        }
    }

    public void insertPPUser(PPUser user) {
        // Because hasBindUser ignores unbound rows, an account already stored with is_bind_pp 0
        // can get a second row here.
        if (!hasBindUser(user)) {
            ContentValues cv = createDatabaseBean(user);
            db.insert(TABLE_WEI_USER, null, cv);
        }
    }

    public String[] getWeiboToken(PPUser weiUser) {
        String[] res = null;
        String where = "account=?";
        Cursor c = db.query(TABLE_WEI_USER, new String[]{"_id", "token", "token_secret"}, where,
                new String[]{String.valueOf(weiUser.getAccount())}, null, null, null);
        // Returns {token, token_secret} only when exactly one row has this account; zero matching
        // rows or several give null.
        if (c.getCount() == 1) {
            c.moveToFirst();
            res = new String[]{c.getString(c.getColumnIndex("token")), c.getString(c.getColumnIndex("token_secret"))};
        }
        c.close();
        return res;

    }
    public List<PPUser> getAllBindPPUser(){
        List<PPUser>list=new ArrayList<PPUser>();
        // Bound accounts are ordered by type descending, so rows of the same type come out
        // together.
        Cursor c=db.query(TABLE_WEI_USER, null,"is_bind_pp=1", null, null, null, "type desc");
        if(c != null&&c.getCount()>0){
            for(int i=0;i<c.getCount();i++){
                c.moveToPosition(i);
                PPUser user=createPPUserBean(c);
               list.add(user);
            }
        }
        c.close();
        return list;
    }
    public List<PPUser> getAllBindPPUserOfTencent(){
        List<PPUser>list=new ArrayList<PPUser>();
        // Same as getAllBindPPUser but limited to type 'tencent' and ordered by nick.
        Cursor c=db.query(TABLE_WEI_USER, null,"is_bind_pp=1 and type='tencent'", null, null, null, "nick asc");
        if(c != null&&c.getCount()>0){
            for(int i=0;i<c.getCount();i++){
                c.moveToPosition(i);
                PPUser user=createPPUserBean(c);
               list.add(user);
            }
        }
        c.close();
        return list;
    }
    public List<PPUser> getAllBindPPUserOfSina(){
        List<PPUser>list=new ArrayList<PPUser>();
        // Same as getAllBindPPUser but limited to type 'sina' and ordered by nick.
        Cursor c=db.query(TABLE_WEI_USER, null,"is_bind_pp=1 and type='sina'", null, null, null, "nick asc");
        if(c != null&&c.getCount()>0){
            for(int i=0;i<c.getCount();i++){
                c.moveToPosition(i);
                PPUser user=createPPUserBean(c);
               list.add(user);
            }
        }
        c.close();
        return list;
    }

    public Cursor queryAllBindUser() {
        // The cursor is returned open and ordered by _id, which is insertion order; the caller
        // must close it.
        Cursor c = db.query(TABLE_WEI_USER, null, "is_bind_pp=1", null, null, null, "_id");
        return c;
    }

    @Override
    public void updateData(PPUser data, ContentValues v, String id) {
    }

    @Override
    public void delData(PPUser data, String dataid) {
    }

    private boolean hasPPUser(PPUser weuser) {
        boolean isExist = false;
        // Loads every row and compares account in Java with equals instead of filtering in SQL,
        // stopping at the first match.
        Cursor c = db.query(TABLE_WEI_USER, null, null, null, null, null,
                null);
        if (c != null && c.getCount() > 0) {
            for (int i = 0; i < c.getCount(); i++) {
                c.moveToPosition(i);
                String account = c.getString(c.getColumnIndex("account"));
                if (account.equals(weuser.getAccount())) {
                    isExist = true;
                    break;
                }
            }
        }
        c.close();
        return isExist;
    }
}
