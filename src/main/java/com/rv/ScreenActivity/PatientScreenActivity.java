package com.rv.ScreenActivity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.rv.Adapters.AvailableDeviceListAdapter;
import com.rv.Contants.GenericConstants;
import com.rv.DTO.BluetoothDeviceDTO;
import com.rv.DTO.GraphPointDTO;
import com.rv.DTO.PatientDTO;
import com.rv.Graphs.BodyTempGraph;
import com.rv.Managers.FontManager;
import com.rv.Managers.NetworkManager;
import com.rv.Managers.ToastManager;
import com.rv.thermometer.R;

import java.util.Random;

import org.achartengine.GraphicalView;

/**
 * 
 *	This class encapsulates temperature graph of each patient.<br>
 *
 */ 
@SuppressLint("NewApi")
public class PatientScreenActivity extends ActionBarActivity 
{
	/**
     * Counter to control the count on the x axis 
     */ 
	public static int mCounter = 0;
	/**
     * String value to register broadcast of updating graph data
     */ 
	public static String UPDATE_GRAPH = "com.rv.ScreenActivity.PatientScreenActivity.UPDATE_GRAPH";
	
	/**
     * Flag to indicate update to the UI
     */ 
	boolean mUpdateFlag = false;
	/**
     * String value to hold display scale - Celsius/Fahrenheit
     */ 
	String mDisplayAs = " \u2109"; 
	/**
     * ImageView to display mute/unmute state of a patient
     */ 
	ImageView mMuteImageView = null;
	/**
     * Instance of {@link com.rv.DTO.PatientDTO PatientDTO}
     */ 
	PatientDTO mPatientDTO = null;
	/**
     * Instance of {@link android.app.AlertDialog.Builder AlertDialog Builder} 
     */ 
	AlertDialog.Builder mPrompt = null;
	 /**
     * Instance of {@link android.os.Message Message}
     */ 
	Message mMessage = null;
	/**
     * Action bar
     */ 
	public ActionBar mActionBar = null;
	/**
     * List view to display available devices
     */ 
	ListView mAvailableDeviceListView = null;
	/**
     * Instance of {@link com.rv.Adapters.AvailableDeviceListAdapter AvailableDeviceListAdapter}
     */ 
	AvailableDeviceListAdapter mAvailableDeviceListAdapter = null;
	/**
     * Relative layout to show the graph
     */ 
	RelativeLayout mRelativeLayoutGraphHistory = null;
	/**
     * Instance of {@link com.rv.Graphs.BodyTempGraph BodyTempGraph}
     */ 
	BodyTempGraph mBodyTempGraph = null;
	/**
     * Instance of the {@link org.achartengine.GraphicalView GraphicalView}
     */ 
	GraphicalView mGraphicalView = null;
	/**
     * ImageView to hold the state of a patient
     * Depending on the state {@link com.rv.DTO.PatientDTO#getmPatientIsActive}, it will be set using {@link #SetPatientState}
     * If state = 1 {@link com.rv.thermometer.R.drawable.rv_active_state} else {@link com.rv.thermometer.R.drawable.rv_inactive_state}
     */ 
	ImageView mStateImageView = null;
	
	/**
     * Setter method for updating UI
     * @param mData - will be true only when the data have to be updated to UI else false.
     */ 
	public void SetUpdateFlagValue(boolean mData)
	{
		mUpdateFlag = mData;
	}
	
	/**
     * Getter method to check whether the UI is in updating state or not.
     * @return GetUpdateFlagValue - boolean value indicating if the UI is being updated or not.
     */ 
	public boolean GetUpdateFlagValue()
	{
		return mUpdateFlag;
	}
	
	/**
     * Textview to display temperature value
     */ 
	TextView mTemperatureTextView;
	/**
     * Textview to hold patient name
     */ 
	TextView mPatientNameTextView;
	
	 /**
	  * 
     * SeekBar to collect the lower limit value of temperature range of a patient
     */ 
	SeekBar mLowerLimit;
	/**
     * SeekBar to collect the upper limit value of temperature range of a patient
     */ 
	SeekBar mUpperLimit;
	 /**
     * String value to hold the lower limit value of temperature range of a patient
     */ 
	String mLowerLimitValue;
	/**
     * String value to hold the upper limit value of temperature range of a patient
     */ 
	String mUpperLimitValue;
	/**
     * TextView to show the lower limit of temperature range
     */ 
	TextView mLowerLimitValueTextView;
	/**
     * TextView to show the upper limit of temperature range
     */ 
	TextView mUpperLimitValueTextView;

	/**
     * Inner class to handle the dialog which is shown to the user on click on limit button.
     * It will allow user to set the upper and lower limit and on positive click, it will save the input into database.
     * If neither limit is changed, nothing is updated to DB.
     */ 
	public class LimitHandler implements DialogInterface.OnClickListener
	{

		@Override
		public void onClick(DialogInterface dialog, int which) 
		{
			switch (which)
			{
				case DialogInterface.BUTTON_POSITIVE:
					CheckAndWaitForGraphUpdates();
					if((mLowerLimitValue == null) && (mUpperLimitValue == null))
					{
						ToastManager.CustomToast(PatientScreenActivity.this,"Limit/Limits not changed");
						break;
					}
					else  if(Integer.valueOf(mLowerLimitValue != null ? mLowerLimitValue : mPatientDTO.getmPatientTempLowerLimit()) > Integer.valueOf(mUpperLimitValue != null ? mUpperLimitValue : mPatientDTO.getmPatienTempUpperLimit()))
					{
						ToastManager.CustomToast(PatientScreenActivity.this,"Lower limit cannot be greater than upper limit");
						break;
					}
					
					// The fallbacks come after the range check, because the check already
					// substitutes stored values for null sides.
					if(mLowerLimitValue == null)
					{
						mLowerLimitValue = mPatientDTO.getmPatientTempLowerLimit();
						ToastManager.CustomToast(PatientScreenActivity.this,"Lower limit not changed");
					}
					if(mUpperLimitValue == null)
					{
						mUpperLimitValue = mPatientDTO.getmPatienTempUpperLimit();
						ToastManager.CustomToast(PatientScreenActivity.this,"Upper limit not changed");
					}
					UpdateLimits(mLowerLimitValue,mUpperLimitValue);
					break;
					
				case DialogInterface.BUTTON_NEGATIVE:
					CheckAndWaitForGraphUpdates();
					// Cancelling discards moved bars. The limit strings stay set until the next
					// GetTemperatureLimitsView call resets them to null.
					dialog.dismiss();
					break;
				default : break;
			}	
		}
	}
	
	/**
     * Handler which updates body temperature<br>
     * Message will be sent when the body temp data has to be updated and 
     * it will be received here to update the data
     */
	public Handler mPatientScreenHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			SetUpdateFlagValue(true);
			msg.getData().get("update"); 
			if(msg.getData().get("update").equals("update_graph"))
			{
				
			}else if(msg.getData().get("update").equals("update_body_temp_value"))
			{
				String mTempString = msg.getData().getString("temp_data");
				String mData;
				
				if(mDisplayAs.equals(" \u2103"))
				{
					Double mDoubleData = Double.valueOf(mTempString); 
					// Incoming values are always Fahrenheit, so they are converted only for
					// display; e.g. 100 gives (100 - 32) * 5 / 9 = 37.777…, shown as "37.77" after
					// the cut below.
					double degree = ((mDoubleData - 32) * 5 )/ 9;
					mData = ""+ degree;
				}else
				{
					mData = mTempString;
				}
				StringBuilder mTempStringBuilder = new StringBuilder(mData);
				mTempStringBuilder.setLength(5);
				mTemperatureTextView.setText(new String(mTempStringBuilder)+mDisplayAs);
				
				
				// The plotted point is always taken from the Fahrenheit input, not from the
				// converted display value, so the graph stays in one scale whichever scale is
				// shown.
				StringBuilder mTemperaturePointStringBuilder = new StringBuilder(mTempString);
				mTemperaturePointStringBuilder.setLength(5);
				GraphPointDTO mTempGraphPointDTO = new GraphPointDTO();
				// mCounter is static and never reset here, so x positions keep growing across
				// updates and across instances of this screen.
				mTempGraphPointDTO.setX(mCounter);
				mTempGraphPointDTO.setY(Double.valueOf(""+mTemperaturePointStringBuilder));
				String mTime = msg.getData().getString("timestamp");
				// The timestamp must hold a space between date and time, or indexing [1] throws.
				// The first 8 characters of the time part are kept, e.g. "12:04:33" from
				// "12:04:33.120".
				String[] mTempArray = mTime.split(" ");
				StringBuilder mStringBuiler = new StringBuilder(mTempArray[1]);
				mStringBuiler.setLength(8);
				
				GetBodyTempGraph().AddPoint(mTempGraphPointDTO,Double.valueOf(mPatientDTO.getmPatientTempLowerLimit()),Double.valueOf(mPatientDTO.getmPatienTempUpperLimit()),""+mStringBuiler);
				GetBodyTempGraph().UpdateGraphAreaColor(mPatientDTO.getmPatientTempLowerLimit(),mPatientDTO.getmPatienTempUpperLimit());
				mGraphicalView.repaint();
				mCounter++;
				SetUpdateFlagValue(false);
			}
		}
		
	};
	
	/**
	 * Broadcast receiver to handle update to the UI.<br>
	 * 
	 * Body temperature update will be received by the broadcaster and the update request will be sent to handler for processing
	 */
	public BroadcastReceiver mGraphBroadcastReceiver = new BroadcastReceiver() 
	{
		@Override
		public void onReceive(Context mContext, Intent mIntent) 
		{
			Bundle mDataBundle = mIntent.getExtras();
			// Broadcasts for other patients are ignored. A missing patient_id extra makes this
			// call throw.
			if(mDataBundle.getString("patient_id").equals(mPatientDTO.getmPatientID()))
			{
				String mPoint = mDataBundle.getString("body_temp");
				
				// Empty or missing readings are dropped. Only non-empty values reach the handler,
				// which parses them as doubles.
				if(mPoint != null && !mPoint.equals("") && !mPoint.equals(null))
				{
					Message mTempMessage = mPatientScreenHandler.obtainMessage();
					Bundle mBundle = new Bundle();
					mBundle.putString("update", "update_body_temp_value");
					mBundle.putString("temp_data", mPoint);
					mBundle.putString("timestamp", mDataBundle.getString("timestamp"));
					mTempMessage.setData(mBundle);
					mPatientScreenHandler.sendMessage(mTempMessage);
				}
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rv_patient_screen);
		mPatientDTO = (PatientDTO) getIntent().getExtras().getSerializable("patient");
		
		// This lookup must come before SetupActionBar, which passes mMuteImageView to
		// SetTheMuteIcon.
		mMuteImageView = (ImageView) findViewById(R.id.imageView3);
		SetupActionBar();
		
		mTemperatureTextView = (TextView) findViewById(R.id.textView1);
		FontManager.SetCustomFont(mTemperatureTextView,getResources().getAssets(), FontManager.CONTENT_TYPE_12);
		
		mRelativeLayoutGraphHistory = (RelativeLayout) findViewById(R.id.relativeLayout1);
		// The graph object must exist before GetGraphicalView builds its view. removeAllViews
		// leaves the graph as the layout's only child.
		mBodyTempGraph = new BodyTempGraph();
		mRelativeLayoutGraphHistory.removeAllViews();
		mRelativeLayoutGraphHistory.addView(GetGraphicalView());
		
		
		// Only the app's own broadcasts reach the receiver: not exported where the system allows it,
		// else guarded by the app's signature permission.
		if (Build.VERSION.SDK_INT >= 33) registerReceiver(mGraphBroadcastReceiver, new IntentFilter(UPDATE_GRAPH), Context.RECEIVER_NOT_EXPORTED);
		else registerReceiver(mGraphBroadcastReceiver, new IntentFilter(UPDATE_GRAPH), "com.rv.thermometer.permission.UPDATE", null);
		
		
		String mSQL = "select * from device_pool_management_table where patient_id = '"+mPatientDTO.getmPatientID()+"';";
		Cursor mCursor = SmartDeviceBaseApplication.GetDatabaseManager().SelectOperation(mSQL);
		if(mCursor != null && mCursor.getCount() > 0)
		{
			Double mRandomTempValue = 95 + new Random().nextDouble();
			StringBuilder mRandomTempText = new StringBuilder(""+mRandomTempValue);
			mRandomTempText.setLength(4);
			mTemperatureTextView.setText(mRandomTempText.toString()+" \u2109");
			mCursor.close();
		}
	}
	
	/**
	 * Method to toggle patient's state between active and inactive.
	 * It will update the DB and UI is updated accordingly
	 * 
	 * @param mView
	 */
	public void PatientState(View mView)
	{
		ContentValues mContentValues;
		// The DTO is changed before the database write and before SetPatientState, which reads the
		// DTO to pick the icon.
		if(mPatientDTO.getmPatientIsActive().equals("1"))
		{
			mContentValues = new ContentValues();
			mContentValues.put("is_active", "0");
			
			mPatientDTO.setmPatientIsActive("0");
			// Deactivating a patient also releases its active devices. Activating only reminds the
			// user to attach a patch and assigns nothing.
			DetachAssignedDevices();
		}else
		{
			mContentValues = new ContentValues();
			mContentValues.put("is_active", "1");
			
			mPatientDTO.setmPatientIsActive("1");
			PromptUserToAttachPatch();
		}
		String mWhere = "patient_id = '"+mPatientDTO.getmPatientID()+"'";
		SmartDeviceBaseApplication.GetDatabaseManager().UpdateOperation("patient_table", mContentValues, mWhere);
		
		SetPatientState();
	}
	
	/**
	 * Method to set the icon for the patient state.
	 * It can be one of the states 
	 * <ul>
	 * <li>{@link com.rv.thermometer.R.drawable.rv_active_state}</li> 
	 * <li>{@link com.rv.thermometer.R.drawable.rv_inactive_state}</li> 
	 * </ul>
	 */
	public void SetPatientState()
	{
		// Any value other than "1" shows the inactive icon.
		if(mPatientDTO.getmPatientIsActive().equals("1"))
		{
			mStateImageView.setImageResource(R.drawable.rv_active_state);
		}else
		{
			mStateImageView.setImageResource(R.drawable.rv_inactive_state);
		}
	}
	
	/**
	 * Method to detach the assigned device of the patient.<br>
	 * 
	 * Only proceeds if the patient has an active device assigned.
	 */
	public void DetachAssignedDevices()
	{
		String mSQL = "select * from device_pool_management_table where is_active = '1' and patient_id = '"+mPatientDTO.getmPatientID()+"';";
		Cursor mCursor = SmartDeviceBaseApplication.GetDatabaseManager().SelectOperation(mSQL);
		if(mCursor != null && mCursor.getCount() > 0)
		{
			ContentValues mContentValues = new ContentValues();
			mContentValues.put("is_active", "0");
			
			String mWhere = "patient_id = '"+mPatientDTO.getmPatientID()+"'";
			// This sets every device row for the patient to inactive, not only the active ones
			// found by the query. The toast appears only if some row changed.
			int mResult = SmartDeviceBaseApplication.GetDatabaseManager().UpdateOperation("device_pool_management_table", mContentValues, mWhere);
			if(mResult > 0)
			{
				ToastManager.ToastMessage("Detaching assigned patch, if any");
			}
		}
	}
	
	/**
	 * Method to prompt user to attach patch to the patient.<br>
	 * 
	 * The prompt is shown only if the patient has no active device assigned.
	 */
	public void PromptUserToAttachPatch()
	{
		String mSQL = "select * from device_pool_management_table where is_active = '1' and patient_id = '"+mPatientDTO.getmPatientID()+"';";
		Cursor mCursor = SmartDeviceBaseApplication.GetDatabaseManager().SelectOperation(mSQL);
		// A null cursor counts as "no active device", so the reminder is shown then too.
		if(mCursor == null || mCursor.getCount() <= 0)
		{
			ToastManager.ToastMessage("Don't forget to attach patch");
		}
	}
	
	/**
	 * Method to get the Graphical View of the body temperature graph.
	 */
	public GraphicalView GetGraphicalView()
	{
		// Each call builds a new view from the same graph and stores it in mGraphicalView. The
		// handler repaints whichever view was built last.
		mGraphicalView = GetBodyTempGraph().getView(this);
		mGraphicalView.repaint();
		return mGraphicalView;
	}
	
	/**
	 * Method to get the Body Temperature Graph object if already present else create new
	 */
	public BodyTempGraph GetBodyTempGraph()
	{
		// The graph is created lazily, so calls made before onCreate's assignment still get an
		// instance.
		if(mBodyTempGraph == null)
		{
			mBodyTempGraph = new BodyTempGraph();
		}
		return mBodyTempGraph;
	}
	
	/**
	 * Method to convert the temperature value to Celsius/Fahrenheit.
	 * 
	 * It toggles the display scale and sends the displayed value, in Fahrenheit, to the handler for updating.
	 * 
	 * @param mView
	 */
	public void ConvertScale(View mView)
	{
		String mTemperatureString = mTemperatureTextView.getText().toString();
		if(mDisplayAs.equals(" \u2109"))
		{
			mDisplayAs = " \u2103";
		}else
		{
			mDisplayAs = " \u2109";
			// Switching back to Fahrenheit converts the shown Celsius text. This is lossy after
			// truncation: "37.77" gives 37.77 * 9 / 5 + 32 = 99.986, shown as "99.98".
			mTemperatureString = ""+ ((Double.valueOf(mTemperatureString.split(" ")[0]) * 9 / 5) + 32);
		}
		// When switching to Celsius the string still holds the Fahrenheit text, e.g. "98.6 ℉".
		// Splitting on the space drops the unit so the handler receives a bare number.
		String[] mConversion = mTemperatureString.split(" ");
		mMessage = mPatientScreenHandler.obtainMessage();
		Bundle mBundle = new Bundle();
		mBundle.putString("temp_data", mConversion[0]);
		mBundle.putString("update", "update_body_temp_value");
		mBundle.putString("timestamp", NetworkManager.GetTimeStamp());
		mMessage.setData(mBundle);
		// The handler plots every update_body_temp_value message, so each scale toggle also adds a
		// graph point and advances mCounter.
		mPatientScreenHandler.sendMessage(mMessage);
	}
	
	/**
	 * Method to navigate to settings screen.
	 * 
	 * @param mView
	 */
	public void GotoSettingsScreen(View mView)
	{
		Intent mIntent = new Intent(this,SettingsScreenActivity.class);
		startActivity(mIntent);
	}
	
	/**
	 * Method to set up action bar 
	 * It will set action bar layout and update patient name
	 */
	public void SetupActionBar()
	{
		mActionBar = getSupportActionBar();
		mActionBar.setHomeButtonEnabled(false);
		mActionBar.setDisplayShowCustomEnabled(true); 
		mActionBar.setDisplayShowTitleEnabled(false);
		mActionBar.setDisplayShowHomeEnabled(false);
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mActionBarView = inflater.inflate(R.layout.rv_patient_screen_action_bar, null);
		
		mStateImageView = (ImageView) mActionBarView.findViewById(R.id.imageView1);
		
		SetTheMuteIcon(mMuteImageView);
		mPatientNameTextView = (TextView) mActionBarView.findViewById(R.id.rv_patient_screen_patient_name);
		mPatientNameTextView.setText(mPatientDTO.getmPatientName());
		// The custom view is attached after its children are filled, so the patient name and state
		// icon are ready when the bar shows it.
		mActionBar.setCustomView(mActionBarView);
	}
	
	/**
	 * Method to set the Mute icon - Silent or Loud
	 * The icon set can be one of  
	 * <ul>
	 * <li>{@link com.rv.thermometer.R.drawable.rv_silent}</li> 
	 * <li>{@link com.rv.thermometer.R.drawable.rv_loud}</li> 
	 * </ul>
	 * @param mImageView
	 */
	public void SetTheMuteIcon(ImageView mImageView)
	{
		// Any value other than "0" shows the loud icon.
		if(mPatientDTO.getmPatienMute().equals("0"))
		{
			mImageView.setImageResource(R.drawable.rv_silent);
		}else
		{
			mImageView.setImageResource(R.drawable.rv_loud);
		}
	}
	
	/**
	 * Method to allow user to view or edit patient profile
	 * 
	 * @param mView
	 */
	public void ViewOrEditPatientProfile(View mView)
	{
		Intent mIntent = new Intent(this,AddPatientScreenActivity.class);
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("patient_dto", mPatientDTO);
		mIntent.putExtras(mBundle);
		startActivity(mIntent);
	}
	
	@Override
	protected void onStart() 
	{
		super.onStart();
	}
	@Override
	public void onBackPressed() 
	{
		// Back only finishes this activity. Nothing is saved here.
		finish();
	}
	
	/**
	 * Method to display available smart device list.
	 * 
	 * This method will pop up a dialog to display available devices. <br>
	 * Based on user selection, device management table is updated and UI is updated.
	 * 
	 * @param mView
	 */
	public void AddOrReplaceSmartDevice(View mView)
	{
		mPrompt = null;
		mPrompt = new AlertDialog.Builder(this);
		mPrompt.setTitle(R.string.rv_patient_add_replace_device);
		mPrompt.setIcon(R.drawable.rv_information_icon);
		
		mAvailableDeviceListAdapter = new AvailableDeviceListAdapter(this);
		if(mAvailableDeviceListAdapter.GetDeviceCount() > 0)
		{
			// GetAvailableDevicesView replaces mAvailableDeviceListAdapter with the adapter bound
			// to the list. The OK handler reads the selection from that adapter, not the one
			// created above.
			mPrompt.setView(GetAvailableDevicesView());
		}else
		{
			// With no devices the adapter is nulled. The OK handler then builds a new one and only
			// proceeds if devices exist by then.
			mPrompt.setMessage("No devices available");
			mAvailableDeviceListAdapter = null;
		}
		
		mPrompt.setPositiveButton(R.string.rv_general_ok,new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				if(mAvailableDeviceListAdapter== null)
				{
					mAvailableDeviceListAdapter = new AvailableDeviceListAdapter(PatientScreenActivity.this);
				}
				
				if(mAvailableDeviceListAdapter.GetDeviceCount() > 0)
				{
					if(mAvailableDeviceListAdapter.GetSelectedMACID() != null)
					{
						// The selected device's rows are deactivated first, so it stays active for
						// no other patient.
						String mWhere = "mac_id = '"+mAvailableDeviceListAdapter.GetSelectedMACID()+"'";
						ContentValues mContentValues = new ContentValues();
						mContentValues.put("is_active", "0");
						
						SmartDeviceBaseApplication.GetDatabaseManager().UpdateOperation("device_pool_management_table", mContentValues, mWhere);
						
						// Then this patient's own rows are deactivated, so after the insert below
						// exactly one active row links this patient and device.
						mWhere = "patient_id = '"+mPatientDTO.getmPatientID()+"'";
						SmartDeviceBaseApplication.GetDatabaseManager().UpdateOperation("device_pool_management_table", mContentValues, mWhere);
						mContentValues.clear();
						
						mContentValues.put("patient_id", mPatientDTO.getmPatientID());
						mContentValues.put("mac_id", mAvailableDeviceListAdapter.GetSelectedMACID());
						mContentValues.put("timestamp", NetworkManager.GetTimeStamp());
						mContentValues.put("is_active", "1");
						SmartDeviceBaseApplication.GetDatabaseManager().InsertOperation("device_pool_management_table", mContentValues);
						
						// This re-reads the active row just inserted, so the DTO reflects the
						// database rather than the selection.
						mPatientDTO.setmBluetoothDeviceDTO(PatientScreenGetDeviceAttachedToPatient(mPatientDTO.getmPatientID()));
						
						String mPatientWhereClause = "patient_id = '"+mPatientDTO.getmPatientID()+"'";
						mContentValues.clear();
						mContentValues.put("is_active", "1");
						int mUpdateOperationResult = SmartDeviceBaseApplication.GetDatabaseManager().UpdateOperation("patient_table", mContentValues, mPatientWhereClause);
						// The patient is marked active in memory and on screen only if the
						// patient_table update matched a row.
						if(mUpdateOperationResult > 0)
						{
							mPatientDTO.setmPatientIsActive("1");
							SetPatientState();
						}
						ToastManager.ToastMessage("Successfully assigned device");
						
					}else
					{
						ToastManager.ToastMessage("No device selected");
					}
				}
				// The adapter is cleared after every OK so the next dialog builds a fresh list and
				// selection.
				mAvailableDeviceListAdapter = null; 
			}
		});
		
		mPrompt.show();
	}
	
	/**
	 * Utility method to return the view to be populated in the dialog box
	 * 
	 * @return mView - View to be displayed in the dialog box - list of devices available, if any
	 */
	public View GetAvailableDevicesView()
	{
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mView = inflater.inflate(R.layout.rv_available_device_list, null);
		mAvailableDeviceListView = (ListView) mView.findViewById(R.id.rv_available_device_list);
		
		mAvailableDeviceListAdapter = new AvailableDeviceListAdapter(this);
		mAvailableDeviceListView.setAdapter(mAvailableDeviceListAdapter);
		mAvailableDeviceListView.setOnItemClickListener(mAvailableDeviceListAdapter);
		
		return mView;
	}
	
	/**
	 * Method to return the {@link com.rv.DTO.BluetoothDeviceDTO} object assigned to the patient
	 * 
	 * @param mPatientID
	 * @return BluetoothDeviceDTO - the bluetooth device attached to the patient - can be null if no device attached
	 */
	public BluetoothDeviceDTO PatientScreenGetDeviceAttachedToPatient(String mPatientID)
	{
		BluetoothDeviceDTO mBluetoothDeviceDTO = null;
		String mSQL = "select * from device_pool_management_table where is_active = '1' and patient_id = '"+mPatientID+"';";
		Cursor mCursor = SmartDeviceBaseApplication.GetDatabaseManager().SelectOperation(mSQL);
		if(mCursor != null && mCursor.getCount() > 0)
		{
			// Only the first active row is used if several match.
			mCursor.moveToFirst();
			mBluetoothDeviceDTO = new BluetoothDeviceDTO();
			mBluetoothDeviceDTO.setmBluetoothDevicePatientID(mCursor.getString(mCursor.getColumnIndex("patient_id")));
			mBluetoothDeviceDTO.setmBluetoothDeviceMACID(mCursor.getString(mCursor.getColumnIndex("mac_id")));
			mBluetoothDeviceDTO.setmBluetoothDeviceIsActive(mCursor.getString(mCursor.getColumnIndex("is_active")));
			mCursor.close();
		}
		return mBluetoothDeviceDTO;
	}
	
	/**
	 * Method to navigate to subscriber list Screen
	 * @param mView
	 */
	public void GotoSubscriberScreen(View mView)
	{
		Intent mIntent = new Intent(SmartDeviceBaseApplication.GetSmartDeviceBaseContext(), SubscriberListScreenActivity.class);
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("patient_dto", mPatientDTO);
		mIntent.putExtras(mBundle);
		startActivity(mIntent);
	}
	
	/**
	 * Method to navigate to device history screen
	 * 
	 * @param mView
	 */
	public void GotoDeviceHistory(View mView)
	{
		Intent mDeviceHistoryIntent = new Intent(SmartDeviceBaseApplication.GetSmartDeviceBaseContext(),DeviceHistoryScreenActivity.class);
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("patient_dto", mPatientDTO);
		mDeviceHistoryIntent.putExtras(mBundle);
		startActivity(mDeviceHistoryIntent);
	}
	
	/**
	 * Method to navigate to notes screen
	 * 
	 * @param mView
	 */
	public void GotoNotesScreen(View mView)
	{
		Intent mNotesIntent = new Intent(SmartDeviceBaseApplication.GetSmartDeviceBaseContext(),NoteListScreenActivity.class);
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("patient_dto", mPatientDTO);
		mNotesIntent.putExtras(mBundle);
		startActivity(mNotesIntent);
	}
	
	/**
	 * Method to view last one day history<br>
	 * 
	 * Before navigating, the body temperature log is queried to check if there
	 * is enough data to plot.
	 * @param mView
	 */
	public void ViewOneDayData(View mView)
	{
		String mSQL = "select * from body_temp_log_table where patient_id = '"+mPatientDTO.getmPatientID()+"';";
		Cursor mCursor = SmartDeviceBaseApplication.GetDatabaseManager().SelectOperation(mSQL);
		// More than two log rows, so at least three, are needed before the history screen opens.
		// The same threshold is used by the other View* methods.
		if((mCursor != null) && (mCursor.getCount() > 2))
		{
			mCursor.close();
			Intent mViewOnlyIntent = new Intent(SmartDeviceBaseApplication.GetSmartDeviceBaseContext(),ViewOnlyPatientScreenActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putSerializable("patient_dto", mPatientDTO);
			mBundle.putInt("view_in", GenericConstants.VIEW_ONE_DAY);
			mViewOnlyIntent.putExtras(mBundle);
			startActivity(mViewOnlyIntent);
		}else
		{
			ToastManager.ToastMessage("Not Enough data to plot");
			
		}
	}
	
	/**
	 * Method to view last one hour history<br>
	 * 
	 * Before navigating, the body temperature log is queried to check if there
	 * is enough data to plot.
	 * 
	 * @param mView
	 */
	public void ViewOneHourData(View mView)
	{
		String mSQL = "select * from body_temp_log_table where patient_id = '"+mPatientDTO.getmPatientID()+"';";
		Cursor mCursor = SmartDeviceBaseApplication.GetDatabaseManager().SelectOperation(mSQL);
		// Same three-row minimum as ViewOneDayData. Only the "view_in" value differs.
		if((mCursor != null) && (mCursor.getCount() > 2))
		{
			mCursor.close();
			Intent mViewOnlyIntent = new Intent(SmartDeviceBaseApplication.GetSmartDeviceBaseContext(),ViewOnlyPatientScreenActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putInt("view_in", GenericConstants.VIEW_ONE_HOUR);
			mBundle.putSerializable("patient_dto", mPatientDTO);
			mViewOnlyIntent.putExtras(mBundle);
			startActivity(mViewOnlyIntent);
		}else
		{
			ToastManager.ToastMessage("Not Enough data to plot");
		}
	}
	
	/**
	 * Method to view last one minute history<br>
	 * 
	 * Before navigating, the body temperature log is queried to check if there
	 * is enough data to plot.
	 * 
	 * @param mView
	 */
	public void ViewOneMinuteData(View mView)
	{
		String mSQL = "select * from body_temp_log_table where patient_id = '"+mPatientDTO.getmPatientID()+"';";
		Cursor mCursor = SmartDeviceBaseApplication.GetDatabaseManager().SelectOperation(mSQL);
		// Same three-row minimum. "view_in" selects the one-minute window.
		if((mCursor != null) && (mCursor.getCount() > 2))
		{
			mCursor.close();
			Intent mViewOnlyIntent = new Intent(SmartDeviceBaseApplication.GetSmartDeviceBaseContext(),ViewOnlyPatientScreenActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putInt("view_in", GenericConstants.VIEW_ONE_MIN);
			mBundle.putSerializable("patient_dto", mPatientDTO);
			mViewOnlyIntent.putExtras(mBundle);
			startActivity(mViewOnlyIntent);
		}else
		{
			ToastManager.ToastMessage("Not Enough data to plot");
		}
	}
	
	/**
	 * Method to view full history if present.<br>
	 * 
	 * Before navigating, the body temperature log is queried to check if there
	 * is enough data to plot.
	 * @param mView
	 */
	public void ViewGraphHistory(View mView)
	{
		String mSQL = "select * from body_temp_log_table where patient_id = '"+mPatientDTO.getmPatientID()+"';";
		Cursor mCursor = SmartDeviceBaseApplication.GetDatabaseManager().SelectOperation(mSQL);
		// Same three-row minimum. "view_in" is VIEW_DEFAULT for the full history.
		if((mCursor != null) && (mCursor.getCount() > 2))
		{
			mCursor.close();
			Intent mViewOnlyIntent = new Intent(SmartDeviceBaseApplication.GetSmartDeviceBaseContext(),ViewOnlyPatientScreenActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putInt("view_in", GenericConstants.VIEW_DEFAULT);
			mBundle.putSerializable("patient_dto", mPatientDTO);
			mViewOnlyIntent.putExtras(mBundle);
			startActivity(mViewOnlyIntent);
		}else
		{
			ToastManager.ToastMessage("Not Enough data to plot");
		}
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();
		// This is paired with onResume, which sets visibility true only when an account is
		// present.
		SmartDeviceBaseApplication.SetActivityVisible(false);
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		// Without an account the local database is wiped and the user is sent to sign in.
		// CLEAR_TOP with NEW_TASK removes this screen from the stack.
		if(SmartDeviceBaseApplication.GetCustomAccountManager().IsAccountPresent())
		{
			SmartDeviceBaseApplication.SetActivityVisible(true);
			// mStateImageView is set in SetupActionBar during onCreate, so this runs only after
			// the action bar is built.
			SetPatientState();
		}else
		{
			SmartDeviceBaseApplication.GetDatabaseManager().MasterClear();
			Intent mIntent = new Intent(this,SignInScreenActivity.class);
			mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(mIntent);
			finish();
		}
	}	
	
	/**
	 * Method to get the view of dialog box to get input from the user for lower and upper range of temperature 
	 * 
	 * @return mView - View to be displayed in the dialog box
	 */
	public View GetTemperatureLimitsView()
	{
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mView  = inflater.inflate(R.layout.rv_limits_layout, null,false);
		
		mLowerLimit = (SeekBar) mView.findViewById(R.id.seekBar1);
		mUpperLimit = (SeekBar) mView.findViewById(R.id.seekBar2);
		mLowerLimitValueTextView = (TextView) mView.findViewById(R.id.rv_lower_limit_value);
		mUpperLimitValueTextView = (TextView) mView.findViewById(R.id.rv_upper_limit_value);
		
		// Null marks "not moved since the dialog opened". LimitHandler relies on this to tell
		// changed limits from unchanged ones.
		mLowerLimitValue = null;
		mUpperLimitValue = null;
		try
		{
			// Stored limits of zero or less leave the bar at its layout default. Non-numeric
			// stored limits throw NumberFormatException, and the catch below shows both as 0.
			if(Integer.valueOf(mPatientDTO.getmPatienTempUpperLimit()) > 0)
			{
				mUpperLimit.setProgress(Integer.valueOf(mPatientDTO.getmPatienTempUpperLimit()));
				mUpperLimitValueTextView.setText(""+ Integer.valueOf(mPatientDTO.getmPatienTempUpperLimit()));
			}
			if(Integer.valueOf(mPatientDTO.getmPatientTempLowerLimit()) > 0)
			{
				mLowerLimit.setProgress(Integer.valueOf(mPatientDTO.getmPatientTempLowerLimit()));
				mLowerLimitValueTextView.setText(""+Integer.valueOf(mPatientDTO.getmPatientTempLowerLimit()));	
			}
		}catch (Exception e) 
		{
			mUpperLimit.setProgress(0);
			mLowerLimit.setProgress(0);
			mUpperLimitValueTextView.setText("0");
			mLowerLimitValueTextView.setText("0");
		}
		
		mLowerLimit.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) 
			{
				// The value is captured only when the touch ends. It is read from the text view,
				// so the 93 floor below is what gets saved, not the raw progress.
				mLowerLimitValue = mLowerLimitValueTextView.getText().toString();
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) 
			{
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
			{
				// Progress below 93 is shown, and later saved, as 93, so no limit below 93 can be
				// entered through this bar.
				if(progress < 93)
				{
					mLowerLimitValueTextView.setText("93");
				}else
				{
					mLowerLimitValueTextView.setText(""+ progress);
				}
			}
		});
		
		mUpperLimit.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) 
			{
				mUpperLimitValue = mUpperLimitValueTextView.getText().toString();
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) 
			{
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
			{
				if(progress < 93)
				{
					mUpperLimitValueTextView.setText("93");
				}else
				{
					mUpperLimitValueTextView.setText(""+ progress);
				}
			}
		});
		return mView;
	}
	
	/**
	 * Method to display dialog box with lower and upper limit for temperature range of a patient.<br>
	 * 
	 * It will call the handler {@link com.rv.ScreenActivity.PatientScreenActivity.LimitHandler LimitHandler}
	 * 
	 * @param mView
	 */
	public void SetTemperatureLimits(View mView)
	{
		CheckAndWaitForGraphUpdates();
		AlertDialog.Builder mLimitsPrompt = new AlertDialog.Builder(this);
	
		mLimitsPrompt.setTitle(R.string.limit_dialog_title);
		mLimitsPrompt.setView(GetTemperatureLimitsView());
		LimitHandler mLimitHandler = new LimitHandler();
		mLimitsPrompt.setPositiveButton(R.string.limit_device_dialog_positve_button, mLimitHandler);
		mLimitsPrompt.setNegativeButton(R.string.limit_device_dialog_negative_button, mLimitHandler);
		mLimitsPrompt.show();
	}
	
	/**
	 * Method to check if the graph is being updated or not.
	 * <br>
	 * It busy-waits until the graph update has finished.
	 */
	public void CheckAndWaitForGraphUpdates()
	{
		if(GetUpdateFlagValue())
		{
			ToastManager.ToastMessage("Updating .. please wait");
		}
		while(GetUpdateFlagValue())
		{
			
		}
	}
	
	/**
	 * Method to update the custom lower and upper limit of temperature range to a patient
	 * 
	 * @param mLowerLimit - new lower limit
	 * @param mUpperLimit - new upper limit
	 */
	public void UpdateLimits(String mLowerLimit, String mUpperLimit)
	{
		ContentValues mContentValues = new ContentValues();
		mContentValues.put("temp_lower_limit", mLowerLimit);
		mContentValues.put("temp_upper_limit", mUpperLimit);
		int mResult = SmartDeviceBaseApplication.GetDatabaseManager().UpdateOperation("patient_table", mContentValues, "patient_id = '"+mPatientDTO.getmPatientID()+"'");
		// The in-memory DTO and the graph limits change only when the database update matched a
		// row, so the screen stays in step with patient_table.
		if(mResult > 0)
		{
			mPatientDTO.setmPatienTempUpperLimit(mUpperLimit);
			mPatientDTO.setmPatientTempLowerLimit(mLowerLimit);
			// Limits are stored as strings and re-parsed as doubles for the graph.
			double LowerLimit = Double.valueOf(mPatientDTO.getmPatientTempLowerLimit());
			double UpperLimit = Double.valueOf(mPatientDTO.getmPatienTempUpperLimit());
			GetBodyTempGraph().UpdateGraphLimits(LowerLimit, UpperLimit);
		}
	}
	
	/**
	 * Method to toggle the mute state of a patient.<br>
	 * When the patient is being muted, the text to speech output is muted as well.
	 * 
	 * The patient is updated in {@link #mPatientDTO} and DB 
	 * and UI is updated accordingly
	 * 
	 * @param mView
	 */
	public void MuteThePatient(View mView)
	{
		// "0" means muted (SetTheMuteIcon shows rv_silent for it), so text to speech is muted only
		// on the "1" to "0" transition.
		if(mPatientDTO.getmPatienMute().equals("1"))
		{
			SmartDeviceBaseApplication.GetTextToSpeechManager().Mute();
		}
		String mMute;
		if(mPatientDTO.getmPatienMute().equals("0"))
		{
			mMute = "1";
		}else
		{
			mMute = "0";
		}
		mPatientDTO.setmPatienMute(mMute);
		String mWhere = "patient_id = '"+mPatientDTO.getmPatientID()+"'";
		ContentValues mContentValues = new ContentValues();
		mContentValues.put("mute",mMute);
		SmartDeviceBaseApplication.GetDatabaseManager().UpdateOperation("patient_table", mContentValues, mWhere);
		SetTheMuteIcon(mMuteImageView);
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		unregisterReceiver(mGraphBroadcastReceiver);
	}
}
