/*
 * Runnable that shows the outgoing typing layout only when its text is exactly "(Typing)", the
 * value ChatStateListener passes for composing, and sets it to GONE for any other text, including
 * null. It changes a view, so it must run on the UI thread.
 */
package com.belrorix.voxox.ui.messages;

import android.view.View;

class TypingIndicatorRunnable2 implements Runnable {
    final UniversalMessagingActivity activity;
    private final String text;

    TypingIndicatorRunnable2(final UniversalMessagingActivity activity, final String text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public void run() {
        if ("(Typing)".equals(text)) {
            activity.outgoingTypingLayout.setVisibility(View.VISIBLE);

        } else {
            activity.outgoingTypingLayout.setVisibility(View.GONE);
        }
    }
}
