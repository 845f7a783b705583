/*
 * Shows and manages the people subscribed to alerts for one patient, read from the local
 * subscriber table. Nothing loads at construction; the caller runs RefreshSubscribersList or
 * SearchPattern to fill mSubscriberList, which backs getCount, getItem and getView. Each row's
 * delete icon removes that subscriber and texts them that they were unsubscribed. It then clears
 * the patient's downloaded rows and that subscriber's uploaded rows, reloads the list and redraws.
 * SearchPattern narrows the same patient's subscribers by a text pattern.
 */
package com.rv.Adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rv.DTO.PatientDTO;
import com.rv.DTO.SubscriberDTO;
import com.rv.Managers.CustomSMSManager;
import com.rv.Managers.ToastManager;
import com.rv.ScreenActivity.SmartDeviceBaseApplication;
import com.rv.thermometer.R;

import java.util.ArrayList;

public class SubscriberScreenListAdapter extends BaseAdapter{

	/**
	 * Fixes which patient every query, deletion and message refers to; set once in the
	 * constructor.
	 */
	PatientDTO						mPatientDTO			=	null;
	Context							mContext			=	null;
	ArrayList<SubscriberDTO>		mSubscriberList		=	null;
	
	public SubscriberScreenListAdapter(Context _mContext,PatientDTO	_mPatientDTO) {
		mPatientDTO		=	_mPatientDTO;
		mContext		=	_mContext;
		mSubscriberList	=	new ArrayList<SubscriberDTO>();
	}
	public void RefreshSubscribersList(){
		GetSubscribers();
	}
	/**
	 * Clears after the query, so a null or empty result leaves an empty list. The patient id is
	 * placed in quotes inside the SQL text.
	 */
	public void GetSubscribers(){
		String		mSQL		=	"select * from subscriber where patient_id = '" + mPatientDTO.getmPatientID() + "';";
		Cursor		mCursor		=	SmartDeviceBaseApplication.GetDatabaseManager().SelectOperation(mSQL);
		mSubscriberList.clear();
		if(mCursor!=null && mCursor.getCount()>0){
			mCursor.moveToFirst();
			for(int i=0;i<mCursor.getCount();i++){
				SubscriberDTO		mTempDTO	=	new SubscriberDTO();
				mTempDTO.setmPatientID(mPatientDTO.getmPatientID());
				// The local row id is kept so the delete handler can remove exactly this row.
				mTempDTO.setmLocalSubscriberID(mCursor.getString(mCursor.getColumnIndex("id")));
				mTempDTO.setmSubscriberName(mCursor.getString(mCursor.getColumnIndex("subscriber_name")));
				mTempDTO.setmSubscriberPhoneNo(mCursor.getString(mCursor.getColumnIndex("subscriber_number")));
				mTempDTO.setmTimestamp(mCursor.getString(mCursor.getColumnIndex("timestamp")));
				mSubscriberList.add(mTempDTO);
				mCursor.moveToNext();
			}
			mCursor.close();
		}
	}
	@Override
	public int getCount() {
		return mSubscriberList.size();
	}

	@Override
	public Object getItem(int mPosition) {
		return mSubscriberList.get(mPosition);
	}

	@Override
	public long getItemId(int mPosition) {
		return mPosition;
	}

	@Override
	public View getView(int mPosition, View mView, ViewGroup mViewGroup) {
		View						view			=	null;
		LayoutInflater				inflater		=	(LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call; the recycled mView is not reused.
		view										=	inflater.inflate(R.layout.rv_subscriber_screen_list_item_layout, null,
																		false);

		TextView	mNameStaticTextView				=	(TextView)view.findViewById(R.id.rv_subscriber_list_element_name_static);
		TextView	mPhoneStaticTextView			=	(TextView)view.findViewById(R.id.rv_subscriber_list_element_phone_static);
		
		TextView	mNameTextView					=	(TextView)view.findViewById(R.id.rv_subscriber_list_element_name);
		TextView	mPhoneTextView					=	(TextView)view.findViewById(R.id.rv_subscriber_list_element_phone);
		
		
		mNameTextView.setText(mSubscriberList.get(mPosition).getmSubscriberName());
		mPhoneTextView.setText(mSubscriberList.get(mPosition).getmSubscriberPhoneNo());
		
		ImageView	mImagView					=	(ImageView)view.findViewById(R.id.rv_subscriber_delete);
		
		mImagView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _mView) {
				// Walk up the row layout to reach the owning ListView
				View				parentRow		=	(View)_mView.getParent();
				// Each getChildAt(0) followed by getParent comes back to the same LinearLayout, so
				// the ListView found is the icon's third ancestor. The casts require the icon's
				// grandparent to be a LinearLayout whose first child is a RelativeLayout and whose
				// parent is the ListView.
				LinearLayout		mLinearLayout	=	(LinearLayout)parentRow.getParent();
				RelativeLayout 		mRelativeLayout	=	(RelativeLayout)mLinearLayout.getChildAt(0);
				LinearLayout		mLinearLayout2	=	(LinearLayout)mRelativeLayout.getParent();
				RelativeLayout		mRelativeLayout2=	(RelativeLayout)mLinearLayout2.getChildAt(0);
				LinearLayout		mLinearLayout3	=	(LinearLayout)mRelativeLayout2.getParent();
				ListView			mListView		=	(ListView)mLinearLayout3.getParent();
				// Passing the icon itself works because getPositionForView accepts any descendant
				// of a row.
				final	int			position		=	mListView.getPositionForView(_mView);

				// Every read from mSubscriberList by position must happen before
				// RefreshSubscribersList replaces its contents further down.
				String				mSubscriberID	=	mSubscriberList.get(position).getmLocalSubscriberID();
				String				mWhere			=	"id = '" + mSubscriberID + "'";
				SmartDeviceBaseApplication.GetDatabaseManager().DeleteOperation("subscriber", mWhere);
				
				String				mAccountSQL		=	"select * from accounts_table;";
				// Only the first account row is used to name the sender.
				Cursor				mAccountCursor	=	SmartDeviceBaseApplication.GetDatabaseManager().SelectOperation(mAccountSQL);
				
				mAccountCursor.moveToFirst();
				// Produces text of the form "You have been unsubscribed by <first> <last> from
				// receiving alerts of <patient>", since each name part is followed by a space.
				String			mSMSMessage			=	"You have been unsubscribed by ";
				mSMSMessage							+=	(mAccountCursor.getString(mAccountCursor.getColumnIndex("firstname")) + " ");
				mSMSMessage							+=	(mAccountCursor.getString(mAccountCursor.getColumnIndex("lastname"))+ " ");
				mSMSMessage							+=	"from receiving alerts of ";
				mSMSMessage							+=	mPatientDTO.getmPatientName();
				
				SmartDeviceBaseApplication.GetCustomSMSManager();
				CustomSMSManager.SendSMS(mSubscriberList.get(position).getmSubscriberPhoneNo(),
																	mSMSMessage);
				
				
				
				// Removes every downloaded row of this patient, not only those linked to the
				// deleted subscriber.
				String           mDeleteWhere       =   "patient_id = '" + mPatientDTO.getmPatientID() + "'";
				SmartDeviceBaseApplication.GetDatabaseManager().DeleteOperation("downloaded", mDeleteWhere);
				
				// Uploaded rows are removed only where both the patient id and this subscriber's
				// number match.
				String           mDeleteWhereUploaded       =   "patient_id = '" + mPatientDTO.getmPatientID() + "' and subscriber_number = '" + mSubscriberList.get(position).getmSubscriberPhoneNo() + "'";
				SmartDeviceBaseApplication.GetDatabaseManager().DeleteOperation("uploaded", mDeleteWhereUploaded);
				
				// Reloads from the database first, then notifies, so the ListView redraws without
				// the deleted row.
				RefreshSubscribersList();
				notifyDataSetChanged();
				
				ToastManager.ToastMessage("Sucessfully completed action");
				
			}
		});
		
		return view;
	}
	public void SearchPattern(String mPattern) {
		mSubscriberList.clear();
		// Doubling each single quote keeps a pattern such as O'Neil, written O''Neil, inside the
		// quoted LIKE literals.
		String		mSafePattern	=	(mPattern == null) ? null : mPattern.replace("'", "''");
		// The patient id is bound to the ? placeholder, and the parentheses make that filter apply
		// to every LIKE branch. Because patient_id is already fixed, a pattern that is part of
		// that id matches all of the patient's subscribers.
		String		mSQL		=	"select * from subscriber where patient_id = ? and (patient_id like '%" + mSafePattern + "%'" + " or subscriber_name like '%" + mSafePattern + "%'" + 
									" or subscriber_number like '%" + mSafePattern + "%'" + " or timestamp like '%" + mSafePattern + "%');";
		Cursor		mCursor		=	SmartDeviceBaseApplication.GetDatabaseManager().SelectOperation(mSQL, mPatientDTO.getmPatientID());
		// With a null or empty result the list stays empty from the clear above.
		if(mCursor!=null && mCursor.getCount()>0){
			mCursor.moveToFirst();
			mSubscriberList.clear();
			for(int i=0;i<mCursor.getCount();i++){
				SubscriberDTO		mTempDTO	=	new SubscriberDTO();
				mTempDTO.setmPatientID(mPatientDTO.getmPatientID());
				mTempDTO.setmLocalSubscriberID(mCursor.getString(mCursor.getColumnIndex("id")));
				mTempDTO.setmSubscriberName(mCursor.getString(mCursor.getColumnIndex("subscriber_name")));
				mTempDTO.setmSubscriberPhoneNo(mCursor.getString(mCursor.getColumnIndex("subscriber_number")));
				mTempDTO.setmTimestamp(mCursor.getString(mCursor.getColumnIndex("timestamp")));
				mSubscriberList.add(mTempDTO);
				mCursor.moveToNext();
			}
			mCursor.close();
		}
	}
	
}
