/*
 * Shows the home screen's patient list and the actions a user can take on each patient. A search
 * field (shown or hidden by a checkbox), a per-row context menu and a popup menu all work on one
 * HomeScreenListAdapter. Every refresh calls RefreshList(LIST_TYPE) and then notifyDataSetChanged.
 * Refreshes come from lifecycle callbacks, menu choices, and a broadcast receiver that passes
 * update intents to a main-thread Handler. A context-menu choice stores its row in
 * mSelectedPatientDTO, which the later dialogs, LimitHandler and UpdateLimits read. Local data
 * goes through SmartDeviceBaseApplication's database manager, and server requests go to async
 * tasks as Bundles.
 */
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
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.PopupMenu;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.rv.Adapters.HomeScreenListAdapter;
import com.rv.Adapters.SharePatientListAdapter;
import com.rv.AsynchTasks.DiscardPatientAsynchTask;
import com.rv.AsynchTasks.RequestNewDataAsynchTask;
import com.rv.AsynchTasks.SharePatientFolderAsynchTask;
import com.rv.Contants.GenericConstants;
import com.rv.DTO.PatientDTO;
import com.rv.DTO.ShareAccountDTO;
import com.rv.Managers.ToastManager;
import com.rv.scanners.ScannerBelowLollipop;
import com.rv.scanners.ScannerLollipopAndAbove;
import com.rv.thermometer.R;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Most view fields are filled in onCreate or when a dialog is built. Dialog callbacks run later,
 * so they read the fields that were current when the button was pressed.
 */
@SuppressLint("NewApi")
public class HomeScreenActivity extends ActionBarActivity {

	public ActionBar mActionBar;
	public CheckBox mSearchCheckbox;
	public ListView mListView;
	public ImageView mBtnRefresh;

	/**
	 * Serves as the list's data source, its item click listener and the filter target of the
	 * search view; every refresh in this activity goes through it.
	 */
	HomeScreenListAdapter mHomeScreenListAdapter;
	ListView mShowAllUsersListView;
	AlertDialog.Builder mShowAllUsers = null;
	SearchView mSearchView;
	SearchView mSearchViewShareUsers = null;
	/**
	 * Null until a context-menu item is chosen. After that it holds the row that the watchlist,
	 * discard, share, edit and remove flows act on.
	 */
	PatientDTO mSelectedPatientDTO = null;
	/**
	 * Replaced on every GetRemarkView call, so the discard dialog's positive button reads the
	 * field from the dialog built most recently.
	 */
	EditText mRemarkEditText = null;
	SharePatientListAdapter mSharePatientListAdapter;
	View mAllUsersView;
	/**
	 * The seek bars and labels are rebuilt on each GetTemperatureLimitsView call.
	 */
	SeekBar mLowerLimit, mUpperLimit;
	TextView mLowerLimitValueTextView, mUpperLimitValueTextView;
	/**
	 * Null means the user has not released that seek bar since the limits dialog was built;
	 * LimitHandler uses this to fall back to the stored limit.
	 */
	String mLowerLimitValue, mUpperLimitValue;
	ScannerBelowLollipop mScannerBelowLollipop;
	ScannerLollipopAndAbove mScannerLollipopAndAbove;
	String mAddress;
	String mResult = "";
	AlertDialog.Builder mPrompt;
	boolean mHasShownTheDialog = false;
	Message mMessage = null;
	/**
	 * Passed to every RefreshList and SearchPattern call. The popup menu changes it, and each
	 * onResume resets it to ACTIVE_PATIENTS.
	 */
	public int LIST_TYPE = GenericConstants.ACTIVE_PATIENTS;
	/**
	 * Static, so it survives new instances of this activity within the same process; onStart
	 * launches the add-device screen at most once per process.
	 */
	static boolean mShownAddDeviceScreen = false;

	public static final int UPDATE_LIST = 2;
	/**
	 * The receiver filters on this action, and the intent must carry an "update" string extra,
	 * because onReceive dereferences it directly.
	 */
	public static final String BROADCAST_RECEIVER_UPDATE_SCREEN = "com.rv.ScreenActivity.BROADCAST_RECEIVER_UPDATE_SCREEN";

	/**
	 * Builds the list, search view and checkbox toggle, then registers
	 * mHomeScreenBroadcastReceiver. On API 33 and up it is registered as not exported; below that
	 * it requires a custom permission from the sender. onDestroy unregisters it, so the two calls
	 * must stay paired.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		
		setContentView(R.layout.rv_home_screen_list);

		/*
		 * Adding custom action bar
		 */
		SetupActionBar();

		/*
		 * Setting up the patient list
		 */
		mHomeScreenListAdapter = new HomeScreenListAdapter(
				HomeScreenActivity.this, LIST_TYPE);
		mListView = (ListView) findViewById(R.id.homescreenlist);
		// The adapter is also the item click listener, so taps on rows are handled inside
		// HomeScreenListAdapter.
		mListView.setAdapter(mHomeScreenListAdapter);
		mListView.setOnItemClickListener(mHomeScreenListAdapter);
		// Without this registration a long press would never reach onCreateContextMenu.
		registerForContextMenu(mListView);

		/*
		 * Initialising the search view
		 */
		mSearchView = (SearchView) findViewById(R.id.home_searchview_edittext);
		// use this method to search for default edit text id
		int id = mSearchView.getContext().getResources()
				.getIdentifier("android:id/search_src_text", null, null);
		// Finds the SearchView's inner text field by the framework's id name, because the widget
		// exposes no direct setter for its text colour.
		TextView textView = (TextView) mSearchView.findViewById(id);
		// set attributes for the look
		textView.setTextColor(Color.WHITE);
		// Both callbacks filter, so the list narrows on every keystroke as well as on submit.
		// Returning false leaves the SearchView's default handling in place.
		mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String mQuery) {
				mHomeScreenListAdapter.SearchPattern(mQuery, LIST_TYPE);
				mHomeScreenListAdapter.notifyDataSetChanged();
				return false;
			}

			@Override
			public boolean onQueryTextChange(String mQuery) {
				mHomeScreenListAdapter.SearchPattern(mQuery, LIST_TYPE);
				mHomeScreenListAdapter.notifyDataSetChanged();
				return false;
			}
		});

		/*
		 * Setting up the check box impact for the search option
		 */
		mSearchCheckbox = (CheckBox) findViewById(R.id.checkBox1);
		mSearchCheckbox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean mStatus) {

						if (mStatus) {
							mSearchView.setVisibility(View.VISIBLE);
						}
						if (!mStatus) {
							mSearchView.setVisibility(View.GONE);
						}
					}
				});

		/*
		 * Registering receivers
		 */
		if (Build.VERSION.SDK_INT >= 33) registerReceiver(mHomeScreenBroadcastReceiver, new IntentFilter(
				BROADCAST_RECEIVER_UPDATE_SCREEN), Context.RECEIVER_NOT_EXPORTED);
		else registerReceiver(mHomeScreenBroadcastReceiver, new IntentFilter(
				BROADCAST_RECEIVER_UPDATE_SCREEN), "com.rv.thermometer.permission.UPDATE", null);

	}

	/**
	 * Runs on the main thread for each matching broadcast. An "update" extra equal to
	 * "update_from_notification" also copies the notification text; any other value becomes a
	 * plain "update". The work is posted to the handler instead of being done here.
	 */
	public BroadcastReceiver mHomeScreenBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context mContext, Intent mIntent) {
			// obtainMessage takes a pooled Message already targeted at this handler, so
			// sendMessage below delivers it to handleMessage.
			mMessage = mHomeScreenHandlerForRefresh.obtainMessage();
			Bundle mBundle = new Bundle();
			if (mIntent.getExtras().getString("update")
					.equals("update_from_notification")) {
				mBundle.putString("update", "update_from_notification");
				mBundle.putString("notification_message", mIntent.getExtras()
						.getString("notification_message"));
			} else {
				mBundle.putString("update", "update");
			}
			mMessage.setData(mBundle);
			mHomeScreenHandlerForRefresh.sendMessage(mMessage);
		}
	};

	/**
	 * Created as a field on the main thread, so it handles messages on the main looper and may
	 * touch views. DiscardPatientAsynchTask is also given this handler. A message without an
	 * "update" key would fail on the equals calls.
	 */
	public Handler mHomeScreenHandlerForRefresh = new Handler() {

		public void handleMessage(android.os.Message msg) {

			// A plain update refreshes the list and confirms with a toast.
			if (msg.getData().get("update").equals("update")) {
				mHomeScreenListAdapter.RefreshList(LIST_TYPE);
				mHomeScreenListAdapter.notifyDataSetChanged();
				ToastManager
						.CustomToast(HomeScreenActivity.this,
								"Successfully completed action");
			}
			// A notification update refreshes the list silently and may then post a system
			// notification.
			if (msg.getData().get("update")
					.equals("update_from_notification")) {
				mHomeScreenListAdapter.RefreshList(LIST_TYPE);
				mHomeScreenListAdapter.notifyDataSetChanged();

				// The notification is posted only when the alerts setting is exactly "1"; any
				// other value skips it, while the list still refreshes.
				if (SmartDeviceBaseApplication.GetNotificationsAlerts()
						.equals("1")) {
					SmartDeviceBaseApplication
							.GetCustomNotificationManager()
							.ShowNotification(
									R.drawable.rv_logo,
									"Ther O Trak Alert",
									msg.getData()
											.getString("notification_message")
											.toString());
				}
			}
		}
	};

	/**
	 * Takes a View so it fits the onClick handler signature; it only shows the under-construction
	 * toast.
	 */
	public void GotoHistory(View mView) {

		ToastManager.UnderConstruction();
	}

	/**
	 * Own patients get one item per entry of the string array, with ids 0 to n-1. Shared patients
	 * get a single "Remove" item with id 99. onContextItemSelected dispatches on the item title,
	 * not its id, so the array entries must read exactly "Watchlist", "Discard", "Share" or "Edit"
	 * to do anything.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		if (v.getId() == R.id.homescreenlist) {
			AdapterView.AdapterContextMenuInfo mInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
			PatientDTO mPatientDTO = (PatientDTO) mHomeScreenListAdapter
					.getItem(mInfo.position);
			if(!mPatientDTO.ismShared()){
			menu.setHeaderTitle(mPatientDTO.getmPatientName().toUpperCase());
			String[] menuItems = getResources().getStringArray(
					R.array.home_screen_menu_items_list);
			for (int i = 0; i < menuItems.length; i++) {
				menu.add(Menu.NONE, i, i, menuItems[i]);
			}
			}
			else{
				menu.setHeaderTitle(mPatientDTO.getmPatientName().toUpperCase());
				menu.add(Menu.NONE, 99, 99, "Remove");
			}
		}
	}

	/**
	 * Resolves the long-pressed row, stores it in mSelectedPatientDTO and runs the branch whose
	 * title matches. An unmatched title does nothing but still consumes the event.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {

		AdapterView.AdapterContextMenuInfo mInfo = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		mSelectedPatientDTO = (PatientDTO) mHomeScreenListAdapter
				.getItem(mInfo.position);
		String mItemSelected = item.getTitle().toString().trim();
		// Watchlist asks for confirmation first, then opens the limits dialog.
		if (mItemSelected.equals("Watchlist")) {

			AlertDialog.Builder mLimitsConfirmation = new AlertDialog.Builder(
					HomeScreenActivity.this);
			mLimitsConfirmation
					.setTitle(R.string.add_patient_limits_confirmation_dialog_title);
			mLimitsConfirmation
					.setMessage(R.string.add_patient_limits_confirmation_dialog_content);
			mLimitsConfirmation
					.setPositiveButton(
							R.string.add_patient_limits_confirmation_dialog_positve_button,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									AlertDialog.Builder mLimitsPrompt = new AlertDialog.Builder(
											HomeScreenActivity.this);
									mLimitsPrompt
											.setTitle(R.string.limit_dialog_title);
									// Building the view resets both pending limit values to null,
									// so each dialog starts with no unsaved change.
									mLimitsPrompt
											.setView(GetTemperatureLimitsView());
									// Both buttons share one LimitHandler class, which switches on
									// the button constant it receives.
									mLimitsPrompt
											.setPositiveButton(
													R.string.limit_device_dialog_positve_button,
													new LimitHandler());
									mLimitsPrompt
											.setNegativeButton(
													R.string.limit_device_dialog_negative_button,
													new LimitHandler());

									mLimitsPrompt.show();
								}
							});
			mLimitsConfirmation
					.setNegativeButton(
							R.string.add_patient_limits_confirmation_dialog_negative_button,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									dialog.dismiss();
								}
							});
			// show() returns at once, so the mute update below is written as soon as the
			// confirmation appears, whichever button is pressed later.
			mLimitsConfirmation.show();
			String mWhere = "patient_id = '"
					+ mSelectedPatientDTO.getmPatientID() + "'";
			ContentValues mContentValues = new ContentValues();
			mContentValues.put("mute", "1");
			SmartDeviceBaseApplication.GetDatabaseManager().UpdateOperation(
					"patient_table", mContentValues, mWhere);
		}
		// Discard collects a remark and sends it with the patient id to DiscardPatientAsynchTask.
		// The task is given the refresh handler.
		if (mItemSelected.equals("Discard")) {
			AlertDialog.Builder mRemarkAlertBuilder = new AlertDialog.Builder(
					HomeScreenActivity.this);
			// GetRemarkView must run before the positive button fires, because the callback reads
			// mRemarkEditText from that view.
			mRemarkAlertBuilder.setView(GetRemarkView());
			mRemarkAlertBuilder
					.setTitle(R.string.add_patient_remark_confirmation_dialog_title);
			mRemarkAlertBuilder
					.setPositiveButton(
							R.string.add_patient_remark_confirmation_dialog_positve_button,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Bundle mTempBundle = new Bundle();
									mTempBundle.putString("request_type", "103");
									mTempBundle.putString("patient_id",
											mSelectedPatientDTO.getmPatientID());
									mTempBundle.putString("remark",
											mRemarkEditText.getText().toString());

									DiscardPatientAsynchTask mDiscardPatientAsynchTask = new DiscardPatientAsynchTask(
											HomeScreenActivity.this,
											mHomeScreenHandlerForRefresh);
									mDiscardPatientAsynchTask
											.execute(mTempBundle);

								}
							});
			mRemarkAlertBuilder
					.setNegativeButton(
							R.string.add_patient_remark_confirmation_dialog_negative_button,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
			mRemarkAlertBuilder.show();
		}
		// Share and Edit both pass the patient to the next screen as a Serializable extra under
		// "patient_dto".
		if (mItemSelected.equals("Share")) {
			Intent mSubscriberIntent = new Intent(HomeScreenActivity.this,
					SubscriberListScreenActivity.class);
			Bundle mTempBundle = new Bundle();
			mTempBundle.putSerializable("patient_dto", mSelectedPatientDTO);
			mSubscriberIntent.putExtras(mTempBundle);
			startActivity(mSubscriberIntent);
		}
		if (mItemSelected.equals("Edit")) {
			Intent mIntent = new Intent(HomeScreenActivity.this,
					AddPatientScreenActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putSerializable("patient_dto", mSelectedPatientDTO);
			mIntent.putExtras(mBundle);
			startActivity(mIntent);
		}
		// Remove deletes local rows for a shared patient. The first three tables are limited to
		// the current account id; "downloaded" is matched on patient id alone. The list is then
		// refreshed in place.
		if (mItemSelected.equals("Remove")) {
			
			SmartDeviceBaseApplication.GetDatabaseManager().DeleteOperation(
					"patients_shared",
					"account_id = '"
							+ SmartDeviceBaseApplication.GetAccountID()+"'" +" and patient_id = '"+mSelectedPatientDTO.getmPatientID()+"'");
			
			SmartDeviceBaseApplication.GetDatabaseManager().DeleteOperation(
					"shared_patient_table",
					"account_id = '"
							+ SmartDeviceBaseApplication.GetAccountID()+"'" +" and patient_id = '"+mSelectedPatientDTO.getmPatientID()+"'");
			
			SmartDeviceBaseApplication.GetDatabaseManager().DeleteOperation(
					"shared_body_temp_log_table",
					"account_id = '"
							+ SmartDeviceBaseApplication.GetAccountID()+"'" +" and patient_id = '"+mSelectedPatientDTO.getmPatientID()+"'");
			
			SmartDeviceBaseApplication.GetDatabaseManager().DeleteOperation(
					"downloaded",
					"patient_id = '"+mSelectedPatientDTO.getmPatientID()+"'");
			
			mHomeScreenListAdapter.RefreshList(LIST_TYPE);
			mHomeScreenListAdapter.notifyDataSetChanged();
			ToastManager.ToastMessage(R.string.successfully_completed_action);
			
		}

		// Returns true for every item, so the menu event never goes on to other handlers.
		return true;
	}

	/**
	 * Inflated with no parent, because the AlertDialog supplies the container once setView is
	 * called.
	 */
	public View GetRemarkView() {

		LayoutInflater mInflater = (LayoutInflater) HomeScreenActivity.this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mView = mInflater.inflate(R.layout.rv_remark_layout, null, false);
		mRemarkEditText = (EditText) mView.findViewById(R.id.rv_remark);
		return mView;
	}

	/**
	 * Builds the share-user picker: a fresh adapter via SetUpAllUsersListViewAndAdapter, with its
	 * search field filtering that adapter live. ShareClickHandler reads selections from the same
	 * mSharePatientListAdapter, so this view must exist before that handler runs.
	 */
	public View GetUsersView() {

		LayoutInflater mInflater = (LayoutInflater) HomeScreenActivity.this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mAllUsersView = mInflater.inflate(
				R.layout.rv_share_screenpop_up_list, null);
		SetUpAllUsersListViewAndAdapter(mAllUsersView);
		mSearchViewShareUsers = (SearchView) mAllUsersView
				.findViewById(R.id.searchview_edittext);
		mSearchViewShareUsers.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String mQuery) {
				mSharePatientListAdapter.SearchPattern(mQuery);
				mSharePatientListAdapter.notifyDataSetChanged();
				return false;
			}

			@Override
			public boolean onQueryTextChange(String mQuery) {
				mSharePatientListAdapter.SearchPattern(mQuery);
				mSharePatientListAdapter.notifyDataSetChanged();
				return false;
			}
		});
		return mAllUsersView;
	}

	/**
	 * Each call replaces mSharePatientListAdapter, so selections made in an earlier picker are not
	 * carried over.
	 */
	public void SetUpAllUsersListViewAndAdapter(View _mView) {
		mShowAllUsersListView = (ListView) _mView
				.findViewById(R.id.all_users_listview);
		mSharePatientListAdapter = new SharePatientListAdapter(
				HomeScreenActivity.this);
		mShowAllUsersListView.setAdapter(mSharePatientListAdapter);
	}

	/**
	 * Sets each seek bar and label from the stored limits, parsed as integers, but only when a
	 * value is above zero. Example: upper "101" gives progress 101 and label "101". If either
	 * value fails to parse (a null or non-numeric string makes Integer.valueOf throw), the catch
	 * sets both bars and labels to 0, even if the upper one was already applied.
	 */
	public View GetTemperatureLimitsView() {

		LayoutInflater mInflater = (LayoutInflater) HomeScreenActivity.this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mView = mInflater
				.inflate(R.layout.rv_limits_layout, null, false);

		mLowerLimit = (SeekBar) mView.findViewById(R.id.seekBar1);
		mUpperLimit = (SeekBar) mView.findViewById(R.id.seekBar2);
		mLowerLimitValueTextView = (TextView) mView
				.findViewById(R.id.rv_lower_limit_value);
		mUpperLimitValueTextView = (TextView) mView
				.findViewById(R.id.rv_upper_limit_value);
		// Clearing these lets LimitHandler tell which bars the user actually released in this
		// dialog.
		mLowerLimitValue = null;
		mUpperLimitValue = null;
		// The initial setProgress calls run before the listeners are attached, so the labels are
		// set by hand here instead of through onProgressChanged.
		try{
		if (Integer.valueOf(mSelectedPatientDTO.getmPatienTempUpperLimit()) > 0) {
			mUpperLimit.setProgress(Integer.valueOf(mSelectedPatientDTO
					.getmPatienTempUpperLimit()));
			mUpperLimitValueTextView.setText(""
					+ Integer.valueOf(mSelectedPatientDTO
							.getmPatienTempUpperLimit()));
		}
		if (Integer.valueOf(mSelectedPatientDTO.getmPatientTempLowerLimit()) > 0) {
			mLowerLimit.setProgress(Integer.valueOf(mSelectedPatientDTO
					.getmPatientTempLowerLimit()));
			mLowerLimitValueTextView.setText(""
					+ Integer.valueOf(mSelectedPatientDTO
							.getmPatientTempLowerLimit()));
		}
		}
		catch(Exception e){
			mUpperLimit.setProgress(0);
			mLowerLimit.setProgress(0);
			mUpperLimitValueTextView.setText("0");
			mLowerLimitValueTextView.setText("0");
		}

		mLowerLimit.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

				// The value is taken from the label on release, so it holds the clamped number.
				// Example: dragging to 90 shows "93", and "93" is saved.
				mLowerLimitValue = mLowerLimitValueTextView.getText()
						.toString();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

				// values below 93 are shown as 93
				if (progress < 93)
					mLowerLimitValueTextView.setText("" + 93);
				else
					mLowerLimitValueTextView.setText("" + progress);
			}
		});

		mUpperLimit.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

				// Same capture on release as for the lower bar; only the most recent release
				// counts.
				mUpperLimitValue = mUpperLimitValueTextView.getText()
						.toString();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

				// values below 93 are shown as 93
				if (progress < 93)
					mUpperLimitValueTextView.setText("" + 93);
				else
					mUpperLimitValueTextView.setText("" + progress);
			}
		});

		return mView;
	}

	/**
	 * On the positive button, no released bar means nothing is saved. Otherwise each side uses its
	 * new value or the stored one, and the pair is rejected when lower exceeds upper. Example:
	 * stored 95 and 100, upper moved to 94, so 95 > 94 and nothing is saved; equal limits pass. A
	 * missing side is then filled from the stored value and both are written through UpdateLimits.
	 */
	public class LimitHandler implements DialogInterface.OnClickListener {

		public void onClick(DialogInterface mDialog, int mWhich) {

			switch (mWhich) {
			case DialogInterface.BUTTON_POSITIVE:
				if (mLowerLimitValue == null && mUpperLimitValue == null) {
					ToastManager.ToastMessage("Limit/Limits not changed");
				} else if (Integer.valueOf(mLowerLimitValue != null ? mLowerLimitValue
						: mSelectedPatientDTO.getmPatientTempLowerLimit()) > Integer
								.valueOf(mUpperLimitValue != null ? mUpperLimitValue
										: mSelectedPatientDTO.getmPatienTempUpperLimit())) {
					ToastManager.ToastMessage("Lower limit cannot be greater than upper limit");
				} else {
					if (mLowerLimitValue == null) {
						mLowerLimitValue = mSelectedPatientDTO
								.getmPatientTempLowerLimit();
						ToastManager.CustomToast(HomeScreenActivity.this,
								"Lower limit not changed");
					}
					if (mUpperLimitValue == null) {
						mUpperLimitValue = mSelectedPatientDTO
								.getmPatienTempUpperLimit();
						ToastManager.CustomToast(HomeScreenActivity.this,
								"Upper limit not changed");
					}
					UpdateLimits(mLowerLimitValue, mUpperLimitValue);
				}
				break;

			case DialogInterface.BUTTON_NEGATIVE:
				mDialog.dismiss();
				break;
			}
		}
	}

	/**
	 * Writes both limits for the selected patient. The in-memory DTO is updated only when at least
	 * one row changed, so a zero-row result leaves the old limits on the DTO.
	 */
	public void UpdateLimits(String mLowerLimit, String mUpperLimit) {

		ContentValues mContentValue = new ContentValues();
		mContentValue.put("temp_lower_limit", mLowerLimit);
		mContentValue.put("temp_upper_limit", mUpperLimit);
		int mResult = SmartDeviceBaseApplication.GetDatabaseManager()
				.UpdateOperation("patient_table", mContentValue,
						"patient_id = '" + mSelectedPatientDTO.getmPatientID()
								+ "'");

		if (mResult > 0) {
			mSelectedPatientDTO.setmPatienTempUpperLimit(mUpperLimit);
			mSelectedPatientDTO.setmPatientTempLowerLimit(mLowerLimit);
		}
	}

	/**
	 * Holds its own copy of the patient, so it does not depend on mSelectedPatientDTO. Positive
	 * shares with the selected accounts, negative dismisses, and neutral sends an invite
	 * containing GenericConstants.URL_TO_APK through the system chooser.
	 */
	public class ShareClickHandler implements DialogInterface.OnClickListener {

		private PatientDTO mSharePatientDTO;

		public ShareClickHandler(PatientDTO _mPatientDTO) {

			mSharePatientDTO = _mPatientDTO;
		}

		public void onClick(DialogInterface mDialogInterface, int mWhich) {

			if (DialogInterface.BUTTON_POSITIVE == mWhich) {
				Bundle mBundle = new Bundle();
				ArrayList<String> mPhoneNumber = new ArrayList<String>();
				ArrayList<ShareAccountDTO> mShareList = mSharePatientListAdapter
						.GetShareList();
				int i;
				// Only accounts marked selected in the picker's adapter contribute a phone number;
				// with none selected, the user is asked to pick one.
				for (i = 0; i < mShareList.size(); i++) {
					if (mShareList.get(i).ismSelected()) {
						mPhoneNumber.add(mShareList.get(i).getmPhoneNumber());
					}
				}
				if (mPhoneNumber.size() > 0) {
					JSONArray mJSONArrayPhoneNumbers = new JSONArray();
					for (i = 0; i < mPhoneNumber.size(); i++) {
						mJSONArrayPhoneNumbers.add(mPhoneNumber.get(i));
					}
					if (mJSONArrayPhoneNumbers == null) {
						mBundle.putString("phone_number", null);
					} else {
						mBundle.putString("phone_number",
								mJSONArrayPhoneNumbers.toJSONString());
					}
					// The bundle carries the phone numbers as a JSON array string, the patient id,
					// and request type "109" for the async task.
					mBundle.putString("request_type", "109");
					mBundle.putString("patient_id",
							mSharePatientDTO.getmPatientID());
					// 500 * 60 * 60 * 1000 is 1,800,000,000 ms and is computed in int, which stays
					// below 2,147,483,647; any hour count above 596 would pass that limit.
					Date today = new Date();
					// the patient's readings of the last 500 hours are shared
					Date sharedFrom = new Date(
							today.getTime() - 500 * 60 * 60 * 1000);
					// The cutoff goes into the SQL as Timestamp.toString text, so the comparison
					// depends on the stored timestamp column using the same text form.
					Timestamp timeStampObj = new Timestamp(
							sharedFrom.getTime());

					String mSQL = "select * from body_temp_log_table where patient_id = ? and timestamp > '"
							+ timeStampObj.toString() + "'" + ";";
					// The patient id is passed separately for the ? placeholder; only the cutoff
					// is joined into the SQL text.
					Cursor mCursor = SmartDeviceBaseApplication
							.GetDatabaseManager().SelectOperation(mSQL, mSharePatientDTO.getmPatientID());
					JSONArray mJSONArrayBodyTemp = new JSONArray();
					// Each row becomes an object with "bodytemperature" and
					// "bodytemperature_timestamp". With no rows the array stays empty and is sent
					// as "[]".
					if (mCursor != null && mCursor.getCount() > 0) {
						mCursor.moveToFirst();
						for (i = 0; i < mCursor.getCount(); i++) 
						{
							JSONObject mJSONObjectTemp = new JSONObject();
							mJSONObjectTemp
									.put("bodytemperature",
											mCursor.getString(mCursor
													.getColumnIndex("body_temp")));
							mJSONObjectTemp.put(
									"bodytemperature_timestamp",
									mCursor.getString(mCursor
											.getColumnIndex("timestamp")));
							mJSONArrayBodyTemp.add(mJSONObjectTemp);
							mCursor.moveToNext();
						}
						mCursor.close();
					}
					if (mJSONArrayBodyTemp == null) {
						mBundle.putString("body_temp", null);
					} else {
						mBundle.putString("body_temp",
								mJSONArrayBodyTemp.toJSONString());
					}
					// The dialog is dismissed before the task starts; the task gets no handler, so
					// no refresh message comes back from it.
					mDialogInterface.dismiss();
					SharePatientFolderAsynchTask mSharePatientFolderAsynchTask = new SharePatientFolderAsynchTask(
							HomeScreenActivity.this, null);
					mSharePatientFolderAsynchTask.execute(mBundle);
				}
				else{
					ToastManager.ToastMessage("Please select user");
				}
			}
			if (DialogInterface.BUTTON_NEGATIVE == mWhich) {
				mDialogInterface.dismiss();
			}
			if (DialogInterface.BUTTON_NEUTRAL == mWhich) {
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT,
						GenericConstants.URL_TO_APK);
				sendIntent.setType("text/plain");
				Intent mChooser = Intent.createChooser(sendIntent,"Invite via");
				startActivity(mChooser);
			}
		}
	}

	/**
	 * Called from onCreate after setContentView. It hides the title and home icon and shows the
	 * inflated custom layout as the whole action bar.
	 */
	public void SetupActionBar() {

		mActionBar = getSupportActionBar();
		mActionBar.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.rv_action_bar_background));
		mActionBar.setHomeButtonEnabled(false);
		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.setDisplayShowTitleEnabled(false);
		mActionBar.setDisplayShowHomeEnabled(false);
		LayoutInflater mInflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mActionBarView = mInflator.inflate(
				R.layout.rv_home_screen_action_bar, null);
		mActionBar.setCustomView(mActionBarView);
	}

	/**
	 * Navigation handlers like this take a View so they fit the onClick signature; each starts its
	 * screen with no extras.
	 */
	public void GotoAddPatient(View mView) {

		Intent mAddPatientIntent = new Intent(HomeScreenActivity.this,
				AddPatientScreenActivity.class);
		startActivity(mAddPatientIntent);
	}

	public void GotoDevicePool(View mView) {

		Intent mDevicePoolIntent = new Intent(HomeScreenActivity.this,
				DevicePoolScreenActivity.class);
		startActivity(mDevicePoolIntent);

	}

	/**
	 * Refreshes the list and then checks for an active device. When no device_pool_table row has
	 * is_active '1', the add-device screen opens once per process, with ADD_DEVICE_SOURCE_HOME as
	 * its source.
	 */
	@Override
	protected void onStart() {

		super.onStart();

		mHomeScreenListAdapter.RefreshList(LIST_TYPE);
		mHomeScreenListAdapter.notifyDataSetChanged();

		String mPatientSQL = "select * from patient_table;";
		
		SmartDeviceBaseApplication.GetDatabaseManager().SelectOperation(mPatientSQL);
		
		/* 
			Check if device is paired
		*/
		
		String mDeviceSQL = "select * from device_pool_table where is_active='1';";

		Cursor mDeviceCursor = SmartDeviceBaseApplication.GetDatabaseManager().SelectOperation(mDeviceSQL);

		// getCount() < 1 means no active device row was found.
		if (mDeviceCursor.getCount() < 1 && !mHasShownTheDialog) {
			
			if (!mShownAddDeviceScreen) {
				mShownAddDeviceScreen = true;
				Intent mScanAddDeviceIntent = new Intent(HomeScreenActivity.this,
						AddDeviceScreenActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putInt("source", GenericConstants.ADD_DEVICE_SOURCE_HOME);
				mScanAddDeviceIntent.putExtras(mBundle);
				startActivity(mScanAddDeviceIntent);
			}
			mDeviceCursor.close();
		}
	
	}

	/**
	 * Sends request type "116" through an async task built with the application context and no
	 * handler, and shows the toast at once without waiting for the result.
	 */
	public void RefreshPatientList(View mView) {
		
		Bundle mBundle = new Bundle();
		mBundle.putString("request_type", "116");
		RequestNewDataAsynchTask mRequestNewDataAsynchTask = new RequestNewDataAsynchTask(SmartDeviceBaseApplication.GetSmartDeviceBaseContext(), null);
		mRequestNewDataAsynchTask.execute(mBundle);
		ToastManager.ToastMessage("Requesting for fresh data..");
		
	}

	/**
	 * Marks the activity as hidden in the application-wide flag; onResume sets it back, so the two
	 * must stay paired.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		SmartDeviceBaseApplication.SetActivityVisible(false);
	}

	/**
	 * If no account is present, it wipes the local database and opens sign-in as a fresh task.
	 * finish() does not return early, so the lines after the if/else still run. In every case
	 * LIST_TYPE is reset to active patients, so a view chosen from the popup menu lasts only until
	 * the next resume.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		if (SmartDeviceBaseApplication.GetCustomAccountManager()
				.IsAccountPresent()) {
			mHomeScreenListAdapter.RefreshList(LIST_TYPE);
			mHomeScreenListAdapter.notifyDataSetChanged();
		} else {
			SmartDeviceBaseApplication.GetDatabaseManager().MasterClear();
			Intent mIntent = new Intent(HomeScreenActivity.this,
					SignInScreenActivity.class);
			mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(mIntent);
			finish();
		}
		SmartDeviceBaseApplication.SetActivityVisible(true);
		
		LIST_TYPE = GenericConstants.ACTIVE_PATIENTS;
		mHomeScreenListAdapter.RefreshList(LIST_TYPE);
		mHomeScreenListAdapter.notifyDataSetChanged();
		
	}

	/**
	 * With search showing, performClick unchecks the box, and its listener hides the search view.
	 * Otherwise System.exit(0) ends the whole process instead of just finishing this activity.
	 */
	@Override
	public void onBackPressed() {
		if (mSearchCheckbox.isChecked()) {
			mSearchCheckbox.performClick();
		} else {
			System.exit(0);
		}
	}

	/**
	 * Pairs with the registration in onCreate; each instance registers once and unregisters once.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mHomeScreenBroadcastReceiver);
	}

	public void GotoSettingsScreen(View mView) {

		Intent mIntent = new Intent(HomeScreenActivity.this,
				SettingsScreenActivity.class);
		startActivity(mIntent);
		
	}

	/**
	 * The popup is anchored to the tapped view and handled by PopUpMenuClickHandler.
	 */
	public void ShowHomeScreenMenu(View mView) {
		
		PopupMenu popup = new PopupMenu(this, mView);
		popup.setOnMenuItemClickListener(new PopUpMenuClickHandler());
		popup.inflate(R.menu.rv_home_screen_menu_items);
		popup.show();
		
	}

	/**
	 * Each known item sets LIST_TYPE and refreshes the list; an unknown id changes nothing but
	 * still reports the click as handled.
	 */
	public class PopUpMenuClickHandler implements PopupMenu.OnMenuItemClickListener {

		@Override
		public boolean onMenuItemClick(MenuItem mItem) {

			switch (mItem.getItemId()) {

			case R.id.rv_home_screen_menu_view_all_patients:
				LIST_TYPE = GenericConstants.ALL_PATIENTS;
				mHomeScreenListAdapter.RefreshList(LIST_TYPE);
				mHomeScreenListAdapter.notifyDataSetChanged();
				break;
			case R.id.rv_home_screen_menu_view_active_patients:
				LIST_TYPE = GenericConstants.ACTIVE_PATIENTS;
				mHomeScreenListAdapter.RefreshList(LIST_TYPE);
				mHomeScreenListAdapter.notifyDataSetChanged();
				break;
			case R.id.rv_home_screen_menu_view_inactive_patients:
				LIST_TYPE = GenericConstants.INACTIVE_PATIENTS;
				mHomeScreenListAdapter.RefreshList(LIST_TYPE);
				mHomeScreenListAdapter.notifyDataSetChanged();
				break;

			}
			return true;
		}
	}

}
