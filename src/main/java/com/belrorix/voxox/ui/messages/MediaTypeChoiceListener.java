package com.belrorix.voxox.ui.messages;

import android.content.DialogInterface;

import com.belrorix.voxox.internal.datatypes.Attachment;

/**
 * Cancels the chooser first. Choice 0 picks an image from the gallery and any other index a video.
 */
class MediaTypeChoiceListener implements DialogInterface.OnClickListener {
    final UniversalMessagingActivity activity;

    MediaTypeChoiceListener(final UniversalMessagingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        dialog.cancel();

        if (which == 0) {
            activity.pickMedia(Attachment.AttachmentType.IMAGE);
        } else {
            activity.pickMedia(Attachment.AttachmentType.VIDEO);
        }
    }
}
