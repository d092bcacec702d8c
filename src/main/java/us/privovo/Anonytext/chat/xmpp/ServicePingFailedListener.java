/*
 * When a Smack ping fails, asks the ConnectThread's service to start its connection again.
 */
package us.privovo.Anonytext.chat.xmpp;

import org.jivesoftware.smack.ping.PingFailedListener;

class ServicePingFailedListener implements PingFailedListener {
	final ConnectThread connectThread;
	
	ServicePingFailedListener(ConnectThread connectThread) {
		this.connectThread = connectThread;
	}
	
	@Override
	public void pingFailed() {
		connectThread.service.startConnection();
	}

}
