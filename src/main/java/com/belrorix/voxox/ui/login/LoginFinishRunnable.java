/*
 * Wraps the login activity's launchTabs call in a Runnable so that it can be run later.
 */
package com.belrorix.voxox.ui.login;

class LoginFinishRunnable implements Runnable {
    final LoginActivity activity;

    LoginFinishRunnable(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.launchTabs();
    }
}
