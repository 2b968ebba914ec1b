/*
 * Keeps user account rows in a separate SQLite file, user.db, through its own DatabaseHelper
 * singleton. This constructor only fetches the helper, so open() must run before any other call,
 * or m_sqliteDatabase is still null. selectUserTable sets the static current table name and CREATE
 * statement, which all instances share. createTable executes that statement, and the delete,
 * insert and update methods act on that table. close() closes the shared helper and so affects
 * every instance.
 */
package com.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.tech.struct.StructAccount;

/**
 * 用户账号数据库
 */
public class UserDataBase {
	public static String KEY_ID = "_id";

	public static String TABLE_ACCOUNT = "table_account";
	public static String KEY_USER_ACCOUNT = "user_account";
	public static String KEY_USER_USER_NAME = "user_name";
	public static String KEY_USER_PASSWORD = "user_password";
	public static String KEY_USER_REMEMBER = "user_remember";
	public static String KEY_USER_TYPE = "user_login";
	public static String KEY_USER_IP = "user_ip";
	public static String KEY_USER_PORT = "user_port";
	public static String KEY_USER_UID = "user_uid";

	private static String DB_NAME = "user.db";
	/**
	 * Static, so selecting a table in one instance changes it for all.
	 */
	private static String DB_TABLE = "";

	/**
	 * Prefix for deleteTable; the table name is appended directly.
	 */
	private static String NAME_TABLE_DELETE = "DROP TABLE ";
	private static String DB_CREATE_DRIVE_TABLE = "";
	private static int DB_VERSION = 1;

	private final String TAG = "SmartPanel_" + getClass().getSimpleName();

	private Context m_context = null;
	private SQLiteDatabase m_sqliteDatabase = null;
	private DatabaseHelper m_databaseHelper = null;

	public UserDataBase(Context cxt) {
		m_context = cxt;
		m_databaseHelper = DatabaseHelper.getInstance(m_context);
	}

	public int getVersion()
	{
		return m_sqliteDatabase.getVersion();
	}
	
	/**
	 * 初始化SQLiteDatabase.
	 * 
	 * @throws SQLException
	 */
	public void open() throws SQLException {
		// Must come before every query; repeated calls return the helper's cached connection while
		// it stays open.
		m_sqliteDatabase = m_databaseHelper.getWritableDatabase();
	}

	public boolean isOpen()
	{
		// Throws NullPointerException if open() has not been called.
		return m_sqliteDatabase.isOpen();
	}
	/**
	 * 创建表.
	 */
	public void createTable() {
		Log.d(TAG, "DB_CREATE_DRIVE_TABLE = " + DB_CREATE_DRIVE_TABLE);
		// Throws SQLException if the table already exists, because the statement has no IF NOT
		// EXISTS.
		m_sqliteDatabase.execSQL(DB_CREATE_DRIVE_TABLE);
	}

	/**
	 * 关闭SQLiteDatabase, 释放资源.
	 */
	public void close() {
		// Closes the single helper, so the handle of every UserDataBase instance closes; call
		// open() again before reuse.
		m_databaseHelper.close();
	}

	/**
	 * 删除数据库.
	 * 
	 * @param cxt
	 *            the Context
	 */
	public void deleteDatabase(Context cxt) {
		// The boolean result of the deletion is dropped.
		m_databaseHelper.deleteDatabase(cxt);
	}

	/**
	 * 删除表中某条记录.
	 * 
	 * @param rowId
	 * @return
	 */
	public boolean deleteData(long rowId) {
		return m_sqliteDatabase.delete(DB_TABLE, KEY_ID + "=" + rowId, null) > 0;
	}

	/**
	 * 删除指定表.
	 * 
	 * @param tableName
	 */
	public void deleteTable(String tableName) {
		// Throws SQLException if no table with that name exists.
		m_sqliteDatabase.execSQL(NAME_TABLE_DELETE + tableName);
	}

	/**
	 * 判断表是否存在.
	 * 
	 * @param tableName
	 * @return 表存在返回true, 否则返回false.
	 */
	public boolean tabIsExist(String tableName) {
		boolean result = false;
		if (tableName == null) {
			return false;
		}
		Cursor cursor = null;
		try {
			String sql = "select count(*) as c from sqlite_master where type ='table' and name =? ";
			// The name is trimmed, and any failure of the query leaves the result false.
			cursor = m_sqliteDatabase.rawQuery(sql, new String[] { tableName.trim() });
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					result = true;
				}
			}
			cursor.close();
		} catch (Exception e) {

		}
		return result;
	}

	/******************************************* 工程用户 *********************************************/
	/**
	 * 选择表.(未创建表. 仅切换到指定表.)
	 * 
	 * @param tableName
	 *            表的名字
	 */
	public void selectUserTable(String tableName) {
		DB_TABLE = tableName;
		// Only builds the statement; createTable performs it.
		DB_CREATE_DRIVE_TABLE = "CREATE TABLE " + DB_TABLE + " (" + KEY_ID
				+ " INTEGER PRIMARY KEY," + KEY_USER_ACCOUNT + " TEXT,"
				+ KEY_USER_USER_NAME + " TEXT," + KEY_USER_PASSWORD
				+ " TEXT," + KEY_USER_REMEMBER + " INTERGER," + KEY_USER_TYPE
				+ " INTERGER," + KEY_USER_IP + " TEXT," + KEY_USER_PORT
				+ " INTERGER," + KEY_USER_UID + " TEXT)";
	}

	/**
	 * 删除某个用户.
	 * 
	 * @param rowId
	 * @return
	 */
	public boolean deleteAccountData(long rowId) {
		return m_sqliteDatabase.delete(DB_TABLE, KEY_ID + "=" + rowId, null) > 0;
	}

	/**
	 * 添加用户.
	 * 
	 * @param account
	 * @return
	 */
	public long insertAccountData(StructAccount account) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_USER_ACCOUNT, account.getAccount());
		// The user_name column is filled from getId().
		initialValues.put(KEY_USER_USER_NAME, account.getId());
		initialValues.put(KEY_USER_PASSWORD, account.getPsw());
		initialValues.put(KEY_USER_REMEMBER, account.getRemember());
		initialValues.put(KEY_USER_TYPE, account.getType());
		initialValues.put(KEY_USER_IP, account.getIp());
		initialValues.put(KEY_USER_PORT, account.getPort());
		initialValues.put(KEY_USER_UID, account.getUid());

		// New _id, or -1 if the insert fails.
		return m_sqliteDatabase.insert(DB_TABLE, KEY_ID, initialValues);
	}

	/**
	 * 修改账号信息.
	 * 
	 * @param rowId
	 * @param account
	 * @return
	 */
	public boolean updateUserData(long rowId, StructAccount account) {
		ContentValues args = new ContentValues();
		args.put(KEY_USER_ACCOUNT, account.getAccount());
		args.put(KEY_USER_USER_NAME, account.getId());
		args.put(KEY_USER_PASSWORD, account.getPsw());
		args.put(KEY_USER_REMEMBER, account.getRemember());
		args.put(KEY_USER_TYPE, account.getType());
		args.put(KEY_USER_IP, account.getIp());
		args.put(KEY_USER_PORT, account.getPort());
		args.put(KEY_USER_UID, account.getUid());

		// True only if a row with rowId existed; every column is replaced from account.
		return m_sqliteDatabase.update(DB_TABLE, args, KEY_ID + "=" + rowId,
				null) > 0;
	}

	public static class DatabaseHelper extends SQLiteOpenHelper {
		/**
		 * One helper per process for user.db, separate from the helper used for sql.db.
		 */
		private static DatabaseHelper m_instance = null;

		DatabaseHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		/**
		 * Empty, so opening user.db creates no tables; they come only from createTable.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}

		public boolean deleteDatabase(Context context) {
			close();
			return context.deleteDatabase(DB_NAME);
		}

		static synchronized DatabaseHelper getInstance(Context context) {
			if (m_instance == null) {
				m_instance = new DatabaseHelper(context);
			}
			return m_instance;
		}
	}
}
