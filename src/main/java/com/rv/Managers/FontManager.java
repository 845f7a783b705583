/*
 * Holds asset paths of bundled fonts and applies a chosen one to a text view or an edit text. Each
 * call loads a new typeface from the assets and caches nothing, so giving many views the same font
 * loads it once per view.
 */
package com.rv.Managers;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.widget.EditText;
import android.widget.TextView;

public class FontManager 
{
	/**
	 * These fields are public, static and not final, so any code may reassign them; the setters
	 * accept any asset path, not only these.
	 */
	public static String CONTENT_TYPE_1 = "fonts/font1.ttf";
	public static String CONTENT_TYPE_2 = "fonts/font2.ttf";
	public static String CONTENT_TYPE_3 = "fonts/font3.ttf";
	public static String CONTENT_TYPE_4 = "fonts/font4.ttf";
	public static String CONTENT_TYPE_5 = "fonts/font5.ttf";
	public static String CONTENT_TYPE_6 = "fonts/font6.ttf";
	public static String CONTENT_TYPE_7 = "fonts/font7.ttf";
	public static String CONTENT_TYPE_8 = "fonts/font8.ttf";
	public static String CONTENT_TYPE_9 = "fonts/font9.otf";
	public static String CONTENT_TYPE_10 = "fonts/font10.otf";
	public static String CONTENT_TYPE_11 = "fonts/font11.otf";
	public static String CONTENT_TYPE_12 = "fonts/digital.ttf";

	public static void SetCustomFont(TextView mTextView, AssetManager mAssetManager, String mWhichFont)
	{
		Typeface mTypeface = Typeface.createFromAsset(mAssetManager, mWhichFont);
		mTextView.setTypeface(mTypeface);
	}
	
	/**
	 * EditText extends TextView, so SetCustomFont accepts one as well; this variant does the same
	 * thing.
	 */
	public static void SetCustomFontForEditText(EditText mEditText, AssetManager mAssetManager, String mWhichFont)
	{
		Typeface mTypeface = Typeface.createFromAsset(mAssetManager, mWhichFont);
		mEditText.setTypeface(mTypeface);
	}
}
