/*
 * Shows a patient form that is empty for a new patient or filled from a PatientDTO passed in the
 * intent, and sends its contents to the server in the background. SavePatient packs the trimmed
 * fields, the account id and the patient id into a bundle and runs AddPatientAsynchTask with this
 * screen's handler. The screen closes only when that handler gets a message whose
 * add_patient_screen_data is "finish". onCreate must bind the fields before SavePatient reads
 * them.
 */
package com.rv.ScreenActivity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.EditText;

import com.rv.AsynchTasks.AddPatientAsynchTask;
import com.rv.DTO.PatientDTO;
import com.rv.thermometer.R;

public class AddPatientScreenActivity extends ActionBarActivity
{
	//Form Elements
	EditText mName;
	EditText mAge;
	EditText mBloodGroup;
	EditText mSex;
	EditText mPhoneNumber;
	EditText mAlternativePhoneNumber;
	EditText mAddress;
	EditText mCity;
	EditText mState;
	//Patient being edited, null for a new patient
	PatientDTO mPatientDTO = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rv_add_patient_screen);
		mName = (EditText)findViewById(R.id.rv_add_patient_name);
		mAge = (EditText)findViewById(R.id.rv_add_patient_age);
		mBloodGroup = (EditText)findViewById(R.id.rv_add_patient_blood_group);
		mSex = (EditText)findViewById(R.id.rv_add_patient_sex);
		mPhoneNumber = (EditText)findViewById(R.id.rv_add_patient_phone_number);
		mAlternativePhoneNumber = (EditText)findViewById(R.id.rv_add_patient_alternative_phone_number);
		mAddress = (EditText)findViewById(R.id.rv_add_patient_address);
		mCity = (EditText)findViewById(R.id.rv_add_patient_city);
		mState = (EditText)findViewById(R.id.rv_add_patient_state);
		// Extras can be absent when the screen opens for a new patient, so they are checked before
		// patient_dto is read.
		if(getIntent().getExtras() != null)
		{
			mPatientDTO = (PatientDTO) getIntent().getExtras().getSerializable("patient_dto");
		}
		// A missing patient_dto leaves the form empty and mPatientDTO null, which SavePatient then
		// sends as a new patient.
		if(mPatientDTO != null)
		{
			mName.setText(mPatientDTO.getmPatientName());
			mAge.setText(mPatientDTO.getmPatientAge());
			mBloodGroup.setText(mPatientDTO.getmPatientBloodGroup());
			mSex.setText(mPatientDTO.getmPatientSex());
			mPhoneNumber.setText(mPatientDTO.getmPatientPhoneNumber());
			mAlternativePhoneNumber.setText(mPatientDTO.getmPatientAlternativeNumber());
			mAddress.setText(mPatientDTO.getmPatientAddress());
			mCity.setText(mPatientDTO.getmPatientCity());
			mState.setText(mPatientDTO.getmPatientState());
		}
	}
	
	//Function that sends the patient to the server, as a new patient or as the one being edited
	public void SavePatient(View mView)
	{
		Bundle mBundle = new Bundle();
		mBundle.putString("request_type", "102");
		mBundle.putString("account_id", SmartDeviceBaseApplication.GetAccountID());
		// -1 is sent when no patient was passed in; otherwise the edited patient's own id goes
		// with the request.
		mBundle.putString("patient_id", mPatientDTO == null ? "-1" : mPatientDTO.getmPatientID());
		// Each field is trimmed, so a field holding only spaces goes out as an empty string.
		mBundle.putString("name", mName.getText().toString().trim());
		mBundle.putString("age", mAge.getText().toString().trim());
		mBundle.putString("blood_group", mBloodGroup.getText().toString().trim());
		mBundle.putString("sex", mSex.getText().toString().trim());
		mBundle.putString("phone_number", mPhoneNumber.getText().toString().trim());
		mBundle.putString("alternative_phone_number", mAlternativePhoneNumber.getText().toString().trim());
		mBundle.putString("address", mAddress.getText().toString().trim());
		mBundle.putString("city", mCity.getText().toString().trim());
		mBundle.putString("state", mState.getText().toString().trim());
		// The task gets this screen's handler to post its finish message; the work runs in the
		// background, so SavePatient returns at once.
		AddPatientAsynchTask mAddPatientAsynchTask = new AddPatientAsynchTask(this, mAddPatientScreenHandler);
		mAddPatientAsynchTask.execute(mBundle);
	}
	
	public Handler mAddPatientScreenHandler = new Handler()
	{
		public void handleMessage(Message mMessage) 
		{
			// Comparing from the literal side keeps a message without this key from throwing, and
			// any other value leaves the screen open.
			if("finish".equals(mMessage.getData().getString("add_patient_screen_data")))
			{
				finish();
			}
		};
	};
}
