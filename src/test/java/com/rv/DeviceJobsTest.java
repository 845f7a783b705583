/*
 * Checks the patch flows: finding a patch and pooling it with its passcode, stopping and
 * restarting the scanners, filtering the device pool and showing a patch's charge, assigning a
 * patch to a patient, and listing a patient's patch history. Simulated patches advertise into the
 * scan callbacks the app registers on the shadowed Bluetooth adapter. The helpers seed and read
 * the app's tables directly through its DatabaseManager. Some work runs on the app's own threads,
 * so await polls with real sleeps between looper idles rather than idling once.
 */
package com.rv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.rv.ScreenActivity.AddDeviceScreenActivity;
import com.rv.ScreenActivity.DeviceHistoryScreenActivity;
import com.rv.ScreenActivity.DevicePoolScreenActivity;
import com.rv.ScreenActivity.HomeScreenActivity;
import com.rv.ScreenActivity.PatientScreenActivity;
import com.rv.ScreenActivity.RouterScreenActivity;
import com.rv.ScreenActivity.SmartDeviceBaseApplication;
import com.rv.Service.MonitorService;
import com.rv.scanners.AuthenticationScannerBelowLollipop;
import com.rv.scanners.AuthenticationScannerLollipopAndAbove;
import com.rv.thermometer.R;

import java.util.Arrays;
import java.util.Collection;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import ble.ThermometerPatch;

public class DeviceJobsTest extends AppTestSupport {

	/**
	 * Three distinct patch addresses, used as mac_id values in the pool tables.
	 */
	static final String MAC_A = "00:11:22:33:44:0A", MAC_B = "00:11:22:33:44:0B", MAC_C = "00:11:22:33:44:0C";

	static BluetoothAdapter adapter() {
		return ((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
	}

	/** Waits for the app to start an LE scan on the adapter; returns its callback. */
	static BluetoothAdapter.LeScanCallback awaitLeScan() {
		// Returns only the first registered legacy LE callback, which suits steps that expect a
		// single scan at a time.
		await(() -> !shadowOf(adapter()).getLeScanCallbacks().isEmpty());
		return shadowOf(adapter()).getLeScanCallbacks().iterator().next();
	}

	/** Waits for the app to have this many scans on the LE scanner; returns their callbacks. */
	static Collection<ScanCallback> awaitScans(int mCount) {
		// Waits for an exact count, not at least that many, then returns every registered
		// callback, including older ones.
		await(() -> shadowOf(adapter().getBluetoothLeScanner()).getActiveScans().size() == mCount);
		return shadowOf(adapter().getBluetoothLeScanner()).getScanCallbacks();
	}

	/** Idles the main looper until the condition holds, for at most about 20 s. */
	static void await(BooleanSupplier mCondition) {
		// Up to 1000 rounds of a 20 ms sleep followed by a looper idle, about 20 s in all; the
		// sleep gives the app's own threads time to progress between idles.
		for (int i = 0; i < 1000 && !mCondition.getAsBoolean(); i++) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			idle();
		}
		// The condition is checked once more after the loop, so the test fails with "timed out" if
		// it never held.
		assertTrue("timed out", mCondition.getAsBoolean());
	}

	static int count(String mSQL) {
		// SelectOperation hands back an open cursor, so it is closed once counted.
		Cursor mCursor = SmartDeviceBaseApplication.GetDatabaseManager().SelectOperation(mSQL);
		int mCount = mCursor.getCount();
		mCursor.close();
		return mCount;
	}

	/**
	 * Arguments alternate column and value, and every value is stored as a string; an odd count
	 * throws on the missing value.
	 */
	static void insert(String mTable, String... mPairs) {
		ContentValues mValues = new ContentValues();
		for (int i = 0; i < mPairs.length; i += 2) {
			mValues.put(mPairs[i], mPairs[i + 1]);
		}
		SmartDeviceBaseApplication.GetDatabaseManager().InsertOperation(mTable, mValues);
	}

	static void update(String mTable, String mWhere, String mColumn, String mValue) {
		ContentValues mValues = new ContentValues();
		mValues.put(mColumn, mValue);
		SmartDeviceBaseApplication.GetDatabaseManager().UpdateOperation(mTable, mValues, mWhere);
	}

	/** Puts a patch in the pool and, with a patient id, assigns it to that patient. */
	static void pool(String mMacID, String mPatientID) {
		// The pool row is always active; the assignment row is added only when a patient id is
		// given.
		insert("device_pool_table", "mac_id", mMacID, "is_active", "1", "timestamp", "2026-01-01 10:00:00");
		if (mPatientID != null) {
			insert("device_pool_management_table", "patient_id", mPatientID, "mac_id", mMacID, "is_active", "1", "timestamp", "2026-01-01 10:00:00");
		}
	}

	static void tapRow(ListView mList, int mPosition) {
		// A fresh row view is built for the position and passed with the position as its id, then
		// the looper is idled so the click's work completes.
		mList.performItemClick(mList.getAdapter().getView(mPosition, null, mList), mPosition, mPosition);
		idle();
	}

	static String rowText(ListView mList, int mPosition, int mId) {
		return ((TextView) mList.getAdapter().getView(mPosition, null, mList).findViewById(mId)).getText().toString();
	}

	/**
	 * Opens home anew and taps the patient row at this position; the patient screen is built from
	 * the intent that tap started.
	 */
	static PatientScreenActivity openPatient(int mPosition) {
		HomeScreenActivity mHome = Robolectric.setupActivity(HomeScreenActivity.class);
		tapRow((ListView) mHome.findViewById(R.id.homescreenlist), mPosition);
		return Robolectric.buildActivity(PatientScreenActivity.class, nextActivity()).setup().get();
	}

	/** Starts the launcher, then the service it asks for, and waits for the monitor's first scan. */
	static MonitorService startMonitoring() {
		// The launcher only asks for the service, so it is built here from that started intent and
		// created by hand.
		Robolectric.setupActivity(RouterScreenActivity.class);
		MonitorService mService = Robolectric.buildService(MonitorService.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().get();
		awaitLeScan();
		return mService;
	}

	static AddDeviceScreenActivity openAddDevice() {
		DevicePoolScreenActivity mPool = Robolectric.setupActivity(DevicePoolScreenActivity.class);
		mPool.GotoAddDevice(null);
		return Robolectric.buildActivity(AddDeviceScreenActivity.class, nextActivity()).setup().get();
	}

	static void enterPasscode(AddDeviceScreenActivity mAddDevice, String mPasscode) {
		// Tapping the first found device opens the passcode dialog, taken as the latest alert
		// dialog.
		tapRow(mAddDevice.mListView, 0);
		AlertDialog mDialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) mDialog.findViewById(R.id.passcode_edittext)).setText(mPasscode);
		mDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	static boolean shown(String mText) {
		return ShadowToast.showedCustomToast(mText, R.id.toast_text);
	}

	static long toasts(String mText) {
		// Counts every custom toast with this text and ignores toasts without a custom view,
		// whereas toast() reads only the latest one.
		return shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().stream()
				.filter(t -> t.getView() != null && mText.equals(((TextView) t.getView().findViewById(R.id.toast_text)).getText().toString())).count();
	}

	/** Whether a live thread runs code of this class. */
	static boolean running(String mClass) {
		// Matches by prefix, so threads running inner or anonymous classes of the named class
		// count too.
		return Thread.getAllStackTraces().values().stream()
				.anyMatch(mStack -> Arrays.stream(mStack).anyMatch(mFrame -> mFrame.getClassName().startsWith(mClass)));
	}

	/** Starts a scanner, stops it, sees its scan gone, then starts and stops it again. */
	static void stopAndStartAgain(Runnable mStart, Runnable mStop) {
		// Two rounds show that a stopped scanner can start again and that each stop removes its LE
		// scan callback.
		for (int i = 0; i < 2; i++) {
			mStart.run();
			awaitLeScan();
			mStop.run();
			assertTrue(shadowOf(adapter()).getLeScanCallbacks().isEmpty());
		}
	}

	@Test
	public void addDeviceScansAndPoolsAPatchWithTheRightPasscode() {
		signIn(createAccount("5550006001"));
		// Discards the home screen that sign-in started.
		nextActivity();
		ThermometerPatch mPatch = new ThermometerPatch(MAC_A, "123456");
		AddDeviceScreenActivity mAddDevice = openAddDevice();
		mAddDevice.RefreshDeviceList(null);
		// RefreshDeviceList starts the search; the patch answers the first LE scan, and the list
		// must then show exactly its address.
		mPatch.advertise(awaitLeScan());
		await(() -> mAddDevice.mListView.getAdapter().getCount() == 1);
		assertEquals(MAC_A, rowText(mAddDevice.mListView, 0, R.id.rv_mac_id));
		// The search worker's thread has to end before a row is tapped.
		await(() -> !running("com.rv.Worker.AddDeviceScreenWorker"));

		// A blank passcode is refused at once with its own toast.
		enterPasscode(mAddDevice, " ");
		assertEquals("Incorrect passcode", toast());
		// A wrong passcode starts one scan on the LE scanner, and even after the patch answers it
		// nothing is pooled.
		enterPasscode(mAddDevice, "654321");
		mPatch.advertise(awaitScans(1).iterator().next());
		assertEquals(0, count("select * from device_pool_table;"));
		// the right passcode, confirmed twice: the second check finds the patch already pooled
		enterPasscode(mAddDevice, "123456");
		awaitScans(2);
		idle();
		enterPasscode(mAddDevice, "123456");
		// The patch answers every active scan, yet only one active pool row for it may result.
		for (ScanCallback mCallback : awaitScans(3)) {
			mPatch.advertise(mCallback);
		}
		assertEquals(1, count("select * from device_pool_table where is_active = '1' and mac_id = '" + MAC_A + "';"));
		// Three result toasts in all, exactly one of them for the wrong passcode, so both
		// right-passcode checks report success, and the screen is finishing.
		await(() -> toasts("Successfully added") + toasts("incorrect passcode") == 3);
		assertEquals(1, toasts("incorrect passcode"));
		assertTrue(mAddDevice.isFinishing());
		// Waits for every authentication thread to end before a new add-device screen opens.
		await(() -> !running("com.rv.Managers.DeviceAuthenticationManager"));

		// Tapping the first row of a new add-device screen now reports the pooled patch as used.
		tapRow(openAddDevice().mListView, 0);
		assertEquals("Device used or in-use", toast());
	}

	@Test
	public void authenticationScannersStopTheirScanAndStartAgain() {
		Handler mHandler = new Handler(Looper.getMainLooper());
		// Both scanner variants get a main-looper handler and are checked through the adapter's
		// legacy LE scan callbacks.
		AuthenticationScannerBelowLollipop mKitKat = new AuthenticationScannerBelowLollipop(RuntimeEnvironment.getApplication(), mHandler);
		stopAndStartAgain(mKitKat::StartWorker, mKitKat::StopWorker);
		AuthenticationScannerLollipopAndAbove mLollipop = new AuthenticationScannerLollipopAndAbove(RuntimeEnvironment.getApplication(), mHandler);
		stopAndStartAgain(mLollipop::StartWorker, mLollipop::StopWorker);
	}

	@Test
	public void devicePoolFiltersAndShowsTheCharge() {
		String[] mPatients = signInWithPatients("5550006002", "Ann");
		// Ann gets MAC_A assigned, while MAC_B stays in the pool unassigned.
		pool(MAC_A, mPatients[0]);
		pool(MAC_B, null);
		Robolectric.setupActivity(HomeScreenActivity.class).GotoDevicePool(null);
		DevicePoolScreenActivity mPool = Robolectric.buildActivity(DevicePoolScreenActivity.class, nextActivity()).setup().get();
		ListView mList = mPool.mDevicePoolListView;
		assertEquals(2, mList.getAdapter().getCount());

		// The list serves as the menu's anchor; the menu items are then clicked through the
		// shadow's listener.
		mPool.GotoDevicePoolScreenMenu(mList);
		PopupMenu mMenu = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(mMenu).getOnMenuItemClickListener().onMenuItemClick(mMenu.getMenu().findItem(R.id.rv_device_pool_assigned));
		assertEquals(1, mList.getAdapter().getCount());
		// The assigned filter leaves only MAC_A, whose status shows the patient's name.
		assertEquals("Ann", rowText(mList, 0, R.id.rv_device_pool_status));
		shadowOf(mMenu).getOnMenuItemClickListener().onMenuItemClick(mMenu.getMenu().findItem(R.id.rv_device_pool_available));
		assertEquals(1, mList.getAdapter().getCount());
		assertEquals(MAC_B, rowText(mList, 0, R.id.rv_device_pool_mac_id));
		assertEquals("Currently not assigned", rowText(mList, 0, R.id.rv_device_pool_status));

		startMonitoring();
		// With monitoring running, an advertisement from MAC_B made with setBattery(36) must
		// update the pool row's charge text to 50.0%.
		new ThermometerPatch(MAC_B, "123456").setBattery(36).advertise(awaitLeScan());
		idle();
		assertEquals("50.0%", rowText(mList, 0, R.id.rv_device_pool_screen_charge_left));
		shadowOf(mMenu).getOnMenuItemClickListener().onMenuItemClick(mMenu.getMenu().findItem(R.id.rv_device_pool_view_all));
		// View all brings back both patches.
		assertEquals(2, mList.getAdapter().getCount());
	}

	@Test
	public void assignAPatchFromThePatientScreen() {
		String[] mPatients = signInWithPatients("5550006003", "Ann");
		// MAC_C is pooled and then deactivated, so only MAC_A may be offered.
		pool(MAC_C, null);
		update("device_pool_table", "mac_id = '" + MAC_C + "'", "is_active", "0");
		pool(MAC_A, null);
		PatientScreenActivity mPatientScreen = openPatient(0);
		// After PatientState, the patient table holds no active patient.
		mPatientScreen.PatientState(null);
		assertEquals(0, count("select * from patient_table where is_active = '1';"));

		mPatientScreen.AddOrReplaceSmartDevice(null);
		AlertDialog mDialog = ShadowAlertDialog.getLatestAlertDialog();
		ListView mList = (ListView) mDialog.findViewById(R.id.rv_available_device_list);
		// The dialog lists one device, the active unassigned MAC_A.
		assertEquals(1, mList.getAdapter().getCount());
		tapRow(mList, 0);
		mDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("Successfully assigned device", toast());
		assertEquals(1, count("select * from device_pool_management_table where is_active = '1' and patient_id = '" + mPatients[0] + "' and mac_id = '" + MAC_A + "';"));
		// Assigning MAC_A leaves one active assignment row for the patient and makes the patient
		// active again.
		assertEquals(1, count("select * from patient_table where is_active = '1';"));
	}

	@Test
	public void deviceHistoryListsThePatientsPatches() {
		String[] mPatients = signInWithPatients("5550006004", "Ann", "Bob");
		// Ann gets an inactive earlier row for MAC_A and an active later row for MAC_B; Bob's
		// MAC_C row must not appear in her history.
		insert("device_pool_management_table", "patient_id", mPatients[0], "mac_id", MAC_A, "is_active", "0", "timestamp", "2026-01-01 10:00:00");
		insert("device_pool_management_table", "patient_id", mPatients[1], "mac_id", MAC_C, "is_active", "1", "timestamp", "2026-01-01 11:00:00");
		insert("device_pool_management_table", "patient_id", mPatients[0], "mac_id", MAC_B, "is_active", "1", "timestamp", "2026-01-02 10:00:00");

		// The cast selects the overload of GotoDeviceHistory that takes a View.
		openPatient(0).GotoDeviceHistory((View) null);
		DeviceHistoryScreenActivity mHistory = Robolectric.buildActivity(DeviceHistoryScreenActivity.class, nextActivity()).setup().get();
		ListView mList = mHistory.mListView;
		// Two rows for Ann: MAC_B, active and later, first, then MAC_A, inactive.
		assertEquals(2, mList.getAdapter().getCount());
		assertEquals(MAC_B, rowText(mList, 0, R.id.rv_device_history_macid));
		assertEquals("Active", rowText(mList, 0, R.id.rv_device_history_status));
		assertEquals(MAC_A, rowText(mList, 1, R.id.rv_device_history_macid));
		assertEquals("Inactive", rowText(mList, 1, R.id.rv_device_history_status));
	}
}
