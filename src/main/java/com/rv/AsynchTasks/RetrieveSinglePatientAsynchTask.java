/*
 * Fetches one patient's record from the server and stores it on the device as shared-patient data.
 * doInBackground posts request_type, the account ID, patient_id, the handset MAC address and a
 * timestamp. onPostExecute turns the JSON reply into a code. On success it deletes the stored rows
 * for the requested patient, builds a bundle from the reply's fields, hands it to TableParser,
 * broadcasts a screen-update intent and shows a notification with the message given to the
 * constructor. Other outcomes end in a toast or in nothing.
 */
package com.rv.AsynchTasks;

import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.os.Bundle;

import com.rv.Contants.NetworkConstants;
import com.rv.Managers.NetworkManager;
import com.rv.Managers.ToastManager;
import com.rv.Parser.TableParser;
import com.rv.ScreenActivity.SmartDeviceBaseApplication;
import com.rv.thermometer.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class RetrieveSinglePatientAsynchTask extends
		AsyncTask<Bundle, Integer, String> {

	List<NameValuePair> mNameValuePairData = null;
	/**
	 * Holds the request bundle from doInBackground so onPostExecute can reuse its patient_id for
	 * the delete.
	 */
	Bundle mBundleData = null;
	private String mInstanceTimestamp = null;
	/**
	 * Text of the notification shown after a successful fetch.
	 */
	String mMessage = null;
	public Context mContext;

	/***************************************************************************
	 * Constructor
	 * 
	 * @param _mContext
	 * @param mMsg
	 **************************************************************************/
	public RetrieveSinglePatientAsynchTask(Context _mContext, String mMsg) {
		mContext = _mContext;
		mNameValuePairData = new ArrayList<NameValuePair>(12);
		mMessage = mMsg;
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
		mBundleData = mBundle[0];

		// When offline, null is returned and onPostExecute shows "No response from server".
		if (NetworkManager.CheckInternet(mContext)) {

			mNameValuePairData.add(new BasicNameValuePair("request_type",
					mBundleData.getString("request_type").toString()));

			mNameValuePairData.add(new BasicNameValuePair("account_id",
					SmartDeviceBaseApplication.GetAccountID()));

			mNameValuePairData.add(new BasicNameValuePair("patient_id",
					mBundleData.getString("patient_id").toString()));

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
		JSONObject mJSONObject = null;
		Object mObject = null;
		Bundle mDataBundle = null;

		// 1 means the reply did not parse as a JSON object, 2 a null or empty reply, 3 success
		// "true" and 4 success "false". Code 0 falls to the default branch and does nothing.
		int mServerCommandCode = 0;

		try {
			mObject = mJSONParser.parse(result);
			// The cast sits inside the try, so a reply that parses to something other than an
			// object also ends up as code 1.
			mJSONObject = (JSONObject) mObject;
		} catch (Exception e) {
			mServerCommandCode = 1;
			e.printStackTrace();
		}

		/**************************
		 * Logic for parsing JSON feed
		 **************************/
		if (result != null && !result.equals(null) && !result.equals("")) {
			if (mJSONObject != null && mJSONObject.get("success").toString().equals("true")) {
				mServerCommandCode = 3;
			}

			if (mJSONObject != null && mJSONObject.get("success").toString().equals("false")) {
				mServerCommandCode = 4;
			}
		} else {
			// This branch overrides code 1, so a null reply shows the no-response toast rather
			// than the contact-admin one.
			mServerCommandCode = 2;
		}

		switch (mServerCommandCode) {
		case 1:// Response could not be parsed
			ToastManager.CustomToast(mContext, "Please contact admin");
			break;
		case 2:// Empty response
			ToastManager.CustomToast(mContext, "No response from server");
			break;
		case 3:
			/**************************
			 * Parse the patient data
			 **************************/
			
			//delete the old data
			String mWhere = "patient_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(mBundleData.getString("patient_id")));
			// sqlEscapeString quotes the id, so 42 gives patient_id = '42'. Rows for the requested
			// id are cleared before the reply's data is stored.
			SmartDeviceBaseApplication.GetDatabaseManager().DeleteOperation(
			"shared_patient_table", mWhere);
			
			
			mDataBundle = new Bundle();

			// Each field is copied as text, so a numeric age 35 becomes "35". A missing key or a
			// JSON null stores null in the bundle.
			mDataBundle.putString("patient_id", mJSONObject.get("patient_id") == null ? null : mJSONObject.get("patient_id").toString());

			mDataBundle.putString("name", mJSONObject.get("name") == null ? null : mJSONObject.get("name").toString());

			mDataBundle.putString("age", mJSONObject.get("age") == null ? null : mJSONObject.get("age").toString());

			mDataBundle.putString("phone_number", mJSONObject.get("phone_number") == null ? null : mJSONObject.get("phone_number").toString());

			mDataBundle.putString("blood_group", mJSONObject.get("blood_group") == null ? null : mJSONObject.get("blood_group").toString());

			mDataBundle.putString("sex", mJSONObject.get("sex") == null ? null : mJSONObject.get("sex").toString());

			mDataBundle.putString("is_active", mJSONObject.get("is_active") == null ? null : mJSONObject.get("is_active").toString());

			mDataBundle.putString("address", mJSONObject.get("address") == null ? null : mJSONObject.get("address").toString());

			mDataBundle.putString("city", mJSONObject.get("city") == null ? null : mJSONObject.get("city").toString());

			mDataBundle.putString("state", mJSONObject.get("state") == null ? null : mJSONObject.get("state").toString());

			mDataBundle.putString("alternative_phone_number", mJSONObject.get("alternative_phone_number") == null ? null : mJSONObject.get("alternative_phone_number").toString());

			mDataBundle.putString("timestamp", mJSONObject.get("timestamp") == null ? null : mJSONObject.get("timestamp").toString());

			/**************************
			 * Add the data into SQLite database
			 **************************/
			TableParser.AddSharedPatientTableParser(mDataBundle, mContext);

			// Update the screen
			Intent mIntent = new Intent();
			// Receivers registered for this action are told to refresh, and the intent carries an
			// update extra.
			mIntent.setAction("com.rv.ScreenActivity.BROADCAST_RECEIVER_UPDATE_SCREEN");
			mIntent.putExtra("update", "update");
			mContext.sendBroadcast(mIntent);

			// Show alert message
			SmartDeviceBaseApplication.GetCustomNotificationManager()
					.ShowNotification(R.drawable.rv_logo,
							"Therm 'O' Check Alert", mMessage);

			break;

		case 4:// Server reported failure
			// Shows the server's own http_message text.
			ToastManager.CustomToast(mContext,
					mJSONObject.get("http_message").toString());
			break;
		default:
			break;
		}
	}
}
