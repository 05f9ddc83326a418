/*
 * Shows or hides the messaging activity's incoming typing layout, based on the text given at
 * construction.
 */
package com.belrorix.voxox.ui.messages;

import android.view.View;

class TypingIndicatorRunnable implements Runnable {
    private final String text;
    final UniversalMessagingActivity activity;

    TypingIndicatorRunnable(UniversalMessagingActivity activity, String text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public void run() {
        // Only the exact string "(Typing)" shows the layout. Any other text, including null, hides
        // it.
        if ("(Typing)".equals(text)) {
            activity.incomingTypingLayout.setVisibility(View.VISIBLE);
        } else {
            activity.incomingTypingLayout.setVisibility(View.GONE);
        }
    }
}
