package us.privovo.Anonytext.chat;

import android.content.DialogInterface;
import android.widget.LinearLayout;

class ContinueDialogClickListener implements DialogInterface.OnClickListener
{
	final QuitChatClickListener dialogs;
	ContinueDialogClickListener(QuitChatClickListener dialogs)
	{
		this.dialogs = dialogs;
	}
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// remove the countdown number and the view right before it
		if (dialogs.activity.messagesLayout.findViewWithTag("countdownNumber") != null)
		{
			int index = dialogs.activity.messagesLayout.indexOfChild(dialogs.activity.messagesLayout.findViewWithTag("countdownNumber"));
			LinearLayout layout = dialogs.activity.messagesLayout;
			// Removing index-1 twice takes out the view before the countdown, then the countdown
			// itself, which has shifted down into index-1. This needs the countdown at index 1 or
			// later.
			layout.removeViewAt(index - 1);
			dialogs.activity.messagesLayout.removeViewAt(index - 1);
		}
	    if (dialogs.activity.canContinue())
	    {
	    	dialogs.activity.continueChat(true);
	    }
	    else
	    {
	    	dialogs.activity.endChat();
	    }
	    dialogs.activity.updateControls();
	    dialogs.activity.updateStatus();
		// connected is cleared only after controls and status have been refreshed.
		dialogs.activity.connected =  false;
	}
}
