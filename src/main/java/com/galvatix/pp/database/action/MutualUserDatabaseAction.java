/*
 * Caches, for each bound account, a list of that account's friends in the mutual_user table and
 * reads the list back in sorted order. insertData(list, me) first deletes every row whose
 * user_account is me's account. It then inserts each friend keyed by the pair (user_account,
 * account) and skips pairs already present. Each row gets a sort_key built from the friend's nick,
 * and getAllBindPPUser returns me's rows in that order. Rows are turned back into PPUser objects
 * by the inherited createPPUserBean, and all reads and writes go through the inherited db field.
 */
package com.galvatix.pp.database.action;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bean.PPUser;
import com.galvatix.pp.utils.PinyinUtil;
import com.galvatix.pp.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class MutualUserDatabaseAction extends DataBaseAction<PPUser, String, String> {

    public static final String TABLE_NAME = "mutual_user";
    /**
     * user_account holds the bound user's account and account holds the friend's account, matching
     * what createDatabaseBean writes.
     */
    public static final String SQL_CREATE_TABLE = "create table " + TABLE_NAME + "(_id integer primary key autoincrement,"
            + "user_account string not null,"
            + "account string not null,"
            + "nick string,"
            + "sex string,"
            + "domain string,"
            + "type string,"
            + "email string,"
            + "location string,"
            + "city_code string,"
            + "province_code string,"
            + "fansnum integer,"
            + "idolnum integer,"
            + "tweetnum integer,"
            + "introduction string,"
            + "issent integer,"
            + "isvip integer,"
            + "ismyblack integer,"
            + "ismyfans integer,"
            + "ismyidol integer,"
            + "verifyinfo string,"
            + "bind_uid string,"
            + "bind_username string,"
            + "bind_nickname string,"
            + "token string,"
            + "token_secret string,"
            + "head string,"
            + "worder integer, integer,"
            + "is_bind_pp integer, " 
            + "sort_key string" + ");";


    public MutualUserDatabaseAction(Context context) {
        super(context);
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_TABLE);

    }

    @Override
    public void DropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
    }

    @Override
    public void clearTable() {
        // Deletes the cached friends of every bound user, not just one, and then closes db.
        db.delete(TABLE_NAME, null, null);
        db.close();
    }

    @Override
    public List<PPUser> selectData(String dataType, String account) {

        return null;
    }

    @Override
    public int insertData(List<PPUser> list, String token, String key) {
        return 0;
    }

    public int insertData(List<PPUser> list, PPUser me) {
        // Old rows for me are deleted before the null or empty check, so a null or empty list
        // leaves me with nothing cached and returns 0.
        clearWeiUserData(me);
        if (list != null && !list.isEmpty()) {
            insertWeiUser(list, me);
            // Returns list.size() even when entries were skipped as duplicates; for example, a
            // list of 3 in which two entries share an account inserts 2 rows and still returns 3.
            return list.size();
        }
        return 0;
    }

    private void insertWeiUser(List<PPUser> list, PPUser me) {
        if (list != null && !list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                PPUser weuser = list.get(i);
                // getWeiUserByUser returns true only when the pair is absent. Earlier entries are
                // already inserted by the time later ones are checked, so a repeated account in
                // the same list is stored only once.
                if (getWeiUserByUser(weuser, me)) {
                    Cursor c = db.query(TABLE_NAME, null, null, null, null, null, null);
                    ContentValues cv = createDatabaseBean(weuser, me);
                    // Each insert is a separate statement with no surrounding transaction, so a
                    // failure partway leaves the earlier rows in place.
                    db.insert(TABLE_NAME, null, cv);
                    c.close();
                }
            }
        }
    }

    private boolean getWeiUserByUser(PPUser weuser, PPUser me) {
        String where = "user_account=?" + " and " + "account=?";
        // me's account is bound to user_account and the friend's account to account, the same
        // columns createDatabaseBean fills; the method returns true when no row matches.
        Cursor c = db.query(TABLE_NAME, null, where,
                new String[]{String.valueOf(me.getAccount()), String.valueOf(weuser.getAccount())},
                null, null, null);
        if (c.getCount() <= 0) {
            c.close();
            return true;
        } else {
            c.close();
            return false;
        }
    }

    /**
     *
     * @param weuser 绑定用户的好友
     * @param me 绑定用户
     */
    private ContentValues createDatabaseBean(PPUser weuser, PPUser me) {
        // Columns left unset here, such as token and token_secret, are stored as NULL.
        ContentValues cv = new ContentValues();
        cv.put("user_account", me.getAccount());
        cv.put("account", weuser.getAccount());
        cv.put("bind_uid", weuser.getBid());
        cv.put("bind_nickname", weuser.getNick());
        cv.put("bind_username", weuser.getAccount());
        cv.put("city_code", weuser.getCity_code());
        cv.put("domain", weuser.getDomain());
        cv.put("email", weuser.getEmail());
        cv.put("fansnum", weuser.getFanNum());
        cv.put("idolnum", weuser.getIdolNum());
        cv.put("introduction", weuser.getIntroduction());
        cv.put("is_bind_pp", weuser.isIs_bind_pp() ? 1 : 0);
        cv.put("ismyblack", weuser.isMyBlack() ? 1 : 0);
        cv.put("ismyfans", weuser.isMyfans() ? 1 : 0);
        cv.put("ismyidol", weuser.isMyidol() ? 1 : 0);
        cv.put("issent", weuser.isIsent() ? 1 : 0);
        cv.put("isvip", weuser.isVip() ? 1 : 0);
        cv.put("location", weuser.getCity_code());
        cv.put("nick", weuser.getNick());
        cv.put("province_code", weuser.getProvince_code());
        cv.put("sex", weuser.getSex());
        cv.put("tweetnum", weuser.getTweetNum());
        cv.put("type", weuser.getType());
        cv.put("verifyinfo", weuser.getVerifyInfo());
        cv.put("head", weuser.getHeadUrl());
        // The key is uppercased again here, which also uppercases any non-Han characters that
        // getSortKey copied as they were; for example, the nick "ab" gives "AB".
        cv.put("sort_key", getSortKey(weuser.getNick()).toUpperCase());
        return cv;
    }

    /**
     * Builds the key one character at a time. Non-Han characters are copied unchanged. Each Han
     * character H is replaced by P + " " + H + " ", where P is the uppercased
     * PinyinUtil.hanziToPinyin result for H. So "x" followed by H yields "x" + P + " " + H + " ".
     * A null nick throws NullPointerException at nick.length().
     */
    private String getSortKey(String nick) {
        StringBuffer sortKeyBf = new StringBuffer();
        int len = nick.length();
        for (int i = 0; i < len; i++) {
            char chara = nick.charAt(i);

            if (StringUtil.ishanzi(chara)) {
                String s = PinyinUtil.hanziToPinyin(String.valueOf(chara));
                sortKeyBf.append(s.toUpperCase()).append(" ").append(chara).append(" ");
            } else {
                sortKeyBf.append(chara);
            }
        }
        return sortKeyBf.toString();
    }

    @Override
    public void updateData(PPUser data, ContentValues v, String id) {

    }

    @Override
    public void delData(PPUser data, String dataid) {
    }

    private void clearWeiUserData(PPUser me) {
        String where = "user_account=?";
        // Removes only the rows owned by me's account; other bound users' cached friends stay.
        db.delete(TABLE_NAME, where, new String[]{String.valueOf(me.getAccount())});
    }

    public List<PPUser> getAllBindPPUser(PPUser me) {
        List<PPUser> temp = new ArrayList<PPUser>();
        Cursor c = db.query(TABLE_NAME, null, "user_account=?",
                new String[]{String.valueOf(me.getAccount())}, null, null, "sort_key asc");
        if (c != null && c.getCount() > 0) {
            for (int i = 0; i < c.getCount(); i++) {
                c.moveToPosition(i);
                PPUser user = createPPUserBean(c);
                temp.add(user);
            }
        }
        c.close();
        return temp;
    }

    public boolean hasData(PPUser me) {
        String where = "user_account=?";
        Cursor c = db.query(TABLE_NAME, null, where, new String[]{String.valueOf(me.getAccount())}, null, null, null);
        // True when at least one cached friend row exists for me's account.
        if (c.getCount() > 0) {
            c.close();
            return true;
        } else {
            c.close();
            return false;
        }
    }
}
