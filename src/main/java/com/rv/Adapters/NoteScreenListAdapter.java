/*
 * Lists one patient's notes and lets the user read a note in a dialog or delete it from its row.
 * The constructor only stores the patient and context; the list stays empty until GetNotes or
 * RefreshNotesList runs, and SearchPattern replaces it with the notes matching a text. Every query
 * is scoped to the patient ID in mPatientDTO. Deleting removes the database row, reloads the list
 * and tells the list view to redraw.
 */
package com.rv.Adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rv.DTO.NoteDTO;
import com.rv.DTO.PatientDTO;
import com.rv.ScreenActivity.SmartDeviceBaseApplication;
import com.rv.thermometer.R;

import java.util.ArrayList;

public class NoteScreenListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener
{
	PatientDTO mPatientDTO = null;
	Context mContext = null;
	ArrayList<NoteDTO> mNotesList = null;
	/**
	 * Rebuilt on each item click, so it only ever holds the most recently shown note.
	 */
	AlertDialog.Builder mNoteDetails = null;
	
	public NoteScreenListAdapter(Context _mContext,PatientDTO _mPatientDTO)
	{	
		mPatientDTO = _mPatientDTO;
		mContext = _mContext;
		mNotesList = new ArrayList<NoteDTO>();
	}
	
	public void RefreshNotesList()
	{
		GetNotes();
	}
	
	public void GetNotes()
	{
		mNotesList.clear();
		// Ordered by id descending, so notes with higher row ids are listed first.
		String mSQL = "select * from patient_notes where patient_id = '"+mPatientDTO.getmPatientID()+"' order by id desc;";
		Cursor mCursor = SmartDeviceBaseApplication.GetDatabaseManager().SelectOperation(mSQL);
		// On a null or empty cursor the list stays cleared and the screen shows no notes.
		if(mCursor!=null && mCursor.getCount()>0)
		{
			mCursor.moveToFirst();
			for(int i=0; i<mCursor.getCount(); i++)
			{
				NoteDTO mTempNoteDTO = new NoteDTO();
				// The row id is kept so the delete button can remove exactly this note by id.
				mTempNoteDTO.setmRowID(mCursor.getString(mCursor.getColumnIndex("id")));
				// Patient ID is copied from the DTO rather than read from the cursor, since the
				// query already restricts rows to it.
				mTempNoteDTO.setmPatientID(mPatientDTO.getmPatientID());
				mTempNoteDTO.setmDoctorID(mCursor.getString(mCursor.getColumnIndex("doctor_id")));
				mTempNoteDTO.setmNote(mCursor.getString(mCursor.getColumnIndex("note")));
				mTempNoteDTO.setmTimestamp(mCursor.getString(mCursor.getColumnIndex("timestamp")));
				
				mNotesList.add(mTempNoteDTO);
				mCursor.moveToNext();
				
			}
			mCursor.close();
		}		
	}
	
	
	
	@Override
	public int getCount() 
	{
		return mNotesList.size();
	}

	@Override
	public Object getItem(int mPosition) 
	{
		return mNotesList.get(mPosition);
	}

	@Override
	public long getItemId(int mPosition) 
	{
		return mPosition;
	}

	@Override
	public View getView(int mPosition, View mView, ViewGroup mViewGroup) 
	{
		// A new row view is inflated on each call, and each gets its own DeletionOnClickListener,
		// which works out the position at click time instead of storing it.
		mView = ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.rv_note_screen_list_item_layout, null, false);
		
		ImageView mImageView = (ImageView)mView.findViewById(R.id.imageView2);
		mImageView.setOnClickListener(new DeletionOnClickListener());
		
		TextView mDateTextView = (TextView)mView.findViewById(R.id.rv_note_screen_timestamp);
		TextView mNoteTextView = (TextView)mView.findViewById(R.id.rv_note_screen_note);
		
		mDateTextView.setText(mNotesList.get(mPosition).getmTimestamp());
		mNoteTextView.setText(mNotesList.get(mPosition).getmNote());
		
		return mView;
	}
	
	
	
	public class DeletionOnClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View mView) 
		{
			// Climbs three parents from the delete icon to the ListView; this relies on the row
			// nesting the icon in a RelativeLayout inside a LinearLayout, and the casts throw if
			// that nesting changes.
			RelativeLayout mRelativeLayout = (RelativeLayout)mView.getParent();
			LinearLayout mLinearLayout = (LinearLayout)mRelativeLayout.getParent();
			ListView mListView = (ListView) mLinearLayout.getParent();
			
			// getPositionForView maps the clicked icon back to its adapter position, which indexes
			// mNotesList.
			int mPosition = mListView.getPositionForView(mView);
			NoteDTO mTempNoteDTO = mNotesList.get(mPosition);
			
			String mWhere = "id = '"+mTempNoteDTO.getmRowID()+"'";
			SmartDeviceBaseApplication.GetDatabaseManager().DeleteOperation("patient_notes",mWhere);
			// Reloading after the delete keeps positions in step with the remaining rows before
			// the list redraws.
			RefreshNotesList();
			NoteScreenListAdapter.this.notifyDataSetChanged();
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> mAdapterView, View mView, int mPosition,long mId)
	{
		mNoteDetails = new AlertDialog.Builder(mContext);
		// The timestamp becomes the dialog title and the full note text the message.
		mNoteDetails.setTitle(mNotesList.get(mPosition).getmTimestamp());
		mNoteDetails.setMessage(mNotesList.get(mPosition).getmNote());
		mNoteDetails.setIcon(R.drawable.rv_information_icon);
		mNoteDetails.setPositiveButton("OK", null);
		mNoteDetails.show();
	}

	public void SearchPattern(String mPattern)
	{
		mNotesList.clear();
		// escape quotes so the pattern stays inside the SQL literals
		if(mPattern != null) mPattern = mPattern.replace("'", "''");
		// The patient ID is passed separately for the ? placeholder while the pattern is spliced
		// in; a note matches when its note text, timestamp or patient ID contains the pattern.
		String mSQL = "select * from patient_notes where patient_id = ? and (patient_id like '%"+mPattern+"%' or note like '%"+mPattern+"%' or timestamp like '%"+mPattern+"%');";

		Cursor mCursor = SmartDeviceBaseApplication.GetDatabaseManager().SelectOperation(mSQL, mPatientDTO.getmPatientID()); 
		// Unlike GetNotes there is no order by, and this method does not call notifyDataSetChanged
		// itself.
		if(mCursor!=null)
		{
			mCursor.moveToFirst();
			mNotesList.clear();
			for(int i=0; i<mCursor.getCount(); i++)
			{
				NoteDTO mTempNoteDTO = new NoteDTO();
				mTempNoteDTO.setmRowID(mCursor.getString(mCursor.getColumnIndex("id")));
				mTempNoteDTO.setmPatientID(mPatientDTO.getmPatientID());
				mTempNoteDTO.setmDoctorID(mCursor.getString(mCursor.getColumnIndex("doctor_id")));
				mTempNoteDTO.setmNote(mCursor.getString(mCursor.getColumnIndex("note")));
				mTempNoteDTO.setmTimestamp(mCursor.getString(mCursor.getColumnIndex("timestamp")));
				
				mNotesList.add(mTempNoteDTO);
				mCursor.moveToNext();
			}
			mCursor.close();
		}
	}
}
