/*
 * Holds a Context for a Runnable whose run method does nothing.
 */
package com.rv.Worker;

import android.content.Context;

public class PatientDetailScreenWorker implements Runnable
{
	Context mContext;
	
	public PatientDetailScreenWorker(Context _mContext)
	{
		mContext=_mContext;
	}

	@Override
	public void run() 
	{
		
	}
}
