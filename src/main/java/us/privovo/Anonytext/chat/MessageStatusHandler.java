/*
 * Handler callback for the outcome of sending a text message, read from the message's data bundle
 * rather than from obj.
 */
package us.privovo.Anonytext.chat;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.flurry.android.FlurryAgent;

class MessageStatusHandler implements Handler.Callback {
	
	final ChatActivity activity;
	
	MessageStatusHandler(ChatActivity activity) {
		this.activity = activity;
	}
	
	public boolean handleMessage(Message message) {
		Bundle bundle = message.getData();
		MessageSendStatus sendStatus = (MessageSendStatus) bundle.getSerializable("status");
		// Sent saves the bundle's "message" text as a chat line and logs an analytics event.
		// Unsent shows a not-sent notice, and a missing status shows a network error.
		if (sendStatus == MessageSendStatus.sent) {
			String messageText = bundle.getString("message");
			ChatActivity.saveChatLine(activity, MediaType.message, messageText, true);
			FlurryAgent.logEvent("Message_Sent");
		} else if (sendStatus == MessageSendStatus.unsent) {
			activity.showMessageNotSent();
		} else {
			activity.showNetworkError();
		}
		
		return false;
	}
	
}
