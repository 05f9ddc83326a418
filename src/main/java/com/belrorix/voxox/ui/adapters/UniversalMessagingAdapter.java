/*
 * Binds rows of a ChatMessageCursor into list rows that hold an incoming bubble, an outgoing
 * bubble and a centered notice, and shows one of the three per row. The chosen bubble is filled by
 * message kind: voicemail or recording, media, fax, location attachment, preview, or plain text.
 * newView inflates a row once and caches its child views in a ViewHolder. bindView runs for every
 * row, recycled ones included, so each branch resets the visibility and listeners the row may have
 * kept from an earlier message. Click listeners then play voicemail or open faxes, downloading the
 * file first when it is missing from the message type's source directory, and open maps, vCards or
 * DisplayMediaFileActivity; long clicks open copy or resend dialogs. Binding an unread incoming
 * row also marks it read and sends a packet through the XmppManager, so setConnectionManager
 * should be called before the list is shown.
 */
package com.belrorix.voxox.ui.adapters;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.belrorix.voxox.R;
import com.belrorix.voxox.internal.MessagesManager;
import com.belrorix.voxox.internal.SessionManager2;
import com.belrorix.voxox.internal.database.cursors.ChatMessageCursor;
import com.belrorix.voxox.internal.datatypes.Attachment;
import com.belrorix.voxox.internal.datatypes.ChatBubbleList;
import com.belrorix.voxox.internal.datatypes.FileMessage;
import com.belrorix.voxox.internal.datatypes.Message2;
import com.belrorix.voxox.xmpp.XmppManager;
import com.belrorix.voxox.ui.messages.DisplayMediaFileActivity;
import com.belrorix.voxox.ui.messages.MyLocationMapFragmentActivity;
import com.belrorix.voxox.ui.messages.UniversalMessagingActivity;
import com.belrorix.voxox.utils.AlertUtils;
import com.belrorix.voxox.utils.ApiParams;
import com.belrorix.voxox.utils.MediaStorage;
import com.belrorix.voxox.utils.TimeFormat;
import com.belrorix.voxox.utils.tasks.FileDownloadTask;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

/**
 * Adapter for displaying chat bubbles for Universal Messaging
 */
public class UniversalMessagingAdapter extends SimpleCursorAdapter {

	/**
	 * Key names used in this adapter: RichMediaClickListener puts the two media keys into the
	 * intent for DisplayMediaFileActivity, and FaxClickListener puts the fax key into the bundle
	 * it posts to its handler.
	 */
	public static final String VOXOX_MEDIA_CONTACT_DISPLAY_TITLE = "VoxoxMediaContactDisplayTitle";
	public static final String VOXOX_MEDIA_LOCAL_TIME_STAMP = "VoxoxMediaLocalTimeStamp";
	public static final String VOXOX_FAX_FILE_NAME = "faxFileNameKey";

	final FragmentActivity activity;
	/**
	 * Used only to send a packet when an unread incoming row is bound. While it is null, those
	 * rows are still marked read, but only a debug line is logged.
	 */
	private XmppManager connectionManager;
	/**
	 * Static so that the static RichMediaClickListener can pass it to DisplayMediaFileActivity.
	 * Every constructor overwrites it, so the title of the most recently constructed adapter is
	 * the one that is sent.
	 */
	private static String contactDisplayTitle;

	private final LayoutInflater inflater;
	/**
	 * Partner avatar for incoming rows, replaced by setAvatar. When it is null, the stock
	 * conversation avatar drawable is shown instead.
	 */
	private Bitmap avatarBitmap;
	private final Bitmap defaultAvatar;

	private final UniversalMessagingActivity.ConversationState messagingListener;
	/**
	 * The outgoing and incoming resolvers supply the fixed backgrounds read in the constructor.
	 * The system resolver maps the color name of a group message to a drawable.
	 */
	private ChatBubbleList outgoingBubbleResolver;
	private ChatBubbleList incomingBubbleResolver;
	private ChatBubbleList mediaBubbleResolver;
	private int outgoingBubbleBackground;
	private int incomingBubbleBackground;

	/**
	 * Default constructor.
	 * 
	 * @param activity The parent activity which owns this adapter
	 * @param layout The layout definition for displaying a chat bubble
	 * @param cursor The cursor of database messages
	 * @param from The database columns being fetched
	 * @param to The {@link View} fields into which the database columns
	 *            should be bound
	 * @param avatarBitmap The Avatar shown on incoming messages
	 * @param conversationState The state of the current conversation
	 */
	public UniversalMessagingAdapter(FragmentActivity activity, int layout, Cursor cursor,
			String[] from, int[] to, Bitmap avatarBitmap, UniversalMessagingActivity.ConversationState conversationState) {
		// The flag 0 registers no content observer on the cursor. The from and to mappings go to
		// the superclass, but bindView is overridden and fills every row itself.
		super(activity, layout, cursor, from, to, 0);
		this.activity = activity;
		this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.avatarBitmap = avatarBitmap;
		// Avatar of the logged in user, shown on outgoing messages
		this.defaultAvatar = SessionManager2.INSTANCE.getProfileImage(activity);

		this.messagingListener = conversationState;
		// The title is read once here and stored in the static field that the media click listener
		// uses.
		contactDisplayTitle = messagingListener.getTitle();

		this.outgoingBubbleResolver = new ChatBubbleList(mContext, ChatBubbleList.MESSAGE_TYPE_OUTGOING);
		this.incomingBubbleResolver = new ChatBubbleList(mContext, ChatBubbleList.MESSAGE_TYPE_INCOMING);
		this.mediaBubbleResolver = new ChatBubbleList(mContext, ChatBubbleList.MESSAGE_TYPE_SYSTEM);
		// Backgrounds are resolved once here, so a bubble choice made after construction shows up
		// only in a newly constructed adapter.
		this.outgoingBubbleBackground = outgoingBubbleResolver.getSelectedDrawable();
		this.incomingBubbleBackground = incomingBubbleResolver.getSelectedDrawable();
	}

	/**
	 * Must be set before unread incoming rows are bound, or their packet is skipped.
	 */
	public void setConnectionManager(XmppManager connectionManager) {
		this.connectionManager = connectionManager;
	}

	/**
	 * The list is not notified here, so rows that are already visible keep the old avatar until
	 * they are bound again.
	 */
	public void setAvatar(Bitmap avatar) {
		avatarBitmap = avatar;

	}

	/**
	 * Resolves name under dir and returns the file only when its canonical path still lies inside
	 * the canonical path of dir. Otherwise it returns null, and an IOException during resolution
	 * also gives null. The separator is appended so that a sibling folder with a shared prefix
	 * fails: for dir /media/vm and name ../vm2/a.amr, the result /media/vm2/a.amr does not start
	 * with /media/vm/, so null is returned.
	 */
	private static File fileInsideDirectory(File dir, String name) {
		File file = new File(dir, name);
		try {
			String base = dir.getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			if (file.getCanonicalPath().startsWith(base)) {
				return file;
			}
		} catch (IOException e) {
			Log.w("UniversalMessagingAdapter", "Cannot resolve file name : " + e);
		}
		return null;
	}

	/**
	 * The incoming bubble uses the fixed incoming background unless the message is a group message
	 * with a non-empty color name, which the system resolver turns into a drawable. The outgoing
	 * bubble always uses the outgoing background. Both are set on every bind so a recycled row
	 * drops the color of its previous message.
	 */
	private void applyBubbleBackground(ViewHolder holder, boolean isGroupMessage,
			String incomingBackground) {
		int background = incomingBubbleBackground;
		if (isGroupMessage && !TextUtils.isEmpty(incomingBackground)) {
			background = mediaBubbleResolver.getDrawableForName(incomingBackground);
		}
		holder.incomingChatBubble.setBackgroundResource(background);
		holder.outgoingChatBubble.setBackgroundResource(outgoingBubbleBackground);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Inflated without a parent so the list attaches the row itself. The lookups below run
		// once per row view and are cached in the holder for every later bind.
		View v = inflater.inflate(R.layout.universal_messages_message_item, null);

		final ViewHolder holder = new ViewHolder();
		holder.incomingMessageLayout = (LinearLayout) v
				.findViewById(R.id.universalMessagesItemIncomingMessage);
		holder.outgoingMessageLayout = (RelativeLayout) v
				.findViewById(R.id.universalMessages_outgoing_message_layout);
		holder.outgoingChatBubble = (RelativeLayout) v
				.findViewById(R.id.universalMessages_outgoing_chat_bubble);
		holder.incomingChatBubble = (RelativeLayout) v
				.findViewById(R.id.universalMessages_incoming_chat_bubble);
		holder.incomingDownloadProgress = (ProgressBar) v
				.findViewById(R.id.incoming_view_download_progressbar);
		holder.outgoingDownloadProgress = (ProgressBar) v
				.findViewById(R.id.outgoing_view_download_progressbar);
		holder.statusText = (TextView) v.findViewById(R.id.universalMessagesItemStatus);
		holder.messageInfo = (TextView) v.findViewById(R.id.universalMessages_message_info);
		holder.incomingMessageBody = (TextView) v
				.findViewById(R.id.incomingMessageListMessageBody);
		holder.outgoingMessageBody = (TextView) v
				.findViewById(R.id.outgoingMessageListMessageBody);
		// Disable auto-linking; links are added in bindView
		holder.incomingMessageBody.setAutoLinkMask(0);
		holder.outgoingMessageBody.setAutoLinkMask(0);
		holder.outgoingMediaThumbnail = (ImageView) v
				.findViewById(R.id.outgoing_view_media_thumbnail);
		holder.incomingMediaThumbnail = (ImageView) v
				.findViewById(R.id.incoming_view_media_thumbnail);
		holder.voicemailPlayButton = (ImageView) v
				.findViewById(R.id.universalMessages_voicemail_play);
		holder.voicemailSeekBar = (SeekBar) v
				.findViewById(R.id.incoming_messages_play_pause_progress);
		holder.voicemailTimerDisplay = (LinearLayout) v
				.findViewById(R.id.incomingVoicmailMessagesTimerDisplay);
		holder.voicemailControls = (LinearLayout) v
				.findViewById(R.id.universalMessages_voicemail_controls);
		holder.voicemailDownloadProgress = (ProgressBar) v
				.findViewById(R.id.universalMessages_voicemail_download_progress);
		holder.totalDurationLabel = (TextView) v.findViewById(R.id.songTotalDurationLabel);
		holder.currentDurationLabel = (TextView) v.findViewById(R.id.songCurrentDurationLabel);
		holder.speakerphoneButton = (ImageButton) v
				.findViewById(R.id.universalMessages_voicemail_speakerphone);
		holder.incomingPhoto = (ImageView) v.findViewById(R.id.universalMessagesItemIncomingPhoto);
		holder.outgoingPhoto = (ImageView) v.findViewById(R.id.universalMessagesItemOutgoingPhoto);
		holder.wellMessage = (View) v.findViewById(R.id.universalMessages_well_message);
		holder.wellMessageText = (TextView) v.findViewById(R.id.universalMessages_well_message_text);

		// Outgoing views show the logged in user's avatar
		if (defaultAvatar != null) {
			holder.outgoingPhoto.setImageBitmap(defaultAvatar);
		}
		v.setTag(holder);
		return v;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// The cast requires the adapter's cursor to be a ChatMessageCursor. Every row read below
		// refers to the cursor's current position, which the list moves between calls.
		final ChatMessageCursor row = (ChatMessageCursor) cursor;
		ViewHolder holder = (ViewHolder) view.getTag();
		holder.position = row.getPosition();

		// originalBody is the raw decoded text, shown as a voicemail transcript. formatted is the
		// HTML-rendered prefixed body, shown in plain text bubbles.
		final String originalBody = row.getDecodedBody();
		final Spanned formatted = Html.fromHtml(row.getPrefixedBody(context));

		// The server timestamp feeds the time in the header line, where zero shows no time. The
		// local timestamp identifies the message for MessagesManager lookups and for every
		// listener built below.
		long deliveryFlags = row.getServerTimestamp();
		long localTimeStamp = row.getTimestamp();
		
		applyBubbleBackground(holder, row.isGroupMessage(), row.getColor());
		// A recycled row must not keep the long click of the row it showed before.
		holder.incomingMessageBody.setOnLongClickListener(null);
		holder.outgoingMessageBody.setOnLongClickListener(null);
		holder.outgoingMediaThumbnail.setOnLongClickListener(null);
		// A recycled row must not keep the voicemail player of the row it showed before.
		if (holder.voicemailListener != null && holder.voicemailListener.messageTimeStamp != localTimeStamp) {
			holder.voicemailListener.resetPlayer(holder.voicemailListener.mediaPlayer);
			holder.voicemailListener = null;
		}

		// A media-flagged row shows only the centered notice with its description. Every other row
		// shows one bubble layout and hides the other layout and the notice.
		if (row.isMediaFlagged()) {
			holder.incomingMessageLayout.setVisibility(View.GONE);
			holder.outgoingMessageLayout.setVisibility(View.GONE);
			holder.wellMessage.setVisibility(View.VISIBLE);
			holder.wellMessageText.setText(row.getMediaDescription(context));

		} else if (row.isIncoming()) {
			holder.incomingMessageLayout.setVisibility(View.VISIBLE);
			holder.outgoingMessageLayout.setVisibility(View.GONE);
			holder.wellMessage.setVisibility(View.GONE);
			holder.incomingDownloadProgress.setVisibility(View.GONE);

			if (avatarBitmap != null) {
				holder.incomingPhoto.setImageBitmap(avatarBitmap);
			} else {
				holder.incomingPhoto.setImageResource(R.drawable.messages_conversation_avatar);
			}

			// The two if blocks are complementary. A non-recording row hides and disarms every
			// voicemail control, and a recording row shows them.
			boolean isRecording = row.isVoicemailOrRecording();
			if (!isRecording) {
				holder.voicemailPlayButton.setVisibility(View.GONE);
				holder.voicemailPlayButton.setOnClickListener(null);
				holder.voicemailPlayButton.setClickable(false);
				holder.voicemailSeekBar.setVisibility(View.GONE);
				holder.voicemailDownloadProgress.setVisibility(View.GONE);
				holder.voicemailTimerDisplay.setVisibility(View.GONE);
				holder.voicemailControls.setVisibility(View.GONE);
			}

			if (isRecording) {
				holder.voicemailPlayButton.setVisibility(View.VISIBLE);
				holder.voicemailDownloadProgress.setVisibility(View.GONE);
				holder.voicemailSeekBar.setVisibility(View.VISIBLE);
				holder.voicemailTimerDisplay.setVisibility(View.VISIBLE);
				holder.voicemailControls.setVisibility(View.VISIBLE);
				int durationSecs = row.getDuration();
				holder.totalDurationLabel.setText(TimeFormat.formatSeconds(durationSecs));
				// A listener kept from an earlier bind of the same message is reused so that
				// ongoing playback keeps its player. A new listener attaches itself to the seek
				// bar in its constructor.
				if (holder.voicemailListener == null) {
					holder.voicemailListener = new VoicemailPlayerListener(context, holder, localTimeStamp);
				}
				holder.voicemailPlayButton.setOnClickListener(holder.voicemailListener);
				AudioManager audioManager = (AudioManager) context
						.getSystemService(Context.AUDIO_SERVICE);
				// The icon reflects the system speakerphone state at bind time. A fresh
				// SpeakerphoneClickListener toggles that state on click.
				holder.speakerphoneButton
						.setImageResource(audioManager.isSpeakerphoneOn() ? R.drawable.ic_speaker_dark
								: R.drawable.ic_speaker);
				holder.speakerphoneButton.setOnClickListener(new SpeakerphoneClickListener(context,
						holder));
				// The error string replaces only a missing voicemail transcript. A recording that
				// is not a voicemail and has a null body shows an empty text.
				holder.incomingMessageBody
						.setText(originalBody == null && row.isVoicemail() ? context
								.getString(R.string.error_transcript_not_available) : originalBody);
				holder.incomingMessageBody.setVisibility(View.VISIBLE);
				holder.incomingMediaThumbnail.setOnClickListener(null);
				holder.incomingMediaThumbnail.setVisibility(View.GONE);
			} else if (row.hasMedia()) {
				holder.incomingMessageBody.setVisibility(View.GONE);
				String thumbLocal = row.getThumbnailLocal();
				// Paths of two characters or fewer, such as an empty string, fall back to the
				// default media image instead of loading a file.
				if (thumbLocal != null && thumbLocal.length() > 2) {
					holder.incomingMediaThumbnail.setImageURI(Uri.fromFile(new File(thumbLocal)));
				} else {
					holder.incomingMediaThumbnail
							.setImageResource(R.drawable.message_media_default);
				}
				holder.incomingMediaThumbnail.setVisibility(View.VISIBLE);
				holder.incomingMediaThumbnail.setOnClickListener(new RichMediaClickListener(context,
						localTimeStamp, row.getAttachment()));
			} else if (row.isFax()) {
				holder.incomingMessageBody.setVisibility(View.GONE);
				holder.incomingMediaThumbnail.setImageResource(R.drawable.fax);
				holder.incomingMediaThumbnail.setVisibility(View.VISIBLE);
				holder.incomingMediaThumbnail.setOnClickListener(new FaxClickListener(context,
						holder, localTimeStamp));

			} else if (row.hasAttachment()) {
				// Example: a URL value of abc followed by a newline is shown as abc.
				String titleText = row.getFileUrl();
				// A trailing newline is dropped from the URL. An empty URL means a location, shown
				// as coordinates.
				if (titleText.length() > 0) {
					if (titleText.charAt(titleText.length() - 1) == '\n') {
						titleText = titleText.substring(0, titleText.length() - 1);
					}
				} else {
					titleText = MyLocationMapFragmentActivity.coordinatesText(context,
							row.getLatitude(), row.getLongitude());
				}

				holder.incomingMessageBody.setVisibility(View.VISIBLE);
				holder.incomingMessageBody.setText(titleText);
				holder.incomingMediaThumbnail.setVisibility(View.VISIBLE);
				holder.incomingMediaThumbnail.setImageResource(R.drawable.message_location);
				holder.incomingMediaThumbnail.setOnClickListener(new RichMediaClickListener(context,
						localTimeStamp, row.getAttachment()));
			} else if (row.hasPreview()) {
				holder.incomingMessageBody.setVisibility(View.VISIBLE);
				holder.incomingMessageBody.setText(row.getPreviewPath());
				String thumbLocal2 = row.getThumbnailLocal();
				if (thumbLocal2 != null && thumbLocal2.length() > 2) {
					holder.incomingMediaThumbnail.setImageURI(Uri.fromFile(new File(thumbLocal2)));
				} else {
					holder.incomingMediaThumbnail.setImageResource(R.drawable.contacts);
				}
				holder.incomingMediaThumbnail.setVisibility(View.VISIBLE);
				holder.incomingMediaThumbnail.setOnClickListener(null);
			} else {
				// A translation, when present, replaces the formatted body. Long click still
				// copies the decoded body, not the translation.
				CharSequence translation = row.getTranslated();
				holder.incomingMessageBody.setVisibility(View.VISIBLE);
				holder.incomingMessageBody.setText(translation != null ? translation : formatted);
				holder.incomingMessageBody.setOnLongClickListener(new MessageLongClickListener(
						activity, row, MessageAction.COPY_MESSAGE_BODY));

				holder.incomingMediaThumbnail.setOnClickListener(null);
				holder.incomingMediaThumbnail.setVisibility(View.GONE);
			}

			// This runs during binding, so scrolling an unread incoming message into view marks it
			// read in MessagesManager and clears notifications before the packet is sent.
			if (row.isNew()) {
				MessagesManager.INSTANCE.setStatus(localTimeStamp, Message2.MessageStatus.READ);
				messagingListener.clearNotifications();

				if (connectionManager != null) {
					String peerJid = row.getPeerJid();
					if (peerJid != null) {
						// The packet goes to the peer's bare JID, with any resource part removed,
						// as a normal message. It carries an extension built from the row's
						// message id.
						Message message = new Message(org.jxmpp.util.XmppStringUtils.parseBareJid(peerJid), Message.Type.normal);
						org.jivesoftware.a.n.e extension = new org.jivesoftware.a.n.e(row.getMessageId());
						message.addExtension(extension);
						connectionManager.sendPacket((Packet) message);
					}
				} else {
					Log.d("XMPP", "**** mConnectionManager == NULL!!!!");
				}
			}
		} else {
			holder.incomingMessageLayout.setVisibility(View.GONE);
			holder.outgoingMessageLayout.setVisibility(View.VISIBLE);
			holder.wellMessage.setVisibility(View.GONE);
			holder.outgoingDownloadProgress.setVisibility(View.GONE);

			// Media that also has a preview skips this branch and is handled by the preview branch
			// below.
			if (row.hasMedia() && !row.hasPreview()) {
				holder.outgoingMessageBody.setVisibility(View.GONE);

				String thumbLocal = row.getThumbnailLocal();
				if (thumbLocal != null && thumbLocal.length() > 2) {
					holder.outgoingMediaThumbnail.setImageURI(Uri.fromFile(new File(thumbLocal)));
				} else {
					holder.outgoingMediaThumbnail.setImageResource(R.drawable.message_media_default);
				}
				holder.outgoingMediaThumbnail.setVisibility(View.VISIBLE);
				holder.outgoingMediaThumbnail.setOnClickListener(new RichMediaClickListener(context,
						localTimeStamp, row.getAttachment()));
				// Only failed media can be resent; other media rows have no long click action.
				if (row.isFailed()) {
					holder.outgoingMediaThumbnail.setOnLongClickListener(new MessageLongClickListener(
							activity, row, MessageAction.RESEND_MESSAGE));
				}
			} else if (row.isFax()) {
				holder.outgoingMessageBody.setVisibility(View.GONE);
				holder.outgoingMediaThumbnail.setImageResource(R.drawable.fax);
				holder.outgoingMediaThumbnail.setVisibility(View.VISIBLE);
				holder.outgoingMediaThumbnail.setOnClickListener(new FaxClickListener(context,
						holder, localTimeStamp));
			} else if (row.hasAttachment()) {
				// Same newline trimming as the incoming side. When the URL is empty, the
				// coordinate text is built inline here instead of calling
				// MyLocationMapFragmentActivity.coordinatesText.
				String titleText = row.getFileUrl();
				if (titleText.length() > 0) {
					if (titleText.charAt(titleText.length() - 1) == '\n') {
						titleText = titleText.substring(0, titleText.length() - 1);
					}
				} else {
					// Builds "label (latitude,longitude)", the order of the geo URI used on click.
					StringBuilder tempBuffer = new StringBuilder(128);
					tempBuffer.append(context.getString(R.string.error_address_my_coordinates));
					tempBuffer.append(" (");
					tempBuffer.append(row.getLatitude());
					tempBuffer.append(",");
					tempBuffer.append(row.getLongitude());
					tempBuffer.append(")");
					titleText = tempBuffer.toString();
				}
				holder.outgoingMessageBody.setVisibility(View.VISIBLE);
				holder.outgoingMessageBody.setText(titleText);
				holder.outgoingMediaThumbnail.setVisibility(View.VISIBLE);
				holder.outgoingMediaThumbnail.setImageResource(R.drawable.message_location);
				holder.outgoingMediaThumbnail.setOnClickListener(new RichMediaClickListener(context,
						localTimeStamp, row.getAttachment()));
			} else if (row.hasPreview()) {
				holder.outgoingMessageBody.setVisibility(View.VISIBLE);
				holder.outgoingMessageBody.setText(row.getPreviewPath());
				holder.outgoingMediaThumbnail.setVisibility(View.VISIBLE);
				holder.outgoingMediaThumbnail.setImageResource(R.drawable.contacts);
				holder.outgoingMediaThumbnail.setOnClickListener(new RichMediaClickListener(context,
						localTimeStamp, row.getAttachment()));
			} else {
				holder.outgoingMessageBody.setVisibility(View.VISIBLE);
				holder.outgoingMessageBody.setText(formatted);

				// Failed text offers a resend dialog on long click; all other outgoing text offers
				// a copy dialog.
				if (row.isFailed()) {
					holder.outgoingMessageBody.setOnLongClickListener(new MessageLongClickListener(
							activity, row, MessageAction.RESEND_MESSAGE));
				} else {
					holder.outgoingMessageBody.setOnLongClickListener(new MessageLongClickListener(
							activity, row, MessageAction.COPY_MESSAGE_BODY));
				}

				holder.outgoingMediaThumbnail.setOnClickListener(null);
				holder.outgoingMediaThumbnail.setVisibility(View.GONE);
			}
		}

		// The status is cleared on every bind so a recycled row never keeps a status line or a
		// failure icon. Only outgoing rows set it again.
		holder.statusText.setVisibility(View.GONE);
		holder.statusText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

		if (row.isOutgoing()) {
			String statusMessage = row.getStatusLabel();
			// Only the first matching state applies. Failed shows the label with the failure icon,
			// uploading and pending show the label alone, and delivered or read appends the
			// delivery time. Any other state leaves the status hidden.
			if (row.isFailed()) {
				holder.statusText.setVisibility(View.VISIBLE);
				holder.statusText.setText(statusMessage);
				int resource = R.drawable.message_sent_failed;
				Drawable statusIcon = context.getResources().getDrawable(resource);
				holder.statusText.setCompoundDrawablesWithIntrinsicBounds(statusIcon, null, null,
						null);
			} else if (row.isUploading()) {
				holder.statusText.setVisibility(View.VISIBLE);
				holder.statusText.setText(statusMessage);
			} else if (row.isPending()) {
				holder.statusText.setVisibility(View.VISIBLE);
				holder.statusText.setText(statusMessage);
			} else if (row.isDeliveredOrRead()) {
				String subText = row.getDeliveryTimeText();
				holder.statusText.setVisibility(View.VISIBLE);
				// String.valueOf turns a null label into the text null instead of throwing.
				holder.statusText.setText(new StringBuilder(String.valueOf(statusMessage)).append(" ").append(
						subText).toString());
			}
		}

		// The header with type and time is hidden for rows that isGroupedWithPrevious reports as
		// grouped, with 300000 passed as its threshold.
		if (row.isGroupedWithPrevious(300000)) {
			holder.messageInfo.setVisibility(View.GONE);
		} else {
			String messageType = row.getDisplayText(mContext);
			// Example: a server timestamp of zero gives a header of the type text followed by a
			// single space. The whole header is upper-cased with the default locale.
			String timeSent = (deliveryFlags == 0) ? "" : AlertUtils.formatTime(deliveryFlags,
					true);
			StringBuilder newDetails = new StringBuilder(128);
			newDetails.append(messageType).append(" ").append(timeSent);
			String details = newDetails.toString();
			holder.messageInfo.setText(details.toUpperCase());
			holder.messageInfo.setVisibility(View.VISIBLE);
		}
		// Links are added after all texts are set, because auto-linking was turned off in newView.
		// This runs on both bodies, even the hidden one.
		Linkify.addLinks(holder.incomingMessageBody, Linkify.ALL);
		Linkify.addLinks(holder.outgoingMessageBody, Linkify.ALL);
	}

	/**
	 * Cached child views of one row, stored as the row's tag in newView and reused by every
	 * bindView of that view. position is refreshed on each bind so a voicemail listener can tell
	 * when its row now shows another item.
	 */
	public static class ViewHolder {
		public LinearLayout incomingMessageLayout;
		public RelativeLayout outgoingMessageLayout;
		public RelativeLayout outgoingChatBubble;
		public RelativeLayout incomingChatBubble;
		public ProgressBar outgoingDownloadProgress;
		public ProgressBar incomingDownloadProgress;
		public TextView statusText;
		public TextView messageInfo;
		public TextView incomingMessageBody;
		public TextView outgoingMessageBody;
		public ImageView outgoingMediaThumbnail;
		public ImageView incomingMediaThumbnail;
		public ImageView voicemailPlayButton;
		public SeekBar voicemailSeekBar;
		public LinearLayout voicemailControls;
		public LinearLayout voicemailTimerDisplay;
		public ProgressBar voicemailDownloadProgress;
		public TextView totalDurationLabel;
		public TextView currentDurationLabel;
		public ImageButton speakerphoneButton;
		public ImageView incomingPhoto;
		public ImageView outgoingPhoto;
		public View wellMessage;
		public TextView wellMessageText;
		public int position;
		public VoicemailPlayerListener voicemailListener;
	}

	/**
	 * Enumeration defining action for the long click
	 */
	private enum MessageAction {
		/**
		 * Chooses which dialog MessageLongClickListener opens: the copy dialog or the resend
		 * dialog.
		 */
		COPY_MESSAGE_BODY, RESEND_MESSAGE
	}

	/**
	 * Listener to play and control the playback of incoming voicemails.
	 */
	public static class VoicemailPlayerListener implements MediaPlayer.OnCompletionListener,
			View.OnClickListener, android.widget.SeekBar.OnSeekBarChangeListener {

		/**
		 * Holds the holder together with the position it had at construction. playVoicemail
		 * compares the two so a finished download does not touch a row that has since been bound
		 * to another position.
		 */
		final ViewHolder holder;
		final int holderPosition;
		/**
		 * Null while idle, so a click loads the file. A non-null player means a click toggles
		 * between pause and play.
		 */
		MediaPlayer mediaPlayer;
		/**
		 * Progress updates run through this handler and the ProgressUpdater runnable. Every stop
		 * path removes the runnable from the handler.
		 */
		final Handler progressHandler = new VoicemailHandler(this);
		private Runnable progressUpdater = new ProgressUpdater(this);

		private final Context context;
		/**
		 * Local timestamp of the message. It is used to fetch the message on click, and bindView
		 * uses it to decide whether this listener still belongs to the holder.
		 */
		private final long messageTimeStamp;

		public VoicemailPlayerListener(Context context, ViewHolder holder, long timeStamp) {
			this.context = context;
			this.holder = holder;
			this.messageTimeStamp = timeStamp;
			this.holderPosition = holder.position;
			// Registers itself so that drags on the seek bar control this player.
			holder.voicemailSeekBar.setOnSeekBarChangeListener(this);
		}

		/**
		 * Plays or pauses the voicemail, downloading it first if needed.
		 */
		@Override
		public void onClick(View v) {
			// The first click resolves the file. Missing external storage or a rejected file name
			// shows a toast, and an existing file plays at once. A missing file is downloaded if
			// storage is mounted, with the play button replaced by a progress bar meanwhile.
			if (mediaPlayer == null) {
				if (MediaStorage.isExternalStorageAvailable()) {
					Message2 message = MessagesManager.INSTANCE.getMessage(messageTimeStamp);
					File voicemail = getVoicemailFile(context, message);
					if (voicemail == null) {
						Toast.makeText(context, "Wrong file name", Toast.LENGTH_LONG).show();
					} else if (voicemail.exists()) {
						playVoicemail(voicemail.getAbsolutePath());
					} else if (MediaStorage.isExternalStorageMounted()) {
						holder.voicemailDownloadProgress.setVisibility(View.VISIBLE);
						holder.voicemailPlayButton.setVisibility(View.GONE);
						FileDownloadTask task = new FileDownloadTask(this, voicemail);
						// The task gets this listener and the target file, and runs with a query
						// string built from the message id.
						task.execute(ApiParams.userQueryString(context, message.getMessageId()));
					} else {
						Toast.makeText(context,
								context.getString(R.string.error_cannot_play_msg), Toast.LENGTH_LONG)
								.show();
					}
				} else {
					Toast.makeText(context, context.getString(R.string.error_cannot_play_msg),
							Toast.LENGTH_LONG).show();
				}
			} else {
				try {
					// An IllegalStateException from a player in an unusable state is logged, and
					// the click has no effect.
					if (mediaPlayer.isPlaying()) {
						mediaPlayer.pause();
						holder.voicemailPlayButton
								.setImageResource(R.drawable.message_voicemail_play);
					} else if (mediaPlayer != null) {
						mediaPlayer.start();
						holder.voicemailPlayButton
								.setImageResource(R.drawable.message_voicemail_pause);
					}
				} catch (IllegalStateException e) {
					Log.w("UniversalMessagingAdapter",
							"Media Player - cannot play/pause file : " + e);
				}
			}
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			// Stops the updates while the user drags so the updater does not move the thumb under
			// their finger.
			progressHandler.removeCallbacks(progressUpdater);
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Without a player, a drag only moves the bar. With one, the progress is on the 0 to
			// 100 scale set in startPlayback and is scaled against the duration in milliseconds
			// before seeking, after which updates resume.
			if (mediaPlayer != null) {
				progressHandler.removeCallbacks(progressUpdater);
				int duration = mediaPlayer.getDuration();
				int newPosition = TimeFormat.scaleByPercent(seekBar.getProgress(), duration);
				mediaPlayer.seekTo(newPosition);
				startProgressUpdates();
			}
		}

		/**
		 * Releases the given player, stops updates and returns the controls to the play icon, zero
		 * progress and the initial time label. The next click then builds a new player.
		 */
		private void resetPlayer(MediaPlayer mp) {
			progressHandler.removeCallbacks(progressUpdater);
			if (mp != null) {
				mp.release();
			}
			mediaPlayer = null;
			holder.voicemailPlayButton.setImageResource(R.drawable.message_voicemail_play);
			holder.voicemailSeekBar.setProgress(0);
			holder.currentDurationLabel.setText(R.string.info_vm_initial_time);
		}

		@Override
		public void onCompletion(MediaPlayer mp) {
			// Resetting on completion means a replay loads the file into a new player from the
			// start.
			resetPlayer(mp);
		}

		public void startProgressUpdates() {
			// Posts the updater once after a delay of 100 milliseconds.
			progressHandler.postDelayed(progressUpdater, 100);
		}

		/**
		 * A null file name means the download failed and shows an alert. Otherwise the name is
		 * posted to the handler under voicemailFileNameKey, so further work runs on the handler's
		 * looper thread.
		 */
		public void onVoicemailDownloaded(String fileName) {
			if (fileName != null) {
				try {
					android.os.Message message = new android.os.Message();
					Bundle bundle = new Bundle();
					bundle.putString("voicemailFileNameKey", fileName);
					message.setData(bundle);
					progressHandler.sendMessage(message);
				} catch (Exception exc) {
					String errorMsg = context
							.getString(R.string.prompt_failed_to_download_voicemail);
					AlertUtils.showAlert(context, errorMsg, true);
				}
			} else {
				String errorMsg = context
						.getString(R.string.prompt_failed_to_download_voicemail);
				AlertUtils.showAlert(context, errorMsg, true);
			}
		}

		/**
		 * Returns without restoring the controls when the holder has moved to another position,
		 * since the controls now belong to another row. A null name only restores the play button.
		 */
		final void playVoicemail(String fileName) {
			if (holder.position != holderPosition) {
				return;
			}
			holder.voicemailDownloadProgress.setVisibility(View.GONE);
			holder.voicemailPlayButton.setVisibility(View.VISIBLE);
			if (fileName != null) {
				// A new player is created for each playback and reports completion to this
				// listener.
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setOnCompletionListener(this);
				startPlayback(fileName);
			}
		}

		private void startPlayback(String fileName) {
			try {
				// prepare() is synchronous and blocks the calling thread until the file is ready.
				// Failures are printed and the player is released so a later click loads it again.
				mediaPlayer.reset();
				mediaPlayer.setDataSource(fileName);
				mediaPlayer.prepare();
				mediaPlayer.start();
				holder.voicemailPlayButton.setImageResource(R.drawable.message_voicemail_pause);
				holder.voicemailSeekBar.setProgress(0);
				// A maximum of 100 turns the seek bar into a percentage scale, which
				// onStopTrackingTouch relies on.
				holder.voicemailSeekBar.setMax(100);
				startProgressUpdates();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				resetPlayer(mediaPlayer);
			} catch (IllegalStateException e) {
				e.printStackTrace();
				resetPlayer(mediaPlayer);
			} catch (IOException e) {
				e.printStackTrace();
				resetPlayer(mediaPlayer);
			}
		}

		/**
		 * Casts the message to FileMessage and accepts only names longer than five characters, so
		 * a name like a.amr gives null. The name must also resolve inside the source directory for
		 * the message type.
		 */
		private File getVoicemailFile(Context context, Message2 message) {
			File sourceDir = MediaStorage.getSourceDirectory(context, message.getType());
			File fullFileName = null;
			String shortFileName = ((FileMessage) message).getFileName();
			if (sourceDir != null && shortFileName != null && shortFileName.length() > 5) {
				fullFileName = fileInsideDirectory(sourceDir, shortFileName);
			}
			return fullFileName;
		}
	}

	/**
	 * Toggles the system speakerphone and the button icon. Turning it on also switches the audio
	 * mode to in-call, and turning it off leaves the mode unchanged.
	 */
	public static class SpeakerphoneClickListener implements View.OnClickListener {

		private final ViewHolder holder;
		AudioManager audioManager;

		public SpeakerphoneClickListener(Context context, ViewHolder holder) {
			this.holder = holder;
			audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		}

		@Override
		public void onClick(View v) {
			if (audioManager != null) {
				if (audioManager.isSpeakerphoneOn()) {
					audioManager.setSpeakerphoneOn(false);
					holder.speakerphoneButton.setImageResource(R.drawable.ic_speaker);
				} else {
					audioManager.setSpeakerphoneOn(true);
					audioManager.setMode(AudioManager.MODE_IN_CALL);
					holder.speakerphoneButton.setImageResource(R.drawable.ic_speaker_dark);
				}
			}
		}
	}

	/**
	 * Opens a fax as a PDF and downloads it first when it is missing. While the download runs, the
	 * holder's incoming progress bar and incoming thumbnail are swapped.
	 */
	public static class FaxClickListener implements View.OnClickListener {

		private final ViewHolder holder;
		private final Context context;
		private final long messageTimeStamp;
		/**
		 * Handler built with this listener. onFaxDownloaded posts the downloaded file name to it.
		 */
		private final Handler handler = new FaxHandler(this);

		public FaxClickListener(Context context, ViewHolder holder, long timeStamp) {
			this.context = context;
			this.messageTimeStamp = timeStamp;
			this.holder = holder;
		}

		/**
		 * Opens the fax, downloading it first if needed.
		 */
		@Override
		public void onClick(View v) {
			// Checks in the same order as voicemail: storage available, a valid file name inside
			// the source directory, an existing file, then a download if storage is mounted.
			if (!MediaStorage.isExternalStorageAvailable()) {
				Toast.makeText(context, context.getString(R.string.error_cannot_play_msg),
						Toast.LENGTH_LONG).show();
				return;
			}
			Message2 message = MessagesManager.INSTANCE.getMessage(messageTimeStamp);
			File fax = getFaxFile(context, message);
			if (fax == null) {
				Toast.makeText(context, "Wrong file name", Toast.LENGTH_LONG).show();
				return;
			}
			if (fax.exists()) {
				openFax(fax.getAbsolutePath());
			} else if (MediaStorage.isExternalStorageMounted()) {
				holder.incomingDownloadProgress.setVisibility(View.VISIBLE);
				holder.incomingMediaThumbnail.setVisibility(View.GONE);
				FileDownloadTask task = new FileDownloadTask(this, fax);
				task.execute(ApiParams.userQueryString(context, message.getMessageId()));
			} else {
				Toast.makeText(context, context.getString(R.string.error_cannot_play_msg),
						Toast.LENGTH_LONG).show();
			}
		}

		/**
		 * Same rules as getVoicemailFile: the message must be a FileMessage, and the name must be
		 * longer than five characters and inside the source directory.
		 */
		private File getFaxFile(Context context, Message2 message) {
			File sourceDir = MediaStorage.getSourceDirectory(context, message.getType());
			File fullFileName = null;
			String shortFileName = ((FileMessage) message).getFileName();
			if (sourceDir != null && shortFileName != null && shortFileName.length() > 5) {
				fullFileName = fileInsideDirectory(sourceDir, shortFileName);
			}
			return fullFileName;
		}

		/**
		 * A null name shows the failed download alert. Otherwise the name goes to the handler
		 * under VOXOX_FAX_FILE_NAME.
		 */
		public void onFaxDownloaded(String fileName) {
			if (fileName != null) {
				try {
					android.os.Message message = new android.os.Message();
					Bundle bundle = new Bundle();
					bundle.putString(VOXOX_FAX_FILE_NAME, fileName);
					message.setData(bundle);
					handler.sendMessage(message);
				} catch (Exception exc) {
					String errorMsg = context.getString(R.string.prompt_failed_to_download_fax);
					AlertUtils.showAlert(context, errorMsg, true);
				}
			} else {
				String errorMsg = context.getString(R.string.prompt_failed_to_download_fax);
				AlertUtils.showAlert(context, errorMsg, true);
			}
		}

		/**
		 * Restores the thumbnail first, then offers a chooser of apps that view a PDF from the
		 * local file URI.
		 */
		final void openFax(String fileName) {
			holder.incomingDownloadProgress.setVisibility(View.GONE);
			holder.incomingMediaThumbnail.setVisibility(View.VISIBLE);
			if (fileName != null) {
				Uri path = Uri.fromFile(new File(fileName));
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(path, "application/pdf");
				context.startActivity(Intent.createChooser(intent,
						context.getString(R.string.title_view_contact_chooser)));
			}
		}
	}

	/**
	 * Opens an attachment by its kind. The timestamp and attachment are captured at bind time
	 * because the cursor row moves on afterwards.
	 */
	public static class RichMediaClickListener implements View.OnClickListener {

		private final long timeStamp;
		private final Attachment richMedia;
		private final Context context;

		public RichMediaClickListener(Context context, long timeStamp, Attachment richMedia) {
			this.context = context;
			this.timeStamp = timeStamp;
			this.richMedia = richMedia;
		}

		@Override
		public void onClick(View v) {
			if (richMedia.isLocation()) {
				// Without location text, the coordinates are formatted with Locale.ENGLISH so the
				// decimal separator is a dot; for example latitude 1.5 and longitude 2.25 give
				// geo:1.500000,2.250000. With location text, a search query around 0,0 is used
				// instead.
				String geo = richMedia.getLocationText().length() == 0 ? String.format(Locale.ENGLISH,
						"geo:%f,%f", richMedia.getLatitude(), richMedia.getLongitude())
						: ("geo:0,0?q=" + richMedia.getLocationText());
				Uri locationUrl = Uri.parse(geo);
				Intent intent = new Intent(Intent.ACTION_VIEW, locationUrl);
				context.startActivity(Intent.createChooser(intent,
						context.getString(R.string.title_view_map_chooser)));

			} else if (richMedia.isContact()) {
				// The attachment's file string is parsed as the URI and typed text/vcard for the
				// viewer chooser.
				Uri uri = Uri.parse(richMedia.getFile());
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(uri, "text/vcard");
				context.startActivity(Intent.createChooser(intent,
						context.getString(R.string.title_view_contact_chooser)));
			} else {
				// Other media go to DisplayMediaFileActivity, which receives the message's local
				// timestamp and the static contact title.
				Intent result = new Intent(context, DisplayMediaFileActivity.class);
				result.putExtra(VOXOX_MEDIA_LOCAL_TIME_STAMP, timeStamp);
				result.putExtra(VOXOX_MEDIA_CONTACT_DISPLAY_TITLE, contactDisplayTitle);
				context.startActivity(result);
			}
		}
	}

	/**
	 * Captures the decoded body and the timestamp at construction, since the cursor will have
	 * moved by the time of the long click. Returning true consumes the event so no click follows.
	 */
	public static class MessageLongClickListener implements View.OnLongClickListener {

		private final FragmentActivity activity;
		private final String messageBody;
		private final MessageAction action;
		private final long messageTimeStamp;

		public MessageLongClickListener(FragmentActivity activity, ChatMessageCursor row,
				MessageAction action) {
			this.activity = activity;
			this.action = action;
			this.messageBody = row.getDecodedBody();
			this.messageTimeStamp = row.getTimestamp();
		}

		@Override
		public boolean onLongClick(View v) {

			// Create and show the dialog.
			SherlockDialogFragment newFragment = MessageAction.COPY_MESSAGE_BODY == action ? CopyTextDialogFragment
					.newInstance(R.string.prompt_message_options, messageBody)
					: ResendDialogFragment.newInstance(R.string.prompt_message_options,
							messageTimeStamp);
			// Both dialog kinds are shown under the same tag.
			newFragment.show(activity.getSupportFragmentManager(), "dialog");
			return true;
		}
	}

	/**
	 * The message body is kept in a static field that each newInstance overwrites, so only the
	 * latest body is available. Unlike the title, it is not stored in the arguments bundle.
	 */
	public static class CopyTextDialogFragment extends SherlockDialogFragment {
		static String messageBody;

		private final View.OnClickListener copyClickListener = new CopyMessageListener(this);

		public static CopyTextDialogFragment newInstance(int title, String message) {
			CopyTextDialogFragment frag = new CopyTextDialogFragment();
			Bundle args = new Bundle();
			args.putInt("title", title);
			frag.setArguments(args);
			messageBody = message;
			return frag;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// The title comes from the arguments, which the framework keeps when it re-creates the
			// fragment. The layout's button is wired to the copy listener built for this fragment.
			int title = getArguments().getInt("title");
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			LayoutInflater inflater = getActivity().getLayoutInflater();

			View view = inflater.inflate(R.layout.copy_text_dialog, null);

			Button button = (Button) view.findViewById(R.id.button_dialog);
			button.setOnClickListener(copyClickListener);

			builder.setView(view).setTitle(title);
			return builder.create();
		}
	}

	/**
	 * Same pattern as CopyTextDialogFragment, except that the static field holds the timestamp of
	 * the message to resend.
	 */
	public static class ResendDialogFragment extends SherlockDialogFragment {
		static long messageTimeStamp;

		private final View.OnClickListener resendClickListener = new RetrySendListener(this);

		public static ResendDialogFragment newInstance(int title, long timeStamp) {
			ResendDialogFragment frag = new ResendDialogFragment();
			Bundle args = new Bundle();
			args.putInt("title", title);
			frag.setArguments(args);
			messageTimeStamp = timeStamp;
			return frag;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			int title = getArguments().getInt("title");
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			LayoutInflater inflater = getActivity().getLayoutInflater();

			View view = inflater.inflate(R.layout.resend_richmedia_dialog, null);

			Button button = (Button) view.findViewById(R.id.button_dialog);
			// The layout's button triggers the RetrySendListener built for this fragment.
			button.setOnClickListener(resendClickListener);

			builder.setView(view).setTitle(title);
			return builder.create();
		}
	}
}
