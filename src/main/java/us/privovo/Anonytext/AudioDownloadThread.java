/*
 * Background thread that downloads the recording named in a push payload through the service and
 * tells the chat screen with a broadcast limited to this package. It also raises a notification
 * when the chat screen is not in the foreground, and logs any failure without rethrowing it.
 */
package us.privovo.Anonytext;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.File;

import org.json.JSONObject;

import us.privovo.Anonytext.chat.ChatActivity;

class AudioDownloadThread extends Thread {

    final GCMIntentService service;
    private final Context context;
    private final JSONObject payload;

    AudioDownloadThread(GCMIntentService service, Context context, JSONObject payload) {
        super();
        this.service = service;
        this.context = context;
        this.payload = payload;
    }

    @Override
    public void run() {
        try {
            // receiveAudio also logs the event and saves the chat line. If it returns null,
            // getAbsolutePath throws, and the catch ends the run with no broadcast or
            // notification.
            File audioFile = service.receiveAudio(context, payload.getString("recording_file_name"));

            Intent broadcast = new Intent();
            broadcast.putExtra("recording_file_name", audioFile.getAbsolutePath());
            broadcast.setAction("us.privovo.chat_recording_received");
            broadcast.setPackage(context.getPackageName());
            context.sendBroadcast(broadcast);
            // The broadcast is sent in both cases, and the notification is added only when the
            // chat screen is hidden.
            if (!ChatActivity.inForeground) {
                service.showNotification(context, context.getString(R.string.notification_audio_reveived_title), context.getString(R.string.notification_audio_reveived_content), "us.privovo.launched_from_notification", ChatActivity.class.getName());
            }
        }
        catch (Exception e) {
            Log.e("Unable to complete audio download", e.toString());
        }
    }
}
