package com.rv.Managers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.rv.Contants.DatabaseConstants;
import com.rv.ScreenActivity.SmartDeviceBaseApplication;

/* Class that handles every access to the application's SQLite database. The tables come from
 * the createsqlqueries array (DatabaseSchema), so opening the database creates none of them.
 */
public class DatabaseManager extends SQLiteOpenHelper
{
	private SQLiteDatabase mDatabase = null;
	
	public DatabaseManager(String mName, int mVersion, Context mContext)
	{
		// With no context it falls back to the base application context; otherwise it takes the
		// application context, so the helper holds no activity.
		super(mContext == null ? SmartDeviceBaseApplication.GetSmartDeviceBaseContext() : mContext.getApplicationContext(), mName, null, mVersion);
	}
	
	@Override
	public void onCreate(SQLiteDatabase mSQLiteDatabase)
	{
	}

	@Override
	public void onUpgrade(SQLiteDatabase mSQLiteDatabase, int mOldVersion, int mNewVersion)
	{
	}
	
	//Function to check whether the database file already exists, without creating it
	public static boolean CheckDBExits()
	{
		return SmartDeviceBaseApplication.GetSmartDeviceBaseContext().getDatabasePath(DatabaseConstants.DATABASE_NAME).exists();
	}
	
	//The database is opened once and kept open, since cursors are read after the calls return
	private synchronized SQLiteDatabase GetDatabase()
	{
		// Reopens when the held database has been closed, so a closed handle is not handed out.
		if(mDatabase == null || !mDatabase.isOpen())
		{
			mDatabase = getWritableDatabase();
		}
		return mDatabase;
	}
	
	public void CreateTable(String mSQL)
	{
		try
		{
			GetDatabase().execSQL(mSQL);
		}
		catch(SQLException e)
		{
			Log.e("CreateTable", e.toString());
		}
	}
	
	//Returns the cursor of the query, with any values bound to its ? marks, or null when the query fails
	public Cursor SelectOperation(String mSQL, String... mValues)
	{
		try
		{
			// An empty varargs list is passed as null, which rawQuery takes as no bind arguments.
			return GetDatabase().rawQuery(mSQL, mValues.length == 0 ? null : mValues);
		}
		catch(SQLException e)
		{
			Log.e("SelectOperation", e.toString());
			return null;
		}
	}
	
	//Returns the row id of the new row, or -1 when the insert fails
	public int InsertOperation(String mTable, ContentValues mContentValues)
	{
		return (int) GetDatabase().insert(mTable, null, mContentValues);
	}
	
	//Returns the number of rows updated
	public int UpdateOperation(String mTable, ContentValues mContentValues, String mWhere)
	{
		// mWhere is used as given, with no bind arguments; a null mWhere updates every row.
		return GetDatabase().update(mTable, mContentValues, mWhere, null);
	}
	
	public int DeleteOperation(String mTable, String mWhere)
	{
		// A null mWhere deletes every row of the table.
		return GetDatabase().delete(mTable, mWhere, null);
	}
	
	//Empties every table of the application, keeping the tables and the id sequences
	public void MasterClear()
	{
		SQLiteDatabase mSQLiteDatabase = GetDatabase();
		// The table list is read first; sqlite_sequence and android_metadata are left out so the
		// id counters and the locale row survive.
		Cursor mCursor = mSQLiteDatabase.rawQuery("select name from sqlite_master where type = 'table' and name not in ('sqlite_sequence', 'android_metadata');", null);
		// One transaction, so on an exception no table is left half emptied.
		mSQLiteDatabase.beginTransaction();
		try
		{
			while(mCursor.moveToNext())
			{
				mSQLiteDatabase.delete(mCursor.getString(0), null, null);
			}
			mSQLiteDatabase.setTransactionSuccessful();
		}
		finally
		{
			mSQLiteDatabase.endTransaction();
			// The cursor is closed here, so it is also closed when a delete throws.
			mCursor.close();
		}
	}
	
	//Copies the body temperature rows of the cursor into an archival table with the given insert statement
	public void FastInsertBodyTempArchivalTable(String mSQL, Cursor mCursor)
	{
		SQLiteDatabase mSQLiteDatabase = GetDatabase();
		// mSQL needs four ? marks, bound in order patient_id, mac_id, body_temp, timestamp.
		SQLiteStatement mStatement = mSQLiteDatabase.compileStatement(mSQL);
		String[] mColumns = {"patient_id", "mac_id", "body_temp", "timestamp"};
		// All rows go in one transaction: one commit instead of one per row, and a failure copies
		// none.
		mSQLiteDatabase.beginTransaction();
		try
		{
			// Starts at the first row whatever the cursor's position; an empty cursor copies
			// nothing and still commits.
			for(mCursor.moveToFirst(); !mCursor.isAfterLast(); mCursor.moveToNext())
			{
				// Clears the previous row's values so none carry over to this row.
				mStatement.clearBindings();
				for(int i = 0; i < mColumns.length; i++)
				{
					// The cursor must have all four columns under these names.
					String mValue = mCursor.getString(mCursor.getColumnIndex(mColumns[i]));
					// bindString does not take null, so a missing value is bound as NULL instead.
					if(mValue == null)
						mStatement.bindNull(i + 1);
					else
						mStatement.bindString(i + 1, mValue);
				}
				mStatement.executeInsert();
			}
			mSQLiteDatabase.setTransactionSuccessful();
		}
		finally
		{
			mSQLiteDatabase.endTransaction();
		}
	}
}
