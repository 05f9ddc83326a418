package com.belrorix.voxox.ui.messages;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Shows the status view when the animation ends if visible is set, hides it otherwise
 */
class ShowViewOnAnimationEnd extends AnimatorListenerAdapter {
    final MessagesSummaryActivity.MessagesFragment owner;
    private final boolean visible;

    ShowViewOnAnimationEnd(MessagesSummaryActivity.MessagesFragment owner, boolean visible) {
        this.owner = owner;
        this.visible = visible;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Applied only when the animation ends, so the status view keeps its current state while
        // animating.
        owner.statusView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
