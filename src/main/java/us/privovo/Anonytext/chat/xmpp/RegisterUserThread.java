/*
 * Thread that sends the current XMPP user id and the device id to the server through
 * ServerApi.setXmppId after a reconnection; failures are only printed.
 */
package us.privovo.Anonytext.chat.xmpp;

import us.privovo.Anonytext.ServerApi;

class RegisterUserThread extends Thread {
	final ServiceConnectionListener connectionListener;
	RegisterUserThread(ServiceConnectionListener connectionListener) {
		super();		
		this.connectionListener = connectionListener;
	}
	
	public void run() {
		try {
			ServerApi.setXmppId(connectionListener.service, connectionListener.service.connection.getUser(), connectionListener.service.androidId);
		} catch (Exception e) {	
			e.printStackTrace();
		} 
	}
}
