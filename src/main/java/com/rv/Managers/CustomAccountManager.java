/*
 * Wraps the platform account store for one fixed account type and reads the current account's auth
 * token from a local table. The constructor takes the first account of that type, if any, as the
 * current one. AddAccount replaces it with a new explicit account built from a bundle's email and
 * password. GetToken looks up that account's name and returns the first matching row's token
 * column, or null when no row matches.
 */
package com.rv.Managers;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;

import com.rv.ScreenActivity.SmartDeviceBaseApplication;

public class CustomAccountManager 
{
	AccountManager mAccountManager = null;
	Account[] mSmartDeviceAccounts = null;
	Account mAccount = null;
	
	/**
	 * Read from the application when an instance is built, so the application context must already
	 * be set.
	 */
	Context mContext = SmartDeviceBaseApplication.GetSmartDeviceBaseContext();
	
	public CustomAccountManager()
	{	
		// Calling the getter here creates the store, so AddAccount can use the field directly
		// afterwards.
		mSmartDeviceAccounts = GetAccountManager().getAccountsByType("com.rv.thermometer");
		if(mSmartDeviceAccounts.length>0) mAccount = mSmartDeviceAccounts[0];
	}
	
	public AccountManager GetAccountManager()
	{
		if(mAccountManager == null)
		{
			mAccountManager = AccountManager.get(mContext);
		}
		return mAccountManager;
	}
	
	public boolean IsAccountPresent()
	{
		boolean mTempBoolean = false;
		
		if(mSmartDeviceAccounts.length>0)
		{
			mTempBoolean = true;
		}
		return mTempBoolean;
	}
	
	public void AddAccount(Bundle mData)
	{
		mAccount = new Account(mData.getString("email"), "com.rv.thermometer");
		mAccountManager.addAccountExplicitly(mAccount, mData.getString("password"), null);
	}
	
	public Account GetAccount()
	{
		return mAccount;
	}
	
	public String GetToken()
	{
		String token = null;
		// The account name is escaped and quoted before being spliced into the query; a current
		// account must exist, either found at construction or added.
		String mSQL = "select * from accounts_table where email = "+DatabaseUtils.sqlEscapeString(GetAccount().name)+";";
		Cursor mCursor =  SmartDeviceBaseApplication.GetDatabaseManager().SelectOperation(mSQL);
		
		if(mCursor.getCount()>0)
		{
			mCursor.moveToFirst();
			token = mCursor.getString(mCursor.getColumnIndex("auth_token"));
		}
		return token;
	}
	
}
