/*
 * Sends a discard request for one patient to the server on a worker thread. Once the server
 * confirms, it marks the patient discarded in local storage and tells the caller's handler to
 * refresh. The caller's Bundle supplies request_type, patient_id and remark. doInBackground keeps
 * that Bundle and the request timestamp in fields so onPostExecute can reuse them for the local
 * update. The progress dialog shown in onPreExecute is dismissed in onPostExecute before any
 * toast.
 */
package com.rv.AsynchTasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.rv.Contants.NetworkConstants;
import com.rv.Managers.NetworkManager;
import com.rv.Managers.ToastManager;
import com.rv.Parser.TableParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class DiscardPatientAsynchTask extends AsyncTask <Bundle, Integer, String>
{
	public ProgressDialog  	mProgressDialog;
	public Context 			mContext;
	
	Message 				mMessage = null;
	Handler					mHandler = null;
	
	List<NameValuePair> 	mNameValuePairData = null;
	Bundle					mBundleData = null;
	
	/**
	 * Holds the timestamp sent to the server, so the local record gets the same value rather than
	 * a new one taken after the reply.
	 */
	private String			mInstanceTimestamp = null;
	
	public DiscardPatientAsynchTask(Context _mContext, Handler _mHandler)
	{
		mContext = _mContext;
		// Filled once per run; an AsyncTask instance can be executed only once, so the list never
		// holds pairs from an earlier request.
		mNameValuePairData = new ArrayList<NameValuePair>(12); 
		mHandler = _mHandler;
	}
	
	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		mProgressDialog = new ProgressDialog(mContext, 0);
		mProgressDialog.setMessage("Discarding, please wait ...");
		mProgressDialog.setCancelable(true);
		mProgressDialog.show();
	}
	
	@Override
	protected String doInBackground(Bundle... mBundle) 
	{
		String mResult = "";
		
		mBundleData = mBundle[0];
		
		// Without a connection nothing is posted and the empty string is returned, which
		// onPostExecute reports as no response from server.
		if (NetworkManager.CheckInternet(mContext))
		{
			//Server Command Data
			mNameValuePairData.add(new BasicNameValuePair("request_type", mBundleData.getString( "request_type" ).toString()));
			
			//Patient ID
			mNameValuePairData.add(new BasicNameValuePair("patient_id", mBundleData.getString( "patient_id" ).toString()));
			
			//Remark on why the work item is discarded
			mNameValuePairData.add(new BasicNameValuePair("remark", mBundleData.getString( "remark" ).toString()));
			
			//Active status, deactivate work item from server
			mNameValuePairData.add(new BasicNameValuePair("is_active", "0"));
			
			//MAC address of the handset
			mNameValuePairData.add(new BasicNameValuePair("handset_mac_id", NetworkManager.GetMACAddress(mContext)));
			
			//Request timestamp, kept for the local update
			mInstanceTimestamp = NetworkManager.GetTimeStamp();
			mNameValuePairData.add(new BasicNameValuePair("timestamp", mInstanceTimestamp));
			
			//Posting data to the network manager
			mResult = NetworkManager.PostData(NetworkConstants.rv_server_url,mNameValuePairData);
		}
		
		return mResult;
	}
	
	@Override 
	protected void onPostExecute(String result)
	{
		super.onPostExecute(result);
		
		JSONParser 		mJSONParser = new JSONParser();
		JSONObject 		mJSONObject = null;
		Object 			mObject = null;
		
		int 			mServerCommandCode = 0;
		
		try
		{ 
			mObject = mJSONParser.parse(result);
		
		}
		catch (Exception e)
		{ 
			// Code 1 survives only for a non-empty reply that failed to parse, because the
			// empty-reply check below overwrites it with 2 and the object checks are skipped while
			// mJSONObject stays null.
			mServerCommandCode = 1;
			e.printStackTrace();
		}
		mJSONObject = (JSONObject)mObject;
		
		// Handled even when the user has dismissed the dialog, as the server has acted on the request
		{
			// Codes are 2 for an absent or empty reply, 3 for success "true" and 4 for success
			// "false". Any other success value leaves the code at 0 and the switch shows nothing.
			// Example: a reply whose success field is "false" gives code 4, and the toast shows
			// its http_message.
			if ((result == null) || (result.equals("")) || (result.equals(null)))
			{
				mServerCommandCode = 2;
			}
			else if (mJSONObject != null)
			{
				if (mJSONObject.get("success").toString().equals("true"))
				{
					mServerCommandCode = 3;
				}
				if (mJSONObject.get("success").toString().equals("false"))
				{
					mServerCommandCode = 4;
				}
			}
			mProgressDialog.dismiss();
			switch(mServerCommandCode)
			{
				case 1:
					ToastManager.CustomToast(mContext, "Please contact admin");
					break;
				case 2:
					ToastManager.CustomToast(mContext, "No response from server");
					break;
				case 3:
					ToastManager.CustomToast(mContext, "Successfully completed action");
					// The first two puts write back values already present, and only the timestamp
					// is new, so TableParser.DiscardPatient receives patient_id, remark and the
					// request timestamp.
					mBundleData.putString("patient_id", mBundleData.getString("patient_id"));
					mBundleData.putString("remark", mBundleData.getString("remark"));
					mBundleData.putString("timestamp", mInstanceTimestamp);
					
					if (TableParser.DiscardPatient(mBundleData, mContext))
					{
						// Sent only when the local update succeeded; the message data carries the
						// key "update", and the handler can use it to reload its screen.
						mMessage = mHandler.obtainMessage();
					
						Bundle mTempBundle = new Bundle();
						mTempBundle.putString("update", "update");
						mMessage.setData(mTempBundle);
					
						mHandler.sendMessage(mMessage);
					}
					else
					{
						ToastManager.CustomToast(mContext, "Error occured with the application");
					}
					break;
				case 4:
					ToastManager.CustomToast(mContext, mJSONObject.get("http_message").toString());
					break;
				default:
					break;
			}
		}
	}
}
