/*
 * Handler callback that opens the service message screen for the ServiceMessage in message.obj,
 * unless that message's id is already logged.
 */
package us.privovo.Anonytext.chat;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import us.privovo.Anonytext.service.ServiceMessage;
import us.privovo.Anonytext.service.ServiceMessageActivity;

class ServiceMessageHandler implements Handler.Callback {
	
	final ChatActivity activity;
	
	ServiceMessageHandler(ChatActivity activity) {
		this.activity = activity;
	}
	
	public boolean handleMessage(Message message) {
		// A null or wrongly typed obj throws inside the try. Nothing opens and the error is only
		// logged.
		try {
			ServiceMessage serviceMessage = (ServiceMessage) message.obj;
			if (!ServiceMessageActivity.isMessageLogged(activity, serviceMessage.getMessageId())) {
				Intent intent = new Intent(activity, ServiceMessageActivity.class);
				intent.putExtra("serviceMessage", serviceMessage);				
				activity.startActivity(intent);
			}				
		} catch (Exception e) { e.printStackTrace(); }
		
		return false;
	}
	
}
