/*
 * Shows the user's presence choices, status message and avatar, and lets the user change them.
 * onCreateView builds the status list, the custom status field and the avatar badge, and wires
 * each one to its listener. A tap on the avatar opens a two-item chooser; its AvatarSourceListener
 * launches the camera or a gallery picker and records the camera's target file in captureFile.
 * onActivityResult turns the result into a file path, and loadAvatar decodes it, scales it and
 * stores it as the profile image. When the tab is hidden, focus moves to a spare view.
 */
package com.belrorix.voxox.ui.contacts;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.belrorix.voxox.R;
import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.internal.SessionManager2;
import com.belrorix.voxox.ui.TabVisibilityListener;
import com.belrorix.voxox.ui.adapters.UserStatusAdapter;
import com.belrorix.voxox.utils.AlertUtils;
import com.belrorix.voxox.utils.BitmapUtils;
import com.belrorix.voxox.utils.MediaStorage;

import java.io.File;

/**
 * Provides a list of possible user statuses for the current account.
 */
public class StatusFragment extends SherlockFragment
        implements
        TabVisibilityListener {

    private UserStatusAdapter adapter;
    /**
     * Camera target file, set by AvatarSourceListener before the capture starts and read in
     * onActivityResult. It is null when no camera capture was chosen or the file could not be
     * created.
     */
    File captureFile;
    private ImageView avatarBadge;
    /**
     * Focus sink used by onTabVisibilityChanged; it is null until onCreateView runs.
     */
    View noFocusView;

    /**
     * Request codes passed to startActivityForResult; onActivityResult tells camera results from
     * gallery results by these values.
     */
    static final int MEDIA_TYPE_IMAGE_INTENT_ID = 100;
    static final int MEDIA_TYPE_GALLERY_INTENT_ID = 300;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_status, container, false);
        Context context = getActivity();

        // Set up no focus view
        noFocusView = v.findViewById(R.id.status_noActiveFocus);

        // Configure the adapter with status options
        ListView statusList = (ListView) v.findViewById(R.id.listUserStatus);
        // Single choice mode keeps one checked row, the current presence.
        statusList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        statusList.setItemsCanFocus(false);
        adapter = new UserStatusAdapter(context, statusList);
        statusList.setAdapter(adapter);

        statusList.setOnItemClickListener(new StatusItemClickListener(this, 
                context, statusList));

        // The stored message is compared with the localized away and busy strings to choose the
        // checked row: away checks row 1, busy checks row 2, and anything else, including null,
        // checks row 0. The adapter must list its options in that order.
        String currentStatus = SessionManager.INSTANCE.getUserMessage(context);
        if (context.getString(R.string.info_user_msg_away).equals(
                currentStatus)) {
            statusList.setItemChecked(1, true);
        } else if (context.getString(R.string.info_user_msg_busy).equals(
                currentStatus)) {
            statusList.setItemChecked(2, true);
        } else {
            statusList.setItemChecked(0, true);
        }

        final TextView statusMessageView = (TextView) v
                .findViewById(R.id.userCurrentStatus);
        // Shows the current status text, which is separate from the presence row above.
        statusMessageView.setText(SessionManager.INSTANCE
                .getUserStatus(context));

        // Set up the user interaction to set a custom status.
        final EditText editTextView = (EditText) v
                .findViewById(R.id.editTextStatus);
        // Editor actions go to StatusEditorActionListener, which is also given the message view to
        // update.
        editTextView
                .setOnEditorActionListener(new StatusEditorActionListener(this,
                        editTextView, context, statusMessageView));
        editTextView.setOnFocusChangeListener(new StatusFocusListener(this, 
                editTextView, context));
        // Turning off horizontal scrolling and capping the field at three lines lets a long status
        // wrap in place instead of scrolling sideways.
        editTextView.setHorizontallyScrolling(false);
        editTextView.setMaxLines(3);
        // The field starts with the prompt as real text; StatusFocusListener clears it on focus
        // and restores it on blur.
        editTextView.setText(context.getString(R.string.prompt_user_new_status));

        // Set up avatar
        avatarBadge = (ImageView) v.findViewById(R.id.userAvatarBadge);

        avatarBadge.setOnClickListener(new AvatarClickListener(this));

        // Falls back to the bundled default avatar when no profile image is stored.
        Bitmap profileImageBitmap = SessionManager2.INSTANCE
                .getProfileImage(context);
        if (profileImageBitmap != null) {
            avatarBadge.setImageBitmap(profileImageBitmap);
        } else {
            avatarBadge.setImageResource(R.drawable.contact_details_avatar);
        }

        return v;
    }

    /**
     * The item order matters: AvatarSourceListener treats index 0 as camera and every other index
     * as gallery, so reordering the items here changes which action each row runs.
     */
    final void showAvatarChooser() {

        String[] items = new String[2];
        items[0] = getString(R.string.prompt_take_photo);
        items[1] = getString(R.string.prompt_from_gallery);

        String title = getString(R.string.prompt_user_avatar);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setItems(items, new AvatarSourceListener(this));

        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * Loads a local image as the new avatar. A null path, or one starting with http, is refused
     * with the not-stored-locally alert. A file that fails to decode gets the decoding alert.
     * Otherwise the scaled bitmap is shown and saved as the profile image.
     */
    private void loadAvatar(String mediaPath) {
        if ((mediaPath != null) && (!mediaPath.startsWith("http"))) {
            Bitmap bitmap = BitmapUtils.decodeFile(mediaPath);
            // Scaled only once decoded; an undecodable file falls to the alert below.
            bitmap = (bitmap == null) ? null : Bitmap.createScaledBitmap(bitmap, 320, 320, false);

            // The 320 by 320 target ignores the aspect ratio: a 640x480 photo is scaled by 0.5
            // across and by about 0.67 down into a square. The false flag skips filtering.
            if (bitmap != null) {
                avatarBadge.setImageBitmap(bitmap);
                avatarBadge.invalidate();
                // The scaled bitmap is the one stored, so the saved profile image is also 320 by
                // 320.
                SessionManager2.INSTANCE
                        .setProfileImage(bitmap);
            } else {
                AlertUtils
                        .showAlert(getActivity(), getString(R.string.error_decoding_avatar),
                                true);
            }
        } else {
            AlertUtils
                    .showAlert(getActivity(),
                            getString(R.string.prompt_media_file_not_stored_locally),
                            true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == MEDIA_TYPE_IMAGE_INTENT_ID) {

            // Both RESULT_OK and a non-null captureFile are required, since the camera leaves its
            // photo in that file. A cancel is silent, and any other result code shows the capture
            // error toast.
            if (resultCode == Activity.RESULT_OK && captureFile != null) {
                loadAvatar(captureFile.getAbsolutePath());
            } else if (resultCode != Activity.RESULT_CANCELED) {
                Toast.makeText(getActivity(),
                        getString(R.string.error_capturing_avatar),
                        Toast.LENGTH_LONG).show();
            }

        } else if (requestCode == MEDIA_TYPE_GALLERY_INTENT_ID) {

            // data may be null, so the URI is read only when an intent came back.
            Uri selectedImage = null;
            if (data != null) {
                selectedImage = data.getData();
            }

            if (resultCode == Activity.RESULT_OK && selectedImage != null) {
                // The content URI is resolved to a file path for loadAvatar; if the lookup yields
                // null, loadAvatar shows the not-stored-locally alert.
                String filePath = MediaStorage
                        .queryDataPath(getActivity().getContentResolver(),
                                selectedImage);
                loadAvatar(filePath);
            } else if (resultCode != Activity.RESULT_CANCELED) {
                Toast.makeText(getActivity(),
                        getString(R.string.error_picking_avatar),
                        Toast.LENGTH_LONG).show();
            }

        }
    }

    @Override
    public void onTabVisibilityChanged(SherlockFragmentActivity activity,
            boolean visible) {

        // Moving focus to the spare view when the tab is hidden takes focus off the status field
        // if it had it, and that field's focus listener then restores the prompt.
        if (!visible && (noFocusView != null)) {
            noFocusView.requestFocus();
        }
    }

    /**
     * The placeholder is written before super runs; nothing in this fragment reads it back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // put a placeholder entry into the saved state
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY",
                "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

}
