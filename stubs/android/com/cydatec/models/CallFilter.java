// Stand-in for the SIP library's call filters (rules that auto-answer or reject callers per account).
package com.cydatec.models;

import android.content.Context;
import android.os.Bundle;

public class CallFilter {

    /**
     * The status code a filter rule of the account answers this caller with, or 0 when no rule
     * matches. This stand-in keeps no rules (nothing in the app creates any), so none ever matches.
     */
    public static int getAnswerCode(Context context, long accountId, String remoteUri, Bundle extras) {
        return 0;
    }
}
