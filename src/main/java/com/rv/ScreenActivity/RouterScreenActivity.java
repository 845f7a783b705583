/*
 * Acts as a launch dispatcher with no layout of its own. It starts MonitorService, then opens the
 * sign-in screen when no account is stored, or one of two home screens chosen by BuildManager's
 * base version. It finishes itself straight away, so Back never returns to it.
 */
package com.rv.ScreenActivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.rv.Managers.BuildManager;
import com.rv.Service.MonitorService;

public class RouterScreenActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent mMonitorService = new Intent(SmartDeviceBaseApplication.GetSmartDeviceBaseContext(), MonitorService.class);
		startService(mMonitorService);
		if(SmartDeviceBaseApplication.GetCustomAccountManager().IsAccountPresent()){
			// The version is compared as a number against 4.3: a value of 4.4 opens the full home
			// screen, while 4.2 opens the view-only one.
			if(BuildManager.GetBaseVersion() >= 4.3){
				Intent mIntent = new Intent(this, HomeScreenActivity.class);
				// CLEAR_TOP removes any activities above the target if it is already in the task,
				// so the next screen starts without stale screens above it.
				mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(mIntent);
			}else{
				Intent mIntent = new Intent(this, ViewOnlyHomeScreenActivity.class);
				mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(mIntent);
			}
		}else{
			Intent mIntent = new Intent(this, SignInScreenActivity.class);
			mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(mIntent);
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
