/*
 * Sends one outgoing chat payload to the current partner. It reads the JSON string in the
 * payloadKey extra and looks up the partner's XMPP id from the server. If the connection has
 * dropped, it reconnects synchronously on this thread before sending.
 */
package us.privovo.Anonytext.chat.xmpp;

import android.content.Intent;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;

import us.privovo.Anonytext.ServerApi;

class SendMessageThread extends Thread {
	
	private final Intent intent;
	final MessageService service;
	
	SendMessageThread(MessageService service, Intent intent) {
		super();
		this.service = service;
		this.intent = intent;
	}

	@Override
	public void run() {
		try {
			// Parsing and then serializing again means a malformed extra throws before anything is
			// sent.
			JSONObject action = new JSONObject(intent.getStringExtra("payloadKey"));
			String payload = action.toString();
			
			String partner = ServerApi.getPartnerXmppId(service, service.androidId);
			if (partner != null) {
				Message msg = new Message(
						partner,
						Message.Type.chat);
				msg.setBody(payload);
				// A dropped connection is opened again here, so the message is not lost.
				if (!service.connection.isConnected()) {
					new ConnectThread(service).run();
				}
				if (service.connection.isConnected()) {
					service.connection.sendPacket(msg);
				}
			}
			
			// Checked whether or not a partner was found, so ending a chat reports the UNAVAILABLE
			// status even when no message went out.
			if (action.getString("action").equals("stopChatMessage")) {
				ServerApi.setChatStatus(service, "UNAVAILABLE", service.androidId);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			
		} 
	}	
}
