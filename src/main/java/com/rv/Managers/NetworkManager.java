package com.rv.Managers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.rv.Contants.GenericConstants;
import com.rv.Contants.NetworkConstants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class NetworkManager {

	/**
	 * Posts a test request to the server.
	 * 
	 * @return 1 once the server response has been read, 0 on failure
	 */
	public static int TestConnection() {
		// Concatenated response lines without their line breaks; starts empty, so a reply with no
		// lines leaves it "" rather than null.
		String completecontent = "";
		String content = null;
		HttpParams mHttpParams = new BasicHttpParams();
		// Connect and socket read timeouts are both 60000 ms (60 s).
		HttpConnectionParams.setConnectionTimeout(mHttpParams, 60000);
		HttpConnectionParams.setSoTimeout(mHttpParams, 60000);
		// create different http clients and connect
		HttpClient status_client = new DefaultHttpClient(mHttpParams);
		// connecting to post method
		HttpPost status_post = new HttpPost(NetworkConstants.rv_server_url);
		
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
		nameValuePairs.add(new BasicNameValuePair("ApplicationName", "GenericApplication"));
		try {
			status_post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			// Any exception thrown here other than IOException is not caught and leaves this
			// method.
			HttpResponse response = status_client.execute(status_post);
			// instantiate our buffered reader
			BufferedReader rd = new BufferedReader(new InputStreamReader(
					response.getEntity().getContent()));
			// read returned data, append it to empty string
			while ((content = rd.readLine()) != null) {
				if (content != null) {
					completecontent += content;
				}
			}
			Log.d("response", completecontent);
			// completecontent starts as "" and only grows, so this test always passes and any
			// readable response, even an empty one, yields 1.
			if (completecontent != null)
				return 1;
			return 0;
		} catch (IOException ex) {
			ex.printStackTrace();
		}

		return 0;
	}
	
	/**
	 * @param mContext
	 * Application context.
	 * 
	 * @return 
	 * Return if Internet connection availability as a boolean value.
	 * 
	 */
	public static boolean CheckInternet(Context mContext) {
		ConnectivityManager mConnectivityManager = null;

		// Initialize the connectivity manager.
		mConnectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] networks;
		if (mConnectivityManager != null) {
			networks = mConnectivityManager.getAllNetworkInfo();
			if (networks != null) {
				for (int i = 0; i < networks.length; i++) {
					if (networks[i].getState() == NetworkInfo.State.CONNECTED) {
						// If connection available return as TRUE.
						return true;
					}
				}
			}
		}

		// If connection unavailable return as FALSE
		return false;
	}
	
	// Method To Post Data Using HTTP Client
	public static String PostData(String url, List<NameValuePair> nameValuePairs)
	{
		// Returned as "" when the request or read fails, since the IOException is swallowed below;
		// callers cannot tell an empty reply from a failure.
		String completecontent=new String();
		String content=new String();
		// Uses a client with default parameters, so no timeout is set here, unlike TestConnection.
		HttpClient client = new DefaultHttpClient();
		HttpPost post = new HttpPost(url);
		// Logs every request parameter in plain text.
		Log.d("ServerRequest", nameValuePairs.toString());
		try
		{
			post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = client.execute(post);
			BufferedReader rd = new BufferedReader(new InputStreamReader(
			                    response.getEntity().getContent()));
			// Line breaks are dropped, so a multi-line body arrives as one joined string.
			while ((content = rd.readLine()) != null) {
				if (content != null) {
					completecontent += content;
				}
			}
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		Log.d("ServerResponse", completecontent);
		return completecontent;
	}
	
	// Method To Upload Data And File Using Multi Part Entity Builder
	public static String UploadDataAndFile(){

		// Builds a multipart builder in browser-compatible mode but never attaches or sends it;
		// always returns "".
		String mResult = "";
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
		return mResult;
		
	}
	
	// Method To Get MAC Address Of Our Android Device
	public static String GetMACAddress(Context mContext)
	{
		WifiManager mWifiManager =(WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
		WifiInfo	info=mWifiManager.getConnectionInfo();
		// getConnectionInfo() may return null when Wi-Fi is unavailable, which would throw here.
		return info.getMacAddress();
	}
	
	// Method To Get Current TimeStamp
	public static String GetTimeStamp()
	{
		Date date= new Date();
		Timestamp mTS=new Timestamp(date.getTime());
		StringBuilder mStringBuilder=new StringBuilder(mTS.toString());
		// Timestamp.toString() gives "yyyy-mm-dd hh:mm:ss.fffffffff"; keeping 19 characters drops
		// the fraction, e.g. "2020-01-02 03:04:05.123" becomes "2020-01-02 03:04:05".
		mStringBuilder.setLength(19);
		return mStringBuilder.toString();
	}
	
	// Method to Adjust the current time
	public static String AdjustTimestamp(int mDays,int mHour,int mMinutes)
	{
		Calendar mCalendar = Calendar.getInstance();
		mCalendar.add(Calendar.DATE, mDays);
		mCalendar.add(Calendar.HOUR_OF_DAY, mHour);
		mCalendar.add(Calendar.MINUTE, mMinutes);
		
		SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date mDate=mCalendar.getTime();
		return mSimpleDateFormat.format(mDate);
	}
	// Method to Adjust the given Timestamp
		public static String AdjustGivenTimestamp(String mTimestamp,int mWhich)
		{
			// Drop the fractional seconds before parsing
			String mTempArray[]=mTimestamp.split("(\\.)");
			Date mTimestampValue=null;
			SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				 // On a ParseException mTimestampValue stays null, and the switch or format below
				 // then throws NullPointerException.
				 mTimestampValue = mSimpleDateFormat.parse(mTempArray[0]);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			SimpleDateFormat mTempSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// 1 subtracts one day (86400000 ms), 2 one hour (3600000 ms), 3 one minute (60000 ms);
			// any other value returns the parsed time unchanged.
			switch(mWhich)
			{
				case GenericConstants.ONE_DAY:
					mTimestampValue.setTime(mTimestampValue.getTime()+(-86400000));
					break;
				case GenericConstants.ONE_HOUR:
					mTimestampValue.setTime(mTimestampValue.getTime()+(-3600000));
					break;
				case GenericConstants.ONE_MIN:
					mTimestampValue.setTime(mTimestampValue.getTime()+(-60000));
					break;
			}
			return mTempSimpleDateFormat.format(mTimestampValue);
		}
		// Method to get Timestamp as per current time zone
		public static String GetTimeStampCurrentTZ()
		{
			// Calendar.getInstance() uses the default time zone, so the result is local wall-clock
			// time.
			Calendar mCalendar = Calendar.getInstance();
			SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			return mSimpleDateFormat.format(mCalendar.getTime());
		}
}
