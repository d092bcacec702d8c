package us.privovo.Anonytext.chat;

import android.content.DialogInterface;
import android.widget.LinearLayout;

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
			int index = dialogListener.activity.messagesLayout.indexOfChild(dialogListener.activity.messagesLayout.findViewWithTag("countdownNumber"));
			LinearLayout layout = dialogListener.activity.messagesLayout;
			// Removing index-1 twice takes out the view before the countdown, then the countdown
			// itself, which has shifted down into index-1. This needs the countdown at index 1 or
			// later.
			layout.removeViewAt(index - 1);
			dialogListener.activity.messagesLayout.removeViewAt(index - 1);
		}
	    if (dialogListener.activity.canContinue())
	    {
	    	dialogListener.activity.continueChat(true);
	    }
	    else
	    {
	    	dialogListener.activity.endChat();
	    }
	    dialogListener.activity.updateControls();
	    dialogListener.activity.updateStatus();
		// connected is cleared only after controls and status have been refreshed.
		dialogListener.activity.connected =  false;
	}
}
