// Stand-in for the SIP library's call-log contract: the URI of the call-log table kept by com.cydatec.service.SipProvider.
package com.cydatec.api;

import android.net.Uri;

public final class CallLogContract {

    public static final Uri CALLS_URI = Uri.parse("content://" + SipProfile.AUTHORITY + "/calllogs");

    private CallLogContract() {
    }
}
