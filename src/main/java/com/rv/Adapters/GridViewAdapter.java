/*
 * Fills a patient menu grid with icons and starts the screen for each icon when it is tapped.
 * getView shows mThumbIds by position, and onItemClick maps the same position to a destination,
 * passing the constructor's PatientDTO as the serializable extra patient_dto. The icon order and
 * the switch cases must therefore stay in step. Taps reach this adapter only once it is registered
 * as the grid's item click listener.
 */
package com.rv.Adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.rv.DTO.PatientDTO;
import com.rv.Managers.ToastManager;
import com.rv.ScreenActivity.LiveTemperatureScreenActivity;
import com.rv.ScreenActivity.NoteListScreenActivity;
import com.rv.ScreenActivity.SubscriberListScreenActivity;
import com.rv.ScreenActivity.ViewOnlyPatientScreenActivity;
import com.rv.thermometer.R;

public class GridViewAdapter extends BaseAdapter implements AdapterView.OnItemClickListener
{
	private Context mContext;
	/**
	 * Passed unchanged to each screen started from the grid, under the key patient_dto.
	 */
	private PatientDTO mPatientDTO = null;

	// references to our images
	public Integer[] mThumbIds = { 
			R.drawable.rv_temp_menu,
			R.drawable.rv_notes_menu,
			R.drawable.rv_used_devices,
			R.drawable.rv_history,
			R.drawable.rv_subscriber_menu };

	public GridViewAdapter(Context _Context, PatientDTO _mPatientDTO)
	{
		mContext = _Context;
		mPatientDTO = _mPatientDTO;
	}

	@Override
	public int getCount()
	{
		// One grid cell per icon, so a new icon also needs a matching case in onItemClick or
		// tapping it does nothing.
		return mThumbIds.length;
	}

	@Override
	public Object getItem(int position)
	{
		return mThumbIds[position];
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	// create a new ImageView for each item referenced by the Adapter
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ImageView imageView;
		// A recycled ImageView keeps the size, scaling and padding set when it was created, so
		// only its image is reset below.
		if (convertView == null)
		{
			// if it's not recycled, initialize some attributes
			imageView = new ImageView(mContext);
			// AbsListView.LayoutParams matches the grid parent; 100 by 100 is in pixels, not
			// density-independent units.
			imageView.setLayoutParams(new AbsListView.LayoutParams(100, 100));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setPadding(8, 8, 8, 8);
		}
		else
		{
			imageView = (ImageView) convertView;
		}

		imageView.setImageResource(mThumbIds[position]);
		return imageView;
	}

	@Override
	public void onItemClick(AdapterView<?> mAdapterView, View mView, int mPosition, long mId)
	{
		// Positions 0 to 4 follow the order of mThumbIds: temperature, notes, used devices,
		// history, subscribers.
		switch (mPosition)
		{
			// Temperature reading option
			case 0:
				Intent mIntentLiveTemperature = new Intent(mContext, LiveTemperatureScreenActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("patient_dto", mPatientDTO);
				mIntentLiveTemperature.putExtras(mBundle);
				mContext.startActivity(mIntentLiveTemperature);
				break;

			// Note taking option which can add multiple notes
			case 1:
				Intent mIntentNotes = new Intent(mContext, NoteListScreenActivity.class);
				// mBundle is declared in case 0 and stays in scope for the whole switch, but it is
				// only assigned in that case, so each later case must create its own Bundle before
				// using it.
				mBundle = new Bundle();
				mBundle.putSerializable("patient_dto", mPatientDTO);
				mIntentNotes.putExtras(mBundle);
				mContext.startActivity(mIntentNotes);
				break;

			// Used Devices option is not available yet
			case 2:
				ToastManager.UnderConstruction();
				break;

			// Temperature History option
			case 3:
				Intent mIntentTemperatureHistory = new Intent(mContext, ViewOnlyPatientScreenActivity.class);
				mBundle = new Bundle();
				mBundle.putSerializable("patient_dto", mPatientDTO);
				mIntentTemperatureHistory.putExtras(mBundle);
				mContext.startActivity(mIntentTemperatureHistory);
				break;

			// Display Subscribers will show all the subscribers linked to the particular patient
			case 4:
				Intent mIntentSubscriber = new Intent(mContext, SubscriberListScreenActivity.class);
				mBundle = new Bundle();
				mBundle.putSerializable("patient_dto", mPatientDTO);
				mIntentSubscriber.putExtras(mBundle);
				mContext.startActivity(mIntentSubscriber);
				break;

			default:
				break;
		}

	}
}
