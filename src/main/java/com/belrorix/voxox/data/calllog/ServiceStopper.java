package com.belrorix.voxox.data.calllog;

import android.content.Context;
import android.content.Intent;

/**
 * run() blocks its thread for about 2.5 s between the broadcast and the stop.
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

        // Tell the SIP stack that it can be stopped
        context.sendBroadcast(new Intent("com.cydatec.service.ACTION_SIP_CAN_BE_STOPPED"));

        try {
            // sendBroadcast returns before receivers run; this pause gives them time before the
            // service is stopped.
            Thread.sleep(2500L);
        } catch (InterruptedException e) {
        }

        context.stopService(new Intent("com.cydatec.service.SipService"));
        manager.onServiceStopped(context);
    }
}
