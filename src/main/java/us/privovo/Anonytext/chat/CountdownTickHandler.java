/*
 * Shows each countdown number, sent as message.what. Ticks are ignored once the view tagged
 * "countdownNumber" is removed.
 */
package us.privovo.Anonytext.chat;

import android.os.Handler;
import android.os.Message;

class CountdownTickHandler implements Handler.Callback {
	
	final ChatActivity activity;
	
	CountdownTickHandler(ChatActivity activity) {
		this.activity = activity;
	}
	
	public boolean handleMessage(Message message) {
		if (activity.messagesLayout.findViewWithTag("countdownNumber") != null) {
			activity.updateCountdown(message.what);
		}
		
		return false;
	}
	
}
