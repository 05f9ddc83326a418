package com.belrorix.voxox.ui.messages;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Hides the content view when the animation ends if visible is set, shows it otherwise
 */
class HideViewOnAnimationEnd extends AnimatorListenerAdapter {
    final MessagesSummaryActivity.MessagesFragment owner;
    private final boolean visible;

    HideViewOnAnimationEnd(MessagesSummaryActivity.MessagesFragment owner, boolean visible) {
        this.owner = owner;
        this.visible = visible;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Inverse of the status view: visible=true hides the content view, false shows it, once
        // the animation ends.
        owner.contentView.setVisibility(visible ? View.GONE : View.VISIBLE);
    }
}
