/*
 * Sets up the launcher, builds whichever screen it started next, and prints that screen's class,
 * the backend address and its visible text views, one per line with a single indent.
 */
package com.rv;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rv.ScreenActivity.RouterScreenActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start: runs the manifest's launcher activity in Robolectric against the backend
 * replacement and prints the screen the app then shows.
 */
public class AppStart extends AppTestSupport {

	@Test
	public void start() {
		Robolectric.setupActivity(RouterScreenActivity.class);
		Intent mNext = nextActivity();
		// The class comes from the started intent's component, so the screen printed depends on
		// whether an account is already stored.
		Activity mScreen = Robolectric.buildActivity(activityClass(mNext), mNext).setup().get();
		System.out.println("Screen: " + mScreen.getClass().getSimpleName() + " (server " + sServer.url() + ")");
		print(mScreen.getWindow().getDecorView(), "  ");
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent mIntent) {
		// A class name that cannot be loaded becomes an unchecked failure of the test.
		try {
			return (Class<? extends Activity>) Class.forName(mIntent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void print(View mView, String mIndent) {
		// A view that is not visible, whether gone or invisible, is skipped together with all of
		// its children.
		if (mView.getVisibility() != View.VISIBLE) {
			return;
		}
		if (mView instanceof TextView) {
			TextView mText = (TextView) mView;
			// When the text is empty the hint is printed in parentheses instead, which reads
			// "(null)" if there is no hint.
			String mShown = mText.getText().length() > 0 ? mText.getText().toString() : "(" + mText.getHint() + ")";
			System.out.println(mIndent + mView.getClass().getSimpleName() + ": " + mShown);
		}
		if (mView instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) mView).getChildCount(); i++) {
				// Children keep the same indent, so the output does not show nesting.
				print(((ViewGroup) mView).getChildAt(i), mIndent);
			}
		}
	}
}
