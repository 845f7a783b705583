/*
 * Sends a remote-alert request to the server off the UI thread. The caller builds the task with a
 * context and a handler, then executes it with one Bundle. doInBackground checks connectivity and
 * gathers the request type, patient id and phone numbers from that bundle, plus the stored account
 * id and a timestamp, into form pairs. It posts these to the configured server URL. The response
 * text, or null when there is no connection, goes to onPostExecute.
 */
package com.rv.AsynchTasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.rv.Contants.NetworkConstants;
import com.rv.Managers.NetworkManager;
import com.rv.ScreenActivity.SmartDeviceBaseApplication;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.simple.JSONArray;

public class TriggerRemoteAlertAsynchTask extends AsyncTask<Bundle,Integer,String>
{
	/**
	 * Filled only in doInBackground, and an AsyncTask instance can execute only once, so the list
	 * is built once per task.
	 */
	List<NameValuePair> mNameValuePairData=null;
	public Context mContext=null;
	Bundle mBundleData=null;
	
	Handler mRefreshHandler=null;
	Message mMessage=null;
	
	public TriggerRemoteAlertAsynchTask(Context _mContext,Handler _mHandler)
	{
		mContext=_mContext;
		mNameValuePairData=new ArrayList<NameValuePair>(8);
		mRefreshHandler=_mHandler;
	}
	@Override
	protected void onPreExecute() 
	{
		super.onPreExecute();	
	}
	
	@Override
	protected String doInBackground(Bundle... mBundle) 
	{
		String mResult=null;
		// Only the first bundle is read. It must hold request_type and phone_numbers: a missing
		// request_type throws on toString, and a null phone array throws in GetJSONArray.
		mBundleData=mBundle[0];
		
		if(NetworkManager.CheckInternet(mContext))
		{
			mNameValuePairData.add(new BasicNameValuePair("request_type", mBundleData.getString("request_type").toString()));
			mNameValuePairData.add(new BasicNameValuePair("account_id", SmartDeviceBaseApplication.GetAccountID()));
			mNameValuePairData.add(new BasicNameValuePair("patient_id", mBundleData.getString("patient_id")));
			String []mTempStringArray=mBundleData.getStringArray("phone_numbers");
			mNameValuePairData.add(new BasicNameValuePair("phone_numbers",GetJSONArray(mTempStringArray).toJSONString()));
			mNameValuePairData.add(new BasicNameValuePair("timestamp", NetworkManager.GetTimeStamp().trim()));
			
			mResult=NetworkManager.PostData(NetworkConstants.rv_server_url, mNameValuePairData);
		}
		return mResult; 
	}
	/**
	 * Copies each string into a json-simple array in the same order. An empty input gives "[]",
	 * and {"a","b"} serializes as ["a","b"].
	 */
	public JSONArray GetJSONArray(String []mData)
	{
		JSONArray mJSONArray=new JSONArray();
		for(int i=0;i<mData.length;i++)
		{
			mJSONArray.add(mData[i]);
		}
		return mJSONArray;
	}

	@Override
	protected void onPostExecute(String result) 
	{
		super.onPostExecute(result);
	}
}
