/*
 * Name and schema version of the local database, and the prefix used for archive table names.
 */
package com.rv.Contants;

public class DatabaseConstants 
{
	public static String DATABASE_NAME="smartdevices.db";
	public static int DATABASE_VERSION=1;
	public static String ARCHIVE_NAME_PREFIX="body_temp_log_table_";
}
