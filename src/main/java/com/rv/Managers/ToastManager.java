/*
 * Shows a toast whose view is inflated from rv_toast_layout, with the message set in its
 * toast_text view. Every method builds the toast the same way and differs only in which context it
 * uses and where the message comes from.
 */
package com.rv.Managers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.rv.ScreenActivity.SmartDeviceBaseApplication;
import com.rv.thermometer.R;

public class ToastManager {
	
	public static void CustomToast(Context mToastContext, String mMessage)
	{
		// Uses the caller's context for both the toast and the inflater. The other methods use the
		// application context instead.
		Toast							mToast				= new Toast(mToastContext); 
		LayoutInflater mLayoutInflater = (LayoutInflater) mToastContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflated with no parent, so no container supplies layout parameters for the layout's
		// root.
		View							mView				= mLayoutInflater.inflate(R.layout.rv_toast_layout, null);

		TextView					mTextView			= (TextView) mView.findViewById(R.id.toast_text);
		mTextView.setText(mMessage);

		mToast.setView(mView);
		mToast.setDuration(5000);
		mToast.show();
	}
	public static void ToastMessage(String mMessage){
		Toast mToast = new Toast(SmartDeviceBaseApplication.GetSmartDeviceBaseContext());
		LayoutInflater				mLayoutInflater		= (LayoutInflater) SmartDeviceBaseApplication.GetSmartDeviceBaseContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		View mView = mLayoutInflater.inflate(R.layout.rv_toast_layout, null);

		TextView					mTextView			= (TextView) mView.findViewById(R.id.toast_text);
		mTextView.setText(mMessage);

		mToast.setView(mView);
		mToast.setDuration(5000);
		mToast.show();
	}
	public static void ToastMessage(int mMessageID){
		// Looks up the string resource id in the application context. An unknown id throws
		// Resources.NotFoundException before any toast is built.
		String mMessage=SmartDeviceBaseApplication.GetSmartDeviceBaseContext().getString(mMessageID);
		Toast mToast = new Toast(SmartDeviceBaseApplication.GetSmartDeviceBaseContext());
		LayoutInflater				mLayoutInflater		= (LayoutInflater) SmartDeviceBaseApplication.GetSmartDeviceBaseContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		View mView = mLayoutInflater.inflate(R.layout.rv_toast_layout, null);

		TextView					mTextView			= (TextView) mView.findViewById(R.id.toast_text);
		mTextView.setText(mMessage);

		mToast.setView(mView);
		mToast.setDuration(5000);
		mToast.show();
	}
	public static void UnderConstruction(){
		// Fixed text, shown the same way as ToastMessage.
		String mMessage="Under construction";
		Toast mToast = new Toast(SmartDeviceBaseApplication.GetSmartDeviceBaseContext());
		LayoutInflater				mLayoutInflater		= (LayoutInflater) SmartDeviceBaseApplication.GetSmartDeviceBaseContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		View mView = mLayoutInflater.inflate(R.layout.rv_toast_layout, null);

		TextView					mTextView			= (TextView) mView.findViewById(R.id.toast_text);
		mTextView.setText(mMessage);

		mToast.setView(mView);
		mToast.setDuration(5000);
		mToast.show();
	}
	
}
