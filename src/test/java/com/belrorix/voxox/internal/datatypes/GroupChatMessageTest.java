/*
 * Checks how group chat messages are parsed. Payloads built by GroupMessagePayload round-trip
 * through GroupChatMessage, including a backslash and a newline in the body. Server-style wire
 * JSON maps each messageType to the right flags, an unknown type gives null and a missing userId
 * gives -1. A second test saves the same membership batch twice and expects one stored row.
 */
package com.belrorix.voxox.internal.datatypes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.belrorix.voxox.internal.database.DatabaseManager;

@RunWith(RobolectricTestRunner.class)
public class GroupChatMessageTest {

	static String wire(String fields) {
		// Surrounds the given fields with a fixed group id, message id and timestamp, so each case
		// supplies only messageType and its own fields. The argument must not start or end with a
		// comma.
		return "{\"voxoxgroupmessage\":{\"groupId\":\"7001\"," + fields + ",\"messageId\":\"9\",\"timestamp\":\"2026-01-02 03:04:05\"}}";
	}

	@Test
	public void wireJsonOfEveryKindIsRead() {
		Attachment none = new Attachment.AttachmentBuilder().setType(Attachment.AttachmentType.NONE).build();
		String json = GroupMessagePayload.toJsonString("7001", 100001, "hi all", none, "m-1", 1767322800000L);
		GroupChatMessage sent = new GroupChatMessage.GroupChatMessageBuilder().setDirection(Message2.MessageDirection.OUTBOUND)
				.setBody(json).setGroupId("7001").setUserId(100001).setAttachment(none).setMessageId("m-1").build();
		assertEquals("hi all", sent.getPayload().getBody());
		assertEquals("hi all", sent.copyWithAttachment(Message2.MessageStatus.SENT, none).getPayload().getBody());
		assertEquals(100001, GroupChatMessage.fromJson(json).getUserId());
		String path = GroupMessagePayload.toJsonString("7001", 100001, "C:\\new\nfolder", none, "m-2", 1767322800000L);
		// The body holds a backslash and a newline, both of which JSON must escape; equality shows
		// both survive the round trip.
		assertEquals("C:\\new\nfolder", GroupChatMessage.fromJson(path).getPayload().getBody());

		assertTrue(GroupChatMessage.fromJson(wire("\"messageType\":\"groupcreated\",\"userId\":100001")).isGroupCreated());
		GroupChatMessage removed = GroupChatMessage.fromJson(wire("\"messageType\":\"memberremoved\",\"userId\":100002,\"nickname\":\"ann\""));
		assertTrue(removed.isMembershipChange());
		assertEquals(100002, removed.getPayloadUserId());
		// A messageType the parser does not know yields null instead of a message object.
		assertNull(GroupChatMessage.fromJson(wire("\"messageType\":\"poll\"")));
		assertEquals(-1, GroupChatMessage.fromJson(wire("\"messageType\":\"im\",\"body\":\"no sender\"")).getUserId());
	}

	@Test
	public void membershipNewsFromHistoryIsStoredOnceWhenFetchedTwice() {
		// history fetches may overlap at a session's start: both bring the same batch
		List<Message2> batch = Arrays.<Message2> asList(GroupChatMessage.fromJsonWithTimestamp(
				wire("\"messageType\":\"newmember\",\"userId\":100002,\"nickname\":\"ann\""), 1767322800000L));
		DatabaseManager.INSTANCE.saveMessages(batch);
		DatabaseManager.INSTANCE.saveMessages(batch);
		// The second save of an identical batch must be treated as a duplicate, leaving one row
		// for group 7001.
		assertEquals(1, DatabaseManager.INSTANCE.getGroupMessages("7001").getCount());
	}
}
