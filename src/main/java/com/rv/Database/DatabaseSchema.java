/*
 * Creates the app's database tables on first run. When DatabaseManager reports that no database
 * exists, it opens one by name and version and runs each statement from the createsqlqueries
 * string array, in array order.
 */
package com.rv.Database;

import android.content.Context;
import android.util.Log;

import com.rv.Contants.DatabaseConstants;
import com.rv.Managers.DatabaseManager;
import com.rv.thermometer.R;

public class DatabaseSchema {
	
	public static void SetupDatabase(Context mContext) {
		
		
		Log.d("exists", "value: "+DatabaseManager.CheckDBExits());
		if(!DatabaseManager.CheckDBExits()) {
			DatabaseManager mDatabaseManager = new DatabaseManager(DatabaseConstants.DATABASE_NAME, DatabaseConstants.DATABASE_VERSION, mContext);
			String[] mSQL = mContext.getResources().getStringArray(R.array.createsqlqueries);
			for (int i = 0; i < mSQL.length; i++) {
				mDatabaseManager.CreateTable(mSQL[i]);
			}
		}
	}
}
