/*
 * Handles Google Cloud Messaging callbacks. A new registration ID is sent on through
 * RegisterDeviceTokenAsynchTask, and an incoming message's "payload" extra is handed to
 * NotificationParser.Parse.
 */
package com.rv.pushnotification;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.rv.AsynchTasks.RegisterDeviceTokenAsynchTask;
import com.rv.Contants.GenericConstants;
import com.rv.Parser.NotificationParser;

public class GCMIntentService extends GCMBaseIntentService {

	Context mContext;

	public GCMIntentService() {
		super(GenericConstants.PROJECT_ID);
	}

	/**
	 * This constructor, like the public one, gives GenericConstants.PROJECT_ID to the base class
	 * in place of senderId.
	 */
	protected GCMIntentService(String senderId) {
		super(GenericConstants.PROJECT_ID);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Log.d("gcm started", "true");
	}

	@Override
	protected void onError(Context context, String errorId) {
		Log.d("gcm error", "true");
	}

	@Override
	protected void onMessage(Context mContext, Intent mIntent) {

		String message_data = mIntent.getExtras().getString("payload");

		// A message without a "payload" extra is dropped without parsing.
		if (message_data != null) {
			NotificationParser.Parse(message_data);
		}

	}

	@Override
	protected void onRegistered(Context _mContext, String mRegID) {
		mContext = _mContext;

		Log.d("RegID", mRegID);

		// The task receives one Bundle with request type "108" and the registration ID under
		// "device_token".
		Bundle mBundle = new Bundle();
		mBundle.putString("request_type", "108");
		mBundle.putString("device_token", mRegID);
		RegisterDeviceTokenAsynchTask mRegisterDeviceTokenAsynchTask = new RegisterDeviceTokenAsynchTask(
				mContext);
		mRegisterDeviceTokenAsynchTask.execute(mBundle);

	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {

	}

}
