/*
 * Plots a patient's body temperature live. A worker thread queries the highest body_temp logged in
 * the database over each ten-second interval and posts it to a main-thread handler, which adds it
 * to a BodyTempGraph and repaints. The graph view replaces the content view in onStart. The worker
 * runs from onStart and onResume until onPause, onDestroy or back. Each point is added with the
 * patient's lower and upper temperature limits from the "patient_dto" extra, and its x value comes
 * from the static mCounter, which rises by one per point.
 */
package com.rv.ScreenActivity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;

import com.rv.DTO.GraphPointDTO;
import com.rv.DTO.PatientDTO;
import com.rv.Graphs.BodyTempGraph;
import com.rv.Managers.NetworkManager;
import com.rv.thermometer.R;

import org.achartengine.GraphicalView;

public class LiveTemperatureScreenActivity extends ActionBarActivity
{
	
	ActionBar mActionBar;
	PatientDTO mPatientDTO;
	LiveTemperatureWorker mLiveTemperatureWorker;
	GraphicalView mGraphicalView = null;
	BodyTempGraph mBodyTempGraph = null;
	/**
	 * X position of the next point; only the handler increments it, and nothing in this class
	 * resets it.
	 */
	public static int mCounter = 0;
	

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// This layout is shown only until onStart sets the graph view as the content view.
		this.setContentView(R.layout.rv_live_tempearture_screen);
		mPatientDTO = (PatientDTO) getIntent().getExtras().getSerializable("patient_dto");
		mActionBar = getSupportActionBar();
		mActionBar.hide();
	}
	
	/**
	 * Creates the graph once and returns that instance, so every point the handler adds goes into
	 * the same graph.
	 */
	public BodyTempGraph GetBodyTempGraph()
	{
		if(mBodyTempGraph == null)
		{
			mBodyTempGraph = new BodyTempGraph();
		}
		
		return mBodyTempGraph;
	}
	
	/**
	 * Builds the graph's view only the first time; later starts reuse it, so points already
	 * plotted stay visible.
	 */
	public void SetupGraphicalView()
	{
		if(mGraphicalView == null)
		{
			mGraphicalView = GetBodyTempGraph().getView(getApplicationContext());
		}
		mGraphicalView.setBackgroundColor(Color.BLACK);
		this.setContentView(mGraphicalView);
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		SetupGraphicalView();
		// onResume calls the start again right after this; a worker that is running is kept.
		GetLiveTemperatureWorker().StartLiveTemperatureWorker();
	}
	
	public LiveTemperatureWorker GetLiveTemperatureWorker()
	{
		if(mLiveTemperatureWorker == null)
		{
			mLiveTemperatureWorker = new LiveTemperatureWorker();
		}
		
		return mLiveTemperatureWorker;
	}
	
	
	@Override
	protected void onPause()
	{
		super.onPause();
		GetLiveTemperatureWorker().StopLiveTemperatureWorker();
		SmartDeviceBaseApplication.SetActivityVisible(false);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		
		// taking care of authentication
		if(SmartDeviceBaseApplication.GetCustomAccountManager().IsAccountPresent())
		{
			GetLiveTemperatureWorker().StartLiveTemperatureWorker();
			SmartDeviceBaseApplication.SetActivityVisible(true);
		}
		else
		{
			SmartDeviceBaseApplication.GetDatabaseManager().MasterClear();
			final Intent mIntent = new Intent(this, SignInScreenActivity.class);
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
		GetLiveTemperatureWorker().StopLiveTemperatureWorker();
	}
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		GetLiveTemperatureWorker().StopLiveTemperatureWorker();
	}
	
	public class LiveTemperatureWorker implements Runnable
	{
		Thread mThread;
		boolean mLiveTemperatureWorkerStatus = false;
		public static final int SLEEP = 1000;
		private String mCurrTS, mPreTS;

		public boolean GetLiveTemperatureStatus()
		{
			return mLiveTemperatureWorkerStatus;
		}

		/**
		 * Returns at once while a thread is held. Otherwise it sets the status flag before
		 * start(), so the new thread's loop condition is true on its first check.
		 */
		public void StartLiveTemperatureWorker()
		{
			if(mThread != null)
			{
				return;
			}
			mThread = null;
			// A start after a stop makes a new thread; an older thread still in its sleep ends
			// after its current cycle, as it is no longer the worker's thread.
			mThread = new Thread(this);
			mLiveTemperatureWorkerStatus = true;
			mThread.start();
		}

		/**
		 * Clearing mThread ends the loop at its next check, since the loop requires the running
		 * thread to be the one held. The thread is not interrupted, so it can finish its current
		 * sleep and query and still post one more point.
		 */
		public void StopLiveTemperatureWorker()
		{
			mThread = null;
			mLiveTemperatureWorkerStatus = false;
		}
		
		/**
		 * The "plot_point" marker is what the handler checks before plotting; the temperature
		 * travels as text.
		 */
		public void SendMessageToHandler(final String mData)
		{
			final Message mMessage = mLiveTemperatureScreenHandler.obtainMessage();
			final Bundle mBundle = new Bundle();
			mBundle.putString("live_temperature", "plot_point");
			mBundle.putString("temperature", mData);
			mMessage.setData(mBundle);
			mLiveTemperatureScreenHandler.sendMessage(mMessage);
		}

		@Override
		public void run()
		{
			while(mLiveTemperatureWorkerStatus == true && mThread == Thread.currentThread())
			{
				// The interval is stamped before and after the sleep, so each query covers about
				// the last ten seconds.
				mPreTS = NetworkManager.GetTimeStamp();
				Log.d("Live temperature", "true");
				
					try
					{
						// SLEEP is 1000 ms, so each cycle waits 10 × 1000 = 10000 ms; an interrupt
						// only cuts the wait short.
						Thread.sleep(10*SLEEP);
					}
					catch (final InterruptedException e)
					{
						e.printStackTrace();
					}
				
				mCurrTS = NetworkManager.GetTimeStamp();

				// highest body temperature logged between the two timestamps
				String mSQL = "select max(body_temp) from body_temp_log_table"
						+ " where timestamp > '"
						+ mPreTS +
				"' and timestamp < '"
				
						+ mCurrTS + "';";
						
				// Both bounds are strict string comparisons, so a row stamped exactly at mPreTS or
				// mCurrTS is not counted.
				Cursor mCursor = SmartDeviceBaseApplication.GetDatabaseManager().SelectOperation(mSQL);
			
				// max() returns one row even when no rows match, with a null value; the null check
				// on mPoint keeps such empty intervals off the graph.
				if(mCursor != null && mCursor.getCount() > 0)
				{
					mCursor.moveToFirst();
					
					String mPoint = mCursor.getString(mCursor.getColumnIndex("max(body_temp)"));
					
					if(mPoint != null)
					{
						SendMessageToHandler(mPoint);
					}
					mCursor.close();
				}
			}
		}
	}
	
	// Handler for live temperature
		public Handler mLiveTemperatureScreenHandler = new Handler()
		{
			// Runs on the main thread. The temperature text and both patient limits are parsed
			// with Double.valueOf, and the label is the part of the current timestamp after its
			// first space.
			@Override
			public void handleMessage(Message mMessage)
			{
				if (mMessage.getData().getString("live_temperature")
						.equals("plot_point"))
				{
					GraphPointDTO mTempGraphPointDTO = new GraphPointDTO();
					
					mTempGraphPointDTO.setX(mCounter);
					mTempGraphPointDTO.setY(Double.valueOf(mMessage.getData().getString("temperature")));
					GetBodyTempGraph().AddPoint(mTempGraphPointDTO,Double.valueOf(mPatientDTO.getmPatientTempLowerLimit()),Double.valueOf(mPatientDTO.getmPatienTempUpperLimit()),NetworkManager.GetTimeStamp().split(" ")[1]);
					// Redraws so the new point shows; mGraphicalView is set in onStart before the
					// worker is started.
					mGraphicalView.repaint();
					mCounter++;
				}

			}
		};
}
