/*
 * Finishes an animation of the contacts list fragment's form view. When the animation ends, the
 * form is set to GONE if visible is true and to VISIBLE otherwise, so the flag is the inverse of
 * the form's final visibility.
 */
package com.belrorix.voxox.ui.contacts;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.view.View;

@SuppressLint("NewApi")
class ContactsHideAnimationListener extends AnimatorListenerAdapter {

    final ContactsActivity.ContactsListFragment fragment;
    private final boolean visible;

    ContactsHideAnimationListener(ContactsActivity.ContactsListFragment fragment,
            boolean visible) {
        this.fragment = fragment;
        this.visible = visible;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        fragment.formView
                .setVisibility(visible ? View.GONE : View.VISIBLE);
    }

}
