/*
 * Packet listener that passes the body of each incoming chat message to the service, which parses
 * it as JSON.
 */
package us.privovo.Anonytext.chat.xmpp;

import android.util.Log;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

class MessageReceiver implements PacketListener {
	
	final MessageService service;
	
	MessageReceiver(MessageService service) {
		this.service = service;
	}

	@Override
	public void processPacket(Packet packet) {
		// The cast holds because the service registers this listener behind a chat-type
		// MessageTypeFilter.
		Message msg = (Message) packet;
		Log.i("XMPP Message received", msg.getBody());
		service.handleServerMessage(msg.getBody());
	}	

}
