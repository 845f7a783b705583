/*
 * Turns the platform release string into a number that callers compare against version thresholds
 * such as 5.0.
 */
package com.rv.Managers;

import android.os.Build;

public class BuildManager 
{
	static String mRelease = Build.VERSION.RELEASE;
	
	public static double GetBaseVersion(){
	  String[] mTemp = mRelease.split("\\.");
	  double mVersion = (double)Integer.valueOf(mTemp[0]);
	  // releases such as "10" carry no minor part
	  if(mTemp.length > 1)
	  {
		  // For "4.4.2", 4 plus 4/10 gives 4.4; any third part is ignored.
		  mVersion += (Double.valueOf(mTemp[1])/10);
	  }
	  return mVersion;
	}
}
