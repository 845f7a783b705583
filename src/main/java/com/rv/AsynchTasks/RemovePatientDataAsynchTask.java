/*
 * Removes a patient on the server and then on the device. doInBackground posts the bundle's
 * request_type, patient_id and temp_log_data, plus the handset MAC address and a fresh timestamp,
 * and onPostExecute reads the JSON reply. Only a reply whose success field reads "true" leads to
 * TableParser.DiscardPatient, which gets the same timestamp that was sent. The input bundle and
 * that timestamp are kept in fields because they are set on the background thread and read later
 * on the UI thread.
 */
package com.rv.AsynchTasks;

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

public class RemovePatientDataAsynchTask extends AsyncTask<Bundle, Integer, String> {

	/**
	 * Android lets an AsyncTask execute only once, so this list only ever holds the pairs of a
	 * single request.
	 */
	List<NameValuePair> mNameValuePairData = null;
	/**
	 * Set in doInBackground and reused in onPostExecute, so the local discard records the
	 * timestamp the server received.
	 */
	String mInstanceTimestamp = null;
	Bundle mBundleData = null;

	Context mContext;

	/***************************************************************************
	 * Constructor
	 * 
	 * @param _mContext
	 * @param _mHandler
	 **************************************************************************/
	public RemovePatientDataAsynchTask(Context _mContext, Handler _mHandler) {
		mContext = _mContext;
		mNameValuePairData = new ArrayList<NameValuePair>(4);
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
		String mResult = "";
		// Only the first bundle is read, and it must carry request_type, patient_id and
		// temp_log_data strings.
		mBundleData = mBundle[0];

		// When offline nothing is posted, and the empty result makes onPostExecute choose code 2,
		// which does nothing in this class.
		if (NetworkManager.CheckInternet(mContext)) {

			mNameValuePairData.add(new BasicNameValuePair("request_type",
					mBundleData.getString("request_type").toString()));

			mNameValuePairData.add(new BasicNameValuePair("patient_id",
					mBundleData.getString("patient_id").toString()));

			mNameValuePairData.add(new BasicNameValuePair("temp_log_data",
					mBundleData.getString("temp_log_data").toString()));

			mNameValuePairData.add(new BasicNameValuePair("handset_mac_id",
					NetworkManager.GetMACAddress(mContext)));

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
		JSONParser mJSONParser = new JSONParser();
		Object mObject = null;
		JSONObject mJSONObject = null;
		// Codes: 1 means the parse failed, 2 a null or empty reply, 3 success "true" and 4 success
		// "false". Code 0 remains when success holds anything else, and only code 3 acts here.
		int mServerCommandCode = 0;

		try {
			mObject = mJSONParser.parse(result);
		} catch (Exception e) {
			mServerCommandCode = 1;
			e.printStackTrace();
		}

		/**************************
		 * Logic for parsing JSON feed
		 **************************/
		mJSONObject = (JSONObject) mObject;

		// A null or empty reply overrides any earlier code with 2. A non-empty reply that fails to
		// parse keeps code 1 and falls to the default branch.
		if (result != null && !result.equals(null) && !result.equals("")) {
			if (mJSONObject != null && mJSONObject.get("success").toString().equals("true")) {
				mServerCommandCode = 3;
			}

			if (mJSONObject != null && mJSONObject.get("success").toString().equals("false")) {
				mServerCommandCode = 4;
			}
		} else {
			mServerCommandCode = 2;
		}

		switch (mServerCommandCode) {
		case 3:
			/**************************
			 * Action succeeded
			 **************************/
			ToastManager
					.CustomToast(mContext, "Successfully completed action");

			mBundleData.putString("patient_id",
					mBundleData.getString("patient_id"));

			mBundleData.putString("remark", mBundleData.getString("remark"));

			// The timestamp that was sent is added next to the id and remark before the bundle
			// goes to DiscardPatient.
			mBundleData.putString("timestamp", mInstanceTimestamp);

			/**************************
			 * Discard the patient in the local database
			 **************************/
			TableParser.DiscardPatient(mBundleData, mContext);

			break;
		default:
			break;
		}
	}

}
