/*
 * Broadcast receiver that only writes a debug log entry for each broadcast it receives, without
 * reading the intent.
 */
package com.rv.Managers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class DataStateManager extends BroadcastReceiver
{
	@Override
	public void onReceive(Context _mContext, Intent mIntent) 
	{
		Log.d("data state chaged", "success");
	}
}
