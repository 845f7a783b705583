// Stand-in for the GCM client's GCMBaseIntentService: turns the GCM intents into calls to
// onRegistered, onUnregistered, onError and onMessage on a worker thread.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService-" + String.join(",", senderIds));
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		Context context = getApplicationContext();
		String action = intent.getAction();
		if (GCMRegistrar.ACTION_REGISTRATION.equals(action)) {
			String id = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
			String gone = intent.getStringExtra(GCMRegistrar.EXTRA_UNREGISTERED);
			String error = intent.getStringExtra(GCMRegistrar.EXTRA_ERROR);
			if (id != null) {
				onRegistered(context, id);
			} else if (gone != null) {
				onUnregistered(context, gone);
			} else if (error != null) {
				onError(context, error);
			}
		} else if (GCMRegistrar.ACTION_RECEIVE.equals(action)) {
			// Every RECEIVE intent reaches onMessage in this stub, unlike the GCM client, which
			// passes deleted-messages notices to onDeletedMessages instead.
			onMessage(context, intent);
		}
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onError(Context context, String errorId);

	protected abstract void onMessage(Context context, Intent intent);
}
