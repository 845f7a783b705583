// Stand-in for the support library's ActionBar: hands each call on to the framework ActionBar.
package android.support.v7.app;

import android.graphics.drawable.Drawable;
import android.view.View;

public class ActionBar {

	private final android.app.ActionBar mActionBar;

	/**
	 * Package-private concrete wrapper; in the support library ActionBar is abstract and is
	 * obtained from getSupportActionBar.
	 */
	ActionBar(android.app.ActionBar _mActionBar) {
		mActionBar = _mActionBar;
	}

	public void hide() {
		mActionBar.hide();
	}

	public void setHomeButtonEnabled(boolean mEnabled) {
		mActionBar.setHomeButtonEnabled(mEnabled);
	}

	public void setDisplayShowCustomEnabled(boolean mEnabled) {
		mActionBar.setDisplayShowCustomEnabled(mEnabled);
	}

	public void setDisplayShowTitleEnabled(boolean mEnabled) {
		mActionBar.setDisplayShowTitleEnabled(mEnabled);
	}

	public void setDisplayShowHomeEnabled(boolean mEnabled) {
		mActionBar.setDisplayShowHomeEnabled(mEnabled);
	}

	public void setCustomView(View mView) {
		mActionBar.setCustomView(mView);
	}

	public void setBackgroundDrawable(Drawable mDrawable) {
		mActionBar.setBackgroundDrawable(mDrawable);
	}
}
