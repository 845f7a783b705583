/*
 * Android service that hands the binder of a new CustomAuthenticatorManager, built on this
 * service, to each onBind call.
 */
package com.rv.Service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.rv.Managers.CustomAuthenticatorManager;

public class AuthenticationService extends Service
{

  @Override
  public IBinder onBind(Intent intent)
  {
    return (new CustomAuthenticatorManager(this)).getIBinder();
  }
}
