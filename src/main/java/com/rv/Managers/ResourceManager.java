/*
 * Holds one shared DatabaseManager and one NetworkManager in static fields and hands them out by
 * numeric code, creating them on first request.
 */
package com.rv.Managers;

import android.content.Context;

import com.rv.Contants.DatabaseConstants;

public class ResourceManager {
	
	public static final int NETWORK_RESOURCE = 1;
	public static final int DATABASE_RESOURCE = 2;
	public static  DatabaseManager mDatabaseManager=null;
	public static NetworkManager mNetworkManager=null;
	
	public static void InstantiateResourceAllocators(Context mContext)
	{
		mDatabaseManager =new DatabaseManager(DatabaseConstants.DATABASE_NAME,DatabaseConstants.DATABASE_VERSION, mContext);
		
		mNetworkManager =new NetworkManager();
	}
	public static Object GetInstance(int mWhichInstance,Context mContext)
	{
		Object mResource=null;
		// If the requested holder is null, both holders are rebuilt from the given context. Any
		// code other than the two constants returns null.
		switch(mWhichInstance)
		{
			case ResourceManager.DATABASE_RESOURCE:
				if(mDatabaseManager==null)
					InstantiateResourceAllocators(mContext);
				mResource=mDatabaseManager;
				break;
				
			case ResourceManager.NETWORK_RESOURCE:
				if(mNetworkManager==null)
					InstantiateResourceAllocators(mContext);
				mResource=mNetworkManager;
				break;
		}
		return mResource;
	}
}
