/*
 * Exercises the conversation screen end to end against the server reached through Stand. It covers
 * sending and queuing texts, sorting voicemail, fax, recorded-call, SMS and group history into
 * conversations, and camera, gallery, location and fax attachments. It also covers received media,
 * translation, copy and resend, voicemail playback, and the call and contact menu actions. Tests
 * log in first, open a conversation by number, wait through Stand.until for background work, and
 * then read rows straight from the fragment adapter's ChatMessageCursor. The server's side is
 * checked through getMessageHistory.
 */
package com.belrorix.voxox.ui.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import com.belrorix.voxox.Gallery;
import com.belrorix.voxox.PhoneBook;
import com.belrorix.voxox.R;
import com.belrorix.voxox.Stand;
import com.belrorix.voxox.internal.MessagesManager;
import com.belrorix.voxox.internal.database.cursors.ChatMessageCursor;
import com.belrorix.voxox.internal.datatypes.Attachment;
import com.belrorix.voxox.internal.datatypes.Message2.MessageStatus;
import com.belrorix.voxox.internal.datatypes.Message2.MessageType;
import com.belrorix.voxox.ui.contacts.ContactDetailsActivity;
import com.belrorix.voxox.ui.groupmessaging.GroupMessagingDetailsActivityTest;
import com.belrorix.voxox.utils.MediaStorage;

@RunWith(RobolectricTestRunner.class)
public class UniversalMessagingActivityTest {

	/**
	 * The intent carries only ContactPhoneNumber, and setup() runs create, start and resume so the
	 * views can be searched at once.
	 */
	static UniversalMessagingActivity open(String number) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UniversalMessagingActivity.class);
		return Robolectric.buildActivity(UniversalMessagingActivity.class, intent.putExtra("ContactPhoneNumber", number)).setup().get();
	}

	static ListView messages(UniversalMessagingActivity conv) {
		return (ListView) conv.findViewById(android.R.id.list);
	}

	/**
	 * Reads from the MessagesFragment adapter's own cursor and moves it to the position. The same
	 * cursor object comes back each time, so each value must be read before row is called for
	 * another position.
	 */
	static ChatMessageCursor row(UniversalMessagingActivity conv, int position) {
		ChatMessageCursor cursor = (ChatMessageCursor) ((UniversalMessagingActivity.MessagesFragment) conv.getSupportFragmentManager()
				.findFragmentById(R.id.universalMessages_fragment_container)).adapter.getCursor();
		// The boolean result is ignored, so a position past the end leaves the cursor invalid
		// rather than failing here.
		cursor.moveToPosition(position);
		return cursor;
	}

	/**
	 * Asks the adapter for a new row view with no view to recycle, so each call shows the cursor's
	 * current data and wires up the adapter's click listeners.
	 */
	static View view(UniversalMessagingActivity conv, int position) {
		return messages(conv).getAdapter().getView(position, null, messages(conv));
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static void send(UniversalMessagingActivity conv, String text) {
		((EditText) conv.findViewById(R.id.message_input)).setText(text);
		conv.findViewById(R.id.send_message).performClick();
	}

	/**
	 * Counts rows whose delivery status is SENT. Tests use this count as the signal that an
	 * asynchronous send has finished, for example 1 after one photo and 2 after the following
	 * video.
	 */
	static int sent(UniversalMessagingActivity conv) {
		int sent = 0;
		for (int i = 0; i < messages(conv).getCount(); i++) {
			sent += row(conv, i).getDeliveryStatus() == MessageStatus.SENT ? 1 : 0;
		}
		return sent;
	}

	static String history(Stand.User user) throws Exception {
		// Entity-encoded quotes are restored so JSON inside a message body can be matched with
		// contains, as the location test does with its latitude and longitude.
		return Stand.call("/vsms/rest/?", "getMessageHistory", "userId", user.id).replace("&quot;", "\"");
	}

	/** A voicemail (1), fax (2) or recorded call (3) left for a user through the stand-in's test hook. */
	static void deposit(Stand.User to, int type, String from, String name, byte[] data) throws Exception {
		// The admin key is read from target/stubs/admin.key, and Files.readAllBytes throws if that
		// file is absent.
		String admin = new String(Files.readAllBytes(Paths.get("target/stubs/admin.key")), "UTF-8");
		// Duration is "7" except for a fax (type 2), which gets an empty duration. Only a
		// voicemail (type 1) gets the body "call me", which the history test expects as "VOICEMAIL
		// call me".
		Stand.call("/vsms/rest/?", "depositFile", "adminKey", admin, "username", to.name, "messageType", String.valueOf(type),
				"from", from, "filename", name, "duration", type == 2 ? "" : "7", "body", type == 1 ? "call me" : "",
				"data", Base64.getEncoder().encodeToString(data));
		Thread.sleep(1000);
	}

	/** Another phone's upload: the file's URL on the file host. */
	static String upload(Stand.User user, byte[] data) throws Exception {
		// Builds a multipart/form-data request with boundary b0 by hand: the key and username
		// fields, then the file part, then the closing delimiter. The "response" element of the
		// reply is returned as the file's URL.
		HttpURLConnection c = (HttpURLConnection) new URL("https://api.messenger.example/sendfile/file/upload?").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b0");
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// Each text field part is a boundary line, a Content-Disposition header naming the field,
		// a blank line, the value, and CRLF.
		for (String[] f : new String[][] { { "key", Stand.KEY }, { "username", user.name } }) {
			body.write(("--b0\r\nContent-Disposition: form-data; name=\"" + f[0] + "\"\r\n\r\n" + f[1] + "\r\n").getBytes("UTF-8"));
		}
		body.write("--b0\r\nContent-Disposition: form-data; name=\"file\"; filename=\"p.jpg\"\r\n\r\n".getBytes("UTF-8"));
		body.write(data);
		// The trailing "--b0--" delimiter marks the end of the multipart body.
		body.write("\r\n--b0--\r\n".getBytes("UTF-8"));
		c.getOutputStream().write(body.toByteArray());
		return Stand.element(new String(c.getInputStream().readAllBytes(), "UTF-8"), "response");
	}

	/**
	 * Encodes a new 85x110 RGB image as JPEG, whose pixels start at zero and so are black. The
	 * bytes are written to the file when one is given and returned either way: as a received
	 * image, a gallery photo or a fax page.
	 */
	static byte[] jpeg(File file) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(85, 110, BufferedImage.TYPE_INT_RGB), "jpg", out);
		if (file != null) {
			Files.write(file.toPath(), out.toByteArray());
		}
		return out.toByteArray();
	}

	/** The camera or gallery answers the last request (writing the capture to its output), and the upload is let finish. */
	static void answer(UniversalMessagingActivity conv, int requestCode, Intent data, int count) throws Exception {
		// Consumes the next activity started for a result, so each answer call pairs with exactly
		// one capture or pick.
		IntentForResult request = shadowOf(conv).getNextStartedActivityForResult();
		assertEquals(requestCode, request.requestCode);
		// Null data means a camera capture, whose result is the file at the request's EXTRA_OUTPUT
		// Uri. The test writes a 64x48 JPEG there itself, while gallery picks carry their Uri in
		// data instead.
		if (data == null) {
			File out = Gallery.file((Uri) request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
			try (OutputStream file = new FileOutputStream(out)) {
				Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, file);
			}
		}
		shadowOf(conv).receiveResult(request.intent, Activity.RESULT_OK, data);
		// The count is the running total of sent rows expected after this answer, not the number
		// this answer adds.
		Stand.until(30, () -> sent(conv) == count);
		Thread.sleep(1000);
	}

	static void longPressAndConfirm(UniversalMessagingActivity conv, int position, int id) {
		// The row view is built fresh, and the main looper is idled so the dialog the long-press
		// posts is showing before its button_dialog is clicked.
		view(conv, position).findViewById(id).performLongClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.button_dialog).performClick();
	}

	@Test
	public void smsIsSentAndReachesTheNumbersUser() throws Exception {
		Stand.User me = Stand.newUser(true), ann = Stand.newUser(true);
		MessagesSummaryActivityTest.logIn(me);
		UniversalMessagingActivity conv = open(ann.did);
		// The surrounding spaces are expected to be trimmed, giving "hi ann" both in the local row
		// and on the server.
		send(conv, "  hi ann ");
		Stand.until(20, () -> sent(conv) == 1);
		ChatMessageCursor sms = row(conv, 0);
		String history = history(ann);
		assertEquals("hi ann", sms.getDecodedBody());
		// The local row takes the server's messageId and creation time. The time is converted with
		// serverTime before comparing.
		assertEquals(Stand.element(history, "messageId"), sms.getMessageId());
		assertEquals(MessagesSummaryActivityTest.serverTime(Stand.element(history, "created")), sms.getServerTimestamp());
		assertEquals("hi ann", Stand.element(history, "body"));
		assertEquals(me.did, Stand.element(history, "from"));
	}

	@Test
	public void emptyTextIsNotSentAndOfflineTextWaits() throws Exception {
		Stand.User me = Stand.newUser(true), ann = Stand.newUser(true);
		MessagesSummaryActivityTest.logIn(me);
		UniversalMessagingActivity conv = open(ann.did);
		// Whitespace-only input adds no row, and the input box is still cleared, as asserted
		// below.
		send(conv, "   ");
		Stand.until(2, () -> true);
		assertEquals(0, messages(conv).getCount());
		assertEquals("", text(conv.findViewById(android.R.id.content), R.id.message_input));

		// A null active network makes the device look offline for the sends that follow.
		shadowOf((ConnectivityManager) conv.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		send(conv, "later");
		Thread.sleep(5);
		send(conv, "and later");
		// While offline, both texts stay pending in send order, with "and later" at row 1.
		Stand.until(10, () -> messages(conv).getCount() == 2 && row(conv, 0).isPending() && row(conv, 1).isPending());
		assertEquals("and later", row(conv, 1).getDecodedBody());
		assertEquals(row(conv, 1).getStatusLabel(), text(view(conv, 1), R.id.universalMessagesItemStatus));
		// Adding a contact while offline starts no activity and shows the network-unavailable
		// alert instead.
		shadowOf(conv).clickMenuItem(R.id.universalMessages_add_contact);
		assertNull(shadowOf(conv).getNextStartedActivity());
		assertEquals(conv.getString(R.string.error_network_unavailable_to_update_contacts),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// A null body in the history shows neither pending text reached the server.
		assertNull(Stand.element(history(ann), "body"));
	}

	@Test
	public void historyOfEachTypeLandsInItsConversation() throws Exception {
		Stand.User me = Stand.newUser(true), ann = Stand.newUser(true), bob = Stand.newUser(true);
		// Ann leaves Me a voicemail and a fax, Bob leaves a recorded call and an SMS, and Ann
		// posts to a group that includes Me.
		deposit(me, 1, ann.did, "vm0001.wav", new byte[] { 1, 2, 3 });
		deposit(me, 2, ann.did, "fax001.pdf", "%PDF-1.4".getBytes("UTF-8"));
		deposit(me, 3, bob.did, "rec001.wav", new byte[] { 4, 5, 6 });
		MessagesSummaryActivityTest.sms(bob, me, "text from bob");
		String group = GroupMessagingDetailsActivityTest.group(ann, "Team", me);
		Stand.call("/groupmessaging/rest?", "sendMessage", "userId", ann.id, "userKey", ann.key, "groupId", group, "messageBody", "hi team");
		MessagesSummaryActivityTest.logIn(me);
		// Each expected entry is the number, then the rows in order as type plus body. The fax
		// body is empty, which leaves the trailing space in "FAX ".
		String[][] expected = { { ann.did, "VOICEMAIL call me", "FAX " }, { bob.did, "RECORDCALLS ", "SMS text from bob" } };
		for (String[] conversation : expected) {
			UniversalMessagingActivity conv = open(conversation[0]);
			Stand.until(20, () -> messages(conv).getCount() == 2);
			for (int i = 0; i < 2; i++) {
				assertEquals(conversation[i + 1], row(conv, i).getMessageType() + " " + row(conv, i).getDecodedBody());
			}
		}
		// A group conversation is opened by MessageGroupId instead of a number, and its second row
		// should be the team message.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UniversalMessagingActivity.class).putExtra("MessageGroupId", group);
		UniversalMessagingActivity conv = Robolectric.buildActivity(UniversalMessagingActivity.class, intent).setup().get();
		Stand.until(20, () -> messages(conv).getCount() == 2);
		assertEquals("hi team", row(conv, 1).getDecodedBody());
		assertEquals(MessageType.GROUP_MESSAGE, row(conv, 1).getMessageType());
	}

	/**
	 * Native graphics mode makes Bitmap compression and decoding produce real image data, which
	 * the thumbnail checks need.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void cameraAndGalleryMediaAreUploadedAndReceived() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Gallery.install();
		Stand.User me = Stand.newUser(true), ann = Stand.newUser(true);
		MessagesSummaryActivityTest.logIn(me);
		UniversalMessagingActivity conv = open(ann.did);
		File dir = RuntimeEnvironment.getApplication().getCacheDir();
		// The test expects request code 100 for a camera photo and 200 for a video. Both are
		// answered with null data, so the capture file is written by answer.
		conv.findViewById(R.id.rich_message_capture_picture).performClick();
		answer(conv, 100, null, 1);
		conv.findViewById(R.id.rich_message_capture_video).performClick();
		answer(conv, 200, null, 2);
		File photo = new File(dir, "p.jpg"), video = new File(dir, "v.mp4");
		jpeg(photo);
		Files.write(video.toPath(), new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p' });
		// The gallery dialog's item 0 picks the photo (request 300) and item 1 the video (request
		// 400). Gallery.add supplies the Uri returned as the pick.
		for (File picked : new File[] { photo, video }) {
			conv.findViewById(R.id.rich_message_gallery).performClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(picked == photo ? 0 : 1);
			answer(conv, picked == photo ? 300 : 400, new Intent().setData(Gallery.add(picked)), picked == photo ? 3 : 4);
		}
		String history = history(ann);
		// Rows alternate photo, video, photo, video in the order sent, so even positions are
		// images.
		for (int i = 0; i < 4; i++) {
			if (i % 2 == 0) { // a photo's row shows its local thumbnail
				assertTrue(row(conv, i).getThumbnailLocal().length() > 2);
				assertNotNull(((ImageView) view(conv, i).findViewById(R.id.outgoing_view_media_thumbnail)).getDrawable());
			}
			Attachment sent = row(conv, i).getAttachment();
			assertEquals(i % 2 == 0 ? Attachment.AttachmentType.IMAGE : Attachment.AttachmentType.VIDEO, sent.getType());
			assertFalse(row(conv, i).hasPreview()); // drawn as media, not as a contact card
			// Each attachment's remote URL must appear in Ann's history, and the downloaded size
			// must equal the local media file's length.
			assertTrue(sent.getFile(), history.contains(sent.getFile()));
			assertEquals(sent.getMediaFile().length(), new URL(sent.getFile()).openStream().readAllBytes().length);
		}
		// The gallery video's row keeps the picked file's own path as its local file.
		assertEquals(video.getAbsolutePath(), row(conv, 3).getFileLocal());
	}

	@Test
	public void locationPickedOnMapIsSentAndOpensInMaps() throws Exception {
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// GPS is enabled so the map activity can receive the simulated location below.
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Stand.User me = Stand.newUser(true), ann = Stand.newUser(true);
		MessagesSummaryActivityTest.logIn(me);
		UniversalMessagingActivity conv = open(ann.did);
		conv.findViewById(R.id.rich_message_location).performClick();
		IntentForResult request = shadowOf(conv).getNextStartedActivityForResult();
		assertEquals(500, request.requestCode);
		// The map activity is built from the requested intent and given a position at 32.5,
		// -117.25.
		MyLocationMapFragmentActivity map = Robolectric.buildActivity(MyLocationMapFragmentActivity.class, request.intent).setup().get();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(32.5);
		fix.setLongitude(-117.25);
		fix.setTime(System.currentTimeMillis());
		shadowOf(locations).simulateLocation(fix);
		Stand.until(5, () -> true);
		((ViewGroup) ((ViewGroup) map.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
		assertTrue(map.isFinishing());
		// The map's result code and intent are handed back to the conversation as the answer to
		// request 500.
		shadowOf(conv).receiveResult(request.intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
		Stand.until(20, () -> sent(conv) == 1);
		Attachment location = row(conv, 0).getAttachment();
		assertEquals(32.5, location.getLatitude(), 0);
		assertEquals(-117.25, location.getLongitude(), 0);
		assertTrue(history(ann).contains("\"latitude\":32.5,\"longitude\":-117.25"));
		View view = view(conv, 0);
		// The row's body is the text coordinatesText builds for the same coordinates.
		assertEquals(MyLocationMapFragmentActivity.coordinatesText(conv, 32.5, -117.25), text(view, R.id.outgoingMessageListMessageBody));
		view.findViewById(R.id.outgoing_view_media_thumbnail).performClick();
		// The thumbnail click starts an intent wrapping an ACTION_VIEW geo URI in EXTRA_INTENT,
		// with the location text as the query after geo:0,0?q=.
		Intent maps = shadowOf(conv).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, maps.getAction());
		assertEquals("geo:0,0?q=" + location.getLocationText(), maps.getData().toString());
	}

	@Test
	public void capturedPageIsFaxedAsPdf() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Gallery.install();
		Stand.User me = Stand.newUser(true), ann = Stand.newUser(true);
		MessagesSummaryActivityTest.logIn(me);
		UniversalMessagingActivity conv = open(ann.did);
		// The fax menu item asks for a camera capture with request code 600. The test writes the
		// JPEG page to its EXTRA_OUTPUT file before answering.
		shadowOf(conv).clickMenuItem(R.id.universalMessages_send_fax);
		IntentForResult request = shadowOf(conv).getNextStartedActivityForResult();
		assertEquals(600, request.requestCode);
		File page = Gallery.file((Uri) request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		jpeg(page);
		shadowOf(conv).receiveResult(request.intent, Activity.RESULT_OK, null);
		Stand.until(20, () -> sent(conv) == 1);
		assertEquals(MessageType.FAX, row(conv, 0).getMessageType());
		// The PDF is expected beside the captured page under the same name with .pdf in place of
		// .jpg, and it must start with "%PDF".
		byte[] pdf = Files.readAllBytes(Paths.get(page.getPath().replace(".jpg", ".pdf")));
		assertEquals("%PDF", new String(pdf, 0, 4, "UTF-8"));
		String history = history(ann);
		// The server records the fax as message type 2, the same type deposit uses for faxes.
		assertEquals("2", Stand.element(history, "messageType"));
		assertEquals(me.did, Stand.element(history, "from"));
		assertTrue(Stand.element(history, "filename").endsWith(".pdf"));
	}

	@Test
	public void receivedImageIsDownloadedThenShown() throws Exception {
		Stand.User me = Stand.newUser(true), ann = Stand.newUser(true);
		byte[] image = jpeg(null);
		String url = upload(ann, image);
		// Ann's SMS is a rich message in JSON whose file points at the uploaded image and whose
		// body is empty.
		MessagesSummaryActivityTest.sms(ann, me, "{\"voxoxrichmessage\":{\"type\":\"jpeg\",\"data\":{\"file\":\"" + url + "\"},\"body\":\"\"}}");
		MessagesSummaryActivityTest.logIn(me);
		UniversalMessagingActivity conv = open(ann.did);
		Stand.until(20, () -> messages(conv).getCount() == 1);
		// A received image has no local media file until it is opened.
		assertNull(row(conv, 0).getAttachment().getMediaFile());
		// External storage is reported as mounted only now, after the list has loaded and before
		// the thumbnail is opened.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		view(conv, 0).findViewById(R.id.incoming_view_media_thumbnail).performClick();
		Intent show = shadowOf(conv).getNextStartedActivity();
		DisplayMediaFileActivity media = Robolectric.buildActivity(DisplayMediaFileActivity.class, show).setup().get();
		// mediaPath stays null until the download finishes, and the file then has the uploaded
		// length.
		Stand.until(20, () -> media.mediaPath != null);
		assertEquals(image.length, new File(media.mediaPath).length());
		assertNotNull(((ImageView) media.findViewById(R.id.display_media_image_view)).getDrawable());
		// A second viewer for the same intent gets the same path with no wait before the
		// assertion, so the first download is reused.
		DisplayMediaFileActivity again = Robolectric.buildActivity(DisplayMediaFileActivity.class, show).setup().get();
		assertEquals(media.mediaPath, again.mediaPath);
		Stand.until(2, () -> true);
		assertNotNull(((ImageView) again.findViewById(R.id.display_media_image_view)).getDrawable());
	}

	@Test
	public void translationTurnedOnTranslatesBothWays() throws Exception {
		Stand.User me = Stand.newUser(true), ann = Stand.newUser(true);
		MessagesSummaryActivityTest.logIn(me);
		UniversalMessagingActivity conv = open(ann.did);
		shadowOf(conv).clickMenuItem(R.id.universalMessages_translate_messages);
		IntentForResult settings = shadowOf(conv).getNextStartedActivityForResult();
		assertEquals(700, settings.requestCode);
		TranslatorActivity translator = Robolectric.buildActivity(TranslatorActivity.class, settings.intent).setup().get();
		// The language list loads asynchronously, so the test waits for it before reading the
		// default language, English.
		Stand.until(20, () -> TranslatorLanguageSelectionActivity.getTranslatorLanguages() != null);
		assertEquals("English", text(translator.findViewById(android.R.id.content), R.id.translator_my_language));
		translator.findViewById(R.id.translator_enabled).performClick();
		translator.findViewById(R.id.translator_contact_language).performClick();
		IntentForResult pick = shadowOf(translator).getNextStartedActivityForResult();
		TranslatorLanguageSelectionActivity languages = Robolectric.buildActivity(TranslatorLanguageSelectionActivity.class, pick.intent)
				.setup().get();
		ListView list = (ListView) languages.findViewById(R.id.translatorLanguageSelection_list);
		// Scans every row and clicks the one named French. Rows without a language text view are
		// skipped by the null check.
		for (int i = 0; i < list.getCount(); i++) {
			TextView name = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.translatorLanguageSelection_language);
			if (name != null && "French".contentEquals(name.getText())) {
				list.performItemClick(null, i, i);
			}
		}
		shadowOf(translator).receiveResult(pick.intent, shadowOf(languages).getResultCode(), shadowOf(languages).getResultIntent());
		assertEquals("French", text(translator.findViewById(android.R.id.content), R.id.translator_contact_language));
		// Going back ends the translator, and its result is passed to the conversation as the
		// answer to request 700.
		translator.onBackPressed();
		shadowOf(conv).receiveResult(settings.intent, shadowOf(translator).getResultCode(), shadowOf(translator).getResultIntent());

		send(conv, "hello");
		Stand.until(20, () -> sent(conv) == 1);
		// With French chosen for the contact, the outgoing text reaches the server prefixed "[fr]
		// ". The incoming "bonjour" is expected to show as "[en] bonjour".
		assertEquals("[fr] hello", Stand.element(history(ann), "body"));
		Thread.sleep(1000);
		MessagesSummaryActivityTest.sms(ann, me, "bonjour");
		// History is fetched directly so Ann's reply is loaded without waiting for another
		// trigger.
		MessagesManager.INSTANCE.fetchHistory(conv);
		Stand.until(20, () -> messages(conv).getCount() == 2 && row(conv, 1).getTranslated() != null);
		assertEquals("[en] bonjour", text(view(conv, 1), R.id.incomingMessageListMessageBody));
	}

	@Test
	public void textIsCopiedAndFailedMessageResent() throws Exception {
		Stand.User me = Stand.newUser(true), ann = Stand.newUser(true);
		MessagesSummaryActivityTest.sms(ann, me, "copy me");
		MessagesSummaryActivityTest.logIn(me);
		UniversalMessagingActivity conv = open(ann.did);
		Stand.until(20, () -> messages(conv).getCount() == 1);
		// Long-pressing the incoming body and confirming copies its text to the clipboard.
		longPressAndConfirm(conv, 0, R.id.incomingMessageListMessageBody);
		ClipboardManager clipboard = (ClipboardManager) conv.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("copy me", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		// the network fails while sending: the API host is reached through a proxy that does not answer
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", "9");
		// The proxy properties apply to the whole JVM, so the finally block clears them even if
		// the wait fails, keeping later HTTPS calls direct.
		try {
			send(conv, "send again");
			Stand.until(20, () -> messages(conv).getCount() == 2 && row(conv, 1).isFailed());
		} finally {
			System.clearProperty("https.proxyHost");
			System.clearProperty("https.proxyPort");
		}
		assertEquals(row(conv, 1).getStatusLabel(), text(view(conv, 1), R.id.universalMessagesItemStatus));
		// Long-pressing the failed outgoing row and confirming resends it. The sent count then
		// reaches 1, because the incoming "copy me" row never counts as sent.
		longPressAndConfirm(conv, 1, R.id.outgoingMessageListMessageBody);
		Stand.until(20, () -> sent(conv) == 1);
		assertTrue(history(ann).contains("<body>send again</body>"));
	}

	@Test
	public void voicemailIsDownloadedAndPlayedAndFaxOpened() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Stand.User me = Stand.newUser(true), ann = Stand.newUser(true);
		deposit(me, 1, ann.did, "vm0001.wav", new byte[] { 1, 2, 3 });
		deposit(me, 2, ann.did, "fax001.pdf", "%PDF-1.4".getBytes("UTF-8"));
		MessagesSummaryActivityTest.logIn(me);
		UniversalMessagingActivity conv = open(ann.did);
		Stand.until(20, () -> messages(conv).getCount() == 2);
		// The voicemail is expected under its deposited file name in the directory MediaStorage
		// gives for VOICEMAIL.
		File voicemail = new File(MediaStorage.getSourceDirectory(conv, MessageType.VOICEMAIL), "vm0001.wav");
		// ShadowMediaPlayer needs media info registered for that path: a 7000 ms duration and no
		// preparation delay. This gives the 0:07 total label.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voicemail.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(7000, 0));
		View row = view(conv, 0);
		ImageView play = (ImageView) row.findViewById(R.id.universalMessages_voicemail_play);
		play.performClick();
		// The first click downloads the three deposited bytes and starts playback, so the button
		// should show the pause icon once it is visible again.
		Stand.until(20, () -> voicemail.length() == 3 && play.getVisibility() == View.VISIBLE);
		assertEquals(R.drawable.message_voicemail_pause, shadowOf(play.getDrawable()).getCreatedFromResId());
		play.performClick();
		assertEquals(R.drawable.message_voicemail_play, shadowOf(play.getDrawable()).getCreatedFromResId());
		SeekBar seek = (SeekBar) row.findViewById(R.id.incoming_messages_play_pause_progress);
		// With the SeekBar's default maximum of 100, progress 50 is half of 7000 ms, which is 3500
		// ms. That matches the 0:03 label asserted after playback resumes.
		seek.setProgress(50);
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		Stand.until(1, () -> true);
		play.performClick();
		Stand.until(1, () -> true);
		assertEquals("0:03", text(row, R.id.songCurrentDurationLabel));
		assertEquals("0:07", text(row, R.id.songTotalDurationLabel));
		AudioManager audio = (AudioManager) conv.getSystemService(Context.AUDIO_SERVICE);
		row.findViewById(R.id.universalMessages_voicemail_speakerphone).performClick();
		assertTrue(audio.isSpeakerphoneOn());

		// The fax row's thumbnail opens a wrapped VIEW intent of type application/pdf on the
		// downloaded file, whose content must equal the deposited bytes.
		view(conv, 1).findViewById(R.id.incoming_view_media_thumbnail).performClick();
		// The test peeks rather than takes, so the started intent is still there to be read on the
		// next line.
		Stand.until(20, () -> shadowOf(conv).peekNextStartedActivity() != null);
		Intent fax = shadowOf(conv).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("application/pdf", fax.getType());
		assertEquals("%PDF-1.4", new String(Files.readAllBytes(Paths.get(fax.getData().getPath())), "UTF-8"));
	}

	@Test
	public void conversationCallsShowsDetailsAndAddsContact() throws Exception {
		Stand.User me = Stand.newUser(true), ann = Stand.newUser(true);
		long annId = PhoneBook.add("Ann Smith", ann.did);
		MessagesSummaryActivityTest.logIn(me);
		UniversalMessagingActivity conv = open(ann.did);
		assertEquals("Ann Smith", conv.getSupportActionBar().getTitle().toString());
		// sipService becomes available asynchronously, and the call menu item is only used once it
		// is set.
		Stand.until(10, () -> conv.sipService != null);
		shadowOf(conv).clickMenuItem(R.id.universalMessages_call);
		Stand.until(10, () -> conv.sipService.getCallInfo() != null);
		// The remote contact must be a SIP URI for Ann's number.
		assertTrue(conv.sipService.getCallInfo().getRemoteContact().startsWith("<sip:" + ann.did + "@"));
		shadowOf(conv).clickMenuItem(R.id.universalMessages_show_contact_details);
		Intent details = shadowOf(conv).getNextStartedActivity();
		assertEquals(ContactDetailsActivity.class.getName(), details.getComponent().getClassName());
		// The int extra is widened to long to compare with the id PhoneBook.add returned.
		assertEquals(annId, details.getIntExtra("AndroidId", -1));

		// For a number with no contact, Add contact starts an ACTION_INSERT prefilled with the
		// number, and the conversation stays open.
		UniversalMessagingActivity stranger = open("12125550100");
		shadowOf(stranger).clickMenuItem(R.id.universalMessages_add_contact);
		IntentForResult insert = shadowOf(stranger).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_INSERT, insert.intent.getAction());
		assertEquals("12125550100", insert.intent.getStringExtra(android.provider.ContactsContract.Intents.Insert.PHONE));
		assertFalse(stranger.isFinishing());
	}
}
