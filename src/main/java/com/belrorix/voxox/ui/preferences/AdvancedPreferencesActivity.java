/*
 * Settings screen for STUN, TURN, ICE and the mobile callback option. Widgets are bound in
 * onCreate and refilled from stored values on every resume. saveSettings writes them back and then
 * asks the SIP service to restart. saveSettings relies on sessionPrefs, which onResume creates, so
 * it must not run before the first resume.
 */
package com.belrorix.voxox.ui.preferences;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.belrorix.voxox.R;
import com.belrorix.voxox.data.calllog.AccountPrefs;
import com.belrorix.voxox.data.calllog.SipCallManager;
import com.belrorix.voxox.internal.SessionManager;

/**
 * Provides ICE and STUN/TURN settings.
 */
public class AdvancedPreferencesActivity extends SherlockActivity {

    // Layout widgets
    private CheckBox stunCheckBox;
    /**
     * Saved as the boolean argument of saveAccount and read back through isRegistered. It only
     * takes effect while stunCheckBox is checked.
     */
    private CheckBox stun2CheckBox;
    /**
     * Decides whether the four TURN text fields are saved as credentials or cleared. Read back
     * through isCredentialsSaved.
     */
    private CheckBox turnCheckBox;
    /**
     * Stored as the notified flag of the account prefs.
     */
    private CheckBox iceCheckBox;
    /**
     * Mirrors the session manager's callback setting, not a value in the account prefs.
     */
    private CheckBox mobileCheckBox;
    /**
     * Stored as the account value of the prefs.
     */
    private AutoCompleteTextView stunServerField;
    private AutoCompleteTextView turnServerField;
    private AutoCompleteTextView turnUserField;
    private AutoCompleteTextView turnPasswordField;
    /**
     * Plain EditText with no suggestion list. Stored as the wildcard value.
     */
    private EditText turnRealmField;
    private Button applyButton;

    // Other classes variables
    private AccountPrefs sessionPrefs;
    /**
     * Same object as this, passed to the SessionManager calls.
     */
    private Context context = AdvancedPreferencesActivity.this;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_advanced_preferences);
        stunCheckBox = (CheckBox) findViewById(R.id.activate_stun);
        stun2CheckBox = (CheckBox) findViewById(R.id.activate_stun2);
        turnCheckBox = (CheckBox) findViewById(R.id.activate_turn);
        iceCheckBox = (CheckBox) findViewById(R.id.activate_ice);
        mobileCheckBox = (CheckBox) findViewById(R.id.activate_mobile);
        stunServerField = (AutoCompleteTextView) findViewById(R.id.stun_server);
        turnServerField = (AutoCompleteTextView) findViewById(R.id.turn_server);
        turnUserField = (AutoCompleteTextView) findViewById(R.id.turn_user);
        turnPasswordField = (AutoCompleteTextView) findViewById(R.id.turn_password);
        turnRealmField = (EditText) findViewById(R.id.turn_realm);
        applyButton = (Button) findViewById(R.id.apply_button);
        applyButton.setOnClickListener(new ApplyChangesClickListener(this));
        // Each auto-complete field gets its own suggestion list. The realm field gets none.
        populateServerSuggestions(this);
        setupActionBar(R.string.action_advanced_preferences);
    }

    /**
     * Gives the action bar the given title, an up arrow that onOptionsItemSelected handles, and a
     * solid background colour from resources.
     */
    private void setupActionBar(int resourceId) {
        ActionBar bar = getSupportActionBar();
        bar.setDisplayShowCustomEnabled(true);
        bar.setDisplayShowTitleEnabled(true);
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setTitle(resourceId);
        int colorActionBar = getResources().getColor(R.color.colorBgStdBlue);
        bar.setBackgroundDrawable(new ColorDrawable(colorActionBar));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
        case android.R.id.home:
            // Up finishes without saving, so edits not yet applied are lost.
            finish();
            return true;
        default:
            return super.onOptionsItemSelected(menuItem);
        }
    }

    /**
     * Builds one adapter per field from its own string-array resource. The local variable is
     * reused, but each field keeps a separate adapter.
     */
    private void populateServerSuggestions(Context context) {
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.stun_servers_array));
        stunServerField.setAdapter(arrayAdapter);
        arrayAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.turn_servers_array));
        turnServerField.setAdapter(arrayAdapter);
        arrayAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.turn_users_array));
        turnUserField.setAdapter(arrayAdapter);
        arrayAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.turn_passwords_array));
        turnPasswordField.setAdapter(arrayAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recreated on every resume, so loadSettings below overwrites any unapplied edits with the
        // stored values.
        sessionPrefs = new AccountPrefs(this, "VoxoxSessionPref");
        loadSettings();
    }

    private void loadSettings() {
        stunCheckBox.setChecked(sessionPrefs.isActive());
        stun2CheckBox.setChecked(sessionPrefs.isRegistered());
        turnCheckBox.setChecked(sessionPrefs.isCredentialsSaved());
        iceCheckBox.setChecked(sessionPrefs.isNotified());
        stunServerField.setText(sessionPrefs.getAccount());
        turnServerField.setText(sessionPrefs.getServer());
        turnUserField.setText(sessionPrefs.getUsername());
        turnPasswordField.setText(sessionPrefs.getPassword());
        turnRealmField.setText(sessionPrefs.getWildcard());
        // The mobile box comes from SessionManager, not from sessionPrefs.
        mobileCheckBox.setChecked(SessionManager.INSTANCE.isCallbackEnabled(context));
    }

    /**
     * Writes the widgets back in the same mapping loadSettings reads. For example, STUN checked
     * with STUN 2 unchecked stores saveAccount(false, the server text). STUN unchecked clears the
     * account and drops the server text, whatever STUN 2 shows.
     */
    final void saveSettings() {
        if (stunCheckBox.isChecked()) {
            sessionPrefs.saveAccount(stun2CheckBox.isChecked(), stunServerField.getText().toString());
        } else {
            sessionPrefs.clearAccount();
        }
        if (turnCheckBox.isChecked()) {
            // Argument order differs from the field order: user first, then server, password and
            // realm.
            sessionPrefs.saveCredentials(turnUserField.getText().toString(), turnServerField.getText().toString(), turnPasswordField.getText().toString(), turnRealmField.getText().toString());
        } else {
            sessionPrefs.clearCredentialsSaved();
        }
        if (iceCheckBox.isChecked()) {
            sessionPrefs.setNotified();
        } else {
            sessionPrefs.clearNotified();
        }
        if (mobileCheckBox.isChecked()) {
            SessionManager.INSTANCE.enableCallbackFlags(context);
        } else {
            SessionManager.INSTANCE.disableCallbackFlags(context);
        }
        // Ask the SIP service to restart with the new settings, on an account built from them
        SipCallManager.INSTANCE.onModeChanged(SipCallManager.UpdateMode.CREATE_NEW);
        // The restart broadcast goes out last, after every preference write and the mode change
        // have been issued.
        Intent intent = new Intent("com.cydatec.service.ACTION_SIP_REQUEST_RESTART");
        sendBroadcast(intent);
    }
}
