/*
 * Submits a new account's details to the server in the background and, on success, signals the
 * sign-up screen through its Handler. The Bundle supplies request_type, firstname, lastname,
 * email, phone_number and password, and the handset MAC and a timestamp are added to them.
 * onPostExecute classifies the JSON reply with the same four codes as the add tasks, but only
 * while the progress dialog is still showing.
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

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class CreateAccountAsynchTask extends AsyncTask<Bundle, Integer, String> {

	public Context mContext;
	/**
	 * Receives the sign-up result message, which is sent only when the server reports success.
	 */
	Handler mHandler = null;
	public ProgressDialog mProgressDialog;

	List<NameValuePair> mNameValuePairData = null;
	Bundle mBundleData = null;

	public CreateAccountAsynchTask(Context _mContext, Handler _mHandler) {
		mContext = _mContext;
		mNameValuePairData = new ArrayList<NameValuePair>(8);
		mHandler = _mHandler;
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mProgressDialog = new ProgressDialog(mContext , 0);
		mProgressDialog.setMessage("Registering, please wait ...");
		mProgressDialog.setCancelable(true);
		mProgressDialog.show();
	}

	@Override
	protected String doInBackground(Bundle... mBundle) {
		String mResult = null;
		mBundleData = mBundle[0];
		// Each Bundle key read below must be present, because its value is converted with toString
		// before posting.
		if (NetworkManager.CheckInternet(mContext)) {
			mNameValuePairData.add(new BasicNameValuePair("request_type" , mBundleData.getString("request_type").toString()) );
			mNameValuePairData.add(new BasicNameValuePair("firstname" , mBundleData.getString("firstname").toString()) );
			mNameValuePairData.add(new BasicNameValuePair("lastname" , mBundleData.getString("lastname").toString()) );
			mNameValuePairData.add(new BasicNameValuePair("email" , mBundleData.getString("email").toString()) );
			mNameValuePairData.add(new BasicNameValuePair("phone_number" , mBundleData.getString("phone_number").toString()) );
			mNameValuePairData.add(new BasicNameValuePair("password" , mBundleData.getString("password").toString()) );
			mNameValuePairData.add(new BasicNameValuePair("handset_mac_id" , NetworkManager.GetMACAddress(mContext)) );
			mNameValuePairData.add(new BasicNameValuePair("timestamp" , NetworkManager.GetTimeStamp()) );
			mResult = NetworkManager.PostData(NetworkConstants.rv_server_url , mNameValuePairData);
		}
		// Null when there is no connection, which becomes code 2.
		return mResult;
	}
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		JSONParser mJSONParser = new JSONParser();
		Object mObject = null;
		int mServerCommandCode = 0;
		try {
			mObject = mJSONParser.parse(result);
		} catch (Exception e) {
			mServerCommandCode = 1 ;
			e.printStackTrace();
		}
		JSONObject mJSONObject = (JSONObject)mObject;
		// If the user cancelled the dialog, the reply is ignored entirely, including a success, so
		// the Handler receives no message.
		if ( mProgressDialog.isShowing() ) {
			if ( ( result != null ) && ( ! result.equals("") ) && ( ! result.equals(null) ) ) {
				if ( mJSONObject != null ) {
					if ( mJSONObject.get("success").toString().equals("true") ) {
						mServerCommandCode = 3 ;
					}
					if ( mJSONObject.get("success").toString().equals("false") ) {
						mServerCommandCode = 4 ;
					}
				}
			}
			else {
				mServerCommandCode = 2 ;
			}

			mProgressDialog.dismiss();

			switch (mServerCommandCode) {
			case 1:
				ToastManager.CustomToast(mContext, "Please contact admin");
				break;
			case 2:
				ToastManager.CustomToast(mContext, "No response from server");
				break;
			case 4:
				ToastManager.CustomToast(mContext, mJSONObject.get("http_message").toString());
				break;
			case 3:
				// This branch uses ToastMessage, which takes no Context, while the other branches
				// call CustomToast with mContext.
				ToastManager.ToastMessage("Successfully completed action");	
				Message mTempMessage = mHandler.obtainMessage();
				Bundle mBundle = new Bundle();
				// The Handler reads SIGNUP_HANDLER_RESPONSE_CODE 1 as the success signal. No
				// message is sent for codes 1, 2 or 4.
				mBundle.putInt("SIGNUP_HANDLER_RESPONSE_CODE", 1);
				mTempMessage.setData(mBundle);
				mHandler.sendMessage(mTempMessage);
				break;
			default:
				break;
			}
		}
	}
}
