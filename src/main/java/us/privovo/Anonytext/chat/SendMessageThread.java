package us.privovo.Anonytext.chat;

import android.os.Bundle;
import android.os.Message;

import us.privovo.Anonytext.ServerApi;

/**
 * Sends one message to the server, then posts the status and the original text to the activity's
 * messageStatusHandler.
 */
class SendMessageThread extends Thread {
	SendMessageThread(ChatSendClickListener listener, String text){
		this.listener = listener;
		this.text = text;
	}
	
	final ChatSendClickListener listener;
	private final String text;
	
	@Override
	public void run(){
		// On any failure the error is only printed, and the handler gets no message.
		try {
			// send message to server
			MessageSendStatus status = ServerApi.sendMessage(listener.activity, text, listener.activity.androidId);
			// pass status with Bundle to UI thread
			Message response = Message.obtain();
			Bundle bundle = new Bundle();
			// The status travels as a Serializable under key "status", next to the text under
			// "message".
			bundle.putSerializable("status", status);
			bundle.putString("message", text);
			response.setData(bundle);
			listener.activity.messageStatusHandler.sendMessage(response);
		}catch (Exception e){
			e.printStackTrace();
		}
	}
}
