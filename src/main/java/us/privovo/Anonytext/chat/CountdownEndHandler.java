/*
 * Runs after the countdown thread ends. It restarts the chat only if the view tagged
 * "countdownNumber" is still present.
 */
package us.privovo.Anonytext.chat;

import android.os.Handler;
import android.os.Message;

class CountdownEndHandler implements Handler.Callback {
	
	final ChatActivity activity;
	
	CountdownEndHandler(ChatActivity activity) {
		this.activity = activity;
	}
	
	public boolean handleMessage(Message message) {
		if (activity.messagesLayout.findViewWithTag("countdownNumber") != null) {
			activity.restartChat();
		}
		
		return false;
	}
	
}
