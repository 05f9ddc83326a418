/*
 * Main settings screen backed by the "VoxoxSessionPref" shared preferences file. onCreate binds
 * the preference widgets and fills their summaries. While the screen is resumed, a change listener
 * refreshes the chat bubble previews and the summary of the changed key and reports the change to
 * Analytics. Do-not-disturb and caller ID are not pushed to the server as they change:
 * onBackPressed compares them with their state at creation and starts a task for each that
 * changed. Results from child screens update the keypad or find-me summaries.
 */
package com.belrorix.voxox.ui.preferences;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneNumberUtils;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;
import com.belrorix.voxox.R;
import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.internal.datatypes.ChatBubbleList;
import com.belrorix.voxox.utils.Analytics;
import com.belrorix.voxox.utils.tasks.ServiceRequestTask;
import com.belrorix.voxox.utils.tasks.ToggleDndTask;

public class PreferenceActivity extends SherlockPreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

  final Context context = this;
  Preference findMePref;
  Preference keypadPref;
  private CallModeDialogPreference callModePref;
  private CheckBoxPreference doNotDisturbPref;
  private EditTextPreference callerIdPref;
  private ChatBubbleListPreference myBubblesPref;
  private ChatBubbleListPreference friendBubblesPref;


  /**
   * DND state captured in bindPreferences and compared in onBackPressed to decide whether a toggle
   * task is needed.
   */
  private boolean originalDnd;
  /**
   * Set once the caller ID key changes while the screen is resumed; onBackPressed then sends the
   * new value.
   */
  private boolean callerIdChanged;
  private ChatBubbleList myBubbleSetting;
  private ChatBubbleList friendBubbleSetting;

  /**
   * Registered in onCreate and unregistered in onDestroy, so it covers the activity's whole life.
   */
  private final BroadcastReceiver logoutReceiver = new LogoutReceiver(this);

  private Preference.OnPreferenceClickListener preferenceClickListener = new PreferencePressListener(this);

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Must come before addPreferencesFromResource so the inflated preferences read and write this
    // file instead of the default one.
    getPreferenceManager().setSharedPreferencesName("VoxoxSessionPref");
    // The bubble lists are built before refreshSummaries, which reads their bubble names.
    myBubbleSetting = new ChatBubbleList(this, ChatBubbleList.MESSAGE_TYPE_OUTGOING);
    friendBubbleSetting = new ChatBubbleList(this, ChatBubbleList.MESSAGE_TYPE_INCOMING);

    addPreferencesFromResource(R.xml.preferences3);
    bindPreferences();

    refreshSummaries();

    ActionBar actionbar = getSupportActionBar();
    actionbar.setDisplayShowCustomEnabled(true);
    actionbar.setDisplayShowTitleEnabled(true);
    actionbar.setDisplayHomeAsUpEnabled(true);
    actionbar.setDisplayShowHomeEnabled(false);
    actionbar.setTitle(getString(R.string.pref_settings_title));
    actionbar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(getString(R.color.colorActionBarDetail))));

    // register our interest in hearing about a user logout
    IntentFilter logoutFilter = new IntentFilter();
    logoutFilter.addAction("com.belrorix.voxox.internal.SessionManager.USER_LOGOUT");
    LocalBroadcastManager.getInstance(this).registerReceiver(logoutReceiver, logoutFilter);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Mode 0 is MODE_PRIVATE. The listener is active only between onResume and onPause, so changes
    // made while a child screen is in front are not seen here; onActivityResult updates those
    // summaries instead.
    SharedPreferences prefSettings = getSharedPreferences("VoxoxSessionPref", 0);
    prefSettings.registerOnSharedPreferenceChangeListener(this);
  }

  @Override
  protected void onPause() {
    super.onPause();
    SharedPreferences prefSettings = getSharedPreferences("VoxoxSessionPref", 0);
    prefSettings.unregisterOnSharedPreferenceChangeListener(this);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    LocalBroadcastManager.getInstance(this).unregisterReceiver(logoutReceiver);
  }


  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean consumed;
    if (item.getItemId() == android.R.id.home) { // respond to menu item
      onBackPressed();
      consumed = true;
    }
    else {
      consumed = super.onOptionsItemSelected(item);
    }
    return consumed;
  }


  @Override
  public void onBackPressed() {
    // super finishes the activity first; the server updates below still run and use this activity
    // as their context.
    super.onBackPressed();

    // On back press, update the status of dnd and caller id.
    boolean dnd = doNotDisturbPref.isChecked();
    // Only a change from the state at creation sends a request, e.g. toggling on and back off
    // sends nothing.
    if (dnd != originalDnd) {
      ToggleDndTask task = new ToggleDndTask(dnd, SessionManager.INSTANCE.getDid(this));
      task.execute();
      // DND is persisted as the inverse of the find-me flag, which loadDnd reads back.
      SessionManager.INSTANCE.setDoNotDisturb(dnd, this);
      
      Analytics.getInstance().trackDoNotDisturb(dnd);
    }

    if (callerIdChanged) {
      String callerId = callerIdPref.getText();
      // A cleared caller ID becomes an empty string; otherwise it is trimmed before being
      // formatted and sent.
      if (callerId == null)
        callerId = "";
      else
        callerId = callerId.trim();
      callerId = PhoneNumberUtils.formatNumber(callerId);
      ServiceRequestTask task = new ServiceRequestTask(this, callerId);
      task.execute();
      
      Analytics.getInstance().trackCallerId(callerId);

    }
  }

  /**
   * Looks up each preference by its key string, and the casts require the XML to declare matching
   * preference classes. The find-me and keypad entries share one click listener.
   */
  private void bindPreferences() {
    Resources resources = getResources();

    doNotDisturbPref = (CheckBoxPreference) findPreference(resources.getString(R.string.KEY_DND));
    findMePref = findPreference(resources.getString(R.string.KEY_FIND_ME));
    callerIdPref = (EditTextPreference) findPreference(resources.getString(R.string.KEY_CID));
    callModePref = (CallModeDialogPreference) findPreference(resources.getString(R.string.KEY_CALL_MODE));
    keypadPref = findPreference(resources.getString(R.string.KEY_KEYPAD_DEFAULT));
    myBubblesPref = (ChatBubbleListPreference) findPreference(resources.getString(R.string.KEY_MY_CHAT_BUBBLES));
    friendBubblesPref = (ChatBubbleListPreference) findPreference(resources.getString(R.string.KEY_FRIEND_CHAT_BUBBLES));

    // loadDnd must run before the snapshot so originalDnd holds the stored value, not the XML
    // default.
    loadDnd();
    originalDnd = doNotDisturbPref.isChecked();
    findMePref.setOnPreferenceClickListener(preferenceClickListener);
    keypadPref.setOnPreferenceClickListener(preferenceClickListener);
  }

  private void refreshSummaries() {
    updateFindMeSummary();
    updateCallerIdSummary();
    updateCallModeSummary();
    updateKeypadSummary();
    updateMyBubblesSummary();
    updateFriendBubblesSummary();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {

    // Request code 0 carries the country picked in CountrySelectionActivity; it is stored as the
    // default country and the keypad summary is refreshed.
    if (requestCode == 0) {
      if (resultCode == RESULT_OK && data != null) {
        String selectedCountry = data.getStringExtra("SELECTED_COUNTRY");
        SessionManager.INSTANCE.setDefaultCountry(selectedCountry, this);
        updateKeypadSummary();
        Analytics.getInstance().trackKeypadDefault(selectedCountry);
      }
    }
    else if (1 == requestCode) {
      updateFindMeSummary();
    }
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

    // Bubble selections and previews are refreshed on every change, whatever the key, before the
    // key-specific branch.
    myBubbleSetting.selectStoredValue();
    friendBubbleSetting.selectStoredValue();
    
    myBubblesPref.refreshBubbles();
    friendBubblesPref.refreshBubbles();
    
    if (key.equals(getResources().getString(R.string.KEY_CID))) {
      callerIdChanged = true;
      updateCallerIdSummary();
      Analytics.getInstance().trackCallerId(SessionManager.INSTANCE.getCallerId(this));

    }
    else if (key.equals(getResources().getString(R.string.KEY_CALL_MODE)) || key.equals(getResources().getString(R.string.KEY_RINGBACK_NUMBER))) {
      updateCallModeSummary();
      Analytics.getInstance().trackCallMode(SessionManager.INSTANCE.isCallModeDefault(this));

    }
    else if (key.equals(getResources().getString(R.string.KEY_MY_CHAT_BUBBLES))) {
       updateMyBubblesSummary();
       Analytics.getInstance().trackAppearance(Analytics.BubbleType.MY_BUBBLE);
    }
    else if (key.equals(getResources().getString(R.string.KEY_FRIEND_CHAT_BUBBLES))) {
    	updateFriendBubblesSummary();
    	Analytics.getInstance().trackAppearance(Analytics.BubbleType.CONTACT_BUBBLE);
    }
  }

  private void loadDnd() {
    boolean dnd = SessionManager.INSTANCE.isDoNotDisturbOn(this);
    doNotDisturbPref.setChecked(dnd);
  }

  private void updateFindMeSummary() {
    // A fresh CallForwardingPreferences rereads the stored forwarding data, so edits saved
    // elsewhere show up.
    CallForwardingPreferences preferences = new CallForwardingPreferences(this);

    String forwardedList;
    // The count leaves out the default number, so with no added numbers the off state shows.
    if (preferences.count() > 0) {
      // The "#" placeholder becomes the count, e.g. three added numbers besides the default give
      // "3".
      forwardedList = getResources().getString(R.string.find_me_enabled).replace("#", String.valueOf(preferences.count()));
    }
    else {
      forwardedList = getResources().getString(R.string.info_find_me_state);
    }

    findMePref.setSummary(forwardedList.toString());
  }

  private void updateCallerIdSummary() {
    String callerId = SessionManager.INSTANCE.getCallerId(this);
    callerIdPref.setSummary(PhoneNumberUtils.formatNumber(callerId));
  }

  private void updateCallModeSummary() {
    String callModePreference = SessionManager.INSTANCE.getCallModePreference(this);
    String altNumber = SessionManager.INSTANCE.getAltNumber(this);

    // In the default call mode the summary also shows the formatted alternate number, as "mode -
    // number".
    if (SessionManager.INSTANCE.isCallModeDefault(this)) {
      callModePref.setSummary(callModePreference + " - " + PhoneNumberUtils.formatNumber(altNumber));
    }
    else {
      callModePref.setSummary(callModePreference);
    }

  }

  private void updateKeypadSummary() {
    String countryCode = SessionManager.INSTANCE.getDialCode(this);
    keypadPref.setSummary(PhoneNumberUtils.formatNumber(countryCode));
  }

  private void updateMyBubblesSummary() {
	  myBubblesPref.setSummary(myBubbleSetting.getBubbleName());
  }
  
  private void updateFriendBubblesSummary() {
	  friendBubblesPref.setSummary(friendBubbleSetting.getBubbleName());
  }

}
