/*
 * Opens the pp_weibo.db database and hands all table work to a fixed set of DataBaseAction
 * objects, one per table group. The constructor builds fifteen actions, each with a null context,
 * and appends them to one list. SQLiteOpenHelper calls onCreate on a new database, which runs
 * every action's createTable in list order. It calls onUpgrade when the stored version is below
 * the requested one, which runs every action's reCreateTable. The two nested classes only hold
 * column-name strings for other code to share; this class itself never reads them.
 */
package com.galvatix.pp.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bean.PPMessage;
import com.bean.PPUser;
import com.bean.UserTokenInfo;
import com.bean.WeiboMessage;
import com.galvatix.pp.database.action.AppKeyDataBaseAction;
import com.galvatix.pp.database.action.ContentLibraryDatabaseAction;
import com.galvatix.pp.database.action.ContentLibraryManagerDatabaseAction;
import com.galvatix.pp.database.action.DataBaseAction;
import com.galvatix.pp.database.action.IdolsDatabaseAction;
import com.galvatix.pp.database.action.MoreWeiboSyncDataBaseAction;
import com.galvatix.pp.database.action.MutualUserDatabaseAction;
import com.galvatix.pp.database.action.MyAccountDatabaseAction;
import com.galvatix.pp.database.action.PPCommentMeDatabaseAction;
import com.galvatix.pp.database.action.PPMentionMeDatabaseAction;
import com.galvatix.pp.database.action.PPMessageDatabaseAction;
import com.galvatix.pp.database.action.PPSingleTopicDatabaseAction;
import com.galvatix.pp.database.action.PPTopicTrackDatabaseAction;
import com.galvatix.pp.database.action.PrivateMessageRecordDatabaseAction;
import com.galvatix.pp.database.action.SendRecordDatabaseAction;
import com.galvatix.pp.database.action.SpecialFriendDatabaseAction;

import java.util.ArrayList;
import java.util.List;

public class WeiSqliteOpenHelper extends SQLiteOpenHelper {
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade the next time an existing file
	 * stored at a lower version is opened through the one-argument constructor; that path ignores
	 * which versions are involved.
	 */
	public static final int DATABASE_VERSION = 23;
	public static final String DATABASE_NAME = "pp_weibo.db";
	/**
	 * Filled once in the constructor and only iterated afterwards; its insertion order is the
	 * order in which tables are created and re-created, so moving an entry changes which
	 * createTable runs first.
	 */
	private List<DataBaseAction<?, ?, ?>> DataBaseActions = new ArrayList<DataBaseAction<?, ?, ?>>();

	/**
	 * Column-name strings for user rows; ORDER is stored as worder, since order alone is an SQL
	 * keyword and would need quoting as a column name.
	 */
	public static class WeiUserColumns {
		public static final String ACCOUNT = "account";
		public static final String TYPE = "type";
		public static final String ISMYFANS = "ismyfans";
		public static final String ISMYIDOL = "ismyidol";
		public static final String ISMYBLACK = "ismyblack";
		public static final String _ID = "_id";
		public static final String NICK = "nick";
		public static final String HEAD = "head";
		public static final String INTODUCTION = "introduction";
		public static final String TWEETNUM = "tweetnum";
		public static final String IDOLNUM = "idolnum";
		public static final String FANSNUM = "fansnum";
		public static final String ISVIP = "isvip";
		public static final String VERIFYINFO = "verifyinfo";
		public static final String SEX = "sex";
		public static final String EMAIL = "email";
		public static final String LOCATION = "location";
		public static final String CITY_CODE = "city_code";
		public static final String PROVINCE_CODE = "province_code";
		public static final String DOMAIN = "domain";
		public static final String ORDER = "worder";
		public static final String ISSENT = "issent";

		public static final String BIND_USERNAME = "bind_username";
		public static final String BIND_NICKNAME = "bind_nickname";
		public static final String BIND_UID = "bind_uid";
		public static final String IS_BIND_PP = "is_bind_pp";

		public static final String TOKEN = "token";
		public static final String TOKEN_SECRET = "token_secret";
	}

	/**
	 * Column-name strings for message rows; FROM is stored as wfrom for the same keyword reason,
	 * and mixed-case names such as sourceMcount still match any case because SQLite compares
	 * column names case-insensitively.
	 */
	public static class MessagesColumns {
		public static final String TYPE = "type";
		public static final String _ID = "_id";
		public static final String NICK = "nick";
		public static final String TONICK = "to_nick";
		public static final String HEAD = "head";
		public static final String SOURCENICK = "sourcenick";

		public static final String TOHEAD = "to_head";
		public static final String ACCOUNT = "account";
		public static final String TOACCOUNT = "to_account";
		public static final String CREATE_AT = "create_at";
		public static final String FROMURL = "fromurl";
		public static final String FROM = "wfrom";
		public static final String MCOUNT = "mcount";
		public static final String SOURCEMCOUNT = "sourceMcount";
		public static final String COUNT = "count";
		public static final String SOURCECOUNT = "sourceCount";
		public static final String SOURCEFROM = "sourceWfrom";
		public static final String SOURCETIMESTAMP = "sourceTimestamp";
		public static final String ISVIP = "isvip";
		public static final String BIGIMG = "bigimg";
		public static final String SMALLIMG = "smallimg";
		public static final String VIDEOIMG = "videoimg";
		public static final String SOURCE_BIG_IMG = "source_big_img";
		public static final String SOURCE_SMALL_IMG = "source_small_img";
		public static final String SOURCE_VIDEO_IMG = "source_video_img";
		public static final String LOCATION = "location";
		public static final String TAG = "tag";
		public static final String UID = "uid";
		public static final String WID = "wid";
		public static final String ORIGTEXT = "origtext";
		public static final String TEXT = "text";
		public static final String ORIG_ID = "orig_id";
		public static final String TIMESTAMP = "timestamp";

		public static final String BIND_USER_ACCOUNT = "bind_user_account";

		public static final String USER_TYPE = "user_type";
	}

	/**
	 * Only passes name, factory and version to SQLiteOpenHelper and registers the actions; no
	 * database is opened here, because SQLiteOpenHelper opens lazily on the first
	 * getWritableDatabase or getReadableDatabase call.
	 */
	public WeiSqliteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		// Each action gets a null context; the calls this class makes on them, createTable and
		// reCreateTable, receive the database explicitly.
		DataBaseAction<PPUser, ?, ?> myAccountDatabaseAction = new MyAccountDatabaseAction(null);
		// Variable names do not all match the class they hold: this one holds a
		// SpecialFriendDatabaseAction, and microFriendsDatabaseAction below holds a
		// PPSingleTopicDatabaseAction.
		DataBaseAction<PPUser, ?, ?> recentReplayDatabaseAction = new SpecialFriendDatabaseAction(null);
		DataBaseAction<PPUser, ?, ?> idolsDatabaseAction = new IdolsDatabaseAction(null);
		DataBaseAction<UserTokenInfo, ?, ?> appKeyDataBaseAction = new AppKeyDataBaseAction(null);
		DataBaseAction<PPUser, ?, ?> contentLibraryDatabaseAction = new ContentLibraryDatabaseAction(null);
		DataBaseAction<PPUser, ?, ?> messagesDatabaseAction = new PPMessageDatabaseAction(null);
		DataBaseAction<WeiboMessage, ?, ?> privateMessageDatabaseAction = new PrivateMessageRecordDatabaseAction(null);
		DataBaseAction<PPUser, ?, ?> mutualUserDatabaseAction = new MutualUserDatabaseAction(null);
		DataBaseAction<PPUser, ?, ?> mentionMeDatabaseAction = new PPMentionMeDatabaseAction(null);
		DataBaseAction<PPUser, ?, ?> commentMeDatabaseAction = new PPCommentMeDatabaseAction(null);
		DataBaseAction<PPMessage, PPUser, ?> sendRecordDatabaseAction = new SendRecordDatabaseAction(null);
		DataBaseAction<String, String, String> moreWeiboSyncDataBaseAction = new MoreWeiboSyncDataBaseAction(null);
		DataBaseAction<PPUser, ?, ?> microFriendsDatabaseAction = new PPSingleTopicDatabaseAction(null);
		DataBaseAction<PPUser, ?, ?> topicTrackDatabaseAction = new PPTopicTrackDatabaseAction(null);
		DataBaseAction<PPUser, String, String> contentLibraryManagerDatabaseAction = new ContentLibraryManagerDatabaseAction(
				null);

		// Registration order differs from declaration order: idols is added before recentReplay
		// (the special-friend action), so its table is created first.
		DataBaseActions.add(myAccountDatabaseAction);
		DataBaseActions.add(idolsDatabaseAction);
		DataBaseActions.add(recentReplayDatabaseAction);
		DataBaseActions.add(appKeyDataBaseAction);
		DataBaseActions.add(contentLibraryDatabaseAction);
		DataBaseActions.add(messagesDatabaseAction);
		DataBaseActions.add(privateMessageDatabaseAction);
		DataBaseActions.add(mutualUserDatabaseAction);
		DataBaseActions.add(mentionMeDatabaseAction);
		DataBaseActions.add(commentMeDatabaseAction);
		DataBaseActions.add(sendRecordDatabaseAction);
		DataBaseActions.add(moreWeiboSyncDataBaseAction);
		DataBaseActions.add(microFriendsDatabaseAction);
		DataBaseActions.add(topicTrackDatabaseAction);
		DataBaseActions.add(contentLibraryManagerDatabaseAction);
	}

	/**
	 * Fixed file name, default cursor factory (null) and the current DATABASE_VERSION.
	 */
	public WeiSqliteOpenHelper(Context context) {
		this(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Runs only for a new database file; SQLiteOpenHelper wraps onCreate in a transaction, so an
	 * exception from any action's createTable rolls back the tables made by the actions before it.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		for (DataBaseAction<?, ?, ?> dataBaseAction : DataBaseActions) {
			dataBaseAction.createTable(db);
		}
	}

	/**
	 * Ignores oldVersion and newVersion: an upgrade from 22 to 23 and one from 1 to 23 take the
	 * same path, every action's reCreateTable, inside the helper's transaction.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		reCreateTable(db);
	}

	/**
	 * Public so other code can also reset the schema on a database it already holds; what each
	 * reCreateTable does is up to the action, and ContentLibraryDatabaseAction's does nothing.
	 */
	public void reCreateTable(SQLiteDatabase db) {
		for (DataBaseAction<?, ?, ?> dataBaseAction : DataBaseActions) {
			dataBaseAction.reCreateTable(db);
		}
	}

}
