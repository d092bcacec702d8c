/*
 * Asks the user to confirm leaving the chat with a yes/no dialog. Yes is handled by
 * QuitChatConfirmListener and No by NoOpDialogClickListener, and each is given this listener.
 */
package us.privovo.Anonytext.chat;

import android.app.AlertDialog;
import android.view.View;

import us.privovo.Anonytext.R;

class QuitChatClickListener implements View.OnClickListener {
	QuitChatClickListener(ChatActivity activity){
		this.activity = activity;
	}
	
	final ChatActivity activity;

    @Override
    public void onClick(View view) {
        // quit chat after confirmation
        AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
        alertDialog.setTitle(activity.getString(R.string.alert_quit_chatting_title));
        alertDialog.setMessage(activity.getString(R.string.alert_quit_chatting_message));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, activity.getString(android.R.string.yes), new QuitChatConfirmListener(this));
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, activity.getString(android.R.string.no), new NoOpDialogClickListener(this));
        // show dialog
        try {
            // If showing the dialog throws, the error is only logged and nothing else changes.
            alertDialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
