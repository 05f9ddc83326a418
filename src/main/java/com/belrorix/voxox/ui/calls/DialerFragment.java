/*
 * Runs the phone keypad screen. The dialpad, long presses and hardware keys all feed one digits
 * field as key-down events, and text changes keep the call bar enabled only while the field holds
 * text. The session's call mode picks how a call is placed: the default mode runs a background
 * connect task, and the other mode sends the number over the SIP service, which is bound in
 * onResume and released in onPause. A tel: URI in the launching intent fills the field, and a call
 * action keeps the call pending until placePendingCall can dial.
 */
package com.belrorix.voxox.ui.calls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Typeface;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DialerKeyListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.belrorix.voxox.R;
import com.belrorix.voxox.data.calllog.SipCallManager;
import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.utils.Analytics;
import com.belrorix.voxox.utils.sip.DialerCallBar;
import com.belrorix.voxox.utils.sip.Dialpad;
import com.belrorix.voxox.utils.sip.DialpadFeedback;
import com.belrorix.voxox.utils.sip.DigitsEditText;
import com.belrorix.voxox.utils.sip.SipRegistrationStatus;
import com.belrorix.voxox.utils.sip.StatusListener;
import com.belrorix.voxox.utils.tasks.CallConnectTask;
import com.cydatec.api.SipClient;

import java.text.DecimalFormat;

public class DialerFragment extends SherlockFragment implements
    TextWatcher, View.OnClickListener, View.OnKeyListener, View.OnLongClickListener,
    DialerCallBar.CallBarListener, Dialpad.DialKeyListener, StatusListener {


  /**
   * These buttons get a long-press listener in bindListeners; holding 0 enters a plus sign.
   */
  private final int[] dialButtonIds = new int[] {
      R.id.button0, R.id.button1};

  private DigitsEditText digitsEditText;
  private DialerLayout dialerLayout;
  private DialpadFeedback dialerController;
  /**
   * Holds the number from the last call intent acted on, so resuming with the same tel: URI does
   * not call it again.
   */
  private String lastDialedNumber;
  /**
   * Set when a call intent asks for a call before it can be placed, and cleared once
   * placePendingCall dials.
   */
  private boolean callPending;
  private boolean forceNoList;
  private Dialpad dialpad;
  private DialerCallBar callBar;
  private TextView sipStatus;
  private SipRegistrationStatus sipHelper;

  /**
   * DialerServiceConnection sets and clears this field. It stays null until the service binds, and
   * a pending SIP call waits on it.
   */
  SipClient sipService;

  /**
   * Shows the balance with two decimals and at least one integer digit, so 3.5 reads "3.50" and
   * 0.4 reads "0.40".
   */
  private static final DecimalFormat amountFormat = new DecimalFormat("#0.00");

  @Override
  public void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    this.forceNoList = false;
    sipHelper = new SipRegistrationStatus();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.dialer_digit, container, false);
    // This fragment contributes its own action bar menu
    setHasOptionsMenu(true);

    this.digitsEditText = (DigitsEditText) v.findViewById(R.id.digitsText);
    this.dialpad = (Dialpad) v.findViewById(R.id.dialPad);
    this.callBar = (DialerCallBar) v.findViewById(R.id.dialerCallBar);
    this.dialerLayout = (DialerLayout) v.findViewById(R.id.top_digit_dialer);
    this.sipStatus = (TextView) v.findViewById(R.id.sipStatus);

    this.digitsEditText.setOnEditorActionListener(editorActionListener);
    Typeface robotoLight = Typeface.createFromAsset(getResources().getAssets(), "Roboto-Light.ttf");
    this.digitsEditText.setTypeface(robotoLight);

    this.dialerLayout.setForceNoList(this.forceNoList);
    this.dialpad.setOnDialKeyListener(this);
    this.callBar.setOnDialActionListener(this);
    callBar.setBalanceDisplay(amountFormat.format(SessionManager.INSTANCE.getScaleFactor(getActivity())));

    this.digitsEditText.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
    bindListeners(v);
    v.setOnKeyListener(this);

    return v;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);

    // The feedback helper is created once and reused on later attaches; onResume starts it and
    // onPause stops it, so it must exist before the first resume.
    if (dialerController == null) {
      dialerController = new DialpadFeedback(getActivity(), false);
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
  }

  @Override
  public void onResume() {
    super.onResume();

    // Bind to SipService
    Intent intent = new Intent("com.cydatec.service.SipService");
    intent.setPackage(getActivity().getPackageName());
    // Binding is asynchronous, so sipService stays null until the binder arrives, and a call
    // requested below may have to wait for it.
    getActivity().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    sipHelper.registerListener(this, getActivity().getApplicationContext());

    if (this.callBar != null) {
      callBar.setBalanceDisplay(amountFormat.format(SessionManager.INSTANCE.getScaleFactor(getActivity())));
    }

    // Each resume clears the field and starts it with the user's dial code, which drops any digits
    // typed before the pause.
    digitsEditText.setText("");
    digitsEditText.append(SessionManager.INSTANCE.getDialCode(getActivity()));

    this.dialerController.start();

    final Intent intent2 = getActivity().getIntent();
    if (intent2 != null) {
      // Invoked with a tel: URI: fill in the digits, and place the call for CALL intents
      if ("tel".equals(intent2.getScheme())) {
        final String dialString = intent2.getData().getSchemeSpecificPart();
        digitsEditText.setText(dialString);
        if (Intent.ACTION_CALL.equals(intent2.getAction())
            || Intent.ACTION_CALL_BUTTON.equals(intent2.getAction())) {
          // The activity's intent is unchanged on a later resume, so this comparison keeps one
          // call intent from dialing twice.
          if (!dialString.equals(lastDialedNumber)) {
            lastDialedNumber = dialString;
            callPending = true;
            placePendingCall();
          }
        }
      }
    }
  }

  /**
   * The call of a CALL intent goes out at once in callback mode; over SIP it waits until the
   * service is bound (DialerServiceConnection).
   */
  final void placePendingCall() {
    if (callPending && (sipService != null || SessionManager.INSTANCE.isCallModeDefault(getActivity()))) {
      // The flag is cleared before dialing, so a later service bind that calls this again does not
      // repeat the call.
      callPending = false;
      placeCall();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    this.dialerController.stop();
    sipHelper.unregisterListener();
    // The catch covers an unbind that has no matching bind.
    try {
      getActivity().unbindService(serviceConnection);
    } catch (Exception e) {
      // Quit quietly
    }

  }

  /**
   * Each button gets either the long-click or the click listener, never both; an id missing from
   * the layout is skipped.
   */
  private void bindButton(View v, int id, boolean longClickListener) {
    ImageButton b = (ImageButton) v.findViewById(id);
    if (b != null) {
      if (longClickListener) {
        b.setOnLongClickListener(this);
      } else {
        b.setOnClickListener(this);
      }
    }
  }

  private void bindListeners(View v) {

    for (int id : dialButtonIds) {
      bindButton(v, id, true);
    }

    digitsEditText.setOnClickListener(this);
    digitsEditText.setKeyListener(DialerKeyListener.getInstance());
    digitsEditText.addTextChangedListener(this);
    digitsEditText.setCursorVisible(false);

    // Called once by hand so the call bar and cursor match the starting text before anything is
    // typed.
    this.afterTextChanged(this.digitsEditText.getText());
  }


  /**
   * Digits enter the field as key-down events, so the dialer key listener filters them the same
   * way it filters real keys.
   */
  private void sendKeyEvent(int keyEvent) {
    KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, keyEvent);
    digitsEditText.onKeyDown(keyEvent, event);
  }

  @Override
  public void onClick(View view) {
    // The cursor shows only after a tap on a non-empty field; afterTextChanged hides it again once
    // the field empties.
    if (view.getId() == this.digitsEditText.getId() && this.digitsEditText.length() != 0) {
      this.digitsEditText.setCursorVisible(true);
    }
  }

  @Override
  public boolean onLongClick(View view) {
    // True consumes the long press; false lets normal handling go on, as for 1 when digits are
    // already entered.
    boolean isHandled = true;
    switch (view.getId()) {
      case R.id.button0:
        this.dialerController.vibrate();
        sendKeyEvent(KeyEvent.KEYCODE_PLUS);
        break;
      case R.id.button1:
        if (this.digitsEditText.length() != 0) {
          isHandled = false;
        }
        break;
      default:
        isHandled = false;
        break;
    }
    return isHandled;
  }

  private final ServiceConnection serviceConnection = new DialerServiceConnection(this);

  @Override
  public void afterTextChanged(Editable arg0) {
    boolean notEmpty = this.digitsEditText.length() != 0;

    this.callBar.setEnabled(notEmpty);
    if (!notEmpty) {
      this.digitsEditText.setCursorVisible(false);
    }
  }


  @Override
  public void onDialKey(int keyCode, int tone) {
    this.dialerController.playDigit(tone);
    sendKeyEvent(keyCode);
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }


  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
    // Running the same check on every change keeps the call bar in step with the field while it is
    // edited.
    afterTextChanged(digitsEditText.getText());
  }


  @Override
  public boolean placeCall() {

    boolean success = false;

    // In default mode success means only that the task started, not that the call connected; over
    // SIP the result is whatever SipCallManager reports.
    if (isDialable()) {

      if (SessionManager.INSTANCE.isCallModeDefault(getActivity())) {

        this.placeCallAsync();
        success = true;

      } else {

        // The field's text is sent as shown, so it can hold separators added by the formatting
        // watcher.
        String numberToDial = digitsEditText.getText().toString();

        Analytics.getInstance().trackCall(false, numberToDial, Analytics.CallSource.KEYPAD);

        success = SipCallManager.INSTANCE.placeCall(sipService, numberToDial);

      }
    }
    return success;
  }

  private void placeCallAsync() {

    String numberToDial = digitsEditText.getText().toString();
    CallConnectTask task = new CallConnectTask(getActivity(), numberToDial);
    task.execute();
  }

  @Override
  public void deleteDigit() {

    sendKeyEvent(KeyEvent.KEYCODE_DEL);

  }

  @Override
  public void clearDigits() {
    digitsEditText.getText().clear();
  }

  @Override
  public boolean onKey(View view, int keyCode, KeyEvent event) {
    // Only the down event enters the key; the up event of the same press is left alone.
    if (event.getAction() != KeyEvent.ACTION_DOWN) {
      return false;
    }
    // A fresh down event is built from the key code alone, so the field gets the press without the
    // original event's meta state.
    KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
    return digitsEditText.onKeyDown(keyCode, keyEvent);
  }


  private TextView.OnEditorActionListener editorActionListener = new DialerEditorActionListener(this);

  @Override
  public void onStatusChanged(String status) {
    updateSipStatus();
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.dialpad_actionbar, menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Every action bar item opens the recent calls screen; the chosen item is not checked.
    Intent intent = new Intent(getActivity(), RecentCallsActivity.class);
    startActivity(intent);
    return true;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
    super.onSaveInstanceState(outState);
  }

  final void updateSipStatus() {
    int accountId = SipCallManager.INSTANCE.getAccountId(getActivity().getApplicationContext());
    sipStatus.setText(SipRegistrationStatus.getStatusText(getActivity().getApplicationContext(), accountId));
  }

  private boolean isDialable() {

    // A number that is empty, or that is only the formatted default country code, is not dialable:
    // with a code of "+1", the text "+1" fails and "+15551234" passes.
    String callingCode = SessionManager.INSTANCE.getFormattedDefaultCountry(getActivity());
    String numberToDial = digitsEditText.getText().toString();

    if (numberToDial == null || numberToDial.length() == 0) {
      return false;
    }

    // Nothing to dial when only the calling code was entered
    if (callingCode != null && numberToDial.startsWith(callingCode)) {
      String willDial = numberToDial.substring(callingCode.length());
      if (willDial.length() <= 0) {
        return false;
      }
    }

    return true;
  }

}
