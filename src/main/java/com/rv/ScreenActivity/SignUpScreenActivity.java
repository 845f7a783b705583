/*
 * Collects a new user's first and last name, phone number, email and password, checks them in a
 * fixed order and, once all pass, hands them in a Bundle to CreateAccountAsynchTask. The layout's
 * buttons call the public methods that take a View. The terms checkbox listener keeps
 * mCheckBoxState, which ValidateForm reads last. The task reports back through
 * mSignUpScreenHandler, which closes the screen on a success code. InitFormElements must run
 * before any other method touches the fields, so onCreate calls it after setContentView and
 * onResume calls it again.
 */
package com.rv.ScreenActivity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.rv.AsynchTasks.CreateAccountAsynchTask;
import com.rv.Managers.ToastManager;
import com.rv.Managers.UtilityManager;
import com.rv.thermometer.R;

import java.util.regex.Pattern;

public class SignUpScreenActivity extends ActionBarActivity
{
	//Form Elements
	EditText mEmail;
	EditText mFirstname;
	EditText mLastname;
	EditText mPassword;
	EditText mPhoneNo;
	TextView mHeading;
	TextView mEmailStatic;
	TextView mFirstnameStatic;
	TextView mLastnameStatic;
	TextView mPasswordStatic;
	TextView mPhoneNoStatic;
	CheckBox mTermsConditionsCheckBox = null;
	/**
	 * Flag that ValidateForm reads as the terms acceptance; it starts false and only the checkbox
	 * listener changes it.
	 */
	boolean mCheckBoxState = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rv_signup_screen);
		ActionBar mSplashScreenActionBar = getSupportActionBar();
		mSplashScreenActionBar.hide();
		// Runs after setContentView because findViewById only finds the views once the layout is
		// inflated.
		InitFormElements();
	}
	
	//Function to initialize the variables here
	public void InitFormElements()
	{
		mHeading = (TextView)findViewById(R.id.textView1);
		mFirstnameStatic = (TextView)findViewById(R.id.rv_signup_firstname_static);
		mLastnameStatic = (TextView)findViewById(R.id.rv_signup_lastname_static);
		mPhoneNoStatic = (TextView)findViewById(R.id.rv_signup_phone_no_static);
		mEmailStatic = (TextView)findViewById(R.id.rv_signup_email_static);
		mPasswordStatic = (TextView)findViewById(R.id.rv_signup_password_static);
		mTermsConditionsCheckBox = (CheckBox)findViewById(R.id.rv_terms_conditions_static);
		mTermsConditionsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				// Flips the flag on every change event instead of copying isChecked; starting from
				// false, one tick gives true and a second tick gives false again.
				mCheckBoxState = !mCheckBoxState;
			}
        });
		mFirstname = (EditText)findViewById(R.id.rv_signup_firstname);
		mLastname = (EditText)findViewById(R.id.rv_signup_lastname);
		mPhoneNo = (EditText)findViewById(R.id.rv_signup_phone_no);
		mEmail = (EditText)findViewById(R.id.rv_signup_email);
		mPassword = (EditText)findViewById(R.id.rv_signup_password);		
	}
	
	//Function to clear the form
	public void SignUpClearForm(View mView)
	{
		mFirstname.setText("");
		mLastname.setText("");
		mEmail.setText("");
		mPhoneNo.setText("");
		mPassword.setText("");
	}
	
	//Function that validates the form and starts the account creation task
	public void SignUpAndAddAccount(View mView)
	{
		// Nothing is sent unless every check passes; ValidateForm has already shown the toast for
		// the first failing field.
		if(ValidateForm() == true)
		{
			Bundle mBundle = new Bundle();
			mBundle.putString("request_type", "101");
			// Each value is trimmed, so spaces the user typed around it never reach the task.
			mBundle.putString("email", mEmail.getText().toString().trim());
			mBundle.putString("firstname",mFirstname.getText().toString().trim());
			mBundle.putString("lastname",mLastname.getText().toString().trim());
			mBundle.putString("password",mPassword.getText().toString().trim());
			mBundle.putString("phone_number",mPhoneNo.getText().toString().trim());
			// The handler is passed so the task can post its result back to this activity.
			CreateAccountAsynchTask mCreateAccountAsynchTask = new CreateAccountAsynchTask(this, mSignUpScreenHandler);
			mCreateAccountAsynchTask.execute(mBundle);
		}
	}
	
	/*Function that uses regular expression to validate the email input.
	 * mUsername	:	Email ID
	 * return	:	0 - VALID
	 * 				1 - INVALID
	 */	
	public int ValidateEmailID(String mUsername)
	{
		String mUsernameRegEx = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
		int mValidationResult =  (Pattern.matches(mUsernameRegEx, mUsername.trim()))?0:1;	
		return mValidationResult;
	}
	
	//Function to validate the form
	public boolean ValidateForm()
	{
		// The checks form an else-if chain, so only the first failing field gets a toast and later
		// fields are not checked; the order is first name, last name, email, password, phone,
		// checkbox.
		boolean IsVaidated = true;
		//VALIDATE FIRSTNAME
		if(UtilityManager.ValidateString(mFirstname.getText().toString().trim()) == false)
		{
			ToastManager.CustomToast(this, "Enter proper firstname");
			IsVaidated =  false;
		}
		//VALIDATE LASTNAME
		else if(UtilityManager.ValidateString(mLastname.getText().toString().trim()) == false)
		{
			ToastManager.CustomToast(this, "Enter proper lastname");
			IsVaidated = false;
		}
		//VALIDATE EMAIL
		else if(ValidateEmailID(mEmail.getText().toString()) == 1)
		{
			ToastManager.CustomToast(this, "Enter proper email");
			IsVaidated = false;
		}
		//VALIDATE PASSWORD
		else if(UtilityManager.ValidateString(mPassword.getText().toString().trim()) == false)
		{
			ToastManager.CustomToast(this, "Enter proper password");
			IsVaidated = false;
		}
		else if(UtilityManager.ValidatePhoneNo(mPhoneNo.getText().toString().trim()) == false)
		{
			ToastManager.CustomToast(this, "Enter proper phone no");
			IsVaidated = false;
		}
		//TERMS AND CONDITIONS
		else if(mCheckBoxState == false)
		{
			ToastManager.CustomToast(this, "Please tick the check box");
			IsVaidated = false;
		}
		return IsVaidated;
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Finds the views again and sets a new listener on the checkbox; mCheckBoxState is left as
		// it was, so an earlier tick still counts.
		InitFormElements();		
	}
	
	/**
	 * Created without a Looper argument, so it is bound to the thread that builds the activity,
	 * the main thread, and handleMessage runs there.
	 */
	public Handler mSignUpScreenHandler = new Handler()
	{
		public void handleMessage(Message mMessage) 
		{
			// Only code 1 closes the screen; any other code, or a missing key (read as 0), leaves
			// the form open with its entries.
			if(mMessage.getData().getInt("SIGNUP_HANDLER_RESPONSE_CODE") == 1)
			{
				finish();
			}
		};
	};
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		finish();
	};
	
	//Function to view the terms and conditions
	public void ViewTermsConditions(View mView)
	{
		AlertDialog.Builder mDialog = new AlertDialog.Builder(this);
		mDialog.setTitle("Terms & Conditions");
		// Html.fromHtml parses the markup in the string resource and toString keeps only the text,
		// dropping tags and styling.
		mDialog.setMessage(Html.fromHtml(getResources().getString(R.string.terms_and_conditions)).toString());
		// A null listener means OK only dismisses the dialog.
		mDialog.setPositiveButton("OK", null);
		mDialog.show();
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
	}
}
