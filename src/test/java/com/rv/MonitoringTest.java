package com.rv;

import static com.rv.DeviceJobsTest.MAC_A;
import static com.rv.DeviceJobsTest.MAC_B;
import static com.rv.DeviceJobsTest.MAC_C;
import static com.rv.DeviceJobsTest.adapter;
import static com.rv.DeviceJobsTest.await;
import static com.rv.DeviceJobsTest.count;
import static com.rv.DeviceJobsTest.insert;
import static com.rv.DeviceJobsTest.awaitLeScan;
import static com.rv.DeviceJobsTest.openPatient;
import static com.rv.DeviceJobsTest.pool;
import static com.rv.DeviceJobsTest.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.telephony.SmsManager;
import android.widget.TextView;

import com.rv.Managers.RadioManager;
import com.rv.ScreenActivity.PatientScreenActivity;
import com.rv.ScreenActivity.SmartDeviceBaseApplication;
import com.rv.Service.MonitorService;
import com.rv.scanners.ScannerBelowLollipop;
import com.rv.scanners.ScannerLollipopAndAbove;
import com.rv.thermometer.R;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;

import ble.ThermometerPatch;

public class MonitoringTest extends AppTestSupport {

	/** Registers a push token for the account of a subscriber's phone number; returns the token. */
	static String subscriberToken(String mPhone) {
		post("request_type", "108", "account_id", accountId(createAccount(mPhone)), "device_token", "token" + mPhone);
		return "token" + mPhone;
	}

	/** Action code and patient id of the one push the backend queued for a token. */
	static String push(String mToken) {
		List<String> mPushes = sServer.takePushes(mToken);
		assertEquals(1, mPushes.size());
		JSONObject mPush = (JSONObject) JSONValue.parse(mPushes.get(0));
		return mPush.get("action_code") + " " + mPush.get("patient_id");
	}

	static Notification lastNotification() {
		List<Notification> mAll = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		return mAll.get(mAll.size() - 1);
	}

	/** Waits for the monitor to end its scan and aggregate what it buffered. */
	static void awaitCycle() {
		await(() -> count("select * from temp_body_temp_log_table;") == 0);
	}

	@Test
	public void readingsAreAveragedLoggedGraphedAndAlerted() {
		String mToken1 = subscriberToken("5550007101"), mToken2 = subscriberToken("5550007102");
		String[] mPatients = signInWithPatients("5550007100", "Ann", "Bob", "Cy");
		pool(MAC_A, mPatients[0]);
		pool(MAC_C, mPatients[2]);
		pool(MAC_B, mPatients[1]);
		update("patient_table", "patient_id = '" + mPatients[1] + "'", "mute", "1");
		insert("subscriber", "patient_id", mPatients[1], "subscriber_name", "One", "subscriber_number", "5550007101");
		insert("subscriber", "patient_id", mPatients[1], "subscriber_name", "Two", "subscriber_number", "5550007102");
		PatientScreenActivity mAnnScreen = openPatient(0);
		int mPoints = PatientScreenActivity.mCounter;
		List<MediaPlayer> mPlayers = new ArrayList<MediaPlayer>();
		ShadowMediaPlayer.setCreateListener((mPlayer, mShadow) -> mPlayers.add(mPlayer));

		DeviceJobsTest.startMonitoring();
		BluetoothAdapter.LeScanCallback mScan = awaitLeScan();
		new ThermometerPatch(MAC_A, "123456").setFahrenheit(98.6).advertise(mScan);
		new ThermometerPatch(MAC_A, "123456").setFahrenheit(98.96).advertise(mScan);
		new ThermometerPatch(MAC_B, "123456").setFahrenheit(107.6).advertise(mScan);
		new ThermometerPatch(MAC_C, "123456").setFahrenheit(98.78).advertise(mScan);
		awaitCycle();
		idle();

		assertEquals(1, count("select * from body_temp_log_table where patient_id = '" + mPatients[0] + "' and mac_id = '" + MAC_A + "' and body_temp = '98.78';"));
		assertEquals(1, count("select * from body_temp_log_table where patient_id = '" + mPatients[1] + "' and body_temp = '107.6';"));
		// Cy's reading equals the one Ann's just logged, and is logged too
		assertEquals(1, count("select * from body_temp_log_table where patient_id = '" + mPatients[2] + "' and body_temp = '98.78';"));
		assertTrue(((TextView) mAnnScreen.findViewById(R.id.textView1)).getText().toString().startsWith("98.78"));
		assertEquals(mPoints + 1, PatientScreenActivity.mCounter);

		assertEquals("5550007102", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("Bob has crossed limits, ATTENTION NEEDED IMMEDIATELY!!", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
		String mAlert = "6 " + mPatients[1];
		assertEquals(mAlert, push(mToken1));
		assertEquals(mAlert, push(mToken2));
		assertEquals(1, mPlayers.size());
		assertTrue(mPlayers.get(0).isPlaying());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		TextToSpeech mSpeech = ShadowTextToSpeech.getLastTextToSpeechInstance();
		assertEquals("Bob has crossed the limits", shadowOf(mSpeech).getLastSpokenText());
		// the next alert releases the beep player and the speech engine it replaces
		SmartDeviceBaseApplication.GetTextToSpeechManager().Speak(mPatients[1], "Bob");
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(mPlayers.get(0)).getState());
		assertTrue(shadowOf(mSpeech).isShutdown());
	}

	@Test
	public void scannersAndTheLocationSweepStopTheirScans() {
		Handler mHandler = new Handler(Looper.getMainLooper());
		ScannerBelowLollipop mKitKat = new ScannerBelowLollipop(RuntimeEnvironment.getApplication(), mHandler);
		DeviceJobsTest.stopAndStartAgain(mKitKat::StartWorker, mKitKat::StopWorker);
		ScannerLollipopAndAbove mLollipop = new ScannerLollipopAndAbove(RuntimeEnvironment.getApplication(), mHandler);
		DeviceJobsTest.stopAndStartAgain(mLollipop::StartWorker, mLollipop::StopWorker);

		RadioManager mRadio = new RadioManager(RuntimeEnvironment.getApplication());
		mRadio.InitializeBluetooth();
		mRadio.InitializeGPS();
		Location mFix = new Location(LocationManager.GPS_PROVIDER);
		mFix.setLatitude(12.97);
		mFix.setLongitude(77.59);
		mRadio.onLocationChanged(mFix);
		BluetoothAdapter.LeScanCallback mScan = awaitLeScan();
		new ThermometerPatch(MAC_A, "123456").advertise(mScan);
		new ThermometerPatch(MAC_B, "123456").advertise(mScan);
		new ThermometerPatch(MAC_A, "123456").advertise(mScan);
		assertEquals(MAC_A + "#" + MAC_B, mRadio.GetFoundTags());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertTrue(shadowOf(DeviceJobsTest.adapter()).getLeScanCallbacks().isEmpty());
	}

	@Test
	public void aDrainedPatchIsDeactivatedWithANotification() {
		String[] mPatients = signInWithPatients("5550007200", "Ann", "Bob");
		// the patch was Ann's before it was reassigned to Bob
		insert("device_pool_management_table", "patient_id", mPatients[0], "mac_id", MAC_A, "is_active", "0", "timestamp", "2025-12-31 10:00:00");
		pool(MAC_A, mPatients[1]);
		DeviceJobsTest.startMonitoring();
		new ThermometerPatch(MAC_A, "123456").setBattery(72).advertise(awaitLeScan());
		idle();
		assertEquals(0, count("select * from device_pool_table where is_active = '1';"));
		assertEquals(0, count("select * from device_pool_management_table where is_active = '1';"));
		assertEquals("Device attached to Bob is out of charge", lastNotification().extras.getString(Notification.EXTRA_TEXT));

		// a battery byte of 0x80 or more is read unsigned
		pool(MAC_B, null);
		new ThermometerPatch(MAC_B, "123456").setBattery(0x80).advertise(awaitLeScan());
		List<Intent> mSent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals("128", mSent.get(mSent.size() - 1).getStringExtra("battery_level"));
	}

	@Test
	public void otherAdvertisersAndAStopMidScanArePassedOver() {
		String[] mPatients = signInWithPatients("5550007400", "Ann");
		pool(MAC_A, mPatients[0]);
		MonitorService mService = DeviceJobsTest.startMonitoring();
		BluetoothAdapter.LeScanCallback mScan = awaitLeScan();
		// a nearby scale: flags, its name, then manufacturer data (type 0xFF) in the record's last bytes
		byte[] mScale = "\u0002\u0001\u0006\u0017\u0009Kitchen scale 00000001\u0003\u00FF\u0059\u0000".getBytes(StandardCharsets.ISO_8859_1);
		mScan.onLeScan(adapter().getRemoteDevice(MAC_C), -60, mScale);
		assertEquals(0, count("select * from temp_body_temp_log_table where mac_id = '" + MAC_C + "';"));

		// the patch still advertises while the monitor stops
		mService.GetMonitorServiceWorker().StopMonitorServiceWorker();
		new ThermometerPatch(MAC_A, "123456").advertise(mScan);
	}

	@Test
	public void timeTickUploadsAndSuggestsArchiving() {
		TimeZone mZone = TimeZone.getDefault();
		try {
			// The clock's zone is shifted so that it is 00:00, an even minute, on a day divisible by
			// 3; it keeps the id "UTC", so java.time, which the backend replacement reads, stays on UTC.
			Calendar mNow = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			Calendar mDay = (Calendar) mNow.clone();
			mDay.set(mNow.get(Calendar.YEAR), mNow.get(Calendar.MONTH), mNow.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
			do {
				mDay.add(Calendar.DAY_OF_MONTH, 1);
			} while (mDay.get(Calendar.DAY_OF_MONTH) % 3 != 0);
			TimeZone.setDefault(new SimpleTimeZone((int) (mDay.getTimeInMillis() - mNow.getTimeInMillis()), "UTC"));

			String mToken = subscriberToken("5550007301");
			String[] mPatients = signInWithPatients("5550007300", "Ann");
			insert("subscriber", "patient_id", mPatients[0], "subscriber_name", "One", "subscriber_number", "5550007301");
			insert("uploaded", "patient_id", mPatients[0], "subscriber_number", "5550007301");
			SmartDeviceBaseApplication.GetDatabaseManager().getWritableDatabase().execSQL("insert into body_temp_log_table (patient_id, body_temp, timestamp)"
					+ " with recursive n(i) as (select 1 union all select i + 1 from n where i < 2000) select '0', '98.6', '2026-01-01 10:00:00' from n;");
			insert("body_temp_log_table", "patient_id", mPatients[0], "mac_id", MAC_A, "body_temp", "98.6", "timestamp", "2026-01-02 10:00:00");
			DeviceJobsTest.startMonitoring();

			RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
			idle();
			assertEquals("You may want to archive your data", lastNotification().extras.getString(Notification.EXTRA_TEXT));
			assertEquals("5 " + mPatients[0], push(mToken));
			assertEquals(1, count("select * from uploaded where row_id = '2001';"));
		} finally {
			TimeZone.setDefault(mZone);
		}
	}
}
