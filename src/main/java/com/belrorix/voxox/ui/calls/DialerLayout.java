package com.belrorix.voxox.ui.calls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Root of the dialer keypad screen. With force-no-list set, a list under the keypad (android:id/list)
 * is hidden so the keypad keeps the whole screen.
 */
public class DialerLayout extends FrameLayout {

	public DialerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setForceNoList(boolean forceNoList) {
		View list = findViewById(android.R.id.list);
		if (list != null) {
			list.setVisibility(forceNoList ? GONE : VISIBLE);
		}
	}
}
