/*
 * Click handler that switches the contact details screen to the full-size avatar by hiding the
 * main avatar view and showing the full one, the reverse of ContactDetailsHideListener.
 */
package com.belrorix.voxox.ui.contacts;

import android.view.View;

class ContactDetailsShowListener implements View.OnClickListener {

    final ContactDetailsActivity activity;

    ContactDetailsShowListener(ContactDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // show full-sized avatar
        activity.mainAvatarView.setVisibility(View.GONE);
        activity.fullAvatarView.setVisibility(View.VISIBLE);
    }

}
