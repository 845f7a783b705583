/*
 * Shows the device history of one patient, taken from the launching intent's extras under
 * "patient_dto", through a DeviceHistoryListAdapter built from that patient. The adapter reloads
 * its data with GetDeviceHistory, and the list is redrawn in both onStart and onResume. onResume
 * first checks for an account. If there is none, it clears the database, opens the sign-in screen
 * and finishes this one. The application-wide visibility flag is set true on resume and false on
 * pause.
 */
package com.rv.ScreenActivity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.rv.Adapters.DeviceHistoryListAdapter;
import com.rv.DTO.PatientDTO;
import com.rv.thermometer.R;

@SuppressLint("NewApi")
public class DeviceHistoryScreenActivity extends ActionBarActivity
{
	DeviceHistoryListAdapter mDeviceHistoryListAdapter = null;
	public ListView mListView = null;
	Message mMessage = null;
	public ActionBar mActionBar = null;
	PatientDTO mPatientDTO = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The patient is read before the adapter is built, because the adapter's constructor takes
		// it.
		mPatientDTO = (PatientDTO) this.getIntent().getExtras()
				.getSerializable("patient_dto");
		this.setContentView(R.layout.rv_device_history_screen_list);
		SetupActionBar();
		mDeviceHistoryListAdapter = new DeviceHistoryListAdapter(mPatientDTO,
				this);
		mListView = (ListView) this.findViewById(R.id.rv_device_history_list);
		mListView.setAdapter(mDeviceHistoryListAdapter);
		
	}

	/**
	 * Replaces the default title and home area with a custom view inflated from the history action
	 * bar layout, so the theme must supply a support action bar.
	 */
	public void SetupActionBar()
	{
		mActionBar = getSupportActionBar();
		mActionBar.setHomeButtonEnabled(false);
		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.setDisplayShowTitleEnabled(false);
		mActionBar.setDisplayShowHomeEnabled(false);
		LayoutInflater mLayoutInflator = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View mActionBarView = mLayoutInflator.inflate(
				R.layout.rv_device_history_screen_action_bar, null);
		mActionBar.setCustomView(mActionBarView);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// When an account is present, onResume repeats this reload and redraw right after onStart.
		mDeviceHistoryListAdapter.GetDeviceHistory();
		mDeviceHistoryListAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onBackPressed()
	{
		this.finish();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		SmartDeviceBaseApplication.SetActivityVisible(false);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		
		// taking care of authentication
		if(SmartDeviceBaseApplication.GetCustomAccountManager().IsAccountPresent())
		{
			mDeviceHistoryListAdapter.GetDeviceHistory();
			mDeviceHistoryListAdapter.notifyDataSetChanged();
			SmartDeviceBaseApplication.SetActivityVisible(true);
		}
		else
		{
			SmartDeviceBaseApplication.GetDatabaseManager().MasterClear();
			final Intent mIntent = new Intent(this, SignInScreenActivity.class);
			// CLEAR_TOP closes any activities above an existing sign-in screen in the task, so
			// back does not return to this screen.
			mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(mIntent);
			this.finish();
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
}
