package com.belrorix.voxox.ui.calls;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.cydatec.api.SipClient;

/**
 * Gives the SIP service to the dialer once bound, refreshes the status line and places a call
 * that waited for the service. After a disconnect the dialer has no service until it binds again.
 */
class DialerServiceConnection implements ServiceConnection {

  final DialerFragment fragment;

  DialerServiceConnection(DialerFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onServiceConnected(ComponentName arg0, IBinder binder) {
    fragment.sipService = SipClient.SipServiceStub.asInterface(binder);
    fragment.updateSipStatus();
    fragment.placePendingCall();
  }

  @Override
  public void onServiceDisconnected(ComponentName arg0) {
    fragment.sipService = null;
  }
}
