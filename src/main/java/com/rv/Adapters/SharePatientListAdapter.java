/*
 * Builds a checkable list of every phone entry in the device contacts, so the user can pick people
 * to share with. The constructor queries the contacts provider at once and turns each phone row
 * into an unselected ShareAccountDTO. getView binds the name, number and checkbox, and the
 * checkbox writes its state back into that same DTO. Callers read the picks through GetShareList.
 * RefreshTagsShared and SearchPattern rebuild the list with fresh DTOs, so earlier selections are
 * dropped.
 */
package com.rv.Adapters;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.rv.DTO.ShareAccountDTO;
import com.rv.Managers.FontManager;
import com.rv.thermometer.R;

import java.util.ArrayList;

public class SharePatientListAdapter extends BaseAdapter
								implements AdapterView.OnItemClickListener{

	Context						mContext					=	null;
	/**
	 * Reassigned on every getView call, so these hold only the views of the most recently built
	 * row.
	 */
	public	TextView			mTextViewName				=	null;
	public	TextView			mTextViewEmail				=	null;
	CheckBox 					mSelected					=	null;
	
	ArrayList<ShareAccountDTO> 	mShareAccountDTOList			=	null;
	public SharePatientListAdapter(Context _mContext) {
		mContext			=	_mContext;
		mShareAccountDTOList	=	new ArrayList<ShareAccountDTO>();
		SetupupAccounts();
	}
	/**
	 * Clears first because SetupupAccounts only appends; without it each refresh would list every
	 * contact twice.
	 */
	public void RefreshTagsShared(){
		mShareAccountDTOList.clear();
		SetupupAccounts();
	}
	/**
	 * Returns the live list field itself, so the selected flags set by the checkboxes are visible
	 * to the caller.
	 */
	public ArrayList<ShareAccountDTO> GetShareList(){
		return mShareAccountDTOList;
	}
	public void SetupupAccounts(){
		// Phone.CONTENT_URI yields one row per phone number, so a contact with two numbers becomes
		// two entries. A null or empty cursor leaves the list unchanged.
		Cursor 	mCursor			=	mContext.getContentResolver().query(Phone.CONTENT_URI, null, null, null, null);
		if(mCursor!=null && mCursor.getCount()>0){
			mCursor.moveToFirst();
			for(int i=0;i<mCursor.getCount();i++){
				ShareAccountDTO		mSharedTagDTO	=	new ShareAccountDTO();
				mSharedTagDTO.setmSelected(false);
				mSharedTagDTO.setmName(mCursor.getString(mCursor.getColumnIndex(Phone.DISPLAY_NAME)));
				mSharedTagDTO.setmPhoneNumber(mCursor.getString(mCursor.getColumnIndex(Phone.NUMBER)));
				mShareAccountDTOList.add(mSharedTagDTO);
				mCursor.moveToNext();
			}
			mCursor.close();
		}
	}
	@Override
	public int getCount() {
		return mShareAccountDTOList.size();
	}

	@Override
	public Object getItem(int mPosition) {
		return mShareAccountDTOList.get(mPosition);
	}

	@Override
	public long getItemId(int mPosition) {
		return mPosition;
	}

	@Override
	public View getView(int mPosition, View mView, ViewGroup mViewGroup) {
		View					view;
		LayoutInflater			inflater	=	(LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view								=	inflater.inflate(R.layout.rv_share_details_list_item, null, false);
		
		mTextViewName						=	(TextView)view.findViewById(R.id.rv_share_pop_name);
		mTextViewEmail						=	(TextView)view.findViewById(R.id.rv_share_pop_email);
		
		mTextViewName.setText(mShareAccountDTOList.get(mPosition).getmName());
		mTextViewEmail.setText(mShareAccountDTOList.get(mPosition).getmPhoneNumber());
		
		mSelected							=	(CheckBox)view.findViewById(R.id.rv_share_pop_selected);
		// The state is set before the listener is attached, so binding a row does not write back
		// into the DTO.
		mSelected.setChecked(mShareAccountDTOList.get(mPosition).ismSelected());
		mSelected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {	
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The row layout is a direct child of the ListView
				View		mRootView	=	(View)buttonView.getParent();
				ListView	mListView	=	(ListView)mRootView.getParent();
				// The position is looked up from the ListView when the box changes, rather than
				// taken from mPosition.
				int			position	=	mListView.getPositionForView(mRootView);
				mShareAccountDTOList.get(position).setmSelected(isChecked);
				
				int		i		=	0;
				int		mIndex	=	i+1;
			}
		});
		
		FontManager.SetCustomFont(mTextViewName, mContext.getAssets(), FontManager.CONTENT_TYPE_3);
		FontManager.SetCustomFont(mTextViewEmail, mContext.getAssets(), FontManager.CONTENT_TYPE_3);
		
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> mAdapterView, View mView, int mPosition, long mItemId) {
		
	}
	public void SearchPattern(String mPattern){
		mShareAccountDTOList.clear();
		// Only the two columns that are compared and stored are fetched.
		String[] mProjections	=	new String[]{ Phone.DISPLAY_NAME,Phone.NUMBER};
		Cursor 	mCursor				=	mContext.getContentResolver().query(Phone.CONTENT_URI, mProjections, null, null, null);
		if(mCursor!=null && mCursor.getCount()>0){
			mCursor.moveToFirst();
			for(int i=0;i<mCursor.getCount();i++){
				// Case-insensitive substring match on either name or number: "AnN" matches a name
				// containing "ann", "555" matches any number containing those digits, and an empty
				// pattern matches every row.
				if(mCursor.getString(mCursor.getColumnIndex(Phone.DISPLAY_NAME)).toLowerCase().contains(mPattern.toLowerCase())
						|| mCursor.getString(mCursor.getColumnIndex(Phone.NUMBER)).toLowerCase().contains(mPattern.toLowerCase())){
					ShareAccountDTO		mSharedTagDTO	=	new ShareAccountDTO();
					mSharedTagDTO.setmSelected(false);
					mSharedTagDTO.setmName(mCursor.getString(mCursor.getColumnIndex(Phone.DISPLAY_NAME)));
					mSharedTagDTO.setmPhoneNumber(mCursor.getString(mCursor.getColumnIndex(Phone.NUMBER)));
					mShareAccountDTOList.add(mSharedTagDTO);
				}
				mCursor.moveToNext();
			}
			mCursor.close();
		}
	}
}
