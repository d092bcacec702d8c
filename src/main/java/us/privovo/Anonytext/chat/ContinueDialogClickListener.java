package us.privovo.Anonytext.chat;

import android.content.DialogInterface;
import android.widget.LinearLayout;

class ContinueDialogClickListener implements DialogInterface.OnClickListener
{
	final ContinueChatPrompt dialogs;
	ContinueDialogClickListener(ContinueChatPrompt dialogs)
	{
		this.dialogs = dialogs;
	}
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// remove the countdown number and the view right before it
		if (dialogs.chatActivity.messagesLayout.findViewWithTag("countdownNumber") != null)
		{
			int index = dialogs.chatActivity.messagesLayout.indexOfChild(dialogs.chatActivity.messagesLayout.findViewWithTag("countdownNumber"));
			LinearLayout layout = dialogs.chatActivity.messagesLayout;
			// Removing index-1 twice takes out the view before the countdown, then the countdown
			// itself, which has shifted down into index-1. This needs the countdown at index 1 or
			// later.
			layout.removeViewAt(index - 1);
			dialogs.chatActivity.messagesLayout.removeViewAt(index - 1);
		}
	    if (dialogs.chatActivity.canContinue())
	    {
	    	dialogs.chatActivity.continueChat(true);
	    }
	    else
	    {
	    	dialogs.chatActivity.endChat();
	    }
	    dialogs.chatActivity.updateControls();
	    dialogs.chatActivity.updateStatus();
		// connected is cleared only after controls and status have been refreshed.
		dialogs.chatActivity.connected =  false;
	}
}
