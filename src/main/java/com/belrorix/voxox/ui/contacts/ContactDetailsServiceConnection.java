/*
 * Keeps the details activity's sipClient in step with a bound service. It is set from the binder
 * when the connection comes up and cleared to null when the connection drops, so code using
 * sipClient must allow for null.
 */
package com.belrorix.voxox.ui.contacts;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.cydatec.api.SipClient;

class ContactDetailsServiceConnection implements ServiceConnection {

    final ContactDetailsActivity activity;

    ContactDetailsServiceConnection(ContactDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        activity.sipClient = SipClient.SipServiceStub.asInterface(service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        activity.sipClient = null;
    }

}
