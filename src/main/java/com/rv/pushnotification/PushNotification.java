/*
 * Broadcast receiver that directs incoming GCM intents to GCMIntentService by returning that
 * class's name.
 */
package com.rv.pushnotification;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class PushNotification extends GCMBroadcastReceiver 
{
	@Override
	protected String getGCMIntentServiceClassName(Context context) 
	{
		return GCMIntentService.class.getName();
	}
}
