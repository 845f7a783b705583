/*
 * Sends one text message through the default SMS manager, with no sent or delivery callbacks.
 */
package com.rv.Managers;

import android.telephony.SmsManager;

public class CustomSMSManager 
{

	public static void SendSMS(String mPhoneNumber, String mMessage) 
	{
		SmsManager sms = SmsManager.getDefault();
		sms.sendTextMessage(mPhoneNumber, null, mMessage, null, null);
	}
}
