/*
 * Shows the MAC addresses of active devices from device_pool_table and lets the user mark one as
 * selected. The list is filled once in the constructor from rows whose is_active is '1'. A tap
 * stores that row's address in mSelectedMacID and triggers a redraw, where getView paints the
 * matching row green and the rest white. GetSelectedMACID exposes the choice to the screen that
 * uses the adapter.
 */
package com.rv.Adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rv.ScreenActivity.SmartDeviceBaseApplication;
import com.rv.thermometer.R;

import java.util.ArrayList;

public class AvailableDeviceListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{

	Context mContext = null;
	ArrayList<String> mAvailableDeviceList = null;
	
	/**
	 * Null until the first item click, so GetSelectedMACID returns null if nothing was picked.
	 */
	String mSelectedMacID = null;
	
	public AvailableDeviceListAdapter(Context _mContext) 
	{
		mContext = _mContext;
		mAvailableDeviceList = new ArrayList<String>();
		SetupAvailableDevices();
	}
	
	public int GetDeviceCount()
	{
		return mAvailableDeviceList.size();
	}
	
	public void SetupAvailableDevices()
	{
		String mSQL = "select * from device_pool_table where is_active = '1';";
		Cursor mCursor = SmartDeviceBaseApplication.GetDatabaseManager().SelectOperation(mSQL);
		
		if (mCursor != null && mCursor.getCount() > 0)
		{
			mCursor.moveToFirst();
			
			for(int mCount = 0; mCount < mCursor.getCount(); mCount++)
			{
				// Rows are appended to the existing list, so each call adds to whatever an earlier
				// call loaded.
				mAvailableDeviceList.add(mCursor.getString(mCursor.getColumnIndex("mac_id")));
				mCursor.moveToNext();
			}
			mCursor.close();
		}
	}

	@Override
	public int getCount() {
		return mAvailableDeviceList.size();
	}

	@Override
	public Object getItem(int mPosition) {
		return mAvailableDeviceList.get(mPosition);
	}

	@Override
	public long getItemId(int mPosition) {
		return mPosition;
	}

	@Override
	public View getView(int mPosition, View mView, ViewGroup mViewGroup) 
	{
		if(mAvailableDeviceList.size() > 0)
		{
			LayoutInflater mLayoutInflater = (LayoutInflater) 
					mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mView = mLayoutInflater.inflate(R.layout.rv_available_device_list_item_layout,null);
			
			// The comparison is by address string, so if the same MAC appears in two rows, both
			// are highlighted.
			if(mAvailableDeviceList.get(mPosition).equals(mSelectedMacID))
			{
				mView.setBackgroundColor(Color.GREEN);
			}
			else
			{
				mView.setBackgroundColor(Color.WHITE);
			}
			
			TextView mDeviceMacID = (TextView) mView.findViewById(R.id.rv_available_device_list_item_textview);
			mDeviceMacID.setText("Mac ID : " + mAvailableDeviceList.get(mPosition));
		}
		
		return mView;
	}
	
	public String GetSelectedMACID()
	{
		return this.mSelectedMacID;
	}

	@Override
	public void onItemClick(AdapterView<?> mAdapterView, View mView, int mPosition, long mItemId) {
		mSelectedMacID = mAvailableDeviceList.get(mPosition);
		// The redraw makes getView recolour every visible row against the new selection.
		notifyDataSetChanged();
	}
}
