/*
 * Keeps a call log for each user in SQLite on Android. Each adapter opens a database file named
 * from a fixed prefix plus its user id and inserts one row per call. It reads back the newest row,
 * up to 300 rows newest first, or the newest row that matches a role and session filter. The
 * nested helper builds the single table from three parallel arrays, and on upgrade to version 3 it
 * drops and rebuilds that table. Call open() before any query, because every query goes through
 * the handle that open() stores, and call close() when done.
 */
package com.JalsaNo.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.JalsaNo.KeepAlive.TCPKeekAliveService;
import com.JalsaNo.Main.CallLogRowData;
import com.JalsaNo.Main.MTService;
import com.JalsaNo.Main.R;
import com.JalsaNo.Util.Log;
import com.JalsaNo.branding.BrandingManager;

import java.util.Date;
import java.util.Vector;

public class CallLogDbAdapter {

	/**
	 * The user id is appended to this prefix, so each user gets a separate file; user id "42"
	 * gives "PTT_CLOG42".
	 */
	private static final String DATABASE_NAME_PREFIX = "PTT_CLOG";
	/**
	 * Shared by every adapter. open() sets it from the adapter's own user just before
	 * DatabaseHelper reads it, so each adapter opens its own user's file.
	 */
	private static String user;

	/**
	 * This adapter's own user id, kept so open() can put it back into the shared static before the
	 * helper is built.
	 */
	private final String mUser;

	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on existing files, and onUpgrade acts
	 * only when the new version is 3.
	 */
	private static final int DATABASE_VERSION = 3;

	/**
	 * Application context taken in the constructor, used both to build the helper and to read
	 * string resources in insertCallLog.
	 */
	private final Context mCtx;

	/**
	 * Creates and upgrades the one call log table; the database name is fixed from the static user
	 * when the helper is constructed, which is why open() sets that field just before.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		
		public DatabaseHelper(Context ctx) {
			super(ctx, DATABASE_NAME_PREFIX + user, null, DATABASE_VERSION);
		}

		private static final String TABLE_CALLLOG = "IPRS_CALLLOG";
		private static final String KEY_ID = "_id";
		private static final String KEY_CALLLOG_ID = "CALLLOG_ID";
		private static final String KEY_CALLLOG_CALLTYPE = "CALLLOG_CALLTYPE";
		private static final String KEY_CALLLOG_SESSIONTYPE = "CALLLOG_SESSIONTYPE";
		private static final String KEY_CALLLOG_TIMESTAMP = "CALLLOG_TIMESTAMP";
		private static final String KEY_CALLLOG_TALKER_NAME = "CALLLOG_TALKER_NAME";

		private static final String KEY_CALLLOG_CALL_TALKERID = "CALLLOG_CALL_TALKERID";
		private static final String KEY_CALLLOG_CALL_INITATORID = "CALLLOG_CALL_INITATORID";
		private static final String KEY_CALLLOG_CALL_BURSTTYPE = "CALLLOG_CALL_BURSTTYPE";
		private static final String KEY_CALLLOG_CALL_INITATORNAME = "CALLLOG_CALL_INITATORNAME";

		private static final String AUTOINCREMENT = " AUTOINCREMENT ";
		private static final String PRIMARY_KEY = "PRIMARY KEY";
		private static final String NOT_NULL = "NOT NULL";

		/**
		 * The three arrays are parallel: index i of each describes one column, and
		 * getCreateTableQuery throws if their lengths differ. Only the first column gets the
		 * autoincrementing primary key, and the other eight are NOT NULL.
		 */
		static final String[] columnConstraints = { PRIMARY_KEY + AUTOINCREMENT,
				NOT_NULL, NOT_NULL, NOT_NULL, NOT_NULL, NOT_NULL, NOT_NULL,
				NOT_NULL, NOT_NULL };
		static final String[] columnTypes = { "INTEGER", "INTEGER", "INTEGER",
				"INTEGER", "INTEGER", "STRING", "INTEGER", "INTEGER", "INTEGER" };
		/**
		 * Nine columns; the initiator-name key is not in this list, so a table built from these
		 * arrays has no such column.
		 */
		static final String[] columnNames = { KEY_ID, KEY_CALLLOG_ID,
				KEY_CALLLOG_CALLTYPE, KEY_CALLLOG_SESSIONTYPE,
				KEY_CALLLOG_TIMESTAMP, KEY_CALLLOG_TALKER_NAME,
				KEY_CALLLOG_CALL_TALKERID, KEY_CALLLOG_CALL_INITATORID,
				KEY_CALLLOG_CALL_BURSTTYPE };

		@Override
		public void onCreate(SQLiteDatabase db) {
			try {
				String tableCreate = getCreateTableQuery(db, TABLE_CALLLOG,
						columnNames, columnTypes, columnConstraints);
				Log.v("PTT", "Calllog:" + tableCreate);
				db.execSQL(tableCreate);
			} catch (SQLException se) {
				Log.e("PTT",
						"Files: Creating table problem SQL Exception: "
								+ se.getMessage());
				se.printStackTrace();
			} catch (ImproperTablesArgumentsException e) {
				Log.e("PTT",
						"Files: Creating table problem own Exception: "
								+ e.getMessage());
				e.printStackTrace();
			} catch (Exception e1) {
				Log.e("PTT",
						"Files: Creating table problem Exception: "
								+ e1.getMessage());
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w("PTT", getClass().getSimpleName()
					+ "Files: Upgrading database from version " + oldVersion
					+ " to " + newVersion + ", which will destroy all old data");
			if (oldVersion < 2 && newVersion == 3) {
				Log.e("sss", "old version < 2");
				Log.d("PTT", "old version < 2");
				db.delete(TABLE_CALLLOG, null, null);
				db.execSQL("ALTER TABLE " + TABLE_CALLLOG + " ADD COLUMN "
						+ KEY_CALLLOG_TALKER_NAME + " STRING  NOT NULL DEFAULT '' ");
				db.execSQL("ALTER TABLE " + TABLE_CALLLOG + " ADD COLUMN "
						+ KEY_CALLLOG_CALL_INITATORNAME + " STRING NOT NULL DEFAULT '' ");
				db.execSQL("ALTER TABLE " + TABLE_CALLLOG + " ADD COLUMN "
						+ KEY_CALLLOG_CALL_INITATORID + " INTEGER NOT NULL DEFAULT 0");
				db.execSQL("ALTER TABLE " + TABLE_CALLLOG + " ADD COLUMN "
						+ KEY_CALLLOG_CALL_BURSTTYPE + " INTEGER NOT NULL DEFAULT 0");
			}
			if (oldVersion < 3 && newVersion == 3) {
				Log.e("sss", "old version < 3");
				Log.d("PTT", "old version < 3");
				db.delete(TABLE_CALLLOG, null, null);
        		
				// Dropping first is needed because the create statement uses IF NOT EXISTS and
				// would otherwise leave the old table as it was.
				db.execSQL("DROP TABLE IF EXISTS " + TABLE_CALLLOG);
		     try {
					String tableCreate = getCreateTableQuery(db, TABLE_CALLLOG,
							columnNames, columnTypes, columnConstraints);
					Log.v("PTT", "Calllog:" + tableCreate);
					db.execSQL(tableCreate);
				} catch (SQLException se) {
					Log.e("PTT",
							"Files: Creating table problem SQL Exception: "
									+ se.getMessage());
					se.printStackTrace();
				} catch (ImproperTablesArgumentsException e) {
					Log.e("PTT",
							"Files: Creating table problem own Exception: "
									+ e.getMessage());
					e.printStackTrace();
				} catch (Exception e1) {
					Log.e("PTT",
							"Files: Creating table problem Exception: "
									+ e1.getMessage());
				}
			}
		}
	}

	/**
	 * mDb stays null when open() could not get a writable database; isClosed() and the getLastPtt
	 * queries check for that.
	 */
	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;

	/**
	 * Also sets the shared static user, so a helper built right now would use this id; open() sets
	 * it again in case another adapter has changed it since.
	 */
	public CallLogDbAdapter(Context ctx, String userId) {
		this.mCtx = ctx.getApplicationContext();
		this.mUser = userId;
		user = userId;
	}

	/**
	 * Returns this even when the database could not be opened, so callers must use isClosed() to
	 * tell. It returns null only if a NullPointerException is raised while the helper is built or
	 * the database is opened.
	 */
	public CallLogDbAdapter open() {

		try {
			// Must come before the helper is built, because the DatabaseHelper constructor reads
			// the static field to pick the file name.
			user = mUser;
			mDbHelper = new DatabaseHelper(mCtx);
			try {
				mDb = mDbHelper.getWritableDatabase();
			} catch (SQLiteException sle) {
				// A SQLiteException is swallowed and leaves mDb null, which isClosed() then
				// reports as closed.
				mDb = null;
			}
			return this;
		} catch (NullPointerException ne) {
			return null;
		}
	}

	/**
	 * Reports true both when open() produced no handle and when the handle has since been closed.
	 */
	public boolean isClosed() {
		if (mDb == null) {
			return true;
		} else {
			return !mDb.isOpen();
		}
	}

	/**
	 * Closing the helper closes the database it handed out; mDb keeps its reference, so isClosed()
	 * then returns true through isOpen().
	 */
	public void close() {
		if (mDbHelper != null)
			mDbHelper.close();
	}

	// Builds a CREATE TABLE statement from parallel arrays of column names,
	// types and constraints.
	public static String getCreateTableQuery(SQLiteDatabase db,
			String tableName, String[] columnNames, String[] columnTypes,
			String[] columnConstraints) throws ImproperTablesArgumentsException {
		if (columnNames.length != columnTypes.length
				|| columnTypes.length != columnConstraints.length) {
			throw new ImproperTablesArgumentsException();
		}
		StringBuffer query = new StringBuffer("CREATE TABLE IF NOT EXISTS "
				+ tableName + " (");
		// With names {a,b}, types {INTEGER,STRING} and constraints {"PRIMARY KEY AUTOINCREMENT ",
		// null}, this builds "CREATE TABLE IF NOT EXISTS T (a INTEGER PRIMARY KEY AUTOINCREMENT ,b
		// STRING)".
		for (int i = 0; i < columnNames.length; i++) {
			query.append(columnNames[i]);
			query.append(" ");
			query.append(columnTypes[i]);
			// A null or empty constraint skips both the separating space and the text, so that
			// column ends right after its type.
			if (columnConstraints[i] != null
					&& columnConstraints[i].length() > 0
					&& !columnConstraints[i].equalsIgnoreCase("")) {
				query.append(" ");
				query.append(columnConstraints[i]);
			}
			// The comma goes only between columns, never after the last one.
			if (i != columnNames.length - 1) {
				query.append(",");
			}
		}
		return query.append(")").toString();
	}
	
	/**
	 * Trims the table down to MAX_ENTRIES_HAS_STORE rows; with 305 rows the limit is 5 and five
	 * rows are deleted by rowid. The subquery has no ORDER BY, so the rows removed are whichever
	 * SQLite returns first in a plain scan of the table. At 300 rows or fewer nothing happens.
	 */
	public void deleteoldestEntry()
	{
		long countOfRecordsInDb = DatabaseUtils.queryNumEntries(mDb, DatabaseHelper.TABLE_CALLLOG);
		Log.v("PTT", "Current count of call log : " + countOfRecordsInDb);
		if(countOfRecordsInDb > MAX_ENTRIES_HAS_STORE)
		{
			String deleteQuery = "Delete from "
					+ DatabaseHelper.TABLE_CALLLOG
					+ " where rowid IN (Select rowid from "
					+ DatabaseHelper.TABLE_CALLLOG 
					+ " limit "+(countOfRecordsInDb-MAX_ENTRIES_HAS_STORE)+");";
			mDb.execSQL(deleteQuery);
		}
	}

	/**
	 * 300 caps the whole table here and is also the LIMIT in getAllCallLog. The two smaller caps
	 * limit distinct ids per call type and rows per id and call type, both in
	 * deleteOldEntriesAsRequiered.
	 */
	public static final int MAX_ENTRIES_HAS_STORE = 300;
	public static final int MAX_USERS_TO_STORE = 10;
	public static final int MAX_ENTRIES_PER_USER_PER_TYPE = 5;

	/**
	 * Writes one row stamped with the current time. It returns true when insertOrThrow yields a
	 * row id and false when that call throws SQLException. It does not trim the table itself.
	 */
	public boolean insertCallLog(long callLogId, int callType,
			int sessionType, String talkerName, long talkerId,
			long call_initatorid, int calll_brusttype) {

		Log.v("PTT", "calllog record insert start : "
				+ callLogId);
			
		// -1 means the caller has no initiator, so the id held in MTService.Call_InitiatorId is
		// stored instead.
		if (call_initatorid == -1) {
			call_initatorid = MTService.Call_InitiatorId;
		}

		long rowInserted = -1;
		String callTypeMessreceived = "";
		
		// session types 6 and 7 are private calls
		if(sessionType == 6 || sessionType == 7)
		{
			callTypeMessreceived = mCtx.getString(R.string.privateCall);
		}

		// call types 4 and 5 are alert calls
		if(callType == 4 || callType == 5)
		{
			callTypeMessreceived = mCtx.getString(R.string.alertCall);
		}
		// The call-type check runs after the session-type check, so call type 4 or 5 replaces the
		// private label. With talker T1: a label gives " (label) (T1)" with a leading space, and
		// no label gives "(T1)".
		if(!callTypeMessreceived.equals(""))
		{
			talkerName = " ("+callTypeMessreceived+") ("+talkerName+")";
		}
		else
		{
			talkerName = "("+talkerName+")";
		}

		ContentValues vals = createCallLogContextValues(callLogId, callType,
				sessionType, talkerName, talkerId, call_initatorid,
				calll_brusttype);

		try {

			// rowInserted stays -1 when this throws, which makes the method return false.
			rowInserted = mDb.insertOrThrow(
					DatabaseHelper.TABLE_CALLLOG, null, vals);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		if (rowInserted >= 0) {
			Log.v("PTT", "calllog record insert : true ");
			return true;
		}

		Log.v("PTT", "calllog record insert : false ");
		return false;
	}

	/**
	 * Deletes at most one row: the one of this id and call type with the smallest timestamp. If no
	 * row matches, the subquery yields NULL, the comparison is never true, and nothing is deleted.
	 */
	private void deleteOldestEntryOfIdAndType(long id, int type) {

		String sql_query = "DELETE FROM " + DatabaseHelper.TABLE_CALLLOG
				+ " " + "WHERE " + DatabaseHelper.KEY_ID + " =  ("
				+ "SELECT " + DatabaseHelper.KEY_ID + " FROM "
				+ DatabaseHelper.TABLE_CALLLOG + " WHERE "
				+ DatabaseHelper.KEY_CALLLOG_CALLTYPE + " = " + type
				+ " AND " + DatabaseHelper.KEY_CALLLOG_ID + " = " + id
				+ " ORDER BY " + DatabaseHelper.KEY_CALLLOG_TIMESTAMP
				+ " ASC LIMIT 1)";
		mDb.execSQL(sql_query);

	}

	/**
	 * Groups rows by id and call type and keeps the groups of the given type. It picks the id
	 * whose newest timestamp is oldest and deletes all of that id's rows of the type. If id 5 was
	 * last seen at t=100 and id 9 at t=200, all type rows of id 5 go; the trailing type condition
	 * keeps id 5's rows of other types.
	 */
	private void deleteOldestIDForType(int type) {

		String sql_query = "DELETE FROM " + DatabaseHelper.TABLE_CALLLOG
				+ " WHERE " + DatabaseHelper.KEY_CALLLOG_ID + " IN ( "
				+ "SELECT " + DatabaseHelper.KEY_CALLLOG_ID + " FROM "
				+ DatabaseHelper.TABLE_CALLLOG + " GROUP BY "
				+ DatabaseHelper.KEY_CALLLOG_ID + " , "
				+ DatabaseHelper.KEY_CALLLOG_CALLTYPE + " HAVING "
				+ DatabaseHelper.KEY_CALLLOG_CALLTYPE + " = " + type
				+ " ORDER BY MAX(" + DatabaseHelper.KEY_CALLLOG_TIMESTAMP
				+ ") LIMIT 1) AND " + DatabaseHelper.KEY_CALLLOG_CALLTYPE
				+ " = " + type;
		mDb.execSQL(sql_query);

	}

	/**
	 * Counts the distinct ids that have at least one row of this call type; returns 0 if no cursor
	 * comes back.
	 */
	private int getNumberOfDistinctIDsOfType(int type) {

		int returnValue = 0;

		String sql_query = "SELECT DISTINCT "
				+ DatabaseHelper.KEY_CALLLOG_ID + " FROM "
				+ DatabaseHelper.TABLE_CALLLOG + " WHERE "
				+ DatabaseHelper.KEY_CALLLOG_CALLTYPE + " = " + type;

		Cursor rowCursor = mDb.rawQuery(sql_query, null);

		if (rowCursor != null) {
			returnValue = rowCursor.getCount();
			rowCursor.close();
		}

		return returnValue;
	}

	/**
	 * Counts every row by loading a full cursor; deleteoldestEntry counts with queryNumEntries
	 * instead.
	 */
	private int getNumberofCurrentrecords() {

		int returnValue = 0;

		String sql_query = "SELECT * FROM " + DatabaseHelper.TABLE_CALLLOG;

		Cursor rowCursor = mDb.rawQuery(sql_query, null);

		if (rowCursor != null) {
			returnValue = rowCursor.getCount();
			rowCursor.close();
		}

		return returnValue;
	}

	/**
	 * Counts the rows stored for one id and call type; returns 0 if no cursor comes back.
	 */
	private int getNumberOfCurrentRecordsPresentForIDAndType(long id,
			int type) {

		int returnValue = 0;

		String sql_query = "SELECT " + DatabaseHelper.KEY_CALLLOG_ID
				+ " FROM " + DatabaseHelper.TABLE_CALLLOG + " WHERE "
				+ DatabaseHelper.KEY_CALLLOG_CALLTYPE + " = " + type
				+ " AND " + DatabaseHelper.KEY_CALLLOG_ID + " = " + id;

		Cursor rowCursor = mDb.rawQuery(sql_query, null);

		if (rowCursor != null) {
			returnValue = rowCursor.getCount();
			rowCursor.close();
		}

		return returnValue;
	}

	/**
	 * Makes room before a row of this id and type is added. If the id already has rows of this
	 * type, only the per-id cap applies: at 5 or more the oldest is removed, so 5 becomes 4 and
	 * the next insert brings it back to 5. If the id is new for the type, the per-type cap
	 * applies: at 10 or more distinct ids, every row of the least recently seen id goes.
	 * sessionType is only passed in, never used.
	 */
	private void deleteOldEntriesAsRequiered(long id, int type,
			int sessionType) {
		
		Log.v("PTT", "calllog delete start");

		int numberOfDistinctIDsOfType = 0;
		int currentCountOfIdAndType = getNumberOfCurrentRecordsPresentForIDAndType(
				id, type);

		Log.v("PTT",
				"calllog current entries exist for calltype : " + type
						+ " current records : " + currentCountOfIdAndType
						+ " : user -> " + id);

		if (currentCountOfIdAndType > 0) {
			if (currentCountOfIdAndType >= MAX_ENTRIES_PER_USER_PER_TYPE) {

				Log.v("PTT",
						"calllog same user check : need to delete");

				deleteOldestEntryOfIdAndType(id, type);
			} else {
				Log.v("PTT",
						"calllog same user check : need not to delete");
			}
		} else {
			numberOfDistinctIDsOfType = getNumberOfDistinctIDsOfType(type);
			Log.v("PTT", "calllog distinct ids for calltype :"
					+ type + " : " + numberOfDistinctIDsOfType);

			if (numberOfDistinctIDsOfType >= MAX_USERS_TO_STORE) {
				Log.v("PTT",
						"calllog need to delete 1 Id of type : " + type);
				deleteOldestIDForType(type);

			} else {
				Log.v("PTT",
						"calllog need not to delete 1 Id of type : " + type);
			}
		}
		Log.v("PTT", "calllog delete end");
	}

	/**
	 * _id is left out so SQLite assigns it, and the timestamp is taken here rather than from the
	 * caller.
	 */
	private ContentValues createCallLogContextValues(long callLogId,
			int callType, int sessionType, String talkerName, long talkerId,
			long call_initatorid, int callll_brusttype) {
		ContentValues values = new ContentValues();
		values.put(DatabaseHelper.KEY_CALLLOG_ID, callLogId);
		values.put(DatabaseHelper.KEY_CALLLOG_CALLTYPE, callType);
		values.put(DatabaseHelper.KEY_CALLLOG_SESSIONTYPE, sessionType);
		values.put(DatabaseHelper.KEY_CALLLOG_TIMESTAMP, getUTCTimeStamp());
		values.put(DatabaseHelper.KEY_CALLLOG_TALKER_NAME, talkerName);

		values.put(DatabaseHelper.KEY_CALLLOG_CALL_TALKERID, talkerId);
		values.put(DatabaseHelper.KEY_CALLLOG_CALL_INITATORID, call_initatorid);
		values.put(DatabaseHelper.KEY_CALLLOG_CALL_BURSTTYPE, callll_brusttype);

		return values;
	}

	/**
	 * Milliseconds since the epoch, which do not depend on the device time zone.
	 */
	private long getUTCTimeStamp() {
		long timeInMilis = 0;
		Date date = new Date();
		timeInMilis = date.getTime();
		return timeInMilis;
	}

	/**
	 * Returns the row with the largest timestamp, or null when the table is empty or any read
	 * fails. Note the mapping: sessionType receives the call-type column and logSessionType
	 * receives the session-type column. displayName is always the fixed text "XXX".
	 */
	public CallLogRowData getRecentCallLog() {
		CallLogRowData callLog = null;
		Cursor callLogCursor = mDb
				.rawQuery(
						"SELECT * FROM IPRS_CALLLOG ORDER BY CALLLOG_TIMESTAMP DESC LIMIT 1",
						null);
		try {
			if (callLogCursor != null && callLogCursor.getCount() > 0) {
				callLogCursor.moveToFirst();
				CallLogRowData recentLog = new CallLogRowData();
				int idColIndex = callLogCursor
						.getColumnIndex(DatabaseHelper.KEY_CALLLOG_ID);
				int callNumColIndex = callLogCursor
						.getColumnIndex(DatabaseHelper.KEY_CALLLOG_CALLTYPE);
				int callSessionTypeColIndex = callLogCursor
						.getColumnIndex(DatabaseHelper.KEY_CALLLOG_SESSIONTYPE);
				int dateColIndex = callLogCursor
						.getColumnIndex(DatabaseHelper.KEY_CALLLOG_TIMESTAMP);

				int talkerNameColIndex = callLogCursor
						.getColumnIndex(DatabaseHelper.KEY_CALLLOG_TALKER_NAME);
				int callTalkerColIndex = callLogCursor
						.getColumnIndex(DatabaseHelper.KEY_CALLLOG_CALL_TALKERID);
				int callInitatorIdColIndex = callLogCursor
						.getColumnIndex(DatabaseHelper.KEY_CALLLOG_CALL_INITATORID);
				int callBurstTypeIdColIndex = callLogCursor
						.getColumnIndex(DatabaseHelper.KEY_CALLLOG_CALL_BURSTTYPE);

				recentLog.id = callLogCursor.getLong(idColIndex);
				recentLog.sessionType = callLogCursor
						.getInt(callNumColIndex);
				recentLog.logSessionType = callLogCursor
						.getInt(callSessionTypeColIndex);
				String timeStampString = callLogCursor
						.getString(dateColIndex);
				// getString returns the stored integer as its digits, so parsing gives back the
				// millisecond count written by getUTCTimeStamp.
				long timestamp = Long.parseLong(timeStampString);
				recentLog.date = new java.util.Date(timestamp);
				recentLog.displayName = "XXX";

				recentLog.talkerName = callLogCursor
						.getString(talkerNameColIndex);

				recentLog.talkerid = callLogCursor
						.getInt(callTalkerColIndex);
				recentLog.callInitId = callLogCursor
						.getInt(callInitatorIdColIndex);
				recentLog.callbrustType = callLogCursor
						.getInt(callBurstTypeIdColIndex);
				callLog = recentLog;
			}
		} catch (Exception ex) {
			// callLog is set only after every field has been read, so any failure, a parse error
			// included, returns null and never a partly filled row.
			Log.v("PTT", "Inside CallLogDbAdapter exception:" + ex.getMessage()); 
		} finally {
			if (callLogCursor != null) {
				callLogCursor.close();
			}
		}
		return callLog;
	}

	/**
	 * Session 1 in getLastPttForType selects session types 6 and 7.
	 */
	public CallLogRowData getLastPttForPrivateCall(int role) {
		return getLastPttForType(role, 1);
	}

	/**
	 * Returns up to 300 rows, newest first, as an empty vector when the table is empty. If an
	 * exception stops the loop, the rows read before it are still returned.
	 */
	public Vector<CallLogRowData> getAllCallLog() {
		Vector<CallLogRowData> calllogvector = new Vector<CallLogRowData>();
		CallLogRowData calllog = null;
		int index = 0;
		int localindex;

		Log.v("PTT", "getting all calllogs");
		Cursor callLogCursor = mDb
				.rawQuery(
						"SELECT * FROM IPRS_CALLLOG ORDER BY CALLLOG_TIMESTAMP DESC LIMIT 300",
						null);
		try {
			if (callLogCursor != null && callLogCursor.getCount() > 0) {
				callLogCursor.moveToFirst();
				localindex = index;
				do {
					calllog = new CallLogRowData();
					int idColIndex = callLogCursor
							.getColumnIndex(DatabaseHelper.KEY_CALLLOG_ID);
					int callNumColIndex = callLogCursor
							.getColumnIndex(DatabaseHelper.KEY_CALLLOG_CALLTYPE);
					int callSessionTypeColIndex = callLogCursor
							.getColumnIndex(DatabaseHelper.KEY_CALLLOG_SESSIONTYPE);
					int dateColIndex = callLogCursor
							.getColumnIndex(DatabaseHelper.KEY_CALLLOG_TIMESTAMP);

					int talkerNameColIndex = callLogCursor
							.getColumnIndex(DatabaseHelper.KEY_CALLLOG_TALKER_NAME);
					int callTalkerColIndex = callLogCursor
							.getColumnIndex(DatabaseHelper.KEY_CALLLOG_CALL_TALKERID);
					int callInitatorIdColIndex = callLogCursor
							.getColumnIndex(DatabaseHelper.KEY_CALLLOG_CALL_INITATORID);
					int callBurstTypeIdColIndex = callLogCursor
							.getColumnIndex(DatabaseHelper.KEY_CALLLOG_CALL_BURSTTYPE);

					calllog.id = callLogCursor.getLong(idColIndex);
					calllog.sessionType = callLogCursor
							.getInt(callNumColIndex);
					calllog.logSessionType = callLogCursor
							.getInt(callSessionTypeColIndex);
					// index is the row's position in the returned vector, 0 for the newest, so
					// element i always has index i.
					calllog.index = localindex;
					String timeStampString = callLogCursor
							.getString(dateColIndex);
					long timestamp = Long.parseLong(timeStampString);
					calllog.date = new java.util.Date(timestamp);
					calllog.displayName = "XXX";

					calllog.talkerName = callLogCursor
							.getString(talkerNameColIndex);

					calllog.talkerid = callLogCursor
							.getInt(callTalkerColIndex);
					calllog.callInitId = callLogCursor
							.getInt(callInitatorIdColIndex);
					calllog.callbrustType = callLogCursor
							.getInt(callBurstTypeIdColIndex);
					calllogvector.add(calllog);
					index++;
					localindex = index;
				} while (callLogCursor.moveToNext());
			}
		} catch (Exception ex) {
			Log.v("PTT", "Inside CallLogDbAdapter exception:" + ex.getMessage()); 
		} finally {
			if (callLogCursor != null) {
				callLogCursor.close();
			}
		}

		return calllogvector;
	}

	/**
	 * Returns the newest row with burst type 1 and a call-log id other than 99 or 0, whose session
	 * and call types are chosen from session and role, or null. Session 1 means types 6 and 7, and
	 * session 2 means 1, 2 and 4. Any other session leaves an empty list after IN; the query then
	 * throws, the error is caught, and the method returns null.
	 */
	public CallLogRowData getLastPttForType(int role,
			int session) {
		CallLogRowData callLog = null;
		Cursor callLogCursor = null;

		String callTypes = "";
		String sessionTypes = "";
		String toFetchColumn = "";
		if (session == 1) {
			sessionTypes = "('7','6')";
		} else if (session == 2) {
			sessionTypes = "('2','4','1')";
		}

		// This branding setting forces role 2, which drops the initiator filter and allows call
		// types 1, 2 and 3.
		if (BrandingManager.getBranding().isSessionToRepeatAlways()) {
			role = 2;
		}

		// Role 0 takes call types 1 and 2 started by someone other than this connection's id. Role
		// 1 takes call type 3 started by this id. Roles 2 and 3 add no initiator filter. Any other
		// role leaves callTypes empty, so the query fails and null is returned.
		switch (role) {

		case 0:
			toFetchColumn = " AND CALLLOG_CALL_INITATORID <> "
					+ TCPKeekAliveService.theTCPConnectionInfo.getID()
							.toString();
			callTypes = "('1','2')";
			break;
		case 1:
			toFetchColumn = " AND CALLLOG_CALL_INITATORID = "
					+ TCPKeekAliveService.theTCPConnectionInfo.getID()
							.toString();
			callTypes = "('3')";
			break;

		case 2:
		case 3:
			callTypes = "('1','2','3')";
			break;
		}

		// For role 1, session 1 and own id 12 the filter reads "CALLLOG_SESSIONTYPE IN ('7','6')
		// AND CALLLOG_ID NOT IN ('99','0') AND CALLLOG_CALL_BURSTTYPE IN ('1') AND
		// CALLLOG_CALLTYPE IN ('3') AND CALLLOG_CALL_INITATORID = 12". SQLite column affinity
		// makes the quoted numbers compare as integers.
		try {
			if (mDb != null) {
				callLogCursor = mDb
						.query(false,
								DatabaseHelper.TABLE_CALLLOG,
								null,
								DatabaseHelper.KEY_CALLLOG_SESSIONTYPE
										+ " IN "
										+ sessionTypes
										+ " AND "
										+ DatabaseHelper.KEY_CALLLOG_ID
										+ " NOT IN ('99','0')"
										+ " AND "
										+ DatabaseHelper.KEY_CALLLOG_CALL_BURSTTYPE
										+ " IN ('1') AND "
										+ DatabaseHelper.KEY_CALLLOG_CALLTYPE
										+ " IN " + callTypes + toFetchColumn,
								null, null, null,
								DatabaseHelper.KEY_CALLLOG_TIMESTAMP + " DESC",
								"1");
			} else {
				Log.v("PTT", "Inside CallLogDbAdapter mDb null1.");
			}
		} catch (Exception ex) {
			Log.v("PTT", "Inside CallLogDbAdapter exception1:" + ex.getMessage()); 
		}
		// Only id, call type, session type and date are read here; the talker, initiator and burst
		// columns are not copied into the result.
		try {
			if (callLogCursor != null && callLogCursor.getCount() > 0) {
				callLogCursor.moveToFirst();

				callLog = new CallLogRowData();
				int idColIndex = callLogCursor
						.getColumnIndex(DatabaseHelper.KEY_CALLLOG_ID);
				int callNumColIndex = callLogCursor
						.getColumnIndex(DatabaseHelper.KEY_CALLLOG_CALLTYPE);
				int callSessionTypeColIndex = callLogCursor
						.getColumnIndex(DatabaseHelper.KEY_CALLLOG_SESSIONTYPE);
				int dateColIndex = callLogCursor
						.getColumnIndex(DatabaseHelper.KEY_CALLLOG_TIMESTAMP);

				callLog.id = callLogCursor.getLong(idColIndex);
				callLog.sessionType = callLogCursor
						.getInt(callNumColIndex);
				callLog.logSessionType = callLogCursor
						.getInt(callSessionTypeColIndex);
				String timeStampString = callLogCursor
						.getString(dateColIndex);
				long timestamp = Long.parseLong(timeStampString);
				callLog.date = new java.util.Date(timestamp);
			}
		} catch (Exception ex) {
			Log.v("PTT", "Inside CallLogDbAdapter exception2:" + ex.getMessage());
		} finally {
			if (callLogCursor != null) {
				callLogCursor.close();
			}
		}

		return callLog;
	}

	/**
	 * Uses the same filter and mapping as getLastPttForType, but always allows session types 7, 6,
	 * 4 and 1. The role is taken as given, with no branding override.
	 */
	public CallLogRowData getLastPttForTypeForSessionToRepeat(
			int role) {
		CallLogRowData callLog = null;
		Cursor callLogCursor = null;

		String callTypes = "";
		String sessionTypes = "";
		String toFetchColumn = "";
		sessionTypes = "('7','6','4','1')";

		switch (role) {

		case 0:
			toFetchColumn = " AND CALLLOG_CALL_INITATORID <> "
					+ TCPKeekAliveService.theTCPConnectionInfo.getID()
							.toString();
			callTypes = "('1','2')";
			break;
		case 1:
			toFetchColumn = " AND CALLLOG_CALL_INITATORID = "
					+ TCPKeekAliveService.theTCPConnectionInfo.getID()
							.toString();
			callTypes = "('3')";
			break;

		case 2:
		case 3:
			callTypes = "('1','2','3')";
			break;
		}

		try {
			if (mDb != null) {
				callLogCursor = mDb
						.query(false,
								DatabaseHelper.TABLE_CALLLOG,
								null,
								DatabaseHelper.KEY_CALLLOG_SESSIONTYPE
										+ " IN "
										+ sessionTypes
										+ " AND "
										+ DatabaseHelper.KEY_CALLLOG_ID
										+ " NOT IN ('99','0')"
										+ " AND "
										+ DatabaseHelper.KEY_CALLLOG_CALL_BURSTTYPE
										+ " IN ('1') AND "
										+ DatabaseHelper.KEY_CALLLOG_CALLTYPE
										+ " IN " + callTypes + toFetchColumn,
								null, null, null,
								DatabaseHelper.KEY_CALLLOG_TIMESTAMP + " DESC",
								"1");
			} else {
				Log.v("PTT", "Inside CallLogDbAdapter mDb null.");
			}
		} catch (Exception ex) {
			Log.v("PTT", "Inside CallLogDbAdapter exception:" + ex.getMessage()); 
		}
		try {
			if (callLogCursor != null && callLogCursor.getCount() > 0) {
				callLogCursor.moveToFirst();

				callLog = new CallLogRowData();
				int idColIndex = callLogCursor
						.getColumnIndex(DatabaseHelper.KEY_CALLLOG_ID);
				int callNumColIndex = callLogCursor
						.getColumnIndex(DatabaseHelper.KEY_CALLLOG_CALLTYPE);
				int callSessionTypeColIndex = callLogCursor
						.getColumnIndex(DatabaseHelper.KEY_CALLLOG_SESSIONTYPE);
				int dateColIndex = callLogCursor
						.getColumnIndex(DatabaseHelper.KEY_CALLLOG_TIMESTAMP);

				callLog.id = callLogCursor.getLong(idColIndex);
				callLog.sessionType = callLogCursor
						.getInt(callNumColIndex);
				callLog.logSessionType = callLogCursor
						.getInt(callSessionTypeColIndex);
				String timeStampString = callLogCursor
						.getString(dateColIndex);
				long timestamp = Long.parseLong(timeStampString);
				callLog.date = new java.util.Date(timestamp);
			}
		} catch (Exception ex) {
			Log.v("PTT", "Inside CallLogDbAdapter exception2:" + ex.getMessage());
		} finally {
			if (callLogCursor != null) {
				callLogCursor.close();
			}
		}

		return callLog;
	}

	/**
	 * Returns true only if at least one row was deleted, so an empty table gives false.
	 */
	public boolean clearAllCallLog() {
		return mDb.delete(DatabaseHelper.TABLE_CALLLOG, null, null) > 0;
	}

	/**
	 * The id is passed as a bound argument instead of being spliced into the SQL text; returns
	 * true only if some row for it existed.
	 */
	public boolean clearAllCallLogOfId(long id) {
		return mDb.delete(
				DatabaseHelper.TABLE_CALLLOG,
				DatabaseHelper.KEY_CALLLOG_ID + " = ?",
				new String[] { String.valueOf(id) }) > 0;
	}

}
