/*
 * Signs in by posting the email, password and device details, and on success resets local data and
 * opens the home flow. onPreExecute shows a cancelable progress dialog, and doInBackground posts
 * the credentials. onPostExecute maps the reply to outcome codes 1 to 4 with the same checks as
 * the folder-sharing task. On code 3 it calls MasterClear, stores the email, loads the reply
 * through TableParser, records the update time and saves the account, then starts a new activity
 * task. If the user dismissed the dialog, none of this runs, including the account setup.
 */
package com.rv.AsynchTasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.rv.Contants.NetworkConstants;
import com.rv.Managers.BuildManager;
import com.rv.Managers.NetworkManager;
import com.rv.Managers.ToastManager;
import com.rv.Parser.TableParser;
import com.rv.ScreenActivity.HomeScreenActivity;
import com.rv.ScreenActivity.RouterScreenActivity;
import com.rv.ScreenActivity.SmartDeviceBaseApplication;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class SignInAsynchTask extends AsyncTask<Bundle, Integer, String> 
{
	List<NameValuePair> mNameValuePairData = null;
	Bundle mBundleData = null;
	public Context mContext;
	public ProgressDialog mProgressDialog;

	public SignInAsynchTask(Context _mContext)
	{
		mContext = _mContext;
		mNameValuePairData = new ArrayList<NameValuePair>(8);
	}
	
	@Override
	protected void onPreExecute() 
	{
		super.onPreExecute();
		mProgressDialog = new ProgressDialog(mContext, 0);
		mProgressDialog.setMessage("Signing in, please wait ...");
		mProgressDialog.setCancelable(true);
		mProgressDialog.show();
	}

	@Override
	protected String doInBackground(Bundle... mBundle) 
	{
		// The Bundle must hold request_type, email and password; all three are dereferenced here
		// and email and password are read again on success.
		mBundleData = mBundle[0];
		// Stays null when CheckInternet fails, which onPostExecute reports as no response.
		String mResult = null;
		
		if(NetworkManager.CheckInternet(mContext) == true)
		{
			mNameValuePairData.add(new BasicNameValuePair("request_type", mBundleData.getString("request_type").toString()));
			mNameValuePairData.add(new BasicNameValuePair("email", mBundleData.getString("email").toString()));
			mNameValuePairData.add(new BasicNameValuePair("password", mBundleData.getString("password").toString()));
			mNameValuePairData.add(new BasicNameValuePair("handset_mac_id", NetworkManager.GetMACAddress(mContext)));
			mNameValuePairData.add(new BasicNameValuePair("timestamp", NetworkManager.GetTimeStamp()));
			
			mResult = NetworkManager.PostData(NetworkConstants.rv_server_url, mNameValuePairData);
		}
		return mResult;
	}

	@Override
	protected void onPostExecute(String result) 
	{
		super.onPostExecute(result);
		JSONParser mJSONParser = new JSONParser();
		JSONObject mJSONObject = null;
		// Same outcome codes as the share task: 1 means an unparsable reply, 2 no reply, 3 success
		// true, 4 success false, and 0 means no action.
		int mServerCommandCode = 0;
        
        try
        {
        	Object mObject = mJSONParser.parse(result);
        	mJSONObject = (JSONObject) mObject;
        }
        catch(Exception e)
        {
        	mServerCommandCode = 1;
        	e.printStackTrace();
        }
        
        // Sign-in completion is tied to the dialog: if it was cancelled, the reply is ignored and
        // no account or screen change happens.
        if(mProgressDialog.isShowing() == true)
        {
        	// A null or empty reply falls through to code 2 even though parsing it also failed.
        	if(mServerCommandCode == 1 && result != null && !result.equals(""))
        	{
        		//Unparsable response, reported below
        	}
        	else if(result == null || result.equals("") || result.equals(null))
        	{
        		//No response (Null result)
        		mServerCommandCode = 2;
        	}
        	else
        	{
        		// A success value other than true or false leaves the code at 0, so nothing is
        		// shown and the user stays on the current screen.
        		if(mJSONObject.get("success").toString().equals("true"))
        		{
        			//Successful response
        			mServerCommandCode = 3;
        		}
        		
        		if(mJSONObject.get("success").toString().equals("false"))
        		{
        			//False from server (http_message value)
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
	        		// MasterClear is called before the reply is parsed, so whatever it removes
	        		// cannot touch the newly parsed data.
	        		SmartDeviceBaseApplication.GetDatabaseManager().MasterClear();
	        		SmartDeviceBaseApplication.SetEmailID(mBundleData.getString("email"));
	        		TableParser.SignInRequestParser(result);
	        		ToastManager.ToastMessage("Successfully completed action");
	        		// Taken after TableParser has processed the reply, so it marks the moment the
	        		// local data was refreshed.
	        		SmartDeviceBaseApplication.SetLastUpdatedTimestamp(NetworkManager.GetTimeStamp());
	        		Bundle mAccountBundle = new Bundle();
					mAccountBundle.putString("email", mBundleData.getString("email"));
					mAccountBundle.putString("password", mBundleData.getString("password"));
	        		// The account is saved with the same email and password that were posted, read
	        		// from the original request Bundle.
	        		SmartDeviceBaseApplication.GetCustomAccountManager().AddAccount(mAccountBundle);
	        		
	        		// Chooses the start screen by GetBaseVersion: values of 4.3 and above open
	        		// HomeScreenActivity, lower values such as 4.2 open RouterScreenActivity.
	        		if(BuildManager.GetBaseVersion()>=4.3)
	        		{
	        			Intent mHomeScreenIntent = new Intent(SmartDeviceBaseApplication.GetSmartDeviceBaseContext(), HomeScreenActivity.class);
	        			// CLEAR_TASK together with NEW_TASK starts the screen as the root of an
	        			// empty task, so back navigation does not return to the sign-in screen.
	        			mHomeScreenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
	        			SmartDeviceBaseApplication.GetSmartDeviceBaseContext().startActivity(mHomeScreenIntent);
	        		}
	        		else
	        		{
	        			Intent mHomeScreenIntent = new Intent(SmartDeviceBaseApplication.GetSmartDeviceBaseContext(),RouterScreenActivity.class);
	        			mHomeScreenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
	        			SmartDeviceBaseApplication.GetSmartDeviceBaseContext().startActivity(mHomeScreenIntent);
	        		}
	        		
	        		break;
	        		
	        	case 4:
	        		// Shows the server's http_message text as it is, and the user remains signed
	        		// out.
	        		ToastManager.CustomToast(mContext, mJSONObject.get("http_message").toString());
	        		break;
        	}
        }
	}
}
