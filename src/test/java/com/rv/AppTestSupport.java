package com.rv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.rv.Managers.NetworkManager;
import com.rv.ScreenActivity.SignInScreenActivity;
import com.rv.thermometer.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

/**
 * Tests run the app against one in-process backend replacement, which the rv_server_url setting
 * points the app at; the AsynchTasks run their background part on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

	/**
	 * One server for the whole JVM, started in the static block before any test runs.
	 */
	static BackendServer sServer;
	/**
	 * Counts accounts across every test in the JVM, so each email is new, e.g. user1, then user2.
	 */
	static int sAccounts = 0;

	static {
		try {
			sServer = BackendServer.start(0);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		// Set in the static block, so it is in place before any test builds an activity.
		System.setProperty("rv_server_url", sServer.url());
	}

	@Before
	public void runTasksInline() {
		// AsyncTask background work runs at once on the calling thread; what it posts to the main
		// looper waits for idle().
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Text of the app's latest custom toast. */
	static String toast() {
		// Reads the toast_text view, so it works only for the app's custom toasts; with no toast
		// shown it throws.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
	}

	static Intent nextActivity() {
		// Each call takes one started activity off the queue; null when none is left.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Builds and shows the next started activity of this class, passing over the others started before it. */
	static <T extends Activity> T open(Class<T> mClass) {
		return openController(mClass).get();
	}

	/** As open, keeping the controller to take the activity through the rest of its life. */
	static <T extends Activity> ActivityController<T> openController(Class<T> mClass) {
		Intent mIntent;
		// Intents for other classes are dropped; running out before a match throws.
		do {
			mIntent = nextActivity();
		} while (!mIntent.getComponent().getClassName().equals(mClass.getName()));
		return Robolectric.buildActivity(mClass, mIntent).setup();
	}

	static void type(Activity mActivity, int mId, String mText) {
		((EditText) mActivity.findViewById(mId)).setText(mText);
	}

	static void click(Activity mActivity, int mId) {
		View mView = mActivity.findViewById(mId);
		mView.performClick();
		idle();
	}

	/** Posts a request to the backend as the app does, from name and value pairs. */
	static JSONObject post(String... mPairs) {
		List<NameValuePair> mForm = new ArrayList<NameValuePair>();
		// Pairs go name, value, name, value; an odd count throws.
		for (int i = 0; i < mPairs.length; i += 2) {
			mForm.add(new BasicNameValuePair(mPairs[i], mPairs[i + 1]));
		}
		try {
			// Goes through the app's own PostData, so the request is built the same way as the
			// app's.
			return (JSONObject) new JSONParser().parse(NetworkManager.PostData(sServer.url(), mForm));
		} catch (ParseException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Creates an account on the backend with a new email; returns the email. */
	static String createAccount(String mPhone) {
		String mEmail = "user" + (++sAccounts) + "@example.com";
		post("request_type", "101", "firstname", "First" + sAccounts, "lastname", "Last", "email", mEmail,
				"phone_number", mPhone, "password", "secret");
		return mEmail;
	}

	/** The backend's account id of an account. */
	static String accountId(String mEmail) {
		// Signs in with request type 107 and the fixed password "secret" that createAccount sets.
		return post("request_type", "107", "email", mEmail, "password", "secret").get("account_id").toString();
	}

	/** Adds a patient of an account on the backend, as the patient form does (102); returns its id. */
	static String addPatient(String mEmail, String mName) {
		return post("request_type", "102", "account_id", accountId(mEmail), "patient_id", "-1", "name", mName).get("patient_id").toString();
	}

	/** Uploads readings of a patient to a subscriber's number, a minute apart, as the owner's app does (112). */
	static void upload(String mOwner, String mPatientId, String mNumber, String... mTemperatures) {
		String mData = "";
		for (int i = 0; i < mTemperatures.length; i++) {
			// Readings are a minute apart from 10:00:00, e.g. three give 10:00:00, 10:01:00 and
			// 10:02:00.
			mData += (i == 0 ? "" : ",") + "{\"bodytemperature\":\"" + mTemperatures[i] + "\",\"bodytemperature_timestamp\":\"2026-01-01 10:0" + i + ":00\"}";
		}
		// last_row_id is the number of readings, e.g. 2 for two temperatures.
		post("request_type", "112", "account_id", accountId(mOwner), "upload_data", "[{\"patient_id\":\"" + mPatientId
				+ "\",\"subscriber_number\":\"" + mNumber + "\",\"patient_data\":{\"last_row_id\":\"" + mTemperatures.length + "\",\"data\":[" + mData + "]}}]");
	}

	/** Signs in an account that owns patients of these names (listed at home in this order); returns their ids. */
	static String[] signInWithPatients(String mPhone, String... mNames) {
		String mEmail = createAccount(mPhone);
		String[] mIDs = new String[mNames.length];
		for (int i = 0; i < mNames.length; i++) {
			mIDs[i] = addPatient(mEmail, mNames[i]);
		}
		signIn(mEmail);
		// Drops the home screen intent that sign in started.
		nextActivity();
		return mIDs;
	}

	/** Signs in through the sign-in screen and returns the activity it opens. */
	static Activity signIn(String mEmail) {
		SignInScreenActivity mSignIn = Robolectric.setupActivity(SignInScreenActivity.class);
		type(mSignIn, R.id.editText2, mEmail);
		type(mSignIn, R.id.editText1, "secret");
		mSignIn.SignIn(null);
		// Lets the sign in request and its result run before returning.
		idle();
		return mSignIn;
	}
}
