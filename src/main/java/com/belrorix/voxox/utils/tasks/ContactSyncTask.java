package com.belrorix.voxox.utils.tasks;

import java.util.Collection;

import com.belrorix.voxox.api.response.PhoneNumberInfo;
import com.belrorix.voxox.parser.PhoneNumberInfoParser;
import com.belrorix.voxox.internal.database.DatabaseManager;
import com.belrorix.voxox.internal.datatypes.Message2;
import com.belrorix.voxox.utils.ApiParams;
import com.belrorix.voxox.utils.config.ApiConfig;

/**
 * Registers itself as its own listener in the constructor.
 */
public class ContactSyncTask extends HttpAsyncTask<PhoneNumberInfo, PhoneNumberInfoParser> implements HttpAsyncTask.HttpAsyncTaskListener {

	private final int groupId;
	private final Collection<SyncItem> items;
	
	/**
	 * items is kept by reference, so synced flags changed in handleResult show in the caller's
	 * collection.
	 */
	public ContactSyncTask(int groupId, Collection<SyncItem> items) {
		setListener(this);
		this.groupId = groupId;
		this.items = items;
	}

	@Override
	public void showProgress() {
		// do nothing (no progress show)		
	}

	@Override
	public void initUrl() {
		url = ApiConfig.getVsmsUrl();
	}

	@Override
	public void buildParams() {
		params = ApiParams.deleteMessagesParams(groupId, items);
	}

	@Override
	public void createResponse() {
		response = new PhoneNumberInfoParser();
	}

	@Override
	public void handleResult(Integer resultCode) {
		// Only result code 0 touches items or the database. Any other code leaves both as they
		// are.
		if(resultCode==0) {			
			final Collection<String> idsToDelete = ((PhoneNumberInfoParser) response).getResult().getNumbers();
			if(idsToDelete.size()>0) {
				// Each returned id changes the first item with that id only, because of the break
				// in markSynced.
				for(String idToDelete : idsToDelete) {
					markSynced(idToDelete);		
				}	
			}
			DatabaseManager.INSTANCE.deleteMessages(items);
		}		
	}
	
	// sync items helpers
	private void markSynced(String contactId) {
		for(SyncItem item : items) {
			if(contactId.equals(item.getId())) {
				item.setSynced(true);
				break;
			}
		}
	}
	
	// data struct
	public static class SyncItem {
		
		private String contactId;
		private Message2.MessageType type;
		private Message2.MessageStatus status;
		private String language;
		
		private boolean synced;
		
		/**
		 * New items start with synced true; language is derived from the message type.
		 */
		public SyncItem(String contactId, Message2.MessageType type, Message2.MessageStatus status) {
			this.contactId = contactId;
			this.type = type;
			this.status = status;
			this.synced = true;
			this.language = Message2.codeForType(type); 
		}

		public String getId() {
			return contactId;
		}
		
		public Message2.MessageType getType() {
			return type;
		}
		
		public String getLanguage() {
			return language;
		}
		
		public boolean isSynced() {
			return synced;
		}
		
		/**
		 * Private, so only this task can change the flag.
		 */
		private void setSynced(boolean synced) {
			this.synced = synced;
		}
		
	}

}
