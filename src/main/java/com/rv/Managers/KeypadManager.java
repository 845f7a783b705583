/*
 * Hides the soft keyboard for a given view through the input method service. The service is kept
 * in a static field that each constructor call sets, so an instance must exist before HideKeypad
 * is used.
 */
package com.rv.Managers;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.rv.ScreenActivity.SmartDeviceBaseApplication;

public class KeypadManager 
{
	
	static InputMethodManager mInputMethodManager = null;
	
	public KeypadManager()
	{
		 mInputMethodManager = (InputMethodManager) SmartDeviceBaseApplication.GetSmartDeviceBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	}
	
	public void HideKeypad(View mView)
	{
		// The view's window token selects the window; HIDE_NOT_ALWAYS leaves a keyboard that was
		// shown with the forced flag showing.
		mInputMethodManager.hideSoftInputFromWindow(mView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
