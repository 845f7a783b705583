/*
 * Only addAccount does any work: it answers with an intent for the sign-in screen that carries the
 * caller's response, so that screen can report back to the account manager. Every other
 * authenticator call here returns null.
 */
package com.rv.Managers;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.rv.ScreenActivity.SignInScreenActivity;

/* Account authenticator of the account type com.rv.thermometer. Adding an account from the
 * system opens the sign in screen, which adds the account once the server accepts it.
 */
public class CustomAuthenticatorManager extends AbstractAccountAuthenticator
{
	/**
	 * Kept so addAccount can build the sign-in intent against this context.
	 */
	Context mContext = null;
	
	public CustomAuthenticatorManager(Context _mContext)
	{
		super(_mContext);
		mContext = _mContext;
	}

	@Override
	public Bundle addAccount(AccountAuthenticatorResponse mResponse, String mAccountType, String mAuthTokenType, String[] mRequiredFeatures, Bundle mOptions)
	{
		Intent mIntent = new Intent(mContext, SignInScreenActivity.class);
		// The response travels inside the intent so the sign-in screen can later deliver its
		// result to whoever asked the account manager to add the account.
		mIntent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, mResponse);
		Bundle mBundle = new Bundle();
		// Returning an intent under KEY_INTENT, rather than an account, tells the account manager
		// to launch that screen; AccountJobsTest reads this key back from the binder call.
		mBundle.putParcelable(AccountManager.KEY_INTENT, mIntent);
		return mBundle;
	}

	@Override
	public Bundle editProperties(AccountAuthenticatorResponse mResponse, String mAccountType)
	{
		return null;
	}

	@Override
	public Bundle confirmCredentials(AccountAuthenticatorResponse mResponse, Account mAccount, Bundle mOptions)
	{
		return null;
	}

	@Override
	public Bundle getAuthToken(AccountAuthenticatorResponse mResponse, Account mAccount, String mAuthTokenType, Bundle mOptions)
	{
		return null;
	}

	@Override
	public String getAuthTokenLabel(String mAuthTokenType)
	{
		return null;
	}

	@Override
	public Bundle updateCredentials(AccountAuthenticatorResponse mResponse, Account mAccount, String mAuthTokenType, Bundle mOptions)
	{
		return null;
	}

	@Override
	public Bundle hasFeatures(AccountAuthenticatorResponse mResponse, Account mAccount, String[] mFeatures)
	{
		return null;
	}
}
