/*
 * Posts a follow-up with fixed request type "110" and the requested_ids from the given Bundle,
 * then ignores the reply, with no dialog or toast.
 */
package com.rv.AsynchTasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.rv.Contants.NetworkConstants;
import com.rv.Managers.NetworkManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RefreshBackgroundAsynchTask extends AsyncTask<Bundle, Integer, String>
{
	public Context			mContext;
	
	List<NameValuePair>		mNameValuePairData = null;
	Bundle					mBundleData = null;
	
	
	public RefreshBackgroundAsynchTask(Context _mContext)
	{
		mContext = _mContext;
		mNameValuePairData = new ArrayList<NameValuePair>(8);
	}
	
	
	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
	}
	
	@Override
	protected String doInBackground(Bundle... mBundle) 
	{
	
		String mResult = null;
		
		mBundleData = mBundle[0];
		
		
		// Without a connection nothing is sent and null is returned.
		if (NetworkManager.CheckInternet(mContext))
		{
			// Server Command
			mNameValuePairData.add(new BasicNameValuePair("request_type", "110"));
			
			//Requested IDs
			mNameValuePairData.add(new BasicNameValuePair("requested_ids", mBundleData.getString( "requested_ids" ).toString()));
		
			
			// Only two pairs go out; unlike the refresh request, there is no account id or
			// timestamp.
			mResult = NetworkManager.PostData(NetworkConstants.rv_server_url,mNameValuePairData);
		
		}
		
		
		return mResult;
	}
	
	@Override 
	protected void onPostExecute(String result)
	{
		// The reply is discarded, so a failed follow-up passes unnoticed.
		super.onPostExecute(result);
	}
}
