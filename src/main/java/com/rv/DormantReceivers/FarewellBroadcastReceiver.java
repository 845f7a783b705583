/*
 * Receiver that, for any intent, only writes an empty debug log line tagged Farewell.
 */
package com.rv.DormantReceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class FarewellBroadcastReceiver extends BroadcastReceiver {
	

	@Override
	public void onReceive(Context mContext, Intent mIntent) {
		Log.d("Farewell", "");
	}
}
