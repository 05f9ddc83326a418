package com.belrorix.voxox.utils.sip;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belrorix.voxox.R;

/**
 * Bar under the dialpad: the balance, the call button and the delete button (a long press on
 * delete clears every digit).
 */
public class DialerCallBar extends FrameLayout implements View.OnClickListener, View.OnLongClickListener {

	public interface CallBarListener {
		/**
		 * @return true once a call was started or handed on
		 */
		boolean placeCall();

		void deleteDigit();

		void clearDigits();
	}

	private CallBarListener actionListener;
	private TextView balanceView;
	private View dialButton;
	private View deleteButton;

	public DialerCallBar(Context context) {
		super(context);
	}

	public DialerCallBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		balanceView = (TextView) findViewById(R.id.dialerBalance);
		dialButton = findViewById(R.id.dialButton);
		deleteButton = findViewById(R.id.deleteButton);
		dialButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		deleteButton.setOnLongClickListener(this);
	}

	public void setOnDialActionListener(CallBarListener listener) {
		actionListener = listener;
	}

	public void setBalanceDisplay(String balance) {
		balanceView.setText(balance);
	}

	/**
	 * Call and delete follow the bar: both are off while there are no digits.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		dialButton.setEnabled(enabled);
		deleteButton.setEnabled(enabled);
	}

	@Override
	public void onClick(View v) {
		if (actionListener == null) {
			return;
		}
		if (v.getId() == R.id.dialButton) {
			actionListener.placeCall();
		} else if (v.getId() == R.id.deleteButton) {
			actionListener.deleteDigit();
		}
	}

	@Override
	public boolean onLongClick(View v) {
		if (actionListener != null && v.getId() == R.id.deleteButton) {
			actionListener.clearDigits();
			return true;
		}
		return false;
	}
}
