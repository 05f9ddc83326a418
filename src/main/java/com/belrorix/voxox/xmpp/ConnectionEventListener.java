/*
 * Mirrors Smack connection events onto the owning XmppManager's authenticated and sessionStarted
 * flags. A close, with or without an error, clears authenticated, so the next connected event
 * configures the connection again. The authenticated event sets the flag, announces, and starts
 * the session. A successful reconnection resumes the session through SessionManager2.
 */
package com.belrorix.voxox.xmpp;

import com.belrorix.voxox.internal.SessionManager2;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;

class ConnectionEventListener implements ConnectionListener {

    final XmppManager owner;

    private final XMPPTCPConnection connection;


    ConnectionEventListener(XmppManager owner, XMPPTCPConnection connection) {
        this.owner = owner;
        this.connection = connection;
    }


    @Override
    public void connectionClosed() 
    {
        owner.authenticated = false;
    }

    @Override
    public void connectionClosedOnError(Exception e) 
    {
        owner.authenticated = false;
    }

    @Override
    public void reconnectingIn(int seconds) 
    {
    }

    @Override
    public void reconnectionFailed(Exception e) 
    {
    }

    @Override
    public void reconnectionSuccessful() 
    {
        SessionManager2.INSTANCE.resumeSession();
    }

    @Override
    public void connected(XMPPConnection connection) 
    {
        // The connection is configured before each login; closing it resets the flag.
        if (!owner.authenticated) 
        {
            // Passes the connection given to the constructor, not the callback's argument.
            owner.configureConnection(this.connection);
        }
    }

    @Override
    public void authenticated(XMPPConnection connection) 
    {
        owner.authenticated = true;
        owner.announce();
        if (!owner.sessionStarted) 
        {
            // If startSession returns false, it is called again on each later authentication until
            // it returns true.
            owner.sessionStarted = owner.startSession();
        }
    }
}
