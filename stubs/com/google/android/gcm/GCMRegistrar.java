// Stand-in for the GCM client's GCMRegistrar: GCM is gone, so registration happens locally. The
// registration id and pushed messages reach the app through the same broadcasts GCM sent.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Build;
import android.os.Bundle;

import java.util.UUID;

public final class GCMRegistrar {

	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	static final String EXTRA_REGISTRATION_ID = "registration_id";
	static final String EXTRA_UNREGISTERED = "unregistered";
	static final String EXTRA_ERROR = "error";
	static final String PERMISSION_SEND = "com.google.android.c2dm.permission.SEND";

	private static String sRegistrationId;

	private GCMRegistrar() {
	}

	public static void checkDevice(Context context) {
		// Only the API level is checked, while GCM also throws when the Google Services Framework
		// package is missing.
		if (Build.VERSION.SDK_INT < 8) {
			throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of " + Build.VERSION.SDK_INT + ")");
		}
	}

	/** Throws IllegalStateException unless the app declares <package>.permission.C2D_MESSAGE and a receiver guarded by the SEND permission. */
	public static void checkManifest(Context context) {
		String pkg = context.getPackageName();
		PackageInfo info;
		try {
			info = context.getPackageManager().getPackageInfo(pkg,
					PackageManager.GET_PERMISSIONS | PackageManager.GET_RECEIVERS);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("Could not get package info for " + pkg, e);
		}
		String c2dm = pkg + ".permission.C2D_MESSAGE";
		boolean declared = false;
		if (info.permissions != null) {
			for (PermissionInfo p : info.permissions) {
				declared |= c2dm.equals(p.name);
			}
		}
		if (!declared) {
			throw new IllegalStateException("Application does not define permission " + c2dm);
		}
		if (info.receivers != null) {
			for (ActivityInfo r : info.receivers) {
				if (PERMISSION_SEND.equals(r.permission)) {
					return;
				}
			}
		}
		throw new IllegalStateException("No receiver allowed to receive " + PERMISSION_SEND);
	}

	/** Hands the app its registration id (the same one on every call until unregister). */
	public static void register(Context context, String... senderIds) {
		Intent intent = newIntent(context, ACTION_REGISTRATION);
		// GCM throws IllegalArgumentException when no sender is given, while this broadcasts an
		// INVALID_SENDER error.
		if (senderIds == null || senderIds.length == 0) {
			intent.putExtra(EXTRA_ERROR, "INVALID_SENDER");
		} else {
			synchronized (GCMRegistrar.class) {
				if (sRegistrationId == null) {
					sRegistrationId = "reg-" + UUID.randomUUID();
				}
				intent.putExtra(EXTRA_REGISTRATION_ID, sRegistrationId);
			}
		}
		context.sendBroadcast(intent);
	}

	/** Forgets the registration id and tells the app; does nothing if it is not registered. */
	public static void unregister(Context context) {
		String old;
		synchronized (GCMRegistrar.class) {
			old = sRegistrationId;
			sRegistrationId = null;
		}
		if (old != null) {
			context.sendBroadcast(newIntent(context, ACTION_REGISTRATION).putExtra(EXTRA_UNREGISTERED, old));
		}
	}

	/** Releases the registrar's receiver registered with this context; the stand-in registers none. */
	public static void onDestroy(Context context) {
	}

	/** The push service's side: delivers a message (e.g. extra "payload") to the app's receiver. */
	public static void deliver(Context context, Bundle extras) {
		Intent intent = newIntent(context, ACTION_RECEIVE);
		if (extras != null) {
			intent.putExtras(extras);
		}
		context.sendBroadcast(intent);
	}

	private static Intent newIntent(Context context, String action) {
		return new Intent(action).setPackage(context.getPackageName()).addCategory(context.getPackageName());
	}
}
