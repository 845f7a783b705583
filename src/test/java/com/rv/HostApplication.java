package com.rv;

import com.rv.ScreenActivity.SmartDeviceBaseApplication;
import com.rv.Service.MonitorService;
import com.rv.Service.MonitorServiceWorker;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;

import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host's side of Robolectric: media info for MediaPlayer.create, and a fresh start for the
 * app's static state, which Robolectric keeps from one test to the next.
 */
public class HostApplication extends SmartDeviceBaseApplication {

	@Override
	public void onCreate() {
		// Every data source reports a 200 ms duration and no preparation delay, so
		// MediaPlayer.create succeeds without real media.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
		try {
			Field mWorker = MonitorService.class.getDeclaredField("mMonitorServiceWorker");
			mWorker.setAccessible(true);
			// The field is static, so it is read with a null receiver; null means no earlier test
			// started a worker.
			MonitorServiceWorker mOld = (MonitorServiceWorker) mWorker.get(null);
			if (mOld != null) {
				Field mThreadField = MonitorServiceWorker.class.getDeclaredField("mThread");
				mThreadField.setAccessible(true);
				Thread mThread = (Thread) mThreadField.get(mOld);
				mOld.StopMonitorServiceWorker();
				// Wakes it from its sleeps until it rests in its looper, so it ends its cycle on
				// the previous test's state and never touches this one's.
				for (int i = 0; i < 500 && mThread.isAlive() && !Arrays.toString(mThread.getStackTrace()).contains("Looper.loop"); i++) {
					mThread.interrupt();
					Thread.sleep(10);
				}
			}
			// Only static, non-final reference fields are nulled: a static final can't be set this
			// way, and a primitive can't take null.
			for (String mName : new String[] {"com.rv.ScreenActivity.SmartDeviceBaseApplication",
					"com.rv.Managers.ResourceManager", "com.rv.Service.MonitorService",
					"com.rv.Managers.KeypadManager"}) {
				for (Field mField : Class.forName(mName).getDeclaredFields()) {
					int mModifiers = mField.getModifiers();
					if (Modifier.isStatic(mModifiers) && !Modifier.isFinal(mModifiers)
							&& !mField.getType().isPrimitive()) {
						mField.setAccessible(true);
						mField.set(null, null);
					}
				}
			}
		} catch (ReflectiveOperationException | InterruptedException e) {
			throw new IllegalStateException(e);
		}
		// Runs last, so the base application builds its state on the cleared statics.
		super.onCreate();
	}
}
