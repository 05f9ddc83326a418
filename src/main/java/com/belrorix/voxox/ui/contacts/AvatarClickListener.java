/*
 * Forwards a tap on the avatar badge to the owning status fragment, which opens the photo source
 * chooser.
 */
package com.belrorix.voxox.ui.contacts;

import android.view.View;

class AvatarClickListener implements View.OnClickListener {

    final StatusFragment fragment;

    AvatarClickListener(StatusFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View arg0) {
        fragment.showAvatarChooser();
    }


}
