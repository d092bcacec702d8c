/*
 * Confirm button for leaving a chat. It stops the chat, then stops the message service, then
 * closes the chat screen.
 */
package us.privovo.Anonytext.chat;

import android.content.DialogInterface;
import android.content.Intent;

import us.privovo.Anonytext.chat.xmpp.MessageService;

class LeaveChatConfirmListener implements DialogInterface.OnClickListener {
	
	final ChatActivity activity;
	
	LeaveChatConfirmListener(ChatActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		activity.stopChat();
		Intent intent = new Intent(activity, MessageService.class);
		activity.stopService(intent);
		activity.finish();
	}
	
}
