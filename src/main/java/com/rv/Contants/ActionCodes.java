/*
 * Integer codes for status events, numbered 1 to 6 with no value repeated, so a switch can tell
 * each one apart.
 */
package com.rv.Contants;

public class ActionCodes 
{
	public static final int ABNORMAL_CONDITION=1;
	public static final int NORMAL_CONDITION=2;
	public static final int LOW_BATTERY=3;
	public static final int DATA_ARCHIVED=4;
	public static final int NEW_DATA=5;
	public static final int REMOTE_ALERT=6;
}
