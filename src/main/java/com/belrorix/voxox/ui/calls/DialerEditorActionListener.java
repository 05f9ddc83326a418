/*
 * Lets the keyboard's Go action on the digits field place a call through the dialer fragment; it
 * consumes only that action and leaves all others to default handling.
 */
package com.belrorix.voxox.ui.calls;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class DialerEditorActionListener implements TextView.OnEditorActionListener {

  final DialerFragment fragment;

  DialerEditorActionListener(DialerFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public boolean onEditorAction(TextView templateView, int actionId, KeyEvent event) {
    if (actionId == EditorInfo.IME_ACTION_GO) {
      this.fragment.placeCall();
      return true;
    }
    return false;
  }
}
