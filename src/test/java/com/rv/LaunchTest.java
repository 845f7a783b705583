package com.rv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;

import com.rv.ScreenActivity.HomeScreenActivity;
import com.rv.ScreenActivity.RouterScreenActivity;
import com.rv.ScreenActivity.SignInScreenActivity;
import com.rv.Service.MonitorService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void launcherWithoutAccountOpensSignIn() {
		Application mApplication = RuntimeEnvironment.getApplication();
		RouterScreenActivity mRouter = Robolectric.setupActivity(RouterScreenActivity.class);
		Intent mNext = shadowOf(mApplication).getNextStartedActivity();
		assertEquals(SignInScreenActivity.class.getName(), mNext.getComponent().getClassName());
	}

	@Test
	public void launcherWithAccountOpensHome() {
		Application mApplication = RuntimeEnvironment.getApplication();
		AccountManager.get(mApplication).addAccountExplicitly(new Account("a@b.com", "com.rv.thermometer"), "pw", null);
		Robolectric.setupActivity(RouterScreenActivity.class);
		assertEquals(MonitorService.class.getName(), shadowOf(mApplication).getNextStartedService().getComponent().getClassName());
		assertEquals(HomeScreenActivity.class.getName(), shadowOf(mApplication).getNextStartedActivity().getComponent().getClassName());
	}
}
