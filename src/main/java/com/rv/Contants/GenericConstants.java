/*
 * App-wide settings: a pair of limits, patient filter codes, archive file and folder names, device
 * ids, time and view period codes, unit suffixes, alert text, status colours and device pool
 * states.
 */
package com.rv.Contants;

import android.graphics.Color;

public class GenericConstants 
{
	public static String PROJECT_ID="YOUR_GCM_PROJECT_ID";
	public static final int ADD_DEVICE_SOURCE_HOME=1;
	public static final int ADD_DEVICE_SOURCE_OTHERS=2;
	public static String URL_TO_APK="http://www.vendor.example";
	/**
	 * LOWER_LIMIT must stay below UPPER_LIMIT for any range check between the two to accept a
	 * value.
	 */
	public static final int UPPER_LIMIT=107; 
	public static final int LOWER_LIMIT=93;
	
	public static final int ALL_PATIENTS=1;
	public static final int ACTIVE_PATIENTS=2;
	public static final int INACTIVE_PATIENTS=3;
	public static final String ARCHIVE_FILENAME = "ThermoTrakArchivedData.csv";
	public static final String FOLDER = "ThermoTrakArchive";
	
	public static final int PRODUCT_ID=82;//DEC
	public static final int VENDOR_ID=86;//DEC
	
	public static final int ONE_SECOND=1000;
	/**
	 * ONE_MIN, ONE_HOUR and ONE_DAY reuse the values 3, 2 and 1 of VIEW_ONE_MIN, VIEW_ONE_HOUR and
	 * VIEW_ONE_DAY.
	 */
	public static final int ONE_MIN=3;
	public static final int ONE_HOUR=2;
	public static final int ONE_DAY=1;
	
	public static final int VIEW_ONE_MIN=3;
	public static final int VIEW_ONE_HOUR=2;
	public static final int VIEW_ONE_PERIOD=4;
	public static final int VIEW_ONE_DAY=1;
	/**
	 * VIEW_ALL has the same value 1 as VIEW_ONE_DAY, so a comparison against one also matches the
	 * other.
	 */
	public static final int VIEW_ALL=1;
	public static final int VIEW_DEFAULT=5;
	
	/**
	 * Each unit suffix starts with a space so it can be appended straight after a number.
	 */
	public static final String DEGREE_CENTIGRADE=" \u2103"; 
	public static final String DEGREE_FAHRENHEIT=" \u2109";
	
	public static final String LIMITS_CROSSED=" has crossed limits, ATTENTION NEEDED IMMEDIATELY!!";
	
	/**
	 * The first argument to Color.argb is alpha, so 70 out of 255 makes each status tint about 27%
	 * opaque.
	 */
	public static int COLOR_CONDITION_HOT=Color.argb(70,209, 92, 112);
	public static int COLOR_CONDITION_COLD=Color.argb(70,41, 110, 126);
	public static int COLOR_CONDITION_IN_LIMITS=Color.argb(70,100, 205, 139);
	
	public static final int AVAILABLE=3;
	public static final int ASSIGNED=2;
}
