/*
 * Tests sharing a patient with other accounts: the subscriber form, texting and server-side
 * sharing, readings pushed to a registered app, remote alert notifications, and refreshing the
 * shared list. The GCM path is driven by hand: register goes through the settings screen and
 * returns the registration id, sServer.takePushes takes the pushes sent to that id, deliver hands
 * one payload to the app, and runGcmService runs the intent service's worker looper to completion.
 * Contacts is a content provider serving one fixed contact, registered under the contacts
 * authority in the test that reads contacts. Each test creates its own accounts with fixed phone
 * numbers.
 */
package com.rv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.IntentService;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.SmsManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;

import com.google.android.gcm.GCMRegistrar;
import com.rv.ScreenActivity.HomeScreenActivity;
import com.rv.ScreenActivity.PatientScreenActivity;
import com.rv.ScreenActivity.SettingsScreenActivity;
import com.rv.ScreenActivity.SmartDeviceBaseApplication;
import com.rv.ScreenActivity.SubscriberListScreenActivity;
import com.rv.ScreenActivity.ViewOnlyPatientScreenActivity;
import com.rv.pushnotification.GCMIntentService;
import com.rv.thermometer.R;

import java.lang.reflect.Field;
import java.util.List;

import org.achartengine.GraphicalView;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

public class SharingJobsTest extends AppTestSupport {

	/**
	 * Three readings per patient; the last, 100.4, is the value the graph test reads back.
	 */
	private static final String[] TEMPS = {"98.6", "99.1", "100.4"};

	/** The phone's contacts, as the subscriber form's spinner reads them. */
	public static class Contacts extends ContentProvider {
		@Override
		public Cursor query(Uri mUri, String[] mColumns, String mWhere, String[] mArgs, String mOrder) {
			// The columns are fixed to display name and number whatever projection is asked, and
			// the selection, arguments and order are ignored, so every query yields this one
			// contact.
			MatrixCursor mCursor = new MatrixCursor(new String[] {Phone.DISPLAY_NAME, Phone.NUMBER});
			mCursor.addRow(new Object[] {"Bob Friend", "5556100002"});
			return mCursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri mUri) {
			return null;
		}

		@Override
		public Uri insert(Uri mUri, ContentValues mValues) {
			// Writes are accepted and ignored: insert gives no URI, while delete and update report
			// 0 rows.
			return null;
		}

		@Override
		public int delete(Uri mUri, String mWhere, String[] mArgs) {
			return 0;
		}

		@Override
		public int update(Uri mUri, ContentValues mValues, String mWhere, String[] mArgs) {
			return 0;
		}
	}

	private static HomeScreenActivity home(String mEmail) {
		// Signs in and returns the HomeScreenActivity that open yields.
		signIn(mEmail);
		return open(HomeScreenActivity.class);
	}

	/** Runs the GCM intent service on the intent the GCM receiver handed it, on the service's own worker thread. */
	private static Intent runGcmService() throws Exception {
		// Drains the main looper so services started by queued work are recorded before the search
		// below.
		idle();
		Intent mIntent;
		// The loop has no body: the condition takes started services one at a time and stops at
		// the first aimed at GCMIntentService, dropping the others; once none are left
		// getNextStartedService gives null and getComponent throws.
		while (!(mIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).getComponent().getClassName().equals(GCMIntentService.class.getName())) {
		}
		// create and then startCommand with flags 0 and start id 1 queue the intent on the
		// IntentService's worker looper.
		ServiceController<GCMIntentService> mService = Robolectric.buildService(GCMIntentService.class, mIntent).create().startCommand(0, 1);
		// mServiceLooper is IntentService's private worker looper; idling it runs onHandleIntent
		// for the queued intent.
		Field mLooper = IntentService.class.getDeclaredField("mServiceLooper");
		mLooper.setAccessible(true);
		shadowOf((Looper) mLooper.get(mService.get())).idle();
		// Destroy ends the service, and the last idle runs what it posted to the main thread.
		mService.destroy();
		idle();
		// Callers read the intent's extras, such as registration_id.
		return mIntent;
	}

	/** Settings "Register for Tag Alerts"; returns the registration id the app sent (108). */
	private static String register(HomeScreenActivity mHome) throws Exception {
		mHome.GotoSettingsScreen(null);
		ActivityController<SettingsScreenActivity> mSettings = openController(SettingsScreenActivity.class);
		mSettings.get().RegisterForTagAlerts(null);
		String mToken = runGcmService().getStringExtra("registration_id");
		// Registration must end with this toast.
		assertEquals("Successfully registered", toast());
		// Back leaves settings, and the app stays registered
		mSettings.get().onBackPressed();
		// Pausing, stopping and destroying settings must not unregister: no broadcast may carry
		// the unregistered extra.
		mSettings.pause().stop().destroy();
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().anyMatch(mSent -> mSent.hasExtra("unregistered")));
		// Drains the pushes already sent to the new id, so later counts see only pushes sent after
		// registration.
		sServer.takePushes(mToken);
		return mToken;
	}

	private static void deliver(String mPayload) throws Exception {
		Bundle mExtras = new Bundle();
		// The payload travels as the payload extra of the bundle handed to GCMRegistrar.deliver.
		mExtras.putString("payload", mPayload);
		GCMRegistrar.deliver(RuntimeEnvironment.getApplication(), mExtras);
		runGcmService();
	}

	private static SubscriberListScreenActivity subscribers(String mOwner) {
		// Clicks row 0, the owner's only patient in these tests, to reach its patient screen and
		// then the subscriber screen.
		HomeScreenActivity mHome = home(mOwner);
		((ListView) mHome.findViewById(R.id.homescreenlist)).performItemClick(null, 0, 0);
		PatientScreenActivity mPatient = open(PatientScreenActivity.class);
		mPatient.GotoSubscriberScreen(null);
		return open(SubscriberListScreenActivity.class);
	}

	/** "+" on the subscriber screen, the form filled in and OK; returns the toast shown. */
	private static String addSubscriber(SubscriberListScreenActivity mScreen, String mName, String mNumber) {
		mScreen.AddSubscriber(null);
		// The subscriber form is the latest dialog.
		AlertDialog mForm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) mForm.findViewById(R.id.rv_subscription_form_name)).setText(mName);
		((EditText) mForm.findViewById(R.id.rv_subscription_form_phone_no)).setText(mNumber);
		mForm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the queued work so the refusal or success toast is shown before toast reads it.
		idle();
		return toast();
	}

	@Test
	public void subscriberIsAddedFromContactsTextedSentTheReadingsSearchedAndDeleted() {
		// Routes content-resolver queries for the contacts authority to Contacts.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		String mOwner = createAccount("5556100001");
		String mFriend = createAccount("5556100002");
		String mPatientId = addPatient(mOwner, "Pat Owner");
		SubscriberListScreenActivity mScreen = subscribers(mOwner);
		for (int i = 0; i < TEMPS.length; i++) {
			ContentValues mValues = new ContentValues();
			mValues.put("patient_id", mPatientId);
			mValues.put("mac_id", "AA:BB:CC:DD:EE:FF");
			mValues.put("body_temp", TEMPS[i]);
			// The minute digit is i, giving 10:00, 10:01 and 10:02; a single digit holds only
			// while TEMPS has at most ten entries.
			mValues.put("timestamp", "2026-01-01 10:0" + i + ":00");
			SmartDeviceBaseApplication.GetDatabaseManager().InsertOperation("body_temp_log_table", mValues);
		}

		mScreen.AddSubscriber(null);
		AlertDialog mForm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// After idle the form is filled from the contacts query, whose only row is Bob Friend, and
		// OK is pressed with it unchanged.
		idle();
		assertEquals("Bob Friend", ((EditText) mForm.findViewById(R.id.rv_subscription_form_name)).getText().toString());
		mForm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		assertEquals("5556100002", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		// The text names the owner by the firstname that request 107 reports, then Last and the
		// patient's name.
		assertEquals("You have been subscribed by " + post("request_type", "107", "email", mOwner, "password", "secret").get("firstname")
				+ " Last for receiving alerts of Pat Owner", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
		// The friend's 107 answer now lists the patient under shared_patient_data with all three
		// readings.
		JSONObject mShared = (JSONObject) ((JSONArray) post("request_type", "107", "email", mFriend, "password", "secret").get("shared_patient_data")).get(0);
		assertEquals(mPatientId, mShared.get("patient_id"));
		assertEquals(3, ((JSONArray) mShared.get("body_temp")).size());

		ListView mList = mScreen.mListView;
		assertEquals(1, mList.getAdapter().getCount());
		// another patient's subscriber matching the search stays out of this patient's list
		DeviceJobsTest.insert("subscriber", "patient_id", "other", "subscriber_name", "Bob Other", "subscriber_number", "5556100003");
		mScreen.mSearchCheckbox.performClick();
		SearchView mSearch = (SearchView) mScreen.findViewById(R.id.home_searchview_edittext);
		// A query matching no name empties the list; Bob brings back only this patient's Bob
		// Friend.
		mSearch.setQuery("Nobody", false);
		assertEquals(0, mList.getAdapter().getCount());
		mSearch.setQuery("Bob", false);
		assertEquals(1, mList.getAdapter().getCount());

		// Runs pending main-thread work before the list's first child view is read.
		idle();
		mList.getChildAt(0).findViewById(R.id.rv_subscriber_delete).performClick();
		assertEquals(0, mList.getAdapter().getCount());
		// only the other patient's subscriber is left
		assertEquals(1, SmartDeviceBaseApplication.GetDatabaseManager().SelectOperation("select * from subscriber;").getCount());
	}

	@Test
	public void subscriberFormRefusesAnEmptyNameABadOrOwnNumberAndADuplicate() {
		String mOwner = createAccount("5556100003");
		addPatient(mOwner, "Pat Owner");
		SubscriberListScreenActivity mScreen = subscribers(mOwner);

		// Each refusal returns its toast: an empty name, a nine-digit number, and the owner's own
		// number 5556100003.
		assertEquals("Enter appropiate name", addSubscriber(mScreen, "", "5556100004"));
		assertEquals("Enter appropiate phone no", addSubscriber(mScreen, "Bob", "555610000"));
		assertEquals("Choose different number", addSubscriber(mScreen, "Me", "5556100003"));
		// None of the refusals stored a subscriber.
		assertEquals(0, SmartDeviceBaseApplication.GetDatabaseManager().SelectOperation("select * from subscriber;").getCount());
		addSubscriber(mScreen, "Bob", "5556100004");
		assertEquals("Already subscribed", addSubscriber(mScreen, "Bob", "5556100004"));
		assertEquals(1, SmartDeviceBaseApplication.GetDatabaseManager().SelectOperation("select * from subscriber;").getCount());
		// the same number written another way
		addSubscriber(mScreen, "Ann", "(12)345678");
		// Both spellings carry the digits 12345678; the second must be refused as a duplicate and
		// leave the count at 2.
		assertEquals("Already subscribed", addSubscriber(mScreen, "Ann", "12 345 678"));
		assertEquals(2, SmartDeviceBaseApplication.GetDatabaseManager().SelectOperation("select * from subscriber;").getCount());
	}

	@Test
	public void registeredAppFetchesPushedReadingsAndShowsTheSharedPatientAsAGraph() throws Exception {
		String mOwner = createAccount("5556100005");
		String mFriend = createAccount("5556100006");
		String mPatientId = addPatient(mOwner, "Sam Shared");
		HomeScreenActivity mHome = home(mFriend);
		// The friend registers before anything is shared, so the upload below sends a push to this
		// id.
		String mToken = register(mHome);

		upload(mOwner, mPatientId, "5556100006", TEMPS);
		// Uploading all three readings gives exactly one push to the friend's id.
		List<String> mPushes = sServer.takePushes(mToken);
		assertEquals(1, mPushes.size());
		deliver(mPushes.get(0));

		assertEquals(3, SmartDeviceBaseApplication.GetDatabaseManager().SelectOperation("select * from shared_body_temp_log_table;").getCount());
		// Request 114 asks the server for the friend's rows of this patient from row_id null; an
		// empty first array shows nothing is left to fetch after the push was handled.
		JSONArray mLeft = (JSONArray) post("request_type", "114", "requested_data", "[{\"patient_id\":\"" + mPatientId
				+ "\",\"row_id\":null,\"account_id\":\"" + accountId(mFriend) + "\"}]").get("shared_data");
		assertEquals(0, ((JSONArray) mLeft.get(0)).size());

		ListView mList = (ListView) mHome.findViewById(R.id.homescreenlist);
		assertEquals(1, mList.getAdapter().getCount());
		// getView builds the row, so its shared icon can be checked without layout.
		View mRow = mList.getAdapter().getView(0, null, mList);
		assertEquals(View.VISIBLE, mRow.findViewById(R.id.rv_home_screen_shared_icon).getVisibility());

		mList.performItemClick(mRow, 0, 0);
		Activity mGraphScreen = open(ViewOnlyPatientScreenActivity.class);
		// The graph screen's content view holds the achartengine GraphicalView as its first child.
		GraphicalView mGraph = (GraphicalView) ((ViewGroup) mGraphScreen.findViewById(android.R.id.content)).getChildAt(0);
		// A touch at x 30, half way down the graph, selects the point whose y is checked.
		mGraph.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 30, mGraph.getHeight() / 2f, 0));
		assertEquals(100.4, mGraph.getCurrentSeriesAndPoint().y, 0.001);
	}

	@Test
	public void remoteAlertNotifiesOnlyWithRemoteAlertsOn() throws Exception {
		String mOwner = createAccount("5556100007");
		String mFriend = createAccount("5556100008");
		String mPatientId = addPatient(mOwner, "Rita Remote");
		upload(mOwner, mPatientId, "5556100008", TEMPS);
		HomeScreenActivity mHome = home(mFriend);
		NotificationManager mNotifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);

		String mAlert = "{\"action_code\":6,\"patient_id\":\"" + mPatientId + "\"}";
		deliver(mAlert);
		// Before the settings switch below, the alert shows no notification.
		assertEquals(0, shadowOf(mNotifications).size());

		mHome.GotoSettingsScreen(null);
		SettingsScreenActivity mSettings = open(SettingsScreenActivity.class);
		// imageView3 on the settings screen switches remote alerts on.
		mSettings.findViewById(R.id.imageView3).performClick();
		deliver(mAlert);
		assertEquals("Rita Remote has crossed the limits!!", shadowOf(mNotifications.getActiveNotifications()[0].getNotification()).getContentText());
	}

	@Test
	public void refreshRequestsFreshDataForTheSharedPatients() throws Exception {
		String mOwner = createAccount("5556100009");
		String mFriend = createAccount("5556100010");
		upload(mOwner, addPatient(mOwner, "Rex Removed"), "5556100010", TEMPS);
		HomeScreenActivity mHome = home(mFriend);
		String mToken = register(mHome);
		// Rex, shared before sign-in, is removed before the first refresh.
		PatientJobsTest.context(mHome, "Remove", "Rex Removed");
		mHome.RefreshPatientList(null);
		// what came with sign-in is not sent again
		assertEquals(0, sServer.takePushes(mToken).size());

		String mPatientId = addPatient(mOwner, "Fred Fresh");
		upload(mOwner, mPatientId, "5556100010", TEMPS);
		// Drains the push this upload caused, so the count below sees only what the refresh sends.
		sServer.takePushes(mToken);
		mHome.RefreshPatientList(null);
		assertEquals("Requesting for fresh data..", toast());
		List<String> mPushes = sServer.takePushes(mToken);
		assertEquals(1, mPushes.size());
		// The refresh push carries action code 5 and the new patient's id.
		assertTrue(mPushes.get(0).contains("\"action_code\":5") && mPushes.get(0).contains("\"patient_id\":\"" + mPatientId + "\""));
	}
}
