/*
 * Handles the confirm button of the quit-chat dialog by ending the chat on the
 * QuitChatClickListener's activity. It removes the countdown views, closes or abandons the
 * session, disables input and marks the chat ended.
 */
package us.privovo.Anonytext.chat;

import android.content.DialogInterface;

class QuitChatConfirmListener implements DialogInterface.OnClickListener
{
	final QuitChatClickListener dialogListener;
	QuitChatConfirmListener(QuitChatClickListener dialogListener)
	{
		this.dialogListener = dialogListener;
	}
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// remove the countdown number and the view right before it
		if (dialogListener.activity.messagesLayout.findViewWithTag("countdownNumber") != null)
		{
			// findViewWithTag returns the first view carrying the tag, so only that countdown and
			// its predecessor are removed.
			int index = dialogListener.activity.messagesLayout.indexOfChild(dialogListener.activity.messagesLayout.findViewWithTag("countdownNumber"));
			// Removing index-1 twice takes out the view before the countdown, then the countdown
			// itself, which has shifted down into index-1. This needs the countdown at index 1 or
			// later.
			dialogListener.activity.messagesLayout.removeViewAt(index - 1);
			dialogListener.activity.messagesLayout.removeViewAt(index - 1);
		}
	    // A live connection is closed with disconnect(true); otherwise stopWaiting ends the
	    // pending wait.
	    if (dialogListener.activity.isConnected())
	    {
	    	dialogListener.activity.disconnect(true);
	    }
	    else
	    {
	    	dialogListener.activity.stopWaiting();
	    }
	    dialogListener.activity.disableInput();
	    dialogListener.activity.markChatEnded();
		// connected is cleared only after the input is off and the chat is marked ended.
		dialogListener.activity.connected =  false;
	}
}
