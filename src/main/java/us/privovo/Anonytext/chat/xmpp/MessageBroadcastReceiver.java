/*
 * Receives sendXMPPMessage broadcasts registered by MessageService and hands each intent to the
 * service for sending.
 */
package us.privovo.Anonytext.chat.xmpp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class MessageBroadcastReceiver extends BroadcastReceiver {
	final MessageService service;
	MessageBroadcastReceiver(MessageService service) {
		this.service = service;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("sendXMPPMessage")) {
			// onReceive runs on the main thread, so sendOutgoing moves the actual send onto a new
			// thread.
			service.sendOutgoing(intent);
		}

	}
}
