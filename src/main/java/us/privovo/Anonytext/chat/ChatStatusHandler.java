/*
 * Handler callback reacting to a chat status carried in message.obj.
 */
package us.privovo.Anonytext.chat;

import android.os.Handler;
import android.os.Message;

class ChatStatusHandler implements Handler.Callback {
	
	final ChatActivity activity;
	
	ChatStatusHandler(ChatActivity activity) {
		this.activity = activity;
	}
	
	public boolean handleMessage(Message message) {
		ChatStatus chatStatus = (ChatStatus) message.obj;
		// Only banned and null act here. Null means starting failed: it clears messages and shows
		// a network error. Started and queued are ignored.
		if (chatStatus == ChatStatus.banned) {
			activity.showBanned();
		} else if (chatStatus == null) {
			activity.clearMessages();
			activity.showNetworkError();
		}
		
		return false;
	}
	
}
