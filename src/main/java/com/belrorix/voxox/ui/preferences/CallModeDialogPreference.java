/*
 * Preference dialog that combines a call mode list with a callback number field. The constructor
 * builds the CallModeList and its adapter once, and each time the dialog is bound the number field
 * is refilled from the stored alternate number, falling back to the device's line number. On OK
 * the number is normalized, validated, formatted and stored together with the selected mode; an
 * invalid number shows an error and stores neither value.
 */
package com.belrorix.voxox.ui.preferences;

import android.content.Context;
import android.preference.DialogPreference;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.belrorix.voxox.R;
import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.internal.datatypes.CallModeList;
import com.belrorix.voxox.ui.adapters.CallModeAdapter;
import com.belrorix.voxox.utils.AlertUtils;

public class CallModeDialogPreference extends DialogPreference {
  private ListView modeList;
  private EditText numberEdit;
  private Context context;
  CallModeAdapter modeAdapter;
  CallModeList modeStore;  

  public CallModeDialogPreference(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    this.modeStore = new CallModeList(this.context);
    this.modeAdapter = new CallModeAdapter(this.context, R.layout.call_mode_item, this.modeStore);
    this.setDialogLayoutResource(R.layout.activity_call_mode);
  }


  @Override
  public void onBindDialogView(View view) {
    this.modeList = (ListView) view.findViewById(R.id.call_mode_list);
    this.modeList.setAdapter(this.modeAdapter);
    this.modeList.setOnItemClickListener(new CallModeItemClickListener(this));
    this.numberEdit = (EditText) view.findViewById(R.id.callConnectNumber);

    // An empty stored number falls back to the SIM line number, which TelephonyManager may return
    // as null; the next step turns null into an empty field.
    String altNumber = SessionManager.INSTANCE.getAltNumber(this.context);
    if (altNumber.equals("")) {
      altNumber = ((TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
    }
    altNumber = altNumber == null ? "" : PhoneNumberUtils.formatNumber(altNumber);
    this.numberEdit.setText(altNumber);

    // The base binding runs last, after the list and number field are filled.
    super.onBindDialogView(view);
  }


  @Override
  protected void onDialogClosed(boolean positiveResult) {
    if (positiveResult) {
      // Validation runs on the normalized text, but the value stored is that text run through
      // formatNumber.
      String formattedNumber = AlertUtils.normalizeNumber(this.numberEdit.getText().toString());
      if (AlertUtils.isValidPhoneNumber(formattedNumber)) {
        formattedNumber = PhoneNumberUtils.formatNumber(formattedNumber);
        String callMode = this.modeStore.getSelectedValue();
        SessionManager.INSTANCE.setAltNumber(this.context, formattedNumber);
        SessionManager.INSTANCE.setCallModePreference(callMode, this.context);
      } else {
        AlertUtils.showMessage(this.context, this.context.getString(R.string.error_invalid_phone_number), true);
      }
    }
  }
}
