/*
 * Defers showing media until the image view has been laid out, so its measured size is available.
 * On the first global layout pass it unregisters itself, so it fires only once, and then calls
 * DisplayMediaFileActivity.showMedia.
 */
package com.belrorix.voxox.ui.messages;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.belrorix.voxox.utils.DeviceInfo;

class ImageLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final DisplayMediaFileActivity activity;
    private final ImageView view;

    ImageLayoutListener(final DisplayMediaFileActivity activity, final ImageView view) {
        this.activity = activity;
        this.view = view;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onGlobalLayout() {
        // Android 4.1 (Jelly Bean) renamed the removal method. Older versions only have the
        // deprecated removeGlobalOnLayoutListener, which the TargetApi annotation lets this branch
        // call.
        if (DeviceInfo.isJellyBeanOrHigher()) {
            view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } else {
            view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }

        activity.showMedia();
    }
}
