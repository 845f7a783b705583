/*
 * Posts one status-bar alert with the default notification sound, followed by a half-second
 * vibration, and maps action codes to that alert. All alerts share one notification id, so each
 * new alert replaces the one still showing instead of stacking. ActionCodeHandler sends four known
 * codes to the same icon and title with the caller's message.
 */
package com.rv.Managers;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;

import com.rv.Contants.ActionCodes;
import com.rv.thermometer.R;

public class CustomNotificationManager 
{
	NotificationCompat.Builder mBuilder;
	Context mNotificationContext = null;
	NotificationManager mNotificationManager;
	Vibrator mVibrator;

	/**
	 * Reusing this id makes the platform update the existing notification rather than add another.
	 */
	public static final int CONSTANT_NOTIFICATION_ID = 1;
	

	public CustomNotificationManager(Context _mContext)
	{
		mNotificationContext = _mContext;
		mVibrator = (Vibrator) mNotificationContext.getSystemService(Context.VIBRATOR_SERVICE);
	}
	
	public void ShowNotification(int mIcon, String mTitle, String mMessage)
	{
		// A new builder per call keeps settings from an earlier alert from carrying over.
		mBuilder= new NotificationCompat.Builder(mNotificationContext);
		mBuilder.setSmallIcon(mIcon);
		mBuilder.setContentTitle(mTitle);
		mBuilder.setContentText(mMessage);
		mNotificationManager = (NotificationManager) mNotificationContext.getSystemService(Context.NOTIFICATION_SERVICE);
		Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        mBuilder.setSound(soundUri);
		Notification mNotification = mBuilder.build();
		// Auto-cancel removes the alert when tapped; alert-once keeps a replacement under the same
		// id from sounding again while the earlier one is still shown.
		mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
		mNotification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
		mNotificationManager.notify(CONSTANT_NOTIFICATION_ID, mNotification);
		// The vibration runs directly for 500 ms, apart from the notification's own settings.
		mVibrator.vibrate(500);
	}
	
	public void ActionCodeHandler(int mActionCode, String mMsg)
	{
		switch (mActionCode) {
		case ActionCodes.ABNORMAL_CONDITION:
			ShowNotification(R.drawable.rv_logo,
					"Therm O Trak Alert", mMsg);
			break;

		case ActionCodes.NORMAL_CONDITION:
			ShowNotification(R.drawable.rv_logo,
					"Therm O Trak Alert", mMsg);
			break;

		case ActionCodes.LOW_BATTERY:
			ShowNotification(R.drawable.rv_logo,
					"Therm O Trak Alert", mMsg);
			break;

		case ActionCodes.DATA_ARCHIVED:
			ShowNotification(R.drawable.rv_logo,
					"Therm O Trak Alert", mMsg);
			break;

		// Codes other than the four above post nothing.
		default:
			break;
		}
	}
}
