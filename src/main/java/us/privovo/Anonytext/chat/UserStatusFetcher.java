package us.privovo.Anonytext.chat;

import android.os.Message;

import java.util.Locale;

import org.json.JSONObject;

import us.privovo.Anonytext.ServerApi;
import us.privovo.Anonytext.service.ServiceMessage;

/**
 * Fetches user status off the UI thread. Results reach ChatActivity only as Messages through its
 * handlers.
 */
class UserStatusFetcher extends Thread
{
	final ChatActivity chatActivity;
	UserStatusFetcher(ChatActivity chatActivity)
	{
		this.chatActivity = chatActivity;
	}
	
	@Override
	public void run()
	{
		try
		{
			JSONObject statusJSON = ServerApi.getUserStatus(chatActivity, chatActivity.androidId, Locale.getDefault().getLanguage());
			// Optional keys. A bad value is logged and skipped, and the rest is still read.
			if (statusJSON.has("service_message_id"))
			{
				try
				{
					int id = statusJSON.getInt("service_message_id");
					String message = statusJSON.getString("service_message");
					Message msg = Message.obtain();
					msg.obj = new ServiceMessage(id, message);
					chatActivity.serviceHandler.sendMessage(msg);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			if (statusJSON.has("interstitial_ad_count"))
			{
				try
				{
					int count = statusJSON.getInt("interstitial_ad_count");
					chatActivity.baseChatLimit = count;
					// maxChats grows by count on every run, so two fetches add it twice.
					chatActivity.maxChats += chatActivity.baseChatLimit;
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			AvailabilityStatus status;
			// A missing "user_status" throws (see the catch). Any value other than AVAILABLE or
			// BUSY (case-insensitive) means unavailable.
			if (statusJSON.getString("user_status").equalsIgnoreCase("AVAILABLE"))
				status = AvailabilityStatus.available;
			else if (statusJSON.getString("user_status").equalsIgnoreCase("BUSY"))
				status = AvailabilityStatus.busy;
			else
				status = AvailabilityStatus.unavailable;
			Message msg = Message.obtain();
			msg.obj = status;
			chatActivity.availabilityHandler.sendMessage(msg);
		} 
		catch (Exception e)
		{
			e.printStackTrace();
			// No answer (null) or no status in it: a message without a status, shown as a network error.
			chatActivity.availabilityHandler.sendEmptyMessage(0);
		}
	}
}
