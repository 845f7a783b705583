/*
 * Posts user form data to the server off the main thread and reports the outcome in a toast. The
 * caller passes a JSONArray whose first four elements are objects holding username, password,
 * firstname and lastname, in that order. doInBackground adds the handset MAC and a timestamp and
 * posts them. onPostExecute acts only while the progress dialog is still showing, so cancelling
 * the dialog drops the reply.
 */
package com.rv.AsynchTasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.rv.Contants.NetworkConstants;
import com.rv.Managers.NetworkManager;
import com.rv.Managers.ToastManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class AuthenticationTokenAsynchTask extends AsyncTask<JSONArray, Integer, String> {

	public ProgressDialog mProgressDialog;
	public Context mContext;

	public AuthenticationTokenAsynchTask(Context mCtx) {
		mContext = mCtx;
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mProgressDialog = new ProgressDialog(mContext , 0);
		mProgressDialog.setMessage("Authenticating, please wait ...");
		mProgressDialog.setCancelable(true);
		mProgressDialog.show();
	}
	@Override
	protected String doInBackground(JSONArray... mRegistrationFormData) {
		// Starts as an empty string rather than null, so with no connection the log call and the
		// reply checks still get a String. The empty reply counts as no response (code 3).
		String mResult = "";
		JSONArray mJsonArrayData = mRegistrationFormData[0];
		if (NetworkManager.CheckInternet(mContext)) {
			List<NameValuePair> mRegistrationNameValuePairs;
			mRegistrationNameValuePairs = new ArrayList<NameValuePair>(4);
			JSONObject mJsonUsername = (JSONObject)mJsonArrayData.get(0);
			JSONObject mJsonPassword = (JSONObject)mJsonArrayData.get(1);
			JSONObject mJsonFirstname = (JSONObject)mJsonArrayData.get(2);
			JSONObject mJsonLastname = (JSONObject)mJsonArrayData.get(3);
			mRegistrationNameValuePairs.add(new BasicNameValuePair("username",mJsonUsername.get("username").toString()));
			mRegistrationNameValuePairs.add(new BasicNameValuePair("password",mJsonPassword.get("password").toString()));
			mRegistrationNameValuePairs.add(new BasicNameValuePair("firstname",mJsonFirstname.get("firstname").toString()));
			mRegistrationNameValuePairs.add(new BasicNameValuePair("lastname",mJsonLastname.get("lastname").toString()));
			mRegistrationNameValuePairs.add(new BasicNameValuePair("device_mac_address",NetworkManager.GetMACAddress(mContext)));
			mRegistrationNameValuePairs.add(new BasicNameValuePair("timestamp",NetworkManager.GetTimeStamp()));
			mResult = NetworkManager.PostData(NetworkConstants.rv_server_url ,mRegistrationNameValuePairs);
		}
		Log.d("ServerResponse", mResult);
		return mResult;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		JSONParser mParser = new JSONParser();
		Object mObject = null;
		try {
			// A parse failure sets no code here. A non-empty reply that cannot be parsed keeps
			// code 0, so the dialog closes with no toast.
			mObject = mParser.parse(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		JSONObject mJsonObjectResult = (JSONObject)mObject;
		if ( mProgressDialog.isShowing() ) {
			//cmd_code
			// 1 success
			// 2 false
			// 3 no response
			int mServerCommandCode = 0;
			if ( ( result != null ) && ( ! result.equals("") ) && ( ! result.equals(null) ) ) {
				if ( mJsonObjectResult != null ) {
					if ( mJsonObjectResult.get("success").toString().equals("true") ) {
						mServerCommandCode = 1 ;
					}
					if ( mJsonObjectResult.get("success").toString().equals("false") ) {
						mServerCommandCode = 2 ;
					}
				}
			}
			else {
				mServerCommandCode = 3 ;
			}

			mProgressDialog.dismiss();

			// The codes here differ from the add tasks: 1 is success, 2 is a refusal carrying the
			// server's message, and 3 is an empty or missing reply.
			switch (mServerCommandCode) {
			case 1:
				ToastManager.CustomToast(mContext, "Successfully completed action");
				break;
			case 2:
				// Concatenating with "" turns a missing http_response_msg into the text "null"
				// instead of throwing.
				ToastManager.CustomToast(mContext, mJsonObjectResult.get("http_response_msg")+"");
				break;
			case 3: 
				ToastManager.CustomToast(mContext, "No Connection/Server error occurred");
				break;
			default: 
				break;
			}
		}
	}
}
