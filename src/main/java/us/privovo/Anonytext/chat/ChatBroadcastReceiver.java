package us.privovo.Anonytext.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import us.privovo.Anonytext.prefs.SettingsActivity;

/**
 * Dispatches chat broadcasts to the activity by action name; other actions are ignored.
 */
class ChatBroadcastReceiver extends BroadcastReceiver {

    ChatBroadcastReceiver(ChatActivity activity){
        this.activity = activity;
    }

    final ChatActivity activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("us.privovo.chat_message")){
            // text message received
            if (!intent.getStringExtra("message").isEmpty()){
                activity.addTextMessage(intent.getStringExtra("message"), false);
            }
        }else if (intent.getAction().equals("us.privovo.chat_start")){
            // chat session established
            ChatPreferences chatPrefs = new ChatPreferences(activity);
            // A JSON error, or a gender that is not a Gender constant name, leaves chatPrefs partly
            // filled; the session is still shown and marked connected.
            try {
                // pick the other participant from session data by comparing device IDs
                JSONObject dataObject = new JSONObject(intent.getStringExtra("data"));
                JSONArray participants = dataObject.getJSONArray("participants");
                // Needs at least two participants. If entry 0 has our device ID, entry 1 is the
                // peer; otherwise entry 0 is.
                if (participants.getJSONObject(0).getString("device_id").equals(activity.androidId)){
                    if (!participants.getJSONObject(1).getString("username").isEmpty()) {
                        // get chat username
                        chatPrefs.setUsername(participants.getJSONObject(1).getString("username"));
                    }
                    // gender must match a Gender constant name exactly, or valueOf throws
                    // IllegalArgumentException and the gender stays unset.
                    if (!participants.getJSONObject(1).getString("gender").isEmpty()) {
                        // get gender
                        chatPrefs.setGender(Gender.valueOf(participants.getJSONObject(1).getString("gender")));
                    }
                }else{
                    if (!participants.getJSONObject(0).getString("username").isEmpty()) {
                        // get chat username
                        chatPrefs.setUsername(participants.getJSONObject(0).getString("username"));
                    }
                    if (!participants.getJSONObject(0).getString("gender").isEmpty()) {
                        // get gender
                        chatPrefs.setGender(Gender.valueOf(participants.getJSONObject(0).getString("gender")));
                    }
                }
            }catch (JSONException e){
                e.printStackTrace();
            }catch (IllegalArgumentException e){
                e.printStackTrace();
            }
            // Runs after the try whether or not parsing succeeded.
            activity.showChattingWith(chatPrefs);
            // Set only after the chat is shown.
            activity.connected = true;
        }else if (intent.getAction().equals("us.privovo.chat_end")){
            // chat session ended
            activity.setInputEnabled(false);
            activity.connected = false;
            // KEY_CHAT_END defaults to false when it was never set.
            activity.showDisconnected(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(SettingsActivity.KEY_CHAT_END, false));
            // The stranger left: counts the chat and, with "Reconnect automatically" on (the
            // default), counts down to the search for a new stranger.
            activity.checkChatLimit(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(SettingsActivity.autoReconnectKey, true));
        }else if (intent.getAction().equals("us.privovo.chat_image_received")){
            // image received
            activity.addImageMessage(intent.getStringExtra("image_file_name"), false);
        }else if (intent.getAction().equals("us.privovo.chat_recording_received")){
            // recording received
            activity.addAudioMessage(intent.getStringExtra("recording_file_name"), false);
            // Auto play defaults to off. The file name extra is used directly as the path to play.
            if (PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(SettingsActivity.autoPlayKey, false)){
                activity.playAudio(new File(intent.getStringExtra("recording_file_name")));
            }
        }else if (intent.getAction().equals("us.privovo.chat_video_received")){
            activity.addVideoMessage(intent.getStringExtra("video_file_name"), false);
            // Same auto play setting as for recordings; the video opens in the player.
            if (PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(SettingsActivity.autoPlayKey, false)){
                activity.openVideoPlayer(new File(intent.getStringExtra("video_file_name")));
            }
        }
    }
}
