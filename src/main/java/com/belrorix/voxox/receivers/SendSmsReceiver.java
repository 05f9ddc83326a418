package com.belrorix.voxox.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belrorix.voxox.services.SendMessageIntentService;

/**
 * Hands each SEND_SMS_MESSAGE request (SMS and group messages) to SendMessageIntentService, which
 * sends them one at a time.
 */
public class SendSmsReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    Intent service = new Intent(context, SendMessageIntentService.class);
    service.putExtra("VoxoxInternalMessageKey", intent.getLongExtra("VoxoxInternalMessageKey", 0));
    context.startService(service);
  }
}
