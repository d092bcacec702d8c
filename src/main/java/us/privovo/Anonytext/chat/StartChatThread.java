package us.privovo.Anonytext.chat;

import android.content.Intent;
import android.os.Message;

import org.json.JSONArray;
import org.json.JSONObject;

import us.privovo.Anonytext.ServerApi;

class StartChatThread extends Thread {
	
	final ChatActivity activity;	
	
	StartChatThread(ChatActivity activity) {
		this.activity = activity;
	}
	
	public void run() {
		try {
			// Gender is sent as its enum name, or as null when unset.
			String gender = (activity.userProfile.getGender() != null) ? activity.userProfile.getGender().toString() : null;
			JSONObject chatStart = ServerApi.startChat(activity, activity.androidId, activity.userProfile.getUsername(), gender);
			// Message.obtain takes a message from the shared pool.
			final Message notificationMessage = Message.obtain();

			// Only a "started" reply announces the chat over XMPP. A "banned_user" reply or any
			// other status sends no broadcast.
			if (chatStart.getString("status").equalsIgnoreCase("started")) {
				Intent xmppIntent = new Intent("sendXMPPMessage");
				JSONObject xmppStart = new JSONObject();
				xmppStart.put("action", "startChatMessage");
				// This device as the partner's only participant entry, as the receiver reads it;
				// an unset gender or username is sent as "".
				JSONObject me = new JSONObject();
				me.put("device_id", activity.androidId);
				me.put("gender", (gender != null) ? gender : "");
				me.put("username", (activity.userProfile.getUsername() != null) ? activity.userProfile.getUsername() : "");
				xmppStart.put("participants", new JSONArray().put(me));
				xmppIntent.putExtra("payloadKey", xmppStart.toString());
				activity.sendBroadcast(xmppIntent);					
				notificationMessage.obj = ChatStatus.started;
			} else if (chatStart.getString("status").equalsIgnoreCase("banned_user")) {
				notificationMessage.obj = ChatStatus.banned;
			} else {
				notificationMessage.obj = ChatStatus.queued;
			}
			// If anything above throws (no answer), the catch sends a message without a status.
			activity.chatStatusHandler.sendMessage(notificationMessage);
		} catch (Exception e) {
			e.printStackTrace();
			activity.chatStatusHandler.sendEmptyMessage(0); // null status: a network error
		}
	}
	
}
