package us.privovo.Anonytext.chat;

import android.view.View;

class ChatSendClickListener implements View.OnClickListener {
	ChatSendClickListener(ChatActivity activity){
		this.activity = activity;
	}
	
	final ChatActivity activity;

    @Override
    public void onClick(View view) {
        // send message to other user
        if (!activity.messageInput.getText().toString().isEmpty()) {
            // get input text
            String chatMessage = activity.messageInput.getText().toString();
            activity.buildEmoticonText(chatMessage);
            // start thread to send message to server
            Thread storeThread = new SendMessageThread(this, chatMessage);
            storeThread.start();
            // add chat message to chat
            activity.addTextMessage(activity.messageInput.getText().toString(), true);
            // reset input field
            activity.messageInput.setText("");
            // send xmpp message
            activity.sendXmppMessage("textMessage", chatMessage);
        }
    }
}
