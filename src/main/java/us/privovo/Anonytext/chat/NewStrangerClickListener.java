/*
 * Starts a chat with a new stranger. While connected, it first asks for confirmation in a yes/no
 * dialog; otherwise it deletes the chat log and restarts the chat at once.
 */
package us.privovo.Anonytext.chat;

import android.app.AlertDialog;
import android.view.View;

import us.privovo.Anonytext.R;

class NewStrangerClickListener implements View.OnClickListener {
	NewStrangerClickListener(ChatActivity activity){
		this.activity = activity;
	}
	
	final ChatActivity activity;

    @Override
    public void onClick(View view) {
        // end current chat and start new one
        if (activity.isConnected()){
            AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
            alertDialog.setTitle(activity.getString(R.string.alert_chat_new_stranger_title));
            alertDialog.setMessage(activity.getString(R.string.alert_chat_new_stranger_message));
            // Yes repeats the not-connected branch below through NewStrangerYesListener, and No
            // does nothing.
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, activity.getString(android.R.string.yes), new NewStrangerYesListener(this));
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, activity.getString(android.R.string.no), new NewStrangerNoListener(this));
            // show dialog
            try {
                // A failed show is only logged, and the current chat keeps running.
                alertDialog.show();
            }catch (Exception e){
                e.printStackTrace();
            }
        }else{
            activity.deleteChatLog();
            activity.restartChat();
        }
    }
}
