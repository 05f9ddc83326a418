package com.belrorix.voxox.utils.sip;

import android.content.Context;
import android.media.ToneGenerator;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.belrorix.voxox.R;

/**
 * The twelve dialpad keys (layout dialpad). Each press reports the key code and the DTMF tone of
 * its key to the listener.
 */
public class Dialpad extends FrameLayout implements View.OnClickListener {

	public interface DialKeyListener {
		/**
		 * @param keyCode The KeyEvent code of the key, e.g. KEYCODE_5
		 * @param tone    The ToneGenerator DTMF tone of the key
		 */
		void onDialKey(int keyCode, int tone);
	}

	// Button id, key code and tone, one row per key.
	private static final int[][] KEYS = new int[][] {
			{R.id.button0, KeyEvent.KEYCODE_0, ToneGenerator.TONE_DTMF_0},
			{R.id.button1, KeyEvent.KEYCODE_1, ToneGenerator.TONE_DTMF_1},
			{R.id.button2, KeyEvent.KEYCODE_2, ToneGenerator.TONE_DTMF_2},
			{R.id.button3, KeyEvent.KEYCODE_3, ToneGenerator.TONE_DTMF_3},
			{R.id.button4, KeyEvent.KEYCODE_4, ToneGenerator.TONE_DTMF_4},
			{R.id.button5, KeyEvent.KEYCODE_5, ToneGenerator.TONE_DTMF_5},
			{R.id.button6, KeyEvent.KEYCODE_6, ToneGenerator.TONE_DTMF_6},
			{R.id.button7, KeyEvent.KEYCODE_7, ToneGenerator.TONE_DTMF_7},
			{R.id.button8, KeyEvent.KEYCODE_8, ToneGenerator.TONE_DTMF_8},
			{R.id.button9, KeyEvent.KEYCODE_9, ToneGenerator.TONE_DTMF_9},
			{R.id.buttonstar, KeyEvent.KEYCODE_STAR, ToneGenerator.TONE_DTMF_S},
			{R.id.buttonpound, KeyEvent.KEYCODE_POUND, ToneGenerator.TONE_DTMF_P}};

	private DialKeyListener dialKeyListener;
	private boolean forceWidth = false;

	public Dialpad(Context context) {
		super(context);
	}

	public Dialpad(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		for (int[] key : KEYS) {
			View button = findViewById(key[0]);
			if (button != null) {
				button.setOnClickListener(this);
			}
		}
	}

	public void setOnDialKeyListener(DialKeyListener listener) {
		dialKeyListener = listener;
	}

	/**
	 * With force width the pad takes the whole width it is given, or the screen's width where its
	 * parent leaves it open (a dialog).
	 */
	public void setForceWidth(boolean forceWidth) {
		this.forceWidth = forceWidth;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (forceWidth) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED || width == 0) {
				width = getResources().getDisplayMetrics().widthPixels;
			}
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void onClick(View v) {
		if (dialKeyListener == null) {
			return;
		}
		for (int[] key : KEYS) {
			if (key[0] == v.getId()) {
				dialKeyListener.onDialKey(key[1], key[2]);
				return;
			}
		}
	}
}
