// Stand-in for the support library's ActionBarActivity: the framework Activity, whose own
// action bar (from a theme with an action bar) is handed on through getSupportActionBar().
package android.support.v7.app;

import android.app.Activity;

public class ActionBarActivity extends Activity {

	public ActionBar getSupportActionBar() {
		android.app.ActionBar mActionBar = getActionBar();
		// Each call wraps the framework action bar anew, unlike the support library, which keeps
		// returning one action bar.
		return mActionBar == null ? null : new ActionBar(mActionBar);
	}
}
