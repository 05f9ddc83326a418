/*
 * Handles the choice made in the avatar source dialog. Item 0 starts the camera, which writes to a
 * newly created image file, and any other item opens a gallery picker. Each path starts an
 * activity for result on the fragment with its own request code, so
 * StatusFragment.onActivityResult can tell the two apart. For the camera, onActivityResult reads
 * the photo back from the file stored in captureFile.
 */
package com.belrorix.voxox.ui.contacts;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.belrorix.voxox.R;
import com.belrorix.voxox.internal.datatypes.Attachment;
import com.belrorix.voxox.utils.AlertUtils;
import com.belrorix.voxox.utils.MediaStorage;

class AvatarSourceListener implements DialogInterface.OnClickListener {

    final StatusFragment fragment;

    AvatarSourceListener(StatusFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // Closes the dialog before anything is launched, so it does not stay on screen behind the
        // camera or the picker.
        dialog.cancel();

        // Cleared first, so a gallery pick or a failed file creation leaves no stale file for
        // onActivityResult to load.
        fragment.captureFile = null;
        if (which == 0) {

            fragment.captureFile = MediaStorage
                    .createMediaFile(Attachment.AttachmentType.IMAGE);
            // A null file is reported with the no-storage alert, and the camera is not launched.
            if (fragment.captureFile != null) {

                Uri fileUri = Uri.fromFile(fragment.captureFile);

                Intent intent = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes the image to this file URI, so the fragment later reads the
                // photo from captureFile's path.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

                fragment.startActivityForResult(intent, StatusFragment.MEDIA_TYPE_IMAGE_INTENT_ID);
            } else {
                AlertUtils
                        .showAlert(fragment.getActivity(), fragment
                                        .getActivity()
                                        .getString(
                                                R.string.error_no_storage_directory_available),
                                true);
            }
        } else {

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            fragment.startActivityForResult(
                    Intent.createChooser(intent,
                            fragment.getString(R.string.prompt_select_photo)),
                    StatusFragment.MEDIA_TYPE_GALLERY_INTENT_ID);

        }
    }

}
