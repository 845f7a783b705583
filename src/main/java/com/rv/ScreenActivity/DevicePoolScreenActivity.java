/*
 * Lists the device pool through a DevicePoolAdapter, which is also the list's item-click and
 * long-click listener. The user can filter the list, open settings or go to the add-device screen.
 * A popup menu picks the filter: view-all passes 1 to SetupPoolList, and the other two pass the
 * ASSIGNED or AVAILABLE constants, each followed by notifyDataSetChanged. onStart and onResume
 * reset the list with 1, so a filter lasts only until the screen is started or resumed again.
 * Charge-percentage broadcasts are received from onCreate to onDestroy and passed to the adapter,
 * and mDevicePoolScreenHandler turns "dialog" messages into progress-dialog and toast actions.
 */
package com.rv.ScreenActivity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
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

import com.rv.Adapters.DevicePoolAdapter;
import com.rv.Contants.GenericConstants;
import com.rv.Managers.ToastManager;
import com.rv.Worker.AddDeviceScreenWorker;
import com.rv.thermometer.R;

@SuppressLint("NewApi")
public class DevicePoolScreenActivity extends ActionBarActivity
{

	public ActionBar mActionBar;
	DevicePoolAdapter mDevicePoolAdapter = null;
	public ListView mDevicePoolListView;
	Message mMessage = null;
	public ProgressDialog mProgressDialog;
	AddDeviceScreenWorker mAddDeviceScreenWorker;
	/**
	 * Action string the charge receiver is filtered on; a sender must use this exact value for the
	 * broadcast to reach the adapter.
	 */
	public static final String UPDATE_CHARGE_PERCENTAGE = "com.rv.ScreenActivity.DevicePoolScreenActivity.UPDATE_CHARGE_PERCENTAGE";
			
	/**
	 * Built with the no-argument constructor during field initialization, so it is bound to the
	 * thread that creates the activity and runs its dialog and toast work there. Each message is
	 * expected to carry a "dialog" string in its data, and the four values "show", "dismiss",
	 * "success" and "failure" are checked in turn.
	 */
	public Handler mDevicePoolScreenHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if (msg.getData().getString("dialog")
					.equals("show"))
			{
				ShowProgressDialog();
			}
			if (msg.getData().getString("dialog")
					.equals("dismiss"))
			{
				DismissProgressDialog();
			}
			if (msg.getData().getString("dialog")
					.equals("success"))
			{
				ToastManager.ToastMessage("Successfully added");
			}
			if (msg.getData().getString("dialog")
					.equals("failure"))
			{
				ToastManager.ToastMessage("incorrect passcode");
			}

		}
	};

	/**
	 * Passes the extras of each charge-percentage broadcast to the adapter unchanged; it is
	 * registered in onCreate and unregistered in onDestroy.
	 */
	public BroadcastReceiver mChargePercentageBroadcastReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context mContext, Intent mIntent)
		{
			Bundle mBundle = mIntent.getExtras();
			mDevicePoolAdapter.UpdateChargePercentage(mBundle);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rv_device_pool_screen_list);

		SetupActionBar();

		mDevicePoolAdapter = new DevicePoolAdapter(this);
		mDevicePoolListView = (ListView) findViewById(R.id.add_device_screenlist);
		mDevicePoolListView.setAdapter(mDevicePoolAdapter);
		mDevicePoolListView.setOnItemClickListener(mDevicePoolAdapter);
		mDevicePoolListView.setOnLongClickListener(mDevicePoolAdapter);
		// On API 33 and up, the receiver is registered as not exported, so broadcasts from other
		// apps do not reach it. Below that, only senders holding the app's UPDATE permission can
		// deliver to it.
		if (Build.VERSION.SDK_INT >= 33) registerReceiver(mChargePercentageBroadcastReceiver, new IntentFilter(
				UPDATE_CHARGE_PERCENTAGE), Context.RECEIVER_NOT_EXPORTED);
		else registerReceiver(mChargePercentageBroadcastReceiver, new IntentFilter(
				UPDATE_CHARGE_PERCENTAGE), "com.rv.thermometer.permission.UPDATE", null);
	}

	/**
	 * Makes the dialog non-cancelable, so back or an outside tap does not close it; it stays until
	 * DismissProgressDialog runs.
	 */
	public void InitProgressDialog()
	{
		mProgressDialog = new ProgressDialog(DevicePoolScreenActivity.this,
				0);
		mProgressDialog
				.setMessage("Processing, please wait ...");
		mProgressDialog.setCancelable(false);
	}

	/**
	 * Creates the dialog on first use and reuses the same instance for later shows.
	 */
	public void ShowProgressDialog()
	{
		if (mProgressDialog == null)
		{
			InitProgressDialog();
			mProgressDialog.show();
		}
		else
		{
			mProgressDialog.show();
		}
	}

	public void DismissProgressDialog()
	{
		// A dismiss before the first show does nothing, because the dialog is still null until
		// ShowProgressDialog creates it.
		if (mProgressDialog != null)
		{
			mProgressDialog.dismiss();
		}
	}

	/**
	 * Returns true for the four handled menu ids, marking the click as consumed, and false for any
	 * other item.
	 */
	public class PopUpMenuClickHandler implements PopupMenu.OnMenuItemClickListener
	{
		@Override
		public boolean onMenuItemClick(MenuItem mItem)
		{
			boolean flag = false;
			switch (mItem.getItemId())
			{
				case R.id.rv_device_pool_settings:
				{
					Intent mIntent = new Intent(DevicePoolScreenActivity.this,
							SettingsScreenActivity.class);
					startActivity(mIntent);
					flag = true;
					break;
				}
				case R.id.rv_device_pool_view_all:
					// 1 is the same value onStart and onResume pass, so view-all matches the list
					// shown on entry.
					mDevicePoolAdapter.SetupPoolList(1);
					mDevicePoolAdapter.notifyDataSetChanged();
					flag = true;
					break;
				case R.id.rv_device_pool_assigned:
					mDevicePoolAdapter.SetupPoolList(GenericConstants.ASSIGNED);
					mDevicePoolAdapter.notifyDataSetChanged();
					flag = true;
					break;
				case R.id.rv_device_pool_available:
					mDevicePoolAdapter.SetupPoolList(GenericConstants.AVAILABLE);
					mDevicePoolAdapter.notifyDataSetChanged();
					flag = true;
					break;
				default:
					flag = false;
			}
			return flag;
		}
	}

	public void SetupActionBar()
	{
		mActionBar = getSupportActionBar();
		mActionBar.setHomeButtonEnabled(false);
		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.setDisplayShowTitleEnabled(false);
		mActionBar.setDisplayShowHomeEnabled(false);
		LayoutInflater mLayoutInflator = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View mActionBarView = mLayoutInflator.inflate(
				R.layout.rv_device_pool_screen_action_bar, null);
		mActionBar.setCustomView(mActionBarView);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Runs on every start, so a filter chosen from the menu is dropped when the user leaves
		// and returns.
		mDevicePoolAdapter.SetupPoolList(1);
		mDevicePoolAdapter.notifyDataSetChanged();
	}

	/**
	 * Opens the add-device screen with source ADD_DEVICE_SOURCE_OTHERS; the View parameter is not
	 * read, and ShowAddDeviceScreenMenu sends the same intent.
	 */
	public void GotoAddDevice(View mView)
	{
		Intent mAddDeviceIntent = new Intent(DevicePoolScreenActivity.this,
				AddDeviceScreenActivity.class);
		Bundle mBundle = new Bundle();
		mBundle.putInt("source", GenericConstants.ADD_DEVICE_SOURCE_OTHERS);
		mAddDeviceIntent.putExtras(mBundle);
		startActivity(mAddDeviceIntent);
	}

	@Override
	public void onBackPressed()
	{
		// Clears the application-wide authenticating flag before closing this screen.
		SmartDeviceBaseApplication.SetAuthenticating(false);
		finish();
	}

	/**
	 * Inflates the pool menu into a popup anchored to the given view; each popup gets its own
	 * PopUpMenuClickHandler.
	 */
	public void GotoDevicePoolScreenMenu(View mView)
	{
		PopupMenu popup = new PopupMenu(this, mView);
		popup.setOnMenuItemClickListener(new PopUpMenuClickHandler());
		popup.inflate(R.menu.rv_device_pool_screen_menu_items);
		popup.show();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		SmartDeviceBaseApplication.SetActivityVisible(false);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// taking care of authentication
		if(SmartDeviceBaseApplication.GetCustomAccountManager().IsAccountPresent())
		{
			mDevicePoolAdapter.SetupPoolList(1);
			mDevicePoolAdapter.notifyDataSetChanged();
			SmartDeviceBaseApplication.SetActivityVisible(true);
		}
		else
		{
			SmartDeviceBaseApplication.GetDatabaseManager().MasterClear();
			final Intent mIntent = new Intent(this, SignInScreenActivity.class);
			mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(mIntent);
			this.finish();
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Pairs with the registration in onCreate; unregistering a receiver that is not registered
		// throws IllegalArgumentException.
		unregisterReceiver(mChargePercentageBroadcastReceiver);
	}

	/**
	 * Sends the same add-device intent as GotoAddDevice, with the same source value.
	 */
	public void ShowAddDeviceScreenMenu(View v)
	{
		Intent mAddDeviceScreenIntent = new Intent(this,
				AddDeviceScreenActivity.class);
		Bundle mBundle = new Bundle();
		mBundle.putInt("source", GenericConstants.ADD_DEVICE_SOURCE_OTHERS);
		mAddDeviceScreenIntent.putExtras(mBundle);
		startActivity(mAddDeviceScreenIntent);
	}

}
