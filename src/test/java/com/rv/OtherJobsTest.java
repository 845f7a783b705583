/*
 * Robolectric tests that drive the app's screens through their own navigation: notes, settings and
 * archiving, the history graphs, the tutorial video, the view-only home, and screens started
 * directly (slide show, live temperature, research). Each test signs in through AppTestSupport
 * helpers, then builds every next screen from the intent the previous one fired, taken with
 * nextActivity, so extras pass exactly as the app sets them. Readings and notes are written
 * straight into the app's database. The idle calls let posted main-thread work finish before
 * lists, dialogs or views are checked.
 */
package com.rv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.VideoView;

import com.rv.DTO.NoteDTO;
import com.rv.DTO.PatientDTO;
import com.rv.Graphs.BodyTempGraph;
import com.rv.Managers.NetworkManager;
import com.rv.ScreenActivity.HomeScreenActivity;
import com.rv.ScreenActivity.LiveTemperatureScreenActivity;
import com.rv.ScreenActivity.NoteListScreenActivity;
import com.rv.ScreenActivity.PatientScreenActivity;
import com.rv.ScreenActivity.ResearchScreenActivity;
import com.rv.ScreenActivity.SettingsScreenActivity;
import com.rv.ScreenActivity.SignInScreenActivity;
import com.rv.ScreenActivity.SlideShowTutorialScreenActivity;
import com.rv.ScreenActivity.SmartDeviceBaseApplication;
import com.rv.ScreenActivity.TutorialScreenActivity;
import com.rv.ScreenActivity.ViewOnlyHomeScreenActivity;
import com.rv.ScreenActivity.ViewOnlyPatientScreenActivity;
import com.rv.thermometer.R;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.UUID;
import java.util.function.Consumer;

import org.achartengine.GraphicalView;
import org.achartengine.model.TimeSeries;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowVideoView;

public class OtherJobsTest extends AppTestSupport {

	/**
	 * Counts calls to home so each signs in a phone number no earlier call in this class used.
	 */
	static int sPhones = 0;

	/** Signs in a new account that owns patients of the given names and opens its home screen. */
	private static ListView home(String... mNames) {
		// The sum is computed before concatenation, so the first call signs in "5550700011" and
		// the second "5550700012", not "55507000101".
		signInWithPatients("55507000" + (10 + ++sPhones), mNames);
		ListView mList = (ListView) Robolectric.setupActivity(HomeScreenActivity.class).findViewById(R.id.homescreenlist);
		// passes over the add-device screen that the run's first home opens
		while (nextActivity() != null) {
		}
		return mList;
	}

	private static PatientScreenActivity openPatient(ListView mHomeList, int mPosition) {
		// A null view is enough for the list's item-click listener, which starts the patient
		// screen for that row; its intent is then taken and built.
		mHomeList.performItemClick(null, mPosition, 0);
		return Robolectric.buildActivity(PatientScreenActivity.class, nextActivity()).setup().get();
	}

	private static String patientId(ListView mList, int mPosition) {
		return ((PatientDTO) mList.getAdapter().getItem(mPosition)).getmPatientID();
	}

	private static void reading(String mPatientID, String mTimestamp) {
		// Every reading shares one MAC and temperature, so graph counts depend only on patient id
		// and timestamp.
		ContentValues mValues = new ContentValues();
		mValues.put("patient_id", mPatientID);
		mValues.put("mac_id", "AA:BB:CC:DD:EE:01");
		mValues.put("body_temp", "98.6");
		mValues.put("timestamp", mTimestamp);
		SmartDeviceBaseApplication.GetDatabaseManager().InsertOperation("body_temp_log_table", mValues);
	}

	private static void addNote(NoteListScreenActivity mNotes, String mText) {
		// AddNote opens a dialog; its text is set and the positive button pressed, as a user
		// would.
		mNotes.AddNote(null);
		AlertDialog mDialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) mDialog.findViewById(R.id.rv_remark)).setText(mText);
		mDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs what the save posted to the main looper, so the list and any toast are current when
		// checked.
		idle();
	}

	private static String note(ListView mList, int mPosition) {
		return ((NoteDTO) mList.getAdapter().getItem(mPosition)).getmNote();
	}

	@Test
	public void notesAreAddedListedNewestFirstSearchedAndDeleted() {
		openPatient(home("Nora"), 0).GotoNotesScreen(null);
		NoteListScreenActivity mNotes = Robolectric.buildActivity(NoteListScreenActivity.class, nextActivity()).setup().get();
		// A note of only spaces is rejected with the error toast and adds nothing, so two notes
		// are counted below.
		addNote(mNotes, "  ");
		assertEquals(mNotes.getString(R.string.note_error_message), toast());
		addNote(mNotes, "fever at night");
		addNote(mNotes, "slept well");
		ListView mList = mNotes.mListView;
		assertEquals(2, mList.getAdapter().getCount());
		// "slept well" was added last, so position 0 shows the newest note first.
		assertEquals("slept well", note(mList, 0));

		// another patient's note matching the search stays out of this patient's list
		DeviceJobsTest.insert("patient_notes", "patient_id", "other", "note", "fever too", "timestamp", "2026-01-01 10:00:00");
		SearchView mSearch = (SearchView) mNotes.findViewById(R.id.home_searchview_edittext);
		mSearch.setQuery("fever", false);
		// The search matches "fever" in this patient's note and the other patient's, but only the
		// first is listed.
		assertEquals(1, mList.getAdapter().getCount());
		assertEquals("fever at night", note(mList, 0));

		// Lets the list lay out its rows, since getChildAt returns a view only after layout.
		idle();
		// The one filtered row is "fever at night"; after its delete control is clicked the list
		// holds the patient's remaining note.
		mList.getChildAt(0).findViewById(R.id.imageView2).performClick();
		assertEquals(1, mList.getAdapter().getCount());
		assertEquals("slept well", note(mList, 0));
	}

	@Test
	public void settingsSwitchTheRadioAndAlertsAndArchiveTheLog() throws Exception {
		ListView mHome = home("Sam");
		String mId = patientId(mHome, 0);
		openPatient(mHome, 0).GotoSettingsScreen(null);
		SettingsScreenActivity mSettings = Robolectric.buildActivity(SettingsScreenActivity.class, nextActivity()).setup().get();
		BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
		CheckBox mRadio = (CheckBox) mSettings.findViewById(R.id.bt_radio_checkbox);
		// The checkbox starts checked because the adapter is enabled; each click toggles the
		// adapter and the box together.
		assertTrue(mRadio.isChecked());
		mRadio.performClick();
		assertFalse(mAdapter.isEnabled());
		assertEquals("Bluetooth OFF", toast());
		mRadio.performClick();
		assertTrue(mAdapter.isEnabled());
		click(mSettings, R.id.rv_settings_notifications);
		assertEquals("1", SmartDeviceBaseApplication.GetNotificationsAlerts());
		click(mSettings, R.id.imageView3);
		assertEquals("1", SmartDeviceBaseApplication.GetRemoteSoundAlerts());

		mSettings.ArchiveData(null);
		// Sign-in writes no readings, so the first archive finds an empty log.
		assertEquals("No data to archive", toast());
		reading(mId, "2026-01-01 10:00:00");
		reading(mId, "2026-01-01 10:00:05");
		mSettings.ArchiveData(null);
		File mCsv = new File(Environment.getExternalStorageDirectory(), "ThermoTrakArchive/ThermoTrakArchivedData.csv");
		// Rows are written in insertion order as patient id, MAC, temperature and timestamp,
		// without a header.
		assertEquals(Arrays.asList(mId + ",AA:BB:CC:DD:EE:01,98.6,2026-01-01 10:00:00", mId + ",AA:BB:CC:DD:EE:01,98.6,2026-01-01 10:00:05"),
				Files.readAllLines(mCsv.toPath()));
		// Archiving empties the log after writing the file.
		assertEquals(0, SmartDeviceBaseApplication.GetDatabaseManager().SelectOperation("select * from body_temp_log_table;").getCount());
		mSettings.ViewArchivedLocation(null);
		assertEquals(mCsv.getAbsolutePath(), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/** Presses a history button on the patient screen and returns the number of readings graphed. */
	private static int graphed(Consumer<View> mButton, int mViewIn) {
		// A method reference such as mPatient::ViewOneDayData fits Consumer<View>, and the buttons
		// are pressed with a null view.
		mButton.accept(null);
		Intent mIntent = nextActivity();
		// The view_in extra tells the graph screen which window to plot: 1 for a day, 2 an hour, 3
		// a minute, 5 the whole history.
		assertEquals(mViewIn, mIntent.getExtras().getInt("view_in"));
		return (int) Robolectric.buildActivity(ViewOnlyPatientScreenActivity.class, mIntent).setup().get().mPanLimits[1];
	}

	@Test
	public void historyButtonsGraphTheirWindowOfThePatientsReadings() {
		ListView mHome = home("Ann", "Ben");
		String mAnn = patientId(mHome, 0);
		PatientScreenActivity mPatient = openPatient(mHome, 0);
		reading(mAnn, "2026-01-01 12:00:00");
		reading(mAnn, "2026-01-01 11:59:50");
		mPatient.ViewOneDayData(null);
		// Two readings are too few for a plot, so only a toast appears and no graph screen starts.
		assertEquals("Not Enough data to plot", toast());
		assertNull(nextActivity());

		reading(mAnn, "2025-12-30 12:00:00");
		reading(mAnn, "2026-01-01 09:00:00");
		reading(mAnn, "2026-01-01 11:30:00");
		reading(mAnn, "2026-01-01 11:59:30");
		// Ben's later reading belongs to another patient and must not enter Ann's counts.
		reading(patientId(mHome, 1), "2026-01-05 12:00:00");
		// The counts fit windows reaching back from Ann's newest reading, 12:00:00: a day holds
		// it, 11:59:50, 09:00, 11:30 and 11:59:30 (5, the 2025-12-30 one excluded); an hour drops
		// 09:00 (4); a minute keeps 12:00:00, 11:59:50 and 11:59:30 (3).
		assertEquals(5, graphed(mPatient::ViewOneDayData, 1));
		assertEquals(4, graphed(mPatient::ViewOneHourData, 2));
		assertEquals(3, graphed(mPatient::ViewOneMinuteData, 3));
		// a day later with one more reading, History graphs the whole log and no one-day window
		reading(mAnn, "2026-01-02 12:00:01");
		// 7 is all of Ann's readings: the six before plus 2026-01-02 12:00:01, with Ben's left
		// out.
		assertEquals(7, graphed(mPatient::ViewGraphHistory, 5));
		assertFalse(DeviceJobsTest.shown("Not enough data to plot"));
	}

	@Test
	public void tutorialLinkPlaysThePinnedVideo() {
		Robolectric.setupActivity(SignInScreenActivity.class).GotoVideoTutorials(null);
		// Only create is run, so the video is started from onCreate itself.
		TutorialScreenActivity mTutorial = Robolectric.buildActivity(TutorialScreenActivity.class, nextActivity()).create().get();
		ShadowVideoView mVideo = shadowOf((VideoView) mTutorial.findViewById(R.id.rv_tutorial_videoview));
		assertEquals(ShadowVideoView.START, mVideo.getCurrentVideoState());
		// The video URI ends in a resource id, which must resolve to a raw resource.
		int mId = Integer.parseInt(Uri.parse(mVideo.getVideoURIString()).getLastPathSegment());
		assertEquals("raw", mTutorial.getResources().getResourceTypeName(mId));
	}

	@Test
	public void viewOnlyHomeListsSharedPatientsWithSearchGraphRefreshRemoveRegisterAndExit() {
		String mOwner = createAccount("5550700001");
		String mSubscriber = createAccount("5550700002");
		String mSharedId = addPatient(mOwner, "Shared Sue");
		// The owner uploads three readings of the patient shared with the subscriber's number.
		upload(mOwner, mSharedId, "5550700002", "98.6", "99.1", "99.4");
		signIn(mSubscriber);
		// Discards the screen that sign-in opens.
		nextActivity();
		// Request type 108 registers the push token the refresh check below reads.
		post("request_type", "108", "account_id", accountId(mSubscriber), "device_token", "view-only-token");

		ViewOnlyHomeScreenActivity mHome = Robolectric.setupActivity(ViewOnlyHomeScreenActivity.class);
		ListView mList = mHome.mListView;
		assertEquals(1, mList.getAdapter().getCount());
		SearchView mSearch = (SearchView) mHome.findViewById(R.id.home_searchview_edittext);
		mSearch.setQuery("nobody", false);
		assertEquals(0, mList.getAdapter().getCount());
		mSearch.setQuery("Sue", false);
		assertEquals(1, mList.getAdapter().getCount());

		mList.performItemClick(null, 0, 0);
		// The three uploaded readings are the points graphed.
		assertEquals(3, (int) Robolectric.buildActivity(ViewOnlyPatientScreenActivity.class, nextActivity()).setup().get().mPanLimits[1]);

		upload(mOwner, mSharedId, "5550700002", "98.6", "99.1", "99.4", "99.7");
		// Drains pushes already queued, so the one read after the refresh was queued during it;
		// action code 5 is expected with the shared patient's id.
		sServer.takePushes("view-only-token");
		mHome.RefreshViewOnlyDeviceList(null);
		JSONObject mPush = (JSONObject) JSONValue.parse(sServer.takePushes("view-only-token").get(0));
		assertEquals("5 " + mSharedId, mPush.get("action_code") + " " + mPush.get("patient_id"));

		mHome.ShowViewOnlyPopUpMenu(mList);
		ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.register, 0);
		assertEquals("Registering for Tag Alerts", toast());
		// Registering sends a broadcast with the c2dm REGISTRATION action.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(mIntent -> "com.google.android.c2dm.intent.REGISTRATION".equals(mIntent.getAction())));

		idle();
		// The idle before lays out the rows; the long click opens a dialog whose first item
		// removes the patient and its shared readings.
		mList.getChildAt(0).performLongClick();
		idle();
		AlertDialog mMenu = (AlertDialog) ShadowDialog.getLatestDialog();
		mMenu.getListView().performItemClick(null, 0, 0);
		assertEquals(0, mList.getAdapter().getCount());
		assertEquals(0, SmartDeviceBaseApplication.GetDatabaseManager().SelectOperation("select * from shared_body_temp_log_table;").getCount());

		mHome.ShowViewOnlyPopUpMenu(mList);
		ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.exit, 0);
		assertTrue(mHome.isFinishing());
	}

	/** The worker's thread of the moment (a start makes a new one). */
	private static Thread worker(LiveTemperatureScreenActivity mLive) throws Exception {
		// The worker replaces mThread on each start, so it is read afresh each time.
		Field mThread = LiveTemperatureScreenActivity.LiveTemperatureWorker.class.getDeclaredField("mThread");
		mThread.setAccessible(true);
		return (Thread) mThread.get(mLive.GetLiveTemperatureWorker());
	}

	private static String slide(ImageView mImage) {
		idle();
		// Returns the drawable's resource entry name, or null while no slide is shown.
		return mImage.getDrawable() == null ? null
				: mImage.getResources().getResourceEntryName(shadowOf(mImage.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void dormantScreensOpenWhenStartedDirectly() throws Exception {
		signIn(createAccount("5550700003"));
		nextActivity();
		SlideShowTutorialScreenActivity mSlides = Robolectric.setupActivity(SlideShowTutorialScreenActivity.class);
		Field mField = SlideShowTutorialScreenActivity.class.getDeclaredField("mThread");
		mField.setAccessible(true);
		Thread mSlideThread = (Thread) mField.get(mSlides);
		ImageView mImage = (ImageView) mSlides.findViewById(R.id.rv_tutorials_slide_show);
		// The slide thread is real and sleeps between slides, so each of rv_1 to rv_21 is waited
		// for in wall-clock time, up to ten seconds.
		for (int i = 1; i <= 21; i++) {
			long mEnd = System.currentTimeMillis() + 10000;
			while (!("rv_" + i).equals(slide(mImage)) && System.currentTimeMillis() < mEnd) {
				Thread.sleep(5);
			}
			assertEquals("rv_" + i, slide(mImage));
			// cuts the slide's three seconds short
			mSlideThread.interrupt();
		}
		// After the twenty-first slide the thread should end by itself.
		mSlideThread.join(10000);
		assertFalse(mSlideThread.isAlive());

		PatientDTO mPatient = new PatientDTO();
		mPatient.setmPatientTempLowerLimit("97");
		mPatient.setmPatienTempUpperLimit("100");
		Intent mIntent = new Intent(RuntimeEnvironment.getApplication(), LiveTemperatureScreenActivity.class).putExtra("patient_dto", mPatient);
		// Only create and start run here, so the worker taken next is the one onStart began.
		ActivityController<LiveTemperatureScreenActivity> mLive = Robolectric.buildActivity(LiveTemperatureScreenActivity.class, mIntent).create().start();
		Thread mFirst = worker(mLive.get());
		mLive.resume().visible();
		// onResume keeps the worker that onStart began
		assertSame(mFirst, worker(mLive.get()));
		// a reading logged a second after the worker began its window, which ends a second later
		Thread.sleep(1100);
		// NetworkManager's own clock gives the timestamp, so it falls inside the worker's window.
		reading("1", NetworkManager.GetTimeStamp());
		Thread.sleep(1100);
		// The graph view is placed as the first child of the content frame.
		assertTrue(((android.view.ViewGroup) mLive.get().findViewById(android.R.id.content)).getChildAt(0) instanceof GraphicalView);
		assertFalse(mLive.get().isFinishing());
		mLive.pause().stop().destroy();
		// Interrupting and joining ends the worker before its graph is read, so no later point can
		// arrive.
		mFirst.interrupt();
		mFirst.join(10000);
		assertFalse(mFirst.isAlive());
		idle();
		Field mPoints = BodyTempGraph.class.getDeclaredField("mTimeSeriesDataSet");
		mPoints.setAccessible(true);
		// The graph's series holds the single reading logged above.
		assertEquals(1, ((TimeSeries) mPoints.get(mLive.get().GetBodyTempGraph())).getItemCount());

		ActivityController<ResearchScreenActivity> mResearch = Robolectric.buildActivity(ResearchScreenActivity.class).setup();
		ResearchScreenActivity mScreen = mResearch.get();
		assertFalse(mScreen.isFinishing());
		// the buttons before connecting, and a device without the primary service
		mScreen.ReadCharacteristics(null);
		mScreen.WriteCharacteristics(null);
		mScreen.BTAuthenticate(null);
		// Connecting creates the Gatt the following steps read by reflection.
		mScreen.BTConnect(null);
		Field mGattField = ResearchScreenActivity.class.getDeclaredField("mBluetoothGatt");
		mGattField.setAccessible(true);
		BluetoothGatt mGatt = (BluetoothGatt) mGattField.get(mScreen);
		// A primary service with a random UUID lets discovery find a service that is not the one
		// the screen looks for.
		shadowOf(mGatt).addDiscoverableService(new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY));
		mScreen.BTDiscover(null);
		mScreen.WriteCharacteristics(null);
		// a failed read, with no value
		shadowOf(mGatt).getGattCallback().onCharacteristicRead(mGatt, new BluetoothGattCharacteristic(UUID.randomUUID(), 0, 0), BluetoothGatt.GATT_FAILURE);
		mResearch.pause().stop().destroy();
		// Destroying the screen closes its Gatt.
		assertTrue(shadowOf(mGatt).isClosed());
	}
}
