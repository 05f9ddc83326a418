/*
 * Click handler that leaves full-size avatar mode on the contact details screen by showing the
 * main avatar view and hiding the full one.
 */
package com.belrorix.voxox.ui.contacts;

import android.view.View;

class ContactDetailsHideListener implements View.OnClickListener{

    final ContactDetailsActivity activity;

    ContactDetailsHideListener(ContactDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // go back to regular avatar
        activity.mainAvatarView.setVisibility(View.VISIBLE);
        activity.fullAvatarView.setVisibility(View.GONE);

    }

}
