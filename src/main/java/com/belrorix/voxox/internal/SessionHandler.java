/*
 * Runs session jobs queued by SessionManager2 on the thread that owns this handler, choosing the
 * job by message code: 10 starts phone number formatting, 20 refreshes contact names, 30 fetches
 * conversations and 40 fetches message history. Any other code is ignored.
 */
package com.belrorix.voxox.internal;

import android.os.Handler;
import android.os.Message;

class SessionHandler extends Handler {
    final SessionManager2 session;

    SessionHandler(SessionManager2 session) {
        super();
        this.session = session;
    }

    // Message codes are posted by SessionManager2
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        if (msg.what == 10) {
            PhoneNumberFormatter.INSTANCE.start(VoxoxApp.getInstance());
        } else if (msg.what == 20) {
            PhoneNumberFormatter.INSTANCE.updateContactNames();
        } else if (msg.what == 30) {
            SyncManager.INSTANCE.fetchConversations("", null);
        } else if (msg.what == 40) {
            MessagesManager.INSTANCE.fetchHistory(VoxoxApp.getInstance());
        }
    }
}
