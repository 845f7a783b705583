/*
 * Drives the sign-up, sign-in, launch and system add-account paths against the in-process backend,
 * checking the screens opened, toasts shown, system accounts stored and rows saved. Each step
 * builds its activity from the intent the previous step started, and calls idle so background
 * results reach the main looper before asserting. A direct backend sign-in (107) serves as an
 * independent check of what sign-up stored.
 */
package com.rv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.ListView;

import com.rv.ScreenActivity.HomeScreenActivity;
import com.rv.ScreenActivity.RouterScreenActivity;
import com.rv.ScreenActivity.SignInScreenActivity;
import com.rv.ScreenActivity.SignUpScreenActivity;
import com.rv.ScreenActivity.SmartDeviceBaseApplication;
import com.rv.Service.AuthenticationService;
import com.rv.Service.MonitorService;
import com.rv.thermometer.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class AccountJobsTest extends AppTestSupport {

	/**
	 * Reaches the sign-up screen the way a user does, through the intent that SignUp on the
	 * sign-in screen starts, then fills every field and clicks the terms view; the caller still
	 * has to submit.
	 */
	private SignUpScreenActivity fillSignUp(String mFirstname, String mEmail) {
		SignInScreenActivity mSignIn = Robolectric.setupActivity(SignInScreenActivity.class);
		mSignIn.SignUp(null);
		SignUpScreenActivity mSignUp = Robolectric.buildActivity(SignUpScreenActivity.class, nextActivity()).setup().get();
		type(mSignUp, R.id.rv_signup_firstname, mFirstname);
		type(mSignUp, R.id.rv_signup_lastname, "Doe");
		type(mSignUp, R.id.rv_signup_email, mEmail);
		type(mSignUp, R.id.rv_signup_password, "secret");
		type(mSignUp, R.id.rv_signup_phone_no, "5550001111");
		mSignUp.findViewById(R.id.rv_terms_conditions_static).performClick();
		return mSignUp;
	}

	@Test
	public void signUpCreatesTheAccountOnceAndChecksTheForm() {
		SignUpScreenActivity mSignUp = fillSignUp("", "jane@example.com");
		mSignUp.SignUpAndAddAccount(null);
		idle();
		// An empty first name is refused on the device, so a backend sign-in with this email still
		// fails, which shows no account was created.
		assertEquals("Enter proper firstname", toast());
		assertEquals("Invalid email id or password", post("request_type", "107", "email", "jane@example.com", "password", "secret").get("http_message"));

		mSignUp = fillSignUp("Jane", "jane@example.com");
		mSignUp.SignUpAndAddAccount(null);
		idle();
		// A valid form finishes the screen, and the backend now accepts the entered email and
		// password and returns the entered first name.
		assertTrue(mSignUp.isFinishing());
		assertEquals("Jane", post("request_type", "107", "email", "jane@example.com", "password", "secret").get("firstname"));

		mSignUp = fillSignUp("Jane", "jane@example.com");
		mSignUp.SignUpAndAddAccount(null);
		idle();
		// Submitting the same email a second time is rejected by the backend, and the screen stays
		// open.
		assertEquals("Email id already registered", toast());
		assertFalse(mSignUp.isFinishing());
	}

	@Test
	public void signInStoresTheAccountAndItsPatientsAndOpensHome() {
		String mOwner = createAccount("5550002222");
		String mSubscriber = createAccount("5550003333");
		// Each of the owner's two patients gets one reading uploaded to the subscriber's number,
		// so both readings carry the first timestamp that upload builds.
		upload(mOwner, addPatient(mOwner, "Shared Sam"), "5550003333", "98.6");
		upload(mOwner, addPatient(mOwner, "Shared Tom"), "5550003333", "99.1");
		addPatient(mSubscriber, "Own Olga");

		// Sign-in must open home, set the app's account id to the backend's, add one system
		// account named by the email and keep a 36-character token.
		signIn(mSubscriber);
		Intent mHome = nextActivity();
		assertEquals(HomeScreenActivity.class.getName(), mHome.getComponent().getClassName());
		assertEquals(accountId(mSubscriber), SmartDeviceBaseApplication.GetAccountID());
		assertEquals(mSubscriber, AccountManager.get(RuntimeEnvironment.getApplication()).getAccountsByType("com.rv.thermometer")[0].name);
		assertEquals(36, SmartDeviceBaseApplication.GetCustomAccountManager().GetToken().length());
		// both shared patients' readings are stored, though they were taken at the same time
		assertEquals(2, SmartDeviceBaseApplication.GetDatabaseManager().SelectOperation("select distinct patient_id from shared_body_temp_log_table;").getCount());

		HomeScreenActivity mHomeScreen = Robolectric.buildActivity(HomeScreenActivity.class, mHome).setup().get();
		ListView mList = (ListView) mHomeScreen.findViewById(R.id.homescreenlist);
		// Three rows: the two shared patients plus the subscriber's own patient.
		assertEquals(3, mList.getAdapter().getCount());
	}

	@Test
	public void signInRefusesAWrongPasswordOrAnInvalidEmailAndTellsWhenNoServerAnswers() {
		String mEmail = createAccount("5550004444");
		SignInScreenActivity mSignIn = Robolectric.setupActivity(SignInScreenActivity.class);
		type(mSignIn, R.id.editText2, mEmail);
		type(mSignIn, R.id.editText1, "wrong");
		mSignIn.SignIn(null);
		idle();
		// A wrong password shows the backend's message as a toast, and no screen is started.
		assertEquals("Invalid email id or password", toast());
		assertNull(nextActivity());

		type(mSignIn, R.id.editText2, "not-an-email");
		mSignIn.SignIn(null);
		// No idle is needed here: the malformed email is refused before any background work runs,
		// and no system account is added.
		assertEquals("Enter appropiate email id", toast());
		assertEquals(0, AccountManager.get(RuntimeEnvironment.getApplication()).getAccountsByType("com.rv.thermometer").length);

		// With the default network marked inactive, the sign-in request gets no answer and the
		// screen reports that.
		shadowOf((ConnectivityManager) mSignIn.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
		type(mSignIn, R.id.editText2, mEmail);
		type(mSignIn, R.id.editText1, "secret");
		mSignIn.SignIn(null);
		idle();
		assertEquals("No response from server", toast());
	}

	@Test
	public void addingAnAccountFromTheSystemOpensSignIn() throws Exception {
		// The authenticator's binder checks this permission on each call, so the call fails
		// without it.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCOUNT_MANAGER");
		IBinder mBinder = Robolectric.setupService(AuthenticationService.class).onBind(new Intent("android.accounts.AccountAuthenticator"));
		// An array cell lets the anonymous response object hand its result back to the test.
		Bundle[] mResult = new Bundle[1];
		IAccountAuthenticator.Stub.asInterface(mBinder).addAccount(new IAccountAuthenticatorResponse.Stub() {
			public void onResult(Bundle mBundle) {
				mResult[0] = mBundle;
			}

			public void onRequestContinued() {
			}

			public void onError(int mCode, String mMessage) {
			}
		}, "com.rv.thermometer", null, null, new Bundle());
		// addAccount delivers its bundle through onResult, and the intent under KEY_INTENT must
		// lead to the sign-in screen.
		Intent mIntent = mResult[0].getParcelable(AccountManager.KEY_INTENT);
		assertEquals(SignInScreenActivity.class.getName(), mIntent.getComponent().getClassName());
	}

	@Test
	public void launchOpensSignInWithoutAnAccountAndHomeWithOne() {
		Robolectric.setupActivity(RouterScreenActivity.class);
		// With no account stored, the launcher first starts the monitor service and then sends the
		// user to sign-in.
		assertEquals(MonitorService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		assertEquals(SignInScreenActivity.class.getName(), nextActivity().getComponent().getClassName());

		signIn(createAccount("5550005555"));
		// Discards the home screen that sign-in itself started, so the next intent read is the one
		// the second launcher run started.
		nextActivity();
		Robolectric.setupActivity(RouterScreenActivity.class);
		assertEquals(HomeScreenActivity.class.getName(), nextActivity().getComponent().getClassName());
	}
}
