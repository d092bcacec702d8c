/*
 * Dialog button handler with an empty onClick. Pressing it only lets the dialog close and changes
 * no chat state.
 */
package us.privovo.Anonytext.chat;

import android.content.DialogInterface;

class CancelLeaveListener implements DialogInterface.OnClickListener {
	
	final ChatActivity activity;	
	
	CancelLeaveListener(ChatActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(DialogInterface dialog, int which) {}
	
}
