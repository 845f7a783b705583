package com.rv.ScreenActivity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.rv.Adapters.AddDeviceScreenListAdapter;
import com.rv.Contants.GenericConstants;
import com.rv.Managers.ToastManager;
import com.rv.Worker.AddDeviceScreenWorker;
import com.rv.thermometer.R;

/**
 * The class AddDeviceScreenActivity extends {@link ActionBarActivity} to
 * provide the user interface that lists discovered devices and lets the user
 * add them
 */
@SuppressLint("NewApi")
public class AddDeviceScreenActivity extends ActionBarActivity {
	/**
	 * Custom ListAdapter containing list of discovered devices
	 */
	AddDeviceScreenListAdapter mAddDeviceScreenListAdapter = null;

	/**
	 * Worker thread to handle device discovery
	 */
	AddDeviceScreenWorker mAddDeviceScreenWorker = null;

	/**
	 * Activity Action Bar instance
	 */
	public ActionBar mActionBar;

	/**
	 * Progress bar to provide some indication that operation is in progress
	 */
	public ProgressDialog mProgressDialog = null;

	/**
	 * The UI ListView that displays discovered devices
	 */
	public ListView mListView;

	/**
	 * Message instance (not used)
	 */
	Message mMessage = null;

	/**
	 * The bundle from where we came to Add device screen
	 */
	Bundle mSourceBundle = null;

	/**
	 * Handler for messages from Add device screen worker and Add Device screen
	 * listadapter
	 */
	public Handler mAddDeviceScreenHandler = new Handler() {
		@Override
		public void handleMessage(Message mMessage) {
			super.handleMessage(mMessage);
			// Every branch calls equals on the "dialog" string, so each message sent to this
			// handler must carry that key or it throws. The value compared on each line is the one
			// that selects the branch: "show", "dismiss", "success" or "failure".
			if (mMessage.getData().getString("dialog").equals("show")) {
				ShowProgressDialog();
			}
			if (mMessage.getData().getString("dialog").equals("dismiss")) {
				DismissProgressDialog();

				// The list is reloaded only after the dialog is dismissed, so a finished operation
				// updates what the user sees.
				mAddDeviceScreenListAdapter.RefreshList();
				mAddDeviceScreenListAdapter.notifyDataSetChanged();
			}
			if (mMessage.getData().getString("dialog").equals("success")) {
				ToastManager.ToastMessage("Successfully added");

				// A successful add closes this screen; a failure keeps it open so the user can
				// retry.
				finish();
			}
			if (mMessage.getData().getString("dialog").equals("failure")) {
				ToastManager.ToastMessage("incorrect passcode");
			}
		}
	};

	/**
	 * Android housekeeping function. Called once during object create
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rv_add_device_screen_list);

		/*
		 * Implemented custom action bar
		 */
		SetupActionBar();

		// The adapter must exist before the worker, since InitWorker hands it to the worker.
		mAddDeviceScreenListAdapter = new AddDeviceScreenListAdapter(this,
				mAddDeviceScreenHandler);
		mListView = (ListView) findViewById(R.id.add_device_screenlist);
		mListView.setAdapter(mAddDeviceScreenListAdapter);
		// The adapter serves both as the data source and as the item click listener.
		mListView.setOnItemClickListener(mAddDeviceScreenListAdapter);

		InitWorker();

		mSourceBundle = getIntent().getExtras();
	}

	/**
	 * Initialize the UI progress dialog
	 */
	public void InitProgressDialog() {
		mProgressDialog = new ProgressDialog(this,
				ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setMessage("Processing, please wait ...");
		// Not cancelable, so the dialog stays until a "dismiss" message arrives.
		mProgressDialog.setCancelable(false);
	}

	/**
	 * Show The progress dialog
	 */
	public void ShowProgressDialog() {
		// The dialog is built lazily on first show and reused after that; dismiss is a no-op
		// before the first show.
		if (mProgressDialog == null) {
			InitProgressDialog();
			mProgressDialog.show();
		} else {
			mProgressDialog.show();
		}
	}

	/**
	 * Remove the progress dialog from UI
	 */
	public void DismissProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * Initialize/Restart the AddDevice worker thread
	 */
	public void InitWorker() {
		// Only creates a worker when none exists; onCreate relies on this so the adapter and
		// handler it receives are the ones already built.
		if (mAddDeviceScreenWorker == null) {
			mAddDeviceScreenWorker = new AddDeviceScreenWorker(
					AddDeviceScreenActivity.this, mAddDeviceScreenListAdapter,
					mAddDeviceScreenHandler);
		}
	}

	/**
	 * UI Setup
	 */
	public void SetupActionBar() {
		mActionBar = getSupportActionBar();
		mActionBar.setHomeButtonEnabled(false);
		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.setDisplayShowTitleEnabled(false);
		mActionBar.setDisplayShowHomeEnabled(false);

		LayoutInflater mInflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mActionBarView = mInflator.inflate(
				R.layout.rv_add_device_screen_action_bar, null);

		/*
		 * Add the custom actionbar to the toolbar.
		 */
		mActionBar.setCustomView(mActionBarView);
	}

	/**
	 * Refreshes the discovered device list
	 * 
	 * @param mView
	 *            The clicked view. Required by XML callback
	 */
	public void RefreshDeviceList(View mView) {
		// Dropping the reference means the null check below always passes and every refresh builds
		// a new worker before starting it.
		mAddDeviceScreenWorker = null;
		if (mAddDeviceScreenWorker == null) {
			InitWorker();
		}
		mAddDeviceScreenWorker.AddDeviceWorkerStart();
	}

	/**
	 * Android housekeeping function. Called every time this activity becomes
	 * visible
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// onStart and onResume both reload the list, so a fresh start refreshes it twice.
		mAddDeviceScreenListAdapter.RefreshList();
		mAddDeviceScreenListAdapter.notifyDataSetChanged();

	}

	/**
	 * Android housekeeping function. Called when user presses the back hardware
	 * button. Based on how we came here, the workflow is decided
	 */
	@Override
	public void onBackPressed() {
		// Reads the extras captured in onCreate; getIntent().getExtras() returns null when the
		// launching intent carried no extras. Source 1 restarts the home screen with CLEAR_TOP,
		// source 2 only finishes. Any other value does nothing, so the back key is swallowed.
		if (mSourceBundle.getInt("source") == GenericConstants.ADD_DEVICE_SOURCE_HOME) {
			Intent mIntent = new Intent(AddDeviceScreenActivity.this,
					HomeScreenActivity.class);
			mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(mIntent);
		}

		if (mSourceBundle.getInt("source") == GenericConstants.ADD_DEVICE_SOURCE_OTHERS) {
			/*
			 * User has decided to exit the authentication workflow
			 */
			SmartDeviceBaseApplication.SetAuthenticating(false);
			finish();
		}
	}

	/**
	 * Android housekeeping function. Called when this activity leaves the
	 * foreground
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Paired with onResume, which sets this true only when an account is present.
		SmartDeviceBaseApplication.SetActivityVisible(false);
	}

	/**
	 * Android housekeeping function. Called when this activity comes to the
	 * foreground
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Without an account the local database is cleared and the user is sent to sign-in.
		// Visibility is only set true when an account is present.
		if (SmartDeviceBaseApplication.GetCustomAccountManager()
				.IsAccountPresent()) {
			mAddDeviceScreenListAdapter.RefreshList();
			mAddDeviceScreenListAdapter.notifyDataSetChanged();
			SmartDeviceBaseApplication.SetActivityVisible(true);
		} else {
			SmartDeviceBaseApplication.GetDatabaseManager().MasterClear();
			Intent mIntentSignIn = new Intent(
					AddDeviceScreenActivity.this, SignInScreenActivity.class);
			mIntentSignIn.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(mIntentSignIn);
			finish();
		}
	}

	/**
	 * Android housekeeping function. Called once during object destroy
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	public class PopUpMenuClickHandler implements
			PopupMenu.OnMenuItemClickListener {

		@Override
		public boolean onMenuItemClick(MenuItem mItem) {
			switch (mItem.getItemId()) {
			case R.id.settings: {
				Intent mIntentSettings = new Intent(AddDeviceScreenActivity.this,
						SettingsScreenActivity.class);
				startActivity(mIntentSettings);
				break;
			}
			case R.id.back: {
				finish();
				break;
			}
			default:
				// Returning false leaves unknown items unhandled; handled items return true below.
				return false;
			}

			return true;
		}

	}

	/**
	 * Invoked from the layout with the clicked view, which anchors the popup.
	 */
	public void ShowAddDeviceScreenMenu(View mView) {

		PopupMenu popup = new PopupMenu(this, mView);
		popup.setOnMenuItemClickListener(new PopUpMenuClickHandler());
		popup.inflate(R.menu.general_menu_items);
		popup.show();
	}
}
