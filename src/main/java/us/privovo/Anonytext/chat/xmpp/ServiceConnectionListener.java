/*
 * Reacts to connection events on the service's XMPP connection. A closed connection, whether
 * closed normally or on error, starts a new connect through the service. A successful automatic
 * reconnect marks the notification connected and sends the user id to the server again.
 */
package us.privovo.Anonytext.chat.xmpp;

import android.util.Log;

import org.jivesoftware.smack.ConnectionListener;

import us.privovo.Anonytext.R;

class ServiceConnectionListener implements ConnectionListener {

	final MessageService service;

	ServiceConnectionListener(MessageService service) {
		this.service = service;
	}

	@Override
	public void connectionClosed() {
		service.startConnection();
	}

	@Override
	public void connectionClosedOnError(Exception e) {
		e.printStackTrace();
		service.startConnection();
	}

	@Override
	public void reconnectingIn(int seconds) {
		// Do nothing
	}

	@Override
	public void reconnectionFailed(Exception e) {
		Log.i(service.logTag, "Unable to reconnect");
	}

	@Override
	public void reconnectionSuccessful() {
		Log.i(service.logTag, "Reconnected");
		service.updateNotification(service.getString(R.string.notification_status_connected));
		// The registration goes to a separate thread, matching what ConnectThread does after its
		// own login.
		new RegisterUserThread(this).start();
	}

}
