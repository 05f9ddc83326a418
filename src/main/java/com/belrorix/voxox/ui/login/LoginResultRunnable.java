/*
 * Captures a context and a login result code in a Runnable, so that the login activity's
 * handleLoginResult can be called later with those exact values.
 */
package com.belrorix.voxox.ui.login;

import android.content.Context;

class LoginResultRunnable implements Runnable {
    final LoginActivity activity;

    private final Context context;
    private final Integer resultCode;

    LoginResultRunnable(LoginActivity activity, Context context, Integer resultCode) {
        this.activity = activity;
        this.context = context;
        this.resultCode = resultCode;
    }

    @Override
    public void run() {
        activity.handleLoginResult(context, resultCode);
    }
}
