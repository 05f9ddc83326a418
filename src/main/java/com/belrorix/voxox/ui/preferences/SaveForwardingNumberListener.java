/*
 * Save button of the add-number dialog: it normalizes the typed number, validates it, and adds it
 * with the typed name to the activity's find-me data.
 */
package com.belrorix.voxox.ui.preferences;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.belrorix.voxox.R;
import com.belrorix.voxox.utils.AlertUtils;

class SaveForwardingNumberListener implements DialogInterface.OnClickListener {

  final CallForwardingActivity activity;
  private final EditText destNumber;
  private final EditText destName;
  private final Context context;

  SaveForwardingNumberListener(CallForwardingActivity activity, EditText destNumber, EditText destName, Context context) {
    this.activity = activity;
    this.destNumber = destNumber;
    this.destName = destName;
    this.context = context;
  }

  @Override
  public void onClick(DialogInterface dialog, int id) {
    String number = destNumber.getText().toString();

    if (AlertUtils.isValidPhoneNumber(AlertUtils.normalizeNumber(number))) {
      number = AlertUtils.normalizeNumber(number);

      // addNumber returns false for a number already in the list; the adapter is then not reloaded
      // and nothing else happens.
      if (activity.findMeData.addNumber(number, destName.getText().toString())) {
        activity.findMeAdapter.reload();
      }
    }
    else {
      // An invalid number shows the invalid-number message in an alert and adds nothing.
      AlertUtils.showAlert(context, activity.getString(R.string.error_invalid_phone_number), activity.getString(R.string.error_invalid_phone_number));
    }
  }
}
