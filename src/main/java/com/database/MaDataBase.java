/*
 * Stores accounts, domain addresses, recorded-file entries and alarm logs in one SQLite file,
 * sql.db, which the constructor opens writable through a process-wide DatabaseHelper singleton.
 * The static DB_TABLE and DB_CREATE_DRIVE_TABLE hold the current table and its CREATE statement,
 * and every instance shares them. A select...Table call sets both, createTable runs the statement,
 * and most later reads and writes go to DB_TABLE. The three record-file data methods ignore
 * DB_TABLE and use TABLE_RECORD_FILE. The helper's onCreate and onUpgrade do nothing, so a table
 * exists only after createTable has run for it.
 */
package com.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tech.struct.StructAccount;

public class MaDataBase {
	/**
	 * Integer primary key column in every schema built here; SQLite makes it an alias of the
	 * rowid, so insert results and rowId arguments refer to it.
	 */
	public static String KEY_ID = "_id";

	public static String TABLE_ACCOUNT = "table_account";
	public static String KEY_USER_ACCOUNT = "user_account";
	public static String KEY_USER_ID = "user_id";
	public static String KEY_USER_PASSWORD = "user_password";
	public static String KEY_USER_REMEMBER = "user_remember";
	public static String KEY_USER_TYPE = "user_login";
	public static String KEY_USER_IP = "user_ip";
	public static String KEY_USER_PORT = "user_port";
	public static String KEY_USER_UID = "user_uid";

	public static String TABLE_DOMAIN = "table_domain";
	public static String KEY_DOMAIN_IP = "domain_ip";
	public static String KEY_DOMAIN_NAME = "domain_name";
	
	public static String TABLE_ALARM_LOG = "table_alarm_log";
	public static String KEY_ALARM_TIME = "alarm_time";
	public static String KEY_ALARM_CID = "alarm_cid";
	public static String KEY_ALARM_ZONE = "alarm_zone";
	public static String KEY_ALARM_ZONE_NAME = "alarm_zone_name";
	
	public static String TABLE_RECORD_FILE = "table_record_file";
	public static String KEY_FILE_PATH = "file_name";
	public static String KEY_LOCKED = "is_locked";
	
	private static String DB_NAME = "sql.db";
	/**
	 * Current table for the DB_TABLE-based methods. It is static, so a select...Table call through
	 * one instance redirects all others. It stays empty until a table is selected.
	 */
	private static String DB_TABLE = "";
	/**
	 * CREATE statement built by the last select...Table call; createTable runs it unchanged.
	 */
	private static String DB_CREATE_DRIVE_TABLE = "";
	/**
	 * Handed to SQLiteOpenHelper, which stores it as the database user_version on first open;
	 * getVersion reads that value back.
	 */
	private static int DB_VERSION = 1;

	private final String TAG = "SmartPanel_" + getClass().getSimpleName();

	private Context m_context = null;
	private SQLiteDatabase m_sqliteDatabase = null;
	private DatabaseHelper m_databaseHelper = null;

	public MaDataBase(Context cxt) {
		m_context = cxt;
		m_databaseHelper = DatabaseHelper.getInstance(m_context);
		// Opened here, so methods can be called right after construction; the handle comes from
		// the shared helper, so all instances use the same connection.
		m_sqliteDatabase = m_databaseHelper.getWritableDatabase();
	}

	public int getVersion()
	{
		return m_sqliteDatabase.getVersion();
	}

	/**
	 * 创建表.
	 */
	public void createTable() {
		// The statement has no IF NOT EXISTS, so this throws SQLException when the table already
		// exists; check tabIsExist() first.
		m_sqliteDatabase.execSQL(DB_CREATE_DRIVE_TABLE);
	}

	public boolean deleteDatabase(Context cxt) {
		// Closes the shared helper and deletes sql.db; this instance keeps the closed handle, so
		// build a new MaDataBase before using the database again.
		return m_databaseHelper.deleteDatabase(cxt);
	}

	public boolean deleteData(long rowId) {
		// True when at least one row with that _id was removed from the current table, false when
		// none matched.
		return m_sqliteDatabase.delete(DB_TABLE, KEY_ID + "=" + rowId, null) > 0;
	}

	public void deleteTable(String tabName) {
		// Throws SQLException if tabName names no table.
		String sql = "DROP TABLE " + tabName;
		m_sqliteDatabase.execSQL(sql);
	}

	public boolean tabIsExist(String tabName) {
		boolean result = false;
		if (tabName == null) {
			return false;
		}
		Cursor cursor = null;
		try {
			// Counts sqlite_master rows of type table with the trimmed name, so " table_domain "
			// is checked as "table_domain". A null name returns false, and so does any exception
			// thrown by the query.
			String sql = "select count(*) as c from sqlite_master where type ='table' and name =? ";
			cursor = m_sqliteDatabase.rawQuery(sql, new String[] { tabName.trim() });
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

	/**
	 * Same check for the selected DB_TABLE; before any selection the name is empty and no table
	 * matches.
	 */
	public boolean tabIsExist() {
		boolean result = false;
		if (DB_TABLE == null) {
			return false;
		}
		Cursor cursor = null;
		try {
			String sql = "select count(*) as c from sqlite_master where type ='table' and name =? ";
			cursor = m_sqliteDatabase.rawQuery(sql, new String[] { DB_TABLE.trim() });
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
	
	public int getTableCount() {
		int count = 0;
		Cursor cursor = null;
		try {
			// Counts every table in sqlite_master, including ones the platform adds such as
			// android_metadata; returns 0 if the query throws.
			String sql = "select count(*) as c from sqlite_master where type ='table';";
			cursor = m_sqliteDatabase.rawQuery(sql, null);
			if (cursor.moveToNext()) {
				count = cursor.getInt(0);
			}
			cursor.close();
		} catch (Exception e) {

		}
		return count;
	}

	/******************************************* 工程用户 *********************************************/
	public void selectAccountTable(String strTableName) {
		DB_TABLE = strTableName;
		// Only builds the statement; createTable must follow before rows can be stored.
		DB_CREATE_DRIVE_TABLE = "CREATE TABLE " + DB_TABLE + " (" + KEY_ID
				+ " INTEGER PRIMARY KEY," + KEY_USER_ACCOUNT + " TEXT,"
				+ KEY_USER_ID + " TEXT," + KEY_USER_PASSWORD + " TEXT,"
				+ KEY_USER_REMEMBER + " INTERGER," + KEY_USER_TYPE
				+ " INTERGER," + KEY_USER_IP + " TEXT," + KEY_USER_PORT
				+ " INTERGER," + KEY_USER_UID + " TEXT)";
	}

	public Cursor fetchAllAccountData() {
		return m_sqliteDatabase.query(DB_TABLE, new String[] { KEY_ID,
				KEY_USER_ACCOUNT, KEY_USER_ID, KEY_USER_PASSWORD,
				KEY_USER_REMEMBER, KEY_USER_TYPE, KEY_USER_IP, KEY_USER_PORT,
				KEY_USER_UID }, null, null, null, null, null);
	}

	public Cursor fetchAccountData(long rowId) throws SQLException {
		// Distinct query for one _id. The cursor is moved to its first row, so columns can be read
		// at once, but callers must check getCount() in case the id is missing.
		Cursor cursor = m_sqliteDatabase.query(true, DB_TABLE, new String[] {
				KEY_ID, KEY_USER_ACCOUNT, KEY_USER_ID, KEY_USER_PASSWORD,
				KEY_USER_REMEMBER, KEY_USER_TYPE, KEY_USER_IP, KEY_USER_PORT,
				KEY_USER_UID }, KEY_ID + "= " + rowId, null, null, null, null,
				null);
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}

	public boolean deleteAccountData(long rowId) {
		return m_sqliteDatabase.delete(DB_TABLE, KEY_ID + "=" + rowId, null) > 0;
	}

	public long insertAccountData(StructAccount account) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_USER_ACCOUNT, account.getAccount());
		initialValues.put(KEY_USER_ID, account.getId());
		initialValues.put(KEY_USER_PASSWORD, account.getPsw());
		initialValues.put(KEY_USER_REMEMBER, account.getRemember());
		initialValues.put(KEY_USER_TYPE, account.getType());
		initialValues.put(KEY_USER_IP, account.getIp());
		initialValues.put(KEY_USER_PORT, account.getPort());
		initialValues.put(KEY_USER_UID, account.getUid());

		// KEY_ID is the null-column hack; the result is the new _id, or -1 if the insert fails.
		return m_sqliteDatabase.insert(DB_TABLE, KEY_ID, initialValues);
	}

	public boolean updateAccountData(long rowId, StructAccount account) {
		ContentValues args = new ContentValues();
		args.put(KEY_USER_ACCOUNT, account.getAccount());
		args.put(KEY_USER_ID, account.getId());
		args.put(KEY_USER_PASSWORD, account.getPsw());
		args.put(KEY_USER_REMEMBER, account.getRemember());
		args.put(KEY_USER_TYPE, account.getType());
		args.put(KEY_USER_IP, account.getIp());
		args.put(KEY_USER_PORT, account.getPort());
		args.put(KEY_USER_UID, account.getUid());

		// True when the row with rowId existed and was rewritten; every column is overwritten from
		// account.
		return m_sqliteDatabase.update(DB_TABLE, args, KEY_ID + "=" + rowId,
				null) > 0;
	}
	/******************************************* 工程用户 *********************************************/
	
	
	/******************************************* 域名地址 *********************************************/
	public void selectDomainTable(String strTableName) {
		DB_TABLE = strTableName;

		DB_CREATE_DRIVE_TABLE = "CREATE TABLE " + DB_TABLE + " (" + KEY_ID
				+ " INTEGER PRIMARY KEY," + KEY_DOMAIN_IP + " TEXT,"
				+ KEY_DOMAIN_NAME + " TEXT)";

	}
	
	/**
	 * 插入域名数据
	 * @param strIp : 域名IP地址
	 * @param strName : 域名名称
	 * @return
	 */
	public long insertDomainData(String strIp, String strName) {
		ContentValues initialValues = new ContentValues();
		
		initialValues.put(KEY_DOMAIN_IP, strIp);
		initialValues.put(KEY_DOMAIN_NAME, strName);

		// No duplicate check, so fetchDomainData can return several rows for one name.
		return m_sqliteDatabase.insert(DB_TABLE, KEY_ID, initialValues);
	}
	
	/**
	 * 获取全部域名地址数据
	 * @return
	 */
	public Cursor fetchDomainAllData() {
		return m_sqliteDatabase.query(DB_TABLE, new String[] { KEY_ID,
				KEY_DOMAIN_IP, KEY_DOMAIN_NAME }, null, null, null, null, null);
	}

	/**
	 * 查询域名
	 * @param strName
	 * @return
	 */
	public Cursor fetchDomainData(String strName) {
		Cursor cursor = null;
		// A null or empty name skips the query and returns null, so callers must null-check the
		// cursor.
		if(strName != null && !strName.equals(""))
			cursor = m_sqliteDatabase.query(false, DB_TABLE, new String[] {
					KEY_ID, KEY_DOMAIN_IP, KEY_DOMAIN_NAME }, KEY_DOMAIN_NAME
					+ "=?",
					new String[] { strName }, null, null, null, null);

		return cursor;
	}
	
	/**
	 * 删除域名
	 * @param strName 域名名称
	 */
	public void deleteDomainData(String strName)
	{
		// String.valueOf turns null into the text "null", so a null name removes only rows whose
		// name is that text.
		m_sqliteDatabase.delete(DB_TABLE, KEY_DOMAIN_NAME + "=?", new String[] { String.valueOf(strName) });
	}
	/******************************************* 域名地址 *********************************************/
	
	/******************************************* 录像文件 *********************************************/
	/**
	 * 选择录像文件表
	 * @param strTableName
	 */
	public void selectRecordFileTable(String strTableName)
	{
		DB_TABLE = strTableName;

		DB_CREATE_DRIVE_TABLE = "CREATE TABLE " + DB_TABLE + " (" + KEY_ID
							+ " INTEGER PRIMARY KEY," + KEY_FILE_PATH + " TEXT,"
							+ KEY_LOCKED + " INTERGER)";
	}
	
	/**
	 * 插入录像文件记录
	 * @param strFilePath
	 * @return
	 */
	public long insertRecordFileData(String strFilePath, int isLocked)
	{
		ContentValues initialValues = new ContentValues();
		
		initialValues.put(KEY_FILE_PATH, strFilePath);	
		initialValues.put(KEY_LOCKED, isLocked);	
		
		long ret = 0;
		
		try {
			// Works as an upsert keyed by path. Rows that already have this path get the new lock
			// flag, and a row is inserted only when none matched. The return value therefore has
			// several meanings. The first call for a path returns the new _id (say 7). A repeat
			// call returns the number of rows updated (1). -1 means the insert failed, and 0 means
			// an exception was thrown.
			ret = m_sqliteDatabase.update(TABLE_RECORD_FILE, initialValues, KEY_FILE_PATH + "=?", new String[] { String.valueOf(strFilePath) });
			if(ret <= 0)
			{
				ret = m_sqliteDatabase.insert(TABLE_RECORD_FILE, KEY_ID, initialValues);
			}
		} catch (Exception e) {
			
		}
		
		return ret;
	}
	
	/**
	 * 取录像文件
	 * @return
	 */
	public Cursor fetchRecordFiles() {
		// Reads TABLE_RECORD_FILE directly, whatever table is selected.
		return m_sqliteDatabase.query(TABLE_RECORD_FILE, new String[] { KEY_ID,
				KEY_FILE_PATH, KEY_LOCKED}, null, null, null, null, null);
	}
	
	public int deleteRecordFile(String strFileName)
	{
		// Returns the number of rows removed, 0 when no row has that path.
		return m_sqliteDatabase.delete(TABLE_RECORD_FILE, KEY_FILE_PATH + "=?", new String[] { String.valueOf(strFileName) });
	}
	/******************************************* 录像文件 *********************************************/
	
	/////////////////////////////////////////////////////////////////////////////
	/********************************** 警报日志 ***********************************/
	/**
	 * 选择警报日志表
	 * @param strTableName
	 */
	public void selectAlarmLogsTable(String strTableName)
	{
		DB_TABLE = strTableName;

		DB_CREATE_DRIVE_TABLE = "CREATE TABLE " + DB_TABLE + " (" + KEY_ID
								+ " INTEGER PRIMARY KEY," 
								+ KEY_ALARM_CID + " TEXT,"
								+ KEY_ALARM_TIME + " TEXT,"
								+ KEY_ALARM_ZONE + " TEXT,"
								+ KEY_ALARM_ZONE_NAME + " TEXT)";
	}
	
	/**
	 * 插入警报日志数据
	 * @param cid
	 * @param time
	 * @param zone
	 * @param zoneName
	 * @return
	 */
	public long insertAlarmLogsData(String cid, String time, String zone, String zoneName)
	{
		ContentValues initialValues = new ContentValues();
		
		initialValues.put(KEY_ALARM_CID, cid);	
		initialValues.put(KEY_ALARM_TIME, time);	
		initialValues.put(KEY_ALARM_ZONE, zone);	
		initialValues.put(KEY_ALARM_ZONE_NAME, zoneName);	
		
		return m_sqliteDatabase.insert(DB_TABLE, KEY_ID, initialValues);
	}
	
	/**
	 * 获取全部日志数据
	 * @return
	 */
	public Cursor fetchAllAlarmLogsData()
	{
		Cursor cursor = null;
		try {
			
			// Returns null instead of throwing if the query fails, for example when the selected
			// table lacks these columns.
			cursor = m_sqliteDatabase.query(DB_TABLE, new String[] { KEY_ID, KEY_ALARM_CID,
					KEY_ALARM_TIME, KEY_ALARM_ZONE, KEY_ALARM_ZONE_NAME}, null, null, null, null, null);
		} catch (Exception e) {
		}
		
		return cursor;
	}
	
	/**
	 * 获取所有日志并按时间倒序排序
	 * @return
	 */
	public Cursor fetchAllAlarmLogsDataSortByTime()
	{
		Cursor cursor = null;
		try {			
			// alarm_time is TEXT, so "desc" compares strings. Rows come out newest first only if
			// times are stored fixed-width with the largest unit first.
			cursor = m_sqliteDatabase.query(false, DB_TABLE, new String[] { KEY_ID, KEY_ALARM_CID,
					KEY_ALARM_TIME, KEY_ALARM_ZONE, KEY_ALARM_ZONE_NAME}, 
					null, null, null, null, KEY_ALARM_TIME + " " + "desc", null);
		} catch (Exception e) {
		}
		
		
		return cursor;
	}
	
	/**
	 * 删除所有数据
	 */
	public void deleteAlarmLogsData()
	{
		try {
			// A null where clause removes every row of the selected table, whichever table that
			// is; failures are ignored.
			m_sqliteDatabase.delete(DB_TABLE, null, null);
		} catch (Exception e) {
		}
		
	}
	/********************************** 警报日志 ***********************************/
	////////////////////////////////////////////////////////////////////////////////

	public static class DatabaseHelper extends SQLiteOpenHelper {
		/**
		 * One helper per process; the context passed on the first call is the one kept.
		 */
		private static DatabaseHelper m_instance = null;

		DatabaseHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		/**
		 * Empty: creating sql.db makes no schema, and a later DB_VERSION change would migrate
		 * nothing; tables come only from createTable.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}

		public boolean deleteDatabase(Context context) {
			// Closing first releases the open connection before the file is removed.
			close();
			return context.deleteDatabase(DB_NAME);
		}

		/**
		 * Synchronized so concurrent first calls still create only one helper.
		 */
		static synchronized DatabaseHelper getInstance(Context context) {
			if (m_instance == null) {
				m_instance = new DatabaseHelper(context);
			}
			return m_instance;
		}
	}

	/**
	 * 开始批量写入事务.
	 */
	public void largeDataWriteBegin() {
		// Pair with largeDataWriteEnd on the same thread; writes made in between commit together
		// instead of one commit per statement.
		m_sqliteDatabase.beginTransaction();
	}

	public void largeDataWriteEnd() {
		// Marks success before ending, so the batched writes commit; throws IllegalStateException
		// if no transaction was begun.
		m_sqliteDatabase.setTransactionSuccessful();
		m_sqliteDatabase.endTransaction();
	}
}
