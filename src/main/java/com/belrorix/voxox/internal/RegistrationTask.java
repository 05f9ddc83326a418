/*
 * Registers the device for push messages on a worker thread and reports the outcome on the main
 * thread. The background step clears any saved device binding and asks GcmRegistrar for a
 * registration id. On success it saves that id with the device code and hands the id to the
 * Mixpanel people profile. The main-thread step logs the session out on failure, or starts the
 * server-side REGISTER task with the decrypted session key on success.
 */
package com.belrorix.voxox.internal;

import android.content.Context;
import android.os.AsyncTask;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.belrorix.voxox.R;
import com.belrorix.voxox.utils.AlertUtils;
import com.belrorix.voxox.utils.Analytics;
import com.belrorix.voxox.utils.DeviceInfo;
import com.belrorix.voxox.utils.GcmRegistrar;

class RegistrationTask extends AsyncTask<Void, Integer, Boolean> {
    final SessionManager2 session;

    private final Context context;

    RegistrationTask(SessionManager2 session, Context context) {
        super();
        this.session = session;
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return register(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        onRegistrationResult(result);
    }

    protected Boolean register(Void... params) {
        // The old binding is cleared before trying, so a failed attempt leaves no binding saved at
        // all.
        SessionManager.INSTANCE.clearDeviceBinding(context);

        boolean result = false;
        GcmRegistrar registrar = new GcmRegistrar(context);
        // If registration is unavailable, result stays false and no reset runs; reset runs only
        // when an available registrar fails to register.
        if (registrar.isAvailable()) {
            if (registrar.register()) {
                result = true;
            } else {
                registrar.reset();
            }
        }

        // The registration id and the device code are handed to SessionManager only on success.
        if (result) {
            SessionManager.INSTANCE.saveDeviceBinding(context, registrar.getRegistrationId(),
                    DeviceInfo.getDeviceCode(context));

            MixpanelAPI mixpanel = MixpanelAPI.getInstance(context,
                    Analytics.getInstance().getApiToken());
            mixpanel.getPeople().setPushRegistrationId(registrar.getRegistrationId());
        }

        return result;
    }

    protected void onRegistrationResult(Boolean result) {
        if (!result) {
            AlertUtils.showMessage(context, context.getString(R.string.error_google_gcm_registration_failed), true);
            // logout also sends an UNREGISTER task for the old key, tears the session down and
            // opens the login screen.
            session.logout();
        } else {
            // The saved binding is sent to the server.
            new com.belrorix.voxox.utils.tasks.RegistrationTask(context,
                    SessionManager.INSTANCE.getDecryptedSessionKey(context),
                    com.belrorix.voxox.utils.tasks.RegistrationTask.RegistrationAction.REGISTER).execute();
        }
    }
}
