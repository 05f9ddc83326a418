/*
 * Turns a stored message body into the short preview text shown for a message. The body is parsed
 * as an attachment first, and the attachment's type takes precedence over the message type. The
 * body is returned unchanged only when neither matches a known kind.
 */
package com.belrorix.voxox.utils;

import android.content.Context;

import com.belrorix.voxox.R;
import com.belrorix.voxox.internal.datatypes.Attachment;
import com.belrorix.voxox.internal.datatypes.Attachment.AttachmentType;
import com.belrorix.voxox.internal.datatypes.Message2.MessageType;

public final class MessageHints {

    public static String getMessageHint(String messageBody, MessageType type, Context context) {
        String messageHint = messageBody;
        // Every body is parsed, plain text included, and the result is used without a null check.
        Attachment attachmentSrc = Attachment.parse(messageBody);

        if (attachmentSrc.getType() == AttachmentType.LOCATION) {
            // A location with empty text falls back to the generic location hint; otherwise the
            // location's own text becomes the preview.
            if (attachmentSrc.getLocationText().length() == 0) {
                messageHint = context.getString(R.string.hint_message_type_location);
            } else {
                messageHint = attachmentSrc.getLocationText();
            }
        } else if (attachmentSrc.getType() == AttachmentType.IMAGE) {
            messageHint = context.getString(R.string.hint_message_type_photo);
        } else if (attachmentSrc.getType() == AttachmentType.VIDEO) {
            messageHint = context.getString(R.string.hint_message_type_video);
        } else if (attachmentSrc.getType() == AttachmentType.CONTACT) {
            messageHint = context.getString(R.string.hint_message_type_contact);
        } else if (type == MessageType.RECORDCALLS) {
            messageHint = context.getString(R.string.hint_message_type_record_call);
        } else if (type == MessageType.VOICEMAIL) {
            messageHint = context.getString(R.string.hint_message_type_voice_call);
        } else if (type == MessageType.FAX) {
            messageHint = context.getString(R.string.hint_message_type_fax);
        }

        return messageHint;
    }
}
