/*
 * Runs once-a-minute housekeeping from the system time-tick broadcast: on days of the month
 * divisible by three it suggests archiving when the temperature log is large, and on even minutes
 * it uploads new readings for each subscriber. Constructing the service starts a static worker
 * shared by every instance in the process and sets the application's archival date. onCreate
 * registers the tick receiver on the application context and onDestroy unregisters it from the
 * same context. TriggerUpload walks the subscriber table, asks GetPatientData for readings newer
 * than the last uploaded row of each pair, and passes the combined JSON to
 * SharePatientDataAsynchTask.
 */
package com.rv.Service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.rv.AsynchTasks.SharePatientDataAsynchTask;
import com.rv.Managers.NetworkManager;
import com.rv.ScreenActivity.SmartDeviceBaseApplication;
import com.rv.thermometer.R;

import java.util.Calendar;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class MonitorService extends Service
{
  /**
   * Static, so the worker outlives individual service instances and is created only once per
   * process.
   */
  static MonitorServiceWorker mMonitorServiceWorker = null;

  public MonitorService()
  {
    this.InitMonitorWorker();
    SmartDeviceBaseApplication.SetArchivalDate(NetworkManager.GetTimeStamp());
  }

  public void InitMonitorWorker()
  {
    GetMonitorServiceWorker().StartMonitorServiceWorker();
  }

  public MonitorServiceWorker GetMonitorServiceWorker()
  {
    if (mMonitorServiceWorker == null)
    {
      // mContext is already this here, because field initializers run before the constructor body
      // even though the field is declared further down.
      mMonitorServiceWorker = new MonitorServiceWorker(mContext);
    }
    return mMonitorServiceWorker;
  }


  public BroadcastReceiver mTimeTickBroadcastReceiver = new BroadcastReceiver()
  {
    @Override
    public void onReceive(Context mContext, Intent mIntent)
    {
      Log.d("Monitor Service Time Ticked ", "success");
      Calendar mCalender = Calendar.getInstance();

      // TIME_TICK arrives once a minute, so both checks below run on every tick.
      int mMinutes = mCalender.get(Calendar.MINUTE);

      // On every day of the month divisible by 3, check if there are more than 2000 records in the database
      // and if there are then suggest archiving the data;

      int mday = mCalender.get(Calendar.DAY_OF_MONTH);
      // Days 3, 6, …, 30 qualify, and on those days the count is checked again on every tick, so
      // the notification can repeat each minute.
      if(mday%3 == 0)
      {
        String mNotificationSQL = "select * from body_temp_log_table;";
        Cursor mNotificationCursor = SmartDeviceBaseApplication.GetDatabaseManager().SelectOperation(mNotificationSQL);
        // The whole table is selected only to read its row count.
        if(mNotificationCursor.getCount() > 2000)
        {
          SmartDeviceBaseApplication.GetCustomNotificationManager().ShowNotification(R.drawable.rv_logo,"Therm O Trak Alert","You may want to archive your data");
        }
        mNotificationCursor.close();
      }

      // Uploads about every two minutes, for example at 10:04 but not at 10:05.
      if(mMinutes%2 == 0)
      {
        TriggerUpload();
      }
    }
  };

  Context mContext = this;

  @Override
  public void onCreate()
  {
    super.onCreate();
    Log.d("MonitorServiceStarted", "success");
    // TIME_TICK is only delivered to receivers registered at runtime, which is why this is not
    // declared statically.
    getApplicationContext().registerReceiver(mTimeTickBroadcastReceiver,new IntentFilter("android.intent.action.TIME_TICK"));
  }

  public void TriggerUpload()
  {
    // Stays false when the subscriber table is empty or the query returns null, so no task is
    // launched.
    boolean mSend = false;
    String mSQL = "select * from subscriber;";
    Cursor mCursor = SmartDeviceBaseApplication.GetDatabaseManager().SelectOperation(mSQL);

    JSONArray mSubscribers=new JSONArray();
    if(mCursor != null && mCursor.getCount() > 0)
    {
      mCursor.moveToFirst();

      for(int i=0;i<mCursor.getCount();i++)
      {
        JSONObject mTempJSONObject=new JSONObject();
        mTempJSONObject.put("patient_id", mCursor.getString(mCursor.getColumnIndex("patient_id")));
        mTempJSONObject.put("account_id", SmartDeviceBaseApplication.GetAccountID());
        mTempJSONObject.put("subscriber_number", mCursor.getString(mCursor.getColumnIndex("subscriber_number")));
        // Each subscriber object carries its own readings batch and last_row_id from
        // GetPatientData.
        mTempJSONObject.put("patient_data", GetPatientData(mCursor.getString(mCursor.getColumnIndex("patient_id")),mCursor.getString(mCursor.getColumnIndex("subscriber_number"))));

        mSubscribers.add(mTempJSONObject);
        mCursor.moveToNext();
      }
      mSend = true;
    }
    if(mCursor != null)
    {
      // The cursor is closed before the upload task starts, so the task only sees the JSON string.
      mCursor.close();
    }

    if(mSend)
    {
      Bundle mBundle = new Bundle();
      mBundle.putString("upload_data", mSubscribers.toJSONString());
      mBundle.putString("request_type","112");

      SharePatientDataAsynchTask mSharePatientDataAsynchTask = new SharePatientDataAsynchTask(SmartDeviceBaseApplication.GetSmartDeviceBaseContext(),null);

      mSharePatientDataAsynchTask.execute(mBundle);
    }
  }

  // Doubles single quotes so the value can be embedded in a quoted SQL literal
  private static String EscapeSQL(String mValue)
  {
    return mValue == null ? null : mValue.replace("'", "''");
  }

  public JSONObject GetPatientData(String mPatientID, String mPhoneNumber)
  {
    JSONObject mJSONObject = new JSONObject();
    JSONArray mPatientData = new JSONArray();
    // Returned unchanged when the pair has no row in the uploaded table or there are no newer
    // readings.
    String mRowID = "-1";

    String mLimitSQL = "select * from uploaded where patient_id = '"+EscapeSQL(mPatientID)+"' and subscriber_number = '"+EscapeSQL(mPhoneNumber)+"';";
    Cursor mCursor = SmartDeviceBaseApplication.GetDatabaseManager().SelectOperation(mLimitSQL);

    if(mCursor != null && mCursor.getCount() > 0)
    {
      mCursor.moveToFirst();
      String mLastuploadedRowID = mCursor.getString(mCursor.getColumnIndex("row_id"));

      // The stored row id is inserted unquoted so the comparison is numeric: with row_id 40,
      // readings 41, 42 and 43 are returned.
      String mNewDataQuery = "select * from body_temp_log_table where patient_id = '"+EscapeSQL(mPatientID)+"' and id > "+mLastuploadedRowID+";";
      Cursor mNewDataCursor = SmartDeviceBaseApplication.GetDatabaseManager().SelectOperation(mNewDataQuery);

      if(mNewDataCursor != null && mNewDataCursor.getCount() > 0)
      {
        mNewDataCursor.moveToFirst();
        for(int i=0;i<mNewDataCursor.getCount();i++)
        {
          JSONObject mTempJSONObject = new JSONObject();

          mTempJSONObject.put("bodytemperature",mNewDataCursor.getString(mNewDataCursor.getColumnIndex("body_temp")));
          mTempJSONObject.put("bodytemperature_timestamp",mNewDataCursor.getString(mNewDataCursor.getColumnIndex("timestamp")));
          mPatientData.add(mTempJSONObject);
          // Overwritten on each row, so it ends as the id of the last row the cursor yields, 43 in
          // the example above.
          mRowID = ""+mNewDataCursor.getInt(mNewDataCursor.getColumnIndex("id"));
          mNewDataCursor.moveToNext();
        }
      }
      if(mNewDataCursor != null)
      {
        mNewDataCursor.close();
      }
    }
    if(mCursor != null)
    {
      mCursor.close();
    }
    mJSONObject.put("last_row_id",mRowID);
    mJSONObject.put("data",mPatientData);
    return mJSONObject;
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();
    getApplicationContext().unregisterReceiver(mTimeTickBroadcastReceiver);
  }

  @Override
  public IBinder onBind(Intent intent)
  {
    // Returns null, so the service can only be started, not bound.
    return null;
  }
}
