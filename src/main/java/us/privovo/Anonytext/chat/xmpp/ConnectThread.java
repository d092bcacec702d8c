/*
 * Background thread that brings the service's shared XMPP connection up. It connects only if
 * needed and then attaches the connection and ping-failure listeners. It logs in anonymously,
 * registers the resulting user id and the device id with the server, and switches the notification
 * to connected. Each step is guarded by a state check, so a run on an already logged-in connection
 * only repeats the registration. Any exception is printed and ends the run, and the notification
 * keeps its connecting text.
 */
package us.privovo.Anonytext.chat.xmpp;

import android.util.Log;

import org.jivesoftware.smack.keepalive.KeepAliveManager;

import us.privovo.Anonytext.R;
import us.privovo.Anonytext.ServerApi;

class ConnectThread extends Thread {

	final MessageService service;
	
	ConnectThread (MessageService service) {
		super();
		this.service = service;
	}
	
	public void run() {
		try {
			if(!service.connection.isConnected()){
				service.connection.connect();
				service.connection.addConnectionListener(service.connectionListener);
				service.keepAliveManager = KeepAliveManager.getInstanceFor(service.connection);
				service.keepAliveManager.addPingFailedListener(new ServicePingFailedListener(this));				
			}
			if (!service.connection.isAnonymous()) {
				service.connection.loginAnonymously();
				Log.i("Connection username", service.connection.getUser());
			}
			// The registration and the connected status are skipped when no user id is available.
			if (service.connection.getUser() != null) {
				ServerApi.setXmppId(service, service.connection.getUser(), service.androidId);
				service.updateNotification(service.getString(R.string.notification_status_connected));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 	
	}
	
}
