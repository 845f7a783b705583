/*
 * Draws a patient's body temperature readings as a history graph that fills the screen. onCreate
 * reads the PatientDTO and the view_in period from the intent, builds the graph view, then the
 * action bar, and loads data through UpdateGraph. UpdateGraph asks GetSQL for a query. For an own
 * patient that query is bounded by the newest timestamp from GetLastTimestamp and a limit derived
 * from the chosen period; for a shared patient it reads every stored shared reading. The rows are
 * copied into the temperature and date arrays and replotted as points with timestamp labels, while
 * date pickers store from and to strings.
 */
package com.rv.ScreenActivity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;

import com.rv.Contants.GenericConstants;
import com.rv.DTO.GraphHistoryPointDTO;
import com.rv.DTO.PatientDTO;
import com.rv.Graphs.BodyTempHistoryGraph;
import com.rv.Managers.NetworkManager;
import com.rv.Managers.ToastManager;
import com.rv.Managers.UtilityManager;
import com.rv.thermometer.R;

import java.util.Calendar;

import org.achartengine.GraphicalView;

@SuppressLint("NewApi")
public class ViewOnlyPatientScreenActivity extends ActionBarActivity 
{	
	public ActionBar 			mActionBar 					= null;	
	/**
	 * Passed to the graph's SetPanLimits. Index 1 is set to the point count on each plot; the
	 * other entries are fixed in onCreate.
	 */
	public double[] 			mPanLimits					= null;
	
	String						mFromDate					= null;
	String						mToDate						= null;
	
	/**
	 * Hold the last loaded readings in matching order, newest first, and keep them between loads.
	 */
	double[]					mTemperatureValues			= null;
	String[]					mDateValues					= null;
	
	GraphicalView				mGraphicalView				= null;
	BodyTempHistoryGraph		mBodyTempHistoryGraph		= null;
	
	/**
	 * Dialog ids shared by showDialog and onCreateDialog.
	 */
	static final int 			FROM_DATE_PICKER_ID 		= 1111;
	static final int 			TO_DATE_PICKER_ID 			= 1112;
	
	PatientDTO mPatientDTO = null;
	
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rv_blank_layout);
		// The patient must arrive under patient_dto. It is read before SetupActionBar, which
		// checks whether the patient is shared.
		mPatientDTO = (PatientDTO)getIntent().getExtras().getSerializable("patient_dto");
		
		mPanLimits = new double[4];
		mPanLimits[0] = 0;
		mPanLimits[2] = 70;
		mPanLimits[3] = 130;
		
		// SetupGraphicalView must come first: it swaps the blank layout for the graph view, and
		// SetupActionBar already calls UpdateGraph, which repaints that view.
		SetupGraphicalView();
		SetupActionBar();
		
		int mViewIn = getIntent().getExtras().getInt("view_in");
		// The requested period is plotted a second time here, after SetupActionBar has plotted it
		// once.
		UpdateGraph(mViewIn);
	}
	
	public void SetupActionBar()
	{
		mActionBar = getSupportActionBar();
		
		mActionBar.setHomeButtonEnabled(false);
		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.setDisplayShowTitleEnabled(false);
		mActionBar.setDisplayShowHomeEnabled(false);
		
		LayoutInflater mInflator = (LayoutInflater) getSystemService (Context.LAYOUT_INFLATER_SERVICE);
		View mActionBarView = mInflator.inflate(R.layout.rv_view_only_patient_screen_action_bar, null);
		
		ImageView mOneDayImageView = (ImageView)mActionBarView.findViewById(R.id.imageView3);
		ImageView mOneHourImageView = (ImageView)mActionBarView.findViewById(R.id.imageView2);
		ImageView mOneMinImageView = (ImageView)mActionBarView.findViewById(R.id.imageView1);
		
		// Shared readings are queried without a time window, so the day, hour and minute buttons
		// are hidden for shared patients.
		if(mPatientDTO.ismShared())
		{
			mOneDayImageView.setVisibility(View.GONE);
			mOneHourImageView.setVisibility(View.GONE);
			mOneMinImageView.setVisibility(View.GONE);
		}
			
		
		mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.rv_action_bar_background_image));
		mActionBar.setCustomView(mActionBarView);
		
		
		int mRequested = getIntent().getExtras().getInt("view_in");
		// Each known view_in constant is plotted as it is, and any other value falls back to
		// VIEW_DEFAULT.
		switch(mRequested)
		{
			case GenericConstants.VIEW_DEFAULT:
			{
				UpdateGraph(GenericConstants.VIEW_DEFAULT);
				break;
			}
			case GenericConstants.VIEW_ONE_DAY:
			{
				UpdateGraph(GenericConstants.VIEW_ONE_DAY);
				break;
			}
			case GenericConstants.VIEW_ONE_HOUR:
			{
				UpdateGraph(GenericConstants.VIEW_ONE_HOUR);
				break;
			}
			case GenericConstants.VIEW_ONE_MIN:
			{
				UpdateGraph(GenericConstants.VIEW_ONE_MIN);
				break;
			}	
			default:
			{
				UpdateGraph(GenericConstants.VIEW_DEFAULT);
			}				
		}
	}
	
	protected void onStart()
	{
		super.onStart();
	}
	
	/**
	 * Action bar click handlers that replot the last day, hour or minute.
	 */
	public void ViewOneDayData(View mView)
	{
		UpdateGraph(GenericConstants.VIEW_ONE_DAY);
	}
	
	public void ViewOneHourData(View mView)
	{
		UpdateGraph(GenericConstants.VIEW_ONE_HOUR);
	}
	
	public void ViewOneMinuteData(View mView)
	{
		UpdateGraph(GenericConstants.VIEW_ONE_MIN);
	}
	
	public void UpdateGraph(int mSelection)
	{
		String mSQL = GetSQL(mSelection);
		// A null query means there is no reading to anchor a window to, or the limit could not be
		// derived.
		if(mSQL == null)
		{
			ToastManager.ToastMessage("No Data to display");
		}
		else
		{
			Cursor mCursor = SmartDeviceBaseApplication.GetDatabaseManager().SelectOperation(mSQL);
			// At least two rows are needed to draw a line. With fewer, the arrays keep their
			// earlier contents and the block below replots those.
			if(mCursor != null && mCursor.getCount() >= 2)
			{
				mTemperatureValues = null;
				mDateValues = null;
				
				mTemperatureValues = new double[mCursor.getCount()];
				mDateValues = new String[mCursor.getCount()];				
				mCursor.moveToFirst();
				for(int i = 0; i < mCursor.getCount(); i++)
				{
					// Rows arrive newest first, so index 0 is the newest reading, and each
					// body_temp must parse as a double. Three rows fill indices 0 to 2.
					mTemperatureValues[i] = Double.valueOf(mCursor.getString(mCursor.getColumnIndex("body_temp")));
					mDateValues[i] = mCursor.getString(mCursor.getColumnIndex("timestamp"));
					mCursor.moveToNext();						
				}
				mCursor.close();
			}
			else
			{
				ToastManager.ToastMessage("Not enough data to plot");
			}
			if(mTemperatureValues != null && mTemperatureValues.length >= 2)
			{
				// Old points are cleared before new ones are added, and labels likewise below, so
				// each call draws only the current arrays.
				GetBodyTempHistoryGraph().ClearTimeSeriesDataSet();
				for(int i = 0; i < mTemperatureValues.length; i++)
				{
					GraphHistoryPointDTO mGraphHistoryPointDTO = new GraphHistoryPointDTO();
					mGraphHistoryPointDTO.setmIndexX(i);
					mGraphHistoryPointDTO.setTemperature(mTemperatureValues[i]);
					GetBodyTempHistoryGraph().AddPoint(mGraphHistoryPointDTO);			
				}
				// For three readings this sets index 1 of the pan limits to 3, one past the last x
				// index of 2.
				mPanLimits[1] = mTemperatureValues.length;
				GetBodyTempHistoryGraph().SetPanLimits(mPanLimits);
				
				GetBodyTempHistoryGraph().ClearTimestampLabels();
				for(int k = 0; k < mTemperatureValues.length; k++)
				{
					GetBodyTempHistoryGraph().SetTimestampLabels(k, mDateValues[k]);
				}
				// Redraws the view already attached as content; no new view is created.
				mGraphicalView.repaint();	
			}
		}
	}
	
	/**
	 * Builds the query for one selection. It returns null for an own patient with no stored
	 * reading or no derivable limit.
	 */
	public String GetSQL(int mSelection)
	{
		String mSQL = null;
		String mSelectedTimestamp = GetLastTimestamp();
		String mAccountID = SmartDeviceBaseApplication.GetAccountID();
		
		String mTimestampLimit = null;
		
		// The limit is computed only for own patients; shared queries never use a timestamp.
		if(!mPatientDTO.ismShared())
		{
			mTimestampLimit = NetworkManager.AdjustGivenTimestamp(mSelectedTimestamp, mSelection);
		}
				
		// && binds tighter than ||, so this reads as "both timestamps present, or shared". The
		// limit must be present even for VIEW_DEFAULT, whose query does not use it.
		if(mSelectedTimestamp != null && mTimestampLimit != null || mPatientDTO.ismShared())
		{
			switch(mSelection)
			{
				case GenericConstants.VIEW_ONE_DAY:
				{
					if(mPatientDTO.ismShared())
					{
						mSQL = "select * from shared_body_temp_log_table where account_id = "+sqlLiteral(mAccountID)+" and patient_id = "+sqlLiteral(mPatientDTO.getmPatientID())+" order by timestamp desc;";
					}
					else
					{
						mSQL = "select * from body_temp_log_table where patient_id = "+sqlLiteral(mPatientDTO.getmPatientID())+" and timestamp <= "+sqlLiteral(mSelectedTimestamp)+" and timestamp >= "+sqlLiteral(mTimestampLimit)+" order by timestamp desc;";
					}
					break;
				}
				case GenericConstants.VIEW_ONE_HOUR:
				{
					if(mPatientDTO.ismShared())
					{
						// For the hour selection, shared rows are ordered by id instead of
						// timestamp.
						mSQL = "select * from shared_body_temp_log_table where account_id = "+sqlLiteral(mAccountID)+" and patient_id = "+sqlLiteral(mPatientDTO.getmPatientID())+" order by id desc;";
					}
					else
					{
						mSQL = "select * from body_temp_log_table where patient_id = "+sqlLiteral(mPatientDTO.getmPatientID())+" and timestamp <= "+sqlLiteral(mSelectedTimestamp)+" and timestamp >= "+sqlLiteral(mTimestampLimit)+" order by timestamp desc;";
					}
					break;
				}	
				case GenericConstants.VIEW_ONE_MIN:
				{
					if(mPatientDTO.ismShared())
					{
						mSQL = "select * from shared_body_temp_log_table where account_id = "+sqlLiteral(mAccountID)+" and patient_id = "+sqlLiteral(mPatientDTO.getmPatientID())+" order by timestamp desc;";
					}
					else
					{
						mSQL = "select * from body_temp_log_table where patient_id = "+sqlLiteral(mPatientDTO.getmPatientID())+" and timestamp <= "+sqlLiteral(mSelectedTimestamp)+" and timestamp >= "+sqlLiteral(mTimestampLimit)+" order by timestamp desc;";
					}
					break;
				}	
				case GenericConstants.VIEW_DEFAULT:
				{
					if(mPatientDTO.ismShared())
					{
						mSQL = "select * from shared_body_temp_log_table where account_id = "+sqlLiteral(mAccountID)+" and patient_id = "+sqlLiteral(mPatientDTO.getmPatientID())+" order by timestamp desc;";
					}
					else
					{
						// The default and unknown selections take every own reading up to the
						// newest, with no lower bound.
						mSQL = "select * from body_temp_log_table where patient_id = "+sqlLiteral(mPatientDTO.getmPatientID())+" and timestamp <= "+sqlLiteral(mSelectedTimestamp)+" order by timestamp desc;";
					}
					break;
				}
				default:
				{
					if(mPatientDTO.ismShared())
					{
						mSQL = "select * from shared_body_temp_log_table where account_id = "+sqlLiteral(mAccountID)+" and patient_id = "+sqlLiteral(mPatientDTO.getmPatientID())+" order by timestamp desc;";
					}
					else
					{
						mSQL = "select * from body_temp_log_table where patient_id = "+sqlLiteral(mPatientDTO.getmPatientID())+" and timestamp <= "+sqlLiteral(mSelectedTimestamp)+" order by timestamp desc;";
					}
					break;
				}
			}
		}
		
		
		return mSQL;
	}
	
	/**
	 * Same quoting as on the home screen; a null argument becomes the quoted text null.
	 */
	private static String sqlLiteral(Object mValue)
	{
		return DatabaseUtils.sqlEscapeString(String.valueOf(mValue));
	}
	
	public String GetLastTimestamp()
	{
		String mTimestamp = null;
		// The newest timestamp of this patient's readings in body_temp_log_table.
		String mSQL = "select max(timestamp) from body_temp_log_table where patient_id = ?;";
		// The patient id is bound as a parameter. This reads body_temp_log_table even for shared
		// patients, though only own-patient queries use the result.
		Cursor mCursor = SmartDeviceBaseApplication.GetDatabaseManager().SelectOperation(mSQL, mPatientDTO.getmPatientID());
		if(mCursor != null && mCursor.getCount() > 0)
		{
			mCursor.moveToFirst();
			// Returns null unless a row came back and UtilityManager.ValidateString accepts the
			// value.
			if(UtilityManager.ValidateString(mCursor.getString(mCursor.getColumnIndex("max(timestamp)"))))
			{
				mTimestamp = mCursor.getString(mCursor.getColumnIndex("max(timestamp)"));
			}
		}
		return mTimestamp;
	}
	
	public BodyTempHistoryGraph GetBodyTempHistoryGraph()
	{
		// Created lazily, so the view built from it and the plotting code share one graph
		// instance.
		if(mBodyTempHistoryGraph == null)
		{
			mBodyTempHistoryGraph = new BodyTempHistoryGraph();
		}
		return mBodyTempHistoryGraph;
	}
	
	public void SetupGraphicalView()
	{
		// The graph view is built only once, then given a black background.
		if(mGraphicalView == null)
		{
			mGraphicalView = GetBodyTempHistoryGraph().getView(this);
		}
		
		
		mGraphicalView.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View mView) 
			{
				mGraphicalView.getCurrentSeriesAndPoint();
			}
		});
		mGraphicalView.setBackgroundColor(Color.BLACK);
		// Replaces rv_blank_layout as the activity content.
		setContentView(mGraphicalView);
	}
	
	public void GetFromDate(View mView)
	{
		// Shows the managed dialog with this id, which onCreateDialog builds.
		showDialog(FROM_DATE_PICKER_ID);
	}
	
	public void GetToDate(View mView)
	{
		showDialog(TO_DATE_PICKER_ID);
	}
	
	protected Dialog onCreateDialog(int id) 
    {
		// Both dialogs open on today's date from the device calendar; any other id returns null.
		Dialog _dialog = null;
    	switch (id) 
    	{
	    	case FROM_DATE_PICKER_ID:
	    	{
	    		DatePickerDialog mDataPickerDialog = new DatePickerDialog(this, mFromPickerListener, Calendar.getInstance().get(Calendar.YEAR),
	                Calendar.getInstance().get(Calendar.MONTH),
	                Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
	    		_dialog = mDataPickerDialog;
	    		break;
	    	}
	    	case TO_DATE_PICKER_ID:
	    	{
	    		DatePickerDialog mDataPickerDialog = new DatePickerDialog(this, mToPickerListener, Calendar.getInstance().get(Calendar.YEAR),
	                Calendar.getInstance().get(Calendar.MONTH),
	                Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
	    		_dialog = mDataPickerDialog;
	    		break;
	    	}
    	}
    	return _dialog;
    }
	
	private DatePickerDialog.OnDateSetListener mFromPickerListener = new DatePickerDialog.OnDateSetListener()
	{
		public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) 
		{
			// DatePicker months are zero-based, so 1 is added. Month and day are not zero-padded,
			// and the start-of-day time is appended directly after the day.
			mFromDate = selectedYear+"-"+(selectedMonth+1)+"-"+selectedDay;
			mFromDate = mFromDate + "00:00:00";
		}
	};
	
	private DatePickerDialog.OnDateSetListener mToPickerListener = new DatePickerDialog.OnDateSetListener()
	{
		public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) 
		{
			// Built the same way as the from date, with the end-of-day time appended directly
			// after the day.
			mToDate = selectedYear+"-"+(selectedMonth+1)+"-"+selectedDay;
			mToDate = mToDate + "23:59:59";
		}
	};
	
	public void onBackPressed() 
	{
		// Back only closes this screen, returning to whatever started it.
		finish();
	};
	
	/**
	 * This method is used to mark the activity as not visible.
	 */
	protected void onPause() 
	{
		super.onPause();
		SmartDeviceBaseApplication.SetActivityVisible(false);
	}
	
	protected void onResume() 
	{
		super.onResume();
		// Same account check as the home screen, but no data is reloaded on resume.
		boolean mStatus = SmartDeviceBaseApplication.GetCustomAccountManager().IsAccountPresent();
		if(mStatus)
		{
			SmartDeviceBaseApplication.SetActivityVisible(true);
		}
		else
		{
			// Without an account, local data is wiped, sign-in opens with CLEAR_TOP and this
			// screen finishes.
			SmartDeviceBaseApplication.GetDatabaseManager().MasterClear();
			Intent mIntent = new Intent(this, SignInScreenActivity.class);
			mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(mIntent);
			finish();
		}
	}
			
	
	protected void onDestroy()
	{
		super.onDestroy();
	};
	
}
