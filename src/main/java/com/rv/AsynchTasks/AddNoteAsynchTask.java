/*
 * Posts a note for a patient to the server in the background and, after a successful reply, saves
 * it locally through the table parser. The progress dialog opens in onPreExecute, and
 * doInBackground sends request_type, patient_id, note, the handset MAC and a timestamp.
 * onPostExecute maps the JSON reply to one of four outcome codes, dismisses the dialog and shows
 * the matching toast.
 */
package com.rv.AsynchTasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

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

public class AddNoteAsynchTask extends AsyncTask<Bundle, Integer, String> {

	public Context mContext;
	public ProgressDialog mProgressDialog;

	List<NameValuePair> mNameValuePairData = null;
	Bundle mBundleData = null;
	/**
	 * Shared between doInBackground and onPostExecute so the stored note uses the timestamp that
	 * was sent.
	 */
	String mInstanceTimestamp = null;

	public AddNoteAsynchTask(Context _mContext, Handler _mHandler) {
		mContext = _mContext;
		mNameValuePairData = new ArrayList<NameValuePair>(12);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mProgressDialog=new ProgressDialog(mContext , 0);
		mProgressDialog.setMessage("Adding, please wait ...");
		mProgressDialog.setCancelable(true);
		mProgressDialog.show();
	}

	@Override
	protected String doInBackground(Bundle... mBundle) {
		String mResult=null;
		mBundleData = mBundle[0];
		// Without a connection nothing is posted, and the null result leads to the "No response
		// from server" toast.
		if (NetworkManager.CheckInternet(mContext)) {
			mNameValuePairData.add(new BasicNameValuePair("request_type" , mBundleData.getString("request_type").toString()) );
			mNameValuePairData.add(new BasicNameValuePair("patient_id" , mBundleData.getString("patient_id").toString()) );
			mNameValuePairData.add(new BasicNameValuePair("note" , mBundleData.getString("note").toString()) );
			mNameValuePairData.add(new BasicNameValuePair("handset_mac_id" , NetworkManager.GetMACAddress(mContext)) );
			mInstanceTimestamp = NetworkManager.GetTimeStamp();
			mNameValuePairData.add(new BasicNameValuePair("timestamp" , mInstanceTimestamp) );
			mResult = NetworkManager.PostData(NetworkConstants.rv_server_url , mNameValuePairData);
		}
		return mResult;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		JSONParser mJSONParser = new JSONParser();
		Object mObject = null;
		int mServerCommandCode = 0;
		try {
			// A parse failure sets code 1, but that code is kept only if the reply was non-empty;
			// otherwise code 2 replaces it.
			mObject = mJSONParser.parse(result);
		} catch (Exception e) {
			mServerCommandCode = 1 ;
			e.printStackTrace();
		}
		JSONObject mJSONObject = (JSONObject)mObject;
		{ // Handled even when the user has dismissed the dialog, as the server has acted on the request
			/* Server Commands
			 * 
			 * 1. Exception on JSON Parser
			 * 2. No response from server
			 * 3. Json success 
			 * 4. Json unsuccess
			 * */
			if ( ( result != null ) && ( ! result.equals("") ) && ( ! result.equals(null) ) ) {
				if ( mJSONObject != null ) {
					// Both checks read the same "success" field. For example,
					// {"success":"false","http_message":"..."} gives code 4 and shows that
					// message, while any other value keeps code 0 and only closes the dialog.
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
				// The bundle gains the timestamp before it is handed to AddNoteTableParser, whose
				// boolean result picks the toast.
				mBundleData.putString("timestamp", mInstanceTimestamp);
				if (TableParser.AddNoteTableParser(mBundleData, mContext)){
					ToastManager.CustomToast(mContext, "Successfully completed action");
				} else {
					ToastManager.CustomToast(mContext, "Error occured with the application");
				}
				break;
			default:
				break;
			}
		}
	}
}
