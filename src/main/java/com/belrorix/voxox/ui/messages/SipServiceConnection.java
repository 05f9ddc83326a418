/*
 * Hands the bound SIP service to the messaging activity. On connect the raw binder is wrapped as a
 * SipClient interface, and on disconnect the activity's field is cleared.
 */
package com.belrorix.voxox.ui.messages;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.cydatec.api.SipClient;

/**
 * Connection to the sip clients API's sip service.
 */
class SipServiceConnection implements ServiceConnection {
    final UniversalMessagingActivity activity;

    SipServiceConnection(UniversalMessagingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        activity.sipService = SipClient.SipServiceStub.asInterface(service);
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        // After a disconnect, code reading activity.sipService must expect null while the activity
        // lives on.
        activity.sipService = null;
    }
}
