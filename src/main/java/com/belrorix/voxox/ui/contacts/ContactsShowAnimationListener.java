/*
 * Finishes an animation of the contacts list fragment's status view. When the animation ends, the
 * view is VISIBLE if visible is true and GONE otherwise, the opposite mapping to
 * ContactsHideAnimationListener's handling of the form view.
 */
package com.belrorix.voxox.ui.contacts;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.view.View;

@SuppressLint("NewApi")
class ContactsShowAnimationListener extends AnimatorListenerAdapter {


    final ContactsActivity.ContactsListFragment fragment;
    private final boolean visible;

    ContactsShowAnimationListener(ContactsActivity.ContactsListFragment fragment,
            boolean visible) {
        this.fragment = fragment;
        this.visible = visible;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        fragment.statusView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

}
