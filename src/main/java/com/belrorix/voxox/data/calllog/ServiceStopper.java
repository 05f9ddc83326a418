package com.belrorix.voxox.data.calllog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * run() returns at once; the service is stopped after every receiver has had the broadcast.
 */
class ServiceStopper implements Runnable {

    final SipCallManager manager;
    private final Context context;

    ServiceStopper(SipCallManager manager, Context context) {

        this.manager = manager;
        this.context = context;
    }

    @Override
    public void run() {

        // Tell the SIP stack that it can be stopped. The broadcast is ordered, so the final
        // receiver stops the service only after the other receivers have run.
        context.sendOrderedBroadcast(new Intent("com.cydatec.service.ACTION_SIP_CAN_BE_STOPPED"), null,
                new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context receiverContext, Intent intent) {
                        context.stopService(new Intent("com.cydatec.service.SipService"));
                        manager.onServiceStopped(context);
                    }
                }, null, 0, null, null);
    }
}
