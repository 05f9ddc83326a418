/*
 * Shows an in-call dialpad in a dialog for sending DTMF tones. Each key press adds its digit to
 * the dialog's text line. The press is then passed on, with the call id from the fragment
 * arguments, to the hosting activity when that activity implements DtmfListener. The call id must
 * come through newInstance, which stores it under "call_id".
 */
package com.belrorix.voxox.ui.calls;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.belrorix.voxox.R;
import com.belrorix.voxox.utils.sip.Dialpad;

public class DtmfDialogFragment extends SherlockDialogFragment implements Dialpad.DialKeyListener {

  private TextView digitsView;

  public interface DtmfListener {
    /**
     * If user click on Dialpad on DTMF dtmf dialog
     *
     * @param callId The call id
     * @param keyCode The key code
     * @param tone    The related tone
     */
    void onDtmfSent(int callId, int keyCode, int tone);
  }

  public static DtmfDialogFragment newInstance(int call_id) {
    DtmfDialogFragment fragment = new DtmfDialogFragment();
    Bundle args = new Bundle();
    args.putInt("call_id", call_id);
    fragment.setArguments(args);
    return fragment;
  }
  
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
  	AlertDialog d = new AlertDialog.Builder(getActivity())
	  .setView(createDialpadView(getActivity().getLayoutInflater(), null, savedInstanceState))
	  .setCancelable(true)
	  .setNeutralButton(R.string.action_close, new DialogDismissListener(this))
	  .create();
  	
  	// The dialog is shown before it is returned because getButton gives the neutral button only
  	// after the dialog is created, and restyling that button needs its view.
  	d.show();
  	Button button = d.getButton(AlertDialog.BUTTON_NEUTRAL);
  	button.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textSizeMedium));
  	button.setBackgroundColor(getResources().getColor(R.color.colorBgTransparent));
  	button.setTextColor(getResources().getColor(R.color.colorTextMedium));
  	
  	return d;	
	}

	public View createDialpadView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    View layout = inflater.inflate(R.layout.in_call_dialpad, container, false);

    Dialpad mDialpad = (Dialpad) layout.findViewById(R.id.dialPad);
    mDialpad.setForceWidth(true);
    mDialpad.setOnDialKeyListener(this);

    digitsView = (TextView) layout.findViewById(R.id.digitsText);
    digitsView.setBackgroundColor(getResources().getColor(R.color.colorBgTransparent));

    return layout;

  }

  @Override
  public void onDialKey(int keyCode, int tone) {
    if (digitsView != null) {
     KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
      // getNumber maps the key code to the character it types, so KEYCODE_5 adds '5' to the shown
      // digits.
      char number = event.getNumber();

      StringBuilder digits = new StringBuilder(digitsView.getText()).append(number);

      digitsView.setText(digits.toString());
    }

    // If the host does not implement the listener, the key is only displayed and no tone reaches
    // the call.
    if (getSherlockActivity() instanceof DtmfListener) {
      Integer callId = getArguments().getInt("call_id");
      if (callId != null) {
        DtmfListener activity = (DtmfListener) getSherlockActivity();
        activity.onDtmfSent(callId, keyCode, tone);
      } else {
        Log.w("DtmfDialogFragment", "Impossible to find the call associated to this view");
      }
    }

  }

}
