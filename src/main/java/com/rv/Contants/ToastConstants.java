/*
 * Distinct message codes numbered 1 to 7, for outcomes such as success, failure and no connection.
 */
package com.rv.Contants;

public class ToastConstants
{
	public static final int success_true=1;
	public static final int success_false=2;
	public static final int no_internet=3;
	public static final int added_user=4;
	public static final int user_not_added=5;
	public static final int passcode_not_valid=6;
	public static final int messsage=7;
	
}
