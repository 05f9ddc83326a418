package com.belrorix.voxox.utils.tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.belrorix.voxox.api.response.ContactLookupData;
import com.belrorix.voxox.parser.ContactLookupParser;
import com.belrorix.voxox.internal.MessagesManager;
import com.belrorix.voxox.internal.database.DatabaseManager;
import com.belrorix.voxox.internal.datatypes.ChatMessage;
import com.belrorix.voxox.internal.datatypes.Message2;
import com.belrorix.voxox.utils.ApiParams;
import com.belrorix.voxox.utils.config.ApiConfig;

import org.jxmpp.util.XmppStringUtils;

public class ContactLookupTask extends HttpAsyncTask<ContactLookupData, ContactLookupParser> implements HttpAsyncTask.HttpAsyncTaskListener {
	
	final Message2 message;
	
	public ContactLookupTask(final Message2 message) {
		setListener(this);
		this.message = message;
	}

	@Override
	public void showProgress() {
		// nothing to show
	}

	@Override
	public void initUrl() {
		this.url = ApiConfig.getLegacyRestUrl();
	}

	@Override
	public void buildParams() {
		// message must be a ChatMessage or the cast throws. A null or empty jid asks for no user,
		// so the message is processed unchanged.
		final String jid = XmppStringUtils.parseLocalpart(((ChatMessage) message).getRemoteJid());
		final List<String> numbers = new ArrayList<String>();
		if(jid!=null && !"".equals(jid)) {
			numbers.add(jid);
		}
		this.params = ApiParams.phonesByUsersParams(numbers, false);
	}

	@Override
	public void createResponse() {
		this.response = new ContactLookupParser();
	}

	@Override
	public void handleResult(Integer resultCode) {
		boolean meaningfulData = false;
		if (resultCode == 0) {
			final ContactLookupData data = response.getResult();
			if(data.hasMappings()) {
				final Map<String, String> mappings = data.getMappings();
				if(!mappings.isEmpty()) {
					final String jid = ((ChatMessage) message).getRemoteJid();
					final String number = XmppStringUtils.parseBareJid(jid);
					// The key uses the same transform as buildParams, so it matches the requested
					// entry.
					final String name = mappings.get(XmppStringUtils.parseLocalpart(jid));
					if(name!=null) {
						// The contact is saved before the updated copy is processed.
						DatabaseManager.INSTANCE.savePhoneNumber(number, name);
						
						final ChatMessage updated = ((ChatMessage) message).withPeerNumber(name);
						// process
						MessagesManager.INSTANCE.processInbound(updated);
						meaningfulData = true;
					}
				}
			}
		}
		// process the original message if no mapping was found
		if(!meaningfulData)
			MessagesManager.INSTANCE.processInbound(this.message);			
	}
	
	

}
