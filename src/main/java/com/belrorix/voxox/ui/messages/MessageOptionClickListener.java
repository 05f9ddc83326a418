/*
 * Handles a choice in a message-options list dialog. The tapped index selects an Integer[] from
 * options, and its first element goes to openTranslator for the translate option. For any other
 * option, it goes to openContactDetails along with the message id.
 */
package com.belrorix.voxox.ui.messages;

import android.content.DialogInterface;

import com.belrorix.voxox.R;

import java.util.List;

class MessageOptionClickListener implements DialogInterface.OnClickListener {
    final UniversalMessagingActivity activity;
    private final int optionId;
    private final List options;
    private final int messageId;

    MessageOptionClickListener(final UniversalMessagingActivity activity, final int optionId,
                               final List options, final int messageId) {
        this.activity = activity;
        this.optionId = optionId;
        this.options = options;
        this.messageId = messageId;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        if (R.id.universalMessages_translate_messages == optionId) {
            // options must hold Integer[] elements at every index the dialog can report, or the
            // cast or get throws.
            final Integer[] option = (Integer[]) options.get(which);
            activity.openTranslator(option[0]);
        } else {
            final Integer[] option = (Integer[]) options.get(which);
            activity.openContactDetails(option[0], messageId);
        }
    }
}
