/*
 * Photo loader for the messages summary list that resolves each item through the inherited
 * loadAvatar. The superclass is built with compatActivity, while loadAvatar is given the separate
 * FragmentActivity kept here.
 */
package com.belrorix.voxox.ui.messages;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;

import com.belrorix.voxox.utils.AvatarLoader;
import com.belrorix.voxox.utils.ContactPhotoLoader;

/**
 * Photo loader whose items are AvatarLoader.AvatarKey. loadImage casts, so any other data type
 * throws ClassCastException.
 */
class ContactAvatarLoader extends ContactPhotoLoader {
    /**
     * The summary list adapter this loader was created for; loadImage does not read it.
     */
    final MessagesSummaryActivity.MessagesAdapter adapterHolder;
    private final FragmentActivity activity;

    ContactAvatarLoader(final MessagesSummaryActivity.MessagesAdapter messagesAdapter,
                        final Activity compatActivity, final FragmentActivity activity) {
        super(compatActivity);

        this.adapterHolder = messagesAdapter;
        this.activity = activity;
    }

    @Override
    protected Bitmap loadImage(final Object data) {
        return loadAvatar(activity, (AvatarLoader.AvatarKey) data);
    }
}
