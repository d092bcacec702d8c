/*
 * Dialog button handler with an empty onClick; pressing its button only dismisses the dialog.
 */
package us.privovo.Anonytext.chat;

import android.content.DialogInterface;

class NoOpDialogListener implements DialogInterface.OnClickListener {
	
	final ChatActivity activity;
	
	NoOpDialogListener(ChatActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(DialogInterface dialog, int which) {}
	
}
