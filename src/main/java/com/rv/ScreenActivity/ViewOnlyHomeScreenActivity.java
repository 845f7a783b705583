/*
 * Shows the view-only home list of patients through ViewOnlyListViewAdapter, which both supplies
 * the rows and handles item clicks. A search box filters through the adapter and is shown or
 * hidden by a checkbox; the back key hides it before it ends the process. A long press opens a
 * context menu whose items depend on whether the patient is shared, and choosing Remove deletes
 * that patient's shared rows from local tables and reloads the adapter. The list is reloaded in
 * onStart, in onResume and when mViewOnlyScreenHandler gets an update message. onResume sends the
 * user to sign-in, after clearing the database, when no account is present.
 */
package com.rv.ScreenActivity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Color;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.rv.Adapters.ViewOnlyListViewAdapter;
import com.rv.AsynchTasks.RequestNewDataAsynchTask;
import com.rv.Contants.GenericConstants;
import com.rv.DTO.PatientDTO;
import com.rv.Managers.NetworkManager;
import com.rv.Managers.ToastManager;
import com.rv.thermometer.R;

@SuppressLint("NewApi")
public class ViewOnlyHomeScreenActivity extends ActionBarActivity 
{
	public ListView				mListView					= null;
	ViewOnlyListViewAdapter 	mViewOnlyListViewAdapter 	= null;
	SearchView 					mSearchView;
	public CheckBox 			mSearchCheckbox  			= null;
	
	public ActionBar 			mActionBar 					= null;
	public ImageView 			mBtnRefresh 				= null;
	
	
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rv_view_only_home_screen_list);
		
		SetupActionBar();
		
		mViewOnlyListViewAdapter = new ViewOnlyListViewAdapter(this);
		mListView = (ListView)findViewById(R.id.homescreenlist);		
		mListView.setAdapter(mViewOnlyListViewAdapter);
		mListView.setOnItemClickListener(mViewOnlyListViewAdapter);
		registerForContextMenu(mListView);
		
		mSearchView = (SearchView)findViewById(R.id.home_searchview_edittext);
		// Looks up the SearchView's inner text field by its platform resource name so the typed
		// text can be drawn in white.
		int id = mSearchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
		TextView textView = (TextView) mSearchView.findViewById(id);
		textView.setTextColor(Color.WHITE);
		// Submitting and each keystroke both re-filter the adapter and redraw the list; returning
		// false leaves the SearchView's default handling in place.
		mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() 
		{
			public boolean onQueryTextSubmit(String mQuery) 
			{
				mViewOnlyListViewAdapter.SearchPattern(mQuery);
				mViewOnlyListViewAdapter.notifyDataSetChanged();
				return false;
			}
			public boolean onQueryTextChange(String mQuery) 
			{
				mViewOnlyListViewAdapter.SearchPattern(mQuery);
				mViewOnlyListViewAdapter.notifyDataSetChanged();
				return false;
			}
		});
		
		mSearchCheckbox = (CheckBox)findViewById(R.id.search_checkbox);
		// The search view is visible exactly while the checkbox is checked, and onBackPressed
		// relies on this to close search by unchecking it. Hiding it does not clear the adapter's
		// current search pattern.
		mSearchCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
		{
			public void onCheckedChanged(android.widget.CompoundButton buttonView, boolean mStatus) 
			{
				if(mStatus)
				{
					mSearchView.setVisibility(View.VISIBLE);
				}
				if(!mStatus)
				{
					mSearchView.setVisibility(View.GONE);
				}
			}

		});		
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		// Only the patient list gets a menu, and its header shows the patient name in upper case.
		if (v.getId() == R.id.homescreenlist) 
		{
			AdapterView.AdapterContextMenuInfo mInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
			PatientDTO mPatientDTO = (PatientDTO) mViewOnlyListViewAdapter.getItem(mInfo.position);			
			menu.setHeaderTitle(mPatientDTO.getmPatientName().toUpperCase());
			
			// Own patients get entries from the string array, each with an id equal to its index,
			// and the array's last two entries are left out; a five-entry array yields ids 0, 1
			// and 2.
			if(!mPatientDTO.ismShared())
			{
				menu.setHeaderTitle(mPatientDTO.getmPatientName().toUpperCase());
				String[] menuItems = getResources().getStringArray(R.array.home_screen_menu_items_list);
				for (int i = 0; i < menuItems.length - 2; i++) 
				{
					menu.add(Menu.NONE, i, i, menuItems[i]);
				}			
			}
			// Shared patients get only Remove, with id and order 99.
			if(mPatientDTO.ismShared())
			{
				menu.setHeaderTitle(mPatientDTO.getmPatientName().toUpperCase());
				menu.add(Menu.NONE, 99, 99, "Remove");
			}
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) 
	{
		AdapterView.AdapterContextMenuInfo mInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		PatientDTO mSelectedPatientDTO = (PatientDTO) mViewOnlyListViewAdapter.getItem(mInfo.position);
		
		// Actions are matched on the trimmed item title, not its id, so the array's edit entry
		// must read exactly Edit. Titles that match nothing fall through and the item still counts
		// as handled.
		String mItemSelected = item.getTitle().toString().trim();
		
		if(mItemSelected.equals("Edit"))
		{
			// Edit opens AddPatientScreenActivity with the selected patient passed as a
			// serializable extra under patient_dto.
			Intent mIntent = new Intent(ViewOnlyHomeScreenActivity.this, AddPatientScreenActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putSerializable("patient_dto", mSelectedPatientDTO);
			mIntent.putExtras(mBundle);
			startActivity(mIntent);
		}

		if(mItemSelected.equals("Remove"))
		{
			// Remove deletes this account's rows for the patient from the three shared tables,
			// then every downloaded row for that patient id whatever the account. It then reloads
			// the list so the patient disappears.
			SmartDeviceBaseApplication.GetDatabaseManager().DeleteOperation("patients_shared", "account_id = "+sqlLiteral(SmartDeviceBaseApplication.GetAccountID())+" and patient_id = "+sqlLiteral(mSelectedPatientDTO.getmPatientID()));
			SmartDeviceBaseApplication.GetDatabaseManager().DeleteOperation("shared_patient_table", "account_id = "+sqlLiteral(SmartDeviceBaseApplication.GetAccountID())+" and patient_id = "+sqlLiteral(mSelectedPatientDTO.getmPatientID()));
			SmartDeviceBaseApplication.GetDatabaseManager().DeleteOperation("shared_body_temp_log_table", "account_id = "+sqlLiteral(SmartDeviceBaseApplication.GetAccountID())+" and patient_id = "+sqlLiteral(mSelectedPatientDTO.getmPatientID()));
			SmartDeviceBaseApplication.GetDatabaseManager().DeleteOperation("downloaded", "patient_id = "+sqlLiteral(mSelectedPatientDTO.getmPatientID()));
			mViewOnlyListViewAdapter.RefreshList();
			mViewOnlyListViewAdapter.notifyDataSetChanged();
			ToastManager.ToastMessage(R.string.successfully_completed_action);
		}
		
		// Returns true for every item, so the event is always treated as consumed.
		return true;
	}
	
	/**
	 * Turns any value into a quoted SQL string literal with embedded single quotes doubled, as
	 * DatabaseUtils.sqlEscapeString does. A null argument becomes the quoted text null, not SQL
	 * NULL.
	 */
	private static String sqlLiteral(Object mValue)
	{
		return DatabaseUtils.sqlEscapeString(String.valueOf(mValue));
	}
	
	/**
	 * Replaces the action bar title and home icon with a custom inflated view; onCreate calls it
	 * right after setContentView.
	 */
	public void SetupActionBar()
	{
		mActionBar = getSupportActionBar();
		
		mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.rv_action_bar_background));
		mActionBar.setHomeButtonEnabled(false);
		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.setDisplayShowTitleEnabled(false);
		mActionBar.setDisplayShowHomeEnabled(false);
		
		LayoutInflater mInflator = (LayoutInflater) getSystemService (Context.LAYOUT_INFLATER_SERVICE);
		View mActionBarView = mInflator.inflate(R.layout.rv_view_only_home_screen_action_bar, null);
		
		mActionBar.setCustomView(mActionBarView);
	}
	
	/**
	 * Takes a View so it can serve as a click handler. It starts RequestNewDataAsynchTask with
	 * request_type 116 on the application context and returns without waiting for the task.
	 */
	public void RefreshViewOnlyDeviceList(View mView)
	{
		Bundle mBundle = new Bundle();
		mBundle.putString("request_type", "116");
		RequestNewDataAsynchTask mRequestNewDataAsynchTask =  new RequestNewDataAsynchTask(SmartDeviceBaseApplication.GetSmartDeviceBaseContext(), null);
		mRequestNewDataAsynchTask.execute(mBundle);
		
		ToastManager.ToastMessage("Requesting for fresh data..");
	}
	
	protected void onStart() 
	{
		super.onStart();
		// Reloads the adapter's data each time the activity becomes visible; onResume reloads
		// again right after.
		mViewOnlyListViewAdapter.RefreshList();
		mViewOnlyListViewAdapter.notifyDataSetChanged();
	}
	
	public void onBackPressed() 
	{
		// With search open, a back press only unchecks the checkbox, whose listener then hides the
		// search view.
		if(mSearchCheckbox.isChecked())
		{
			mSearchCheckbox.performClick();
			return;
		}
		
		// Otherwise the whole process is terminated with System.exit rather than only finishing
		// this activity.
		System.exit(0);
		return;
	};
	
	/**
	 * This method is used to mark the activity as not visible.
	 */
	protected void onPause() 
	{
		super.onPause();		
		SmartDeviceBaseApplication.SetActivityVisible(false);
	}
	
	protected void onResume() 
	{
		super.onResume();
		// Each resume checks for a stored account before showing any data.
		boolean mStatus = SmartDeviceBaseApplication.GetCustomAccountManager().IsAccountPresent();
		if(mStatus)
		{
			mViewOnlyListViewAdapter.RefreshList();
			mViewOnlyListViewAdapter.notifyDataSetChanged();
			SmartDeviceBaseApplication.SetActivityVisible(true);
		}
		else
		{
			// Without an account, local data is wiped and sign-in opens with CLEAR_TOP. This
			// activity then finishes, so back cannot return to it.
			SmartDeviceBaseApplication.GetDatabaseManager().MasterClear();
			Intent mIntent = new Intent(this, SignInScreenActivity.class);
			mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(mIntent);
			finish();
		}
	}
			
	
	public void ShowViewOnlyPopUpMenu(View mView)
	{
		PopupMenu popup = new PopupMenu(this, mView);
		// Item clicks go to ViewOnlyScreenPopUpMenuHandler, defined below.
		popup.setOnMenuItemClickListener(new ViewOnlyScreenPopUpMenuHandler());
		popup.inflate(R.menu.view_only_home_screen_menu_items);
		popup.show();
	}
	
	public class ViewOnlyScreenPopUpMenuHandler implements PopupMenu.OnMenuItemClickListener 
	{
		public boolean onMenuItemClick(MenuItem mItem) 
		{
			boolean mIsHandled = true;
			// Register needs connectivity: it runs GCMRegistrar's manifest and device checks, then
			// registers with GenericConstants.PROJECT_ID. Exit finishes only this activity, unlike
			// the back key. Unknown ids return false so the click is not consumed.
			switch (mItem.getItemId()) 
			{
				case R.id.register:
				{
					if(NetworkManager.CheckInternet(ViewOnlyHomeScreenActivity.this))
					{
						GCMRegistrar.checkManifest(ViewOnlyHomeScreenActivity.this);	
						GCMRegistrar.checkDevice(ViewOnlyHomeScreenActivity.this);	
						GCMRegistrar.register(ViewOnlyHomeScreenActivity.this, GenericConstants.PROJECT_ID);	
						ToastManager.CustomToast(ViewOnlyHomeScreenActivity.this, "Registering for Tag Alerts");						
					}
					else
					{
						ToastManager.CustomToast(ViewOnlyHomeScreenActivity.this, "No connection");						
					}
					break;
				}
				case R.id.exit:
				{
					ViewOnlyHomeScreenActivity.this.finish();
					break;
				}
				default:
				{
					mIsHandled = false;
					break;
				}
			}
			return mIsHandled;
		}
	}
	
	protected void onDestroy()
	{
		super.onDestroy();
	};
	
	
	/**
	 * Refreshes the list when an "update" message arrives.
	 */
	public Handler mViewOnlyScreenHandler = new Handler()
	{
		// The Handler was made with the no-argument constructor, so messages run on the thread
		// that built the activity and can touch the adapter directly. The message data must hold
		// the value update under the key update.
		public void handleMessage(Message msg) 
		{
			if(msg.getData().get("update").equals("update"))
			{
				mViewOnlyListViewAdapter.RefreshList();
				mViewOnlyListViewAdapter.notifyDataSetChanged();
				ToastManager.ToastMessage("Successfully completed action");
			}			
		};
	};

}
