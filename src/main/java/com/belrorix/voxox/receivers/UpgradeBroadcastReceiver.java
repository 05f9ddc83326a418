/*
 * After the app package is replaced, restarts an active session through SessionManager2 with a
 * newly created SIP account, where the boot receiver reuses the existing one. AlertUtils is
 * initialised before the action check, and any other action is ignored.
 */
package com.belrorix.voxox.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belrorix.voxox.data.calllog.SipCallManager;
import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.internal.SessionManager2;
import com.belrorix.voxox.utils.AlertUtils;

public class UpgradeBroadcastReceiver extends BroadcastReceiver {
  private final String TAG = UpgradeBroadcastReceiver.class.getSimpleName();

  @Override
  public void onReceive(Context context, Intent intent) {
    if (intent == null || context == null) {
      return;
    }
    AlertUtils.init(context);

    final String action = intent.getAction();

    if (Intent.ACTION_MY_PACKAGE_REPLACED.equals(action)) {
      if (SessionManager.INSTANCE.isSessionActive(context)) {
        SessionManager2.INSTANCE.start(SipCallManager.UpdateMode.CREATE_NEW);
      }
    }
  }
}
