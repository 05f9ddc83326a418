/*
 * Builds and posts the app's system notifications for messages, status text and calls through
 * NotificationManager, using fixed ids. Message notifications (single and multi) share id 1, the
 * ongoing call uses 4 and missed calls use 5, so each new post replaces the previous one with the
 * same id. Message notifications pass through buildMessageNotification, which adds a sender prefix
 * and picks the screen to open. Message posts are also reported to PhoneNumberFormatter, which can
 * suppress later ones. Call notifications resolve the caller's number from the SIP contact and
 * look up a display name.
 */
package com.belrorix.voxox.internal;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.telephony.PhoneNumberUtils;

import com.belrorix.voxox.R;
import com.belrorix.voxox.internal.brand.BrandManager;
import com.belrorix.voxox.internal.brand.AppConfig;
import com.belrorix.voxox.internal.database.DatabaseManager;
import com.belrorix.voxox.internal.datatypes.Contact;
import com.belrorix.voxox.internal.datatypes.GroupChatMessage;
import com.belrorix.voxox.internal.datatypes.GroupInfo;
import com.belrorix.voxox.internal.datatypes.GroupMessagePayload;
import com.belrorix.voxox.internal.datatypes.Message2;
import com.belrorix.voxox.ui.VoxoxTabsActivity;
import com.belrorix.voxox.ui.messages.UniversalMessagingActivity;
import com.belrorix.voxox.utils.AlertUtils;
import com.belrorix.voxox.utils.MessageHints;
import com.cydatec.api.SipCallSession;
import com.cydatec.utils.CallerIdLookup;

/**
 * Creates and displays notifications.
 */
public class NotificationHelper {

    public void showMultiNewMessages() {
        final Context context = VoxoxApp.getInstance();
        final String brandName = BrandManager.INSTANCE.getConfig().getAppName(context);
        final String contentText = context.getString(R.string.notify_multi_new_messages, brandName);
        // Posts under the shared message id with no number or group, so tapping opens the tabs
        // activity. The title carries the text and the body is empty.
        postMessageNotification(-1, null, null, null, contentText, "");
    }
    
    public void showNewMessage(Message2 msg) {
        // Only inbound messages raise a notification. A message with no sender number raises one
        // only if it is a group message.
        if (!msg.isInbound()) {
            return;
        }

        String fromNumber = msg.getFrom();
        if (fromNumber != null || msg.isGroupMessage()) {
            String contactName = null;
            int contactId = -1;
            Context context = VoxoxApp.getInstance();
            // The contact is looked up even for group messages, but only the non-group branch uses
            // it.
            Contact contact = DatabaseManager.INSTANCE.getContact(fromNumber, -1);

            String groupId = null;
            String messageHint;
            // For group messages the hint comes from the body extracted from the group payload,
            // and the title name is the group's name. A generic group label is used when the group
            // is unknown locally. contactId stays -1 here.
            if (msg.isGroupMessage()){
                String payload = GroupMessagePayload.extractBody(msg.getBody(), true);
                messageHint = MessageHints.getMessageHint(payload, msg.getType(), context);
                GroupInfo groupInfo = null;
                groupId = ((GroupChatMessage) msg).getGroupId();
                groupInfo = DatabaseManager.INSTANCE.getGroup(groupId);
                if(groupInfo == null){
                    contactName = context.getString(R.string.prompt_group_messages);
                }else{
                    contactName = groupInfo.getName();
                }
            }else{
                messageHint = MessageHints.getMessageHint(msg.getBody(), msg.getType(), context);
                if (contact != null) {
                    contactName = contact.getDisplayName();
                    contactId = contact.getContactId();
                } else {
                    contactName = AlertUtils.getDisplayNameFor(fromNumber);
                }

            }
            String brandedText = context.getString(R.string.notify_new_message,
                    BrandManager.INSTANCE.getConfig().getAppName(context));

            // When PhoneNumberFormatter suppresses this contact, number or group, nothing is
            // posted or recorded. A translation, when present, is shown instead of the hint.
            if (!PhoneNumberFormatter.INSTANCE.isSuppressed(contactId, fromNumber, groupId)) {
                postMessageNotification(contactId, fromNumber, groupId, contactName, brandedText,
                        msg.getTranslation() != null ? msg.getTranslation() : messageHint);
            }
        }
    }

    /**
     * The id is chosen by the caller; 1, 4 or 5 would replace the message or call notification
     * posted under that id.
     */
    public void showStatusNotification(Context context, int id, String text) {
        Notification n = buildMessageNotification(context, null, null, null,
                BrandManager.INSTANCE.getConfig().getNotificationText(context, true), text);
        postNotification(context, id, n);
    }

    public void cancelMessageNotification() {
        NotificationManager nm =
                (NotificationManager) VoxoxApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 1 is shared by single and multi-message notifications, so this removes whichever is
        // showing.
        nm.cancel(1);
    }

    public void cancelCallNotification() {
        NotificationManager nm =
                (NotificationManager) VoxoxApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes the ongoing call notification; missed calls (id 5) stay.
        nm.cancel(4);
    }

    /** Clear all notifications. */
    public void cancelAllNotifications() {
        NotificationManager nm =
                (NotificationManager) VoxoxApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
    }

    /** Show a simple notification message when there is an active chat or SMS message. */
    private void postMessageNotification(int contactId, String contactNumber, String groupId,
                                         String contactName, String brandedText,
                                         String messageHint) {
        VoxoxApp context = VoxoxApp.getInstance();
        Notification notification = buildMessageNotification(context, contactNumber, groupId,
                contactName, brandedText, messageHint);
        // Always posts under id 1, replacing any earlier message notification, then records the
        // post with a formatted number for later suppression checks.
        postNotification(context, 1, notification);
        PhoneNumberFormatter.INSTANCE.recordNotification(contactId,
                AlertUtils.formatNumber(contactNumber), groupId);
    }

    private void postNotification(Context context, int id, Notification notification) {
        NotificationManager nm = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(id, notification);
    }

    private Notification buildMessageNotification(Context context, String contactNumber,
                                                  String groupId, String contactName,
                                                  String brandedText, String messageHint) {
        AppConfig appConfig = BrandManager.INSTANCE.getConfig();
        Bitmap largeIcon = BitmapFactory.decodeResource(
                context.getResources(), appConfig.getMainLogoIcon());

        // With a name, the hint is prefixed, so name "Team" and hint "see you" give "Team: see
        // you". With a null name the hint is shown as-is.
        if(contactName != null) {
            messageHint = new StringBuilder(contactName).append(": ").append(messageHint).toString();
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(BrandManager.INSTANCE.getConfig().getNotificationAreaIcon())
                .setLargeIcon(largeIcon)
                .setContentTitle(brandedText)
                .setContentText(messageHint)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setAutoCancel(true)
                .setStyle(
                        new NotificationCompat.BigTextStyle().bigText(messageHint));
        // With neither number nor group the tap opens the tabs activity. FLAG_UPDATE_CURRENT with
        // request code 0 makes each new notification replace the extras of the previous
        // PendingIntent.
        if (contactNumber == null && groupId==null) {
            Intent notificationIntent = new Intent(context, VoxoxTabsActivity.class);
            notificationIntent.putExtra("has_msgs", true);

            final int requestCode = 0;// the default request code
            final int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            PendingIntent contentIntent = PendingIntent.getActivity(context, requestCode,
                    notificationIntent, flags);

            builder.setContentIntent(contentIntent);
        } else {
            Intent notificationIntent = 
                    new Intent(context, UniversalMessagingActivity.class);
            if (contactNumber != null) {
                notificationIntent.putExtra("ContactPhoneNumber", contactNumber);
            }
            if(groupId!=null){
                notificationIntent.putExtra("MessageGroupId", groupId);
            }
            // The back stack built from the messaging activity's parents means Back from the
            // opened conversation returns into the app, not out of it.
            TaskStackBuilder stackBuilder = TaskStackBuilder.from(context);
            stackBuilder.addParentStack(UniversalMessagingActivity.class);
            stackBuilder.addNextIntent(notificationIntent);
            PendingIntent resultPendingIntent =
                    stackBuilder.getPendingIntent(0,
                            PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(resultPendingIntent);
        }
        return builder.build();
    }

    /** Show an on-going call notification */
    public void showOngoingCall(Context context, SipCallSession call, String target) {
        CharSequence from = context.getText(R.string.ongoing_call);

        long now = System.currentTimeMillis();

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(android.R.drawable.stat_sys_phone_call);
        builder.setTicker(from);
        builder.setWhen(now);
        builder.setOngoing(true);

        Intent notificationIntent = new Intent(
                "com.cydatec.phone.action.INCALL");
        // The call session, its target and a push flag travel as extras to whatever activity
        // handles the in-call action.
        notificationIntent.putExtra("call_info", call);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        notificationIntent.putExtra("com.belrorix.voxox.services.GcmIntentService.pushCallNotificationReceived", true);
        notificationIntent.putExtra("call_target", target);

        PendingIntent contentIntent = PendingIntent.getActivity(
                context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        builder.setContentTitle(context.getText(R.string.ongoing_call));

        // A null result means no '@' was found, so the caller is shown as unknown.
        String formattedNumber = formatCallerNumber(call.getRemoteContact());

        if (formattedNumber == null) {
            builder.setContentText(context.getString(R.string.unknown_caller_id));
        } else {
            // Try to resolve a person name
            String person = CallerIdLookup.getDisplayName(
                    formattedNumber,
                    context.getContentResolver());
            builder.setContentText(person);
        }

        builder.setContentIntent(contentIntent);

        Notification notification = builder.build();
        // Together with setOngoing, FLAG_NO_CLEAR keeps the user from dismissing the call
        // notification; cancelCallNotification removes it.
        notification.flags |= Notification.FLAG_NO_CLEAR;
        postNotification(context, 4, notification);
    }


    /** Show a notification for a missed call */
    public void showMissedCall(Context context, SipCallSession call) {
        CharSequence from = context.getText(R.string.missed_call);

        long now = System.currentTimeMillis();

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(android.R.drawable.stat_notify_missed_call);
        builder.setTicker(from);
        builder.setWhen(now);
        builder.setOnlyAlertOnce(true);
        builder.setAutoCancel(true);
        // DEFAULT_ALL plays the default sound, vibration and lights, and setOnlyAlertOnce limits
        // this to the first time the notification is posted.
        builder.setDefaults(Notification.DEFAULT_ALL);

        Intent notificationIntent = new Intent(
                "com.cydatec.phone.action.CALLLOG");

        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent contentIntent = PendingIntent.getActivity(
                context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        builder.setContentTitle(context.getText(R.string.missed_call));

        // Try to format
        String formattedNumber = formatCallerNumber(call.getRemoteContact());

        if (formattedNumber == null) {
            builder.setContentText(context.getString(R.string.unknown_caller_id));
        } else {
            // Try to resolve a person name
            String person = CallerIdLookup.getDisplayName(
                    formattedNumber,
                    context.getContentResolver());
            builder.setContentText(person);
        }
        builder.setContentIntent(contentIntent);

        postNotification(context, 5,
                builder.build());

    }


    /**
     * Keeps the text before the first '@' and strips all non-digits before formatting. For example
     * "sip:12345@host" gives "12345". An '@' at position 0 or no '@' returns null.
     */
    private String formatCallerNumber(String contactId) {
        int atPos = contactId.indexOf("@");
        if (atPos > 0) {
            String phoneOnly = contactId.substring(0, atPos);
            phoneOnly = phoneOnly.replaceAll("[^0-9]", "");
            return PhoneNumberUtils.formatNumber(phoneOnly);
        } else {
            return null;
        }
    }
}
