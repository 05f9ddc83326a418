package com.belrorix.voxox.utils.config;

import com.belrorix.voxox.internal.datatypes.GroupInfo;
import com.belrorix.voxox.internal.datatypes.Message2;

/**
 * Column lists and SQL strings built once at class load. The two clauses must be assigned before
 * the queries that concatenate them.
 */
public final class DbQueries {
	
	public static final String[] messageColumns;
	public static final String[] messageStatusColumns;
	public static final String[] timestampColumns;
	public static final String[] contactColumns;
	public static final String[] phoneNumberColumns;
	
	public static final String notDeletedClause;
	public static final String activeStatusClause;
	public static final String messagesQuery;
	public static final String conversationsQuery;
	
	static {
		try {
		
			messageColumns = new String[] {
				"_id",
				"direction",
				"type",
				"status",
				"from_did",
				"to_did",
				"from_jid",
				"to_jid",
				"to_group_id",
				"from_user_id",
				"body",
				"translated",
				"file_local",
				"thumbnail_local",
				"duration",
				"timestamp",
				"server_timestamp",
				"read",
				"delivered",
				"message_id",
				"cname",
				"iaccount",
				"modified"
			};
			
			// Statuses are stored as enum ordinals, so reordering MessageStatus or GroupStatus
			// changes which rows match. The surrounding spaces keep the next SQL token separate.
			notDeletedClause = "status != " + Message2.MessageStatus.DELETED.ordinal() + " ";
			activeStatusClause = " status = " + GroupInfo.GroupStatus.ACTIVE.ordinal() + " ";
		
			messageStatusColumns = new String[] {
				"_id",
				"direction",
				"status"
			};
			
			timestampColumns = new String[] {
				"server_timestamp"
			};
			
			contactColumns = new String[] {
				"_id",
				"enabled",
				"user_language",
				"contact_language",
				"translate_message_direction",
				"phone_number",
				"jid",
				"contact_id"
			};
			
			phoneNumberColumns = new String[] {
				"_id",
				"android_id",
				"cm_group",
				"name",
				"number",
				"display_number",
				"label",
				"xmpp_jid",
				"voxox_userid",
				"xmpp_status",
				"xmpp_presence",
				"xmpp_group",
				"is_voxox",
				"is_favorite"
			};
			
			// A message is joined to a contact by number when contact_did is set. Otherwise its
			// JID must contain the contact's xmpp_jid: from_jid for direction 0, to_jid for
			// direction 1. GROUP BY m._id folds a message that matches several contacts into one
			// row. Filtering on pn.cm_group drops messages with no matching contact.
			messagesQuery = "SELECT "
				+		"pn.android_id AS _id"
				+	", pn.cm_group, pn.android_id, pn.number, pn.is_voxox, "
				+	"m._id, m.direction, m.type, m.body, m.status, m.translated, m.from_did, m.to_did, m.from_jid, m.to_jid, m.to_group_id, m.from_user_id, m.duration, m.file_local, m.thumbnail_local, "
				+	"m.timestamp, m.server_timestamp, m.delivered, m.read"
				+	", m.message_id "
				+ "FROM message m " 
				+ "LEFT JOIN phone_number pn "
				+ "  ON ( m.contact_did IS NOT NULL AND m.contact_did = pn.number )"
				+ " OR ( m.contact_did IS NULL"
				+ "     AND m.direction = 0 AND m.from_jid LIKE '%' || pn.xmpp_jid || '%' )"
				+ " OR ( m.contact_did IS NULL"
				+ "     AND m.direction = 1 AND m.to_jid   LIKE '%' || pn.xmpp_jid || '%' )"
				+ " WHERE pn.cm_group = ? "
				+ " AND m." + notDeletedClause
				+ " GROUP BY m._id "
				+ "ORDER BY server_timestamp ASC " ;
		
			// One row per conversation, keyed by group id, else contact group, else contact
			// number, newest conversation first. display_name joins the distinct names of the
			// contact group and turns every comma into '|||', including commas inside a name.
			conversationsQuery = "SELECT pn._id, "
				+	"pn.cm_group"
				+	", pn.android_id"
				+	", pn.number"
				+	", pn.xmpp_jid"
				+	", pn.display_number"
				+	", " + " "
				+	" (SELECT replace(group_concat(distinct name) , \",\", \"|||\")"
				+	" FROM phone_number pn2"
				+	" WHERE pn.cm_group = pn2.cm_group ) AS display_name "
				+	", m.server_timestamp"
				+	", m.body"
				+ 	", m.translated, m.direction, m.type, m.from_did, m.to_did, m.from_jid, m.to_jid, m.from_user_id, m.to_group_id"
				+	", g.name, g.status"
				+	" FROM message m "
				+	"LEFT JOIN phone_number pn ON ( m.contact_did = pn.number )"
				+	" LEFT JOIN group_message_group g ON m.to_group_id = g.group_id "
				+	" WHERE ( m.contact_did IS NOT NULL OR pn.cm_group > 0 OR m.from_user_id > 0 ) "
				+	" AND m." + notDeletedClause
				+	"GROUP BY CASE "
				+	"   WHEN m.to_group_id IS NOT NULL THEN m.to_group_id "
				+	"   WHEN pn.cm_group   IS NOT NULL THEN pn.cm_group "
				+	"   WHEN pn.cm_group   IS     NULL THEN m.contact_did "
				+	"END "
				+	"ORDER BY MAX(m.server_timestamp) DESC ";
				
		} 
		catch (Exception ex) {
			throw ex;
		}
	}
	
}
