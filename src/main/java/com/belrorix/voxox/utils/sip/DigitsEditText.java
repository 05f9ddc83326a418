package com.belrorix.voxox.utils.sip;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * The dialer's digit field. The dialpad is its keyboard, so a tap places the cursor but keeps the
 * soft keyboard hidden.
 */
public class DigitsEditText extends EditText {

	public DigitsEditText(Context context) {
		super(context);
	}

	public DigitsEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = super.onTouchEvent(event);
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(getWindowToken(), 0);
		}
		return handled;
	}
}
