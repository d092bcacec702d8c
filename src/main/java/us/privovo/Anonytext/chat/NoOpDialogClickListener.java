/*
 * Handles a dialog button click by doing nothing; it stores the quit-chat listener passed in, but
 * the click never reads it.
 */
package us.privovo.Anonytext.chat;

import android.content.DialogInterface;

class NoOpDialogClickListener implements DialogInterface.OnClickListener
{
	final QuitChatClickListener dialogListener;
	NoOpDialogClickListener(QuitChatClickListener dialogListener)
	{
		this.dialogListener = dialogListener;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
	}

}
