package com.rv.Managers;

import java.util.ArrayList;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;


public class UtilityManager {
	// Method to Validate Email

	public static boolean ValidateEmail(String mEmail) {
		final String	EMAIL_REGEX	= "^[\\w-_\\.+]*[\\w-_\\.]\\@([\\w]+\\.)+[\\w]+[\\w]$";
		// Throws NullPointerException on null input.
		return mEmail.matches(EMAIL_REGEX);

	}

	// Method to Check For Null String

	public static boolean ValidateString(String mString) {
		boolean	mResultFlag= true;

		// After the null test, equals(null) is always false and == "" only compares references, so
		// only null and "" give false; whitespace-only strings pass.
		if (mString==null || mString.equals(null) || mString.equals("")  || mString== "")
			mResultFlag= false;
		
		return mResultFlag;
	}

	// Method to check if it is Phone Number

	public static boolean ValidatePhoneNo(String mPhoneNo) {
		boolean	mResultFlag= false;

		if (ValidateString(mPhoneNo)) {
			// Checks only that the length is exactly 10, not that the characters are digits.
			if (mPhoneNo.length() == 10) {
				mResultFlag = true;
			}
		}

		return mResultFlag;
	}

	/**
	 * mDest is cleared first, so passing the same list as both arguments empties it.
	 */
	public static void CopyOneArrayListToAnother(ArrayList<String> mDest, ArrayList<String> mSrc) {
		mDest.clear();
		for (int i = 0; i < mSrc.size(); i++) {
			mDest.add(mSrc.get(i));
		}
	}

	// Method to Parse JSON And Get Server Response
	@SuppressWarnings("static-access")
	public static boolean GetServerResponseStatus(String mResult) {
		boolean					mFlag			= false;
		JSONParser			mJSONParser		= new JSONParser();
		JSONObject			mJSONObject		= null;

		int							mServerCommandCode	= 0;

		try {
			// Parsing null, invalid JSON, or a non-object value such as an array sets code 1, and
			// the result is false.
			Object mObject = mJSONParser.parse(mResult);

			mJSONObject = (JSONObject) mObject;
		} catch (Exception e) {
			mServerCommandCode = 1;
			e.printStackTrace();
		}

		if (mServerCommandCode == 1) {
			mFlag = false;

		} else {
			// A missing "success" key gives false; text that parses to JSON null throws
			// NullPointerException. Both the boolean true and the string "true" count as success.
			mFlag = String.valueOf(mJSONObject.get("success")).equals("true") ? true : false;
		}

		return mFlag;
	}



}
