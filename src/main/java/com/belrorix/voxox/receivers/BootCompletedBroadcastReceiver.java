/*
 * On device boot, restarts the session through SessionManager2 when SessionManager reports one as
 * active, reusing the existing SIP account rather than creating a new one. AlertUtils is
 * initialised with the context before the action is checked, so it runs even for other actions.
 */
package com.belrorix.voxox.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belrorix.voxox.data.calllog.SipCallManager;
import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.internal.SessionManager2;
import com.belrorix.voxox.utils.AlertUtils;

public class BootCompletedBroadcastReceiver extends BroadcastReceiver {
  private final String TAG = BootCompletedBroadcastReceiver.class.getSimpleName();

  @Override
  public void onReceive(Context context, Intent intent) {
    if (intent == null || context == null) {
      return;
    }
    AlertUtils.init(context);

    final String action = intent.getAction();

    if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
      if (SessionManager.INSTANCE.isSessionActive(context)) {
        SessionManager2.INSTANCE.start(SipCallManager.UpdateMode.USE_EXISTING);
      }
    }
  }
}
