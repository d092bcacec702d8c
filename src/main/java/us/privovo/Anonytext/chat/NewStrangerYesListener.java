/*
 * Positive button of the new-stranger dialog: it deletes the chat log and then restarts the chat,
 * the same steps taken when not connected.
 */
package us.privovo.Anonytext.chat;

import android.content.DialogInterface;

class NewStrangerYesListener implements DialogInterface.OnClickListener {
	NewStrangerYesListener(NewStrangerClickListener parent){
		this.parent = parent;
	}
	
	final NewStrangerClickListener parent;

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        parent.activity.deleteChatLog();
        parent.activity.restartChat();
    }
}
