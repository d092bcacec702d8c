/*
 * Background thread that marks this device UNAVAILABLE on the server, then broadcasts a
 * stopChatMessage payload as a "sendXMPPMessage" intent.
 */
package us.privovo.Anonytext.chat;

import android.content.Intent;

import org.json.JSONObject;

import us.privovo.Anonytext.ServerApi;

class StopChatThread extends Thread {
	
	final ChatActivity activity;
	
	StopChatThread(ChatActivity activity) {
		this.activity = activity;
	}
	
	public void run() {
		try {
			// Both steps share one try, so if this call throws, the stop broadcast is skipped too.
			ServerApi.setChatStatus(activity, "UNAVAILABLE", activity.androidId);
			Intent intent = new Intent("sendXMPPMessage");
			JSONObject payload = new JSONObject();
			payload.put("action", "stopChatMessage");					
			intent.putExtra("payloadKey", payload.toString());
			activity.sendBroadcast(intent);
		} catch (Exception e) { e.printStackTrace(); }
	}
	
}
