/*
 * Lists patients shared with this account, read from the local shared_patient_table, and opens a
 * read-only view of one when its row is tapped. SetupPatientList and SearchPattern each turn table
 * rows into PatientDTOs with no Bluetooth device and the shared flag set. The list they fill backs
 * getCount, getItem and getView. onItemClick checks the shared temperature log for the current
 * account and that patient, and starts ViewOnlyPatientScreenActivity only when enough readings
 * exist. Nothing is loaded at construction, so a caller must run RefreshList or SearchPattern
 * first.
 */
package com.rv.Adapters;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rv.Contants.GenericConstants;
import com.rv.DTO.PatientDTO;
import com.rv.Managers.ToastManager;
import com.rv.ScreenActivity.SmartDeviceBaseApplication;
import com.rv.ScreenActivity.ViewOnlyPatientScreenActivity;
import com.rv.thermometer.R;

import java.util.ArrayList;

public class ViewOnlyListViewAdapter extends BaseAdapter
									implements AdapterView.OnItemClickListener{

	public static final	int					ALL_DEVICES					=		0;
	public static final int					ACTIVE_DEVICES				=		1;
	
	/**
	 * Filled only by SetupPatientList and SearchPattern, so every entry has ismShared true.
	 */
	ArrayList<PatientDTO>					mPatientList				=		null;
	Context									mContext					=		null;
	
	public ViewOnlyListViewAdapter(Context _mContext) {
		mContext							=		_mContext;
		mPatientList						=		new ArrayList<PatientDTO>();
	}
	/**
	 * Appends without clearing. RefreshList clears first, but calling this twice in a row lists
	 * each patient twice.
	 */
	public void SetupPatientList(){
    	
    	String					mSQL					=		"select * from shared_patient_table;";
    	Cursor					mCursor					=		SmartDeviceBaseApplication.GetDatabaseManager().SelectOperation(mSQL);
    	
    	// A null or empty cursor adds nothing; the null check below still closes an empty cursor.
    	if(mCursor!=null && mCursor.getCount()>0){
    		mCursor.moveToFirst();
    		for(int i=0;i<mCursor.getCount();i++){
    			
    			PatientDTO	mPatientDTO			=	new PatientDTO();
    			// Shared patients are built with no device attached, and every column is read as a
    			// string.
    			mPatientDTO.setmBluetoothDeviceDTO(null);
    			
    			mPatientDTO.setmPatientID(mCursor.getString(mCursor.getColumnIndex("patient_id")));
				mPatientDTO.setmPatientName(mCursor.getString(mCursor.getColumnIndex("name")));
				mPatientDTO.setmPatientAge(mCursor.getString(mCursor.getColumnIndex("age")));
				mPatientDTO.setmPatientBloodGroup(mCursor.getString(mCursor.getColumnIndex("blood_group")));
				mPatientDTO.setmPatientSex(mCursor.getString(mCursor.getColumnIndex("sex")));
				mPatientDTO.setmPatientPhoneNumber(mCursor.getString(mCursor.getColumnIndex("phone_number")));
				mPatientDTO.setmPatientAddress(mCursor.getString(mCursor.getColumnIndex("address")));
				mPatientDTO.setmPatientCity(mCursor.getString(mCursor.getColumnIndex("city")));
				mPatientDTO.setmPatientState(mCursor.getString(mCursor.getColumnIndex("state")));
				mPatientDTO.setmPatientAlternativeNumber(mCursor.getString(mCursor.getColumnIndex("alternative_phone_number")));
				mPatientDTO.setmPatientTimestamp(mCursor.getString(mCursor.getColumnIndex("timestamp")));
				mPatientDTO.setmPatientIsActive(mCursor.getString(mCursor.getColumnIndex("is_active")));
				mPatientDTO.setmPatientTempLowerLimit(mCursor.getString(mCursor.getColumnIndex("temp_lower_limit")));
				mPatientDTO.setmPatienTempUpperLimit(mCursor.getString(mCursor.getColumnIndex("temp_upper_limit")));
				mPatientDTO.setmPatienMute(mCursor.getString(mCursor.getColumnIndex("mute")));
				// Marks the entry as shared, which makes getView show the share icon.
				mPatientDTO.setmShared(true);
				mPatientList.add(mPatientDTO);
				mCursor.moveToNext();
    		}
    		
    	}
    	if(mCursor!=null) mCursor.close();
    		
    }
	public void SearchPattern(String mPattern){
		mPatientList.clear();
		
		// Doubles single quotes so the pattern stays inside the quoted LIKE literals; for example,
		// O'Neil becomes O''Neil.
		String		mSafePattern	=	(mPattern == null) ? null : mPattern.replace("'", "''");
		// Matches the pattern anywhere in any of eleven text columns, from patient_id to
		// timestamp; is_active, the temperature limits and mute are not searched. Unlike
		// SetupPatientList, this clears the list first, so results replace the current contents.
		String		mSQL		=	"select * from shared_patient_table where patient_id like '%" + mSafePattern + "%' or name like '%" + mSafePattern + "%'" + " or age like '%" + mSafePattern + "%'" + 
									" or blood_group like '%" + mSafePattern + "%'" + " or sex like '%" + mSafePattern + "%'" + 
									" or phone_number like '%" + mSafePattern + "%'" + " or address like '%" + mSafePattern + "%'" + 
									" or city like '%" + mSafePattern + "%'" + " or state like '%" + mSafePattern + "%'" + " or alternative_phone_number like '%" + mSafePattern + "%'" + 
									" or timestamp like '%" + mSafePattern + "%';";
		
		Cursor mCursor	=	SmartDeviceBaseApplication.GetDatabaseManager().SelectOperation(mSQL);
		// An empty cursor passes this check, but the loop then runs zero times.
		if(mCursor!=null){
			mCursor.moveToFirst();
			mPatientList.clear();
			for(int i=0;i<mCursor.getCount();i++){
				PatientDTO	mPatientDTO			=	new PatientDTO();
				
				mPatientDTO.setmBluetoothDeviceDTO(null);
    			mPatientDTO.setmPatientID(mCursor.getString(mCursor.getColumnIndex("patient_id")));
				mPatientDTO.setmPatientName(mCursor.getString(mCursor.getColumnIndex("name")));
				mPatientDTO.setmPatientAge(mCursor.getString(mCursor.getColumnIndex("age")));
				mPatientDTO.setmPatientBloodGroup(mCursor.getString(mCursor.getColumnIndex("blood_group")));
				mPatientDTO.setmPatientSex(mCursor.getString(mCursor.getColumnIndex("sex")));
				mPatientDTO.setmPatientPhoneNumber(mCursor.getString(mCursor.getColumnIndex("phone_number")));
				mPatientDTO.setmPatientAddress(mCursor.getString(mCursor.getColumnIndex("address")));
				mPatientDTO.setmPatientCity(mCursor.getString(mCursor.getColumnIndex("city")));
				mPatientDTO.setmPatientState(mCursor.getString(mCursor.getColumnIndex("state")));
				mPatientDTO.setmPatientAlternativeNumber(mCursor.getString(mCursor.getColumnIndex("alternative_phone_number")));
				mPatientDTO.setmPatientTimestamp(mCursor.getString(mCursor.getColumnIndex("timestamp")));
				mPatientDTO.setmPatientIsActive(mCursor.getString(mCursor.getColumnIndex("is_active")));
				mPatientDTO.setmPatientTempLowerLimit(mCursor.getString(mCursor.getColumnIndex("temp_lower_limit")));
				mPatientDTO.setmPatienTempUpperLimit(mCursor.getString(mCursor.getColumnIndex("temp_upper_limit")));
				mPatientDTO.setmPatienMute(mCursor.getString(mCursor.getColumnIndex("mute")));
				mPatientDTO.setmShared(true);
				// Advancing before the add does no harm because the DTO is already filled from the
				// current row.
				mCursor.moveToNext();
				mPatientList.add(mPatientDTO);
			}
		}
		if(mCursor!=null) mCursor.close();
	}
	public void RefreshList(){
		mPatientList.clear();
		SetupPatientList();
	}
	@Override
	public int getCount() {
		return mPatientList.size();
	}

	@Override
	public Object getItem(int mPosition) {
		return mPatientList.get(mPosition);
	}

	@Override
	public long getItemId(int mPosition) {
		return mPosition;
	}


	@Override
	public View getView(int mPosition, View mView, ViewGroup mViewGroup) {
		
		// With no patients the recycled view is handed back unchanged; otherwise a new row is
		// inflated and the recycled one is ignored.
		if(mPatientList.size()>0){
			View			mViewInUse			=	mView;
			
			LayoutInflater	mLayoutInflater		=	(LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mViewInUse							=	mLayoutInflater.inflate(R.layout.rv_view_only_home_screen_list_item_layout,
																			null, false);
			
			
			TextView	mNameStaticTextView		=	(TextView)mViewInUse.findViewById(R.id.rv_patient_name_static);
			TextView	mIdStaticTextView		=	(TextView)mViewInUse.findViewById(R.id.rv_patient_id_static);
			ImageView	mShareImageView			=	(ImageView)mViewInUse.findViewById(R.id.imageView1);
			
			TextView	mPatientName			=	(TextView)mViewInUse.findViewById(R.id.rv_patient_name);
			TextView	mPatientID				=	(TextView)mViewInUse.findViewById(R.id.rv_patient_id);
			
			mPatientName.setText(mPatientList.get(mPosition).getmPatientName());
			mPatientID.setText(mPatientList.get(mPosition).getmPatientID());
			
			// Entries from this adapter always have the shared flag set, so the icon shows on
			// every row.
			if(mPatientList.get(mPosition).ismShared()){
				mShareImageView.setVisibility(View.VISIBLE);
			}else{
				mShareImageView.setVisibility(View.GONE);
			}

			return mViewInUse;
		}else{
			return mView;
		}
		
	}
	@Override
	public void onItemClick(AdapterView<?> mAdapterView, View mView, int mPosition,long mId) {
		
		// Counts the shared temperature readings for the signed-in account and the tapped patient.
		String			mSQL		=	"select * from shared_body_temp_log_table where account_id = '" + SmartDeviceBaseApplication.GetAccountID() + "'" + " and patient_id = '" + mPatientList.get(mPosition).getmPatientID() + "';";
		Cursor			mCursor		=	SmartDeviceBaseApplication.GetDatabaseManager().SelectOperation(mSQL);
		
		// Opens the view only with more than two log rows: two rows give the toast, three start
		// the activity.
		if(mCursor!=null && mCursor.getCount()>2){
			mCursor.close();
			Intent				mIntentViewOnly		=	new Intent(mContext,ViewOnlyPatientScreenActivity.class);
			Bundle				mBundle				=	new Bundle();
			// The bundle passes the default view mode under "view_in" and the whole PatientDTO
			// under "patient_dto", which requires PatientDTO to be Serializable.
			mBundle.putInt("view_in", GenericConstants.VIEW_DEFAULT);
			mBundle.putSerializable("patient_dto", mPatientList.get(mPosition));
			mIntentViewOnly.putExtras(mBundle);
			mContext.startActivity(mIntentViewOnly);
		}else{
			ToastManager.ToastMessage("No data to view");
		}
	}
}
