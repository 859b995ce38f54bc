/*
 * Stores chat messages, file read and duration records, and a registration row in a local SQLite
 * database, and reads them back for the messaging screens. DbAdapter wraps one SQLiteOpenHelper
 * subclass. That subclass builds the chat history and file operation tables from parallel column,
 * type and constraint arrays, and migrates older schemas step by step. Callers must call open()
 * before the query and update methods, since they all use the single SQLiteDatabase field that
 * open() fills, and call close() when done. Most chat queries compare SENDER or RECEIPIENT with
 * the id from TCPKeekAliveService.theTCPConnectionInfo.getID() to split sent rows from received
 * ones. Chat history is loaded on a background AsyncTask that builds display rows and hands them
 * to an IMIntermediate held through a weak reference.
 */
package com.JalsaNo.DB;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.JalsaNo.KeepAlive.TCPKeekAliveService;
import com.JalsaNo.Main.IM.RowIMData;
import com.JalsaNo.Main.IMIntermediate;
import com.JalsaNo.Main.JalsaNoMain;
import com.JalsaNo.Main.R;
import com.JalsaNo.Util.DateUtil;
import com.JalsaNo.Util.Log;
import com.JalsaNo.Util.MTUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

public class DbAdapter
{
  private final String TAG = "PTT " + getClass().getName();
  /**
   * Application context taken from the Context passed in, so the adapter keeps no reference to
   * that Context itself; it builds the helper and formats dates in ChatHistory.
   */
  private final   Context mCtx;
  public static final String KEY_ROWID = "_id";
  public static final String KEY_USER_NAME = "user_name";
  /**
   * The reg table columns are read from its first row, and are written only in the row whose _id
   * is 1.
   */
  public static final String KEY_NUM_OF_TRIES = "number_of_tries";
  private static final String DATABASE_REG_TABLE = "reg";
  public static final long SINGLE_DAY_IN_SECONDS = 1000 * 60 * 60 * 24; // one day in milliseconds
  // Database creation sql statement
  private static final String DATABASE_REG_CREATE = "create table " + DATABASE_REG_TABLE + " (" + KEY_ROWID + " integer primary key " + "autoincrement," + KEY_USER_NAME
      + " integer," + KEY_NUM_OF_TRIES + " integer" + ");";
  /**
   * Null before open() and after open() when no writable database could be obtained; isClosed()
   * reports both. The same object is handed to ChatHistory and used inside the task in
   * updateSendingStatus, so background threads use it too.
   */
  private SQLiteDatabase mDb;
  private DatabaseHelper mDbHelper;
  private static final String DATABASE_NAME = "PTT";
  /**
   * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version. A new column
   * therefore needs an entry in the column arrays for fresh databases and a matching oldVersion
   * step in onUpgrade for existing ones.
   */
  private static final int DATABASE_VERSION = 6;

  /**
   * Held weakly so a pending chat history load does not keep the IMIntermediate alive; ChatHistory
   * checks for a cleared reference before each use.
   */
  private final WeakReference<IMIntermediate> intermediateWeakRef;

  public DbAdapter(Context ctx, IMIntermediate intermediate)
  {
    this.mCtx = ctx.getApplicationContext();
    this.intermediateWeakRef = new WeakReference<>(intermediate);
  }


  /**
   * Builds a complete chat row with every column except _id, which SQLite assigns. The keys must
   * stay in step with chatHistoryColumns, because all of those columns are NOT NULL. The file flag
   * is stored as 1 or 0, and ChatHistory reads it back by comparing with 1.
   */
  private ContentValues createChatHistoryContextValues(String strReceipentID, String strSenderID, String strMessage,
                                                long milliReceivingTimestamp, String userName, long messageID, int sending_status, int num_deliver_ack, int num_read_ack,
                                                int num_expected_ack, int is_msg_resent, boolean isFilePath, int media_status, long timestamp, int isPriority)
  {
    ContentValues initialValues = new ContentValues();
    initialValues.put(DatabaseHelper.KEY_SENDER, strSenderID);
    initialValues.put(DatabaseHelper.KEY_RECEIPIENT, strReceipentID);
    initialValues.put(DatabaseHelper.KEY_MESSAGE, strMessage);
    initialValues.put(DatabaseHelper.KEY_TIMESTAMP, timestamp);
    initialValues.put(DatabaseHelper.KEY_DIALOG_ID, milliReceivingTimestamp);
    initialValues.put(DatabaseHelper.KEY_NAME, userName);
    initialValues.put(DatabaseHelper.KEY_MESSAGE_ID, messageID);
    initialValues.put(DatabaseHelper.KEY_MESSAGE_SENDING_STATUS, sending_status);
    initialValues.put(DatabaseHelper.KEY_NUM_DELIVER_ACK, num_deliver_ack);
    initialValues.put(DatabaseHelper.KEY_NUM_READ_ACK, num_read_ack);
    initialValues.put(DatabaseHelper.KEY_NUM_EXPECTED_RECEPIENTS, num_expected_ack);
    initialValues.put(DatabaseHelper.KEY_IS_RESENT, is_msg_resent);
    initialValues.put(DatabaseHelper.KEY_IS_FILE_PATH, isFilePath ? 1 : 0);
    initialValues.put(DatabaseHelper.KEY_MEDIA_STATUS, media_status);
    initialValues.put(DatabaseHelper.KEY_PRIORITY, isPriority);

    return initialValues;
  }

  /**
   * Builds file operation values keyed by FILE_ID. DURATION is put only when positive, so an
   * insert with 0 gets the column default 0 and an update with 0 leaves the stored duration
   * unchanged. Each update through these values also rewrites FILE_NAME and IS_READ, so
   * updateDuration, which passes false, sets IS_READ to 0.
   */
  private ContentValues createFileContextValues(String fileName, long fileId, boolean isReadOrUnread, int duration)
  {
    ContentValues initialValues = new ContentValues();
    initialValues.put(DatabaseHelper.KEY_FILE_ID, fileId);
    initialValues.put(DatabaseHelper.KEY_FILENAME, fileName);
    initialValues.put(DatabaseHelper.KEY_IS_READ, isReadOrUnread ? 1 : 0);
    if(duration > 0)
    {
      initialValues.put(DatabaseHelper.KEY_DURATION, duration);
    }
   

    return initialValues;
  }

  /**
   * Builds a CREATE TABLE statement from three arrays matched by index, one entry per column.
   * Example: columns {A, B}, types {INTEGER, VARCHAR} and constraints {"NOT NULL", ""} for table T
   * give "CREATE TABLE IF NOT EXISTS T (A INTEGER NOT NULL,B VARCHAR)". Names and types are
   * concatenated as they are, so they must be valid SQL text.
   */
  public static String getCreateTableQuery(SQLiteDatabase db, String TABLE_NAME, String[] columns, String[] data_types, String[] constaraints) throws ImproperTablesArgumentsException
  {

    // With unequal lengths a column would be paired with the wrong type or constraint, so the call
    // is rejected before any text is built.
    if (columns.length != data_types.length || data_types.length != constaraints.length)
    {
      throw new ImproperTablesArgumentsException();
    }

    // IF NOT EXISTS makes running the statement against an existing table do nothing rather than
    // fail.
    StringBuffer createTableQuery = new StringBuffer("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (");

    for (int t = 0; t < columns.length; t++)
    {
      createTableQuery.append(columns[t]);
      createTableQuery.append(" ");
      createTableQuery.append(data_types[t]);

      // A null or empty constraint adds nothing, so the column gets only its type.
      if (constaraints[t] != null && constaraints[t].length() > 0 && !constaraints[t].equalsIgnoreCase(""))
      {
        createTableQuery.append(" ");
        createTableQuery.append(constaraints[t]);
      }

      // A comma goes between columns only, never after the last one.
      if (t != columns.length - 1)
      {
        createTableQuery.append(",");
      }

    }

    createTableQuery.append(")");

    return createTableQuery.toString();
  }

  private long getUTCTimeStamp()
  {
    return new Date().getTime();
  }

  /**
   * Owns the schema: the column names, the arrays that onCreate passes to getCreateTableQuery, and
   * the stepwise migration in onUpgrade. ChatHistory also uses chatHistoryColumns as its query
   * projection, so a column added there is read back automatically.
   */
  private static class DatabaseHelper extends SQLiteOpenHelper
  {

    private static final String KEY_ID = "_id";
    private static final String KEY_DIALOG_ID = "DIALOG_ID";
    private static final String KEY_SENDER = "SENDER";
    private static final String KEY_RECEIPIENT = "RECEIPIENT";
    private static final String KEY_NAME = "NAME";
    private static final String KEY_MESSAGE = "MESSAGE";
    private static final String KEY_TIMESTAMP = "TIMESTAMP";
    private static final String KEY_MESSAGE_SENDING_STATUS = "MESSAGE_SENDING_STATUS";
    private static final String KEY_MESSAGE_ID = "MESSAGE_ID";
    private static final String KEY_NUM_DELIVER_ACK = "NUM_DELIVERERED_ACK";
    private static final String KEY_NUM_READ_ACK = "MESSAGE_NUM_READ_ACK";
    private static final String KEY_NUM_EXPECTED_RECEPIENTS = "MSG_NUM_EXPECTED_RECEPIENTS";
    private static final String KEY_IS_RESENT = "IS_RESENT";
    private static final String KEY_IS_FILE_PATH = "IS_FILE_PATH";
    private static final String KEY_MEDIA_STATUS = "MEDIA_STATUS";
    private static final String KEY_PRIORITY = "PRIORITY";
    private static final String KEY_FILE_ID = "FILE_ID";
    private static final String KEY_FILENAME = "FILE_NAME";
    private static final String KEY_IS_READ = "IS_READ";
    private static final String KEY_DURATION = "DURATION";
    private static final String TABLE_FILE_OPERATIONS = "FILE_OPERATIONS";
    private static final String TABLE_CHAT_HISTORY = "IPRS_CHAT_HISTORY";
    private static final String AUTOINCREMENT = " AUTOINCREMENT ";
    private static final String NOT_NULL = "NOT NULL";
    private static final String PRIMARY_KEY = "PRIMARY KEY";

    // file operations table creation parameters
    static final String[] fileOperationsConstraints =
        { PRIMARY_KEY + AUTOINCREMENT, NOT_NULL, NOT_NULL, NOT_NULL + " DEFAULT 0" };
    /**
     * The file arrays line up by index: FILE_ID is an autoincrementing INTEGER primary key,
     * FILE_NAME a VARCHAR, IS_READ an INTEGER, and DURATION an INTEGER that defaults to 0.
     */
    static final String[] fileOperationsTypes =
        { "INTEGER", "VARCHAR", "INTEGER", "INTEGER" };
    static final String[] fileOperationsColumns =
        { KEY_FILE_ID, KEY_FILENAME, KEY_IS_READ, KEY_DURATION };

    /**
     * The sixteen chat entries line up by index. _id is the autoincrementing key and the other
     * fifteen columns are NOT NULL, so each insert must supply all fifteen, as
     * createChatHistoryContextValues does. SENDER and RECEIPIENT are VARCHAR, and the queries
     * below compare them with ids as text.
     */
    static final String[] chatHistoryConstraints =
        { PRIMARY_KEY + AUTOINCREMENT, NOT_NULL, NOT_NULL, NOT_NULL, NOT_NULL, NOT_NULL, NOT_NULL, NOT_NULL, NOT_NULL, NOT_NULL, NOT_NULL, NOT_NULL, NOT_NULL, NOT_NULL, NOT_NULL, NOT_NULL };
    static final String[] chatHistoryTypes =
        { "INTEGER", "INTEGER", "VARCHAR", "VARCHAR", "VARCHAR", "INTEGER", "VARCHAR", "INTEGER", "INTEGER", "INTEGER", "INTEGER", "INTEGER", "INTEGER", "INTEGER", "INTEGER", "INTEGER" };
    static final String[] chatHistoryColumns =
        { KEY_ID, KEY_DIALOG_ID, KEY_NAME, KEY_SENDER, KEY_RECEIPIENT, KEY_TIMESTAMP, KEY_MESSAGE, KEY_MESSAGE_ID, KEY_MESSAGE_SENDING_STATUS, KEY_NUM_DELIVER_ACK, KEY_NUM_READ_ACK, KEY_NUM_EXPECTED_RECEPIENTS,
            KEY_IS_RESENT, KEY_IS_FILE_PATH, KEY_MEDIA_STATUS, KEY_PRIORITY };

    private final String TAG = "PTT " + getClass().getName();

    public DatabaseHelper(Context context)
    {
      super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs only when the database does not exist yet. It creates the chat table, then its unique
     * index, then the file table. Errors are logged and not rethrown, so a failed step skips the
     * remaining steps without failing the open.
     */
    @Override
    public void onCreate(SQLiteDatabase db)
    {
      String create_table_query = "";

      try
      {
        create_table_query = getCreateTableQuery(db, TABLE_CHAT_HISTORY, chatHistoryColumns, chatHistoryTypes, chatHistoryConstraints);
        Log.v("PTT", "Files table:" + create_table_query);
        db.execSQL(create_table_query);
        Log.v("try11", "onCreate, creating index");
        // With this index, a second row with the same SENDER and TIMESTAMP is a conflict;
        // addToChat inserts with CONFLICT_IGNORE so such a row is skipped.
        db.execSQL("CREATE UNIQUE INDEX unique_message ON " +  TABLE_CHAT_HISTORY + "(SENDER, TIMESTAMP)");

        create_table_query = getCreateTableQuery(db, TABLE_FILE_OPERATIONS, fileOperationsColumns, fileOperationsTypes,
            fileOperationsConstraints);
        Log.v("PTT", "Files:" + create_table_query);
        db.execSQL(create_table_query);

      }
      catch (SQLException se)
      {
        Log.e(TAG, "Files: Creating table problem SQL Exception: " + se.getMessage());
        se.printStackTrace();
      }
      catch (ImproperTablesArgumentsException e)
      {
        Log.e(TAG, "Files: Creating table problem own Exception: " + e.getMessage());
        e.printStackTrace();
      }
      catch (Exception e)
      {
        Log.e(TAG, "Files: Creating table problem Exception: " + e.getMessage());
      }
    }

    /**
     * Each step is its own if, not an else-if, so a database at any older version runs every later
     * step in order; a version 1 database gets all five. New columns are NOT NULL DEFAULT 0 so
     * that existing rows meet the constraint. An SQLException in one step skips the remaining
     * steps and is only printed.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
      
        Log.w(TAG, "Files: Upgrading database from version " + oldVersion + " to " + newVersion
          + ", which will destroy all old data");

     

      try
      {
        if (oldVersion < 2)
        {
          Log.d(TAG,"old version < 2");
          db.execSQL("ALTER TABLE " + TABLE_FILE_OPERATIONS + " ADD COLUMN " + KEY_DURATION
              + " INTEGER NOT NULL DEFAULT 0");
        }
        if (oldVersion < 3)
        {
          Log.d(TAG,"old version < 3");
          db.execSQL("ALTER TABLE " + TABLE_CHAT_HISTORY + " ADD COLUMN " + KEY_MESSAGE_SENDING_STATUS
              + " INTEGER NOT NULL DEFAULT 0");
          db.execSQL("ALTER TABLE " + TABLE_CHAT_HISTORY + " ADD COLUMN " + KEY_MESSAGE_ID
              + " INTEGER NOT NULL DEFAULT 0");
          db.execSQL("ALTER TABLE " + TABLE_CHAT_HISTORY + " ADD COLUMN " + KEY_NUM_DELIVER_ACK
              + " INTEGER NOT NULL DEFAULT 0");
          db.execSQL("ALTER TABLE " + TABLE_CHAT_HISTORY + " ADD COLUMN " + KEY_NUM_READ_ACK
              + " INTEGER NOT NULL DEFAULT 0");
          db.execSQL("ALTER TABLE " + TABLE_CHAT_HISTORY + " ADD COLUMN " + KEY_NUM_EXPECTED_RECEPIENTS
              + " INTEGER NOT NULL DEFAULT 0");
          db.execSQL("ALTER TABLE " + TABLE_CHAT_HISTORY + " ADD COLUMN " + KEY_IS_RESENT
              + " INTEGER NOT NULL DEFAULT 0");
        }
        if (oldVersion < 4)
        {
          Log.d(TAG,"old version < 4");
          db.execSQL("ALTER TABLE " + TABLE_CHAT_HISTORY + " ADD COLUMN " + KEY_IS_FILE_PATH
              + " INTEGER NOT NULL DEFAULT 0");
        }
        if (oldVersion < 5)
        {
          Log.d(TAG,"old version < 5");
          db.execSQL("ALTER TABLE " + TABLE_CHAT_HISTORY + " ADD COLUMN " + KEY_MEDIA_STATUS
              + " INTEGER NOT NULL DEFAULT 0");
        }

        if (oldVersion < 6)
        {
          Log.d(TAG,"old version < 6");
          db.execSQL("ALTER TABLE " + TABLE_CHAT_HISTORY + " ADD COLUMN " + KEY_PRIORITY
              + " INTEGER NOT NULL DEFAULT 0");
          Log.v("try11", "onUpgrade, creating index");
          // Existing databases get the unique index here, while onCreate creates it for fresh
          // ones.
          db.execSQL("CREATE UNIQUE INDEX unique_message ON " + TABLE_CHAT_HISTORY + "(SENDER, TIMESTAMP)");
        }
      }
      catch (SQLException e)
      {
        e.printStackTrace();
      }
     
    }

  }

  /**
   * Creates a new helper on each call and asks it for a writable database. If that throws
   * SQLiteException, mDb becomes null but this is still returned, so callers must check isClosed()
   * rather than the return value. Null is returned only when a NullPointerException escapes either
   * step.
   */
  public DbAdapter open()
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

      return this;
    }
    catch (NullPointerException e)
    {
      return null;
    }

  }

  /**
   * Closes the helper, which closes the database it handed out; mDb keeps its reference, and
   * isClosed() then reports true through isOpen().
   */
  public void close()
  {
    if (mDbHelper != null)
    {
      mDbHelper.close();
    }
  }

  /**
   * Inserts an unread file row whose FILE_ID is the given timestamp and whose DURATION takes the
   * default 0. insertOrThrow throws when the insert fails, for example on a FILE_ID already in
   * use; the exception is logged, lResult stays -1 and false is returned.
   */
  public boolean addBurstFiles(String strFileName, long milliSubmittingTimestamp)
  {
    boolean result = false;

    ContentValues initialValues = createFileContextValues(strFileName, milliSubmittingTimestamp, false, 0);
    long lResult = -1;

    try
    {
      lResult = mDb.insertOrThrow(DatabaseHelper.TABLE_FILE_OPERATIONS, null, initialValues);
    }
    catch (SQLException se)
    {
      Log.e("PTT", "Files: Creating table problem SQL Exception: " + se.getMessage());
      se.printStackTrace();
    }
    result = (lResult != -1);
    return result;
  }

  /**
   * Adds a message to the chat history unless the same message is already stored.
   * The milliReceivingTimestamp is stored as the id of the dialogue.
   *
   * @return true if the row was inserted
   */
  public boolean addToChat(String strReceipentID, String strSenderID, String strMessage, long milliReceivingTimestamp, String strSenderName, long iMessageID,
                           int sending_status, int num_deliver_ack, int num_read_ack, int num_expected_ack, int is_msg_resent, boolean isFilePath, int media_status, long timestamp, int isPriority)
  {
    // A message already stored with the same message id, sender and recipient is reported as not
    // inserted, before any values are built.
    if(checkSameMsg(iMessageID, strSenderID, strReceipentID))
    {

      return false;
    }

    ContentValues initialValues = createChatHistoryContextValues(strReceipentID, strSenderID, strMessage, milliReceivingTimestamp, strSenderName,
        iMessageID, sending_status, num_deliver_ack, num_read_ack, num_expected_ack, is_msg_resent, isFilePath, media_status, timestamp, isPriority);

    long lResult = -1;

    try
    {
      // CONFLICT_IGNORE turns a clash on the (SENDER, TIMESTAMP) index into a skipped insert
      // instead of an exception. An SQLException is printed and leaves lResult at -1, which gives
      // false.
      lResult = mDb.insertWithOnConflict(DatabaseHelper.TABLE_CHAT_HISTORY, null, initialValues, SQLiteDatabase.CONFLICT_IGNORE);
    }
    catch (SQLException se)
    {
      se.printStackTrace();
    }
    return lResult >= 0;
  }

  /**
   * True when the chat table holds at least one row in any dialogue; all rows are selected only to
   * count them.
   */
  public boolean checkContactAvailableInDb()
  {

    String strQuery = "SELECT  * FROM " + DatabaseHelper.TABLE_CHAT_HISTORY;

    Cursor msgCursor = mDb.rawQuery(strQuery, null);
    boolean returnval = true;
    if (msgCursor == null || msgCursor.getCount() <= 0)
    {
      returnval = false;
    }
    if (msgCursor != null)
    {
      msgCursor.close();
    }
    return returnval;

  }

  /**
   * The message id is placed in the SQL as a number, while sender and recipient are bound
   * parameters compared as the given strings. If the query throws, the cursor stays null and the
   * answer is false, so addToChat goes on to insert.
   */
  public boolean checkSameMsg(long iMsgID, String strSender, String strRec)
  {
    String strQuery = "SELECT * FROM " + DatabaseHelper.TABLE_CHAT_HISTORY + " WHERE " + DatabaseHelper.KEY_MESSAGE_ID + " = " + iMsgID + " AND " + DatabaseHelper.KEY_SENDER
        + " = ? AND " + DatabaseHelper.KEY_RECEIPIENT + " = ?";

    Cursor dialogueCursor = null;
    try
    {
      dialogueCursor = mDb.rawQuery(strQuery, new String[] { strSender, strRec });
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    boolean isSameMsgExists = true;

    if (dialogueCursor == null || dialogueCursor.getCount() < 1)
    {
      isSameMsgExists = false;
    }

    if (dialogueCursor != null)
    {
      dialogueCursor.close();
    }
    return isSameMsgExists;
  }


  /**
   * Deletes all chat rows by passing a null where clause. False is returned both when the table
   * was already empty and when the delete throws.
   */
  public boolean clearAllChatHistoryLog()
  {
    try
    {
      int recordsDeleted = mDb.delete(DatabaseHelper.TABLE_CHAT_HISTORY, null, null);
      return recordsDeleted > 0;
    }
    catch (Exception e)
    {
		  Log.v("PTT", "failed to delete chatHistoryLog in database, mDB open=" + mDb.isOpen()
		    + " mDbHelper null=" + (mDbHelper == null )+ ", " + e.getMessage());
      e.printStackTrace();
    }

    return false;
  }

  public boolean eraseChatHistory(long dialogueID)
  {
    Log.w("Delete Chat History", "Deleting data at : " + dialogueID);
    // -1 erases the history of all dialogues
    String whereClause = dialogueID != -1 ? DatabaseHelper.KEY_DIALOG_ID + " = " + dialogueID : "1";
    // Dialogue ids go into the SQL as numbers. With the where clause "1" SQLite still reports how
    // many rows were deleted, so true means at least one row was removed.
    int rowsDeleted = mDb.delete(DatabaseHelper.TABLE_CHAT_HISTORY, whereClause, null);
    Log.w("Delete Chat History", "No of rows delted : " + rowsDeleted);
    return rowsDeleted > 0;
  }

  /**
   * True when at least one file row has this FILE_ID; a successful moveToFirst already implies a
   * row. The later close is guarded by isClosed because the first branch may have closed the
   * cursor already.
   */
  public boolean fileExists(long iFileUniqueID)
  {
    Log.v("File", "Files: Update ID to check file " + iFileUniqueID);
    String strStatement = "SELECT * FROM " + DatabaseHelper.TABLE_FILE_OPERATIONS + " WHERE " + DatabaseHelper.KEY_FILE_ID + " = " + iFileUniqueID;

    Cursor statusCursor = mDb.rawQuery(strStatement, null);

    if (statusCursor != null && statusCursor.moveToFirst())
    {
      statusCursor.moveToFirst();
      int numRows = statusCursor.getCount();

      statusCursor.close();
      if (numRows > 0)
        return true;
    }
    if (statusCursor != null && !statusCursor.isClosed())
      statusCursor.close();
    return false;
  }

  /**
   * Returns at once. The rows are built on AsyncTask.THREAD_POOL_EXECUTOR and delivered later
   * through onChatVectorReady. chat_history_duration is a number of days: 0 skips loading and -1
   * means no time limit.
   */
  public void getChatHistory(long dialogueID, int chat_history_duration)
  {
    Log.v("Contacts to sync", "Syncing : 2");
    ChatHistory chatHistory = new ChatHistory(mDb, intermediateWeakRef, dialogueID, chat_history_duration, mCtx);
    chatHistory.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  /**
   * Reads one dialogue's messages oldest first and turns each into a RowIMData display row. All
   * its state comes from the constructor: the shared database, the dialogue id, the day limit, the
   * application context and the weak IMIntermediate reference.
   */
  private static class ChatHistory extends AsyncTask<Long,Integer,Void>
  {
	@SuppressLint("StaticFieldLeak")
	private Context context;
    private SQLiteDatabase mDb;
    private WeakReference<IMIntermediate> intermediateWeakRef;
    private long id;
    private int chat_history_duration;

    ChatHistory(SQLiteDatabase mDb, WeakReference<IMIntermediate> wf, long dialogueID, int chat_history_duration, Context context)
    {
      this.mDb = mDb;
      this.intermediateWeakRef = wf;
      this.context = context.getApplicationContext();
      this.id = dialogueID;
      this.chat_history_duration = chat_history_duration;
    }

    @Override
    protected Void doInBackground(Long... longs)
    {
      Cursor msgCursor = null;
      Vector<RowIMData> msgVector = null;
      // With a duration of 0 no query runs and msgVector stays null, so onChatVectorReady receives
      // null instead of an empty vector.
      if(chat_history_duration != 0)
      {
    	  long minNumberOfDaysLimit = 0;
    	if(chat_history_duration == -1)// no time limit
    	{
    	    minNumberOfDaysLimit = 0;
    	}
    	else
    	{
    		// Example: a duration of 7 gives now minus 7 × 86,400,000 = now minus 604,800,000 ms,
    		// so only rows whose TIMESTAMP falls in the last seven days are kept. With -1 the
    		// cutoff stays 0 and the TIMESTAMP condition is left off the query.
    		minNumberOfDaysLimit = System.currentTimeMillis() - chat_history_duration*SINGLE_DAY_IN_SECONDS;
    	}
    
        try {
			String queryAppendString = " AND TIMESTAMP > " + minNumberOfDaysLimit;
        	// The query filters on DIALOG_ID, adds the TIMESTAMP cutoff when there is one, and
        	// orders by TIMESTAMP ascending so the vector comes out in time order. If the query
        	// throws, msgVector is still null when the callback runs.
        	msgCursor = mDb.query(DatabaseHelper.TABLE_CHAT_HISTORY, DatabaseHelper.chatHistoryColumns, DatabaseHelper.KEY_DIALOG_ID + " = " + id + ((minNumberOfDaysLimit == 0)?"":queryAppendString), null, null, null, DatabaseHelper.KEY_TIMESTAMP);
            msgVector = new Vector<RowIMData>();
            
          	if (msgCursor != null && msgCursor.getCount() > 0)
            {
              msgCursor.moveToFirst();
              Log.v("PTT", "History Count table" + msgCursor.getCount());
              // timestamp and status carry over to the next row when they cannot be determined
              long timestamp = 0;
              int status = 0;

              // The cursor is already on the first row here, so do-while visits each row once.
              do
              {
                boolean isIncoming = true;
                String strName = "";
                String strFullDate = "";
                String strMessage = "";
                boolean isResent = false;
                boolean isFilePath = false;
                int media_status = 0;
                int priority = 0;

                // An exception on one row, such as a SENDER that is not a number, is printed and
                // skips only that row; the loop goes on with the next one.
                try
                {
                  strName = msgCursor.getString(msgCursor.getColumnIndex(DatabaseHelper.KEY_NAME));
                  String strSenderId = msgCursor.getString(msgCursor.getColumnIndex(DatabaseHelper.KEY_SENDER));
                  strMessage = msgCursor.getString(msgCursor.getColumnIndex(DatabaseHelper.KEY_MESSAGE));
                  String strTimestamp = msgCursor.getString(msgCursor.getColumnIndex(DatabaseHelper.KEY_TIMESTAMP));
                  long iUniqueMessageID = msgCursor.getLong(msgCursor.getColumnIndex(DatabaseHelper.KEY_MESSAGE_ID));
                  isResent = (msgCursor.getInt(msgCursor.getColumnIndex(DatabaseHelper.KEY_IS_RESENT)) == 1);
                  isFilePath = msgCursor.getInt(msgCursor.getColumnIndex(DatabaseHelper.KEY_IS_FILE_PATH)) == 1;
                  media_status = msgCursor.getInt(msgCursor.getColumnIndex(DatabaseHelper.KEY_MEDIA_STATUS));
                  priority = msgCursor.getInt(msgCursor.getColumnIndex(DatabaseHelper.KEY_PRIORITY));

                  boolean nameAvailable = false;

                  // the raw timestamp is shown if it cannot be formatted
                  strFullDate = strTimestamp;
                  try
                  {
                    // A TIMESTAMP that does not parse keeps the raw text as the shown date and
                    // leaves timestamp at the previous row's value.
                    timestamp = Long.parseLong(strTimestamp);
                    strFullDate = DateUtil.getTime(context, timestamp);
                  }
                  catch (NumberFormatException e)
                  {
                    e.printStackTrace();
                  }
                  catch (Exception e)
                  {
                    e.printStackTrace();
                  }
                  int msgSendingStatus = msgCursor.getInt(msgCursor.getColumnIndex(DatabaseHelper.KEY_MESSAGE_SENDING_STATUS));
                  int numDeliverACK = msgCursor.getInt(msgCursor.getColumnIndex(DatabaseHelper.KEY_NUM_DELIVER_ACK));
                  int numReadACK = msgCursor.getInt(msgCursor.getColumnIndex(DatabaseHelper.KEY_NUM_READ_ACK));
                  int numReceipents = msgCursor.getInt(msgCursor.getColumnIndex(DatabaseHelper.KEY_NUM_EXPECTED_RECEPIENTS));

                  // The display status is chosen highest first: 4 when any read ack arrived, 3
                  // when any delivery ack arrived, otherwise the stored sending status if it is 0,
                  // 1 or 2. Example: one delivery ack and no read ack give 3. Any other sending
                  // status keeps the previous row's status. updateMessageStatus uses the same
                  // order for acks.
                  if(numReadACK >= 1)
                  {
                    status = 4;
                  }
                  else if(numDeliverACK >= 1)
                  {
                    status = 3;
                  }
                  else if(msgSendingStatus == 2)
                  {
                    status = 2;
                  }
                  else if(msgSendingStatus == 1)
                  {
                    status = 1;

                  }
                  else if(msgSendingStatus == 0) // waiting for ack
                  {
                    status = 0;
                  }

                  // A row whose name or message is empty is read but not added to the vector.
                  nameAvailable = !JalsaNoMain.isEmptyString(strName) && !JalsaNoMain.isEmptyString(strMessage);

                  long sender = Long.parseLong(strSenderId);

                  // Outgoing rows are labelled with the localized R.string.me text.
                  String contactName = MTUtil.getContextOrApplicationContext(context).getString(R.string.me);

                  // A row counts as outgoing only when the connection id is set, nonzero and equal
                  // to the sender; every other case, including a missing or zero id, is treated as
                  // incoming.
                  if(TCPKeekAliveService.theTCPConnectionInfo.getID() != null
                      && !(TCPKeekAliveService.theTCPConnectionInfo.getID() == 0 || TCPKeekAliveService.theTCPConnectionInfo.getID() != sender))
                  {
                    isIncoming = false;
                  }
                  else
                  {
                    // incoming message: prefer the locally known name of the sender
                    IMIntermediate intermediate = intermediateWeakRef.get();
                    // If the IMIntermediate has been released, loading stops: the cursor is closed
                    // and nothing is delivered.
                    if(intermediate == null)
                    {
                      msgCursor.close();
                      return null;
                    }
                    // Incoming rows prefer the name the IMIntermediate resolves for the sender id,
                    // and fall back to the stored NAME when that is empty.
                    String nameFromIdForIM = intermediate.getNameFromIdForIM(sender);
                    if(TextUtils.isEmpty(nameFromIdForIM))
                    {
                      nameFromIdForIM = strName;
                    }
                    // The resolved name replaces the label only when the stored NAME is none of
                    // these fixed strings and not the localized me text; otherwise the row keeps
                    // the me label.
                    if(!(strName.equals("*(<~") || strName.equalsIgnoreCase(contactName) || strName.equalsIgnoreCase("me") || strName.equalsIgnoreCase("Moi") || strName.equalsIgnoreCase("Eu")
                        || strName.equalsIgnoreCase("Yo") || strName.equalsIgnoreCase("Ich") || strName.equalsIgnoreCase("Me")))
                    {
                      contactName = nameFromIdForIM;
                    }

                  }

                  // The entry text is the label, the formatted date in parentheses, a colon, then
                  // the message on a new line.
                  if(nameAvailable)
                  {
                    String strEntryInChatHistory = contactName + " (" + strFullDate + "): \n" + strMessage;
                    RowIMData data = new RowIMData(strEntryInChatHistory, iUniqueMessageID, status, isResent, isIncoming, isFilePath, media_status, timestamp, priority, strSenderId);
                    msgVector.add(data);
                  }

                }
                catch (Exception e)
                {
                  e.printStackTrace();
                }

              } while (msgCursor.moveToNext());
            }
        } catch (Exception e) {
        	e.printStackTrace();
        }
      }
      
      // The cursor is closed for every path that reached the query, then the vector, possibly
      // null, goes to the IMIntermediate if it is still reachable.
      if (msgCursor != null)
        msgCursor.close();
      IMIntermediate intermediate = intermediateWeakRef.get();
      if(intermediate != null) {
		  intermediate.onChatVectorReady(msgVector);
      }
      return null;
    }

  }


  /**
   * Returns one row per distinct DIALOG_ID, in no set order; the caller owns the cursor and must
   * close it. Null is returned if the query throws.
   */
  public Cursor getChatSessionsHistory()
  {
    try
    {
      String[] columns = new String[] { DatabaseHelper.KEY_DIALOG_ID };

      return mDb.query(true, DatabaseHelper.TABLE_CHAT_HISTORY, columns, null, null, null, null, null, null);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return null;

  }

  /**
   * Finds the dialogue of a message sent from the connection id, by message id; the first matching
   * row wins. Returns 0 when no row matches or the query fails, including when getID() returns
   * null and toString throws.
   */
  public long getDialogID(long iMessageID)
  {
    Cursor dialogCursor = null;
    try
    {
      Log.v("PTT", "getDialogID()");
      dialogCursor = mDb.rawQuery("SELECT " + DatabaseHelper.KEY_DIALOG_ID + " FROM " + DatabaseHelper.TABLE_CHAT_HISTORY + " WHERE " + DatabaseHelper.KEY_SENDER + " LIKE  '"
          + TCPKeekAliveService.theTCPConnectionInfo.getID().toString() + "' AND " + DatabaseHelper.KEY_MESSAGE_ID + " = " + iMessageID, null);
      if (dialogCursor != null && dialogCursor.getCount() > 0)
      {
        dialogCursor.moveToFirst();

        long iDialogId = dialogCursor.getLong(0);
        dialogCursor.close();
        Log.v("PTT", "Dialog Id: " + iDialogId);
        return iDialogId;

      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    if (dialogCursor != null)
      dialogCursor.close();
    return 0;
  }

  /**
   * Returns as text the first non-empty DURATION among the file rows with this FILE_ID, for
   * example "12" for a stored 12. An empty string means no such row or a failed query.
   */
  public String getDuration(long iFileUniqueID)
  {
    String strDuration = "";
    Cursor durationCursor = null;
    try
    {
      Log.v("File", "Files: Update ID to check read " + iFileUniqueID);
      String strStatement = "SELECT " + DatabaseHelper.KEY_DURATION + " FROM " + DatabaseHelper.TABLE_FILE_OPERATIONS + " WHERE " + DatabaseHelper.KEY_FILE_ID + " = " + iFileUniqueID;

      durationCursor = mDb.rawQuery(strStatement, null);
      if (durationCursor != null && durationCursor.moveToFirst())
      {
        durationCursor.moveToFirst();
        do
        {
          strDuration = durationCursor.getString(durationCursor.getColumnIndex(DatabaseHelper.KEY_DURATION));
          Log.d("File", "Files: File duration" + strDuration);
          if (strDuration != null && !strDuration.equalsIgnoreCase(""))
          {
            durationCursor.close();
            return strDuration;
          }
        } while (durationCursor.moveToNext());
      }
      if (durationCursor != null)
        durationCursor.close();
      return strDuration;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      if (durationCursor != null)
        durationCursor.close();
      return "";
    }
  }

  /**
   * Returns IS_READ as text, "1" or "0" as written by createFileContextValues, or an empty string
   * when no row has this FILE_ID. Unlike getDuration it has no catch, so a query error reaches the
   * caller.
   */
  public String getFileRead(long iFileUniqueID)
  {
    Log.v("File", "Index: Update ID to check read " + iFileUniqueID);
    String strStatement = "SELECT " + DatabaseHelper.KEY_IS_READ + " FROM " + DatabaseHelper.TABLE_FILE_OPERATIONS + " WHERE " + DatabaseHelper.KEY_FILE_ID + " = " + iFileUniqueID;

    Cursor statusCursor = mDb.rawQuery(strStatement, null);
    String strIsRead = "";
    if (statusCursor != null && statusCursor.moveToFirst())
    {
      statusCursor.moveToFirst();
      do
      {
        strIsRead = statusCursor.getString(statusCursor.getColumnIndex(DatabaseHelper.KEY_IS_READ));
        Log.d("File", "Index: Update status of read" + strIsRead);
        if (strIsRead != null && !strIsRead.equalsIgnoreCase(""))
        {
          statusCursor.close();
          return strIsRead;
        }
      } while (statusCursor.moveToNext());
    }
    if (statusCursor != null)
      statusCursor.close();
    return strIsRead;
  }

  /**
   * Reopens the database itself when mDb is null, and answers 0 if that still fails. It returns
   * IS_RESENT of the first row sent from the connection id in this dialogue, or 0 when none
   * matches. SQL and cursor errors are swallowed and also give 0.
   */
  public int getIsMessageResent(long milliDialogId)
  {
    Cursor isResentCursor = null;
    int isResent = 0;
    try
    {
      Log.v(DbAdapter.class.getSimpleName(), "getIsMessageResent()");
      if (mDb == null)
      {
        open();
        if (mDb == null)
        {
          return 0;
        }
      }

      isResentCursor = mDb.rawQuery( "SELECT " + DatabaseHelper.KEY_IS_RESENT + " FROM " + DatabaseHelper.TABLE_CHAT_HISTORY + " WHERE " + DatabaseHelper.KEY_SENDER + " LIKE  '"
          + TCPKeekAliveService.theTCPConnectionInfo.getID().toString() + "' AND " + DatabaseHelper.KEY_DIALOG_ID + " = ?", new String[]{String.valueOf(milliDialogId)});

      if (isResentCursor != null && isResentCursor.getCount() > 0)
      {
        isResentCursor.moveToFirst();
        isResent = isResentCursor.getInt(0);
        Log.v("PTT", "isResent: " + isResent);
      }
    }
    catch (SQLException se)
    {
    }
    catch (CursorIndexOutOfBoundsException e)
    {
    }
    if (isResentCursor != null)
      isResentCursor.close();
    return isResent;
  }

  /**
   * Highest MESSAGE_ID among rows sent from the connection id. The aggregate yields one row even
   * when nothing matches, holding NULL, so the first branch is taken then too; 0 is returned when
   * the query fails.
   */
  public long getMaxMsgID()
  {
    Cursor maxIdCursor = null;
    try
    {
      Log.v("PTT", "getMaxMsgID()");
      maxIdCursor = mDb.rawQuery("SELECT MAX(" + DatabaseHelper.KEY_MESSAGE_ID + ") FROM " + DatabaseHelper.TABLE_CHAT_HISTORY + " WHERE " + DatabaseHelper.KEY_SENDER + " LIKE  '"
          + TCPKeekAliveService.theTCPConnectionInfo.getID().toString() + "'", null);
      if (maxIdCursor != null && maxIdCursor.getCount() > 0)
      {
        maxIdCursor.moveToFirst();

        long iMaxMessageId = maxIdCursor.getLong(0);
        maxIdCursor.close();
        Log.v("PTT", "Max Message Id: " + iMaxMessageId);
        return iMaxMessageId;

      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    if (maxIdCursor != null)
      maxIdCursor.close();
    return 0;
  }

  /**
   * Newest TIMESTAMP across all dialogues and senders. -1 is returned only when the query fails,
   * which keeps a failure apart from a real value.
   */
  public long getMaxMsgTimestamp()
  {
    Cursor maxCursor = null;
    try
    {
      Log.v("PTT", "getMaxMsgTimestamp()");
      maxCursor = mDb.rawQuery("SELECT MAX(" + DatabaseHelper.KEY_TIMESTAMP + ") FROM " + DatabaseHelper.TABLE_CHAT_HISTORY, null);

      if (maxCursor != null && maxCursor.getCount() > 0)
      {
        maxCursor.moveToFirst();

        long maxTimestamp = maxCursor.getLong(0);
        maxCursor.close();
        Log.v("PTT", "Max timestamp: " + maxTimestamp);
        return maxTimestamp;
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    if (maxCursor != null)
      maxCursor.close();
    return -1;
  }

  /**
   * Returns every chat row with this MESSAGE_ID, positioned on the first row when there is one;
   * the caller must close it. No sender filter is applied, so rows from different senders with the
   * same id all come back. Null is returned if the query throws.
   */
  public Cursor getMsgDeatil(long iMessageID)
  {

    Cursor detailCursor = null;
    try
    {
      detailCursor = mDb.rawQuery("SELECT * FROM " + DatabaseHelper.TABLE_CHAT_HISTORY + " WHERE " + DatabaseHelper.KEY_MESSAGE_ID + "=" + iMessageID, null);

      if (detailCursor != null && detailCursor.getCount() > 0)
      {
        detailCursor.moveToFirst();
      }

    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return detailCursor;
  }

  /**
   * Compares SENDER of the first row with this message id against the connection id; a different
   * sender means incoming. False is returned when no row matches or the query fails. Unlike
   * ChatHistory, a zero connection id gets no special case here.
   */
  public boolean isIncoming(long iMessageId)
  {
    Cursor msgCursor = null;
    try
    {
      msgCursor = mDb.rawQuery("SELECT * FROM " + DatabaseHelper.TABLE_CHAT_HISTORY + " WHERE " + DatabaseHelper.KEY_MESSAGE_ID + " = " + iMessageId, null);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    if (msgCursor != null && msgCursor.getCount() > 0)
    {
      msgCursor.moveToFirst();
      long senderId = msgCursor.getLong(msgCursor.getColumnIndex(DatabaseHelper.KEY_SENDER));

      msgCursor.close();
      return senderId != TCPKeekAliveService.theTCPConnectionInfo.getID();
    }

    if (msgCursor != null)
      msgCursor.close();
    return false;

  }

  /**
   * Reads the try count from the first reg row; -1 means the table has no rows.
   */
  public int getNumberOfRegTries()
  {
    String[] stringArray;

    stringArray = new String[1];
    stringArray[0] = KEY_NUM_OF_TRIES;
    Cursor c = mDb.query(DATABASE_REG_TABLE, stringArray, null, null, null, null, null);
    if (c != null && c.getCount() > 0)
    {
      c.moveToFirst();
      Log.v("PTT", this.getClass().getSimpleName() + " Current Number of registration tries = " + c.getInt(0));
      int numOfTries = c.getInt(0);
      c.close();
      return (numOfTries);
    }
    if (c != null)
      c.close();
    return -1;
  }

  /**
   * Returns the distinct SENDER ids of messages in the dialogue that are addressed to the
   * connection id, parsed from text to long. The list is empty when nothing matches. If a sender
   * fails to parse, the exception is printed and the ids parsed so far are returned.
   */
  public ArrayList<Long> getReceipentID(long iDialogueId)
  {
    Cursor receipentIdCursor = null;
    ArrayList<Long> listIntegers = new ArrayList<Long>();
    try
    {
      receipentIdCursor = mDb.rawQuery("SELECT DISTINCT " + DatabaseHelper.KEY_SENDER + " FROM " + DatabaseHelper.TABLE_CHAT_HISTORY + " WHERE " + DatabaseHelper.KEY_DIALOG_ID + " = "
          + iDialogueId + " AND " + DatabaseHelper.KEY_RECEIPIENT + " LIKE  '" + TCPKeekAliveService.theTCPConnectionInfo.getID().toString() + "'", null);
      if (receipentIdCursor != null && receipentIdCursor.getCount() > 0)
      {
        receipentIdCursor.moveToFirst();
        do
        {
          listIntegers.add(Long.parseLong(receipentIdCursor.getString(receipentIdCursor.getColumnIndex(DatabaseHelper.KEY_SENDER))));
        } while (receipentIdCursor.moveToNext());
        receipentIdCursor.close();

        return listIntegers;
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    if (receipentIdCursor != null)
      receipentIdCursor.close();
    return listIntegers;

  }

  /**
   * Newest TIMESTAMP in one dialogue; 0 is returned if the query throws. The value is read after
   * the try, once the cursor has been moved to its single aggregate row.
   */
  public Long getRecentTimestampOfDialogueID(long milliDialogueID)
  {

    Cursor RecentCursor = null;
    try
    {
      RecentCursor = mDb.rawQuery("SELECT MAX(" + DatabaseHelper.KEY_TIMESTAMP + ") FROM " + DatabaseHelper.TABLE_CHAT_HISTORY + " WHERE " + DatabaseHelper.KEY_DIALOG_ID + "="
          + milliDialogueID, null);
      if (RecentCursor != null && RecentCursor.getCount() > 0)
      {
        RecentCursor.moveToFirst();
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      if (RecentCursor != null && !RecentCursor.isClosed())
      {
        RecentCursor.close();
      }
      return 0l;
    }

    long recentTimestamp = RecentCursor.getLong(0);

    if (!RecentCursor.isClosed())
    {
      RecentCursor.close();
    }

    return recentTimestamp;

  }

  /**
   * Counts the rows, across all dialogues, that are addressed to the connection id and still have
   * a read ack count of 0. The finally block closes the cursor again after the early return; a
   * second close does nothing.
   */
  public int getUnReadMsgCount()
  {
    int iUnReadCount = 0;
    Cursor unreadMsgCursor = null;

    try
    {
      String strStatement = "SELECT * FROM " + DatabaseHelper.TABLE_CHAT_HISTORY + " WHERE " + DatabaseHelper.KEY_NUM_READ_ACK + " = 0" + " AND " + DatabaseHelper.KEY_RECEIPIENT
          + " LIKE  '" + TCPKeekAliveService.theTCPConnectionInfo.getID().toString() + "'";
      unreadMsgCursor = mDb.rawQuery(strStatement, null);

      if (unreadMsgCursor != null)
      {
        iUnReadCount = unreadMsgCursor.getCount();
        unreadMsgCursor.close();
        return iUnReadCount;
      }
    }
    catch (Exception e)
    {
      Log.v("PTT", "Throws an exceptions as:" + e.toString());
      e.printStackTrace();
    }
    finally
    {
      if (unreadMsgCursor != null)
        unreadMsgCursor.close();

    }
    return 0;
  }

  /**
   * Not read-only: every message from iSenderID to the connection id in this dialogue with read
   * ack 0 gets read ack 1 as its id is collected. A second call with the same arguments therefore
   * returns an empty list. Example: three unread rows give three ids, and all three rows now hold
   * 1.
   */
  public ArrayList<Long> getUnreadMsgID(long iDialogID, long iSenderID)
  {
    ArrayList<Long> listUnreadMsgID = new ArrayList<Long>();
    Cursor unreadMsgIDCursor = null;
    try
    {
      unreadMsgIDCursor = mDb.rawQuery("SELECT " + DatabaseHelper.KEY_MESSAGE_ID + " FROM " + DatabaseHelper.TABLE_CHAT_HISTORY + " WHERE " + DatabaseHelper.KEY_DIALOG_ID + " = "
          + iDialogID + " AND " + DatabaseHelper.KEY_RECEIPIENT + " LIKE  '" + TCPKeekAliveService.theTCPConnectionInfo.getID().toString() + "'" + " AND "
          + DatabaseHelper.KEY_NUM_READ_ACK + " = 0" + " AND " + DatabaseHelper.KEY_SENDER + " LIKE  '" + String.valueOf(iSenderID) + "'", null);

      if (unreadMsgIDCursor != null && unreadMsgIDCursor.getCount() > 0)
      {
        unreadMsgIDCursor.moveToFirst();
        do
        {
          long iUnreadMessageID = unreadMsgIDCursor.getLong(unreadMsgIDCursor.getColumnIndex(DatabaseHelper.KEY_MESSAGE_ID));
          // Mark the message as read
          mDb.execSQL("UPDATE " + DatabaseHelper.TABLE_CHAT_HISTORY + " SET " + DatabaseHelper.KEY_NUM_READ_ACK + " = 1" + " WHERE " + DatabaseHelper.KEY_MESSAGE_ID + " = "
              + iUnreadMessageID + " AND " + DatabaseHelper.KEY_RECEIPIENT + " LIKE  '" + TCPKeekAliveService.theTCPConnectionInfo.getID().toString() + "'");
          listUnreadMsgID.add(iUnreadMessageID);
        } while (unreadMsgIDCursor.moveToNext());
        unreadMsgIDCursor.close();
        return listUnreadMsgID;
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    if (unreadMsgIDCursor != null)
      unreadMsgIDCursor.close();

    return listUnreadMsgID;
  }

  /**
   * Returns user_name from the first reg row, or null when the table has no rows.
   */
  public String getUserName()
  {
    String strUserName = null;
    Cursor c = null;

    c = mDb.query(DATABASE_REG_TABLE, new String[] { KEY_USER_NAME }, null, null, null, null, null);
    if (c != null && c.getCount() > 0)
    {
      c.moveToFirst();
      strUserName = c.getString(0);
    }
    if (c != null)
    {
      c.close();
    }
    Log.v("PTT", this.getClass().getSimpleName() + " getUserName return " + strUserName);
    return strUserName;
  }

  public boolean isClosed()
  {
    return mDb == null || !mDb.isOpen();
  }

  /**
   * Updates only the reg row with _id 1 and inserts nothing, so false is returned when that row
   * does not exist.
   */
  public boolean setUserName(String strUserName)
  {
    Log.v("PTT", this.getClass().getSimpleName() + " Set user name to " + strUserName);
    ContentValues updateValues = new ContentValues();
    updateValues.put(KEY_USER_NAME, strUserName);
    return mDb.update(DATABASE_REG_TABLE, updateValues, KEY_ROWID + "=1", null) > 0;
  }

  /**
   * Handles messages sent from the connection id in this dialogue whose id is below iMessageID,
   * that were delivered at least once and not yet read by all expected recipients. Each one's read
   * count is set to its expected count, and its id is returned. Example: with iMessageID 10,
   * message 7 with 3 expected, 2 delivered and 1 read ends with 3 read; message 10 itself is not
   * touched.
   */
  public ArrayList<Long> updateAllMsgRead(long iDialogID, long iMessageID)
  {
    ArrayList<Long> listUnreadMSgID = new ArrayList<Long>();
    Cursor unreadMsgCursor = null;

    try
    {
      String strStatement = "SELECT * FROM " + DatabaseHelper.TABLE_CHAT_HISTORY + " WHERE " + DatabaseHelper.KEY_DIALOG_ID + " = " + iDialogID + " AND " + DatabaseHelper.KEY_SENDER
          + " LIKE '" + TCPKeekAliveService.theTCPConnectionInfo.getID().toString() + "' AND " + DatabaseHelper.KEY_MESSAGE_ID + " < " + iMessageID + " AND "
          + DatabaseHelper.KEY_NUM_DELIVER_ACK + " > 0" + " AND " + DatabaseHelper.KEY_NUM_READ_ACK + " < " + DatabaseHelper.KEY_NUM_EXPECTED_RECEPIENTS;

      unreadMsgCursor = mDb.rawQuery(strStatement, null);

      if (unreadMsgCursor != null && unreadMsgCursor.getCount() > 0)
      {
        unreadMsgCursor.moveToFirst();
        do
        {
          // These counts are read only for the log line below.
          long iUnReadID = unreadMsgCursor.getLong(unreadMsgCursor.getColumnIndex(DatabaseHelper.KEY_MESSAGE_ID));
          int iNumAckExpected = unreadMsgCursor.getInt(unreadMsgCursor.getColumnIndex(DatabaseHelper.KEY_NUM_EXPECTED_RECEPIENTS));
          int iNumDeliveryAck = unreadMsgCursor.getInt(unreadMsgCursor.getColumnIndex(DatabaseHelper.KEY_NUM_DELIVER_ACK));
          int iNumReadAck = unreadMsgCursor.getInt(unreadMsgCursor.getColumnIndex(DatabaseHelper.KEY_NUM_READ_ACK));

          // Mark the message as read by all expected recipients
          mDb.execSQL("UPDATE " + DatabaseHelper.TABLE_CHAT_HISTORY + " SET " + DatabaseHelper.KEY_NUM_READ_ACK + " = " + DatabaseHelper.KEY_NUM_EXPECTED_RECEPIENTS + " WHERE "
              + DatabaseHelper.KEY_MESSAGE_ID + " = " + iUnReadID + " AND " + DatabaseHelper.KEY_SENDER + " LIKE  '"
              + TCPKeekAliveService.theTCPConnectionInfo.getID().toString() + "'");

          listUnreadMSgID.add(iUnReadID);
          Log.v("PTT", "For Message Id: " + iUnReadID + " Num Expeceted Ack:" + iNumAckExpected + " Num Delivery Ack:" + iNumDeliveryAck + " Num Read Ack:" + iNumReadAck);

        } while (unreadMsgCursor.moveToNext());
        unreadMsgCursor.close();
        return listUnreadMSgID;
      }
    }
    catch (Exception e)
    {
      Log.v("PTT", "Throws an exceptions as:" + e.toString());
      e.printStackTrace();
    }
    if (unreadMsgCursor != null)
      unreadMsgCursor.close();

    return listUnreadMSgID;
  }

  /**
   * Rewrites the file row's name and duration and sets IS_READ to 0. update returns the number of
   * changed rows, so lResult is -1 only when the update throws; a FILE_ID with no row gives 0 and
   * still returns true.
   */
  public boolean updateDuration(String strFileName, long iFileUniqueID, int duration)
  {
    long lResult = -1;
    boolean result = true;

    ContentValues args = createFileContextValues(strFileName, iFileUniqueID, false, duration);
    Log.v("File", "Files: Update ID to update " + iFileUniqueID + " duration " + duration);
    try
    {
      lResult = mDb.update(DatabaseHelper.TABLE_FILE_OPERATIONS, args, DatabaseHelper.KEY_FILE_ID + "=?", new String[] { "" + iFileUniqueID });
    }
    catch (Exception e)
    {
      Log.e("File", "Index: Update Exception in updating " + e.getMessage());
      e.printStackTrace();
    }
    Log.w("File", "Files: Update updated " + lResult);
    // The returned value is not used; the call logs the stored IS_READ after the update.
    getFileRead(iFileUniqueID);
    result = (lResult != -1);
    return result;
  }

  /**
   * Sets MEDIA_STATUS on every chat row whose TIMESTAMP equals the given text, whatever its sender
   * or dialogue. The timestamp is bound as a parameter and the status goes into the SQL as a
   * number. Failures are only printed.
   */
  public void updateMediaStatus(String messageTimestamp, int status)
  {
    Log.v(TAG, "updateMediaStatus Started");
    try
    {
      String strStatement = "UPDATE " + DatabaseHelper.TABLE_CHAT_HISTORY + " SET " + DatabaseHelper.KEY_MEDIA_STATUS + " = " + status + " WHERE " + DatabaseHelper.KEY_TIMESTAMP
          + " = ?";
      mDb.execSQL(strStatement, new Object[] { messageTimestamp });

    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Sets IS_RESENT for the message with this id sent from the connection id; an SQLException is
   * logged and not passed on.
   */
  public void updateMessageIsResent(long iMessageID, int isResent)
  {
    try
    {
      mDb.execSQL("UPDATE " + DatabaseHelper.TABLE_CHAT_HISTORY + " SET " + DatabaseHelper.KEY_IS_RESENT + " = " + isResent + " WHERE " + DatabaseHelper.KEY_MESSAGE_ID + " = "
          + iMessageID + " AND " + DatabaseHelper.KEY_SENDER + " LIKE  '" + TCPKeekAliveService.theTCPConnectionInfo.getID().toString() + "'");
    }
    catch (SQLException e)
    {
      Log.v("PTT", "updateMessageIsResent for Message ID:" + iMessageID + "Throws an exceptions as:" + e.toString());
      e.printStackTrace();
    }

  }

  /**
   * Applies one acknowledgement to a message sent from the connection id and returns its new
   * display status. When both flags are 1, the delivery ack wins and only the delivery count
   * grows. Example: 0 deliveries and 0 reads with iDeliveryAck 1 become 1 delivery and return 3.
   * The result is 2 when the row is missing or the update fails.
   */
  public int updateMessageStatus(long iMessageID, int iDeliveryAck, int iReadAck)
  {
    Cursor readStatus = null;
    int messageStatus = 2;
    try
    {

      if (iDeliveryAck == 1)
      {

        mDb.execSQL("UPDATE " + DatabaseHelper.TABLE_CHAT_HISTORY + " SET " + DatabaseHelper.KEY_NUM_DELIVER_ACK + " = " + DatabaseHelper.KEY_NUM_DELIVER_ACK + " + 1"
            + " WHERE " + DatabaseHelper.KEY_MESSAGE_ID + " = " + iMessageID + " AND " + DatabaseHelper.KEY_SENDER + " LIKE  '"
            + TCPKeekAliveService.theTCPConnectionInfo.getID().toString() + "'");

      }
      else if (iReadAck == 1)
      {
        mDb.execSQL("UPDATE " + DatabaseHelper.TABLE_CHAT_HISTORY + " SET " + DatabaseHelper.KEY_NUM_READ_ACK + " = " + DatabaseHelper.KEY_NUM_READ_ACK + " + 1" + " WHERE "
            + DatabaseHelper.KEY_MESSAGE_ID + " = " + iMessageID + " AND " + DatabaseHelper.KEY_SENDER + " LIKE  '"
            + TCPKeekAliveService.theTCPConnectionInfo.getID().toString() + "'");
      }

      // The row is read again after the increment, so the counts include acks applied by earlier
      // calls.
      readStatus = mDb.rawQuery("SELECT * FROM " + DatabaseHelper.TABLE_CHAT_HISTORY + " WHERE " + DatabaseHelper.KEY_MESSAGE_ID + " = " + iMessageID + " AND "
          + DatabaseHelper.KEY_SENDER + " LIKE '" + TCPKeekAliveService.theTCPConnectionInfo.getID().toString() + "'", null);

      if (readStatus != null && readStatus.getCount() > 0)
      {

        readStatus.moveToFirst();
        int iExpectedAck = readStatus.getInt(readStatus.getColumnIndex(DatabaseHelper.KEY_NUM_EXPECTED_RECEPIENTS));
        int iDeliveryAcquired = readStatus.getInt(readStatus.getColumnIndex(DatabaseHelper.KEY_NUM_DELIVER_ACK));
        int iReadAcquired = readStatus.getInt(readStatus.getColumnIndex(DatabaseHelper.KEY_NUM_READ_ACK));

        Log.v("PTT", "updateMessageStatus for Message ID:" + iMessageID + " iExpectedAck: " + iExpectedAck + " iDeliveryAck: " + iDeliveryAcquired
            + " iReadAck: " + iReadAcquired);

        readStatus.close();
        // Same order as in ChatHistory, without the sending-status cases: a row with no acks gives
        // 2.
        if (iReadAcquired >= 1)
        {
          messageStatus = 4;
        }
        else if (iDeliveryAcquired >= 1)
        {
          messageStatus = 3;
        }
        else
        {
          messageStatus = 2;
        }
      }
    }
    catch (Exception e)
    {
      Log.v("PTT", "updateMessageStatus for Message ID:" + iMessageID + "Throws an exceptions as:" + e.toString());
      e.printStackTrace();
      if (readStatus != null)
      {
        readStatus.close();
      }
    }

    finally
    {
      // The success path and the catch may already have closed the cursor, so it is closed here
      // only if still open.
      if (readStatus != null && !readStatus.isClosed())
      {
        readStatus.close();
      }
    }

    return messageStatus;
  }

  /**
   * Reads the current count and writes count + 1 into the reg row with _id 1. With no reg rows the
   * count is -1, so 0 would be written, but no row matches and false is returned.
   */
  public boolean updateNumOfRegTries()
  {
    int currentNumOfTries = getNumberOfRegTries();
    Log.v("PTT", this.getClass().getSimpleName() + " Changing number of registartion tries");
    ContentValues updateValues = new ContentValues();
    updateValues.put(KEY_NUM_OF_TRIES, currentNumOfTries + 1);
    return mDb.update(DATABASE_REG_TABLE, updateValues, KEY_ROWID + "=1", null) > 0;
  }

  /**
   * Works like updateDuration but writes the given read flag and passes duration 0, so DURATION
   * stays as stored. CONFLICT_FAIL makes a constraint clash throw; that is caught and gives false.
   */
  public boolean updateReadUnread(String strFileName, long iFileUniqueID, boolean isReadOrUnread)
  {
    long lResult = -1;
    boolean result = true;
    ContentValues args = createFileContextValues(strFileName, iFileUniqueID, isReadOrUnread, 0);
    Log.v("File", "Index: Update ID to update " + iFileUniqueID + " is read " + isReadOrUnread);
    {
      try
      {
        lResult = mDb.updateWithOnConflict(DatabaseHelper.TABLE_FILE_OPERATIONS, args, DatabaseHelper.KEY_FILE_ID + "=?", new String[] { "" + iFileUniqueID },
            SQLiteDatabase.CONFLICT_FAIL);
      }
      catch (Exception e)
      {
        Log.v("File", "Files: Update Exception in updating " + e.getMessage());
        e.printStackTrace();
      }
      Log.w("File", "Files: Update updated " + lResult);
      getFileRead(iFileUniqueID);
    }
    result = (lResult != -1);
    return result;
  }

  /** Told the id a message has on the server once its row is updated. */
  public interface UpdateCallback
  {
    void onUpdated(Object serverMessageId);
  }

  /**
   * Stores the server's answer for a message this user sent: its result code as the sending status
   * and its server id as the message id.
   */
  public void updateSentResultCode(long iMessageID, int resultCode, long serverMessageId, UpdateCallback callback)
  {
    ContentValues values = new ContentValues();
    values.put(DatabaseHelper.KEY_MESSAGE_SENDING_STATUS, resultCode);
    values.put(DatabaseHelper.KEY_MESSAGE_ID, serverMessageId);
    // Rows are matched by the old message id and by the connection id as SENDER, both bound as
    // strings. The new server id then replaces MESSAGE_ID, so later calls for this message must
    // use the server id. The callback gets the server id as a String, and only when at least one
    // row changed.
    int rows = mDb.update(DatabaseHelper.TABLE_CHAT_HISTORY, values, DatabaseHelper.KEY_MESSAGE_ID + " = ? AND " + DatabaseHelper.KEY_SENDER + " = ?",
        new String[] { String.valueOf(iMessageID), TCPKeekAliveService.theTCPConnectionInfo.getID().toString() });
    if (rows > 0 && callback != null)
      callback.onUpdated(String.valueOf(serverMessageId));
  }

  /**
   * Starts the update with AsyncTask.execute and returns true without waiting, so the result says
   * nothing about whether a row changed. Errors are printed on the background thread.
   */
  public boolean updateSendingStatus(final long iMessageID, final int iSendingStatus)
  {
    {
      AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>()
      {

        @Override
        protected Void doInBackground(Void... params)
        {
          try
          {
            mDb.execSQL("UPDATE " + DatabaseHelper.TABLE_CHAT_HISTORY + " SET " + DatabaseHelper.KEY_MESSAGE_SENDING_STATUS + " = " + iSendingStatus + " WHERE "
                + DatabaseHelper.KEY_MESSAGE_ID + " = " + iMessageID + " AND " + DatabaseHelper.KEY_SENDER + " LIKE '"
                + TCPKeekAliveService.theTCPConnectionInfo.getID().toString() + "'");
          }
          catch (Exception e)
          {
            Log.v("PTT", "UpdateSendingStatus for Message ID:" + iMessageID + "Throws an exceptions as:" + e.toString());
            e.printStackTrace();
          }
          return null;
        }

      };
      asyncTask.execute();

    }

    return true;
  }

  /**
   * Scans messages sent from the connection id that still have sending status 0, sets the first
   * one stored more than 20 seconds ago to status 1, and stops, so one call changes at most one
   * row. Example: stored at t and checked at t + 25,000 ms, the difference 25,000 exceeds 20,000
   * and the row moves to 1. The id of that message is returned; if none is old enough, the id of
   * the last row checked is returned, and 0 when no row matches. A TIMESTAMP that does not parse
   * ends the scan through the catch.
   */
  public long updateWaitingStatus()
  {
    long iMessageId = 0;
    Log.v("PTT", "updateWaitingStatus Started");
    Cursor statusCursor = null;
    try
    {
      statusCursor = mDb.rawQuery(
          "SELECT * FROM " + DatabaseHelper.TABLE_CHAT_HISTORY + " WHERE " + DatabaseHelper.KEY_MESSAGE_SENDING_STATUS + " = 0" + " AND " + DatabaseHelper.KEY_SENDER + " LIKE '"
              + TCPKeekAliveService.theTCPConnectionInfo.getID().toString() + "'", null);
      if (statusCursor != null && statusCursor.getCount() > 0)
      {
        statusCursor.moveToFirst();

        do
        {

          String messageTimeStampStr = statusCursor.getString(statusCursor.getColumnIndex(DatabaseHelper.KEY_TIMESTAMP));
          iMessageId = statusCursor.getLong(statusCursor.getColumnIndex(DatabaseHelper.KEY_MESSAGE_ID));
          long iStoreTime = Long.parseLong(messageTimeStampStr);
          long iCurrentTime = System.currentTimeMillis();

          Log.v("PTT", "Update Waiting Status Store Time = " + iStoreTime + ", Current Time = " + iCurrentTime);
          long iDiff = iCurrentTime - iStoreTime;

          // 20 second time delay
          if (iDiff > 20000)
          {
            Log.v("PTT", "Update Waiting Status : 20 Sec Attempt @ " + System.currentTimeMillis());
            mDb.execSQL("UPDATE " + DatabaseHelper.TABLE_CHAT_HISTORY + " SET " + DatabaseHelper.KEY_MESSAGE_SENDING_STATUS + " =  1 WHERE " + DatabaseHelper.KEY_MESSAGE_ID + " = "
                + iMessageId + " AND " + DatabaseHelper.KEY_SENDER + " LIKE '" + TCPKeekAliveService.theTCPConnectionInfo.getID().toString() + "'");
            // Stopping here leaves any other old waiting rows for later calls.
            break;
          }
        } while (statusCursor.moveToNext());
      }
    }
    catch (Exception e)
    {
      Log.v("PTT", "Throws an exceptions as:" + e.toString());
      e.printStackTrace();

    }
    if (statusCursor != null)
      statusCursor.close();
    return iMessageId;
  }

}
