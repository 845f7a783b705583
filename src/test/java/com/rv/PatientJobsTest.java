/*
 * Drives the patient screens under Robolectric, one signed-in account per test, and checks each
 * user action three ways: in the local SQLite tables read through DatabaseManager, in the server's
 * patient list returned by request 107, and in the rows the home list's adapter shows. The private
 * helpers act for the user's gestures: home builds the account and its home screen, context fakes
 * a context-menu pick on a named row, popup picks a home menu entry, and dialogOk and limits press
 * through the latest alert dialog. home sets mEmail and serverPatients reads it, so serverPatients
 * only gives the right account after home has run in the same test. context is package-visible and
 * SharingJobsTest reuses it.
 */
package com.rv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.SearchView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.rv.DTO.PatientDTO;
import com.rv.Graphs.BodyTempGraph;
import com.rv.Managers.DatabaseManager;
import com.rv.ScreenActivity.AddPatientScreenActivity;
import com.rv.ScreenActivity.HomeScreenActivity;
import com.rv.ScreenActivity.PatientScreenActivity;
import com.rv.ScreenActivity.SmartDeviceBaseApplication;
import com.rv.thermometer.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.achartengine.model.TimeSeries;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

public class PatientJobsTest extends AppTestSupport {

	/**
	 * Email of the account made by the latest home call; serverPatients signs in to the server
	 * with it.
	 */
	private String mEmail;

	/** Signs in a new account owning patients of these names and opens its home screen. */
	private ActivityController<HomeScreenActivity> home(String... mNames) {
		// The number is 5554 followed by 700000 + sAccounts, e.g. sAccounts = 3 gives 5554700003,
		// so two calls get distinct numbers only if sAccounts differs between them.
		mEmail = createAccount("5554" + (700000 + sAccounts));
		for (String mName : mNames) {
			addPatient(mEmail, mName);
		}
		// Patients are added before sign-in, so the home screen built below can list them on its
		// first setup without a pause and resume.
		signIn(mEmail);
		// setup runs create, start and resume on an activity built with the intent nextActivity
		// returns.
		return Robolectric.buildActivity(HomeScreenActivity.class, nextActivity()).setup();
	}

	private static DatabaseManager db() {
		return SmartDeviceBaseApplication.GetDatabaseManager();
	}

	/**
	 * Returns the first column of the first row; DatabaseUtils.stringForQuery throws
	 * SQLiteDoneException when no row matches, so an assert on a missing row fails with that
	 * exception rather than a mismatch.
	 */
	private static String query(String mSQL, String... mArgs) {
		return DatabaseUtils.stringForQuery(db().getReadableDatabase(), mSQL, mArgs);
	}

	/**
	 * Looks up by name, so with two patients of the same name it returns whichever row SQLite
	 * yields first.
	 */
	private static String idOf(String mName) {
		return query("select patient_id from patient_table where name = ?", mName);
	}

	/**
	 * Names come in adapter order, the order the list shows, and the asserts compare them as a
	 * string such as [Ann, Bob].
	 */
	private static List<String> names(HomeScreenActivity mHome) {
		List<String> mNames = new ArrayList<String>();
		for (int i = 0; i < mHome.mListView.getAdapter().getCount(); i++) {
			mNames.add(((PatientDTO) mHome.mListView.getAdapter().getItem(i)).getmPatientName());
		}
		return mNames;
	}

	/** Picks a title of the row's context menu. */
	static void context(HomeScreenActivity mHome, String mTitle, String mName) {
		// The position is the row's index in the shown list, and a name not shown gives -1; the
		// target view is null and the id 0, so only the position carries information.
		final ContextMenu.ContextMenuInfo mInfo = new AdapterView.AdapterContextMenuInfo(null, names(mHome).indexOf(mName), 0);
		// getMenuInfo is overridden so the activity reads the row position from the item, as after
		// a long-press; the item gets no id, only the title set below.
		RoboMenuItem mItem = new RoboMenuItem() {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return mInfo;
			}
		};
		mItem.setTitle(mTitle);
		mHome.onContextItemSelected(mItem);
	}

	private static void popup(HomeScreenActivity mHome, int mId) {
		// Opens the popup anchored on the list, then calls its click listener directly with the
		// item of the given id; findItem gives null for an id not in the menu.
		mHome.ShowHomeScreenMenu(mHome.mListView);
		PopupMenu mPopup = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(mPopup).getOnMenuItemClickListener().onMenuItemClick(mPopup.getMenu().findItem(mId));
	}

	private static void dialogOk() {
		AlertDialog mDialog = ShadowAlertDialog.getLatestAlertDialog();
		mDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Drains queued main-thread work so whatever the button handler posted has run before the
		// caller asserts.
		idle();
	}

	/** Moves the seek bars of the limits dialog shown last (not one given as -1) and presses its positive button. */
	private static void limits(int mLower, int mUpper) {
		AlertDialog mDialog = ShadowAlertDialog.getLatestAlertDialog();
		// Each pair is a seek bar id and the progress to set; limits(101, -1) moves only seekBar1,
		// to 101, and leaves seekBar2 where the dialog put it.
		int[][] mBars = {{R.id.seekBar1, mLower}, {R.id.seekBar2, mUpper}};
		for (int[] mBar : mBars) {
			if (mBar[1] < 0) {
				continue;
			}
			SeekBar mSeekBar = (SeekBar) mDialog.findViewById(mBar[0]);
			mSeekBar.setProgress(mBar[1]);
			// Setting progress in code does not call onStopTrackingTouch, so the dialog's listener
			// is called by hand, as when a finger lifts off the bar.
			shadowOf(mSeekBar).getOnSeekBarChangeListener().onStopTrackingTouch(mSeekBar);
		}
		dialogOk();
	}

	private List<String> serverPatients() {
		List<String> mNames = new ArrayList<String>();
		// Each patient in the 107 answer for this email and the password secret becomes "id name",
		// e.g. "12 Ann Lee".
		for (Object mPatient : (JSONArray) post("request_type", "107", "email", mEmail, "password", "secret").get("patients")) {
			mNames.add(((JSONObject) mPatient).get("patient_id") + " " + ((JSONObject) mPatient).get("name"));
		}
		return mNames;
	}

	@Test
	public void addPatientFromHomeStoresTheServersIdAndListsIt() {
		// No patients at the start, so afterwards the server should list only the one added here.
		ActivityController<HomeScreenActivity> mHome = home();
		mHome.get().GotoAddPatient(null);
		AddPatientScreenActivity mForm = open(AddPatientScreenActivity.class);
		type(mForm, R.id.rv_add_patient_name, "Ann Lee");
		type(mForm, R.id.rv_add_patient_city, "Pune");
		mForm.SavePatient(null);
		// Runs the main-thread work the save queued before checking that the form closed.
		idle();
		assertTrue(mForm.isFinishing());
		// The local patient_id must equal the id the server lists for the same name.
		assertEquals("[" + idOf("Ann Lee") + " Ann Lee]", serverPatients().toString());
		assertEquals("Pune", query("select city from patient_table where name = 'Ann Lee' and is_active = '1'"));
		// Pause and resume take the home screen through onResume, after which the new patient must
		// be listed.
		mHome.pause().resume();
		assertEquals("[Ann Lee]", names(mHome.get()).toString());
	}

	@Test
	public void editPatientFromTheContextMenuAndThePatientNameUpdatesTheSamePatient() {
		ActivityController<HomeScreenActivity> mController = home("Bob");
		HomeScreenActivity mHome = mController.get();
		String mId = idOf("Bob");
		// Opens the form for the existing row; it must come prefilled with the stored name.
		context(mHome, "Edit", "Bob");
		AddPatientScreenActivity mForm = open(AddPatientScreenActivity.class);
		assertEquals("Bob", ((EditText) mForm.findViewById(R.id.rv_add_patient_name)).getText().toString());
		type(mForm, R.id.rv_add_patient_name, "Bobby");
		mForm.SavePatient(null);
		idle();
		// The same patient_id under the new name and a row count of 1 show the save changed Bob's
		// row and did not insert another.
		assertEquals(mId, idOf("Bobby"));
		assertEquals("1", query("select count(*) from patient_table"));
		assertEquals("[" + mId + " Bobby]", serverPatients().toString());

		mController.pause().resume();
		// Row 0 is Bob's, the only one; clicking it opens his patient screen.
		mHome.mListView.performItemClick(null, 0, 0);
		PatientScreenActivity mPatient = open(PatientScreenActivity.class);
		// A second route to the form, through the name in the patient screen's action-bar custom
		// view, which must show the edited name.
		mPatient.getActionBar().getCustomView().findViewById(R.id.rv_patient_screen_patient_name).performClick();
		mForm = open(AddPatientScreenActivity.class);
		assertEquals("Bobby", ((EditText) mForm.findViewById(R.id.rv_add_patient_name)).getText().toString());
	}

	@Test
	public void homeListSwitchesBetweenAllActiveInactiveAndSearchesTheShownList() {
		ActivityController<HomeScreenActivity> mController = home("Ann", "Bob", "Dan");
		ContentValues mValues = new ContentValues();
		mValues.put("is_active", "0");
		// Dan is made inactive straight in the table, outside the app, so only the list's
		// filtering is under test.
		db().UpdateOperation("patient_table", mValues, "name = 'Dan'");
		// After the resume the default list shows active patients only, so Dan is missing.
		HomeScreenActivity mHome = mController.pause().resume().get();
		assertEquals("[Ann, Bob]", names(mHome).toString());
		popup(mHome, R.id.rv_home_screen_menu_view_all_patients);
		assertEquals("[Ann, Bob, Dan]", names(mHome).toString());
		popup(mHome, R.id.rv_home_screen_menu_view_inactive_patients);
		assertEquals("[Dan]", names(mHome).toString());

		// Opens the search box; a query then filters the list being shown, not all patients.
		mHome.mSearchCheckbox.performClick();
		SearchView mSearch = (SearchView) mHome.findViewById(R.id.home_searchview_edittext);
		// On the inactive list "an" leaves only Dan: Ann also contains it but is not in that list.
		mSearch.setQuery("an", false);
		assertEquals("[Dan]", names(mHome).toString());
		popup(mHome, R.id.rv_home_screen_menu_view_active_patients);
		// Back on the active list, "n" matches Ann and not Bob.
		mSearch.setQuery("n", false);
		assertEquals("[Ann]", names(mHome).toString());
	}

	@Test
	public void watchlistMutesThePatientAndStoresOnlyOrderedLimits() {
		HomeScreenActivity mHome = home("Ann").get();
		String mWhere = "select temp_lower_limit || '-' || temp_upper_limit from patient_table";
		context(mHome, "Watchlist", "Ann");
		// Picking Watchlist sets mute to 1 at once, before any dialog is confirmed.
		assertEquals("1", query("select mute from patient_table"));
		// Confirms the first dialog, which leads to the limits dialog that limits drives.
		dialogOk();
		limits(95, 100);
		// The SQL concatenation gives lower-upper, e.g. 95-100.
		assertEquals("95-100", query(mWhere));

		context(mHome, "Watchlist", "Ann");
		dialogOk();
		// A lower limit of 104 over an upper of 99 is refused with a toast, and the stored 95-100
		// stays.
		limits(104, 99);
		assertEquals("Lower limit cannot be greater than upper limit", toast());
		assertEquals("95-100", query(mWhere));
		// only the lower bar moved, above the stored upper limit
		context(mHome, "Watchlist", "Ann");
		// The upper bar is not touched, so the refusal comes from comparing 101 with the upper
		// limit the dialog started with.
		dialogOk();
		limits(101, -1);
		assertEquals("Lower limit cannot be greater than upper limit", toast());
		assertEquals("95-100", query(mWhere));
	}

	@Test
	public void discardWithARemarkMovesThePatientToTheInactiveList() {
		HomeScreenActivity mHome = home("Ann", "Bob").get();
		String mId = idOf("Ann");
		context(mHome, "Discard", "Ann");
		// Discard asks for a remark in a dialog; its text is stored in patient_remark under the
		// patient's id.
		AlertDialog mDialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) mDialog.findViewById(R.id.rv_remark)).setText("Recovered");
		dialogOk();
		// The home list drops Ann without a pause and resume.
		assertEquals("[Bob]", names(mHome).toString());
		assertEquals("Recovered", query("select remark from patient_remark where patient_id = ?", mId));
		// Ann stays in patient_table with is_active 0, while the server's list no longer contains
		// her.
		assertEquals("0", query("select is_active from patient_table where patient_id = ?", mId));
		assertEquals("[" + idOf("Bob") + " Bob]", serverPatients().toString());
	}

	@Test
	public void addAndDiscardKeepTheServersAnswerWhenTheWaitDialogIsDismissed() {
		HomeScreenActivity mHome = home("Bob").get();
		mHome.GotoAddPatient(null);
		AddPatientScreenActivity mForm = open(AddPatientScreenActivity.class);
		type(mForm, R.id.rv_add_patient_name, "Ann");
		mForm.SavePatient(null);
		// Back dismisses the latest dialog before the queue runs; the form must still finish and
		// the server's answer must still be stored.
		ShadowDialog.getLatestDialog().onBackPressed();
		idle();
		assertTrue(mForm.isFinishing());
		// Index 1 assumes the server lists Bob, added first, before Ann.
		assertEquals(idOf("Ann") + " Ann", serverPatients().get(1));

		context(mHome, "Discard", "Bob");
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs only the next queued main-thread task instead of draining the queue, so the back
		// press below comes while later tasks are still pending.
		shadowOf(Looper.getMainLooper()).runOneTask();
		ShadowDialog.getLatestDialog().onBackPressed();
		idle();
		// Bob must be inactive even though the dialog was dismissed by Back.
		assertEquals("0", query("select is_active from patient_table where name = 'Bob'"));
	}

	@Test
	public void removeDeletesTheSharedPatientsRows() {
		String mOwner = createAccount("5554" + (700000 + sAccounts));
		String mSharedId = addPatient(mOwner, "Sam");
		// Same formula as createAccount's argument, worked out before the subscriber account
		// exists: the owner shares Sam with this number first, and the account with it is created
		// afterwards.
		String mPhone = "5554" + (700000 + sAccounts);
		upload(mOwner, mSharedId, mPhone, "98.6");
		String mSubscriber = createAccount(mPhone);
		addPatient(mSubscriber, "Olga");
		signIn(mSubscriber);
		HomeScreenActivity mHome = Robolectric.buildActivity(HomeScreenActivity.class, nextActivity()).setup().get();
		// The subscriber's list holds its own Olga and the shared Sam together.
		assertEquals("[Olga, Sam]", names(mHome).toString());

		context(mHome, "Remove", "Sam");
		assertEquals("[Olga]", names(mHome).toString());
		for (String mTable : new String[] {"shared_patient_table", "patients_shared", "shared_body_temp_log_table"}) {
			// The table name is the assert message, so a failure names the table that still holds
			// rows.
			assertEquals(mTable, "0", query("select count(*) from " + mTable + " where patient_id = ?", mSharedId));
		}
	}

	@Test
	public void patientScreenTogglesStateAndMuteConvertsTheScaleAndSetsLimits() throws Exception {
		HomeScreenActivity mHome = home("Ann").get();
		String mId = idOf("Ann");
		ContentValues mValues = new ContentValues();
		mValues.put("patient_id", mId);
		mValues.put("mac_id", "AA:BB:CC:DD:EE:FF");
		mValues.put("is_active", "1");
		// An active device row for Ann, so the state toggle below has a paired device to switch
		// off.
		db().InsertOperation("device_pool_management_table", mValues);
		mHome.mListView.performItemClick(null, 0, 0);
		PatientScreenActivity mPatient = open(PatientScreenActivity.class);

		// The action-bar icon sets is_active to 0 for both the patient and its device row.
		mPatient.getActionBar().getCustomView().findViewById(R.id.imageView1).performClick();
		assertEquals("0", query("select is_active from patient_table"));
		assertEquals("0", query("select is_active from device_pool_management_table"));
		// Reactivating sets the patient back to 1 and shows the attach-patch toast; the device
		// row's state is not checked again.
		mPatient.getActionBar().getCustomView().findViewById(R.id.imageView1).performClick();
		assertEquals("1", query("select is_active from patient_table"));
		assertEquals("Don't forget to attach patch", toast());

		mPatient.findViewById(R.id.imageView3).performClick();
		assertEquals("1", query("select mute from patient_table"));
		mPatient.findViewById(R.id.imageView3).performClick();
		assertEquals("0", query("select mute from patient_table"));

		TextView mTemperature = (TextView) mPatient.findViewById(R.id.textView1);
		// The shown text is "value unit"; the number before the space is taken as the starting °F
		// value.
		double mFahrenheit = Double.valueOf(mTemperature.getText().toString().split(" ")[0]);
		mTemperature.performClick();
		idle();
		String[] mShown = mTemperature.getText().toString().split(" ");
		assertEquals("\u2103", mShown[1]);
		// F to C is (F - 32) * 5 / 9, e.g. 98.6 gives 37.0.
		assertEquals((mFahrenheit - 32) * 5 / 9, Double.valueOf(mShown[0]), 0.01);
		mTemperature.performClick();
		idle();
		mShown = mTemperature.getText().toString().split(" ");
		assertEquals("\u2109", mShown[1]);
		// The tolerance is wider because an error of e °C is 1.8e °F, so 0.01 °C becomes 0.018 °F.
		assertEquals(mFahrenheit, Double.valueOf(mShown[0]), 0.03);
		// eight points: the graph keeps the newest seven
		for (int i = 0; i < 6; i++) {
			// Each click adds another reading, and with it another graph point.
			mTemperature.performClick();
			idle();
		}

		// Opens the limits dialog with no view argument; limits then drives it.
		mPatient.SetTemperatureLimits(null);
		limits(96, 101);
		assertEquals("96-101", query("select temp_lower_limit || '-' || temp_upper_limit from patient_table"));
		// The lower-limit line is read from a private field of BodyTempGraph by reflection.
		Field mLimitField = BodyTempGraph.class.getDeclaredField("mTimeSeriesDataSetLowerLimit");
		mLimitField.setAccessible(true);
		TimeSeries mLowerLine = (TimeSeries) mLimitField.get(mPatient.GetBodyTempGraph());
		// Seven points, as many as the readings kept, the first at the new lower limit 96.
		assertEquals(7, mLowerLine.getItemCount());
		assertEquals(96, mLowerLine.getY(0), 0);
		mPatient.SetTemperatureLimits(null);
		// Only the lower bar moves; 104, above the stored upper 101, is refused and the limits
		// stay 96-101.
		limits(104, -1);
		assertEquals("Lower limit cannot be greater than upper limit", toast());
		assertEquals("96-101", query("select temp_lower_limit || '-' || temp_upper_limit from patient_table"));
	}
}
