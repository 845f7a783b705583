/*
 * Screen that lists the subscribers of one patient, passed in the launching Intent, and lets the
 * user add a new one picked from the phone's contacts. SubscriberScreenListAdapter supplies the
 * rows, and search and lifecycle events tell it to refresh. Adding a subscriber goes from
 * AddSubscriber to GetSubscriptionFormView, which fills the dialog's fields, and then to
 * SubscriberClickHandler. That handler checks, inserts and texts the new subscriber, then posts to
 * mHandler so the list reloads. It ends with CheckAndSendData and UploadData, which send the
 * stored temperature log as JSON through SharePatientDataAsynchTask.
 */
package com.rv.ScreenActivity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import com.rv.Adapters.SubscriberScreenListAdapter;
import com.rv.AsynchTasks.SharePatientDataAsynchTask;
import com.rv.DTO.PatientDTO;
import com.rv.DTO.ShareAccountDTO;
import com.rv.Managers.NetworkManager;
import com.rv.Managers.ToastManager;
import com.rv.Managers.UtilityManager;
import com.rv.thermometer.R;

import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

@SuppressLint("NewApi") public class SubscriberListScreenActivity extends ActionBarActivity {

	/**
	 * Filled in step with mContactNames for each contacts query, so spinner position N in the form
	 * is the contact at index N here.
	 */
	ArrayList<ShareAccountDTO> mPhoneNumbers = new ArrayList<ShareAccountDTO>();
	ArrayList<String> mContactNames = new ArrayList<String>();
	Message mMessage = null;
	PatientDTO mPatientDTO = null;
	
	//subscriber list view 
	SubscriberScreenListAdapter mSubscriberScreenListAdapter;
	public ListView mListView;
	
	//search view
	SearchView mSearchView;
	public CheckBox mSearchCheckbox;
	
	//subscriber form 
	Spinner mSubscriberType = null; 
	AlertDialog.Builder mSubscriberDetails = null;
	/**
	 * Reassigned each time the form is inflated, so the click handler always reads the fields of
	 * the dialog now open.
	 */
	EditText mSubscriberNameEditText, mSubscriberPhoneEditText, mSubscriberEmailEditText;
	
	
	
	public ActionBar mActionBar;
	
	/**
	 * Reloads the list when SubscriberClickHandler posts a Bundle with "subscriber" set to
	 * "update_subscriber_listview" after a successful insert.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) { 	 
			 if(msg.getData().getString("subscriber").equals("update_subscriber_listview")){
				 mSubscriberScreenListAdapter.RefreshSubscribersList();
				 mSubscriberScreenListAdapter.notifyDataSetChanged();
			 }
		}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The launching Intent must carry a serializable PatientDTO under "patient_dto"; the
		// adapter and every database write on this screen use it.
		mPatientDTO = (PatientDTO)getIntent().getExtras().getSerializable("patient_dto");
		setContentView(R.layout.rv_subscriber_screen_list);
		
		SetupActionBar();
		
		//setup list adapter
		mSubscriberScreenListAdapter = new SubscriberScreenListAdapter(SubscriberListScreenActivity.this,mPatientDTO);
		mListView = (ListView)findViewById(R.id.homescreenlist);
		mListView.setAdapter(mSubscriberScreenListAdapter);
		
		//search view 
		mSearchView = (SearchView)findViewById(R.id.home_searchview_edittext);
		// Looks up the SearchView's inner text field by its framework id name so its typed text
		// can be drawn white.
		int id = mSearchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
		TextView textView = (TextView) mSearchView.findViewById(id);
		textView.setTextColor(Color.WHITE);
		// Filters on each keystroke as well as on submit; returning false leaves the SearchView's
		// default handling in place.
		mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String mQuery) {
				mSubscriberScreenListAdapter.SearchPattern(mQuery);
				mSubscriberScreenListAdapter.notifyDataSetChanged();
				return false;
			}

			@Override
			public boolean onQueryTextChange(String mQuery) {
				mSubscriberScreenListAdapter.SearchPattern(mQuery);
		        mSubscriberScreenListAdapter.notifyDataSetChanged();
				return false;
			}
		});
		mSearchCheckbox = (CheckBox)findViewById(R.id.search_checkbox);
		
		// The checkbox only shows or hides the search view; onBackPressed also uses it to close
		// search.
		mSearchCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean mStatus) {
				if(mStatus == true)
					mSearchView.setVisibility(View.VISIBLE);
				if(mStatus == false)
					mSearchView.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * Replaces the title and home icon with a custom view inflated with no parent.
	 */
	public void SetupActionBar(){
	    mActionBar = getSupportActionBar();
		mActionBar.setHomeButtonEnabled(false);
		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.setDisplayShowTitleEnabled(false);
		mActionBar.setDisplayShowHomeEnabled(false);
		LayoutInflater mInflator = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		View mActionBarView = mInflator.inflate(R.layout.rv_subscriber_screen_action_bar, null);
		mActionBar.setCustomView(mActionBarView);
	}
	
	/**
	 * Reloads on every start so rows added elsewhere appear; onResume reloads again when an
	 * account is present.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		mSubscriberScreenListAdapter.RefreshSubscribersList();
		mSubscriberScreenListAdapter.notifyDataSetChanged();
	}
	
	/**
	 * First back press calls performClick to uncheck the box, which through its listener hides the
	 * search view; a back press with search closed finishes the activity.
	 */
	@Override
	public void onBackPressed() {
		if(mSearchCheckbox.isChecked()){
			mSearchCheckbox.performClick();
		}
		else
			finish();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		SmartDeviceBaseApplication.SetActivityVisible(false);
	}
	
	/**
	 * With an account present, reloads the list and marks the activity visible; otherwise clears
	 * the database with MasterClear and opens the sign-in screen with NEW_TASK and CLEAR_TOP flags
	 * before finishing.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(SmartDeviceBaseApplication.GetCustomAccountManager().IsAccountPresent()){
			mSubscriberScreenListAdapter.RefreshSubscribersList();
			mSubscriberScreenListAdapter.notifyDataSetChanged();
			SmartDeviceBaseApplication.SetActivityVisible(true);
		}
		 else{
			SmartDeviceBaseApplication.GetDatabaseManager().MasterClear();
			Intent mIntent = new Intent(SubscriberListScreenActivity.this, SignInScreenActivity.class);
			mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(mIntent);
			SubscriberListScreenActivity.this.finish();	
		}
	}
	
	/**
	 * The View parameter matches the signature Android requires for a layout onClick method. Both
	 * buttons share one handler class and onClick tells them apart by the button constant.
	 */
	public void AddSubscriber(View mView){
		mSubscriberDetails = new AlertDialog.Builder(SubscriberListScreenActivity.this);
		mSubscriberDetails.setTitle("Subscriber form");
		mSubscriberDetails.setIcon(R.drawable.rv_information_icon);
		mSubscriberDetails.setView(GetSubscriptionFormView());
		mSubscriberDetails.setPositiveButton("OK",new SubscriberClickHandler(mHandler));
		mSubscriberDetails.setNegativeButton("Cancel", new SubscriberClickHandler(mHandler));
		mSubscriberDetails.show();
	}
	
	
	public View GetSubscriptionFormView(){
		LayoutInflater mLayoutInflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mView = mLayoutInflator.inflate(R.layout.rv_subscriber_form_screen, null, false);
		mSubscriberNameEditText = (EditText)mView.findViewById(R.id.rv_subscription_form_name);
		mSubscriberPhoneEditText = (EditText)mView.findViewById(R.id.rv_subscription_form_phone_no);
		mSubscriberType = (Spinner)mView.findViewById(R.id.rv_subscriber_user_type);
		
		//setup spinner
		mPhoneNumbers.clear();
		// Each call rebuilds both lists from the contacts phone table, with one entry per phone
		// row, so a contact with two numbers appears twice.
		mContactNames.clear();
		Cursor mCursor = this.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,null,null,null, null);
		if ((null != mCursor ) && (mCursor.getCount() > 0)) {
			mCursor.moveToFirst();
			for (int i=0; i<mCursor.getCount(); i++) { 
				ShareAccountDTO mSharedTagDTO = new ShareAccountDTO();
				mSharedTagDTO.setmSelected(false);
				mSharedTagDTO.setmName(mCursor.getString(mCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)));
				mSharedTagDTO.setmPhoneNumber(mCursor.getString(mCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
				mContactNames.add(mCursor.getString(mCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)));
				mPhoneNumbers.add(mSharedTagDTO);
				mCursor.moveToNext();
			}
			mCursor.close();
		}
		ArrayAdapter<CharSequence> mAccountsAdapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item);
		mAccountsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mAccountsAdapter.addAll(mContactNames);
		mSubscriberType.setAdapter(mAccountsAdapter);
		
		// Picking a contact copies its name and number into the edit fields, where the user can
		// still change them.
		mSubscriberType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> mAdapterView, View mSelectedView, int mPosition, long mId) {
				ShareAccountDTO mTempShareAccountDTO = mPhoneNumbers.get(mPosition);
				mSubscriberNameEditText.setText(mTempShareAccountDTO.getmName());
				mSubscriberPhoneEditText.setText(mTempShareAccountDTO.getmPhoneNumber());
			}

			@Override
			public void onNothingSelected(AdapterView<?> mAdapterView) {
				mSubscriberNameEditText.setText("");
				mSubscriberPhoneEditText.setText("");
			}
		});	
		return mView;
	}
	
	/**
	 * On OK, validates the form and stops with a toast if the normalized number is already in the
	 * subscriber table for any patient, or if it matches the account's own phone number. Otherwise
	 * it inserts the subscriber, refreshes the list, texts them and pushes data. Cancel only
	 * dismisses.
	 */
	public class SubscriberClickHandler implements DialogInterface.OnClickListener{
		Message _mMessage = null;
		Handler _mHandler = null;
		public SubscriberClickHandler(Handler __mHandler){
			_mHandler = __mHandler;
		}
		@Override
		public void onClick(DialogInterface mDialogInterface, int mWhich) {
			switch (mWhich){
				case DialogInterface.BUTTON_POSITIVE:
					if(ValidateSubscriptionForm()){
						//check already subscribed
						String mSQL = "select * from subscriber where subscriber_number = "+DatabaseUtils.sqlEscapeString(mSubscriberPhoneEditText.getText().toString().replace(" ", "").replace("(", "").replace(")", "").trim())+";";
						Cursor mTempCursor = SmartDeviceBaseApplication.GetDatabaseManager().SelectOperation(mSQL);
						if( mTempCursor != null && mTempCursor.getCount() > 0)
							ToastManager.ToastMessage("Already subscribed");
						else{
							//check self subscription
							String mSelfCheckSQL = "select * from accounts_table where phone_number = "+DatabaseUtils.sqlEscapeString(mSubscriberPhoneEditText.getText().toString().replace(" ", "").replace("(", "").replace(")", "").trim())+";";
							Cursor mSelfCheckCursor = SmartDeviceBaseApplication.GetDatabaseManager().SelectOperation(mSelfCheckSQL);
							if(mSelfCheckCursor != null && mSelfCheckCursor.getCount()>0){
								ToastManager.ToastMessage("Choose different number");
							}
							else{
							//save to database
							String mSubscriberNumberTemp = mSubscriberPhoneEditText.getText().toString().replace(" ", "").replace("(", "").replace(")", "");
							ContentValues mContentValues = new ContentValues();
							mContentValues.put("patient_id", mPatientDTO.getmPatientID());
							mContentValues.put("subscriber_name", mSubscriberNameEditText.getText().toString().trim());
							mContentValues.put("subscriber_number", mSubscriberNumberTemp.trim());
							mContentValues.put("timestamp", NetworkManager.GetTimeStamp());
							// A positive insert result counts as success and leads to the list
							// refresh, the baseline row in "uploaded", the SMS and the data push.
							if(SmartDeviceBaseApplication.GetDatabaseManager().InsertOperation("subscriber", mContentValues) > 0){
								_mMessage = _mHandler.obtainMessage();
								Bundle mBundle = new Bundle();
								mBundle.putString("subscriber", "update_subscriber_listview");
								_mMessage.setData(mBundle);
								_mHandler.sendMessage(_mMessage);
								ToastManager.ToastMessage("Sucessfully completed action");
								UploadedEntry(mSubscriberNumberTemp);
							}
							else{
								ToastManager.ToastMessage("Failed to add subscriber");
								// The break leaves the switch, skipping the SMS and the close
								// further down, so the cursor is closed here first.
								mTempCursor.close();
								break;
							}
								String mSMSMessage = "You have been subscribed by ";
								String mAccountSQL = "select * from accounts_table;";
								Cursor mAccountCursor = SmartDeviceBaseApplication.GetDatabaseManager().SelectOperation(mAccountSQL);
								// The sender name in the SMS comes from the first row of
								// accounts_table.
								mAccountCursor.moveToFirst();
								mSMSMessage += (mAccountCursor.getString(mAccountCursor.getColumnIndex("firstname")) + " "+ mAccountCursor.getString(mAccountCursor.getColumnIndex("lastname")) +" for receiving alerts of "+mPatientDTO.getmPatientName() );
							SmartDeviceBaseApplication.GetCustomSMSManager().SendSMS(mSubscriberPhoneEditText.getText().toString().trim(), mSMSMessage);
							CheckAndSendData(mSubscriberPhoneEditText.getText().toString(),mPatientDTO.getmPatientID(),mDialogInterface);
						 }
						}
						mTempCursor.close();
					}
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					mDialogInterface.dismiss();
					break;
				default:
			}		
		}	
	}
	
	/**
	 * Deleting before inserting keeps one "uploaded" row for each patient and subscriber pair,
	 * with a fresh timestamp.
	 */
	public void UploadedEntry(String mPhoneNumber){
		String mWhere = "patient_id = "+DatabaseUtils.sqlEscapeString(mPatientDTO.getmPatientID())+" and subscriber_number = "+DatabaseUtils.sqlEscapeString(mPhoneNumber);
		SmartDeviceBaseApplication.GetDatabaseManager().DeleteOperation("uploaded", mWhere);
		ContentValues mContentValues = new ContentValues();
		mContentValues.put("patient_id", mPatientDTO.getmPatientID());
		mContentValues.put("subscriber_number", mPhoneNumber);
		mContentValues.put("timestamp",NetworkManager.GetTimeStamp());
		SmartDeviceBaseApplication.GetDatabaseManager().InsertOperation("uploaded", mContentValues);
	}
	
	/**
	 * Uploads only when the patient has at least one subscriber and at least one temperature log
	 * row. With no log rows it dismisses the dialog and tells the user data will be shared once
	 * acquired.
	 */
	public void CheckAndSendData(String mPhoneNumber,String mPatientID,DialogInterface mDialogInterface){
		String mCheckSQL = "select * from subscriber where patient_id = "+DatabaseUtils.sqlEscapeString(mPatientDTO.getmPatientID())+";";
		Cursor mTempCursor = SmartDeviceBaseApplication.GetDatabaseManager().SelectOperation(mCheckSQL);
		if(mTempCursor != null && mTempCursor.getCount() > 0){
			String mSelectSQL = "select * from body_temp_log_table where patient_id = "+DatabaseUtils.sqlEscapeString(mPatientDTO.getmPatientID())+";";
			Cursor mDataCursor = SmartDeviceBaseApplication.GetDatabaseManager().SelectOperation(mSelectSQL);
			if(mDataCursor != null && mDataCursor.getCount() > 0){
				UploadData();
			}
			else{
				mDialogInterface.dismiss();
			    ToastManager.ToastMessage("There is no data to be shared, once accquired. It will be made available for subscriber");
			}
		}
	}
	
	/**
	 * Builds one JSON entry for each row in the subscriber table, for every patient, each holding
	 * its patient's log from GetPatientData. It sends them as a single "upload_data" string in a
	 * Bundle, along with "request_type", to SharePatientDataAsynchTask. Nothing is sent if the
	 * table is empty.
	 */
	@SuppressWarnings("unchecked")
	public void UploadData(){
		boolean mSend=false;
		String mSQL = "select * from subscriber;";
		Cursor mCursor = SmartDeviceBaseApplication.GetDatabaseManager().SelectOperation(mSQL);
		JSONArray mSubscribers = new JSONArray();
		if(mCursor != null && mCursor.getCount() > 0){
			mCursor.moveToFirst();
			for(int i=0;i<mCursor.getCount();i++){
				JSONObject mTempJSONObject = new JSONObject();
				mTempJSONObject.put("patient_id", mCursor.getString(mCursor.getColumnIndex("patient_id")));
				mTempJSONObject.put("account_id", SmartDeviceBaseApplication.GetAccountID());
				mTempJSONObject.put("subscriber_number", mCursor.getString(mCursor.getColumnIndex("subscriber_number")));
				mTempJSONObject.put("patient_data", GetPatientData(mCursor.getString(mCursor.getColumnIndex("patient_id")),mCursor.getString(mCursor.getColumnIndex("subscriber_number"))));
				mSubscribers.add(mTempJSONObject);
				mCursor.moveToNext();
			}
			mSend = true;
			mCursor.close();
		}
		
		if(mSend){
			Bundle mBundle = new Bundle();
			mBundle.putString("upload_data", mSubscribers.toJSONString());
			mBundle.putString("request_type", "112");
			SharePatientDataAsynchTask mSharePatientDataAsynchTask = new SharePatientDataAsynchTask(SmartDeviceBaseApplication.GetSmartDeviceBaseContext(), null);
			mSharePatientDataAsynchTask.execute(mBundle);
		}
	}
	
	@SuppressWarnings("unchecked")
	public JSONObject GetPatientData(String mPatientID,String mPhoneNumber){
		JSONObject mJSONObject = new JSONObject();
		JSONArray mPatientData = new JSONArray();
		
		String mRowID = "-1";
		
		//check whether already uploaded
		String mLimitSQL = "select * from uploaded where patient_id = "+DatabaseUtils.sqlEscapeString(mPatientID)+" and subscriber_number = "+DatabaseUtils.sqlEscapeString(mPhoneNumber)+";";
		Cursor mCursor = SmartDeviceBaseApplication.GetDatabaseManager().SelectOperation(mLimitSQL);
		if(mCursor != null && mCursor.getCount() > 0){
			//continue after the last uploaded row
			mCursor.moveToFirst();
			String mLastuploadedRowID = mCursor.getString(mCursor.getColumnIndex("row_id"));
			String mNewDataQuery = "select * from body_temp_log_table where patient_id = "+DatabaseUtils.sqlEscapeString(mPatientID)+" and id > "+mLastuploadedRowID+";";
			Cursor mNewDataCursor = SmartDeviceBaseApplication.GetDatabaseManager().SelectOperation(mNewDataQuery);
			if(mNewDataCursor != null && mNewDataCursor.getCount() > 0){
				mNewDataCursor.moveToFirst();
				for(int i=0;i<mNewDataCursor.getCount();i++){
					JSONObject mTempJSONObject = new JSONObject();
					mTempJSONObject.put("bodytemperature", mNewDataCursor.getString(mNewDataCursor.getColumnIndex("body_temp")));
					mTempJSONObject.put("bodytemperature_timestamp", mNewDataCursor.getString(mNewDataCursor.getColumnIndex("timestamp")));
					mPatientData.add(mTempJSONObject);
					mRowID = ""+mNewDataCursor.getInt(mNewDataCursor.getColumnIndex("id")); 
					mNewDataCursor.moveToNext();
				}
			}
		}
		//fetch all data
		else{
			String mFetchSQL = "select * from body_temp_log_table where patient_id = "+DatabaseUtils.sqlEscapeString(mPatientID)+";";
			Cursor mPatientDataCursor = SmartDeviceBaseApplication.GetDatabaseManager().SelectOperation(mFetchSQL);
			if(mPatientDataCursor != null && mPatientDataCursor.getCount() > 0){
				mPatientDataCursor.moveToFirst();
				for(int i=0;i<mPatientDataCursor.getCount();i++){
					JSONObject mTempJSONObject = new JSONObject();
					mTempJSONObject.put("bodytemperature", mPatientDataCursor.getString(mPatientDataCursor.getColumnIndex("body_temp")));
					mTempJSONObject.put("bodytemperature_timestamp", mPatientDataCursor.getString(mPatientDataCursor.getColumnIndex("timestamp")));
					mPatientData.add(mTempJSONObject);
					mRowID = ""+mPatientDataCursor.getInt(mPatientDataCursor.getColumnIndex("id"));
					mPatientDataCursor.moveToNext();
				}
			}
		}
		
		mJSONObject.put("last_row_id", mRowID);
		mJSONObject.put("data", mPatientData);
		
		return mJSONObject;
	}
	
	/**
	 * Name is checked before phone, so only the first failing field is reported by toast.
	 */
	public boolean ValidateSubscriptionForm(){
		boolean flag = true;
		if(!UtilityManager.ValidateString(mSubscriberNameEditText.getText().toString().trim())){
			ToastManager.ToastMessage("Enter appropiate name");
			flag = false;
		}
		else if(!UtilityManager.ValidatePhoneNo(mSubscriberPhoneEditText.getText().toString().trim())){
			ToastManager.ToastMessage("Enter appropiate phone no");
			flag = false;
		}
		return flag;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
