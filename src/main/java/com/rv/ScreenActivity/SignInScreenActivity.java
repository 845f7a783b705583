/*
 * Signs the user in after resetting local state: onCreate sets both alert flags to "0" and deletes
 * every row from four tables. The email and password fields use placeholder text that focus
 * listeners clear and restore. SignIn checks the email with Validate, which returns 0 for a match
 * and 1 otherwise, and hands a request bundle to SignInAsynchTask. Separate handlers open the
 * sign-up and tutorial screens.
 */
package com.rv.ScreenActivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.EditText;

import com.rv.AsynchTasks.SignInAsynchTask;
import com.rv.Managers.ToastManager;
import com.rv.thermometer.R;

import java.util.regex.Pattern;

public class SignInScreenActivity extends ActionBarActivity {

	EditText mEmail;
	EditText mPassword;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rv_signin_screen);		
		ActionBar mSplashScreenActionBar = getSupportActionBar();
		mSplashScreenActionBar.hide();		
		mEmail = (EditText) findViewById(R.id.editText2);
		mPassword = (EditText) findViewById(R.id.editText1);
		SmartDeviceBaseApplication.SetRemoteSoundAlerts("0");	
		SmartDeviceBaseApplication.SetNotificationsAlerts("0");
		mEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View mView, boolean mFocus) {
				
				if(mFocus){
					// On focus the field is cleared only when its text is not a valid address, so
					// the "Email Address" placeholder goes away while a valid typed address is
					// kept.
					if( Validate( mEmail.getText().toString().trim() ) == 1){
						mEmail.setText("");
					}
				}else{
					// On losing focus, empty or invalid text is replaced by the placeholder, which
					// also discards a half-typed address.
					if( mEmail.getText().toString().trim() == null || mEmail.getText().toString().trim().length() == 0 || Validate( mEmail.getText().toString().trim() ) == 1 ){
						mEmail.setText("Email Address");
					}
				}
			}
		});
		
		mPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View mView, boolean mFocus) {
				
				if(mFocus){
					// Focusing the password field always clears it, including a password already
					// typed.
					mPassword.setText("");
				}else{
					if( mPassword.getText().toString().trim() == null || mPassword.getText().toString().trim().length() == 0 ){
						mPassword.setText("Password");
					}
				}
			}
		});
		
		// The "1=1" condition matches every row, so each of these four calls empties its whole
		// table.
		SmartDeviceBaseApplication.GetDatabaseManager().DeleteOperation("temp_device_table", "1=1");
		
		SmartDeviceBaseApplication.GetDatabaseManager().DeleteOperation("accounts_table", "1=1");
		
		SmartDeviceBaseApplication.GetDatabaseManager().DeleteOperation("patient_table","1=1");
		
		SmartDeviceBaseApplication.GetDatabaseManager().DeleteOperation("patients_shared","1=1");
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// After super finishes this screen, the device's home screen is launched.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
	
	public void GotoVideoTutorials(View mView){
		Intent mIntent = new Intent(this,TutorialScreenActivity.class);
		startActivity(mIntent);
	}	
	
	public int Validate( String mUsername ){
		int mValidationResult = 1;
		String mUsernameRegEx = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
		if(Pattern.matches(mUsernameRegEx, mUsername.trim())){
			mValidationResult = 0;
		}else{
			mValidationResult = 1;
		}
		return mValidationResult;
	}
	
	public void SignUp( View mView ){
		Intent mIntent = new Intent(this, SignUpScreenActivity.class);
		startActivity(mIntent);
	}
	
	public void SignIn( View mView ){
		// Validate trims its input, so surrounding spaces pass the check, and the trimmed email is
		// what gets sent.
		if(Validate(mEmail.getText().toString()) == 0){
			Bundle mBundle = new Bundle();
			mBundle.putString("request_type", "107");
			mBundle.putString("email", mEmail.getText().toString().trim());
			mBundle.putString("password", mPassword.getText().toString().trim());
			SignInAsynchTask mSignInAsynchTask = new SignInAsynchTask(this);
			mSignInAsynchTask.execute(mBundle);
		}else{
			ToastManager.ToastMessage("Enter appropiate email id");
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
