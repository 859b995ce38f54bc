/*
 * Keeps a per-user local copy of contacts, groups and group membership in an SQLite database with
 * three tables, each tagged with a user id read from the "PTT_PREFS" preferences. Callers build
 * the adapter with a Context and call open() to get a writable database from the nested helper.
 * After that they use the background writers, which replace the contact or group table whole or
 * add and remove membership rows, and the synchronous readers, which rebuild RowData lists or id
 * vectors from cursors. Most writers and some readers check mDb through isClosed() first and do
 * nothing when the database is missing or closed. A group refresh is followed by
 * manageGroupContactMapping, which drops membership rows whose group is no longer stored.
 */
package com.JalsaNo.DB;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;

import com.JalsaNo.Main.RowData;
import com.JalsaNo.Util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class ContactDBAdapter
{

	/**
	 * Passed as the database name to SQLiteOpenHelper, so it also names the database file on the
	 * device.
	 */
	private static final String DATABASE_NAME_PREFIX = "CONTACT_GROUP_DB";
	/**
	 * Raising this makes the helper run onUpgrade, which only re-runs onCreate; because the tables
	 * use CREATE TABLE IF NOT EXISTS, existing tables keep their old columns.
	 */
	private static final int DATABASE_VERSION = 1;
	/**
	 * Static, so every adapter instance shares one preferences handle. Methods fill it lazily from
	 * mCtx, and its "userId" long (0 when absent) is written into and filtered on in every table.
	 */
	public static SharedPreferences sharedPreferences = null;
	/**
	 * Held in fields so close() can cancel a refresh still in progress; each new call overwrites
	 * the field, so only the most recent task of each kind is tracked.
	 */
	AsyncTask<Void, Void, Void>             contactLatestTask;
	AsyncTask<Void, Void, Void>             groupLatestTask;

	/**
	 * Stays null until open() runs; close() closes the database through this helper.
	 */
	private DatabaseHelper mDbHelper;
	/**
	 * Null before open() or when getWritableDatabase failed; isClosed() treats null the same as a
	 * closed database.
	 */
	private SQLiteDatabase mDb;

	private final Context mCtx;

	/**
	 * Builds a mapping row with the group id, the current user id and the contact id, in the same
	 * shape that addContactGroupMappingObjectonchanged builds inline.
	 */
	private ContentValues createGroupContactMappingValues(long groupID, long contactID)
	{
		if(sharedPreferences == null) sharedPreferences = mCtx.getSharedPreferences("PTT_PREFS", Context.MODE_PRIVATE);
		ContentValues cv = new ContentValues();
		cv.put(DatabaseHelper.KEY_GROUP_ID, groupID);
		cv.put(DatabaseHelper.KEY_USER_ID, sharedPreferences.getLong("userId", 0));
		cv.put(DatabaseHelper.KEY_CONTACT_ID, contactID);
		return cv;
	}

	/**
	 * Joins parallel arrays into one DDL string. For example, names {a,b}, types {INTEGER,VARCHAR}
	 * and constraints {"NOT NULL",""} give "CREATE TABLE IF NOT EXISTS T (a INTEGER NOT NULL,b
	 * VARCHAR)". Throws ImproperTablesArgumentsException when the three arrays differ in length.
	 */
	public static String getCreateTableQuery(SQLiteDatabase db, String tableName, String[] columnNames, String[] columnTypes, String[] columnConstraints) throws ImproperTablesArgumentsException
	{
		if (columnNames.length != columnTypes.length || columnTypes.length != columnConstraints.length)
			throw new ImproperTablesArgumentsException();

		String tableCreationQuery;
		StringBuffer queryBuffer = new StringBuffer("CREATE TABLE IF NOT EXISTS " + tableName + " (");
		for (int columnNumber = 0; columnNumber < columnNames.length; columnNumber++)
		{
			queryBuffer.append(columnNames[columnNumber]);

			queryBuffer.append(" ");

			queryBuffer.append(columnTypes[columnNumber]);

			// A null or empty constraint adds nothing, so such a column does not end with a stray
			// space.
			if (columnConstraints[columnNumber] != null && columnConstraints[columnNumber].length() > 0 && !columnConstraints[columnNumber].equalsIgnoreCase(""))
			{
				queryBuffer.append(" ");

				queryBuffer.append(columnConstraints[columnNumber]);
			}

			// The comma goes between columns only, so the last column is followed directly by the
			// closing parenthesis.
			if (columnNumber != columnNames.length - 1)
				queryBuffer.append(",");

		}
		queryBuffer.append(")");

		tableCreationQuery = queryBuffer.toString();

		return tableCreationQuery;
	}



	/**
	 * Does no database work; open() must be called before any query, and a null ctx would fail at
	 * the first preferences lookup.
	 */
	public ContactDBAdapter(Context ctx)
	{
		this.mCtx = ctx;
	}

	/**
	 * Returns at once and runs on an AsyncTask. When isAddMember is true it inserts a row for
	 * group, contact and current user unless that exact row already exists. Otherwise it deletes
	 * the rows matching all three values. Each call starts its own task, so nothing here controls
	 * the order of overlapping calls.
	 */
	public void addContactGroupMappingObjectonchanged(final boolean isAddMember, final long groupId, final long contactId)
	{
		Log.d("PTT", "DB LOGS inserted addContactGroupMappingObjectonchanged "+"isAddmember "+isAddMember+", groupID "+groupId+"conactsID "+contactId);
		// Loaded on the calling thread so the background code can read the user id without waiting
		// on a null handle.
		if(sharedPreferences == null) sharedPreferences = mCtx.getSharedPreferences("PTT_PREFS", Context.MODE_PRIVATE);
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>()
		{

			@Override
			protected Void doInBackground(Void... params)
			{
				// A missing or closed database makes the task a silent no-op.
				if (mDb == null || isClosed())
				{
					return null;
				}
				if(isAddMember){
					 // The existence check matches group, contact and the current user id.
					 boolean isExist = isGroupContactMappedForCurrentUser(groupId, contactId);
				          // CHECK FOR MAPPING EXISTANCE
				          if(!isExist)
				          {
				            // The transaction wraps a single insert. An SQLException from
				            // insertOrThrow is only printed, and the transaction below is still
				            // marked successful.
				            mDb.beginTransaction();
				                ContentValues cv = new ContentValues();
				                cv.put(DatabaseHelper.KEY_GROUP_ID, groupId);
				                cv.put(DatabaseHelper.KEY_USER_ID,sharedPreferences.getLong("userId", 0));
						cv.put(DatabaseHelper.KEY_CONTACT_ID, contactId);
						try {
							mDb.insertOrThrow(DatabaseHelper.TABLE_GROUPS_CONTACT_MAPPING, null, cv);
						} catch (SQLException e) {
							e.printStackTrace();
						}


						// Commits only while the database is still open. If close() has run in the
						// meantime, the transaction is left without an end call.
						if (!(mDb == null || isClosed()))
	                                        {
	                                            mDb.setTransactionSuccessful();
	                                            mDb.endTransaction();
	                                        }
						Log.d("PTT", "DB LOGS addContactGroupMappingObjectLatest "+"database Inserted"+cv.toString());
				          }
				}else
					{
					Log.d("PTT", "DB LOGS addContactGroupMappingObjectLatest "+"database deleted");
						// The filter is built from numeric values, so no quoting is needed. The
						// delete runs on its own, outside any transaction.
						String strFilter = DatabaseHelper.KEY_GROUP_ID+" = "+groupId+" AND "+DatabaseHelper.KEY_CONTACT_ID+" = "+contactId+" AND "+DatabaseHelper.KEY_USER_ID+" = "+ sharedPreferences.getLong("userId", 0);
						mDb.delete(DatabaseHelper.TABLE_GROUPS_CONTACT_MAPPING, strFilter, null);
					}
				return null;
			}
		};

		task.execute();
	}

	/**
	 * Replaces the cached contact list in the background: it clears the table and then inserts one
	 * row per RowData. An empty list therefore leaves the table empty.
	 */
	public void addContactLatestObject(final ArrayList<RowData> rowDatas)
	{
		Log.d("PTT", "DB LOGS addContactLatestObject "+rowDatas.size());
		if(sharedPreferences == null) sharedPreferences = mCtx.getSharedPreferences("PTT_PREFS", Context.MODE_PRIVATE);
		contactLatestTask = new AsyncTask<Void, Void, Void>()
		{

			@Override
			protected Void doInBackground(Void... params)
			{
				if (mDb == null || isClosed())
				{
					return null;
				}

				try{
					// A null where clause removes every row, including rows stored under other
					// user ids, not only the current user's.
					mDb.delete(DatabaseHelper.TABLE_CONTACTS_LATEST, null, null);
					Log.e("[PTT]", "DB LOGS addContactLatestObject "+"total size "+rowDatas.size());
				}catch(Exception e){
					e.printStackTrace();
				}
				// All inserts share one transaction, so the rows are committed together in one
				// step rather than one by one. A row whose insert throws is logged and skipped,
				// and the rest still commit.
				mDb.beginTransaction();
				for (int i = 0; i < rowDatas.size(); i++)
				{
					ContentValues cv = new ContentValues();
					cv.put(DatabaseHelper.KEY_CONTACT_ID, rowDatas.get(i).getID());
					cv.put(DatabaseHelper.KEY_USER_ID,sharedPreferences.getLong("userId", 0));
					// Names are trimmed before storing; a null name would throw here inside the
					// background task.
					cv.put(DatabaseHelper.KEY_CONTACT_NAME, rowDatas.get(i).getName().trim());
					cv.put(DatabaseHelper.KEY_CONTACT_STATUS, rowDatas.get(i).getStatus());
					cv.put(DatabaseHelper.KEY_CONTACT_CORE_INDEX, rowDatas.get(i).getCoreIndex());
					cv.put(DatabaseHelper.KEY_CONTACT_INDEX, rowDatas.get(i).getIndex());
					cv.put(DatabaseHelper.KEY_CONTACT_IS_LARGE, rowDatas.get(i).getIsLarge());
					cv.put(DatabaseHelper.KEY_CONTACT_TYPE, rowDatas.get(i).getIsType());
					// SQLite has no boolean type, so selection is stored as 1 or 0; the readers
					// treat only 1 as selected.
					int selec = 0;
					if(rowDatas.get(i).getIsSelected()) selec = 1;
					cv.put(DatabaseHelper.KEY_CONTACT_IS_SELECTED, selec);
					try{
						mDb.insert(DatabaseHelper.TABLE_CONTACTS_LATEST, null, cv);
					}catch(Exception e){
						Log.e("[PTT]", "Exception :- "+e.getMessage());
					}

				}
				if (!(mDb == null || isClosed()))
				{
					mDb.setTransactionSuccessful();
					mDb.endTransaction();
				}
				return null;
			}
		};
		contactLatestTask.execute();
	}

	/**
	 * Same replace-all flow as addContactLatestObject, but for the groups table, followed by
	 * pruning the membership table. The outer try only covers building and starting the task;
	 * failures inside doInBackground never reach it.
	 */
	public void addGroupLatestObject(final ArrayList<RowData> rowDatas)
	{
		Log.d("PTT", "DB LOGS addGroupLatestObject "+"total size "+rowDatas.size());
		try{
			if(sharedPreferences == null) sharedPreferences = mCtx.getSharedPreferences("PTT_PREFS", Context.MODE_PRIVATE);
			groupLatestTask = new AsyncTask<Void, Void, Void>()
			{

				@Override
				protected Void doInBackground(Void... params)
				{
					if (mDb == null || isClosed())
					{
						return null;
					}
					try{
						// Clears every group row for all users before the new list is written.
						mDb.delete(DatabaseHelper.TABLE_GROUPS, null, null);

					}catch(Exception e){
						e.printStackTrace();
					}

					mDb.beginTransaction();
					for (int i = 0; i < rowDatas.size(); i++)
					{
						ContentValues cv = new ContentValues();
						cv.put(DatabaseHelper.KEY_GROUP_ID, rowDatas.get(i).getID());
						cv.put(DatabaseHelper.KEY_USER_ID, sharedPreferences.getLong("userId", 0));
						cv.put(DatabaseHelper.KEY_GROUP_NAME, rowDatas.get(i).getName());
						cv.put(DatabaseHelper.KEY_GROUP_STATUS, rowDatas.get(i).getStatus());
						cv.put(DatabaseHelper.KEY_GROUP_CORE_INDEX, rowDatas.get(i).getCoreIndex());
						cv.put(DatabaseHelper.KEY_GROUP_INDEX, rowDatas.get(i).getIndex());
						cv.put(DatabaseHelper.KEY_GROUP_IS_LARGE, rowDatas.get(i).getIsLarge());
						cv.put(DatabaseHelper.KEY_GROUP_TYPE, rowDatas.get(i).getIsType());
						int selec = 0;
						if(rowDatas.get(i).getIsSelected()) selec = 1;
						cv.put(DatabaseHelper.KEY_GROUP_IS_SELECTED, selec);
						try
						{
							Log.d("PTT", "DB LOGS addGroupLatestObject "+"single group name"+rowDatas.get(i).getName());
							// Checked for each row, so inserts stop quietly if the database closes
							// partway through the loop.
							if (mDb.isOpen() && !isClosed())
							{
								mDb.insertOrThrow(DatabaseHelper.TABLE_GROUPS, null, cv);
							}
						}
						catch (SQLException e)
						{
							e.printStackTrace();
						}
					}
					if (!(mDb == null || isClosed()))
					{
						mDb.setTransactionSuccessful();
						mDb.endTransaction();
					}
					// Runs after the commit so it compares against the new group list. For
					// example, if the mapping holds groups 5 and 7 and the new list holds only 5,
					// every mapping row for group 7 is deleted.
					manageGroupContactMapping();
					return null;
				}
			};
			groupLatestTask.execute();
		} catch(Exception e){
			Log.e("[PTT]", "Exception :- "+e.toString());
		}
	}

	/**
	 * Adds several members to one group with a single multi-row INSERT. For gID 4, user 9 and
	 * contacts [11,12] the SQL is "... VALUES (4,9,11),(4,9,12)". Unlike the single-member path,
	 * it does not check for existing rows first.
	 */
	public void addMultipleContactGroupMappingObject(final long gID, final List<Long> contacts) {
		// Loaded on the caller thread when a Context is available; the background code tries again
		// if this left it null.
		if (ContactDBAdapter.sharedPreferences == null) {
			 if (this.mCtx != null) {
			 ContactDBAdapter.sharedPreferences = this.mCtx.getSharedPreferences("PTT_PREFS", Context.MODE_PRIVATE);

			 }
		}
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>()
		{

			@Override
			protected Void doInBackground(Void... params)
			{
				if(ContactDBAdapter.sharedPreferences == null) ContactDBAdapter.sharedPreferences = mCtx.getSharedPreferences("PTT_PREFS", Context.MODE_PRIVATE);

				if (mDb == null || isClosed()) {
					return null;
				}
				String sql = "INSERT INTO " + DatabaseHelper.TABLE_GROUPS_CONTACT_MAPPING +
						" (" +
						DatabaseHelper.KEY_GROUP_ID + "," +
						DatabaseHelper.KEY_USER_ID + "," +
						DatabaseHelper.KEY_CONTACT_ID + ") " +
						" VALUES ";

				String sqlPart = "";
				if(ContactDBAdapter.sharedPreferences == null){
					ContactDBAdapter.sharedPreferences = mCtx.getSharedPreferences("PTT_PREFS", Context.MODE_PRIVATE);
				}
				// The user id is read once, so every tuple in the statement carries the same
				// value.
				long iUserID = ContactDBAdapter.sharedPreferences.getLong("userId", 0);
				for(int i = 0; i < contacts.size(); i++) {
				      long cId = contacts.get(i);
				      // The first tuple opens with "(" and each later one with ",(", which gives a
				      // comma-separated VALUES list.
				      if(i != 0) {
					        sqlPart = ",(";
				      }else{
					        sqlPart = "(";
				      }
				      sql += sqlPart
				             + gID+","+iUserID+","
				             + cId + ")";
					}
				// An empty list is skipped, because "VALUES " with no tuple would not be valid
				// SQL.
				if(contacts.size() > 0) ContactDBAdapter.this.insertValuesList(sql);
				return null;
			}
		};
		task.execute();

	}

	/**
	 * Returns true only when the current user has at least one group row or contact row, and also
	 * at least one mapping row. A null mDb throws inside the try, is logged, and gives false.
	 */
	public boolean checkContactANDGroupDataAvailabel(){
		if(sharedPreferences == null) sharedPreferences = mCtx.getSharedPreferences("PTT_PREFS", Context.MODE_PRIVATE);
		try{
			Cursor contactsCursor = mDb.rawQuery("SELECT * FROM " + DatabaseHelper.TABLE_CONTACTS_LATEST +" WHERE "+DatabaseHelper.KEY_USER_ID +" = "+ sharedPreferences.getLong("userId", 0), null);

			Cursor groupsCursor = mDb.rawQuery("SELECT * FROM " + DatabaseHelper.TABLE_GROUPS +" WHERE "+DatabaseHelper.KEY_USER_ID +" = "+ sharedPreferences.getLong("userId", 0), null);
			Cursor mappingCursor = mDb.rawQuery("SELECT * FROM " + DatabaseHelper.TABLE_GROUPS_CONTACT_MAPPING +" WHERE "+DatabaseHelper.KEY_USER_ID +" = "+ sharedPreferences.getLong("userId", 0), null);
				// Because && binds tighter than ||, this reads as (groups non-empty) or (contacts
				// non-empty).
				if ((groupsCursor != null && groupsCursor.getCount() > 0 || contactsCursor != null && contactsCursor.getCount() > 0)) {
				    if (mappingCursor != null && mappingCursor.getCount() > 0 ) {
						if(groupsCursor != null) groupsCursor.close();
						if(contactsCursor != null) contactsCursor.close();
						if(mappingCursor != null) mappingCursor.close();

					return true;
				    }else{
						if(groupsCursor != null) groupsCursor.close();
						if(contactsCursor != null) contactsCursor.close();
						if(mappingCursor != null) mappingCursor.close();

					return false;
				    }
				}
			  else
				{
					if(groupsCursor != null) groupsCursor.close();
					if(contactsCursor != null) contactsCursor.close();
					if(mappingCursor != null) mappingCursor.close();

					return false;
				}
			} catch(Exception e){
				Log.d("[PTT]", "DB LOGS checkContactANDGroupDataAvailabel "+"exception "+e.getMessage());
			}
		return false;
	}
	/**
	 * Looks for the current user's groups whose type is not 3 and that have no mapping rows, and
	 * returns true at the first one with a positive id. The query string is built before the try,
	 * so sharedPreferences must already have been loaded by another method.
	 */
	public boolean checkIsGroupAdded(){
		String queryForAddingGroup = "SELECT "+DatabaseHelper.KEY_GROUP_ID+" FROM "+DatabaseHelper.TABLE_GROUPS+" WHERE "+DatabaseHelper.KEY_USER_ID+" = "+ sharedPreferences.getLong("userId", 0)+ " AND "+DatabaseHelper.KEY_GROUP_TYPE + " != 3"+" AND "+DatabaseHelper.KEY_GROUP_ID + " NOT IN (SELECT "+DatabaseHelper.KEY_GROUP_ID+" FROM "+DatabaseHelper.TABLE_GROUPS_CONTACT_MAPPING+" WHERE "+DatabaseHelper.KEY_USER_ID+" = "+ sharedPreferences.getLong("userId", 0)+")"+ " GROUP BY "+ DatabaseHelper.KEY_GROUP_ID;
		Log.e("queryForAddingGroup", queryForAddingGroup+"");
		Cursor unmappedGroupsCursor = null;
		try{
			unmappedGroupsCursor = mDb.rawQuery(queryForAddingGroup, null);
			if(unmappedGroupsCursor !=null && unmappedGroupsCursor.getCount()>0){
				unmappedGroupsCursor.moveToFirst();
				do{
					long groupIDAddingGroup = unmappedGroupsCursor.getLong(unmappedGroupsCursor.getColumnIndex(DatabaseHelper.KEY_GROUP_ID));
					Log.e("groupIDAddingGroup", groupIDAddingGroup+"");
					// Ids of zero or below are skipped and the scan moves on to the next row; if
					// none qualifies the method returns false.
					if(groupIDAddingGroup > 0){
						unmappedGroupsCursor.close();
						return true;
					}
				}while(unmappedGroupsCursor.moveToNext());
			}
			if(unmappedGroupsCursor!=null){
				unmappedGroupsCursor.close();
			}
		}catch(Exception e){
			if(unmappedGroupsCursor!=null) unmappedGroupsCursor.close();
			e.printStackTrace();
		}
		return false;
	}



	/**
	 * The second argument is compared against the contact column, and rows of every user id match.
	 * An unavailable database gives false.
	 */
	public boolean checkIsGroupID_ContactIDExistinDB(long iGrpId,  long iUserId) {
		String query = "Select * from "+DatabaseHelper.TABLE_GROUPS_CONTACT_MAPPING+" where "+DatabaseHelper.KEY_GROUP_ID+" = "+iGrpId+" AND "+DatabaseHelper.KEY_CONTACT_ID+" = "+iUserId;
		Log.d("PTT", "DB LOGS checkIsGroupID_ContactIDExistinDB "+"query "+query);
		boolean retBool = false;
		if (mDb == null || isClosed())
			return retBool;
		// rawQuery sits outside the try, so an SQL error here reaches the caller instead of being
		// caught.
		Cursor iCur = mDb.rawQuery(query, null);
		try{
			if(iCur!= null){
				if(iCur.getCount() > 0){
					retBool = true;
				}
			}
			if(iCur != null){
				iCur.close();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return retBool;
	}

	/**
	 * Uses bound "?" arguments, so the ids and the user id are passed as strings rather than
	 * joined into the SQL. It is called from the add path of addContactGroupMappingObjectonchanged
	 * to avoid duplicate rows.
	 */
	private boolean isGroupContactMappedForCurrentUser(long groupId, long contactId) {
		String query = "Select * from "+DatabaseHelper.TABLE_GROUPS_CONTACT_MAPPING+" where "+DatabaseHelper.KEY_GROUP_ID+" = ? AND "+DatabaseHelper.KEY_CONTACT_ID+" = ? AND "+DatabaseHelper.KEY_USER_ID+" = ?";
		Cursor iCur = mDb.rawQuery(query, new String[]{String.valueOf(groupId), String.valueOf(contactId), String.valueOf(sharedPreferences.getLong("userId", 0))});
		boolean retBool = iCur != null && iCur.getCount() > 0;
		if(iCur != null) iCur.close();
		return retBool;
	}

	/**
	 * Looks for a mapping row with group id 0 for the given contact, across all user ids.
	 */
	public boolean checkIsPersonalContactExistingMappingDB(long iUserId) {
		String query = "Select * from "+DatabaseHelper.TABLE_GROUPS_CONTACT_MAPPING+" where "+DatabaseHelper.KEY_GROUP_ID+" = 0 AND "+DatabaseHelper.KEY_CONTACT_ID+" = "+iUserId;
		Log.d("PTT", "DB LOGS checkIsGroupID_ContactIDExistinDB "+"query "+query);
		boolean retBool = false;
		if (mDb == null || isClosed())
			return retBool;
		Cursor iCur = mDb.rawQuery(query, null);
		try{
			if(iCur!= null){
				if(iCur.getCount() > 0){
					retBool = true;
				}
			}
			if(iCur != null){
				iCur.close();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return retBool;
	}
	/**
	 * Deletes the mapping rows of every user. Returns true when the database is unavailable;
	 * otherwise returns true only if at least one row was removed.
	 */
	public boolean clearAllContactGroupMappingDb()
	{
		if (mDb == null || isClosed())
		{
			return true;
		}
		return mDb.delete(DatabaseHelper.TABLE_GROUPS_CONTACT_MAPPING, null, null) > 0;
	}
	
	/**
	 * Cancels only tasks whose status is RUNNING; tasks still pending are not cancelled. Closing
	 * the helper closes mDb, after which isClosed() returns true and the guarded methods become
	 * no-ops.
	 */
	public void close()
	{
		if(contactLatestTask != null && contactLatestTask.getStatus() == AsyncTask.Status.RUNNING){
			contactLatestTask.cancel(true);
		}
		if(groupLatestTask != null && groupLatestTask.getStatus() == AsyncTask.Status.RUNNING){
			groupLatestTask.cancel(true);
		}
		if(mDbHelper != null && !isClosed()){
			mDbHelper.close();
		}
	}

	public void deletePersonalContactFromMapping()
	{
		if(sharedPreferences == null) sharedPreferences = mCtx.getSharedPreferences("PTT_PREFS", Context.MODE_PRIVATE);
		try{
			long groupID = 0;
			Log.e("groupID", groupID+"");
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Collects the contact ids mapped to groupID across all user ids, in cursor order. No match
	 * gives an empty vector, while a null mDb throws from rawQuery before the try.
	 */
	public Vector<Long> getAllContactListIDFromDb(long groupID)
	{
		Vector<Long> contacts = new Vector<Long>();
		Log.v("[PTT]", "DB LOGS getting all contactidlistfromdb");
		Cursor c = mDb.rawQuery("SELECT * FROM " + DatabaseHelper.TABLE_GROUPS_CONTACT_MAPPING +" WHERE "+DatabaseHelper.KEY_GROUP_ID +" = "+groupID, null);
		try
		{
			
			if (c != null && c.getCount() > 0)
			{
				c.moveToFirst();
				do
				{

					contacts.add(c.getLong(c.getColumnIndex(DatabaseHelper.KEY_CONTACT_ID)));
				}
				while (c.moveToNext());
			}
		}
		catch (Exception e)
		{
			Log.v("PTT", "Inside ContactDBAdapter exception:" + e.getMessage());
		}
		finally
		{
			if (c != null)
			{
				c.close();
			}
		}
		Log.d("PTT", "DB LOGS getAllContactListIDFromDb "+contacts.size());
		return contacts;
	}

	public Vector<RowData> getAllContactsFromDb()
	{
		Vector<RowData> contacts = new Vector<RowData>();
		Log.v("[PTT]", "getting all contactsfromdb");
		// Sorted by status from highest to lowest; rows of every user id are returned, not only
		// the current user's.
		Cursor c = mDb.rawQuery("SELECT * FROM " + DatabaseHelper.TABLE_CONTACTS_LATEST + " ORDER BY "+DatabaseHelper.KEY_CONTACT_STATUS +" DESC", null);
		try
		{
			if (c != null && c.getCount() > 0)
			{
				c.moveToFirst();
				do
				{
					RowData rd = new RowData();
					// Column positions come from the column names, so the result does not depend
					// on the column order in the table.
					int idIndex = c.getColumnIndex(DatabaseHelper.KEY_CONTACT_ID);
					int coreIndexIndex = c.getColumnIndex(DatabaseHelper.KEY_CONTACT_CORE_INDEX);
					int indexIndex = c.getColumnIndex(DatabaseHelper.KEY_CONTACT_INDEX);
					int isLargeIndex = c.getColumnIndex(DatabaseHelper.KEY_CONTACT_IS_LARGE);
					int isSelectedIndex = c.getColumnIndex(DatabaseHelper.KEY_CONTACT_IS_SELECTED);
					int nameIndex = c.getColumnIndex(DatabaseHelper.KEY_CONTACT_NAME);
					int statusIndex = c.getColumnIndex(DatabaseHelper.KEY_CONTACT_STATUS);
					int typeIndex = c.getColumnIndex(DatabaseHelper.KEY_CONTACT_TYPE);
					rd.setId(c.getLong(idIndex));
					rd.setCoreIndex(c.getInt(coreIndexIndex));
					rd.setIndex(c.getInt(indexIndex));
					rd.setIsLarge(c.getInt(isLargeIndex));
					int selectedValue = c.getInt(isSelectedIndex);
					boolean selectedBool = false;
					if(selectedValue == 1){
						selectedBool = true;
					}
					rd.setSelected(selectedBool);
					rd.setName(c.getString(nameIndex));
					rd.setStatus(c.getInt(statusIndex));
					rd.setType(c.getInt(typeIndex));
					contacts.add(rd);
				}
				while (c.moveToNext());
			}
		}
		catch (Exception e)
		{
			Log.v("PTT", "Inside ContactDBAdapter exception:" + e.getMessage());
		}
		finally
		{
			if (c != null)
			{
				c.close();
			}
		}
		Log.d("PTT", "DB LOGS getAllContactsFromDb "+contacts.size());
		return contacts;
	}

	public Vector<RowData> getAllGroupsFromDb()
	{
		Vector<RowData> groups = new Vector<RowData>();
		Log.v("[PTT]", "getting all contactsfromdb");
		// Returns every stored group for all user ids, in no set order.
		Cursor c = mDb.rawQuery("SELECT * FROM " + DatabaseHelper.TABLE_GROUPS, null);
		try
		{
			if (c != null && c.getCount() > 0)
			{
				c.moveToFirst();
				do
				{
					RowData rd = new RowData();
					int idIndex = c.getColumnIndex(DatabaseHelper.KEY_GROUP_ID);
					int coreIndexIndex = c.getColumnIndex(DatabaseHelper.KEY_GROUP_CORE_INDEX);
					int indexIndex = c.getColumnIndex(DatabaseHelper.KEY_GROUP_INDEX);
					int isLargeIndex = c.getColumnIndex(DatabaseHelper.KEY_GROUP_IS_LARGE);
					int isSelectedIndex = c.getColumnIndex(DatabaseHelper.KEY_GROUP_IS_SELECTED);
					int nameIndex = c.getColumnIndex(DatabaseHelper.KEY_GROUP_NAME);
					int statusIndex = c.getColumnIndex(DatabaseHelper.KEY_GROUP_STATUS);
					int typeIndex = c.getColumnIndex(DatabaseHelper.KEY_GROUP_TYPE);
					rd.setId(c.getLong(idIndex));
					rd.setCoreIndex(c.getInt(coreIndexIndex));
					rd.setIndex(c.getInt(indexIndex));
					rd.setIsLarge(c.getInt(isLargeIndex));
					int selectedValue = c.getInt(isSelectedIndex);
					boolean selectedBool = false;
					if(selectedValue == 1){
						selectedBool = true;
					}
					rd.setSelected(selectedBool);
					rd.setName(c.getString(nameIndex));
					rd.setStatus(c.getInt(statusIndex));
					rd.setType(c.getInt(typeIndex));
					groups.add(rd);
				}
				while (c.moveToNext());
			}
		}
		catch (Exception e)
		{
			Log.v("PTT", "Inside ContactDBAdapter exception:" + e.getMessage());
		}
		finally
		{
			if (c != null)
			{
				c.close();
			}
		}
		Log.d("PTT", "DB LOGS getAllGroupsFromDb "+groups.size());
		return groups;
	}

	/**
	 * GROUP BY collapses the mapping to one row per group id, so each group id appears once
	 * however many contacts it has.
	 */
	public Vector<Long> getAllGroupsListIDFromDb()
	{
		Vector<Long> groups = new Vector<Long>();
		Log.v("[PTT]", "DB LOGS getting all groupidlistfromdb");
		Cursor c = null;
		try
		{
			c = mDb.rawQuery("SELECT * FROM " + DatabaseHelper.TABLE_GROUPS_CONTACT_MAPPING + " GROUP BY " + DatabaseHelper.KEY_GROUP_ID, null);
			if (c != null && c.getCount() > 0)
			{
				c.moveToFirst();
				do
				{
					groups.add(c.getLong(c.getColumnIndex(DatabaseHelper.KEY_GROUP_ID)));
				}
				while (c.moveToNext());
			}
		}
		catch (Exception e)
		{
			Log.d("[PTT]", "DB LOGS jordan exception in groupcontacrt"+e.getMessage());
			e.printStackTrace();
		}
		finally
		{
			if (c != null)
			{
                    c.close();
           	  }
		}
		Log.d("PTT", "DB LOGS getAllGroupsListIDFromDb "+groups.size());
		return groups;
	}
	/**
	 * Runs a caller-built SQL statement, used here for the multi-row insert. The finally block
	 * returns true, so the result never shows whether the statement ran.
	 */
	public boolean insertValuesList(String sql) {
		try{
			// When mDb reports it is closed, the helper's onOpen callback is invoked on it, and
			// isOpen is then checked again before executing.
			if(mDbHelper != null && !mDb.isOpen()){
				mDbHelper.onOpen(mDb);
			}
			if(mDb.isOpen()){
				Log.d("PTT", "DB LOGS insertValuesList "+ sql);
				mDb.execSQL(sql);
				mDb.setTransactionSuccessful();
				mDb.endTransaction();
			}else{
				Log.d("PTT", "DB LOGS database is closed");
			}
			
		}catch(SQLException e){
			Log.d("[PTT]", "DB LOGS database123"+e.getMessage());
			e.printStackTrace();
		}finally{
			// Any other failure is swallowed here as well
			Log.d("[PTT]", "DB LOGS insertValuesList final added");
			return true;
		}
	}


	/**
	 * A null handle counts as closed, so callers can use this one check both before and after
	 * open().
	 */
	public boolean isClosed()
	{
		if (mDb == null)
			return true;
		return !mDb.isOpen();
	}

	/**
	 * Finds group ids in the current user's mapping rows that are missing from that user's group
	 * rows, then deletes every mapping row with those ids. The delete filter has no user id, so
	 * matching rows of other users are removed as well.
	 */
	public void manageGroupContactMapping() {
		if(sharedPreferences == null) sharedPreferences = mCtx.getSharedPreferences("PTT_PREFS", Context.MODE_PRIVATE);
		String orphanGroupIdsQuery = "SELECT "+DatabaseHelper.KEY_GROUP_ID+" FROM "+DatabaseHelper.TABLE_GROUPS_CONTACT_MAPPING+" WHERE "+DatabaseHelper.KEY_USER_ID+" = "+ sharedPreferences.getLong("userId", 0)+ " AND "+DatabaseHelper.KEY_GROUP_ID + " NOT IN (SELECT "+DatabaseHelper.KEY_GROUP_ID+" FROM "+DatabaseHelper.TABLE_GROUPS+" WHERE "+DatabaseHelper.KEY_USER_ID+" = "+ sharedPreferences.getLong("userId", 0)+")"+ " GROUP BY "+ DatabaseHelper.KEY_GROUP_ID;
		Log.e("queryForTypeAndID", orphanGroupIdsQuery+"");
		Cursor orphanGroupIdsCursor = null;
		try{
			orphanGroupIdsCursor = mDb.rawQuery(orphanGroupIdsQuery, null);
			if(orphanGroupIdsCursor !=null && orphanGroupIdsCursor.getCount()>0){
				orphanGroupIdsCursor.moveToFirst();
				do{
					long groupID = orphanGroupIdsCursor.getLong(orphanGroupIdsCursor.getColumnIndex(DatabaseHelper.KEY_GROUP_ID));
					// Group id 0 is left alone; checkIsPersonalContactExistingMappingDB looks for
					// mapping rows with that id.
					if(groupID > 0){
						String strFilter = DatabaseHelper.KEY_GROUP_ID+" = "+groupID;
						mDb.delete(DatabaseHelper.TABLE_GROUPS_CONTACT_MAPPING, strFilter, null);
						Log.d("PTT", "DB LOGS manageGroupContactMapping "+groupID);
					}
				}while(orphanGroupIdsCursor.moveToNext());
			}
			if(orphanGroupIdsCursor!=null){
				orphanGroupIdsCursor.close();
			}
		}catch(Exception e){
			if(orphanGroupIdsCursor!=null) orphanGroupIdsCursor.close();
			e.printStackTrace();
		}
	}

	/**
	 * Creating the helper and calling getWritableDatabase runs onCreate the first time the
	 * database is made. An SQLiteException leaves mDb null but still returns this, so callers need
	 * isClosed(); only a NullPointerException makes this return null.
	 */
	public ContactDBAdapter open()
	{
		try
		{
			mDbHelper = new DatabaseHelper(mCtx);
			try
			{
				mDb = mDbHelper.getWritableDatabase();
			}
			catch (SQLiteException e)
			{
				mDb = null;
			}

		}
		catch (NullPointerException ne)
		{
			return null;
		}
		return this;
	}
	
	/**
	 * Runs synchronously on the caller's thread. Rows are matched by Contactindex, not contact id,
	 * and for every user id: newState 2 with contactIndex 5 runs "UPDATE TABLE_CONTACTS_LATEST SET
	 * status = 2 WHERE Contactindex = 5".
	 */
	public void updateContactStatus(final int newState, final int contactIndex)
	{
				try
				{
					if ((mDb != null) && !isClosed())
					{
						mDb.execSQL("UPDATE " + DatabaseHelper.TABLE_CONTACTS_LATEST + " SET " + DatabaseHelper.KEY_CONTACT_STATUS + " = " + newState + " WHERE " + DatabaseHelper.KEY_CONTACT_INDEX + " = " + contactIndex);
						Log.d("PTT", "DB LOGS updateContactStatus "+"contactIndex "+contactIndex+", newState "+newState);
					}
				}
				catch (SQLException e)
				{
					Log.v("[PTT]", "exception in update status" + newState + "Throws an exceptions as:" + e.toString());
					e.printStackTrace();
				}
	}

	/**
	 * Defines the column names and schemas for the three tables, and creates the tables when the
	 * database is first opened.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper
	{
		private static final String AUTOINCREMENT = " AUTOINCREMENT ";
		private static final String NOT_NULL = "NOT NULL";
		private static final String PRIMARY_KEY = "PRIMARY KEY";
		private static final String KEY_ID = "_id";
		private static final String KEY_CONTACT_ID = "contactId";
		private static final String KEY_CONTACT_CORE_INDEX = "coreIndex";
		private static final String KEY_CONTACT_INDEX = "Contactindex";
		private static final String KEY_CONTACT_IS_LARGE = "isLarge";
		private static final String KEY_CONTACT_IS_SELECTED = "isSelected";
		private static final String KEY_CONTACT_NAME = "name";
		private static final String KEY_CONTACT_STATUS = "status";
		private static final String KEY_CONTACT_TYPE = "type";
		private static final String KEY_USER_ID = "UserId";
		private static final String KEY_GROUP_ID = "GroupId";
		/**
		 * The group and contact tables share these column names, so the same SQL column is read
		 * through either constant.
		 */
		private static final String KEY_GROUP_CORE_INDEX = "coreIndex";
		private static final String KEY_GROUP_INDEX = "Groupindex";
		private static final String KEY_GROUP_IS_LARGE = "isLarge";
		private static final String KEY_GROUP_IS_SELECTED = "isSelected";
		private static final String KEY_GROUP_NAME = "DisplayName";
		private static final String KEY_GROUP_STATUS = "status";
		private static final String KEY_GROUP_TYPE = "type";
		private static final String TABLE_CONTACTS_LATEST = "TABLE_CONTACTS_LATEST";
		private static final String TABLE_GROUPS = "TABLE_GROUPS";
		private static final String TABLE_GROUPS_CONTACT_MAPPING = "TABLE_GROUPS_CONTACT_MAPPING";

		/**
		 * The three contact arrays are parallel: index i of names, types and constraints describes
		 * one column. They must keep equal lengths, nine each here, or getCreateTableQuery throws.
		 */
		static final String[] contactConstraints = { NOT_NULL, NOT_NULL, NOT_NULL, NOT_NULL, NOT_NULL, NOT_NULL, NOT_NULL, NOT_NULL, NOT_NULL};
		static final String[] contactColumnTypes = { "INTEGER", "INTEGER", "VARCHAR", "INTEGER", "INTEGER", "INTEGER", "INTEGER", "INTEGER", "INTEGER" };
		static final String[] contactColumnNames = { KEY_CONTACT_ID, KEY_USER_ID, KEY_CONTACT_NAME, KEY_CONTACT_STATUS, KEY_CONTACT_TYPE,KEY_CONTACT_CORE_INDEX,KEY_CONTACT_IS_LARGE,KEY_CONTACT_IS_SELECTED,KEY_CONTACT_INDEX};
		
		static final String[] groupConstraints = { NOT_NULL, NOT_NULL, NOT_NULL, NOT_NULL, NOT_NULL, NOT_NULL, NOT_NULL, NOT_NULL, NOT_NULL};
		static final String[] groupColumnTypes = { "INTEGER", "INTEGER", "VARCHAR", "INTEGER", "INTEGER", "INTEGER", "INTEGER", "INTEGER", "INTEGER" };
		static final String[] groupColumnNames = { KEY_GROUP_ID, KEY_USER_ID, KEY_GROUP_NAME, KEY_GROUP_STATUS, KEY_GROUP_TYPE,KEY_GROUP_CORE_INDEX,KEY_GROUP_IS_LARGE,KEY_GROUP_IS_SELECTED,KEY_GROUP_INDEX};
		
		
		/**
		 * The mapping table stores user, group and contact ids; all three columns are NOT NULL.
		 */
		static final String[] mappingConstraints = { NOT_NULL, NOT_NULL, NOT_NULL };
		static final String[] mappingColumnTypes = { "INTEGER", "INTEGER", "VARCHAR" };
		static final String[] mappingColumnNames = { KEY_USER_ID, KEY_GROUP_ID, KEY_CONTACT_ID};
		public DatabaseHelper(Context context)
		{
            super(context, DATABASE_NAME_PREFIX, null, DATABASE_VERSION);
		}

		// Method is called during creation of the database
		@Override
		public void onCreate(SQLiteDatabase database)
		{
			// Each table is created in its own try block, so a failure on one table is logged and
			// the other two are still created.
			Log.v("[PTT]", "Contacttablelog: if");
			try
			{
				String tableCreationQuery = ContactDBAdapter.getCreateTableQuery(database, TABLE_GROUPS, groupColumnNames, groupColumnTypes, groupConstraints);
				Log.e("[PTT]", "Grouptablelog:" + tableCreationQuery);
				database.execSQL(tableCreationQuery);
				Log.e("[PTT]", "Grouptablelog:" + tableCreationQuery);
			}
			catch (SQLException e)
			{

				Log.e("[PTT]", "conttableexception: Creating table problem SQL Exception: " + e.getMessage());
				e.printStackTrace();
			}
			catch (ImproperTablesArgumentsException e)
			{
				Log.e("[PTT]", "conttableexception: Creating table problem own Exception: " + e.getMessage());
				e.printStackTrace();
			}
			catch (Exception e)
			{
				Log.e("[PTT]", "conttableexception: Creating table problem Exception: " + e.getMessage());
			}

			try
			{
				String tableForMappingCreationQuery = ContactDBAdapter.getCreateTableQuery(database, TABLE_GROUPS_CONTACT_MAPPING, mappingColumnNames, mappingColumnTypes, mappingConstraints);
				Log.e("[PTT]", "mappingtablelog:" + tableForMappingCreationQuery);
				database.execSQL(tableForMappingCreationQuery);
				Log.e("[PTT]", "mappingtablelog:" + tableForMappingCreationQuery);
			}
			catch (SQLException e)
			{

				Log.e("[PTT]", "mappingconttableexception: Creating table problem SQL Exception: " + e.getMessage());
				e.printStackTrace();
			}
			catch (ImproperTablesArgumentsException e)
			{
				Log.e("[PTT]", "mappingconttableexception: Creating table problem own Exception: " + e.getMessage());
				e.printStackTrace();
			}
			catch (Exception e)
			{
				Log.e("[PTT]", "mappingconttableexception: Creating table problem Exception: " + e.getMessage());
			}



			try
			{
				String tableCreationQuery1 = ContactDBAdapter.getCreateTableQuery(database, TABLE_CONTACTS_LATEST, contactColumnNames, contactColumnTypes, contactConstraints);
				Log.e("[PTT]", "Contacttablelog:" + tableCreationQuery1);
				database.execSQL(tableCreationQuery1);
				Log.e("[PTT]", "Contacttablelog:" + tableCreationQuery1);
			}
			catch (SQLException e)
			{

				Log.e("[PTT]", "conttableexception: Creating table problem SQL Exception: " + e.getMessage());
				e.printStackTrace();
			}
			catch (ImproperTablesArgumentsException e)
			{
				Log.e("[PTT]", "conttableexception: Creating table problem own Exception: " + e.getMessage());
				e.printStackTrace();
			}
			catch (Exception e)
			{
				Log.e("[PTT]", "conttableexception: Creating table problem Exception: " + e.getMessage());
			}
		}

		// Method is called during an upgrade of the database, e.g. if you increase the database version
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			// Only re-runs onCreate. Because every CREATE uses IF NOT EXISTS, existing tables and
			// their rows are left as they are.
			Log.w("[PTT]", getClass().getSimpleName() + "Files: Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
			onCreate(db);
		}
	}

}
