/*
 * Shows one patient's notes, taken from the launching intent under "patient_dto", through a
 * NoteScreenListAdapter that also handles item clicks. The user can search the notes and add new
 * ones. A checkbox shows or hides the search view, and each query change or submit passes the text
 * to SearchPattern and redraws the list. AddNote opens a dialog whose OK button trims and
 * validates the text, inserts a row into patient_notes and refreshes the list on success. The list
 * is refreshed in onStart and onResume, and onResume sends the user to sign-in with a cleared
 * database if no account is present.
 */
package com.rv.ScreenActivity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.rv.Adapters.NoteScreenListAdapter;
import com.rv.DTO.PatientDTO;
import com.rv.Managers.NetworkManager;
import com.rv.Managers.ToastManager;
import com.rv.Managers.UtilityManager;
import com.rv.thermometer.R;

@SuppressLint("NewApi")
public class NoteListScreenActivity extends ActionBarActivity
{
	NoteScreenListAdapter mNoteScreenListAdapter = null;
	String mResult = "";
	public ListView mListView = null;
	Message mMessage = null;
	public ActionBar mActionBar = null;
	PatientDTO mPatientDTO = null;
	/**
	 * Set by GetNoteView each time a dialog is built; the OK handler reads the field from the
	 * dialog built last.
	 */
	EditText mNoteEditText = null;
	public CheckBox mSearchCheckbox;
	SearchView mSearchView;

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mPatientDTO = (PatientDTO) this.getIntent().getExtras()
				.getSerializable("patient_dto");
		this.setContentView(R.layout.rv_note_screen_list);
		SetupActionBar();
		mNoteScreenListAdapter = new NoteScreenListAdapter(this, mPatientDTO);
		mListView = (ListView) this.findViewById(R.id.homescreenlist);
		mListView.setAdapter(mNoteScreenListAdapter);
		mListView.setOnItemClickListener(mNoteScreenListAdapter);
		
		// search box text is shown in white
		mSearchView = (SearchView) findViewById(R.id.home_searchview_edittext);
		// Finds the SearchView's inner text field by looking up the id's name with getIdentifier
		// rather than a compiled constant, so its text can be colored.
		final int id = mSearchView
				.getContext()
				.getResources()
				.getIdentifier("android:id/search_src_text", null, null);
		final TextView textView = (TextView) mSearchView.findViewById(id);
		textView.setTextColor(Color.WHITE);
		
		// Change and submit run the same filter, so the list follows every keystroke; returning
		// false leaves the SearchView's default handling in place.
		mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
		{
			
			@Override
			public boolean onQueryTextSubmit(final String mQuery)
			{
				mNoteScreenListAdapter.SearchPattern(mQuery);
				mNoteScreenListAdapter.notifyDataSetChanged();
				return false;
			}

			@Override
			public boolean onQueryTextChange(final String mQuery)
			{
				mNoteScreenListAdapter.SearchPattern(mQuery);
				mNoteScreenListAdapter.notifyDataSetChanged();
				return false;
			}
		});
		
		mSearchCheckbox = (CheckBox) this.findViewById(R.id.search_checkbox);
		mSearchCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(final CompoundButton buttonView,
						final boolean mStatus)
				{
					// Checked shows the search view; unchecked sets it to GONE, so it also gives
					// up its layout space.
					if (mStatus == true)
					{
						mSearchView.setVisibility(View.VISIBLE);
					}
					if (mStatus == false)
					{
						mSearchView.setVisibility(View.GONE);
					}
				}
			});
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
				R.layout.rv_note_screen_action_bar, null);
		mActionBar.setCustomView(mActionBarView);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// When an account is present, onResume refreshes the list again right after this.
		mNoteScreenListAdapter.RefreshNotesList();
		mNoteScreenListAdapter.notifyDataSetChanged();
	}

	@Override
	public void onBackPressed()
	{
		// performClick toggles the checkbox and fires its listener, which hides the search view,
		// so it takes a second back press to close the screen.
		if (mSearchCheckbox.isChecked())
		{
			mSearchCheckbox.performClick();
		}
		else
		{
			this.finish();
		}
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
			mNoteScreenListAdapter.RefreshNotesList();
			mNoteScreenListAdapter.notifyDataSetChanged();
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

	// Handles the buttons of the add-note dialog
	public class NoteClickHandler implements android.content.DialogInterface.OnClickListener
	{
		@Override
		public void onClick(final DialogInterface mDialogInterface, final int mWhich)
		{
			switch (mWhich)
			{
				// Trimming turns a note of only spaces into an empty string before it is
				// validated.
				case DialogInterface.BUTTON_POSITIVE:
					final String mNote = mNoteEditText.getText().toString()
							.trim();
					if (UtilityManager.ValidateString(mNote) == true)
					{
						final ContentValues mContentValues = new ContentValues();
						// doctor_id is stored as an empty string, patient_id comes from this
						// screen's patient, and the timestamp is taken at save time.
						mContentValues.put("doctor_id", "");
						mContentValues.put("patient_id",
								mPatientDTO.getmPatientID());
						mContentValues.put("note", mNote);
						mContentValues.put("timestamp",
								NetworkManager.GetTimeStamp());

						final int mResult = SmartDeviceBaseApplication
								.GetDatabaseManager().InsertOperation(
										"patient_notes",
										mContentValues);

						// A result above zero counts as saved; zero or a negative result shows the
						// application error toast instead.
						if (mResult > 0)
						{
							mNoteScreenListAdapter.RefreshNotesList();
							mNoteScreenListAdapter.notifyDataSetChanged();
							ToastManager
									.ToastMessage(R.string.successfully_completed_action);
						}
						else
						{
							ToastManager
									.ToastMessage(R.string.note_error_application);
						}
					}
					else
					{
						// Text that fails ValidateString is not written to the database.
						ToastManager.ToastMessage(R.string.note_error_message);
					}
					break;
				// Cancel closes the dialog here; after OK, the AlertDialog closes itself once the
				// click is handled.
				case DialogInterface.BUTTON_NEGATIVE:
					mDialogInterface.dismiss();
					break;
			}
		}
	}

	/**
	 * Each call builds a new dialog and note view, with a separate NoteClickHandler for each
	 * button; both switch on the button id.
	 */
	public void AddNote(final View mView)
	{
		AlertDialog.Builder mNotePrompt = new AlertDialog.Builder(this);
		mNotePrompt.setTitle(R.string.note_title);
		mNotePrompt.setIcon(R.drawable.rv_information_icon);
		mNotePrompt.setView(GetNoteView());
		mNotePrompt.setPositiveButton(R.string.rv_general_ok,
				new NoteClickHandler());
		mNotePrompt.setNegativeButton(R.string.rv_general_cancel,
				new NoteClickHandler());
		mNotePrompt.show();
	}

	/**
	 * Inflates the remark layout without attaching it to a parent, and keeps its edit field in
	 * mNoteEditText for the OK handler.
	 */
	public View GetNoteView()
	{
		LayoutInflater mLayoutInflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View mView = mLayoutInflater.inflate(
				R.layout.rv_remark_layout, null, false);
		mNoteEditText = (EditText) mView.findViewById(R.id.rv_remark);
		return mView;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
}
