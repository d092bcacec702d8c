package us.privovo.Anonytext.chat.xmpp;

import org.jivesoftware.smack.ping.PingFailedListener;

class PingFailedListener2 implements PingFailedListener {
	final ConnectThread connectThread;
	
	PingFailedListener2(ConnectThread connectThread) {
		this.connectThread = connectThread;
	}
	
	@Override
	public void pingFailed() {
		connectThread.service.startConnection();
	}

}
