/*
 * Background thread that downloads the video named in a push payload through the service, then
 * broadcasts its local path to the chat screen within this package. It notifies the user only when
 * the chat screen is not in the foreground, and any exception is logged, not rethrown.
 */
package us.privovo.Anonytext;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.File;

import org.json.JSONObject;

import us.privovo.Anonytext.chat.ChatActivity;

class VideoDownloadThread extends Thread {
    final GCMIntentService service;
    private final Context context;
    private final JSONObject payload;

    VideoDownloadThread(GCMIntentService service, Context context, JSONObject payload) {
        super();
        this.service = service;
        this.context = context;
        this.payload = payload;
    }

    @Override
    public void run() {
        try {
            // receiveVideo also logs the event and saves the chat line. A null result makes
            // getAbsolutePath throw, so the catch skips the broadcast and the notification.
            File videoFile = service.receiveVideo(context, payload.getString("video_file_name"));

            Intent broadcast = new Intent();
            broadcast.putExtra("video_file_name", videoFile.getAbsolutePath());
            broadcast.setAction("us.privovo.chat_video_received");
            broadcast.setPackage(context.getPackageName());
            context.sendBroadcast(broadcast);
            // The broadcast has already gone out, and the notification is only for the hidden
            // case.
            if (!ChatActivity.inForeground) {
                service.showNotification(context, context.getString(R.string.notification_video_reveived_title), context.getString(R.string.notification_video_reveived_content), "us.privovo.launched_from_notification", ChatActivity.class.getName());
            }
        }
        catch (Exception e) {
            Log.e("Unable to complete video download", e.toString());
        }
    }
}
