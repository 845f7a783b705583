/*
 * Sends a simple request to the server in the background. When a connection is available, the
 * bundle's request_type, the handset MAC address and a fresh timestamp are posted to the server
 * URL. The reply, or null when offline, reaches onPostExecute, which only calls the superclass, so
 * callers get no result from this task.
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

public class RequestNewDataAsynchTask extends
		AsyncTask<Bundle, Integer, String> {

	/**
	 * Android lets an AsyncTask execute only once, so the three pairs added in doInBackground are
	 * the only content of this list.
	 */
	List<NameValuePair> mNameValuePairData = null;
	Bundle mBundleData = null;

	public Context mContext;

	/***************************************************************************
	 * Constructor
	 * 
	 * @param _mContext
	 * @param mMsg
	 **************************************************************************/
	public RequestNewDataAsynchTask(Context _mContext,
			String mMsg) {
		mContext = _mContext;
		mNameValuePairData = new ArrayList<NameValuePair>(12);
	}

	/***************************************************************************
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#onPreExecute()
	 **************************************************************************/
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	/***************************************************************************
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 **************************************************************************/
	@Override
	protected String doInBackground(Bundle... mBundle) {
		String mResult = null;
		// Only the first bundle is read, and it must carry a request_type string.
		mBundleData = mBundle[0];

		String mInstanceTimestamp = null;

		// When offline no request is made and null is returned.
		if (NetworkManager.CheckInternet(mContext)) {

			mNameValuePairData.add(new BasicNameValuePair("request_type",
					mBundleData.getString("request_type").toString()));

			mNameValuePairData.add(new BasicNameValuePair("handset_mac_id",
					NetworkManager.GetMACAddress(mContext)));

			// The timestamp stays a local variable because nothing after the post reads it.
			mInstanceTimestamp = NetworkManager.GetTimeStamp();

			mNameValuePairData.add(new BasicNameValuePair("timestamp",
					mInstanceTimestamp));

			mResult = NetworkManager.PostData(NetworkConstants.rv_server_url,
					mNameValuePairData);
		}
		return mResult;
	}

	/***************************************************************************
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 **************************************************************************/
	@SuppressWarnings("unused")
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
	}

}
