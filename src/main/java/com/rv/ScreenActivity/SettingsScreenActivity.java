/*
 * Shows and changes app settings: the Bluetooth radio, two app-wide flags stored as "0" or "1"
 * strings on SmartDeviceBaseApplication, archiving of the body-temperature log to a CSV file, and
 * push registration through GCMRegistrar. onCreate must find the views and create the RadioManager
 * before SetUpTheStates and UpdateAlertIcon read them. onResume re-syncs the checkboxes while an
 * account exists, and otherwise clears the database and sends the user back to sign-in. Pause and
 * resume keep the application's visible flag in step with this screen.
 */
package com.rv.ScreenActivity;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.rv.Contants.ActionCodes;
import com.rv.Contants.GenericConstants;
import com.rv.Managers.NetworkManager;
import com.rv.Managers.RadioManager;
import com.rv.Managers.ToastManager;
import com.rv.thermometer.R;

import java.io.PrintWriter;

public class SettingsScreenActivity extends ActionBarActivity { 

	RadioManager mRadioManager;
	ImageView mRemoteSoundAlertImageView = null;
	CheckBox mCheckBoxBT;
	CheckBox mCheckBoxNotifications;
	ActionBar mActionBar;
	TextView mBTStatic;
	TextView mGPSStatic;
	TextView mTagAlertStatic;
	/**
	 * Request code that tags the system enable-Bluetooth request started from the checkbox
	 * listener.
	 */
	public static final int LE_REQUEST_SCAN_CODE = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rv_settings_screen);
		SetupActionBar();
		mRadioManager = new RadioManager(this);
		mRadioManager.InitializeBluetooth();
		mCheckBoxBT = (CheckBox) findViewById(R.id.bt_radio_checkbox);
		mCheckBoxNotifications = (CheckBox) findViewById(R.id.rv_settings_notifications);
		// Called before the listeners are attached, so setting the initial checkbox states does
		// not trigger the toggle actions.
		SetUpTheStates();
		// Must be looked up before UpdateAlertIcon runs at the end of onCreate, which sets its
		// image.
		mRemoteSoundAlertImageView = (ImageView) findViewById(R.id.imageView3);
		mCheckBoxBT.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton mCompoundButton, boolean mState) {
				if(mState){
					// Checking the box when the radio is already on does nothing; otherwise the
					// system asks the user, and if they decline the box stays checked until
					// onResume re-syncs it.
					if(!mRadioManager.IsBluetoothON()){
						Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
						startActivityForResult(enableBtIntent, LE_REQUEST_SCAN_CODE);
					}
				}else{
					mRadioManager.TurnOFFBT();
					ToastManager.CustomToast(SettingsScreenActivity.this,"Bluetooth OFF");
				}
			}

		});
		mCheckBoxNotifications.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton mCompoundButton, boolean mState) {
				if(mState){
					SmartDeviceBaseApplication.SetNotificationsAlerts("1");
				}else{
					SmartDeviceBaseApplication.SetNotificationsAlerts("0");
				}
				// Re-syncing from inside the listener does not loop, because setChecked notifies
				// only when the checked value actually changes.
				SetUpTheStates();
			}				
		});
		UpdateAlertIcon();
	}
	
	public void ArchiveData(View mView){
		// The writer is opened before the table is queried, so it is obtained even when there is
		// nothing to archive.
		PrintWriter mTempPrintWriter = SmartDeviceBaseApplication.GetCustomStorageManager().OpenWriter();
		String mSQL = "select * from body_temp_log_table;";
		String mTableData = "";
		Cursor mCursor = SmartDeviceBaseApplication.GetDatabaseManager().SelectOperation(mSQL);
		if(mCursor != null  && mCursor.getCount() > 0){
			ToastManager.ToastMessage("Archiving your data..");
			mCursor.moveToFirst();
			// Each row is appended to the writer and then deleted from the table at once, so
			// archived rows do not stay in the database.
			for(int j = 0; j < mCursor.getCount(); j++){
				mTableData = "";
				mTableData = mTableData + mCursor.getString(mCursor.getColumnIndex("patient_id"));
				mTableData = mTableData + ",";
				mTableData = mTableData + mCursor.getString(mCursor.getColumnIndex("mac_id"));
				mTableData = mTableData + ",";
				mTableData = mTableData + mCursor.getString(mCursor.getColumnIndex("body_temp"));
				mTableData = mTableData + ",";
				mTableData = mTableData + mCursor.getString(mCursor.getColumnIndex("timestamp"));
				mTableData = mTableData + "\n";
				mTempPrintWriter.append(mTableData);
				SmartDeviceBaseApplication.GetDatabaseManager().DeleteOperation("body_temp_log_table", "id = "+mCursor.getInt(mCursor.getColumnIndex("id")));
				mCursor.moveToNext();
			}			
			mCursor.close();
		}else{
			ToastManager.ToastMessage("No data to archive");
		}
		// The writer is closed and DATA_ARCHIVED reported only when rows were found; otherwise
		// only the "No data" toast appears.
		if(mTempPrintWriter != null && mCursor != null && mCursor.getCount() > 0){
			SmartDeviceBaseApplication.GetCustomStorageManager().CloseWriter(mTempPrintWriter);
			SmartDeviceBaseApplication.GetCustomNotificationManager().ActionCodeHandler(ActionCodes.DATA_ARCHIVED, "Archived at "+SmartDeviceBaseApplication.GetCustomStorageManager().GetFilePath("ThermoTrakArchivedData.csv"));			
		}		
	}
	
	public void ViewArchivedLocation(View mView){
		String mLocation = SmartDeviceBaseApplication.GetCustomStorageManager().GetFilePath("ThermoTrakArchivedData.csv");
		// A null path is treated as meaning no archive file exists yet.
		if(mLocation != null){
			AlertDialog.Builder mPopUpAlertBuilder= new AlertDialog.Builder(this);	
			mPopUpAlertBuilder.setIcon(R.drawable.rv_information_icon);
			mPopUpAlertBuilder.setTitle("Archive Location");
			mPopUpAlertBuilder.setMessage(mLocation);
			mPopUpAlertBuilder.setPositiveButton("OK",null);
			mPopUpAlertBuilder.show();	
		}else{
			ToastManager.ToastMessage("Data not yet archived, even once");
		}
	}

	public void RemoteAlerts(View mView){
		// Toggles the stored flag: "0" becomes "1", and any other value, including "1", becomes
		// "0".
		if(SmartDeviceBaseApplication.GetRemoteSoundAlerts().equals("0")){
			SmartDeviceBaseApplication.SetRemoteSoundAlerts("1");
		}else{
			SmartDeviceBaseApplication.SetRemoteSoundAlerts("0");
		}
		UpdateAlertIcon();
	}

	public void UpdateAlertIcon(){
		// Only the exact string "0" shows the silent icon; any other stored value shows the loud
		// one.
		if(SmartDeviceBaseApplication.GetRemoteSoundAlerts().equals("0")){
			mRemoteSoundAlertImageView.setImageResource(R.drawable.rv_silent);
		}else{
			mRemoteSoundAlertImageView.setImageResource(R.drawable.rv_loud);
		}
	}
	
	public void SetUpTheStates() {
		if(mRadioManager.IsBluetoothON()){
			mCheckBoxBT.setChecked(true);
		}else{
			mCheckBoxBT.setChecked(false);
		}

		// As with the sound flag, only "0" counts as off.
		if(SmartDeviceBaseApplication.GetNotificationsAlerts().equals("0")){
			mCheckBoxNotifications.setChecked(false);
		}else{
			mCheckBoxNotifications.setChecked(true);
		}
	}

	public void SetupActionBar(){		
		// Locks the screen to portrait and hides the support action bar, which must exist for hide
		// to succeed.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		mActionBar = getSupportActionBar();
		mActionBar.hide();
	}

	@Override
	public void onBackPressed() {		
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		SmartDeviceBaseApplication.SetActivityVisible(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(SmartDeviceBaseApplication.GetCustomAccountManager().IsAccountPresent()){
			SetUpTheStates();
			SmartDeviceBaseApplication.SetActivityVisible(true);
		}else{
			// With no account present, the database is wiped before the sign-in screen is opened.
			SmartDeviceBaseApplication.GetDatabaseManager().MasterClear();
			Intent mIntent = new Intent(this, SignInScreenActivity.class);
			mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(mIntent);
			finish();
		}
	}

	public void RegisterForTagAlerts(View mView){
		// Registration is attempted only with connectivity; checkManifest and checkDevice throw
		// when the manifest or device cannot use GCM, and register runs asynchronously, so the
		// toast shows before any result.
		if(NetworkManager.CheckInternet(this)){
		GCMRegistrar.checkManifest(this);
		GCMRegistrar.checkDevice(this);
		GCMRegistrar.register(this, GenericConstants.PROJECT_ID);
		ToastManager.CustomToast(SettingsScreenActivity.this,"Registering for Tag Alerts");
		}else{
		ToastManager.CustomToast(SettingsScreenActivity.this,"No connection");	
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases what the registrar holds for this screen; the registration for push messages
		// is kept.
		GCMRegistrar.onDestroy(this);
	}
	
}
