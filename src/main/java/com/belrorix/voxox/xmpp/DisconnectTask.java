/*
 * Runnable that disconnects one connection and swallows any exception from disconnect, so running
 * it never throws.
 */
package com.belrorix.voxox.xmpp;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;

class DisconnectTask implements Runnable 
{

	final XmppManager owner;

	private final XMPPTCPConnection connection;

	DisconnectTask(XmppManager owner, XMPPTCPConnection connection) 
	{
		this.owner = owner;
		this.connection = connection;
	}

	@Override
	public void run() 
	{
		try 
		{
			connection.disconnect();
		} 
		catch (Exception e) 
		{
		}
	}
}
