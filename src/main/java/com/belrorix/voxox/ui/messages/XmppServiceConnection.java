/*
 * On binding to the local XmppService, takes its XmppManager as the activity's chat session. For
 * group conversations it marks the room joined, then refreshes the chat state.
 */
package com.belrorix.voxox.ui.messages;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.belrorix.voxox.services.XmppService;

/**
 * Procedure to interact with the XmppService.
 */
class XmppServiceConnection implements ServiceConnection {
    final UniversalMessagingActivity activity;

    XmppServiceConnection(UniversalMessagingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        // This cast holds only when the service runs in the same process and returns its
        // LocalBinder.
        XmppService.LocalBinder binder = (XmppService.LocalBinder) service;
        XmppService xmppService = binder.getService();

        // instantiate our ChatSession from the XmppManager from the service
        activity.chatSession = xmppService.getXmppManager();

        // The activity's conversation must already be set before the service connects, or this
        // call fails.
        if (activity.conversation.isGroupConversation()) {
            activity.chatSession.markRoomJoined();
        }
        // Refreshing comes last, so chatSession and the room state are already set when the chat
        // state is rebuilt.
        activity.refreshChatState();
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
    }
}
